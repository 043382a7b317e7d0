/*
 * Static text helpers: stripping characters, writing strings to files, streams and zip archives,
 * reading files and streams back line by line, building getter-based dumps of objects, joining
 * collections into previews or SQL IN lists, and removing accents. Most write helpers log the
 * target through Log.getCurrent() and create parent directories before writing. The object dump
 * keeps a per-thread identity set of the objects on the current recursion path. A getter that
 * leads back to an object already on that path is printed as text instead of being recursed into.
 */
package net.sf.elvavex.tools.text;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.Normalizer;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.elvavex.log.Log;

/**
 * TextUtils
 */

public class TextUtils {

	/**
	 * For the current thread, holds the objects that makeObjectToString is dumping right now.
	 * Membership is by identity, so two equal but distinct objects are tracked separately.
	 */
	private static final ThreadLocal<Set<Object>> TO_STRING_PATH = new ThreadLocal<Set<Object>>() {
		@Override
		protected Set<Object> initialValue() {
			return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		}
	};

	public static String removeChar(String text, char character) {

		if (null == text) {
			return null;
		}

		int length = text.length();
		char[] copy = null;

		int previousIdx = -1;
		int idx = -1;
		int copySize = 0;

		// Each search starts just after the previous match. The copy buffer is allocated only on
		// the first hit, so a string without the character comes back as the same instance.
		// Example: removing '.' from "a.b" finds idx=1 and copies "a" (copySize=1); the tail copy
		// then adds "b", giving "ab".
		while ((idx = text.indexOf( character, previousIdx + 1 )) != -1) {
			if (null == copy) {
				copy = new char[length];
			}

			text.getChars( previousIdx + 1, idx, copy, copySize );

			// Adds the length of the segment between the previous match and this one. previousIdx
			// starts at -1, so the first segment begins at index 0.
			copySize += idx - previousIdx - 1;
			previousIdx = idx;
		}

		if (null == copy) {
			return text;
		}

		text.getChars( previousIdx + 1, length, copy, copySize );
		copySize += length - previousIdx - 1;

		return new String( copy, 0, copySize );
	}

	public static File writeToFile(String filename, String data, String encoding) throws IOException {
		File f = new File(filename);
		System.out.println(f.getAbsolutePath());
		try{
			// A file name with no parent directory makes getParentFile() return null. That
			// exception is caught and only logged, and writing goes on.
			f.getParentFile().mkdirs();
		}catch(Exception e){
			Log.getCurrent().info("Erreur sur \"f.getParentFile().mkdirs()\" pour le fichier " + f.getName() + " - Exception : \n" + e.getMessage());
		}
		return writeToFile(f, data, encoding);
	}

	public static File writeToFileTemp(String filename, String exten, String data, String encoding) throws IOException{
		String tmpdir = System.getProperty("java.io.tmpdir");
		// Adds a separator when java.io.tmpdir has no trailing slash. The file is marked for
		// deletion when the JVM exits.
		if( !tmpdir.endsWith("/") ) tmpdir += "/";
		File f = new File(tmpdir + filename + "." + exten);
		f.deleteOnExit();
		return writeToFile(f, data, encoding);
	}

	public static File writeToFile(File f, String data, String encoding) throws IOException {
		Log.getCurrent().info("Writing to " + f);
		try{
			f.getParentFile().mkdirs();
		}catch(Exception e){
			Log.getCurrent().info("Erreur sur \"f.getParentFile().mkdirs()\" pour le fichier " + f.getName() + " - Exception : \n" + e.getMessage());
		}
		// PrintWriter(File, String) creates or truncates the file and throws
		// UnsupportedEncodingException for an unknown charset name.
		PrintWriter p = new PrintWriter(f, encoding);
		p.write(data);
		p.flush();
		p.close();
		return f;
	}

	public static File writeToFile(File f, String data) throws IOException {
		return writeToFile(f, data, true);
	}

	public static File writeToFile(File f, String data, boolean log) throws IOException {
		if (log) {
			Log.getCurrent().info("Writing to " + f);
		}
		f.getParentFile().mkdirs();
		// Uses the platform default charset, unlike the variant that takes an encoding.
		PrintWriter p = new PrintWriter(f);
		try {
			p.write(data);
			p.flush();
		} finally {
			p.close();
		}
		return f;
	}

