/*
 * Components that can also act as transitions and look up other components by oid.
 */
package net.sf.elvono.components;

import net.sf.elvono.conversation.transitions.Transition;

public interface WContainer extends WComponent, Transition {

	public void memorizeOid(String oid, WComponent component);

	public WComponent getMemorizedOid(String oid);

}
