package net.sf.fenrorio.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tokens.Token;

public class ResultFuser {

	public interface FuseAction {

		void update(Result base, int baseRow, Result add, int addRow);

		void insert(Result base, int baseRow, Result add, int addRow);
	}

	public enum GroupBy {
		CONCATENATE, SUM

	}

	public static void fuse(Result base, Result add) {

		base.setRowIncrement(add.getRowCount());
		for (int i = 0; i < add.getRowCount(); i++) {
			// The target row is base's current row count, read again for each add row.
			int row = base.getRowCount();

			for (int c = 0; c < add.getColumnCount(); c++) {
				Column col = add.getColumn(c);
				base.set(col, row, add.get(i, col));
			}

		}
	}

	/**
	 * Modifie base, et ajoute les lignes de add en y ajoutant « OK » dans les
	 * "hint" de add
	 * 
	 * @param base
	 * @param add
	 * @param fuseAction
	 * @param keys
	 *            colonne a comparer
	 */
	public static void fuse(Result base, Result add, FuseAction fuseAction, String... keys) {

		// index ONLY for add, inserted rows are found through hints
		ResultTreeIndex rIx = new ResultTreeIndex(add, keys);
		// Now we do the fuse (updates and insert)
		for (int i = 0; i < base.getRowCount(); i++) {
			// Key values for this row
			Object[] keysValues = new Object[keys.length];
			for (int j = 0; j < keys.length; j++) {
				keysValues[j] = base.get(i, keys[j]);
			}

			List<Integer> rows = rIx.getRows(keysValues);

			if (rows.size() > 0) {
				// A key matching several add rows aborts with a RuntimeException. A base row with
				// no match is left unchanged.
				if (rows.size() > 1) {
					throw new RuntimeException("Only 1 rows allowed");
				}
				int row = rows.get(0);
				fuseAction.update(base, i, add, row);
				// Marks the add row so the insert pass skips it; the caller's add is modified.
				add.addHint(row, "OK");
			}
		}
		// inserts
		for (int i = 0; i < add.getRowCount(); i++) {
			// Rows already marked "OK" by an earlier fuse are skipped as well.
			if (add.getHints(i).contains("OK")) {
				continue;
			}

			int newRow = base.getRowCount();
			for (String element : keys) {
				// Keys are written first so that the new row exists when fuseAction.insert runs.
				base.set(element, newRow, add.get(i, element));
			}
			fuseAction.insert(base, newRow, add, i);
		}
	}

	/**
	 * 
	 * @param source
	 * @param measureColumn
	 *            (pas anonyme et pas unique)
	 * @param column
	 *            aggregate
	 * @param separator
	 * @param titles
	 *            ajoutes
	 * @return result
	 */
	public static Result groupBy(Result source, String measureColumn, String column, String separator,
			ArrayList<String> titles, GroupBy operation) {

		if (source == null) {
			return null;
		}
		Token tk = source.getColumn(measureColumn);
		// The measure column comes first so it can be removed at the end; its token is appended
		// again under the alias column.
		Result destination = new Result(new Token[] { tk });

		// Ajout des colonnes de la source
		for (Token c : source.getColumns()) {
			String col = c.getName();
			if (!measureColumn.equalsIgnoreCase(col) && !column.equalsIgnoreCase(col)) {
				destination.appendColumn(source.getColumn(col));
			}
		}

		// Ajout de la colonne pour la concatenation
		destination.appendColumn(((tk.as(column))));

		// Mise a jour des remarques des colonnes
		destination.setColumnRemarks(titles);
		TreeMap<String, Object> record = new TreeMap<>();
		TreeMap<String, Object> currentRecord = new TreeMap<>();
		StringBuffer concatValues = new StringBuffer("");

		int inc = 0;
		for (int i = 0; i < source.getRowCount(); i++) {
			record = new TreeMap<>();
			// On créé un enregistrement sans la colonne à concatener/totaliser
			for (Token c : source.getColumns()) {
				String col = c.getName();
				if (!measureColumn.equalsIgnoreCase(col) && !column.equalsIgnoreCase(col)) {
					record.put(col, source.get(i, col));
				}
			}
			// Pour un même enregistrement sans la valeur à concatener, on
			// concatene les valeurs dans une chaine (TODO : il faudrait garder
			// la colonne en objet...)
			String mc = source.getString(i, measureColumn);
			mc = ((mc == null) ? "(aucun)" : mc);

			// Groups only consecutive rows whose other columns are equal (compared by map text),
			// so source must be ordered by them.
			if (i > 0 && record.toString().equals(currentRecord.toString())) {
				if (operation.equals(GroupBy.CONCATENATE)) {
					concatValues.append(separator + mc);
				} else if (operation.equals(GroupBy.SUM)) {
					// The running total is kept as text, e.g. measures 3 then 4 give "3" then "7".
					int cumul = source.getInt(i, measureColumn);
					if (!concatValues.toString().equals("(aucun)")) {
						cumul = cumul + (int) Double.parseDouble(concatValues.toString());
					}
					concatValues = new StringBuffer(String.valueOf(cumul));
				}
			} else {
				// ..on réinsère l'enregistrement précédent et on repart sur
				// l'enregistrement courant
				if (i > 0) {
					// insertion de l'enregistrement précédent
					destination.set(column, inc, concatValues.toString());
					inc++;
				}
				// Réinitialisation
				concatValues = new StringBuffer(mc);

				// on insert l'enregistrement
				for (Token c : source.getColumns()) {
					String col = c.getName();
					if (!measureColumn.equalsIgnoreCase(col) && !column.equalsIgnoreCase(col)) {
						destination.set(col, inc, record.get(col));
					}
				}

				// Written on the group's first row and overwritten when the group closes.
				destination.set(column, inc, concatValues.toString());
				currentRecord = (TreeMap<String, Object>) record.clone();
			}
		}
		// The last group has no following row to close it, so its value is written here.
		if (source.getRowCount() > 0) {
			destination.set(column, inc, concatValues.toString());
		}
		destination.removeColumn(measureColumn);
		return destination;
	}
}
