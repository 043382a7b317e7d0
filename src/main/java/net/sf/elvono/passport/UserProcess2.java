/*
 * Loads passport accounts through a data-access transaction and turns each into a UserPrincipal
 * whose roles come from the account's profile lines. Access is decided by the connection mode: in
 * byPattern the user must match one of the allowed pattern roles, and in byRole the user must
 * match at least one allowed application role. Either check passes when no allowed roles are
 * configured. The login methods look up an active account and store it in a thread-local that
 * getCompte reads. Two maps, with entries that expire after 60 seconds, cache built principals by
 * login and account lookup results by key. clearCache and removeUserInCache empty those maps, and
 * all data access goes through accountFactory.
 */
package net.sf.elvono.passport;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.ValidationException;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.security.RoleParser;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.SelfExpiringHashMap;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.passapplication.PassUtils;
import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.crud.passport.PassportCompteLignes;
import net.sf.elvono.crud.passport.PassportProfil;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.SimpleTransaction;
import net.sf.elvono.security.ApplicationRole;
import net.sf.elvono.security.UserManager;
import net.sf.elvono.security.UserPrincipal;
import net.sf.elvono.security.UserProfile;

public class UserProcess2 implements UserManager {

    private final EJBFactory factory;
    private final Finder finder;
    private PassportCompte compte;
    /**
     * Holds the account found by the last login call on the current thread, or null after a failed
     * one, so concurrent logins on different threads do not see each other's account.
     */
    private final ThreadLocal<PassportCompte> currentCompte = new ThreadLocal<>();
    private final ConnectionMode mode;


    private final RoleParser roleParser;
    /**
     * Set only by the PatternedRole constructor and used only in byPattern mode.
     */
    private PatternedRole[] allowedRoles;
    /**
     * Set only by the String constructors and used only in byRole mode, both for the check and to
     * fill the principal's application roles.
     */
    private String[] allowedRolesString;
    /**
     * Admin profile patterns copied from the role parser at construction; the set stays empty when
     * no parser is given.
     */
    private final Set<String> AdminProfiles;

    private boolean autoLogAsAnonymous;

    public PassportCompte getCompte() {
        return currentCompte.get();
    }

    @Override
    public boolean isAutoLogAsAnonymous() {
        return autoLogAsAnonymous;
    }

    public UserProcess2 setAutoLogAsAnonymous(boolean autoLogAsAnonymous) {
        this.autoLogAsAnonymous = autoLogAsAnonymous;
        return this;
    }

    /**
     * With no allowed roles given, getUser accepts any account that exists.
     */
    public UserProcess2(EJBFactory factory, RoleParser roleParser) {
        this(factory, ConnectionMode.byPattern, roleParser);
    }

    private UserProcess2(EJBFactory factory, ConnectionMode mode, RoleParser roleParser) {
        super();
        this.finder = null;
        this.factory = factory;
        this.mode = mode;
        this.AdminProfiles = new HashSet<>();
        this.roleParser = roleParser;
        if(roleParser != null) for(String a: roleParser.getAdminProfiles()) AdminProfiles.add(a);
    }

    private UserProcess2(Finder finder, ConnectionMode mode, RoleParser roleParser) {
        super();
        this.finder = finder;
        this.factory = null;
        this.mode = mode;
        this.AdminProfiles = new HashSet<>();
        this.roleParser = roleParser;
        if(roleParser != null) for(String a: roleParser.getAdminProfiles()) AdminProfiles.add(a);
    }

    public UserProcess2(EJBFactory factory, RoleParser roleParser, PatternedRole... allowedRoles) {
        this(factory, ConnectionMode.byPattern, roleParser);
        this.allowedRoles = allowedRoles;
    }

    public UserProcess2(EJBFactory factory, RoleParser roleParser, String... allowedRolesString) {
        this(factory, ConnectionMode.byRole, roleParser);
        this.allowedRolesString = allowedRolesString;
    }


    @Deprecated
    public UserProcess2(Finder finder, RoleParser roleParser, String... allowedRolesString) {
        this(finder, ConnectionMode.byRole, roleParser);
        this.allowedRolesString = allowedRolesString;
    }


