/*
 * Reads a spreadsheet into a Result and maps the Id column to the "A Payer" amount. It then logs
 * the entry count and the total. run must be called before getCagnotteById holds data, and the map
 * persists across runs, so a second run merges into it.
 */
package com.jalvatro.kary.sitechenille.batch;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.conversion.ExcelToResult;
import net.sf.fenrorio.data.Result;

public class ExtractCagnotteFromExcel implements Runnable {

	private final String fileName;
	private Map<Integer, BigDecimal> cagnotteById;

	public ExtractCagnotteFromExcel(String fileName) {
		this.fileName = fileName;
		this.cagnotteById = new HashMap<Integer, BigDecimal>();
	}

	@Override
	public void run() {
		Result excelCagnotte = null;
		try {
			// An unreadable file is only logged, which leaves the map empty and logs 0 entries and
			// a 0.00 total.
			excelCagnotte = new ExcelToResult("", fileName).getResult();
		} catch (IOException e) {
			Log.getCurrent().error("Impossible de trouver le fichier " + fileName + " ou impossible de le lire");
		}
		if(null != excelCagnotte){
			Log.getCurrent().info("Le fichier contient : " + excelCagnotte.getRowCount() + " lignes");
			for(int i = 0; i < excelCagnotte.getRowCount(); i++){
				try{
					// A row whose id or amount fails conversion is logged by its raw id and
					// skipped. Rows with a null id or amount are dropped silently, and a repeated
					// id keeps the last row's amount.
					Integer id = excelCagnotte.getInteger(i, ExcelConstantes.colId);
					BigDecimal cagnotte = excelCagnotte.getBigDecimal(i, ExcelConstantes.colCagnotte);
					if(null != id && null != cagnotte){
						this.cagnotteById.put(id, cagnotte);
					}
				}catch(Exception e){
					String idString = excelCagnotte.getString(i, ExcelConstantes.colId);
					Log.getCurrent().info("Ligne : " +idString  + " ignorée");
				}
			}
		}
		Log.getCurrent().info("Le fichier contient " + this.cagnotteById.size() + " comptes avec cagnottes valides");
		// The sum starts at zero and is rounded only for display: 10.5 and 4.255 give 14.755,
		// shown as 14.76.
		Log.getCurrent().info("Total cagnotte : " + this.cagnotteById.values().stream().reduce(BigDecimal.ZERO, ObjectUtils::sum).setScale(2, RoundingMode.HALF_EVEN));
	}

	public Map<Integer, BigDecimal> getCagnotteById() {
		return cagnotteById;
	}

	public static void main(String[] args) {
		String fileName = "G:/utilisateur/Taff/Client1.xls";
		new ExtractCagnotteFromExcel(fileName).run();
	}

}
