package net.sf.elvono.conversation.trace;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import net.sf.elvono.conversation.Conversation;

/**
 * Stores the information about calls to each conversaitons
 * 
 * 
 */
public class Traces implements Iterable<TraceItem>, Serializable {
	static final long serialVersionUID = 1;
	private LinkedList<TraceItem> items = new LinkedList<>();
	private Date lastAccess;

	public void add(int depth, Conversation conversation, String fieldName,
			java.lang.String method) {
		// The same timestamp goes to lastAccess and to the new item, so both always agree.
		Date date = new Date();
		lastAccess = date;
		// The new item is added before trimming, so the list briefly holds 21 entries. remove()
		// then drops the head, which is the oldest trace.
		items.add(new TraceItem(depth, date, conversation, fieldName, method));
		// keep only the latest 20 traces
		if (items.size() > 20)
			items.remove();
	}

	@Override
	public Iterator<TraceItem> iterator() {
		return items.iterator();
	}

	public Date getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void clear() {
		items.clear();
		// Leaves an empty list, so add and iterator keep working after clear.
		items = new LinkedList<>();
		lastAccess = null;
	}
}
