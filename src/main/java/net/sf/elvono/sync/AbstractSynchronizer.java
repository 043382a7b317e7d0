/*
 * Synchronizes a destination entity type from a source entity type on top of the importer base
 * class, with an EntitySynchronizer holding both meta models and doing the property copying. Keys
 * come from each side's MetaId, and existing destination rows are looked up by the source key, so
 * both sides must share key property names and comparable key values. Source rows are selected
 * through buildFilter, which countData, retrieveData and the cleanup pass all share.
 * removeUnsynchronizedEntitiesFromDest opens a source transaction, nests a destination transaction
 * inside it, and deletes destination rows whose key no source row has.
 */
package net.sf.elvono.sync;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renmetix.elvono.crud.importer.ImporterEJBFromEJB;
import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.storage.BaseTransaction;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.renrorex.model.MetaId;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Used to automatically synchronize a destination data set on a source dataset.
 */
public abstract class AbstractSynchronizer<TData, TSource> extends
		ImporterEJBFromEJB<TData, TSource, Date> {

	/**
	 * Built in the constructor from the two classes; every key lookup and property update here
	 * goes through it.
	 */
	protected final EntitySynchronizer<TData, TSource> synchronizer;

	public AbstractSynchronizer(Class<TData> destination,
			Class<? extends TSource> source) {
		super(destination, Date.class, false);
		// These import settings go on the inherited config right after super(...), so every
		// instance starts with the same batching setup.
		this.config.enableAllOptims();
		this.config.rowBlockBatchSize = 50;
		this.config.delayAddOnFullBlock = true;
		synchronizer = EntitySynchronizer.create(destination, source);
	}

	public AbstractSynchronizer(EJBBaseFactory destinationFactory,
			Class<TData> destination, EJBBaseFactory sourceFactory,
			Class<? extends TSource> source, String processId) {
		// The two-class constructor runs first, so the config and synchronizer exist before the
		// factories and process id are set.
		this(destination, source);
		setSourceFactory(sourceFactory);
		setFactory(destinationFactory);
		setProcessId(processId);
	}

	protected void addIgnoredProperties(String... properties) {
		synchronizer.addIgnoredProperties(properties);
	}

	@Override
	protected Object getEJBKey(TData destination) {
		try {
			// Checked exceptions from the meta layer are wrapped so the overridden signature needs
			// no throws clause.
			return synchronizer.getDestMeta().getMetaId().getId(destination);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Object getResultKey(TSource source) {
		try {
			return synchronizer.getSourceMeta().getMetaId().getId(source);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected TData findUniqueExistingEntity(DataAccessLayer t, TSource source)
			throws Exception {
		// The source key is used directly as the destination primary key, which holds only when
		// both sides key their rows the same way.
		return t.find(getType(), getResultKey(source));
	}

	@Override
	protected List<TData> findExistingEntities(List<TSource> sources,
			DataAccessLayer t) throws Exception {
		// Builds one OR-joined clause per source, each an AND over the destination id properties.
		// With a single id property "code" and two sources, the filter gets "src.code = :code_0"
		// and "src.code = :code_1", with arguments code_0 and code_1 read from the two sources.
		StringBuilder buf = new StringBuilder();
		MetaId destMetaId = synchronizer.getDestMeta().getMetaId();
		for (MetaProperty prop : destMetaId) {
			if (buf.length() > 0)
				buf.append(" AND ");
			String name = prop.getJavaName();
			buf.append("src.").append(name).append(" = :").append(name)
					.append("_#INDEX#");
		}
		String template = buf.toString();
		final SearchFilter<TData> filter = SearchFilter.create(getType());
		int i = 0;
		for (TSource source : sources) {
			String s = template.replaceAll("#INDEX#", String.valueOf(i));
			filter.or(s);
			// Argument names come from the source MetaId while the template uses the destination
			// MetaId, so the id properties must have matching Java names on both sides.
			for (MetaProperty prop : synchronizer.getSourceMeta().getMetaId()) {
				String name = prop.getJavaName();
				filter.addArgument(name + "_" + i, prop.getValue(source));
			}
			i++;
		}
		return t.findSome(filter);
	}

	@Override
	protected int countData(Date lowerLimit) throws Exception {
		SearchFilter<TSource> f = buildFilter(getSourceTransaction(),
				lowerLimit, null, true);
		return getSourceTransaction().size(f);
	}

	protected SearchFilter<TSource> buildFilter(Finder sourceTransaction,
			Date lowerLimit, Object discriminant, boolean count) {
		// Returns a filter over the whole source class; the lower limit, discriminant and count
		// flag are not applied here.
		SearchFilter<TSource> f = new SearchFilter<TSource>(
				(Class<TSource>) synchronizer.getSourceClass());
		return f;
	}

	@Override
	protected Collection<TSource> retrieveData(
			Date lowerLimit, Object discriminant) throws Exception {
		SearchFilter<TSource> f = buildFilter(getSourceTransaction(),
				lowerLimit, discriminant, false);
		return getSourceTransaction().findSome(f);
	}

	/**
	 * Must be used to update all property values that have the same name and source in
	 * SourceClass and DestinationClass.
	 */
	protected boolean autoUpdateProperties(DataAccessLayer t, TSource source,
			TData destination) throws Exception {
		return synchronizer.autoUpdateProperties(t, source, destination);
	}

	public void removeUnsynchronizedEntitiesFromDest() {
		try {
			getSourceFactory().execute(true, new BaseTransaction() {
				@Override
				protected void execute(final DataAccessLayer sourceLayer)
						throws Exception {
					// The destination transaction is nested inside the source one so both layers
					// stay open while the comparison runs.
					AbstractSynchronizer.this.getFactory().execute(false, new BaseTransaction() {
						@Override
						protected void execute(DataAccessLayer destLayer)
								throws Exception {
							AbstractSynchronizer.this.removeUnsynchronizedEntitiesFromDest(sourceLayer,
									destLayer);
						}
					});
				}
			});
		} catch (Exception e) {
			// Failures are logged as critical and not rethrown, so the caller gets no signal
			// beyond the log.
			Log.getCurrent().critical(
					"Error in " + getProcessId()
							+ ".removeUnsynchronizedEntitiesFromDest", e);
		}
	}

	protected void removeUnsynchronizedEntitiesFromDest(
			DataAccessLayer sourceLayer, DataAccessLayer destLayer)
			throws Exception {
		Log.getCurrent().info("Loading source data");
		SearchFilter<TSource> sourceFilter = buildFilter(sourceLayer, null,
				null, false);
		List<TSource> sourceData = sourceLayer.findSome(sourceFilter);

		// Keys are compared with equals and hashCode, so source and destination ids must compare
		// equal for the same row. For example, source keys 1 and 2 against destination rows keyed
		// 1, 2 and 3 remove only the row keyed 3.
		Set<Object> sourceKeys = new HashSet<Object>(sourceData.size());
		for (final TSource source : sourceData) {
			Object key = getResultKey(source);
			sourceKeys.add(key);
		}
		Log.getCurrent().infoO("Loaded {0} source keys", sourceKeys.size());

		Log.getCurrent().info("Loading dest data");
		List<TData> destData = findAllExistingEntities(destLayer, null);
		Log.getCurrent().infoO("Loaded {0} dest data", destData.size());
		int deletes = 0;
		// With the source keys already in a set, each destination row costs a single hash lookup.
		for (TData dest : destData) {
			Object key = getEJBKey(dest);
			if (false == sourceKeys.contains(key)) {
				destLayer.remove(dest);
				deletes++;
			}
		}

		Log.getCurrent().infoO("Removed {0} dest data", deletes);
	}
}
