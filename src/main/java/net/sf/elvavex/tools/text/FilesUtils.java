package net.sf.elvavex.tools.text;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FilesUtils {

	public static void copyFile(File source, File dest) throws IOException {
		if (!dest.exists())
			dest.createNewFile();
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(dest)) {
			StreamUtils.copy(in, out);
		}
	}

	public static void copyFile(InputStream in, File dest) throws IOException {
		copyFile(in, dest, new Message());
	}

	/**
	 * Permet de sauver l'InputStream dans un fichier. L'InputStream est
	 * fermé par cette méthode.
	 *
	 * @throws IOException
	 */
	public static void copyFile(InputStream in, File dest, Message message) throws IOException {
		if (!dest.exists())
			dest.createNewFile();

		try (OutputStream out = new FileOutputStream(dest)) {
			StreamUtils.copy(in, out, message);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	public static void copyFile(InputStream in, OutputStream out, Message message) throws IOException {
		try {
			StreamUtils.copy(in, out, message);
		} finally {
			StreamUtils.closeQuietly(out);
			StreamUtils.closeQuietly(in);
		}
    }

	/**
	 * Permet de sauver le fichier source vers un OutputStream. L'OutputStream
	 * est fermé par cette méthode.
	 *
	 * @param source
	 * @param out
	 * @throws IOException
	 */
	public static void copyFile(File source, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(source)) {
			StreamUtils.copy(in, out);
		} finally {
			StreamUtils.closeQuietly(out);
		}
    }

	/**
	 * Genere une archive ZIP contenant le fichier passé en paramètre
	 *
	 * @param f fichier à copier dans l'archive ZIP
	 * @return le fichier ZIP généré
     */
    public static File zip(File f) throws IOException {
		File zip = new File(f.getAbsolutePath() + ".zip");
		return zip(Collections.singleton(f), null, zip);
    }

	/**
	 * Cree un fichier zip à partir d'une liste de fichiers
	 *
	 * @param list la liste de fichiers à ajouter
	 * @param extension permet de filtrer les fichiers de la liste. Seuls ceux dont le nom contient l'extension sont ajoutés. S'il y a null on prend tout
	 * @param file le fichier ZIP généré
	 * @return le fichier ZIP généré
     */
	public static File zip(Iterable<File> list, String extension, File file) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.setMethod(ZipOutputStream.DEFLATED);
            out.setLevel(Deflater.BEST_COMPRESSION);

			for (File f : list) {
				if (null != extension && !f.getName().contains(extension)) {
					continue;
				}
				ZipEntry entry = new ZipEntry(f.getName());
				out.putNextEntry(entry);
				try (FileInputStream in = new FileInputStream(f)) {
					StreamUtils.copy(in, out);
				}
                out.closeEntry();
            }
        }

		return file;
	}

	/**
	 * Permet de compresser un fichier et de l'écrire dans OutputStream. L'OutputStream est fermé par cette méthode.
	 *
	 * @param f
	 * @param extension
	 * @param os
	 * @throws IOException
	 */
	public static void zipToOutputStream(File f, String extension, OutputStream os) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(os)) {
			out.setMethod(ZipOutputStream.DEFLATED);
			out.setLevel(Deflater.BEST_COMPRESSION);

			if (null == extension || f.getName().contains(extension)) {
				ZipEntry entry = new ZipEntry(f.getName());
				out.putNextEntry(entry);
				try (FileInputStream in = new FileInputStream(f)) {
					StreamUtils.copy(in, out);
				}
				out.closeEntry();
            }
        }
    }



    /**
     * Indique le contenu binaire d'un fichier.
     *
     * @param source le fichier à lire
     * @return un tableau de bytes. Les bytes sont gérés comme des signés.
     * @throws IOException
     */
    public static byte[] readFileBytes(File source) throws IOException {
		try (FileInputStream in = new FileInputStream(source)) {
			return StreamUtils.read(in);
		}
    }

    public static Cipher createCipher(int mode, String password) throws Exception {
        // vecteur d'initialisation à renseigner
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] raw = password.getBytes();

        SecretKey skeySpec = new SecretKeySpec(raw, "Blowfish");
        Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        c.init(mode, skeySpec, ivSpec);

        return c;
    }

    public static String getFileName(String fileName) {
        if (fileName.indexOf(".") == -1) {
            return fileName;
        }
        return fileName.substring(0, fileName.indexOf("."));
    }

    public static String getFileExtension(String fileName) {
        if (fileName.indexOf(".") == -1) {
            return "";
        }
        return fileName.substring(fileName.indexOf("."));
    }
}
