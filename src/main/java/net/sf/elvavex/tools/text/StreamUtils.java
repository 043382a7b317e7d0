package net.sf.elvavex.tools.text;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Utilitaires de flux : copie, lecture complète, fermeture silencieuse. Les flux passés ne sont
 * jamais fermés par copy/read.
 */
public class StreamUtils {

	private static final int BUFFER_SIZE = 8192;

	/** La progression est signalée au plus une fois par Mo copié. */
	private static final int PROGRESS_STEP = 1024 * 1024;

	/**
	 * Copie tout le flux d'entrée dans le flux de sortie.
	 *
	 * @return le nombre d'octets copiés
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, null);
	}

	/**
	 * Copie tout le flux d'entrée dans le flux de sortie, en signalant la progression (en Ko) au
	 * message donné, s'il n'est pas null. Le maximum est estimé avec ce qui reste disponible.
	 *
	 * @return le nombre d'octets copiés
	 */
	public static long copy(InputStream in, OutputStream out, Message message) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		long nextProgress = PROGRESS_STEP;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			total += count;
			if (null != message && total >= nextProgress) {
				nextProgress += PROGRESS_STEP;
				int doneKb = (int) (total / 1024);
				message.setProgression("Copie (Ko)", doneKb, doneKb + in.available() / 1024);
			}
		}
		out.flush();
		return total;
	}

	/**
	 * Lit tout le flux.
	 */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * Lit tout le flux comme du texte UTF-8.
	 */
	public static String readChars(InputStream in) throws IOException {
		return new String(read(in), StandardCharsets.UTF_8);
	}

	/**
	 * Ferme le flux sans lever d'exception ; null est accepté.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (null == closeable) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// fermeture silencieuse
		}
	}
}
