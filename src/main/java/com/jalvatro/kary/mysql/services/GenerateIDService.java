/*
 * Computes the next integer id for a table as the column's current maximum plus one. It reads that
 * maximum through a read-only statement on the site factory's source.
 */
package com.jalvatro.kary.mysql.services;

import com.jalvatro.kary.sitechenille.core.SiteChenilleFactory;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.sql.OrmFactory;

public class GenerateIDService {

	public Integer generateID(String tableName, String columnId){
		Result max = null;
		try {
			max = OrmFactory.execute(new ReadonlyStatement("SELECT MAX(" + columnId + ") FROM `" + tableName + "`"),
					SiteChenilleFactory.getInstance(true).getSource());
		} catch (Exception e) {
			Log.getCurrent().error("erreur dans requete max ", e);
			throw new IllegalStateException("erreur dans requete max", e);
		}
		// A null Result counts as 0, so the first id is 1, and a maximum of 41 gives 42.
		Integer valueMax = null != max ? max.getInt(0, 0) : 0;
		return ObjectUtils.sum(valueMax, 1);
	}
}
