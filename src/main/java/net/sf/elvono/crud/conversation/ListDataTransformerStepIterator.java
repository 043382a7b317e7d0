package net.sf.elvono.crud.conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Proxy l'itérateur des datas d'un résultat avec pour chaque instance 
 * l'application du data transformer sur l'objet
 */
public class ListDataTransformerStepIterator<TData> implements Iterator<Object> {

	private static final int DEFAULT_CLEAR_THRESHOLD = 500;
	private final ListConversation<TData> conversation;
	private final DataAccessLayer transaction;
	private final ListDataTransformer<TData> dataTransformer;
	private Iterator<TData> allIterator;
	private boolean allowRemove;
	private Iterator<?> transformedIterator;
	private int clearTreshold = DEFAULT_CLEAR_THRESHOLD;
	private List<WeakReference<Object>> clearList;
	
	/**
	 * Constructeur 
	 * @param conversation
	 * @param transaction
	 * @param allDatasIterator
	 * @param dataTransformer
	 */
	public ListDataTransformerStepIterator(ListConversation<TData> conversation, DataAccessLayer transaction,
			Iterator<TData> allDatasIterator, ListDataTransformer<TData> dataTransformer) {
		this.conversation = conversation;
		this.transaction = transaction;
		this.dataTransformer = dataTransformer;
		this.allIterator = allDatasIterator;
	}
	
	/**
	 * 
	 * @param allowRemove
	 * @return
	 */
	public ListDataTransformerStepIterator<TData> withAllowRemove(boolean allowRemove) {
		this.allowRemove = allowRemove;
		return this;
	}
	
	@Override
	public boolean hasNext() {
		advanceAllIfNeeded ();
		if (null!=this.transformedIterator && this.transformedIterator.hasNext()) {
			return true;
		}
		return false;
	}

	/**
	 * Tant que le transformedIterator est null ou épuisé, transforme l'objet suivant
	 * de l'itérateur complet, en vidant au passage les objets déjà traités de la transaction
	 */
	private void advanceAllIfNeeded() {
		while (null==this.transformedIterator || !this.transformedIterator.hasNext()) {
			this.transformedIterator = null;
			if (null!=this.clearList && this.clearList.size()>this.clearTreshold) {
				/**
				 * Appel à la méthode clear
				 */
				for(WeakReference<Object> ref:this.clearList){
					Object bean = ref.get();
					if(null!=bean){
						this.transaction.clear(bean);
					}
				}
				this.clearList = null;
			}
			
			if (!this.allIterator.hasNext()) { break; }
			
			TData data = this.allIterator.next();
			
			/**
			 * Certains itérateurs n'autorisent pas le remove
			 */
			if(allowRemove){
				try{
					this.allIterator.remove();
				}catch(UnsupportedOperationException uoe){
					allowRemove = false;
				}
			}
			
			Collection<?> transformed;
			try {
				transformed = this.dataTransformer.transformResultData(this.conversation, this.transaction, Collections.singletonList(data));
			} catch (Exception e) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
			}

			this.transformedIterator = transformed.iterator();
			
			/**
			 * Ajout de l'objet à clear dans une liste faible
			 */
			if(this.clearList == null){
				this.clearList = new ArrayList<>();
				}
			this.clearList.add(new WeakReference<Object>(data));
		}
	}
	
	@Override
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException ();
		}
		return this.transformedIterator.next();
	}

	/**
	 * Specifies the treshold used to clear persistant instances before
	 * calling next. If set to 0, clear will be called at each step.
	 * @param clearTreshold
	 */
	public void setClearTreshold(int clearTreshold) {
		this.clearTreshold = clearTreshold;
	}
}
