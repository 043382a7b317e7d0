/*
 * Describes one role a user holds: a role name, optional parameters and fonction, and a date. An
 * optional RoleParser derives store category, store, service and department references from the
 * role name. Without a parser, every one of those reference getters returns null.
 */
package net.sf.elvono.security;

import java.util.Date;

import net.sf.elvavex.security.RoleParser;

public class ApplicationRole {
    private String role_name;
    private String parameters;
    /**
     * Filled from the date given at construction, which UserProcess2 and MockUserProcess both pass
     * as the current time.
     */
    private Date last_access;
    private RoleParser roleParser;
    private String fonction;

    /**
     * @param role_name
     * @param parameters
     * @param lastAccess
     */
    public ApplicationRole(String role_name, String parameters, Date lastAccess, RoleParser roleParser) {
        // Takes the role name first and the date third, unlike the other constructor; fonction is
        // left null.
        this(lastAccess, role_name, null , roleParser);
        setParameters(parameters);
    }

    public ApplicationRole(Date date_creation, String role_name, String fonction, RoleParser roleParser) {
        super();
        setRole_name(role_name);
        setLast_access(date_creation);
        setFonction(fonction);
        this.roleParser = roleParser;
    }

    /**
     * @return the role_name
     */
    public String getRole_name() {
        return role_name;
    }
    /**
     * @param role_name the role_name to set
     */
    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
    /**
     * @return the parameters
     */
    public String getParameters() {
        return parameters;
    }


    /**
     * @param parameters the parameters to set
     */
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the last_access
     */
    public Date getLast_access() {
        return last_access;
    }

    /**
     * @param last_access the last_access to set
     */
    public void setLast_access(Date last_access) {
        this.last_access = last_access;
    }

    public String getFonction() {
        return fonction;
    }

    public void setFonction(String fonction) {
        this.fonction = fonction;
    }

    /**
     * Each reference getter parses role_name anew on every call and returns null when no parser
     * was given.
     */
    public String getRefEnseigne(){
        if(roleParser == null) return null;
        return roleParser.parseStoreCategory(role_name);
    }

    public String getRefSite(){
        if(roleParser == null) return null;
        return roleParser.parseStore(role_name);
    }

    public String getRefService(){
        if(roleParser == null) return null;
        return roleParser.parseService(role_name);
    }

    public String getRefServiceExactLevel(){
        if(roleParser == null) return null;
        return roleParser.parseServiceExactLevel(role_name);
    }

    public String getRefRayon(){
        if(roleParser == null) return null;
        return roleParser.parseDepartment(role_name);
    }
}
