/*
 * Holds one authenticated user's identity, profile, locales, per-session variables and roles. The
 * connection mode fixed at construction decides how the plain string role checks answer. In
 * byPattern mode they ask the UserRoles instance. Otherwise they look in a flat set of application
 * role names. The pattern-based checks and the store, service and rayon queries always go to
 * UserRoles, whatever the mode. Equality and hashing depend only on the concrete class and the
 * name.
 */
package net.sf.elvono.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.security.PatternedRole.PatternType;
import net.sf.elvono.passport.ConnectionMode;

/**
 * <p>
 * The UserPrincipal contains user information.
 * </p>
 */
public class UserPrincipal implements Principal, Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Returns the connection mode used to resolve this user's roles.
     */
    public ConnectionMode getMode() {
        return mode;
    }

    private final String name;

    /**
     * May be null; getProfile hides this behind an empty placeholder.
     */
    private UserProfile profile;

    /**
     * Consulted by the string role checks only in byPattern mode, and always by the pattern and
     * scope queries.
     */
    private final UserRoles userRoles;
    /**
     * Insertion-ordered names that serve the string role checks in every mode other than
     * byPattern.
     */
    private final Collection<String> appRoles;

    private final ConnectionMode mode;
    private Locale defaultLocale;

    /**
     * Takes precedence over defaultLocale in getLocale whenever it is set.
     */
    private Locale preferredLocale;

    private final Map<String, Object> sessionVars;

    private boolean newModel;

    /**
     * Creates a new user for the name specified.
     * 
     * @param name
     *            the user name.
     */
    public UserPrincipal(String name, UserProfile userProfile, ConnectionMode connectionMode) {
        super();

        // The name drives equals and hashCode, so it is rejected up front rather than failing
        // later in a comparison.
        if (name == null) {
            throw new NullPointerException("principal's name is null");
        }
        this.name = name;
        this.mode = connectionMode;
        setProfile(userProfile);

        this.sessionVars = new HashMap<String, Object>(0);

        this.userRoles = new UserRoles();
        this.appRoles = new LinkedHashSet<String>();
    }

    public UserPrincipal(String username) {
        // Without a profile, getProfile returns a placeholder, and byPattern mode routes string
        // role checks to UserRoles.
        this(username, null, ConnectionMode.byPattern);
    }

    /**
     * Gets the name of this principal.
     * 
     * @return the name of this principal.
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Return a string representation of this object.
     * 
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return getClass().getName() + "." + getName();
    }

    /**
     * Compares the specified Object with this entity for equality. Returns true
     * if the given object is of the same class and the two users have the same
     * name.
     * 
     * @param principal
     *            the <tt>Object</tt> to test for equality with this object.
     * @return true if the object passed in represents the same principal as
     *         this object.
     */
    @Override
    public boolean equals(Object principal) {
        if ((principal == null) || !getClass().equals(principal.getClass())) {
            return false;
        }
        // Check to see if name matches.
        if (name == null) {
            return false; // should not be null, but check just in case
        }
        return name.equals(((Principal) principal).getName());
    }

    /**
     * Returns a hashcode for this principal.
     * 
     * @return a hashcode for this principal.
     */
    @Override
    public int hashCode() {
        // Built from the same class-and-name pair that equals compares, so equal principals hash
        // alike.
        return (getClass().getName() + getName()).hashCode();
    }

    public boolean isNewModel() {
        return newModel;
    }

    public void setNewModel(boolean newModel) {
        this.newModel = newModel;
    }

    public UserProfile getProfile() {
        // A new placeholder is built on each call and is not stored, so changes made to it are
        // lost and setProfile is needed to keep a profile.
        if (profile == null) {
            return new UserProfile("", "", "", "", null, null);
        }
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public String getFullName() {
        // When both names are null the result is null; when only one is null, that other name is
        // returned without a separator.
        if (getProfile().getFirstName() == null) {
            return getProfile().getLastName();
        } else if (getProfile().getLastName() == null) {
            return getProfile().getFirstName();
        } else {
            return getProfile().getFirstName() + " " + getProfile().getLastName();
        }
    }

    public void setPreferredLocale(Locale preferredLocale) {
        this.preferredLocale = preferredLocale;
    }

    public void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public Locale getLocale() {
        // Returns null when neither locale has been set.
        return (preferredLocale != null ? preferredLocale : defaultLocale);
    }

    public Object getSessionVar(String key) {
        return sessionVars.get(key);
    }

    public void setSessionVar(String name, Object value) {
        sessionVars.put(name, value);
    }

    public void removeSessionVar(String name) {
        sessionVars.remove(name);
    }

    // ------------- roles -------------

    public void addRole(ApplicationRole role) {
        userRoles.addRole(role);
    }

    public boolean isInRole(String role) {
        if (mode == ConnectionMode.byPattern) {
            return userRoles.isInRole(role);
        } else
            return appRoles.contains(role);
    }

    /**
     * In byPattern mode an empty argument list yields true, because UserRoles treats no roles as
     * satisfied; in the other mode the loop yields false.
     */
    public boolean hasOneRole(String... roles) {
        if (mode == ConnectionMode.byPattern) {
            return userRoles.hasOneRole(roles);
        } else {
            for (String role : roles) {
                if (isInRole(role))
                    return true;
            }
            return false;
        }
    }

    public boolean hasOnlyOneRole(String roleUnique, String... roles) {
        // Only the first occurrence is dropped: with roles {"A","B","A"} and roleUnique "A" this
        // leaves {"B","A"}, so a user holding A still counts as holding another role and the
        // result is false.
        roles = minus(roles, roleUnique);

        if (mode == ConnectionMode.byPattern) {
            // The length test is required because UserRoles.hasOneRole returns true for an empty
            // array, which would otherwise make the answer false for a user holding only
            // roleUnique.
            return userRoles.isInRole(roleUnique) && (roles.length == 0 || !userRoles.hasOneRole(roles));
        } else {
            boolean foundUnique = isInRole(roleUnique);
            // Here an empty roles array gives false through the loop in hasOneRole, so no length
            // check is needed.
            boolean foundOther = hasOneRole(roles);
            return foundUnique && !foundOther;
        }
    }

    private String[] minus(String[] allroles, String oneRole) {
        List<String> listereduite = new ArrayList<String>();
        listereduite.addAll(Arrays.asList(allroles));
        if (listereduite.contains(oneRole)) {
            // List.remove(Object) removes just the first match, which keeps any later duplicates.
            listereduite.remove(oneRole);
        }

        return listereduite.toArray(new String[] {});
    }

    public ApplicationRole getRoleParameters(String role) {
        return userRoles.getRoleParameters(role);
    }

    public Set<String> getRoles() {
        return userRoles.getRoles();
    }

    /**
     * Returns the live set, so callers that change it change this principal's roles.
     */
    public Collection<String> getAppRoles() {
        return this.appRoles;
    }

    public void addAppRole(String appRole) {
        this.appRoles.add(appRole);
    }

    public void cleanAppRole() {
        // Empties the application role set.
        this.appRoles.removeAll(appRoles);
    }

    public boolean isAdmin() {
        return userRoles.isAdmin();
    }

    public void setAdmin(boolean admin) {
        userRoles.setAdmin(admin);
    }

    public Set<ApplicationRole> getRoles(PatternType patternType, String pattern, String... params) {
        return userRoles.getRoles(patternType, pattern, params);
    }

    public Set<ApplicationRole> getRolesWithFonction(String fonction, PatternType patternType, String pattern,
            String... params) {
        return userRoles.getRolesWithFonction(fonction, patternType, pattern, params);
    }

    public boolean isInRole(PatternedRole role) {
        return userRoles.isInRole(role);
    }

    public boolean isInRole(PatternedRole[] roles) {
        return userRoles.isInRole(roles);
    }

    public boolean isInRole(PatternType patternType, String pattern, String... params) {
        return userRoles.isInRole(patternType, pattern, params);
    }

    public boolean isInRoleWithFonction(String fonction, PatternType patternType, String pattern, String... params) {
        return userRoles.isInRoleWithFonction(fonction, patternType, pattern, params);
    }

    public List<String> getStores() {
        return userRoles.getStores();
    }

    public void addStores(String... stores) {
        userRoles.addStores(stores);
    }

    public Set<String> getServices() {
        return userRoles.getServices();
    }

    public List<String> getEnseignes() {
        return userRoles.getEnseignes();
    }

    public Set<String> getServicesExactLevel() {
        return userRoles.getServicesExactLevel();
    }

    public Set<String> getRayons() {
        return userRoles.getRayons();
    }

}
