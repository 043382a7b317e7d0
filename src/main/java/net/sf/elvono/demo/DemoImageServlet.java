package net.sf.elvono.demo;

import net.sf.elvavex.tools.system.RemoteSystem;
import net.sf.elvono.extensions.image.BasicImageServlet;

/**
 * Images des produits (URL construites par ImageFinder.buildURL) : lues dans le dossier du réglage
 * {@value #DIR} (par défaut "images") sur le disque local s'il contient produits/notfound.jpg, sinon
 * par SFTP dans ce dossier sur l'hôte des réglages {@value #HOST}, {@value #USER} et
 * {@value #PASSWORD} (mot de passe chiffré DES, comme RemoteSystem l'attend). Une image absente
 * est remplacée par &lt;type&gt;notfound.&lt;extension&gt; de sa catégorie.
 */
public class DemoImageServlet extends BasicImageServlet {

	static final long serialVersionUID = 1L;

	public static final String DIR = "demo.images.dir";
	public static final String HOST = "demo.images.host";
	public static final String USER = "demo.images.user";
	public static final String PASSWORD = "demo.images.password";

	public DemoImageServlet() {
		super(new ImageServer());
	}

	/** Le serveur des images, d'après les réglages. */
	public static class ImageServer extends RemoteSystem {
		@Override
		protected String getPassword() {
			return System.getProperty(PASSWORD);
		}

		@Override
		public String getAdress() {
			return System.getProperty(HOST, "localhost");
		}

		@Override
		protected String getUser() {
			return System.getProperty(USER);
		}

		@Override
		public String getDefaultDirectory() {
			return System.getProperty(DIR, "images");
		}
	}
}
