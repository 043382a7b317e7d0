/*
 * Two-level in-memory cache from category to query text to Result, each category map held by a
 * soft reference so the garbage collector may drop it. Expiry is checked only in get, which clears
 * everything once the configured duration has passed since the last clear. put marks a stored
 * Result with disableClear, and clearCategory calls enableClear before clearing it. save and load
 * write the whole cache as a gzip-compressed Java serialization stream, with writeObject and
 * readObject unwrapping and rewrapping the soft references.
 */
package net.sf.fenrorio.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.sql.LRUCache;

/**
 * petit cache 2 niveaux (categorie + requete). Stockage en memoire, vide
 * lorsque la duree du cache est depassee.
 */
public class ResultCache implements Serializable {

	public static final long serialVersionUID = 270277L;
	/**
	 * categories, each held by a soft reference (not serializable: save writes the maps themselves)
	 */
	private transient Map<String, SoftReference<Map<String, Result>>> cache = new HashMap<>();

	/**
	 * last full clean timestamp
	 */
	private transient long lastClear = System.currentTimeMillis();

	/**
	 * Milliseconds; not transient, so a cache read by load keeps the duration it was saved with,
	 * not the hours passed to load.
	 */
	private long cacheDuration;

	/**
	 * put skips results with more rows than this: 10000 rows are stored, 10001 are not.
	 */
	private static final int MAX_ROWCOUNT_INCACHE = 10000;

	/**
	 * tempo en HEURE
	 * 
	 * @param interValMaxReflushInHour
	 */
	public ResultCache(int interValMaxReflushInHour) {
		setCacheDurationInHour(interValMaxReflushInHour);
	}

	/**
	 * @param hour
	 *            duree du cache en heures
	 */
	public void setCacheDurationInHour(int hour) {
		// 60L makes the product long, so large hour counts do not overflow int; 2 hours gives
		// 7,200,000 ms.
		cacheDuration = (hour * 60L * 60 * 1000);
	}

	/**
	 * On ne garde que 2000 requetes en mémoire maxi par categorie
	 * 
	 * @param category
	 * @return
	 */
	private Map<String, Result> getCategory(String category) {
		// A category that is missing or reclaimed gets a new empty LRUCache(2000) that is
		// registered. The method therefore never returns null, and a plain lookup or remove also
		// creates the category.
		SoftReference<Map<String, Result>> reference = cache.get(category);
		Map<String, Result> map = null;
		if (reference != null) {
			map = reference.get();
		}

		if (map == null) {
			map = new LRUCache<>(2000);
			cache.put(category, new SoftReference<>(map));
		}
		return map;
	}

	/**
	 * renvoi le modele de resultat de la requetes, null si non trouve
	 * 
	 * @param select
	 * @return
	 */
	public synchronized Result get(String select, String category) {

		// With a 1 hour duration and a last clear 61 minutes ago, everything is cleared and this
		// call returns null even if the query was cached.
		if ((System.currentTimeMillis() - lastClear) > cacheDuration) {
			Log.getCurrent().warn("Cache too old ! clearing...");
			clear();
			return null;
		}
		Map<String, Result> categoryCache = getCategory(category);
		if (category == null) {
			Log.getCurrent().info("Category not found " + category);
		}
		Result rm = getResult(select, categoryCache);
		if (rm != null) {
			return rm;
		}
		return rm;
	}

	public Result getResult(String select, Map<String, Result> categoryCache) {
		return categoryCache.get(select);
	}

	/**
	 * vide tout le contenu du cache.
	 */
	public synchronized void clear() {
		Log.getCurrent().debug("Clearing cache");
		Map<String, SoftReference<Map<String, Result>>> oldCache = cache;
		// lastClear is reset before clearing, so the next expiry is measured from this call.
		lastClear = System.currentTimeMillis();
		// clearCategory goes through getCategory, so a reclaimed category only yields a fresh
		// empty map here.
		for (String category : oldCache.keySet()) {
			clearCategory(category);
		}
		cache = new HashMap<>();
		oldCache.clear();
		oldCache = null;
	}

	/**
	 * clear all caches in category 'category'
	 */
	public synchronized void clearCategory(String category) {
		Log.getCurrent().debug("Clear cache category " + category);
		// Each cached Result gets enableClear before clear, undoing the disableClear set by put.
		Map subMap = getCategory(category);
		for (Iterator it2 = subMap.values().iterator(); it2.hasNext();) {
			Result rm = (Result) it2.next();
			rm.enableClear();
			rm.clear();

		}
		subMap.clear();
	}

