/*
 * Checked exception carrying no message or data of its own.
 */
package net.renmetix.elvono.crud.importer;

public class DoNotRunException extends Exception {
    private static final long serialVersionUID = 1L;
}
