/*
 * Describes inserting the rows of a Result, optionally into a given destination Table, with tuning
 * settings: log interval, batch size, auto-commit, error ignoring and two mode flags. The copy
 * constructor carries every field over but shares the Result and Table references.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.tables.Table;

public class InsertResult implements Insert {

    private Result data;
    private Table dest;

    /**
     * Defaults to 5000; setLogCount stores any int as given.
     */
    private int logCount = 5000;

    private boolean consummerMode = false;

    private boolean carSpecials = false;

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Defaults to 100; setBatchSize stores any int as given.
     */
    private int batchSize = 100;

    /**
     * There is no initializer, so this is false until setUseAutoCommit is called.
     */
    private boolean useAutoCommit;

    public boolean isConsummerMode() {
        return consummerMode;
    }

    public void setConsummerMode(boolean consummerMode) {
        this.consummerMode = consummerMode;
    }

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    /**
     * Leaves dest null and every setting at its default.
     */
    public InsertResult(Result data) {
        setData(data);

    }
    /**
     * The only constructor that sets consummerMode; dest stays null.
     */
    public InsertResult(Result data, boolean consummerMode) {
        setData(data);
        setConsummerMode(consummerMode);
    }

    public InsertResult(Result data, Table dest) {
        setData(data);
        setDest(dest);

    }

    public InsertResult(InsertResult insertResult) {
        this.data = insertResult.data;
        this.dest = insertResult.dest;
        this.logCount = insertResult.logCount;
        this.consummerMode = insertResult.consummerMode;
        this.carSpecials = insertResult.carSpecials;
        this.batchSize = insertResult.batchSize;
        this.useAutoCommit = insertResult.useAutoCommit;
        this.ignoreErrors = insertResult.ignoreErrors;
    }

    public Result getData() {
        return data;
    }

    public void setData(Result data) {
        this.data = data;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public InsertResult copy() {
        return new InsertResult(this);
    }

    public Table getDest() {
        return dest;
    }

    public void setDest(Table dest) {
        this.dest = dest;
    }

    public boolean isUseAutoCommit() {
        return useAutoCommit;
    }

    public void setUseAutoCommit(boolean useAutoCommit) {
        this.useAutoCommit = useAutoCommit;
    }

    /**
     * Declared after the copy constructor that reads it, which is legal because field initializers
     * run before any constructor body.
     */
    private boolean ignoreErrors = false;
    
    /**
     * Unlike the other setters, this returns this, so it can be chained after construction.
     */
    public InsertResult setIgnoreErrors(boolean b) {
    		this.ignoreErrors = b;
		return this;
	}
    
    public boolean isIgnoreErrors() {
    	return this.ignoreErrors;
    }

	public boolean isCarSpecials() {
		return carSpecials;
	}

	public void setCarSpecials(boolean carSpecials) {
		this.carSpecials = carSpecials;
	}
    
}