	/**
	 * efface la requete dans la categorie donnee.
	 */
	public synchronized void remove(String select, String category) {
		// Only the map entry is dropped; the Result itself is not cleared and keeps its
		// disableClear mark.
		getCategory(category).remove(select);

	}

	/**
	 * ajout d'une donnee dans une categorie, ignoree au-dela de
	 * MAX_ROWCOUNT_INCACHE lignes.
	 */
	public synchronized void put(String select, String category, Result rm) {
		// A null result, or one above MAX_ROWCOUNT_INCACHE rows, is ignored without any log.
		if (rm != null) {
			if (rm.getRowCount() > MAX_ROWCOUNT_INCACHE) {
				return;
			}
		}
		if (rm == null) {
			return;
		}
		rm.disableClear();
		getCategory(category).put(select, rm);
	}

	public void save(String file) {
		try {
			File dest = getFile(file);
			System.out.println("Save to " + dest);
			// Failures are only printed. oos.close runs before the file stream closes so the gzip
			// trailer is written.
			try (FileOutputStream fos = new FileOutputStream(dest)) {
				ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(fos));
				// Holding the lock while writing keeps the synchronized mutators from changing the
				// maps mid-serialization.
				synchronized (this) {
					oos.writeObject(this);
				}
				oos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ResultCache load(String file, int interValMaxReflushInHour) {
		// A null name gives an empty cache. Any failure (missing file, bad format, unknown class)
		// is logged as not found and also gives an empty cache.
		if (file == null) {
			return new ResultCache(interValMaxReflushInHour);
		}
		File dest = null;
		try {
			dest = getFile(file);
			System.out.println("Load from " + dest);
			try (FileInputStream fis = new FileInputStream(dest)) {
				ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(fis));
				ResultCache r = (ResultCache) ois.readObject();
				// lastClear is transient, so it is set here; a loaded cache gets a full duration
				// before it expires.
				r.lastClear = System.currentTimeMillis();
				ois.close();
				return r;
			}
		} catch (Exception e) {
			Log.getCurrent().warn("File " + dest + " not found");
			return new ResultCache(interValMaxReflushInHour);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// cacheDuration goes first, then one plain map of live categories; readObject must read
		// them back in this same order.
		out.defaultWriteObject();
		Map<String, Map<String, Result>> categories = new HashMap<>();
		for (Map.Entry<String, SoftReference<Map<String, Result>>> entry : cache.entrySet()) {
			Map<String, Result> map = entry.getValue().get();
			// Reclaimed categories are not saved.
			if (map != null) {
				categories.put(entry.getKey(), map);
			}
		}
		out.writeObject(categories);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A transient field's initializer does not run on deserialization, so the map is built
		// here. lastClear stays 0 unless load resets it, so the first get then clears everything.
		cache = new HashMap<>();
		for (Map.Entry<String, Map<String, Result>> entry : ((Map<String, Map<String, Result>>) in.readObject()).entrySet()) {
			cache.put(entry.getKey(), new SoftReference<>(entry.getValue()));
		}
	}

	private static File getFile(String f) {
		return new File(f);
	}

	public int size() {
		// Counts categories, reclaimed ones included, not cached queries.
		return cache.size();
	}

	public void log() {
		Message message = new Message();
		for (Map.Entry<String, SoftReference<Map<String, Result>>> entry : cache.entrySet()) {
			SoftReference<Map<String, Result>> soft = entry.getValue();
			Map<String, Result> value = soft.get();
			if (value != null) {
				message.pushLevel("Entry " + entry.getKey() + " size:" + value.size());
				for (Map.Entry<String, Result> next : value.entrySet()) {
					message.addText(next.getKey() + ": " + next.getValue().getRowCount() + " rows");
				}
				message.popLevel();
			}
		}
	}

	public String getInfos() {
		StringBuffer sb = new StringBuffer();
		// Integer division rounds down: 150,000 ms shows as 2 min. Reclaimed categories are
		// skipped in the listing.
		sb.append("\nLast reset " + ((System.currentTimeMillis() - lastClear) / 1000 / 60) + " min ago");
		for (Map.Entry<String, SoftReference<Map<String, Result>>> entry : cache.entrySet()) {
			int nbRows = 0;
			SoftReference<Map<String, Result>> soft = entry.getValue();
			Map<String, Result> value = soft.get();
			if (value != null) {
				for (Map.Entry<String, Result> next : value.entrySet()) {
					nbRows += next.getValue().getRowCount();
				}
				sb.append("\n" + entry.getKey() + " Elements:" + value.size() + " Rows: " + nbRows);
			}
		}
		return sb.toString();
	}
}
