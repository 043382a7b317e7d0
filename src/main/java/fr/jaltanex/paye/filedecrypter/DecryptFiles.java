package fr.jaltanex.paye.filedecrypter;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import net.sf.elvavex.tools.crypt.DESCrypter;
import net.sf.elvavex.tools.text.StreamUtils;

/**
 * Décryptage des fichiers dans le répertoire encrypted, stockage dans le répertoire decrypted, ouverture du fichier textuel dans le logiciel adéquat
 * 2 modes : Interactif (clé saisie via formulaire, ouverture du fichier généré)
 *           Batch (clé transmise à l'applicatif, pas d'affichage)
 */
public class DecryptFiles {
	public static final int KO = 1024;
	public static final int BUFFER = KO * 4;

	public static final String REPERTOIRE_SOURCE = "encrypted\\";
	private static final String REPERTOIRE_CIBLE ="decrypted";
	
	public static void main(String[] args) {
		byte[] bytesFile = null;
		boolean modeBatch =  args.length > 0;
		try {
			File destDirectory = new File(REPERTOIRE_CIBLE); 

			// vérification que le répertoire de décryptage existe
			if (!destDirectory.exists()) {
				destDirectory.mkdir();
			}

			//Saisie de la clé si mode interactif
			String key = null;
			if (modeBatch){
				key = args[0];
			} else {
				key =JOptionPane.showInputDialog (null, "Veuillez entrer la cl\u00e9 : ", "D\u00e9cryptage du fichier", JOptionPane.INFORMATION_MESSAGE) ;
			}

			if (key != null && !key.isEmpty()){
				//Transformation en tableau de key (par groupes de 2 caractères)
				List<String> listKey = new ArrayList<String>();
				for (int i=0;i<key.length(); i++) {
					listKey.add(key.substring(i++, i+1));
				}
				//Transformation en byte[] car la key est un suite d'octets
				byte[] byteKey = new byte[listKey.size()];
				for (int i=0; i < listKey.size(); i++) {
					byteKey[i] = Byte.valueOf(listKey.get(i)).byteValue();
				}
				DESCrypter crypter = new DESCrypter(byteKey);

				DecryptFiles decrypt = new DecryptFiles();

				decrypt.decryptFiles(modeBatch, destDirectory, crypter);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null,ex.getMessage());
			ex.printStackTrace();
		}
	}


	public void decryptFiles(boolean modeBatch,File destDirectory, DESCrypter crypter) throws IOException {
		ZipFile zipFile = null;
		byte[] bytesFile = null;

		try {
			File fEcrypte = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			if (fEcrypte!=null) {
				//gestion du fait qu'il y a qu'un fichier à décrypter dans le répertoire (même format pour les autres fichiers)
				boolean trouve = false;
				zipFile = new ZipFile(fEcrypte.getAbsoluteFile());

				Enumeration entries = zipFile.entries();
				while(entries.hasMoreElements() && !trouve){
					ZipEntry entry = (ZipEntry)entries.nextElement();

					//Traitement des fichiers du répertoire encrypted
					if (entry.getName().contains(REPERTOIRE_SOURCE)){
						//ignore les entrées de type répertoire
						if (!entry.getName().endsWith("\\")) {
							//Dévérouillage boucle
							trouve=true;
							
							if (!modeBatch) {
								JOptionPane.showMessageDialog(null,"D\u00e9cryptage du fichier : "+entry.getName());
							}
							
							String fName = entry.getName().substring(entry.getName().lastIndexOf("\\") + 1);
							File destFile = new File(destDirectory,fName);
							
							BufferedInputStream bin = new BufferedInputStream(zipFile.getInputStream(entry));
							//decrypte, extrait et stocke le fichier
							// un échec du décryptage passe par le catch général (message ou dialogue selon le mode)
							bytesFile =  crypter.decryptBytes(StreamUtils.read(bin));
							if (!modeBatch) {
								JOptionPane.showMessageDialog(null,"decrypt OK");
							}
							FileOutputStream fos = new FileOutputStream(destFile);
							try {
								fos.write(bytesFile);
							} finally {
								fos.close();
							}

							String infoDecrypt ="Decryptage realise avec succes dans le repertoire DECRYPTED pour le fichier"+fName+". ATTENTION ne pas oublier de supprimer ce repertoire apres copie !";
							if (modeBatch) {
								System.out.println(infoDecrypt);
							} else {
								JOptionPane.showMessageDialog(null,infoDecrypt);
								//Ouverture du fichier
								open(destFile);
							}
						}
					}
				}
				zipFile.close();
			}
		} catch (Exception ex) {
			if (modeBatch) {
				System.out.println(ex.getMessage());
				if (zipFile != null) {
					zipFile.close();
				}
				System.exit(1);
			} else {
				JOptionPane.showMessageDialog(null,ex.getMessage());
			}
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}	


	/*	
	* Ouvre un fichier
	* @param file le fichier à ouvrir
	* @return <code>true</code>si l'opération a réussie, <code>false</code>sinon.
	*/
	private static boolean open(File file) {
		final String OS = System.getProperty("os.name").toLowerCase();
		final boolean WINDOWS = OS.contains("win");
		final boolean UNIX = OS.contains("nux") || OS.contains("nix");
		final boolean MAC = OS.contains("mac");
		boolean succeeded = false;
		try{
			if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().open(file);
				succeeded=true;
			}else if (WINDOWS) {
				final String[] commande = {"rundll32", "url.dll,FileProtocolHandler"};
				Runtime.getRuntime().exec(new String[]{commande[0], commande[1], file.getAbsolutePath()});
				succeeded=true;
			}else if ((UNIX)||(MAC)) {
				Runtime.getRuntime().exec(new String[]{ "/usr/bin/open", file.getAbsolutePath()});
				succeeded=true;
			}
		}catch (Exception e) {
		}
		return succeeded;
	}
}
