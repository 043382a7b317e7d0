package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.data.ResultCache;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.exceptions.OrmException;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

/**
 * Cache of SQL requests. Used to cache the results of queries.
 */
public class RequetorCache {

	private static RequetorCache instance;


	/**
	 * Created lazily on first call. Construction loads the cache and starts the checker daemon, so
	 * the first call has those side effects.
	 */
	public static final synchronized RequetorCache getInstance() {
		if (instance == null)
			instance = new RequetorCache();
		return instance;
	}

	private boolean useCache = false;
	private boolean saveCache = true;
	public ResultCache resultCache;
	private String cacheFile;
	private final String defaultCategory = "DEFAULT";

	/**
	 * The field defaults are overridden here: the cache is used but not saved after each put. The
	 * cache file is set before loadCache() because loadCache() reads it.
	 */
	protected RequetorCache() {
		setUseCache(true);
		setSaveCache(false);
		setCacheFile(null);
		loadCache();
		// Only the first call in the JVM starts a thread, because testThread is static.
		RequetorCache.startCheckerDaemon(10);
	}

	public Result read(Select select, SQLSource source) throws OrmException {
		return read(select, source, useCache);
	}

	public Result readNoCache(Select select, SQLSource source) throws OrmException {
		return read(select, source, false);
	}

	public Result readNoCache(Select select, SQLSource source, QueryStatus killer) throws OrmException {
		return read(select, source, false, killer);
	}

	public Result read(Select select, SQLSource source, boolean useCache) throws OrmException {
		return read(select, source, useCache, null);
	}

	/**
	 * The cache key is start row, max results and the SQL built by SQLServerDialect, whatever the
	 * source. So the same select with other paging, such as "0-50 ..." and "50-50 ...", gets its
	 * own entry.
	 */
	public Result read(Select select, SQLSource source, boolean useCache, QueryStatus killer) throws OrmException {
		Result rm = null;
		Set<Table> tables = select.getUsedTables();
		String category = getCategory(tables);
		String sql = select.getStartRow() + "-" + select.getMaxResults() + " " + new SQLServerDialect().buildStatementSQL(select);

		// on cherche d'abord dans le cache pour trouver
		if (useCache) {
			rm = resultCache.get(sql, category);
			if (rm != null) {
				return rm;
			}
		}

		// et si non trouvé, on execute et on sauvegarde
		rm = OrmFactory.execute(select, source, killer);
		if (useCache) {
			resultCache.put(sql, category, rm);
			if (saveCache) {
				saveCache();
			}
		}
		return rm;
	}

	/**
	 * One table gives its own category. Several tables give the category of the first one, in set
	 * order, whose meta has dimensions, or "DEFAULT" if none has. An empty set gives "DEFAULT".
	 */
	public String getCategory(Set<Table> tables) {
		String category = defaultCategory;
		if (tables.size() == 1) {
			Table table = tables.iterator().next();
			category = getTableCategory(table);
		} else {
			for (Table table : tables) {
				if (table.getTableMeta() != null && table.getTableMeta().getDimensions().size() > 0) {
					category = getTableCategory(table);
					break;
				}
			}
		}
		return category;
	}

	/**
	 * The simple name of the mapped class when meta has one, otherwise the table name.
	 */
	public String getTableCategory(Table table) {
		String category = table.getName();
		if (table.getTableMeta() != null && table.getTableMeta().getTableClass() != null) {
			category = table.getTableMeta().getTableClass().getSimpleName();
		}
		return category;
	}

	/**
	 * Supprime les éléments en DB après avoir vidé la catégorie de la table
	 * dans le cache.
	 * 
	 * @param r
	 */
	public void delete(Delete r, SQLSource source) throws OrmException {
		Table table = r.getTable();
		// The category is cleared before the statement runs, so it is emptied even if execution
		// throws.
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(r, source);
	}

	/**
	 * Supprime les éléments en DB après avoir vidé la catégorie de la table
	 * dans le cache.
	 * 
	 * @param r
	 */
	public void delete(Delete r, Connection cn) throws OrmException {
		Table table = r.getTable();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(r, cn);
	}

	/**
	 * Met à jour les éléments en DB après avoir vidé la catégorie de la table
	 * dans le cache.
	 * 
	 * @param r
	 */
	public void update(Update r, SQLSource source) throws OrmException {
		Table table = r.getUpdateTable();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(r, source);
	}

	/**
	 * Met à jour les éléments en DB après avoir vidé la catégorie de la table
	 * dans le cache.
	 * 
	 * @param r
	 */
	public void update(Update r, Connection cn) throws OrmException {
		Table table = r.getUpdateTable();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(r, cn);
	}