    /**
     * Entries live at most 60 * 1000 ms, so a role change in the store can take up to a minute to
     * appear unless the cache is cleared.
     */
    private SelfExpiringHashMap<String, UserPrincipal> userMap = new SelfExpiringHashMap.Builder().setMaxLifeTimeMillis(60 * 1000l).build();

    /**
     * Charge le compte de l'utilisateur et ses rôles, vérifie ses droits d'accès
     * et met le résultat en cache.
     */
    @Override
    public UserPrincipal getUser(String login) throws Exception {
        // A cached principal is returned without touching the store.
        UserPrincipal userPrincipal = userMap.get(login);
        if(userPrincipal != null) return userPrincipal;
        return accountFactory().execute(true, new SimpleTransaction<UserPrincipal>() {
            @Override
            protected UserPrincipal execute(DataAccessLayer t) throws Exception {
                PassportCompte filter = new PassportCompte();
                filter.setReference(login);
                final PassportCompte compte = t.findUnique(filter);
                // An unknown reference throws instead of returning null, and nothing is cached, so
                // the next call queries again.
                if(compte == null) throw new SecurityException("Compte inconnu");
                final UserPrincipal user = initUserPrincipal(compte, mode);
                boolean userIsAuthorized = false;
                if(mode == ConnectionMode.byPattern) {
                    if (allowedRoles != null && allowedRoles.length > 0) userIsAuthorized =
                            isUserAuthorized(user, allowedRoles);
                    else {
                        userIsAuthorized = true;
                    }
                } else {
                    // initUserPrincipal has already added each allowed name whose profiles the
                    // user matches, so a non-empty app-role list means at least one allowed role
                    // matched.
                    if (allowedRolesString != null && allowedRolesString.length > 0) userIsAuthorized = (user.getAppRoles() != null && user.getAppRoles().size() > 0);
                    else {
                        userIsAuthorized = true;
                    }
                }

                // Refused users are never put in userMap, so each later call checks the store
                // again.
                if(!userIsAuthorized) throw new SecurityException("Vous n'avez pas les droits d'accès");

                userMap.put(login, user);
                return user;
            }
        });
    }

    /**
     * Stops at the first matching role; a null or empty array yields false.
     */
    private boolean isUserAuthorized(UserPrincipal user, PatternedRole[] roles) {
        boolean userIsAuthorized = false;
        if(roles != null) for (PatternedRole role: roles) {
            if (user.isInRole(role)) {
                userIsAuthorized = true;
                break;
            }
        }

        return userIsAuthorized ;
    }


    /**
     * Lines without a profile are skipped; each remaining line adds one role, named by the profile
     * reference, with the fonction reference or null.
     */
    public UserPrincipal initUserPrincipal(PassportCompte compte, final ConnectionMode connectionMode) {
        final UserProfile profile = getUserProfile(compte);
        final UserPrincipal user = new UserPrincipal(compte.getReference(), profile, connectionMode);
        user.setNewModel(true);
        List<PassportCompteLignes> lignes = compte.getLignes();
        for (PassportCompteLignes ligne : lignes) {
            PassportProfil profil = ligne.getProfil();
            if (profil != null) {
                for (String patternAdminProfil : AdminProfiles) {
                    // Admin is set when the profile reference matches any admin pattern at exact
                    // level; nothing sets it back to false.
                    if (RoleParser.matches(profil.getReference(), PatternedRole.PatternType.exactLevel, patternAdminProfil)) user
                            .setAdmin(true);
                }

                user.addRole(new ApplicationRole(new Date(), profil.getReference(), ligne.getFonction() != null ?
                        ligne.getFonction().getReference() : null, roleParser));
            }
        }

        // Uses the instance's mode, not the connectionMode argument. Example: with allowed names A
        // and B, where the user matches a profile of A only, the app roles end up as just A.
        if (mode == ConnectionMode.byRole && allowedRolesString != null) {
            for (String appRole : allowedRolesString) {
                if (isUserAuthorized(user, getRoles(appRole))) user.addAppRole(appRole);
            }
        }

        return user;
    }

    /**
     * Resolves an application key to its pattern roles through PassUtils, using the factory when
     * present and otherwise the finder.
     */
    private PatternedRole[] getRoles(String clef) {
        if (factory != null) return PassUtils.getAppProfiles(factory, clef);
        else return PassUtils.getAppProfiles(finder, clef);
    }

