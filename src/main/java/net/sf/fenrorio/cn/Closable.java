/*
 * Lets pool code decide whether close() really closes a connection, and mark the connection
 * invalid.
 */
package net.sf.fenrorio.cn;

public interface Closable {
	boolean isCloseEnabled();

	void setCloseEnabled(boolean closeEnabled);
	void invalidate();
	boolean isValid();

}