	public static File writeToFile(File f, char[] data) throws IOException {
		Log.getCurrent().info("Writing to " + f);
		f.getParentFile().mkdirs();
		PrintWriter p = new PrintWriter(f);
		try {
			p.write(data);
			p.flush();
		} finally {
			p.close();
		}
		return f;
	}

	public static long writeToStream(OutputStream stream, InputStream data) throws IOException{
		return StreamUtils.copy(data, stream);
	}

	public static void writeToStream(OutputStream stream, String data) throws IOException {
		Log.getCurrent().info("Writing to stream");
		PrintWriter p = new PrintWriter(stream);
		try {
			p.write(data);
			p.flush();
		} finally {
			// Closing the PrintWriter also closes the caller's stream.
			p.close();
		}
	}

	public static void writeToStream(OutputStream stream, String data, String encoding) throws IOException {
		writeToStream(stream, data, encoding, true);
	}

	public static void writeToStream(OutputStream stream, String data, String encoding, boolean close) throws IOException {
		Log.getCurrent().info("Writing to stream");
		// Output is buffered and encoded with the given charset. When close is false the data is
		// only flushed, so the caller's stream stays open.
		PrintWriter p = new PrintWriter( new BufferedWriter( new OutputStreamWriter( stream, encoding ) ) );
		try {
			p.write(data);
			p.flush();
		} finally {
			if(close)
				p.close();
		}
	}

	public static File writeToZippedFile(String f, String data, String encoding) throws IOException {
		return writeToZippedFile(new File(f), data, encoding);
	}

	public static File writeToZippedFile(File f, String data, String encoding) throws IOException {
		Log.getCurrent().info("Writing to " + f);
		f.getParentFile().mkdirs();

		// The archive is written as f's absolute path plus ".zip" and holds one entry named after
		// f. The file f itself is not created.
		File zipfile = new File(f.getAbsoluteFile() + ".zip");
		FileOutputStream out = new FileOutputStream(zipfile);

		String name = f.getName();

		try {
			writeToZippedStream(name, out, data, encoding);
		} finally {
			out.close();
		}
		return zipfile;
	}

	public static void writeToZippedStream(String name, OutputStream out, String data, String encoding) throws IOException,
			UnsupportedEncodingException {
		// Closing the ZipOutputStream finishes the archive and also closes out. writeToZippedFile
		// then closes out again in its finally block.
		ZipOutputStream zos = new ZipOutputStream(out);
		zos.setLevel(Deflater.BEST_COMPRESSION);
		ZipEntry fileEntry = new ZipEntry(name);
		zos.putNextEntry(fileEntry);
		zos.write(data.getBytes(encoding));
		zos.closeEntry();
		zos.close();
	}

	public static File appendToFile(String filename, String data, String encoding) throws IOException{
		File f = new File(filename);
		return appendToFile(f, data, encoding);
	}

