/*
 * Callback that receives one RemoteSession while RemoteSystem keeps its session connected.
 */
package net.sf.elvavex.tools.system;

public interface RemoteTransaction {

	void execute(RemoteSession session) throws Exception;

}
