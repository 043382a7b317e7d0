package com.jalvatro.kary.sitechenille.core;

import com.jalvatro.kary.mysql.MySQLSource;

/**
 * The site's staging MySQL/MariaDB database. Server, port, database, user and password come from
 * the system properties sitechenille.db.server, .port, .name, .user and .password; without them
 * the source points at this machine, on the driver's default port.
 */
public class SiteChenilleSourceStage extends MySQLSource {

	private static SiteChenilleSourceStage instance;

	/**
	 * Every call gets the same lazily created instance.
	 */
	public static SiteChenilleSourceStage getInstance() {
		if (instance == null) {
			instance = new SiteChenilleSourceStage();
		}
		return instance;
	}

	@Override
	public String getServerName() {
		return System.getProperty("sitechenille.db.server", "localhost");
	}

	@Override
	protected Integer getServerPort() {
		String port = System.getProperty("sitechenille.db.port");
		return null == port ? null : Integer.valueOf(port.trim());
	}

	@Override
	public String getDatabaseName() {
		return System.getProperty("sitechenille.db.name", "lebazardbl646");
	}

	@Override
	protected String getDefaultUser() {
		return System.getProperty("sitechenille.db.user", "sitechenille");
	}

	@Override
	protected String getDefaultPassword() {
		return System.getProperty("sitechenille.db.password", "");
	}

	/**
	 * The password is taken as given in the settings, not DES-encrypted.
	 */
	@Override
	protected boolean isPasswordEncrypted() {
		return false;
	}

}
