package net.sf.fenrorio.conversion;

import java.io.File;
import java.io.IOException;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.compression.FileCompress;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.data.Result;

/**
 * Converti un resultat en fichier compressé
 *
 */
public class ResultToZip {


    /**
     * Compression
     *
     * @param rows
     *            donnée a stocker
     * @param fileName
     *            nom du ficher à  créer (sans extension)
     * @param msg
     *            stockage des message d'erreur
     * @return le fichier compressé
     * @throws IOException
     *             problème d'écriture du fichier temporaire
     */
    public static File compressFile(Result rows, String fileName, Message msg)
	    throws IOException {

	// Both failure paths below are caught, so the popLevel at the end always balances this push.
	msg.pushLevel("Transformation r\u00e9sultats en fichier");
	File file = null;
	File compressed = null;

	try {
	    // Above ResultToExcel.SIZE_MAX rows the data cannot fit in one sheet, so it is written as
	    // CSV instead.
	    if (rows.getRowCount() > ResultToExcel.SIZE_MAX) {
		// Save as CSV
		file = new ResultToCSV(rows).toFile(fileName + ".csv");
		msg.addText("Converti csv");
	    } else {
		// Save as Excel
		file = new ResultToExcel(rows).write(fileName + ".xls");
		msg.addText("Converti excel");
	    }
	    msg.pushLevel("Compression fichier");

	    // A compression failure is logged and recorded in msg, and the method then returns null. It also
	    // returns null when the conversion itself fails.
	    try {
	    compressed = compressFile(file, msg);
	} catch (Exception e) {
	    Log.getCurrent().critical(e.getMessage());
	    msg.addError("Echec compression");
	}
	    msg.popLevel();

	} catch (Exception e) {
	    Log.getCurrent().critical(e.getMessage());
	    msg.addError("Echec conversion");
	}

	msg.popLevel();
	return compressed;

    }

    /**
     * Compression
     *
     * @param file
     *            fichier à compresser
     * @param msg
     *            log
     * @return ficher compressé
     * @throws IOException
     *             erreur lors de la compression
     */
    public static File compressFile(File file, Message msg) throws IOException {

	// The source is only a temporary file, so it is removed at JVM exit together with the zip.
	file.deleteOnExit();
	long taille = file.length();
	// Integer division truncates. For example, 1536 bytes is reported as 1 Kb.
	long tailleKb = taille / 1024;
	msg.addText("Taille avant compression " + tailleKb + " Kb");

	// Compress file (name without its extension is used as prefix)
	File zip = File.createTempFile(file.getName().substring(0, file
		.getName().length() - 4), ".zip");
	zip.deleteOnExit();
	// Messages from the compressor go into a fresh Message, not into msg.
	new FileCompress(file, zip, 7,
		new Message()).run();
	long tailleZip = zip.length();
	long tailleZipKb = tailleZip / 1024;
	msg.addText("Taille compress\u00e9 " + tailleZipKb + " Kb");

	return zip;
    }

}
