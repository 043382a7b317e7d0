/*
 * Lets the user pick a file in a Swing dialog and decrypts it with the given PasswordDESCrypter.
 * The clear bytes are written beside it under a name with "-decrypt" added, and success or any
 * failure is reported in a message dialog.
 */
package net.sf.elvavex.tools.crypt;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.sf.elvavex.tools.text.FilesUtils;

public class GUICrypter {

	public static void readCryptedFile(final String extensionFilter, final PasswordDESCrypter passwordDESCrypter) {

		try {
			final JFileChooser chooser = new JFileChooser(".");
			chooser.setVisible(true);

			// Drops the "all files" choice, so only the extension filter, when one is given, is
			// offered.
			chooser.setAcceptAllFileFilterUsed(false);

			if (null != extensionFilter) {
				final FileFilter fileFilter = new FileFilter() {
					@Override
					public String getDescription() {
						return "*." + extensionFilter;
					}

					@Override
					public boolean accept(final File f) {

						// Directories are accepted so the user can navigate; files are matched by
						// plain suffix, with no dot required.
						if (f.isDirectory() || f.getName().endsWith(extensionFilter)) {
							return true;
						}
						return false;
					}
				};
				chooser.setFileFilter(fileFilter);
			}

			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {

				if (chooser.getSelectedFile() != null) {
					final File selectedFile = chooser.getSelectedFile();

					// The file must hold the hex text made by DES encryption, since decrypt goes
					// through decryptBytes and the hex conversion.
					final byte[] buf_decrypt = passwordDESCrypter.decrypt(FilesUtils.readFileBytes(selectedFile));

					final String newName = FilesUtils.getFileName(selectedFile.getName()) + "-decrypt" + FilesUtils.getFileExtension(selectedFile.getName());

					final File newFile = new File(chooser.getCurrentDirectory(), newName);

					final FileOutputStream fos = new FileOutputStream(newFile);
					// The try/finally closes the stream even if the write fails.
					try {
						fos.write(buf_decrypt);
					} finally {
						fos.close();
					}
					JOptionPane.showConfirmDialog(null, "Decryptage réalisé avec succès dans le même répertoire:\nLe fichier se nomme " + newName, "Decryptage du fichier" + selectedFile.getName(), JOptionPane.DEFAULT_OPTION);

				} else {
					JOptionPane.showConfirmDialog(null, "Probleme de fichier", "Decryptage du fichier", JOptionPane.DEFAULT_OPTION);
				}
			}

		} catch (final Exception e) {
			// Every exception ends here, including a bad hex string or a wrong key, and only its
			// message is shown.
			JOptionPane.showConfirmDialog(null, "Probleme de fichier : " + e.getMessage(), "Decryptage du fichier", JOptionPane.DEFAULT_OPTION);
		}
	}

}
