/*
 * Callback that receives an OrmFactory inside a managed transaction and returns nothing.
 */
package net.sf.fenrorio.sql;

public interface OrmSimpleTransaction {
    void execute(OrmFactory factory) throws Exception;
}
