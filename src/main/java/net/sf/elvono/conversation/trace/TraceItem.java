/*
 * Holds one serializable trace entry for a call on a conversation: its time, nesting depth, field
 * and method name, plus the conversation's class and name. The name is read once from the
 * conversation and has no setter, while every other value can be replaced later through its
 * setter.
 */
package net.sf.elvono.conversation.trace;

import java.io.Serializable;
import java.util.Date;

import net.sf.elvono.conversation.Conversation;

/**
 * Trace the information recording each line of each conversation instance.
 * 
 * 
 */
public class TraceItem implements Serializable {
	static final long serialVersionUID = 1;
	private Date date;
	private Class<? extends Conversation> conversation;
	/**
	 * Name of the conversation
	 */
	private final String name;
	private String method;
	private int depth;
	private String fieldName;

	/**
	 * The conversation must not be null, because its class and name are read here. Only those two
	 * values are kept, so later changes to the conversation's name do not alter this entry.
	 */
	public TraceItem(int depth, Date date, Conversation conversation, String fieldName,
			java.lang.String method) {
		setFieldName(fieldName);
		setDepth(depth);
		setDate(date);
		setConversation(conversation.getClass());
		name = conversation.getName();
		setMethod(method);
	}

	public Class<? extends Conversation> getConversation() {
		return conversation;
	}
	public String getConversatioName(){
		return name;
	}

	public void setConversation(Class<? extends Conversation> conversation) {
		this.conversation = conversation;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
