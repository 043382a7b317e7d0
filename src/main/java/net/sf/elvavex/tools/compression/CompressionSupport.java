package net.sf.elvavex.tools.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * Classe utilitaire qui fournit les méthodes de compression et décompression
 *
 * exemple:
 * byte[] data = CompressionSupport.decompress(file.getContent());
 */
public class CompressionSupport {

	/**
	 * Compresse un tableau
	 *
	 * @param bytes
	 * @return le binaire compressé
	 */
	public static byte[] compress(byte[] bytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// BEST_SPEED favours speed over ratio. The output is a zlib stream, which decompress reads
		// back.
		Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
		try {
			dos.write(bytes);
			// Closing finishes the deflate stream; baos holds complete data only after this.
			dos.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			//required to release the native memory held by this deflater
			deflater.end();
		}
		return baos.toByteArray();
	}

	/**
	 * Décompresse un tableau
	 *
	 * @param bytes binaire à décompresser
	 * @return le tableau décompressé
	 */
	public static byte[] decompress(byte[] bytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Inflater inflater = new Inflater();
		InflaterOutputStream ios = new InflaterOutputStream(baos, inflater);
		try {
			ios.write(bytes);
			// Closing flushes the last inflated bytes into baos.
			ios.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			//required to release the native memory held by this inflater
			inflater.end();
		}
		return baos.toByteArray();
	}
	
	/**
	 * Reads from position to limit, leaving the buffer's position at its limit. The result wraps a
	 * new array.
	 */
	public static ByteBuffer decompress(ByteBuffer buffer) {
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		byte[] decompressed = decompress(data);
		return ByteBuffer.wrap(decompressed);
	}
}
