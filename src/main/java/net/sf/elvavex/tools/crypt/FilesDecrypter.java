package net.sf.elvavex.tools.crypt;

import java.io.File;
import java.io.FileOutputStream;

import net.sf.elvavex.tools.text.FilesUtils;

/**
 * <b>Permet de dechiffrer un fichier.</b>
 */
public class FilesDecrypter
{

	/**
	 * Lecture d'un fichier chiffré et dechiffrer dans un repertoire
	 * 
	 * @param repertoireSrc
	 *            le repertoire où se trouve le fichier
	 * @param repertoireCible
	 *            le répertoire où sera placer le fichier dechiffrer
	 * @param passwordDESCrypter
	 *            le password et la clé DES
	 */
	public static void readCryptedFile(final File repertoireSrc, final File repertoireCible, final PasswordDESCrypter passwordDESCrypter)
	{
		if (repertoireSrc != null && repertoireSrc.isDirectory())
		{
			for (final File file : repertoireSrc.listFiles())
			{
				System.out.println("Debut decryptage pour le fichier " + file.getName());

				final File newFile = new File(repertoireCible.getAbsolutePath(), file.getAbsoluteFile().getName());
				try
				{

					final byte[] buf_decrypt = passwordDESCrypter.decrypt(FilesUtils.readFileBytes(file));

					final FileOutputStream fos = new FileOutputStream(newFile);
					try
					{
						fos.write(buf_decrypt);
					} finally
					{
						fos.close();
					}

					System.out.println("Decryptage r\u00e9alis\u00e9 avec succ\u00e8s dans DECRYPT pour le fichier" + file.getName());

				} catch (final Exception e)
				{
					System.out.println("Probleme lors du decryptage du fichier " + file.getName() + " : " + e.getMessage());
				}
			}
		}
	}
}
