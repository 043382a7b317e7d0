/*
 * Connection-based source with no dialect: getDialect returns null for every instance.
 */
package net.sf.fenrorio.ds;

import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.dialects.Dialect;

public abstract class JdbcOdbcSource extends CSource {

    private static final Dialect dialect = null;

    @Override
    public Dialect getDialect() {
	return dialect;
    }
}
