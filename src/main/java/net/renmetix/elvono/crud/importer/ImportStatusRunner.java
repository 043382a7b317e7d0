/*
 * Callback that ImportStatus.execute runs on the locked status, which is unlocked afterwards even
 * if run throws.
 */
package net.renmetix.elvono.crud.importer;

public interface ImportStatusRunner {
    public void run(ImportStatus status) throws Exception;
}
