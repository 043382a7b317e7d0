/*
 * Serves image bytes over HTTP. service reads the request parameters through ImageFinder, lets
 * subclasses rewrite the category and reference, calls readData, and writes the bytes with a
 * content type guessed from a file suffix. readData first checks four static LRU caches under one
 * combined key. On a miss it builds a path with findReference and opens it, either through a
 * lazily connected SFTP manager or from the remote system's default directory. If that file cannot
 * be opened it falls back to a per-type "notfound" image. The SFTP or local choice is made on
 * first use and kept in a static field, and readData is synchronized around the shared sftp field.
 */
package net.sf.elvono.extensions.image;

import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ftp.SFTPFileManager;
import net.sf.elvavex.tools.system.RemoteSystem;
import net.sf.fenrorio.sql.LRUCache;
import net.sf.elvono.components.ElvoNoLogger;

/**
 * Subclasses pass the RemoteSystem that supplies both the SFTP file manager and the local base
 * directory, and may override processCategory and processReference to rewrite request values
 * before the lookup.
 */
public abstract class BasicImageServlet extends HttpServlet {
	/**
	 * Capacity passed to each of the four caches below.
	 */
	private static final int IMAGE_CACHE_SIZE = 1000;

	private final RemoteSystem remoteServer;

	public BasicImageServlet(RemoteSystem remote) {
		this.remoteServer = remote;
	}

	/**
	 * Infos sur le fichier
	 */
	public static class Info {
		private Date lastAccess;

		public Date getLastAccess() {
			return lastAccess;
		}

		public void setLastAccess(Date lastAccess) {
			this.lastAccess = lastAccess;
		}
	}

	static final long serialVersionUID = 1L;

