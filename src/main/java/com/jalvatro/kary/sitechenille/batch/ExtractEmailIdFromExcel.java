/*
 * Reads a spreadsheet and maps the Id column to the E-Mail column, so balances keyed by id can
 * later be matched to emails. run fills the map, and getEmailById returns that same map.
 */
package com.jalvatro.kary.sitechenille.batch;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.conversion.ExcelToResult;
import net.sf.fenrorio.data.Result;

public class ExtractEmailIdFromExcel implements Runnable {

	private final String			fileName;
	private Map<Integer, String>	emailById;

	public ExtractEmailIdFromExcel(String fileName) {
		this.fileName = fileName;
		this.emailById = new HashMap<Integer, String>();
	}

	@Override
	public void run() {
		Result excelMail = null;
		try {
			excelMail = new ExcelToResult("", fileName).getResult();
		} catch (IOException e) {
			// An unreadable file is only logged, and the map then stays empty.
			Log.getCurrent().error("Impossible de trouver le fichier " + fileName + " ou impossible de le lire");
		}
		if(null != excelMail){
			Log.getCurrent().info("Le fichier contient : " + excelMail.getRowCount() + " lignes");
			for(int i = 0; i < excelMail.getRowCount(); i++){
				Integer id;
				try {
					// Only the id conversion is guarded. A non-numeric id logs its zero-based row
					// index and skips the row.
					id = excelMail.getInteger(i, ExcelConstantes.colId);
				} catch (RuntimeException e) {
					Log.getCurrent().error("Identifiant non numerique a la ligne " + i + " du fichier " + fileName);
					continue;
				}
				String email = excelMail.getString(i, ExcelConstantes.colMail);
				// Rows with a null id or an empty email are skipped, and a repeated id keeps the
				// last email.
				if(null != id && !ObjectUtils.isNullOrEmpty(email)){
					this.emailById.put(id, email);
				}
			}
		}
		Log.getCurrent().info("Le fichier contient " + this.emailById.size() + " comptes avec emails valides");
	}

	public Map<Integer, String> getEmailById() {
		return emailById;
	}

	public static void main(String[] args) {
		String fileName = "G:/utilisateur/Taff/Client2.xls";
		new ExtractEmailIdFromExcel(fileName).run();
	}

}
