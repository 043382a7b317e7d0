/*
 * Base for a unit of work run against a DataAccessLayer; execute may throw any checked exception.
 */
package net.sf.elvono.crud.storage;

public abstract class BaseTransaction {

    protected abstract void execute(DataAccessLayer dal) throws Exception;

}
