package net.sf.elvono.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.security.PatternedRole.PatternType;
import net.sf.elvavex.security.RoleParser;
import net.sf.elvavex.tools.CollectionUtils;

/**
 * Indexes a user's application roles by name and answers two kinds of question about them. Plain
 * name checks go through the roles map, except that the name "admin" is read from a separate flag.
 * Pattern checks compile a regex through RoleParser. They match it against every held role name,
 * and group the hits by fonction in a cache keyed by the pattern text. addRole clears that cache,
 * so results always reflect the roles added so far. The store, enseigne, service and rayon getters
 * collect the matching reference fields from every role and return null instead of an empty
 * collection.
 */
public class UserRoles implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Keyed by role name, so a later role with the same name replaces the earlier one here.
     */
    private final Map<String, ApplicationRole> roles;

    private boolean admin;

    /**
     * Pattern text mapped to fonction, mapped to the roles whose name fully matches that pattern;
     * rebuilt lazily after each addRole.
     */
    private final Map<String, Map<String, Set<ApplicationRole>>> map_CompiledPattern_Fonction_Roles;

    /**
     * The set that pattern matching scans; the roles map serves only the name-based lookups.
     */
    private final Set<ApplicationRole> userRoles;

    /**
     * Stays null until addStores is first called.
     */
    private List<String> stores;

    public UserRoles() {
        super();
        roles = new HashMap<String, ApplicationRole>();

        userRoles = new HashSet<ApplicationRole>();

        map_CompiledPattern_Fonction_Roles = new HashMap<String, Map<String, Set<ApplicationRole>>>();
    }

    public void addRole(ApplicationRole role) {
        roles.put(role.getRole_name(), role);

        userRoles.add(role);

        // Cached pattern results would leave out the new role, so the whole cache is dropped.
        map_CompiledPattern_Fonction_Roles.clear();
    }

    public boolean isInRole(String role) {
        // "admin" is answered only by the flag, even if a role with that name was added; a null
        // role throws a NullPointerException here.
        if (role.equals("admin")) {
            return this.isAdmin();
        } else {
            return roles.containsKey(role);
        }
    }

    public boolean hasOneRole(String... roles) {
        // No roles requested counts as satisfied.
        if (roles.length == 0) {
            return true;
        }

        for (String r : roles) {
            if (isInRole(r))
                return true;
        }

        return false;
    }

    public ApplicationRole getRoleParameters(String role) {
        return roles.get(role);
    }

    public Set<String> getRoles() {
        // The key view of the internal map, not a copy.
        return roles.keySet();
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public Set<ApplicationRole> getRoles(PatternType patternType, String pattern, String... params) {
        return getRoles(RoleParser.getPattern(patternType, pattern, params));
    }

    public Set<ApplicationRole> getRolesWithFonction(String fonction, PatternType patternType, String pattern,
            String... params) {
        return getRolesWithFonction(fonction, RoleParser.getPattern(patternType, pattern, params));
    }

    public boolean isInRole(PatternedRole role) {
        if (role.getFonction() != null) {
            return isInRoleWithFonction(role.getFonction(), role.getType(), role.getPattern(), role.getParams());
        } else {
            return isInRole(role.getType(), role.getPattern(), role.getParams());
        }
    }

    /**
     * Returns true as soon as any entry matches, and false for an empty array. Each entry is
     * tested with its fonction when one is set, and by pattern alone otherwise.
     */
    public boolean isInRole(PatternedRole roles[]) {// or
        for (PatternedRole patternedRole : roles) {
            if (patternedRole.getFonction() != null) {
                if (isInRoleWithFonction(patternedRole.getFonction(), patternedRole.getType(),
                        patternedRole.getPattern(), patternedRole.getParams()))
                    return true;
            } else {
                if (isInRole(patternedRole.getType(), patternedRole.getPattern(), patternedRole.getParams()))
                    return true;
            }
        }
        return false;
    }

    public boolean isInRole(PatternType patternType, String pattern, String... params) {
        return getRoles(RoleParser.getPattern(patternType, pattern, params)).size() > 0;
    }

    public boolean isInRoleWithFonction(String fonction, PatternType patternType, String pattern, String... params) {
        return getRolesWithFonction(fonction, RoleParser.getPattern(patternType, pattern, params)).size() > 0;
    }

    private Set<ApplicationRole> getRolesWithFonction(String fonction, Pattern pattern) {
        Map<String, Set<ApplicationRole>> mapFonctionRole = map_CompiledPattern_Fonction_Roles
                .get(pattern.pattern());

        if (mapFonctionRole == null) {
            mapFonctionRole = initializeMapFonctionRole(pattern);

            map_CompiledPattern_Fonction_Roles.put(pattern.pattern(), mapFonctionRole);
        }

        Set<ApplicationRole> result = mapFonctionRole.get(fonction);
        // The cached set itself is returned when present; a miss yields a new empty set rather
        // than null.
        return result == null ? new HashSet<ApplicationRole>(0) : result;
    }

    private Map<String, Set<ApplicationRole>> initializeMapFonctionRole(Pattern compiledPattern) {
        Map<String, Set<ApplicationRole>> map_Fonction_Roles = new HashMap<String, Set<ApplicationRole>>(0);

        for (ApplicationRole userRole : userRoles) {
            // matches() requires the whole role name to fit the pattern, not just a substring.
            if (compiledPattern.matcher(userRole.getRole_name()).matches()) {
                // A null fonction becomes a null key here, which HashMap accepts, so roles without
                // a fonction are grouped together.
                Set<ApplicationRole> roles = map_Fonction_Roles.get(userRole.getFonction());
                if (roles == null) {
                    roles = new HashSet<ApplicationRole>(0);
                    map_Fonction_Roles.put(userRole.getFonction(), roles);
                }

                roles.add(userRole);
            }
        }
        return map_Fonction_Roles;
    }

    private Set<ApplicationRole> getRoles(Pattern compiledPattern) {
        String str_pattern = compiledPattern.pattern();

        Map<String, Set<ApplicationRole>> map_Fonction_Role = map_CompiledPattern_Fonction_Roles
                .get(str_pattern);

        if (map_Fonction_Role == null) {
            map_Fonction_Role = initializeMapFonctionRole(compiledPattern);
            map_CompiledPattern_Fonction_Roles.put(str_pattern, map_Fonction_Role);
        }

        // The union of every fonction group is copied into a new set on each call. For example,
        // groups {f1:[R1], f2:[R2]} give {R1, R2}.
        Set<ApplicationRole> result = new HashSet<ApplicationRole>();
        for (Collection<ApplicationRole> roles : map_Fonction_Role.values()) {
            result.addAll(roles);
        }
        return result;
    }

    public List<String> getStores() {
        // Starts from the explicitly added stores, then appends each role's site reference;
        // duplicates are kept.
        List<String> magasins = new ArrayList<String>(CollectionUtils.nonNull(stores));
        for (ApplicationRole appRole : roles.values()) {
            if (appRole.getRefSite() != null) {
                magasins.add(appRole.getRefSite());
            }
        }

        if (magasins.size() == 0) {
            return null;
        }
        return magasins;
    }

    public void addStores(String... storesToAdd) {
        if (null == stores) {
            stores = new ArrayList<String>();
        }
        // Adds values as given, duplicates included; calling it with no arguments still creates
        // the list.
        stores.addAll(Arrays.asList(storesToAdd));
    }

    public List<String> getEnseignes() {
        // A list, so an enseigne shared by several roles appears once per role.
        List<String> enseignes = new ArrayList<String>();
        for (ApplicationRole appRole : roles.values()) {
            if (appRole.getRefEnseigne() != null) {
                enseignes.add(appRole.getRefEnseigne());
            }
        }

        if (enseignes.size() == 0) {
            return null;
        }
        return enseignes;
    }

    public Set<String> getServices() {
        // A set, so a service shared by several roles is reported once.
        Set<String> services = new HashSet<String>();
        for (ApplicationRole appRole : roles.values()) {
            if (appRole.getRefService() != null) {
                services.add(appRole.getRefService());
            }
        }

        if (services.size() == 0) {
            return null;
        }
        return services;
    }

    public Set<String> getServicesExactLevel() {
        Set<String> services = new HashSet<String>();
        for (ApplicationRole appRole : roles.values()) {
            if (appRole.getRefServiceExactLevel() != null) {
                services.add(appRole.getRefServiceExactLevel());
            }
        }

        if (services.size() == 0) {
            return null;
        }
        return services;
    }

    public Set<String> getRayons() {
        Set<String> rayons = new HashSet<String>();
        for (ApplicationRole appRole : roles.values()) {
            if (appRole.getRefRayon() != null) {
                rayons.add(appRole.getRefRayon());
            }
        }

        if (rayons.size() == 0) {
            return null;
        }
        return rayons;
    }

}
