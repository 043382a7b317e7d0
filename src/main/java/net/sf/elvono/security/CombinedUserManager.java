package net.sf.elvono.security;

import java.util.Objects;

import net.sf.elvavex.security.RoleParser;

public class CombinedUserManager implements UserManager {

    /**
     * Logon delegate (Login by login / login by login, password)
     */
    private final IUserLogon logonDelegate;
    /**
     * UserManager delegate (User by login, getRoleParser, cache management...)
     */
    private final UserManager userMgrDelegate;


    public CombinedUserManager(IUserLogon userLogon, UserManager userMgr) {
        logonDelegate = Objects.requireNonNull(userLogon);
        userMgrDelegate = Objects.requireNonNull(userMgr);
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.IUserLogon#login(java.lang.String)
     */
    @Override
    public boolean login(String login) throws Exception {
        // delegate
        return logonDelegate.login(login);
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.IUserLogon#login(java.lang.String, java.lang.String)
     */
    @Override
    public boolean login(String login, String password) throws Exception {
        // delegate
        return logonDelegate.login(login, password);
    }

    /**
     * @see net.sf.elvono.security.UserManager#isAutoLogAsAnonymous()
     */
    @Override
    public boolean isAutoLogAsAnonymous() {
        return userMgrDelegate.isAutoLogAsAnonymous();
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.UserManager#getUser(java.lang.String)
     */
    @Override
    public UserPrincipal getUser(String login) throws Exception {
        // delegate
        return userMgrDelegate.getUser(login);
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.UserManager#getRoleParser()
     */
    @Override
    public RoleParser getRoleParser() {
        // delegate
        return userMgrDelegate.getRoleParser();
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.UserManager#getLoginMessage()
     */
    @Override
    public String getLoginMessage() {
        // delegate
        return userMgrDelegate.getLoginMessage();
    }

    /* (non-Javadoc)
     * @see net.sf.elvono.security.UserManager#clearCache()
     */
    @Override
    public void clearCache() {
        // delegate
        userMgrDelegate.clearCache();
    }

    public static UserManager of(IUserLogon userLogon, UserManager userMgr){
        if(null == userLogon || null == userMgr) throw new NullPointerException();
        if(userLogon.equals(userMgr)) return userMgr; // explicitLy implementing bot IUserLogon && UserManager in the same instance
        else return new CombinedUserManager(userLogon, userMgr);
    }

    @Override
    public void removeUserInCache(String login) {
        userMgrDelegate.removeUserInCache(login);
    }

}
