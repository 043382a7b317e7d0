/*
 * Reads delimited text into a Result from a file name, File, InputStream or Scanner, with an
 * optional charset, a delimiter defaulting to ";" and optional header names. Each source path ends
 * in extractResult, which takes the headers either from the arguments or from the first line, then
 * writes every following line into the next row, one trimmed field per column. The built Result is
 * kept in a field and read through getResult.
 */
package net.sf.fenrorio.conversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.regex.Matcher;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.data.Result;

public class CSVToResult {

	/**
	 * Set by extractResult; it stays null when no parse ran.
	 */
	private Result result;

	public static final String UTF8_BOM = "\uFEFF";
	
	public CSVToResult(String table, String namefile) throws Exception{
		this(table, new File(namefile));
	}
	
	public CSVToResult(String table, File file) throws Exception{
		this(table,null, file, ";", (String[])null);
	}
	
	public CSVToResult(String table, File file, String separator) throws Exception{
		this(table, null, file, separator, (String[])null);
	}
	
	public CSVToResult(String table, String namefile, String delimiter) throws Exception{
		this(table, null, new File(namefile), delimiter, (String[])null);
	}
	
	public CSVToResult(String table, String namefile, String...headers) throws Exception{
		this(table, null, new File(namefile),";", headers);
	}
	
	public CSVToResult(String table, Scanner scanner, String delimiter, String...headers) throws Exception{
		traitement(table, scanner, delimiter, headers);
	}
	
	public CSVToResult(String table, String namefile, String delimiter, String...headers) throws Exception{
		this(table, null, new File(namefile), delimiter, headers);
	}
	
	public CSVToResult(String table, String encodage, String namefile, String delimiter, String...headers) throws Exception{
		this(table, encodage, new File(namefile), delimiter, headers);
	}
	
	public CSVToResult(String table, String encodage, InputStream openFile, String delimiter) throws Exception{
		traitement(table, encodage,openFile, delimiter, (String[])null);
	}

	public CSVToResult(String table, InputStream openFile) throws Exception {
		traitement(table, null, openFile, ";", (String[])null);
	}
	
	public CSVToResult(String table, InputStream openFile, String delimiter) throws Exception{
		traitement(table, null, openFile, delimiter, (String[])null);
	}
	
	public CSVToResult(String table, String encodage, InputStream openFile, String...headers) throws Exception{
		traitement(table,encodage, openFile, ";", headers);
	}
	
	public CSVToResult(String table, InputStream openFile, String... headers) throws Exception{
		traitement(table, null, openFile, ";", headers);
	}
	
	public CSVToResult(String table, InputStream openFile, String delimiter, String...headers) throws Exception{
		traitement(table, null, openFile, delimiter, headers);
	}
	
	public CSVToResult(String table, File file, String delimiter, String...headers) throws Exception{
		traitemnt(table, null, file, delimiter, headers);
	}
	
	public CSVToResult(String table, String encodage, File file, String delimiter, String...headers) throws Exception{
		traitemnt(table, encodage, file, delimiter, headers);
	}
	
	private void traitemnt(String table, String encodage, File file, String delimiter, String... headers) throws FileNotFoundException, IOException{

		// A directory is skipped without an exception, so getResult then returns null.
		if(!file.isDirectory()){
			try (InputStream stream = new FileInputStream(file)){
				traitement(table,encodage, stream, delimiter, headers);
			}
		}
	}
	
	private void traitement(String table, String encodage, InputStream stream, String delimiter, String... headers) throws IOException{

		boolean withEncodage = !ObjectUtils.isNullOrEmpty(encodage);

		// Closing the Scanner also closes the stream, so streams passed to the InputStream
		// constructors are closed when construction ends; without a charset the platform default
		// is used.
		try (Scanner scanner = withEncodage ? new Scanner(stream, encodage) : new Scanner(stream)){
			extractResult(table, scanner, delimiter, headers);
		}
	}

	private void traitement(String table, Scanner scanner, String delimiter, String... headers) throws IOException{
		
		extractResult(table, scanner,delimiter, headers);
	}

	private void extractResult(String table, Scanner scanner, String delimiter, String... headers) {

		// With no headers given the first line is consumed here, so the loop below only sees data
		// lines.
		String[] entete = extraitEntete(scanner,delimiter, headers);

		result = new Result(table, entete);

		if(!scanner.hasNext()){
			return;
		}

		// hasNext looks for a token using whitespace as delimiter, so trailing blank lines end the
		// loop instead of becoming rows.
		while(scanner.hasNext()){

			// The current row count is the index of the row this line fills, so rows follow the
			// order of the lines.
			int r = result.getRowCount();

			String line = removeUTF8BOM(scanner.nextLine());

			try(Scanner ligne = new Scanner(line)){

				ligne.useDelimiter(delimiter);

				// Scanner skips a leading delimiter, so a line that begins with one has an empty
				// first field.
				int debutColonne = 0;
				Matcher debut = ligne.delimiter().matcher(line);
				// end() > 0 rules out a delimiter pattern that matches the empty string; with
				// three columns and delimiter ";", the line ";x;y" gives "", "x", "y".
				if(result.getColumnCount() > 0 && debut.lookingAt() && debut.end() > 0){
					result.setValueAt("", r, 0);
					debutColonne = 1;
				}

				for(int i = debutColonne; i < result.getColumnCount(); i++){

					// A line with fewer fields leaves its last cells unset, and fields beyond the
					// column count are ignored.
					if(ligne.hasNext()){

						String l = ligne.next().trim();

						result.setValueAt(l, r, i);
					}
				}
			}
		}

	}

	private String[] extraitEntete(Scanner scanner, String delimiter, String... headers) {
		// Supplied header names are used as they are, and the first line of input is then read as
		// data.
		if(!ObjectUtils.isNullOrEmpty(headers)){
			return headers;
		}else{

			LinkedHashSet<String> list = new LinkedHashSet<>();

			// nextLine throws NoSuchElementException when the input is empty.
			String line = removeUTF8BOM(scanner.nextLine());
			
			try (Scanner ligne = new Scanner(line)){
				
				ligne.useDelimiter(delimiter);
				while(ligne.hasNext()) {
					
					String head = ligne.next().trim();
					// LinkedHashSet keeps header order and rejects repeats, so "id;name;id" fails
					// on the second id.
					if(!list.add(head)) {
						throw new RuntimeException("Header "+ head + " already exist");
					}
				}
			}

			return list.toArray(new String[0]);
		}
	}

	public Result getResult() {
		return result;
	}
	
	/**
	 *  Si le texte contient un BOM UTF-8 alors supprimez-le
	 */
	private static String removeUTF8BOM(String s) {
	    // Only one leading U+FEFF is removed; this is applied to the header line and to each data
	    // line.
	    if (s.startsWith(UTF8_BOM)) {
	        s = s.substring(1);
	    }
	    return s;
	}
}