	public static File appendToFile(File f, String data, String encoding) throws IOException{

		// Opens in append mode, so existing content is kept and a missing file is created.
		// Try-with-resources closes the writer even if writing fails.
		try(PrintWriter p = new PrintWriter( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( f, true ), encoding ) ) )){
			p.write(data);
			p.flush();
			return f;
		}
	}

	public static String trimOrSetNullIfEmpty(String text) {
		if (text == null) {
			return null;
		}

		text = text.trim();

		// Whitespace-only input becomes null, so callers get either null or non-empty trimmed
		// text.
		if (text.length() == 0) {
			return null;
		}

		return text;
	}

	public static String removeDotAndSpace(String text) {
		text = removeSpace(text);
		text = removeDot(text);
		return text;
	}

	public static String removeSpace(String text) {
		if (text == null) {
			return null;
		}
		// trim also drops tabs and other control characters at both ends, which removeChar alone
		// would keep.
		text = text.trim();
		return removeChar( text, ' ' );
	}

	public static String removeDot(String text) {
		return removeChar( text, '.' );
	}

	/**
	 * Reads the whole InputStream line by line
	 */
	public static String read(InputStream resourceAsStream) {

		Scanner s = new Scanner( resourceAsStream );

		StringBuilder buf = new StringBuilder();

		while (s.hasNextLine()) {
			buf.append( s.nextLine() );
			// The check looks at the whole buffer, so empty lines before the first non-empty line
			// are dropped. After that, every line gets a newline, including empty lines and the
			// last line.
			if (buf.length() > 0) {
				buf.append( "\n" );
			}
		}
		// Scanner keeps read errors to itself. Checking ioException afterwards rethrows them as
		// unchecked exceptions.
		if (s.ioException() != null) {
			throw new RuntimeException( s.ioException() );
		}
		return buf.toString();
	}

	/**
	 * read File, not InputStream
	 */
	public static String read(File file) throws IOException {

		StringBuilder buf = new StringBuilder();

		try(Scanner s = new Scanner( file )){

			while (s.hasNextLine()) {
				buf.append(s.nextLine());
				if (buf.length() > 0) {
					buf.append("\n");
				}
			}
			if (s.ioException() != null) {
				throw new RuntimeException(s.ioException());
			}
		}
		return buf.toString();
	}

	public static String makeObjectToString(Object o) {
		return makeObjectToString(o, true, "");
	}

	public static String makeObjectToString(Object o, boolean recursive, String... tabFirstLine) {
		// The varargs only carries an optional indent prefix; elements after the first are
		// ignored.
		String tabFirstLine_ = tabFirstLine.length > 0 ? tabFirstLine[0] : "";
		if (o == null) {
			return "null object";
		}

		Class<?> oClass = o.getClass();
		StringBuilder buf = new StringBuilder();
		buf.append("\n");
		buf.append(tabFirstLine_ + "  Classe : " + oClass.getCanonicalName() + "\n");

		Method[] methods = oClass.getMethods();
		// The object is added before its getters run and removed in finally. The set therefore
		// holds only the current recursion path, and a later sibling reference to the same object
		// is still dumped.
		TO_STRING_PATH.get().add(o);
		try {
			for (Method method : methods) {
				if (!isGetter(method)) {
					continue;
				}

				buf.append(invokeGetterOnObject(method, o, tabFirstLine_, recursive));
			}
		} finally {
			TO_STRING_PATH.get().remove(o);
		}
		return buf.toString();
	}

	private static String invokeGetterOnObject(Method method, Object o, String tabFirstLine, boolean recursive) {
		StringBuilder buf = new StringBuilder();
		Class<?> returnType = method.getReturnType();
		buf.append(tabFirstLine + "\t" + returnType.getCanonicalName() + " " + method.getName() + " : ");
		try {
			Object ssObj = method.invoke(o);
			String ssObj_str = ssObj == null ? null : ssObj.toString();
			// Recurses only when the value's toString starts with the declared return type's
			// canonical name followed by '@', recursion is on, and the value is not already on the
			// path. Otherwise it prints the toString text, or "null".
			if (ssObj_str != null && ssObj_str.startsWith(returnType.getCanonicalName() + "@") && recursive
					&& !TO_STRING_PATH.get().contains(ssObj)) {
				buf.append(makeObjectToString(ssObj, recursive, tabFirstLine + "\t"));
			} else {
				buf.append(ssObj_str + "\n");
			}
			return buf.toString();
		} catch (Exception e) {
			// A getter that throws is logged and contributes an empty string, so the dump
			// continues with the next getter.
			Log.getCurrent().error("", e);
		}
		return "";
	}

	private static boolean isGetter(Method method) {
		// getClass() also matches these rules, so every dump has a getClass line. Its value prints
		// as "class ..." and is never recursed into.
		return method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers()) && method.getReturnType() != null
				&& (method.getParameterTypes() == null || method.getParameterTypes().length <= 0);
	}

	public static String arrayToString(Object[] array, String tab) {

		// A null tab gives no indent at the top level. Any non-null tab, even "", gets one extra
		// tab, and each nested array passes its tab on and gains another.
		tab = (tab == null ? "" : tab + "\t");

		StringBuilder result = new StringBuilder();
		for (final Object object : array) {
			if (object instanceof Object[]) {
				result.append(TextUtils.arrayToString((Object[]) object, tab));
				continue;
			}

			result.append("\n" + tab + object.toString());
		}
		return result.toString();
	}

	public static String buildCollectionPreview(Collection<?> v, int maxLength, String separator) {
		if (v == null || v.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object s : v) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(s.toString());
			// The limit is checked after appending, so the preview can exceed maxLength by one
			// element plus "...". Example: with maxLength 5, separator "," and elements "abc",
			// "def", "g", the buffer goes "abc" (3), then "abc,def" (7) exceeds 5, giving
			// "abc,def...".
			if (sb.length() > maxLength) {
				sb.append("...");
				break;
			}
		}
		return sb.toString();
	}

	public static String buildCollectionPreview(Iterable<?> v, int maxLength, String separator) {
		// iterator() is called once to test for emptiness and again by the loop.
		if (v == null || !v.iterator().hasNext()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object s : v) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(s.toString());
			if (sb.length() > maxLength) {
				sb.append("...");
				break;
			}
		}
		return sb.toString();
	}

	public static String buildInSQLString(int[] params, Boolean toString) {
	      StringBuilder sbParams = new StringBuilder();

	      // toString is unboxed here, so it must not be null. When true, each value is wrapped in
	      // single quotes: {1,2} gives "'1','2'"; when false it gives "1,2".
	      String delim = (toString ? "'" : "");

	      for (Object param : params) {
	         if (sbParams.length() > 0) {
	            sbParams.append(",");
	         }
	         sbParams.append(delim + param + delim);
	      }
	      return sbParams.toString();
	   }

     public static String buildInSQLString(Object[] params, Boolean toString) {
           StringBuilder sbParams = new StringBuilder();

           String delim = (toString ? "'" : "");

           for (Object param : params) {
              if (sbParams.length() > 0) {
                sbParams.append(",");
              }
              // String.valueOf turns a null element into the text null.
              String value = String.valueOf(param);
              if (toString) {
                // escape quotes inside SQL string literals
                value = value.replace("'", "''");
              }
              sbParams.append(delim + value + delim);
           }
           return sbParams.toString();
        }

	public static String truncate(String string, int size) {
		if(null != string && string.length() > size) {
			return string.substring(0, size);
		}
		return string;
	}

    public static String withoutAccent(String source) {
        // NFD splits an accented letter into its base letter plus combining marks, and the range
        // removes the combining diacritical marks block, so é becomes e.
        return Normalizer.normalize(source, Normalizer.Form.NFD).replaceAll("[\u0300-\u036f]", "");
    }

    /**
	 * Retire les apostrophe dans la chaine de caractères
	 */
	public static String withoutQuote(String source) {
        return source.replaceAll("\'", "");
	}

    /**
     * Transforme une chaine de caractères afin qu'elle soit valide pour le web.
     * </br>
     * /\&+* sont remplacés par un espace.</br>
     * é à .... tous les accents sont remplacés.
     */
    public static String stringToLink(String input) {
        // remplacement des accents
        input = withoutAccent(input);
        // remplacement des caractères
        String speciaux = "/\\&+*";
        for (char c : speciaux.toCharArray()) {
            input = input.replace(c, ' ');
        }
        return input;
    }

	public static Set<String> extractRows(String input, boolean removeDot){
		return extractRows(input, removeDot, null);
	}

	public static Set<String> extractRows(String input, boolean removeDot, Set<String> duplicateList){
		Set<String> rows = new LinkedHashSet<>();
		if(null == input || input.isEmpty()) {
			return rows;
		}
		try(Scanner s = new Scanner(input)){
			String row = null;
			// Rows are split on semicolons and line breaks. The LinkedHashSet keeps first-seen
			// order and drops repeats.
			s.useDelimiter("[;\r\n]");
			while (s.hasNext()) {
				row = s.next().trim();
				if(removeDot){
					// Dots are removed after trimming, so a row made only of dots is then
					// discarded as empty.
					row = row.replace(".", "");
				}
				if (row.length() > 0) {
					// contains is checked before add, so only repeated rows reach duplicateList; a
					// first occurrence never does.
					if(rows.contains(row) && duplicateList != null){
						duplicateList.add(row);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	public static String listToText(Iterable<?> liste) {
		StringBuilder buf = new StringBuilder();
		for (Object s : liste) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(s);
		}
		return buf.toString();
	}
    
	public static String listToText(Iterable<?> liste, char quote) {
		StringBuilder buf = new StringBuilder();
		for (Object s : liste) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
            buf.append(quote).append(s).append(quote);
		}
		return buf.toString();
	}

	public static String removeAccentedLetters(String s){
	    String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
	    // Strips the same combining-mark block as withoutAccent, using the Unicode block property
	    // instead of an explicit range.
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(decomposed).replaceAll("");
	}
	
}
