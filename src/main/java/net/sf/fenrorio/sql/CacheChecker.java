/*
 * Single-method callback that is handed a RequetorCache through run.
 */
package net.sf.fenrorio.sql;

public interface CacheChecker {

    void run(RequetorCache cache);
}
