/*
 * An action event for CRUD work that carries the EJBFactory and DataAccessLayer to use, plus a
 * lazily created list of message blocs. When an eventSource is set, halt state and halt actions
 * are forwarded to that source event, so both events stay in step while the source's flag wins on
 * reads.
 */
package net.sf.elvono.crud;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;

public class CrudEvent extends ActionEvent
{
	private EJBFactory factory;

	private DataAccessLayer transaction;

	private Collection<MessageBloc> messages;
    private ActionEvent eventSource;

    public ActionEvent getEventSource()
    {
        return eventSource;
    }

    public void setEventSource(ActionEvent eventSource)
    {
        this.eventSource = eventSource;
    }

    public CrudEvent(EJBFactory factory, DataAccessLayer transaction) {
		setFactory(factory);
		setTransaction(transaction);
	}

	public CrudEvent(EJBFactory factory, DataAccessLayer transaction, Message statusMessage) {
		setFactory(factory);
		setTransaction(transaction);
		setStatusMessage(statusMessage);
	}

	public EJBFactory getFactory() {
		return factory;
	}

	public void setFactory(EJBFactory factory) {
		this.factory = factory;
	}

	public DataAccessLayer getTransaction() {
		return transaction;
	}

	public void setTransaction(DataAccessLayer transaction) {
		this.transaction = transaction;
	}
	
	/**
	 * The list is created on the first call even if no blocs are passed; entries are appended in
	 * order and duplicates are kept.
	 */
	public void addMessage(MessageBloc... messageBloc)
	{
		if (messages == null)
			messages = new ArrayList<MessageBloc>();
		for (MessageBloc m : messageBloc)
			messages.add(m);
	}

	/**
	 * Returns null until addMessage or setMessages has been called, otherwise the live collection,
	 * so changes made by the caller show up in this event.
	 */
	public Collection<MessageBloc> getMessages() {
		return messages;
	}

	public void setMessages(Collection<MessageBloc> messages) {
		this.messages = messages;
	}

	/**
	 * Empties the existing collection but keeps the instance; a null collection stays null.
	 */
	public void clearMessageBloc() {
		if (messages!=null)
			messages.clear();
	}

    /**
     * While a source is set, its flag is the only one read and this event's own flag is ignored.
     */
    @Override
    public boolean isHaltRequired()
    {
        if (eventSource!=null)
            return eventSource.isHaltRequired();
        return super.isHaltRequired();
    }
    
    /**
     * Both flags are written so the value is still right if the source is later cleared with
     * setEventSource(null).
     */
    @Override
    public void setHaltRequired(boolean haltRequired)
    {
        if (eventSource!=null)
            eventSource.setHaltRequired(haltRequired);
        super.setHaltRequired(haltRequired);
    }
    
    /**
     * The action is registered with both the source and this event.
     */
    @Override
    public void addOnHaltAction(Runnable r)
    {
        if (eventSource!=null)
            eventSource.addOnHaltAction(r);
        super.addOnHaltAction(r);
    }

}
