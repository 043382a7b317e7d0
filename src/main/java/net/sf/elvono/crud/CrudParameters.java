/*
 * Holds everything needed to build a CRUD conversation for a selected type: factory, selection
 * class, page level, conversation finder, listeners, current transaction, display properties,
 * button configuration and texts, messages and transient flags. Subclasses read these values in
 * createConversation to produce an already configured conversation. Some setters return this so
 * calls can be chained. Display properties are built lazily from the factory, so the factory has
 * to be set before they are first read.
 */
package net.sf.elvono.crud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.conversation.ConversationButtonConfigurator;
import net.sf.elvono.crud.listeners.CrudListenerList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.laf.lang.InternationalizedText;

/**
 * Encapsulation of parameters for building Crud viewers
 *
 */
public abstract class CrudParameters<TData>
{
    /**
     * Leaves factory, selection class and level null; set the factory before calling
     * getDisplayProperties.
     */
    protected CrudParameters() {}
    
    private boolean readonly = false;
    public boolean isReadonly()
    {
        return readonly;
    }

    public CrudParameters<TData> setReadonly(boolean readonly)
    {
        this.readonly = readonly;
        return this;
    }
    
    /**
     * Create a CrudConversation. The members are already parametrized.
     * @return The conversation
     */
    public abstract CrudConversation<TData> createConversation();
    
    /**
     * Goes through the setters, so a subclass overriding them sees these values.
     */
    public CrudParameters(EJBFactory factory, Class<? extends TData> selectionClass, WPage.Levels level)
    {
        setFactory(factory);
        setSelectionClass(selectionClass);
        setLevel(level);
    }

    public WPage.Levels getLevel()
    {
        return level;
    }

    public void setLevel(WPage.Levels level)
    {
        this.level = level;
    }

    public Class<? extends TData> getSelectionClass()
    {
        return selectionClass;
    }

    public void setSelectionClass(Class<? extends TData> selectionClass)
    {
        this.selectionClass = selectionClass;
    }

    private CrudListenerList listenerList;
    private Class<? extends TData> selectionClass;
    private WPage.Levels level;
    private CrudConversationFinder ccf;
    

    public CrudConversationFinder getCCF()
    {
        return ccf;
    }

    public void setCCF(CrudConversationFinder ccf)
    {
        this.ccf = ccf;
    }

    public CrudListenerList getListenerList()
    {
        return listenerList;
    }

    public void setListenerList(CrudListenerList listenerList)
    {
        this.listenerList = listenerList;
    }

    private EJBFactory factory;

    public EJBFactory getFactory() {
        return factory;
    }

    public void setFactory(EJBFactory factory) {
        this.factory = factory;
    }
    
    /**
     * Wraps the text in a MessageBloc and delegates to the other overload.
     */
    public void addMessage(InternationalizedText comment)
    {
        addMessage(new MessageBloc(comment));
    }

    /**
     * The list is created on first use; messages keep their order and duplicates are kept.
     */
    public void addMessage(MessageBloc message)
    {
        if (messages==null) {
            messages = new ArrayList<MessageBloc>();
        }
        messages.add(message);
    }

    /**
     * With no message added it returns the immutable Collections.emptyList(), so adding to the
     * result fails with UnsupportedOperationException; otherwise it returns the live list.
     */
    public Collection<MessageBloc> getMessages()
    {
        if (messages==null)
            return Collections.emptyList();
        return messages;
    }
    
    private DataAccessLayer currentTransaction;
    private Collection<MessageBloc> messages;
    private DisplayProperties displayProperties;
    private ConversationButtonConfigurator buttonConfigurator;

    public DataAccessLayer getCurrentTransaction()
    {
        return currentTransaction;
    }
    
    public CrudParameters<TData> setCurrentTransaction(DataAccessLayer currentTransaction)
    {
        this.currentTransaction = currentTransaction;
        return this;
    }
    
    /**
     * Built once from factory.getDefaultDisplayInterceptors() on the first call, which throws
     * NullPointerException if the factory is still null; a later setFactory does not rebuild it.
     */
    public DisplayProperties getDisplayProperties()
    {
        if (displayProperties==null) {
            displayProperties = new DisplayProperties(factory.getDefaultDisplayInterceptors());
        }
		return displayProperties;
	}

	public CrudParameters<TData> setDisplayProperties(DisplayProperties displayProperties) {
		this.displayProperties = displayProperties;
		return this;
	}

	/**@deprecated */
	private String displayCategory;
	/**@deprecated */
	@Deprecated
    public String  getDisplayCategory()
    {
        return displayCategory;
    }
    /**@deprecated */
    @Deprecated
    public CrudParameters<TData>  setDisplayCategory(String displayCategory)
    {
        this.displayCategory = displayCategory;
        return this;
    }

    public ConversationButtonConfigurator getButtonConfigurator()
    {
        return buttonConfigurator;
    }

    public void setButtonConfigurator(ConversationButtonConfigurator buttonConfigurator)
    {
        this.buttonConfigurator = buttonConfigurator;
    }


    /** Texts of the save, delete and create buttons */
    private InternationalizedText saveButtonText = CrudBundle.saveRecord;
    private InternationalizedText deleteButtonText = CrudBundle.deleteRecord;
    private InternationalizedText createButtonText = CrudBundle.createRecord; 

    public InternationalizedText getSaveButtonText()
    {
        return saveButtonText;
    }
    
    public void setSaveButtonText(InternationalizedText saveButtonText)
    {
        this.saveButtonText = saveButtonText;
    }
    
    public InternationalizedText getDeleteButtonText()
    {
        return deleteButtonText;
    }

    public void setDeleteButtonText(InternationalizedText removeButtonText)
    {
        this.deleteButtonText = removeButtonText;
    }

    public InternationalizedText getCreateButtonText()
    {
        return createButtonText;
    }

    public void setCreateButtonText(InternationalizedText newButtonText)
    {
        this.createButtonText = newButtonText;
    }

    
    /**
     * These fields are public, so assigning them directly skips the coupling done in
     * setAllowTransientValidation; by default validation is true while transactional is false.
     */
    public boolean allowTransientValidation = true;
    public boolean allowTransientTransactionnal = false;

    public boolean isAllowTransientValidation()
    {
        return allowTransientValidation;
    }

    /**
     * Turning validation on also turns transactional on, but turning it off leaves transactional
     * as it was: true, then false, leaves validation false and transactional true.
     */
    public CrudParameters<TData> setAllowTransientValidation(boolean allowTransientValidation)
    {
        this.allowTransientValidation = allowTransientValidation;
        if (allowTransientValidation)
            setAllowTransientTransactionnal(true);
        return this;
    }

    public boolean isAllowTransientTransactionnal()
    {
        return allowTransientTransactionnal;
    }

    /**
     * Changes only the transactional flag, so it can end up false while validation is true.
     */
    public CrudParameters<TData> setAllowTransientTransactionnal(boolean allowTransientSave)
    {
        this.allowTransientTransactionnal = allowTransientSave;
        return this;
    }

}
