/*
 * Supplies the persistence factory for the Users and UserMeta entities, reading and writing
 * through the staging source; getInstance keeps one lazily created factory in a static field, and
 * getSource hands out the single staging source instance.
 */
package com.jalvatro.kary.sitechenille.core;

import com.jalvatro.kary.sitechenille.domain.UserMeta;
import com.jalvatro.kary.sitechenille.domain.Users;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sf.fenrorio.cn.SQLSource;

/**
 * Factory of the site's users and user metas over the staging source.
 */
public class SiteChenilleFactory extends EJBFactory {

	protected static SiteChenilleFactory homeFactory;

	public static SiteChenilleFactory getInstance(final boolean batch) {
		if (homeFactory == null) {
			homeFactory = new SiteChenilleFactory();
		}
		return homeFactory;
	}

	@Override
	protected void setup(Message message) throws PersistenceException {
		return;
	}

	@Override
	public Class[] getEntities() {
		return new Class[] { Users.class, UserMeta.class };
	}

	@Override
	public SQLSource getSource() {
		// The connection settings come from system properties that the source reads, so the
		// properties must be set before the first connection.
		return SiteChenilleSourceStage.getInstance();
	}

}
