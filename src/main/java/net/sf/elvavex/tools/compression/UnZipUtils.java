package net.sf.elvavex.tools.compression;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;

import org.apache.poi.util.IOUtils;

/**
 * 
 * Utillitaires de dézippage <br/>
 * <br/>
 * 
 *
 */
public class UnZipUtils {

	/**
	 * Dézippe un fichier zip
	 * 
	 * @param outputDirectory si nul ou vide, dézippe dans le dossier courant
	 * @param file à dézipper
	 * @return liste des fichiers extraits du zip
	 * @throws IOException
	 */
	public static List<File> unZipFile(String outputDirectory, File file) throws IOException {
		// Opened before the try, so a failing open has nothing to close.
		ZipFile zipFile = new ZipFile(file);

		List<File> unzippedFiles=new ArrayList<>();
		try {
			// entries must stay inside the extraction directory
			File baseDirectory = ObjectUtils.isNullOrEmpty(outputDirectory) ? new File(".") : new File(outputDirectory);
			// The trailing separator stops a sibling such as "/out2" from passing the prefix check
			// for base "/out".
			String basePath = baseDirectory.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();

				// With no output directory, entry names resolve against the working directory, the
				// same place as base ".".
				File entryDestination = ObjectUtils.isNullOrEmpty(outputDirectory) ? new File(entry.getName())			: new File(outputDirectory, entry.getName());
				
				// Entries such as "../x" whose canonical path leaves the base are logged and
				// skipped.
				if (!entryDestination.getCanonicalPath().startsWith(basePath)) {
					Log.getCurrent().info("Entrée ignorée hors du dossier de destination : " + entry.getName());
					continue;
				}
				
				// Directory entries create folders but are not added to the returned list.
				if (entry.isDirectory()) {
					entryDestination.mkdirs();
				} else {
					try{
						// A mkdir failure is only logged; if the parent is still missing, the
						// FileOutputStream below throws.
						entryDestination.getParentFile().mkdirs();
					}catch(Exception ee){
						Log.getCurrent().info("Erreur lors du mkdir sur "+entry.getName()+" / ",ee);
					}
					try (InputStream in = zipFile.getInputStream(entry);
							OutputStream out = new FileOutputStream(entryDestination)) {
						IOUtils.copy(in, out);
					}
					unzippedFiles.add(entryDestination);
				}
			}
		} finally {
			zipFile.close();
		}
		return unzippedFiles;
	}

	/**
	 * Test on zip extraction
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		unZipFile("c:/export/zip", new File("C:/export/test.zip"));
	}
}
