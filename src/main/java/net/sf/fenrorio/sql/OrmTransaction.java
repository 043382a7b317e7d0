/*
 * Callback that runs work on a managed OrmFactory and returns a typed result.
 */
package net.sf.fenrorio.sql;

public interface OrmTransaction<TReturn> {
    TReturn execute(OrmFactory factory) throws Exception;
}
