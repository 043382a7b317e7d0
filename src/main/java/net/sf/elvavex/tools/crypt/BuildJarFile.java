package net.sf.elvavex.tools.crypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import net.sf.elvavex.tools.text.FilesUtils;

/**
 * Classe qui permet d'insérer un fichier dans le jar de l'application
 *
 */
public class BuildJarFile {

    /**
     * Nom en constante du repertoire d'ajout du fichier
     */
    public static final String REPERTOIRE_SOURCE = "encrypted\\";

    /**
     * Nom en constante du container jar
     */
    public static final String CONTAINER_JAR = "decryptFile.jar";

    /**
     * Permet d'ajouter un fichier dans le jar
     *
     * @param fileToAddName Nom du fichier à ajouter
     * @param fileToAddIs Le fichier à ajouter
     * @return l'objet représentant le nouveau jar
     */
    public File addToJar(final String fileToAddName, final InputStream fileToAddIs) {

        File jarFile = null;

        try {
            // création d'un jar temporaire dans le répertoire corant
            jarFile = new File(CONTAINER_JAR);
            // Copie du jar dans le repertoire courant pour les insertions nécéssaires
            final InputStream is = getClass().getResourceAsStream(CONTAINER_JAR);
            FilesUtils.copyFile(is, jarFile);

            // ajout du fichier dans le jar
            final JarFile container = new JarFile(jarFile);
            try {
                jarFile = copyJarFile(container, fileToAddName, fileToAddIs);
            } finally {
                container.close();
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return jarFile;
    }

    /**
     * Copie le jar passe en attribut en ajoutant le nom du deploiement en fin
     * de nom puis ajoute une specification avant l'extension
     *
     * @param fileToAddName Nom du fichier à ajouter
     * @param jarFile a {@link JarFile} object.
     * @param fileToAddIs a {@link InputStream} object.
     * @return a {@link java.io.File} object.
     * @throws java.io.IOException
     */
    public static File copyJarFile(final JarFile jarFile, final String fileToAddName, final InputStream fileToAddIs) throws IOException {

    	String fileName = jarFile.getName();
        fileName = fileName.replace(".", fileToAddName.replace(".", "_") + ".");

        final File destFile = new File(fileName);

        final JarOutputStream jos = new JarOutputStream(new FileOutputStream(destFile));
        try {
        final Enumeration<JarEntry> entries = jarFile.entries();

        int i = 0;
        while (entries.hasMoreElements()) {
            JarEntry entry = null;

            InputStream is = null;

            if (i == 0) {
                // Ajout du fichier
                entry = new JarEntry(REPERTOIRE_SOURCE + fileToAddName);
                is = new BufferedInputStream(fileToAddIs);
            } else {
                entry = entries.nextElement();
                is = jarFile.getInputStream(entry);
            }

            try {
            jos.putNextEntry(new JarEntry(entry.getName()));

            final byte[] buffer = new byte[4096];

            int bytesRead = 0;

            while ((bytesRead = is.read(buffer)) != -1) {
                jos.write(buffer, 0, bytesRead);
            }

            } finally {
                is.close();
            }
            jos.flush();
            jos.closeEntry();

            i++;
        }
        } finally {
            jos.close();
        }
        return destFile;
    }
}
