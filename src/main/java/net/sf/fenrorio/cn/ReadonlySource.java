/*
 * Decorates another SQLSource: connections come from the delegate wrapped by
 * ReadonlyConnectionHandler, and every other call passes to the delegate. Both read-only and
 * writable requests take a read-only connection from the delegate. The writable one only has its
 * proxy flags set to auto-commit off and read-only off, while commit and rollback through it still
 * do nothing. Name and unique ID carry a "-readonly" suffix. Connections must come back through
 * release, which unwraps the proxy and returns the underlying connection to the delegate.
 */
package net.sf.fenrorio.cn;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import net.sf.fenrorio.dialects.Dialect;

public class ReadonlySource extends SQLSource {

    /**
     * The delegate owns the pooling, the connection counts and all configuration answered below.
     */
    private final SQLSource delegate;

    public ReadonlySource(SQLSource delegate) {
        // The SQLSource constructor registers this wrapper in SQLSourceRegistry as a source of its
        // own, separate from the delegate.
        super();
        // set the delegate source
        this.delegate = delegate;
    }

    @Override
    public Connection getReadOnlyConnection() throws SQLException {
        Connection conn = this.delegate.getReadOnlyConnection();
        return ReadonlyConnectionHandler.createProxy(conn);
    }

    @Override
    public Connection getWritableConnection() throws SQLException {
        // The delegate's read-only connection serves writable requests too, and the flags set
        // below live only in the proxy, so the delegate connection's own settings stay untouched.
        Connection conn = this.delegate.getReadOnlyConnection();
        Connection proxy = ReadonlyConnectionHandler.createProxy(conn);
        // Intercepted by ReadonlyConnectionHandler: these calls change the proxy's stored flags
        // and are not forwarded.
        proxy.setAutoCommit(false);
        proxy.setReadOnly(false);
        return proxy;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Plain DataSource requests get a read-only proxy here, whereas SQLSource maps
        // getConnection to a writable connection.
        return getReadOnlyConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Credentials go to the SQLSource version, not to the delegate.
        return super.getConnection(username, password);
    }

    @Override
    public void release(Connection connection) {
        // Only proxies built by ReadonlyConnectionHandler pass; anything else, including null,
        // throws. SQLSource.release, by contrast, ignores null.
        if (connection instanceof ReadonlyConnectionHandler.Marker) {
            ReadonlyConnectionHandler handler =  (ReadonlyConnectionHandler) Proxy.getInvocationHandler(connection);
            Connection delegateConnection = handler.getDelegate();
            // The delegate gets back the raw connection it handed out, so its own used-connection
            // count stays balanced.
            this.delegate.release(delegateConnection);
        } else {
            throw new RuntimeException("Bad code: released invalid connection: " + connection);
        }
    }

    @Override
    public int countAvailablePooledConnections() {
        return this.delegate.countAvailablePooledConnections();
    }

    @Override
    public int countUsedConnections() {
        return this.delegate.countUsedConnections();
    }

    @Override
    protected void checkPooledConnections() {
        // Protected delegate methods are reachable because both classes are in the same package.
        this.delegate.checkPooledConnections();
    }

    @Override
    protected void shutdown() {
        this.delegate.shutdown();
    }

    @Override
    public void disposePooledConnections() {
        this.delegate.disposePooledConnections();
    }

    /*
     * Pass call to delegate
     *
     * @see net.sf.fenrorio.cn.SQLSource#getDialect()
     */

    @Override
    public Dialect getDialect() {
        return this.delegate.getDialect();
    }

    @Override
    public String getConnectionDriver() {
        return this.delegate.getConnectionDriver();
    }

    @Override
    public String getDialect(String type) {
        return this.delegate.getDialect(type);
    }

    @Override
    public String getName() {
        // A delegate named "Foo" gives "Foo-readonly", so the wrapper is told apart from its
        // delegate in logs.
        return this.delegate.getName() + "-readonly";
    }

    @Override
    public String getUniqueID() {
        // The suffix keeps this wrapper's ID distinct from the delegate's, for example "MySource"
        // becomes "MySource-readonly".
        return this.delegate.getUniqueID() + "-readonly";
    }


    @Override
    protected String getDefaultUser() {
        return this.delegate.getDefaultUser();
    }

    @Override
    protected String getDefaultPassword() {
        return this.delegate.getDefaultPassword();
    }

    @Override
    public String getDefaultCatalog() {
        return this.delegate.getDefaultCatalog();
    }

    @Override
    public String getDefaultSchema() {
        return this.delegate.getDefaultSchema();
    }

    @Override
    public String getServerName() {
        return this.delegate.getServerName();
    }

    @Override
    public String getDatabaseName() {
        return this.delegate.getDatabaseName();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answered by the delegate, so these results describe the delegate rather than this
        // wrapper.
        return this.delegate.isWrapperFor(iface);
    }


    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return this.delegate.unwrap(iface);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return this.delegate.getLoginTimeout();
    }


    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.delegate.getLogWriter();
    }


    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.delegate.setLoginTimeout(seconds);

    }


    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.delegate.setLogWriter(out);
    }

    @Override
    public boolean isOnlyReadable() {
        return this.delegate.isOnlyReadable();
    }

    @Override
    public void setOnlyReadable(boolean readable) {
        // The flag is held by the delegate, so setting it here also changes it for every user of
        // the delegate.
        this.delegate.setOnlyReadable(readable);
    }


    @Override
    public String getUser() {
        return this.delegate.getUser();
    }


    @Override
    public String getPassword() {
        return this.delegate.getPassword();
    }

    @Override
    public SQLSource setConnectionCached(boolean cached) {
        // Returns whatever the delegate returns, not this wrapper.
        return this.delegate.setConnectionCached(cached);
    }

    @Override
    public void release() {
        // Releases the delegate source itself, not just this wrapper.
        this.delegate.release();
    }

    @Override
    public boolean isProductionDataBase() {
        return this.delegate.isProductionDataBase();
    }

    @Override
    public String getBackupFileName() {
        return this.delegate.getBackupFileName();
    }

    @Override
    public String backupDatatabase(String destination) throws Exception {
        return this.delegate.backupDatatabase(destination);
    }

    @Override
    public void createDatabase() throws Exception {
        this.delegate.createDatabase();
    }

    @Override
    public void reindexDatabase() throws Exception {
        this.delegate.reindexDatabase();
    }

    @Override
    public String getStorageDirectory() {
        return this.delegate.getStorageDirectory();
    }

    @Override
    public String getStorageIndexDirectory() {
        return this.delegate.getStorageIndexDirectory();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.delegate.getParentLogger();
    }
}
