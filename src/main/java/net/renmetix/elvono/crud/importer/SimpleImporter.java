package net.renmetix.elvono.crud.importer;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;

/**
 * Importer from source to target JDBC datasource. 
 * 
 * restrictions: • datas should be accessible from source factory and target transaction. 
 * 
 * @see {@link Importer} 
 */
public abstract class SimpleImporter<TData,TSource,TSynchronizeKey extends Comparable<? super TSynchronizeKey>> extends Importer<TData, TSource, TSynchronizeKey> {

	private EJBBaseFactory sourceFactory;
	/**
	 * Stays null unless setSourceFactory was called before openSourceData. Begin, commit and
	 * rollback then dereference it without a check; only close guards against null.
	 */
	private DataAccessLayer sourceTransaction;

	/**
	 * @param type
	 * @param synchronizeKey
	 * @param useTransactionOnSource
	 */
	public SimpleImporter(Class<TData> type, Class<TSynchronizeKey> synchronizeKey,boolean useTransactionOnSource) {
		super(type, synchronizeKey, useTransactionOnSource);
	}


	/**
	 * Source data will be created widthin a transaction.
	 * 
	 * @param sourceFactory
	 */
	protected void setSourceFactory(EJBBaseFactory sourceFactory) {
		this.sourceFactory = sourceFactory;
	}

	protected EJBBaseFactory getSourceFactory() {
		return sourceFactory;
	}

	protected DataAccessLayer getSourceTransaction() {
		return sourceTransaction;
	}


	@Override
	protected void openSourceData(boolean useTransactionOnSource) {
		// A source transaction is opened only when a source factory has been set.
		if(null!=sourceFactory){
			sourceTransaction=sourceFactory.openTransation(new Message());		
		}
	}

	@Override
	protected void beginSourceTransaction()throws Exception {
		sourceTransaction.begin();
	}

	@Override
	protected void rollbackSourceTransaction() {		
		sourceTransaction.rollback();
	}

	@Override
	protected void commitSourceTransaction() throws Exception {
		sourceTransaction.commit();
	}

	@Override
	protected void closeSourceData() {
		if(null!=sourceTransaction){
			sourceTransaction.close();
		}		
	}

	/**
	 * No destination count is taken. A constant is returned, and getProcessingMode below ignores
	 * it.
	 */
	@Override
	protected final int countDestTableSize(DataAccessLayer dataAccess) {
		return 1;
	}

	@Override
	protected final ProcessingMode getProcessingMode(
			int elementsToReadCount, int destTableSize,
			TSynchronizeKey lowerLimit) {
		// Always full-block, whatever the counts or lower limit, so the other modes are reached
		// only if the base class calls them directly.
		return ProcessingMode.FULL_BLOCK;
	}

	/**
	 * All three processing modes do the same thing: hand the row to doProcessing, then log
	 * progress. They are final, so subclasses supply only doProcessing.
	 */
	@Override
	final void doBlockProcessing(TSource row, DataAccessLayer dataAccess,Object discriminant)	throws Exception {
		doProcessing(row, dataAccess,discriminant);
		logProgression(progress);
	}

	@Override
	final void doRowBlockProcessing(TSource row, DataAccessLayer dataAccess,Object discriminant)
			throws Exception {
		doProcessing(row, dataAccess,discriminant);
		logProgression(progress);
	}

	@Override
	final void doRowAtomicProcessing(TSource row, DataAccessLayer dataAccess,Object discriminant)
			throws Exception {
		doProcessing(row, dataAccess,discriminant);
		logProgression(progress);
	}

	
	
	/**
	 * No comparison needed !BE CAREFULL TO IMPLEMENT doProcessing METHOD and register your own logs on your own time.  
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	protected final Object getEJBKey(TData data) {		
		// Final, so no subclass can supply a key for key-based comparison.
		throw new UnsupportedOperationException("unimplemented");
	}
	
	/**
	 * <b>Overrride this method ! </b> 
	 * Implement this to pop data ! 
	 * 
	 * @param sourceRow
	 *            source data
	 * @param dataAccess
	 *            : destination data
	 * @param discriminant
	 */
	protected abstract void doProcessing(TSource sourceRow, DataAccessLayer dataAccess,Object discriminant)throws Exception ;
}
