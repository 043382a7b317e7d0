/*
 * Checked exception wrapping a failure during building, recording where it happened, the name and
 * value of the data involved, and optionally the method. getMessage composes its text from these
 * fields instead of using the cause's message.
 */
package net.sf.elvono.crud.builder;

public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;
    private String errorPlace;
    private String dataName;
    private Object data;
    private String method;

    /**
     * Leaves method null, so getMessage omits the method part.
     */
    public BuildException(String errorPlace, String dataName, Object data, Exception cause) {
        super(cause);
        this.setErrorPlace(errorPlace);
        this.setDataName(dataName);
        this.setData(data);
    }

    public BuildException(String errorPlace, String method, String dataName, Object data, Exception cause) {
        super(cause);
        this.setErrorPlace(errorPlace);
        this.setDataName(dataName);
        this.setData(data);
        this.setMethod(method);
    }

    @Override
    public String getMessage() {
        // For example errorPlace "list", method "getName" and dataName "user" give "Error on list
        // - getName for user"; with method null the " - getName" part is dropped.
        return "Error on " + errorPlace + (method != null ? " - " + method : "") + " for " + dataName;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getErrorPlace() {
        return errorPlace;
    }

    public void setErrorPlace(String errorPlace) {
        this.errorPlace = errorPlace;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
