/*
 * Builds a zip archive from a set of files with zip4j, using normal deflate compression. When a
 * password is given, the entries are also encrypted with AES-256. The archive path comes from
 * zipName or a random name, in the temp directory unless the path is absolute. main runs it once
 * on fixed sample paths.
 */
package net.sf.elvavex.tools.text;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.sf.elvavex.tools.ObjectUtils;

public class ZipPassword {


	public static File createZipPassword(Collection<File> files, String zipName, String password) throws Exception{
		// Written to the temp directory unless zipName is an absolute path; a missing or empty zipName gets a random UUID name.
		String name = ObjectUtils.isNullOrEmpty(zipName)?UUID.randomUUID().toString():zipName;
		File destination = new File(name).isAbsolute() ? new File(name) : new File(System.getProperty("java.io.tmpdir"), name);
		ZipFile zipFile = new ZipFile(destination);
		// Encryption is switched on only for a non-empty password, but the password is set on the
		// parameters either way.
		ZipParameters parameters = getStandardParameters(!ObjectUtils.isNullOrEmpty(password));
		parameters.setPassword(password);
		// addFiles here takes an ArrayList, so the collection is copied into one.
		zipFile.addFiles(new ArrayList<File>(files), parameters);
		return zipFile.getFile();
	}

	private static ZipParameters getStandardParameters(boolean withEncrypt){
		ZipParameters parameters = new ZipParameters();
		// deflate, normal level
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		if(withEncrypt){
			parameters.setEncryptFiles(true);
			// AES, 256 bits
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		}
		return parameters;
	}

	/**
	 * Sample run with fixed Windows paths and a fixed password; failures only print the stack
	 * trace.
	 */
	public static void main(String[] args) {
		try {
			createZipPassword(Arrays.asList(new File("C:/export/ecartsPromos6-date.xls"), new File("C:/export/ecartsPromos6-plan.xls")), "C:/export/test.zip", "mdp");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
