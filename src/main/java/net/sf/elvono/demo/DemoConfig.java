package net.sf.elvono.demo;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import net.sf.elvono.annuaire.process.AnnuaireLDAPSource;
import net.sf.elvono.annuaire.process.LDapFactory;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.actions.BackgroundMailExport;
import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.crud.passport.PassportFactory;
import net.sf.elvono.crud.storage.EJBBaseFactory.DdlMode;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.extensions.login.PassportLogonConversation;
import net.sf.elvono.extensions.servlet.DefaultPresentationConfig;
import net.sf.elvono.laf.HttpDecoder;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.passport.UserProcess2;
import net.sf.elvono.security.UserManager;
import net.sf.fenrorio.ds.H2EmbededSource;

/**
 * Configuration de l'application de démonstration : pages HTML décodées par HttpDecoder,
 * connexion par les comptes passport d'une base H2 embarquée.
 * Le dossier de la base vient du réglage {@value #DB_DIR} (par défaut target/demo-db).
 */
public class DemoConfig extends DefaultPresentationConfig {

	/** System property naming the folder of the H2 database files. */
	public static final String DB_DIR = "demo.db.dir";
	/** Accounts loaded into an empty PassportCompte table at first start. */
	static final String ACCOUNTS = "/demo/accounts.sql";

	public DemoConfig() {
		super("demo", CrudBundle.class);
	}

	/** H2 database in the folder given by the setting. */
	public static class DemoSource extends H2EmbededSource {
		@Override
		public String getDatabaseName() {
			return new File(System.getProperty(DB_DIR, "target/demo-db")).getAbsolutePath();
		}
		@Override
		protected String getDefaultUser() {
			return "sa";
		}
		@Override
		protected String getDefaultPassword() {
			return "";
		}
		@Override
		public boolean isProductionDataBase() {
			return false;
		}
	}

	@Override
	public PageDecoder getPageDecoder() {
		return new HttpDecoder();
	}

	@Override
	public Class<? extends RootConversation> getRootConversation() {
		return DemoRoot.class;
	}

	@Override
	public Class<? extends Conversation> getLogonConversation() {
		return PassportLogonConversation.class;
	}

	@Override
	protected UserManager newUserManager() {
		return new UserProcess2(getFactory(), new DemoRoles());
	}

	/**
	 * The passport factory over the H2 source: tables created or updated by Hibernate, then the
	 * shipped accounts loaded when the account table is empty.
	 */
	public static synchronized PassportFactory getFactory() {
		PassportFactory factory = PassportFactory.getInstance();
		if (factory == null) {
			factory = PassportFactory.setupInstance(new DemoSource());
			factory.setDdlMode(DdlMode.update);
			try {
				if (factory.executeAndReturn(true, t -> t.size(PassportCompte.class)) == 0) {
					loadAccounts(factory);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Database " + factory.getSource().getDatabaseName(), e);
			}
		}
		return factory;
	}

	private static void loadAccounts(PassportFactory factory) throws Exception {
		try (InputStream in = DemoConfig.class.getResourceAsStream(ACCOUNTS);
				Connection cn = factory.getSource().getWritableConnection();
				Statement st = cn.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
				if (!sql.isBlank()) st.executeUpdate(sql);
			}
			if (!cn.getAutoCommit()) cn.commit();
		}
	}

	@Override
	public void runAtStartup() {
		super.runAtStartup();
		getFactory();
		// whole search results mailed in the background, through the support SMTP host
		exportMailService = new BackgroundMailExport(10, getSupportServer(), getSupportSender(), getApplicationName());
		LDapFactory.setupInstance(new AnnuaireLDAPSource());
	}

	/** SMTP host of the support form, "host" or "host:port" (setting demo.support.server, default localhost). */
	@Override
	public String getSupportServer() {
		return System.getProperty("demo.support.server", "localhost");
	}

	/** Address the support form writes to (setting demo.support.mail). */
	@Override
	public String getSupportMel() {
		return System.getProperty("demo.support.mail", "support@localhost");
	}

	/** Sender of the support mails (setting demo.support.sender). */
	@Override
	public String getSupportSender() {
		return System.getProperty("demo.support.sender", "demo@localhost");
	}
}