	/**
	 * Enregistrement en DB <br>
	 * - pour mettre à jour le cache, on vide la catégorie de la table.
	 * 
	 * @param r
	 */
	public void insert(Result r, SQLSource source) throws Exception {
		// The table comes from the first column's first table, so r must have at least one column.
		Table table = r.getColumns().get(0).getTables().iterator().next();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(new InsertResult(r), source);
	}

	/**
	 * Enregistrement en DB <br>
	 * - pour mettre à jour le cache, on vide la catégorie de la table.
	 * 
	 * @param r
	 */
	public void insert(Result r, Connection cn) throws OrmException {
		Table table = r.getColumns().get(0).getTables().iterator().next();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(new InsertResult(r), cn);
	}

	/**
	 * Enregistrement en DB <br>
	 * - pour mettre à jour le cache, on vide la catégorie de la table.
	 * 
	 * @param dest
	 * @param r
	 */
	public void insert(Table dest, Result r, Connection cn) throws OrmException {
		Table table = r.getColumns().get(0).getTables().iterator().next();
		resultCache.clearCategory(getTableCategory(table));
		OrmFactory.execute(new InsertResult(r, dest), cn);
	}

	public void loadCache() {
		// The old cache is emptied before it is replaced by the loaded one.
		if (resultCache != null)
			resultCache.clear();
		resultCache = ResultCache.load(getCacheFile(), 12);
	}

	public void saveCache() {
		resultCache.save(getCacheFile());
	}

	public void clearCache() {
		resultCache.clear();
	}

	public void clearCache(String category) {
		resultCache.clearCategory(category);
	}

	public String getCacheFile() {
		return cacheFile;
	}

	public void setCacheFile(String cacheFile) {
		this.cacheFile = cacheFile;
	}

	public boolean isSaveCache() {
		return saveCache;
	}

	public void setSaveCache(boolean saveCache) {
		this.saveCache = saveCache;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public String getInfos() {
		if (resultCache == null)
			return "";
		return resultCache.getInfos();
	}

	private static CacheChecker cacheChecker;

	public static void setCacheChecker(CacheChecker cacheChecker) {
		RequetorCache.cacheChecker = cacheChecker;
	}

	public static CacheChecker getCacheChecker() {
		return cacheChecker;
	}

	private static Thread testThread = null;
	private static final boolean DEBUG = false;
	private static long testIntervalInMinutes = 15;

	/**
	 * Only the first call while testThread is set has any effect; later intervals are ignored. The
	 * sleep uses long arithmetic: 10 minutes is 600000 ms.
	 */
	public static void startCheckerDaemon(int connectionTestIntervalInMinutes) {
		if (testThread == null) {
			testIntervalInMinutes = connectionTestIntervalInMinutes;
			Log.getCurrent().info("Cache sources will we tested every " + connectionTestIntervalInMinutes + " minutes and cleared if changes needed");
			testThread = new Thread() {

				@Override
				public void run() {

					// The loop ends once stopCheckerThread() sets testThread to null. It is
					// checked again after sleeping because shutdown may happen during the sleep.
					while (testThread != null) {
						try {
							Thread.sleep(testIntervalInMinutes * 1000 * 60);
						} catch (InterruptedException e) {
							System.out.println("\n\n\nRequetorCache interrupted....");
							// Restores the interrupt flag before leaving the thread.
							currentThread().interrupt();
							return;
						}

						if (testThread == null)
							return;

						if (!testThread.isAlive())
							return;

						RequetorCache.checkCache();
					}
				}
			};
			// As a daemon, the thread does not keep the JVM alive.
			testThread.setDaemon(true);
			testThread.setName("RequetorCache verification daemon");
			testThread.setPriority(Thread.MIN_PRIORITY);
			testThread.start();
		}
	}

	private static void stopCheckerThread() {
		// The reference is cleared before interrupting, so the loop also stops if the interrupt
		// lands outside sleep(). Once it is null, startCheckerDaemon can start a new thread.
		Thread oldTestThread = testThread;
		testThread = null;
		cacheChecker = null;

		// Thread interruption
		try {
			if (oldTestThread != null) {
				oldTestThread.interrupt();
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Does nothing without a checker. It runs on the daemon thread and may create the instance.
	 */
	protected static void checkCache() {
		if (getCacheChecker() != null) {
			getCacheChecker().run(getInstance());
		}
	}

	public static void shutdown() {
		// If the testing thread is running, we stop it.
		stopCheckerThread();

		// If the cache instance has been initialized, we clear its cache.
		if (instance != null) {
			// The instance is kept and only emptied; later reads repopulate it.
			instance.clearCache();
		}
	}
}