	/**
	 * Stays null until readData first needs SFTP, and is set back to null after any failure so
	 * that the next call reconnects.
	 */
	private SFTPFileManager sftp = null;
	protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
		OutputStream stream = null;
		try {
			Map<String, String[]> parameters = request.getParameterMap();
			String category = ImageFinder.getCategory(parameters);
			category = processCategory(category);
			String reference = ImageFinder.getReference(parameters);
			reference = processReference(reference, category);
			String position = ImageFinder.getPosition(parameters);
			String imageType = ImageFinder.getImageType(parameters);
			ImageFileStorage fileStorage = ImageFinder.getFileStorage(parameters);
			String extension = ImageFinder.getFileExtension(parameters);
			boolean isIgnoreNotFound = ImageFinder.isIgnoreNotFound(parameters);

			/**
			 * Chercher soit dans le repertoire de l'image soit en ligne et
			 * afficher
			 */
			Info info = new Info();
			// Any "i" parameter flips generateEmptyIfNotFound to false, so a missing image comes
			// back as zero bytes instead of the notfound image.
			byte[] toByteArray = readData(imageType, fileStorage, category, reference, position, extension, !isIgnoreNotFound, info);
			// Date
			if (info.getLastAccess() != null) {
				response.setDateHeader("Last-Modified", info.getLastAccess().getTime());
			}
			// The "e" parameter wins, otherwise the reference's own suffix is used: with no "e"
			// and r "abc.png" the type is image/png. Other suffixes leave the content type unset,
			// and if both values are null endsWith throws and the catch block answers instead.
			String fileType = extension;
			if (fileType == null) {
				fileType = reference;
			}
			if (fileType.endsWith("png")) {
				response.setContentType("image/png");
			} else if (fileType.endsWith("jpg")) {
				response.setContentType("image/jpeg");
			} else if (fileType.endsWith("jpeg")) {
				response.setContentType("image/jpeg");
			} else if (fileType.endsWith("gif")) {
				response.setContentType("image/gif");
			}
			response.setContentLength(toByteArray.length);
			stream = response.getOutputStream();
			stream.write(toByteArray);
			response.flushBuffer();
		} catch (Exception t) {
			ElvoNoLogger.error("ByteContentsServlet", t);
			t.printStackTrace();
			PrintWriter printWriter;
			if (null != stream) {
				printWriter = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
			} else {
				printWriter = new PrintWriter(response.getWriter());
			}
			printWriter.print(t.getMessage());
			printWriter.flush();
		}
	}

	/**
	 * Permet d'adapter la reference ; par defaut elle est retournee telle
	 * quelle.
	 */
	protected String processReference(String reference, String category) {
		return reference;
	}

	/**
	 * Runs before the reference is read; its result becomes the root folder and is also passed to
	 * processReference.
	 */
	protected String processCategory(String category) {
		return category;
	}

	/**
	 * Uses position "1" by default.
	 */
	public static File findReference(String imageType, ImageFileStorage fileStorage, String category, String ref, String extension, boolean generateEmptyIfNotFound) {
		return findReference(imageType, fileStorage, category, ref, "1", extension, generateEmptyIfNotFound);
	}
	/**
	 * Builds the File with the same defaults as readData but opens nothing; ImageFinder.buildURL
	 * uses it for direct paths. If the inner lookup throws, the bare category root is returned.
	 */
	public static File findReference(String imageType, ImageFileStorage fileStorage, String category, String ref, String position, String extension, boolean generateEmptyIfNotFound) {
		if (fileStorage == null) {
			fileStorage = ImageFileStorage.PLAIN;
		}
		// position par defaut si produit
		if ((position == null || position.trim().length() == 0) && "produits".equals(category)) {
			position = "1";
		}

		String key = imageType + "-" + fileStorage + "-" + ref + "-" + position + "-" + extension + "-" + category;
		File racine = new File("/" + category);
		File file = racine;
		try {
			file = findReference(fileStorage, ref, position, file, imageType, "", "", extension);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Uses position "1" by default.
	 */
	public synchronized byte[] readData(String imageType, ImageFileStorage fileStorage, String category, String ref, String extension, boolean generateEmptyIfNotFound, Info info)
			throws Exception {
		return readData(imageType, fileStorage, category, ref, "1", extension, generateEmptyIfNotFound, info);
	}

	/**
	 * Images that were found go in imageCache and infoCache, and notfound fallbacks go in the
	 * default pair; all four use the key built in readData and hold whole images in memory.
	 */
	private static LRUCache<String, byte[]> imageCache = new LRUCache<>(IMAGE_CACHE_SIZE);
	private static LRUCache<String, byte[]> defaultImageCache = new LRUCache<>(IMAGE_CACHE_SIZE);
	private static LRUCache<String, Info> infoCache = new LRUCache<>(IMAGE_CACHE_SIZE);
	private static LRUCache<String, Info> defaultInfoCache = new LRUCache<>(IMAGE_CACHE_SIZE);

	public synchronized byte[] readData(String imageType, ImageFileStorage fileStorage, String category, String ref, String position, String extension, boolean generateEmptyIfNotFound,
			Info info) throws Exception {
		if (fileStorage == null) {
			fileStorage = ImageFileStorage.PLAIN;
		}
		// position par defaut si produit
		if ((position == null || position.trim().length() == 0) && "produits".equals(category)) {
			position = "1";
		}
		// Example: type "m", PLAIN, ref "ABC12", position "1", extension "jpg", category
		// "produits" give "m-PLAIN-ABC12-1-jpg-produits".
		String key = imageType + "-" + fileStorage + "-" + ref + "-" + position + "-" + extension + "-" + category;
		if (imageCache.containsKey(key)) {
			Info i = infoCache.get(key);
			if (i != null) {
				info.setLastAccess(i.getLastAccess());
			}
			return imageCache.get(key);
		} else if (defaultImageCache.containsKey(key)) {
			Info i = defaultInfoCache.get(key);
			if (i != null) {
				info.setLastAccess(i.getLastAccess());
			}
			if (!generateEmptyIfNotFound) {
				return new byte[0];
			}
			return defaultImageCache.get(key);
		}

		// Connects only once; the manager is kept until a failure or destroy clears it.
		if (isUseSFTP() && sftp == null) {
			SFTPFileManager manager = remoteServer.getFileManager();
			manager.connect();
			sftp = manager;
		}

		try { // On attrape les exceptions afin de deconnecter si necessaire le
			// SFTP
			File racine = new File("/" + category);
			InputStream openFile = openStream(imageType, fileStorage, ref, position, extension, racine, info);
			if (openFile != null) {
				byte[] toByteArray = getData(openFile);
				openFile.close();

				// The caller's Info object itself is stored, so later hits copy its date.
				imageCache.put(key, toByteArray);
				if (info != null) {
					infoCache.put(key, info);
				}

				return toByteArray;
			}
			// Reached only when the requested file could not be opened.
			openFile = openDefaultStream(imageType, fileStorage, ref, position, extension, racine, info);
			if (openFile != null) {
				byte[] toByteArray = getData(openFile);
				openFile.close();

				defaultImageCache.put(key, toByteArray);
				if (info != null) {
					defaultInfoCache.put(key, info);
				}
				if (!generateEmptyIfNotFound) {
					return new byte[0];
				}
				return toByteArray;
			}
			// When neither image exists nothing is cached, so the next request searches again.
			return new byte[0];
		} catch (Exception e) {
			// Disconnect errors are ignored so that the original exception is the one rethrown.
			try {
				if (sftp != null) {
					sftp.disconnect();
				}
			} catch (Exception e1) {
			}
			sftp = null;
			throw e;
		}
	}

	/**
	 * Null until isUseSFTP first runs; after that it is shared by every instance.
	 */
	private static Boolean USE_SFTP;
	private boolean isUseSFTP() {
		if (USE_SFTP == null) {
			try {
				// Resolved against the remote system's default directory, so a local notfound
				// image there switches the whole servlet to local files.
				File localFile = findLocalFile("produits/notfound.jpg");
				if (localFile.exists()) {
					// il y a un ficheir local produits/notfound.jpg
					// => on n'utilisera pas sftp
					Log.getCurrent().info(localFile + " found. LOCAL FILE use activated ");
					USE_SFTP = false;
				} else {
					Log.getCurrent().info(localFile + " not found. SFTP use activated ");
					USE_SFTP = true;
				}
			} catch (Exception e) {
				Log.getCurrent().error("", e);
				// If the check itself fails, SFTP is used.
				USE_SFTP = true;
			}
		}
		return USE_SFTP;
	}
	public void destroy() {
		if (sftp != null) {
			try {
				sftp.disconnect();
			} catch (Exception e) {
			}
		}
		super.destroy();
	}

	/**
	 * Copies the stream byte by byte through a buffer and closes the stream in the finally block,
	 * even when reading fails.
	 */
	private byte[] getData(InputStream openFile) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(openFile);
		int b = 0;
		try {
			while ((b = bis.read()) != -1) {
				baos.write(b);
			}
		} finally {
			bis.close();
		}
		byte[] toByteArray = baos.toByteArray();
		baos.flush();
		baos.close();
		return toByteArray;
	}

	/**
	 * Resolves the path with empty quality and description. The modification time is read before
	 * the stream is opened, and the date is taken from the SFTP attributes or the local file.
	 */
	private InputStream openStream(String imageType, ImageFileStorage fileStorage, String ref, String position, String extension, File racine, Info info) throws Exception {
		File file = racine;
		try {
			file = findReference(fileStorage, ref, position, file, imageType, "", "", extension);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (file == null) {
			return null;
		}
		String path = buildPath(file);
		InputStream openFile = null;
		try {
			// Example: category "../x" gives "/../x/...", buildPath turns it into "../x/...",
			// normalization keeps the leading "..", and null is returned.
			if (!isInsideBaseDirectory(path)) {
				return null;
			}
			if (info != null) {
				if (isUseSFTP()) {
					SftpATTRS infoFile = sftp.infoFile(path, false);
					int mTime = infoFile.getMTime();// date en secondes
					// The 1000l literal makes the multiplication long, so mTime values in seconds
					// past about 2.1 million do not overflow int.
					Date date = new Date(mTime * 1000l);
					info.setLastAccess(date);
				} else {
					File f = findLocalFile(path);
					Date date = new Date(f.lastModified());
					info.setLastAccess(date);
				}
			}
			if (isUseSFTP()) {
				openFile = sftp.openFile(path, false);
			} else {
				File f = findLocalFile(path);
				System.out.println("Open " + f);
				openFile = new FileInputStream(f);
			}
		} catch (Throwable e) {
			// A dropped SFTP session goes up to readData, which drops it so that the next call
			// reconnects; any other failure counts as a missing file.
			if (isUseSFTP() && !sftp.isConnected()) {
				throw e;
			}
			return null;
		}
		return openFile;
	}

	/**
	 * Same steps as openStream, but the path comes from defaultImage and no console line is
	 * printed.
	 */
	private InputStream openDefaultStream(String imageType, ImageFileStorage fileStorage, String ref, String position, String extension, File racine, Info info) throws Exception {
		File file = racine;
		try {
			file = defaultImage(imageType, extension, racine);
		} catch (Exception e) {
		}

		if (file == null) {
			return null;
		}
		String path = buildPath(file);
		InputStream openFile = null;
		try {
			if (!isInsideBaseDirectory(path)) {
				return null;
			}
			if (info != null) {
				if (isUseSFTP()) {
					SftpATTRS infoFile = sftp.infoFile(path, false);
					int mTime = infoFile.getMTime();// date en secondes
					Date date = new Date(mTime * 1000l);
					info.setLastAccess(date);
				} else {
					File f = findLocalFile(path);
					Date date = new Date(f.lastModified());
					info.setLastAccess(date);
				}
			}
			if (isUseSFTP()) {
				openFile = sftp.openFile(path, false);
			} else {
				File f = findLocalFile(path);
				openFile = new FileInputStream(f);
			}
		} catch (Throwable e) {
			// A dropped SFTP session goes up to readData, which drops it so that the next call
			// reconnects; any other failure counts as a missing file.
			if (isUseSFTP() && !sftp.isConnected()) {
				throw e;
			}
			return null;
		}
		return openFile;
	}

	/**
	 * Local paths are relative to the remote system's default directory.
	 */
	public File findLocalFile(String path) {
		return new File(remoteServer.getDefaultDirectory(), path);
	}

	/**
	 * Verifie que le chemin relatif reste sous le repertoire de base
	 */
	private static boolean isInsideBaseDirectory(String path) {
		// "a/../b" normalizes to "b" and is accepted; "a/../../b" becomes "../b" and is rejected;
		// any absolute path has a root and is rejected.
		Path p = Paths.get(path).normalize();
		return p.getRoot() == null && !p.startsWith("..");
	}

	/**
	 * Example: type "m", extension "jpg", root "/produits" give "/produits/mnotfound.jpg"; a null
	 * extension is concatenated as "null".
	 */
	private File defaultImage(String imageType, String extension, File racine) {
		File file = null;
		file = new File(racine, imageType + "notfound." + extension);
		return file;
	}

	/**
	 * Le path sur sftp
	 */
	private String buildPath(File file) {
		// Example: "/produits/mABC12-1.jpg" becomes "produits/mABC12-1.jpg"; backslashes from
		// Windows separators are turned into forward slashes for SFTP.
		String path = file.getPath();
		path = path.substring(1, path.length());
		path = path.replace('\\', '/');
		return path;
	}
	/**
	 * Example: "xABC12-3.jpg" gives "ABC12". A name without "-" is returned unchanged, extension
	 * included.
	 */
	public static String extractReferenceFrom(File f) {
		String fileName = f.getName();
		if (fileName.lastIndexOf("-") != -1) {
			fileName = fileName.substring(1); // enlever la qualité
			fileName = fileName.substring(0, fileName.lastIndexOf("-")); // enlever
																			// le
																			// numéro
		}
		return fileName;
	}
	/**
	 * Example: "xABC12-3.jpg" gives "ABC12-3".
	 */
	public static String extractReferenceAndPosFrom(File f) {
		String fileName = f.getName();
		if (fileName.lastIndexOf("-") != -1) {
			fileName = fileName.substring(1); // enlever la qualité
			fileName = fileName.substring(0, fileName.lastIndexOf(".")); // enlever
																			// le
																			// .xxx
		}
		return fileName;
	}
	/**
	 * Example: "xABC12-3.jpg" gives 3; a non-numeric part between the last "-" and the last "."
	 * throws NumberFormatException.
	 */
	public static int extractPositionFrom(File f) {
		String fileName = f.getName();
		fileName = fileName.substring(fileName.lastIndexOf("-") + 1, fileName.lastIndexOf(".")); // garder
																								// le
																								// numéro
		return new Integer(fileName);
	}
	/**
	 * Lets the name concatenation below treat missing parts as empty rather than the text "null".
	 */
	private static String nonNull(String s) {
		return null == s ? "" : s;
	}

	/**
	 * retourne la reference du fichier en tenant compte de ses répertoires
	 */
	public static File findReference(ImageFileStorage storage, String ref, String position, File baseDirectory, String imgType, String quality, String description, String extension) {
		ref = nonNull(ref);
		position = nonNull(position);
		imgType = nonNull(imgType);
		quality = nonNull(quality);
		description = nonNull(description);
		// An empty position adds nothing, so no dangling "-" appears.
		if (position.length() > 0) {
			position = "-" + position;
		}

		switch (storage) {
		case DIRECTORY_111110000011:
			if (ref.length() >= 5) {
				String famille = ref.substring(0, 5);
				String sousfamille = ref.substring(ref.length() - 2, ref.length());
				File file = new File(baseDirectory, famille);
				file = new File(file, sousfamille);
				file = new File(file, imgType);
				file = new File(file, quality + ref + position + description + (extension != null ? "." + extension : ""));
				return file;
			}
		// A DIRECTORY_111110000011 ref shorter than 5 characters falls through to here and gets
		// the PLAIN layout.
		case PLAIN:
			break;
		}

		return new File(baseDirectory, imgType + ref + position + description + (extension != null ? "." + extension : ""));
	}
}