    private SelfExpiringHashMap<String, Boolean> accountMap = new SelfExpiringHashMap.Builder().setMaxLifeTimeMillis(60 * 1000l).build();

    private boolean findCompte(PassportCompte filter) throws Exception {

        // The fields are joined with underscores so that removeUserInCache can find every key of a
        // login by the prefix login_.
        final String key = filter.getLogin()+"_"+filter.getMotDePasse2()+"_"+filter.getEtat();

        Boolean exist = accountMap.get(key);
        // Only cached misses short-circuit; a cached hit still queries, because the account itself
        // must be placed in currentCompte.
        if(exist != null && !exist) {
            currentCompte.set(null);
            return false;
        }

        // A one-element array lets the anonymous transaction hand the found account back, since
        // captured locals must be effectively final.
        final PassportCompte[] found = new PassportCompte[1];
        boolean result = accountFactory().execute(true, new SimpleTransaction<Boolean>() {
            @Override
            protected Boolean execute(DataAccessLayer t) throws Exception {
                found[0] = t.findUnique(filter);
                boolean exist = found[0] != null;
                accountMap.put(key, exist);
                return exist;
            }
        });
        // Set after the transaction on every queried path, to null when nothing was found.
        currentCompte.set(found[0]);
        return result;
    }


    @Override
    public boolean login(String login, String password) throws Exception {
        // A null login or a null password both raise this exception.
        if (password == null || login == null) throw new ValidationException("Le mot de passe est obligatoire");
        PassportCompte filter = new PassportCompte();
        filter.setReference(login);
        filter.setMotDePasse(password);
        // Only accounts in the Actif state can match.
        filter.setEtat(PassportCompte.Etat.Actif);



        return findCompte(filter);
    }

    /**
     * Hashes the bytes in the platform default charset and prints the digest as an unsigned hex
     * number, so leading zero digits are dropped and the result can be shorter than 32 characters.
     */
    public static String crypterPassword(String passwordEnClaire) throws NoSuchAlgorithmException {
        byte[] passBytes = passwordEnClaire.getBytes();
        MessageDigest algorithm = MessageDigest.getInstance("MD5");
        algorithm.reset();
        algorithm.update(passBytes);
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] messageDigest = md.digest(passBytes);
        BigInteger number = new BigInteger(1, messageDigest);
        return number.toString(16);
    }

    /**
     * Matches an active account by reference alone, with no password check.
     */
    @Override
    public boolean login(String login) throws Exception {
        PassportCompte filter = new PassportCompte();
        filter.setReference(login);
        filter.setEtat(PassportCompte.Etat.Actif);
        return findCompte(filter);
    }



    private UserProfile getUserProfile(PassportCompte compte) {
        // Missing telephone stays null; otherwise its string form is used, and the last two
        // profile values are always null.
        UserProfile profile = new UserProfile(compte.getPrenom(), compte.getNom(), compte.getCourriel(), compte
                .getTelephone() == null ? null : compte.getTelephone().toString(), null, null);
        return profile;
    }

    /** The factory of the accounts: the one given, or when built on a Finder, the finder's own. */
    private EJBBaseFactory accountFactory() {
        return factory != null ? factory : finder.getOwnerFactory();
    }

    @Override
    public void clearCache() {
        // Also resets the factory's own cache, not only the two local maps.
        accountFactory().resetCache();
        userMap.clear();
        accountMap.clear();
    }

    @Override
    public RoleParser getRoleParser() {
        return roleParser;
    }


    @Override
    public String getLoginMessage() {
        return null;
    }

    @Override
    public void removeUserInCache(String login) {
        // A null or empty login leaves both caches unchanged.
        if(!ObjectUtils.isNullOrEmpty(login)) {
            userMap.remove(login);
            // Keys are collected first and removed afterwards, so the map is not modified while
            // its key set is being streamed.
            List<String> allKeys = accountMap.keySet().stream().filter(k -> k.startsWith(login+"_")).collect(Collectors.toList());
            if(!ObjectUtils.isNullOrEmpty(allKeys)) allKeys.forEach(k -> {Boolean b = accountMap.remove(k);});
        }
    }
}
