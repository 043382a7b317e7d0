/*
 * Reads and updates people in an LDAP directory through JNDI, and keeps a cache of the
 * organisational tree and of application groups. Lookups go through findUsers: reloadDataIfNeeded
 * refreshes the cache, searchUser builds the filter, and buildUser turns each entry into a User,
 * recursing up the manager chain. The level cache is filled in three one-level passes: readSites
 * (level 0), readServices (level 1) and readDepartment (level 2). buildUser then resolves a user's
 * level from the cache by parent DN. LDapFactory must hold a source before the first getInstance
 * call, because the constructor already queries the directory through getSource.
 */
package net.sf.elvono.annuaire.process;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.sf.elvavex.ldap.LDAPSource;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;

/**
 * One shared instance holds the caches and both directory connections, so every caller sees the
 * same levels, applications and contexts.
 */
public class AnnuaireProcess
{
    /**
     * Set lazily by getInstance; protected, so a subclass can place its own instance here.
     */
    protected static AnnuaireProcess instance;

    /**
     * @return the instance
     */
    public static AnnuaireProcess getInstance()
    {
        // The first call builds the instance, and that builds the level cache. A failure there is
        // only logged, so the instance can exist with an empty cache, and the next cached read
        // retries the load.
        if (instance == null)
            instance = new AnnuaireProcess();
        return instance;
    }
    
    /**
     * Bound with the source's service account; reused until the isDisconnected probe fails, then
     * rebuilt by getUserLdapContext.
     */
    protected InitialDirContext userContext;

    /**
     * Anonymous connection used only for mail address lookups; rebuilt the same way by
     * getMailDominoContext.
     */
    protected InitialDirContext mailContext;
    /**
     * Every known level keyed by its distinguished name, covering levels 0, 1 and 2 in one map, so
     * a user's parent DN can be looked up directly.
     */
    protected Map<String, Level> niveaux;
    /**
     * Only the level-0 entries, in the order readSites found them.
     */
    protected Collection<Level> niveauxDeBase;

    /**
     * Application groups keyed by their name attribute; readUserApplications matches membership DN
     * parts against these keys.
     */
    protected Map<String, Application> applications;

    /**
     * Milliseconds of the last cache load; the starting value 0 makes the first check see a very
     * old cache and reload.
     */
    protected long sitesLoadtime = 0;

    public boolean exact = false;
    
    /**
     * Command-line check: looks up a fixed list of logins with an exact search and prints the
     * found users as semicolon-separated lines and the missing ones apart.
     */
    public static void main(final String[] argv)
    {
        try
        {
            // Must run before getInstance, since building the instance already reads the source
            // for the level cache.
            LDapFactory.setupInstance(new AnnuaireLDAPSource());
            final Map<User, Boolean> resultats = new HashMap<User, Boolean>();
            String[] logins = { "xxx", "yyy","zzz" };
            boolean ok = false;
            boolean ko = false;
            for (String login : logins)
            {
                User user = new User();
                user.setLogin(login.trim());
                // Exact match, no mail lookup, applications read, and max -1, so no cap on the
                // number of entries handled.
                Collection<User> cu = getInstance().findUsers(user,new Message(), false, true, -1,true);
                if (cu == null || cu.size() == 0)
                {
                    resultats.put(user, Boolean.FALSE);
                    ko = true;

                }
                else
                    for (User u : cu)
                    {
                        resultats.put(u, Boolean.TRUE);
                        ok = true;
                    }
            }
            if (ok)
            {
                System.out.println("Résultats OK");
                System.out.println("Login;Nom;Prenom;tel;mai;adresse;Niveau1;Niveau0");
                // Found users print with their level and previous level as the last two columns;
                // missing users print only through toString.
                for (User u : resultats.keySet())
                    if (resultats.get(u).equals(Boolean.TRUE))
                        System.out.println(u.getLogin()+";"+
                                u.getNom()+";"+
                                u.getPrenom()+";"+
                                u.getTelephoneFixe()+";"+
                                u.getMel()+";"+
                                u.getAdressePostale()+";"+
                                u.getNiveau()+";"+
                                u.getNiveauPrecedent());
            }
            if (ko)
            {
                System.out.println("Résultats KO");
                for (User u : resultats.keySet())
                    if (resultats.get(u).equals(Boolean.FALSE))
                        System.out.println(u.toString());
            }
        }
        catch (Exception e)
        {
            Log.getCurrent().error("", e);
        }
    }

    /**
     * Fills the cache at construction, so the first search does not pay for the load.
     */
    public AnnuaireProcess()
    {
        super();
        // Pour instancier les niveaux
        try
        {
            getNiveaux();
        }
        catch (Exception e)
        {
            Log.getCurrent().error("", e);
        }
    }

    /**
     * Defaults to the substring search; it passes false rather than reading the public exact
     * field.
     */
    public Collection<User> findUsers(final User userToFind, final Message message, 
            final boolean readMail, final boolean readApplications, final int max) throws Exception
    {
        return findUsers(userToFind, message, readMail, readApplications, max, false);
    }

    /**
     * Builds a User for each directory entry that matches userToFind. An entry with neither given
     * name nor surname gives no User. A null search result just yields an empty set.
     */
    public Collection<User> findUsers(final User userToFind, final Message message,
            final boolean readMail, final boolean readApplications, final int max,
            boolean exact) throws Exception
    {
        // Must come first: buildUser and readUserApplications read the level and application maps
        // this may replace.
        reloadDataIfNeeded();

        // The set is sorted and keeps one of any users that compare equal, so User must be
        // comparable; the count i still counts every entry handled.
        TreeSet<User> list = new TreeSet<User>();

        final NamingEnumeration<SearchResult> adResults = searchUser(userToFind,message,exact);
        message.addText("Traitement des résultats ");
        int i = 0;
        while (adResults != null && adResults.hasMoreElements())
        {
            i++;
            final SearchResult result = adResults.nextElement();
            message.addText("" + result);
            Attributes adAttrs = result.getAttributes();
    
            if (adAttrs != null)
            {
                final User user = buildUser(message, readMail, readApplications, max, adAttrs);
                if (user != null)
                    list.add(user);
            }
            // i is counted before this check, so with max = 10 the loop stops right after the
            // tenth entry has been handled, and all entries kept so far are returned.
            if (max != -1 && i >= max)
            {
                message.addText("Traitement arrêté à " + max + " elements");
                return list;
            }
        }
        message.addText("Traitement terminé." + i + " users");
        return list;
    }

    /**
     * Maps one directory entry to a User. It also fills the level from the DN, and optionally the
     * applications and a mail address from the second directory. The manager is built recursively
     * with the same options.
     */
    public User buildUser(final Message message, final boolean readMail, final boolean readApplications,
            final int max, Attributes adAttrs)
            throws NamingException, ConnectException, Exception
    {
        final User user = new User();
        user.setPrenom(readAttribute(adAttrs, "givenname"));
        user.setNom(readAttribute(adAttrs, "sn"));
        // The account name feeds both the login and the id.
        user.setLogin(readAttribute(adAttrs, "sAMAccountName"));
        String id = readAttribute(adAttrs, "sAMAccountName");
        user.setId(id);
        // Membership in a generic group only produces a log line; it changes nothing in the User.
        boolean generic = hasGenericRole( adAttrs);
        if (generic)
            Log.getCurrent().info("Generic  = true");
        // An entry with neither given name nor surname is dropped before any further lookups, so
        // no mail, level or manager requests are made for it.
        if (user.getPrenom() == null && user.getNom() == null)
            return null;

        user.setMel(readAttribute(adAttrs, "mail"));
        // The extra mailboxes are joined with newlines; updateUser splits on the same character,
        // so the text survives a read-then-write cycle.
        final Collection<String> mels = readMultiAttribute(adAttrs, "otherMailbox");
        if (mels != null)
        {
            final StringBuffer sb = new StringBuffer();
            for (final String s : mels)
            {
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(s);
            }
            user.setAutresMel(sb.toString());
        }
        user.setTelephoneFixe(readAttribute(adAttrs, "telephoneNumber"));
        user.setMatricule(readAttribute(adAttrs, "employeeNumber"));
        user.setTelephonePortable(readAttribute(adAttrs, "mobile"));
        user.setTelephoneInterne(readAttribute(adAttrs, "ipPhone"));
        user.setFax(readAttribute(adAttrs, "facsimileTelephoneNumber"));

        // The office and company codes are matched against the source's lists; the raw text is
        // kept separately below, so a code missing from the lists is not lost.
        user.setSite(Site.findByCode(readAttribute(adAttrs, "physicalDeliveryOfficeName") ,getSource().getSites()));
        user.setSociete(Company.findByCode(readAttribute(adAttrs, "company"),getSource().getSocietes()));
        user.setService(readAttribute(adAttrs, "division"));
        user.setDepartment(readAttribute(adAttrs, "department"));
        user.setFonction(readAttribute(adAttrs, "title"));
        
        
        user.setAdressePostale(readAttribute(adAttrs, "streetAddress"));
        user.setCodePostal(readAttribute(adAttrs, "postalCode"));
        user.setVille(readAttribute(adAttrs, "l"));  
        
        user.setCn(readAttribute(adAttrs, "cn"));
        user.setDisplayName(readAttribute(adAttrs, "displayName"));
        user.setDescription(readAttribute(adAttrs, "description"));   
        user.setListSites(getSource().getSites());
        user.setListSocietes(getSource().getSocietes());
        user.setLibreSociete(readAttribute(adAttrs, "company")); 
        user.setLibreSite(readAttribute(adAttrs, "physicalDeliveryOfficeName"));
        user.setMembreDe(readAttributeAll(adAttrs, "memberOf"));
        user.setBranch(readAttribute(adAttrs, "distinguishedName"));
        
        
        // The full DN doubles as the user's ou, which updateUser later needs as the entry to
        // modify.
        final String distinguishedName = readAttribute(adAttrs, "distinguishedName");
        user.setOu(distinguishedName);
        decodeSiteServiceDepartmentFromDistinguishedName(user, distinguishedName);
        refineUserAdress(user);
        refineUserPhone(user);
        // The application lookup reads the applications map, which the earlier reloadDataIfNeeded
        // call fills.
        if (readApplications)
            readUserApplications(adAttrs, user);
        if (readMail)
            readUserMail(user);

        // The manager entry is built with the same options, recursively, so the whole chain above
        // the user is loaded. A user named as their own manager, or found again up the manager
        // chain, is only logged and gets no manager.
        final String manager = readAttribute(adAttrs, "manager");
        if (manager != null && manager.length() > 0)
        {
            final Attributes at = openUser(manager);
            // String.valueOf turns a missing account name into the text "null", so the comparison
            // still runs and fails instead of throwing.
            if (!String.valueOf(readAttribute(at, "sAMAccountName")).equalsIgnoreCase(user.getLogin())
                    && !leadsBackTo(manager, distinguishedName))
            {
                final User uman = buildUser(message, readMail, readApplications, max, at);
                if (uman != null)
                    user.setResponsableHierarchique(uman);
            }
            else
            {
                Log.getCurrent().error(user.getLogin() + " est son propre manager");
            }
        }

        return user;
    }

    /**
     * Follows manager links upward from managerDn, reading each entry from the server. It returns
     * true if the walk reaches userDn. Example: A's manager is B and B's manager is A;
     * leadsBackTo(B, A) reads B, finds A as its manager and returns true.
     */
    private boolean leadsBackTo(String managerDn, final String userDn)
            throws NamingException, ConnectException
    {
        final Set<String> seen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // The case-insensitive set stops the walk on a loop that does not pass through the user,
        // or when an entry has no manager.
        while (managerDn != null && managerDn.length() > 0 && seen.add(managerDn))
        {
            if (managerDn.equalsIgnoreCase(userDn))
                return true;
            managerDn = readAttribute(openUser(managerDn), "manager");
        }
        return false;
    }

    /**
     * Looks for the user's address in the mail directory, first by given name and surname, then by
     * patterns on the mail attribute. It only runs when the first search returns nothing.
     */
    private void readUserMail(final User user) throws NamingException,
            ConnectException
    {
        NamingEnumeration<SearchResult> dominoResults = searchMailByGivenName(
                user.getPrenom(), user.getNom());
        if (dominoResults == null || !dominoResults.hasMoreElements())
            dominoResults = searchMailByMailbox(user.getPrenom(), user.getNom());

        // Each result overwrites the mail, so with several matches the last one returned is kept;
        // with none, the address read from the main directory stays.
        while (dominoResults != null && dominoResults.hasMoreElements())
        {
            final SearchResult searchResult = dominoResults.nextElement();
            final Attributes dominoAttrs = searchResult.getAttributes();
            if (dominoAttrs != null)
                user.setMel(readAttribute(dominoAttrs, "mail"));
        }
    }

    /**
     * Splits each memberOf DN into its comma-separated parts and adds the application named by any
     * part that matches a cached group name.
     */
    private void readUserApplications(final Attributes adAttrs, final User user)
            throws NamingException
    {
        final String[] readAttributes = readAttributes(adAttrs, "memberof");
        if (readAttributes != null)
        {
            for (final String s : readAttributes)
            {
                final Scanner lineScanner = new Scanner(s);
                lineScanner.useDelimiter("\\s*,\\s*");
                while (lineScanner.hasNext())
                {
                    final String elem = lineScanner.next();
                    // Drops the first three characters of each part, such as the "CN=" prefix, so
                    // "CN=Compta,OU=_APPLICATIONS" looks up "Compta" and then "_APPLICATIONS".
                    final Application a = applications
                            .get(elem.substring(3));
                    if (a != null)
                        user.addApplication(a);
                }
            }
        }
    }

    /**
     * Sets the user's level to the cached entry whose DN is the user's parent; a DN outside the
     * cached tree gives a null level.
     */
    public void decodeSiteServiceDepartmentFromDistinguishedName(final User user, String distinguishedName)
    {
        if ( distinguishedName != null){
        	 // Example: "CN=Jean,OU=Compta,OU=Paris,..." gives "OU=Compta,OU=Paris,...". A DN
        	 // without a comma gives indexOf -1, so the whole string is used as the key.
        	 String substring = distinguishedName.substring(distinguishedName.indexOf(",")+1);
        	 Level niveau = niveaux.get(substring);
        	 user.setNiveau(niveau);
        }
    }
    
    /**
     * Does nothing here; being protected, a subclass can override it to adjust address fields
     * after buildUser has read them.
     */
    protected void refineUserAdress(final User user)
    {
    
    }

    /**
     * Same protected hook for the phone fields, also empty here.
     */
    protected void refineUserPhone(final User user)
    {
    }

    
    /**
     * Removes the first three characters, such as an "OU=" prefix; a string shorter than three
     * characters throws.
     */
    protected String extractOU(final String string)
    {
        return string.substring(3, string.length());
    }

    /**
     * Returns a view of every cached level (levels 0 to 2), sorted by DN, after any due reload.
     */
    public Collection<Level> getNiveaux() throws Exception
    {
        reloadDataIfNeeded();
        return niveaux.values();
    }

    /**
     * Returns only the level-0 entries.
     */
    public Collection<Level> getNiveauxDeBase() throws Exception
    {
        reloadDataIfNeeded();
        return niveauxDeBase;
    }

    /**
     * Reloads the levels and applications when the cache is at least 120 minutes old, has no
     * levels, or has never loaded applications.
     */
    private void reloadDataIfNeeded() throws Exception
    {
        final Message message = new Message();
        // Integer division truncates: 7,199,999 ms is 119 minutes, so no reload; 7,200,000 ms is
        // 120 and reloads.
        final long cacheLifeDurationInMinutes =
                (System.currentTimeMillis() - sitesLoadtime) / 1000 / 60;
        if (cacheLifeDurationInMinutes >= 120 || niveaux == null
                || niveaux.size() == 0 || applications == null)
        {
            // The load time is stamped before reading, so a load that throws halfway still counts
            // as fresh. The empty or null maps it leaves behind force the next call to retry.
            sitesLoadtime = System.currentTimeMillis();
            // The field is replaced before readSites runs because readServices and readDepartment
            // write to the field, not to the map readSites receives.
            niveaux = new TreeMap<String, Level>();
            niveauxDeBase = new ArrayList();
            // The site filter from the source limits this first pass to the listed OU names.
            readSites(getSource().getUserBranch() + ",OU=_Utilisateurs", getSource().getSiteFilter(), message,
                    niveaux);
            // The second pass has no filter, so it takes every OU under the branch. OUs already
            // read in the first pass are skipped.
            readSites(getSource().getUserBranch() + ",OU=_Utilisateurs", null, message,
                    niveaux);

            // Each reload reads the applications again, for the lookups in readUserApplications.
            applications = new TreeMap<String, Application>();
            readApplications(applications, message);
        }
    }

    public Collection<Application> getApplication() throws Exception
    {
        reloadDataIfNeeded();
        return applications.values();
    }

    /**
     * Lists the organizational units one level under the group node and records each as a level 0
     * entry. It then reads its services and departments. filter null accepts every OU.
     */
    protected void readSites(String group, final Set<String> filter, final Message message,
            final Map<String, Level> niveaux) throws Exception
    {
        message.addText("Read sites " + group);
        message.pushLevel();
        final InitialDirContext ad = getUserLdapContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        // The base DN is "OU=" plus group plus the schema; a null group searches directly under
        // the schema.
        final NamingEnumeration<SearchResult> results = ad.search(
                (group != null ? "OU=" + group + "," : "") + getSource().getSchema(),
                "(&(objectClass=organizationalUnit))", constraints);

        while (results != null && results.hasMoreElements())
        {
            final SearchResult entry = results.nextElement();
            final Attributes adAttrs = entry.getAttributes();
            // Every level-0 entry's attributes are printed to standard output during the load.
            System.out.println(adAttrs);
            if (adAttrs != null)
            {
                final String ou = readAttribute(adAttrs, "ou");
                if (filter != null && !filter.contains(ou))
                    continue;
                if ("OUTEST".equals(ou))
                    continue;
                final String id = readAttribute(adAttrs, "distinguishedName");
                // Skipping known DNs lets the second, unfiltered pass add only the OUs the first
                // pass left out, without duplicating subtrees.
                if (niveaux.containsKey(id))
                    continue;
                final Level niveau = new Level(id, ou, 0);
                niveaux.put(id, niveau);
                niveauxDeBase.add(niveau);
                readServices(message, niveau);
            }
        }
        message.popLevel();
    }

    /**
     * Reads the OUs directly under a level-0 entry as level-1 children, linking parent and child
     * both ways. Each child is then passed down to readDepartment.
     */
    protected void readServices(final Message message, final Level niveau) throws Exception
    {
        final InitialDirContext ad = getUserLdapContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        final NamingEnumeration<SearchResult> results = ad.search(niveau.getId(),
                "(&(objectClass=organizationalUnit))", constraints);
        message.addText("Read services");
        message.pushLevel();
        while (results != null && results.hasMoreElements())
        {
            final SearchResult entry = results.nextElement();
            final Attributes adAttrs = entry.getAttributes();
            if (adAttrs != null)
            {
                final String ou = readAttribute(adAttrs, "ou");
                
                // Test, "NC" and "WS" units are not part of the tree; NC and WS match in any case,
                // OUTEST only exactly.
                if ("OUTEST".equals(ou)|| ou.equalsIgnoreCase("NC")|| ou.equalsIgnoreCase("WS"))
                    continue;
                final String id = readAttribute(adAttrs, "distinguishedName");
                final Level sniveau = new Level(id, ou, 1);
                sniveau.setParent(niveau);
                niveau.addChilds(sniveau);
                niveaux.put(id, sniveau);
                message.addText("Service " + ou);
                readDepartment(message, sniveau);
            }
        }
        message.popLevel();
    }

    /**
     * Reads the groups directly under the _APPLICATIONS unit into the given map, keyed by name
     * with the description kept alongside.
     */
    protected void readApplications(final Map<String, Application> map, final Message message)
            throws Exception
    {
        final InitialDirContext ad = getUserLdapContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        final NamingEnumeration<SearchResult> results = ad.search("OU=_APPLICATIONS,"
                +getSource().getSchema(), "(&(objectClass=group))", constraints);
        while (results != null && results.hasMoreElements())
        {
            final SearchResult entry = results.nextElement();
            final Attributes adAttrs = entry.getAttributes();
            if (adAttrs != null)
            {
                final String id = readAttribute(adAttrs, "name");
                final String desc = readAttribute(adAttrs, "description");
                final Application app = new Application(id, desc);
                // Two groups with the same name leave only the last one read.
                map.put(id, app);
            }
        }
    }

    /**
     * Reads the OUs directly under a level-1 entry as level-2 leaves; it goes no deeper, so units
     * below departments are not cached.
     */
    protected void readDepartment(Message message, Level niveau) throws Exception
    {
        final InitialDirContext ad = getUserLdapContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        final NamingEnumeration<SearchResult> results = ad.search(niveau.getId(),
                "(&(objectClass=organizationalUnit))", constraints);
        message.addText("Read departments");
        message.pushLevel();
        while (results != null && results.hasMoreElements())
        {
            final SearchResult entry = results.nextElement();
            final Attributes adAttrs = entry.getAttributes();
            if (adAttrs != null)
            {
                final String ou = readAttribute(adAttrs, "ou");
                if ("OUTEST".equals(ou)|| ou.equalsIgnoreCase("NC")|| ou.equalsIgnoreCase("WS"))
                    continue;
                final String id = readAttribute(adAttrs, "distinguishedName");
                final Level sniveau = new Level(id, ou, 2);
                sniveau.setParent(niveau);
                niveau.addChilds(sniveau);
                niveaux.put(id, sniveau);
            }
        }
        message.popLevel();
    }

    /**
     * Prints each value of each attribute as "id: value" to standard output; a multi-valued
     * attribute gives one line per value.
     */
    protected void displayAttributes(final Attributes attrs) throws NamingException
    {
        NamingEnumeration ae = attrs.getAll();

        while (ae.hasMoreElements())
        {
            Attribute attr = (Attribute) ae.next();

            String attrId = attr.getID();

            for (Enumeration vals = attr.getAll(); vals.hasMoreElements();)
                System.out.println(attrId + ": " + vals.nextElement());
        }
    }

    /**
     * Returns the anonymous connection to the mail directory, building it on first use or when the
     * probe reports it lost. A new connection that still fails the probe raises ConnectException.
     */
    public InitialDirContext getMailDominoContext() throws NamingException,
            ConnectException
    {
        if (mailContext == null || isDisconnected(mailContext))
        {
            final Hashtable<String, String> env = new Hashtable<String, String>(5, (float) 0.75);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            // The URL carries a base scope and a person filter after the host part.
            env.put(Context.PROVIDER_URL,
                    "ldap://" + getSource().getUrlConnexion() + "/??base?(objectClass=person)");
            env.put(Context.SECURITY_AUTHENTICATION, "none");
            mailContext = new InitialDirContext(env);
        }
        if (isDisconnected(mailContext))
        {
            throw new ConnectException("Unable to connect to ldap");
        }
        return mailContext;
    }

    /**
     * Subtree search with given name and surname as substrings, e.g. "Jean" and "Dupont" give
     * (&(givenname=*Jean*)(sn=*Dupont*)).
     */
    protected NamingEnumeration<SearchResult> searchMailByGivenName(
            final String firstName, final String lastName) throws NamingException,
            ConnectException
    {
        final InitialDirContext domino = getMailDominoContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return domino.search(getSource()
                .getInitDirCtx(), "(&(givenname=*" + escapeLdapFilter(firstName) + "*)(sn=*"
                + escapeLdapFilter(lastName) + "*))", constraints);
    }

    /**
     * Fallback search on the mail attribute with both names in order, e.g. "Jean" and "Dupont"
     * give mail=*Jean*Dupont*.
     */
    protected NamingEnumeration<SearchResult> searchMailByMailbox(
            final String firstName, final String lastName) throws NamingException,
            ConnectException
    {
        final InitialDirContext domino = getMailDominoContext();
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return domino.search(getSource()
                .getInitDirCtx(), "mail=*" + escapeLdapFilter(firstName) + "*"
                + escapeLdapFilter(lastName) + "*", constraints);
    }

    /**
     * Uses the substring search.
     */
    protected NamingEnumeration<SearchResult> searchUser(final User user,
            final Message message) throws NamingException, ConnectException
    {
        return searchUser(user, message, false);
    }

    /**
     * Builds the filter from the given name, surname and login of user and searches the subtree.
     * The search starts at the user's level when one is set, or at the _Utilisateurs unit
     * otherwise.
     */
    protected NamingEnumeration<SearchResult> searchUser(final User user,
            final Message message, boolean exact) throws NamingException, ConnectException
    {
        final String firstName = user.getPrenom();
        final String lastName = user.getNom();
        final String login = user.getLogin();
        message.addText("Connection au serveur LDAP...");
        final InitialDirContext ad = getUserLdapContext();
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String nodeName = "OU=_Utilisateurs," + getSource().getSchema();
        if (user.getNiveau() != null)
            nodeName = user.getNiveau().getId();
        
        // A field that is null or exactly "*" is left out of both filter forms.
        String filter = "*";
        String filterLogin = "*";
        String filterExact = "";
        if (firstName != null && !firstName.equals("*"))
        {
            filter += escapeLdapFilter(firstName) + "*";
            filterExact += "(givenname=" + escapeLdapFilter(firstName) + ")";
        }
        if (lastName != null && !lastName.equals("*"))
        {
            filter += escapeLdapFilter(lastName) + "*";
            filterExact += "(sn=" + escapeLdapFilter(lastName) + ")";
        }
        if (login != null && !login.equals("*"))
        {
            filterLogin += escapeLdapFilter(login) + "*";
            filterExact += "(sAMAccountName=" + escapeLdapFilter(login) + ")";

        }
        message.addText("Execution de la recherche...: " + filter);
        String adFilter = "";

        // Exact example: given name "Jean", surname "Dupont", no login gives
        // (&(objectClass=person)(givenname=Jean)(sn=Dupont)). With no fields at all it is
        // (&(objectClass=person)), which matches every person under the base.
        if (exact)
        {
            adFilter = "(&(objectClass=person)" + filterExact + ")";
        }
        else
        {
            // Exemple (&(objectClass=person)(cn=*ZZ*)(sAMAccountName=*zz*))
            adFilter = "(&(objectClass=person)(cn=" + filter + ")(sAMAccountName="
                    + filterLogin + "))";
        }
        Log.getCurrent().info("Run " + adFilter + " on " + nodeName);
        return ad.search(nodeName, adFilter,
                constraints);
    }
    
    
  
    /**
     * Loads every person under _Utilisateurs as a map keyed by login. No mail or applications are
     * read, but managers still are, by buildUser's recursion.
     */
    public HashMap<String, User> searchAllUser(final Message message)  throws Exception
    {
        message.addText("Connection au serveur LDAP...");
        final InitialDirContext ad = getUserLdapContext();
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String nodeName = "OU=_Utilisateurs," + getSource().getSchema();
        HashMap<String, User> usersByLogin = new HashMap<String, User>();
        final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // One search per letter or digit prefix of the account name: "a*", "b*", up to "9*", 36
        // searches in all. Each search returns a smaller result set than a single search would.
        for ( int n = 0; n < ALPHABET.length(); n++) 
        {
            String filterLogin = ALPHABET.substring(n, n + 1).toLowerCase();
            String adFilter = "(&(objectClass=person)(sAMAccountName=" + filterLogin + "*))";
            Log.getCurrent().info("Run " + adFilter + " on " + nodeName);
            NamingEnumeration<SearchResult> adResults =  ad.search(nodeName, adFilter, constraints);
            while (adResults != null && adResults.hasMoreElements()) 
            {
                SearchResult result = adResults.nextElement();
                message.addText("" + result);
                Attributes adAttrs = result.getAttributes();
                if (adAttrs != null) 
                {
                    final User user = buildUser(message, false, false, -1, adAttrs);
                    // The first user built for a login is kept; a later entry with the same login
                    // is ignored.
                    if (user != null && !usersByLogin.containsKey(user.getLogin()))
                       usersByLogin.put(user.getLogin(), user);
                    
                }
            }
        }
		
        return usersByLogin;
    }

    
    
    

    /**
     * Returns the service-account connection, rebuilding it on first use or after the probe fails.
     * A rebuilt connection that still fails the probe raises ConnectException.
     */
    protected InitialDirContext getUserLdapContext() throws NamingException,
            ConnectException
    {
        if (userContext == null || isDisconnected(userContext))
        {
            final Hashtable<String, String> env = new Hashtable<String, String>(5, (float) 0.75);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, getSource().getServerURL());
            userContext = new InitialDirContext(env);
            // The account and password are added to the environment after the context is created.
            userContext.addToEnvironment(Context.SECURITY_PRINCIPAL, getSource()
                    .getUser());
            userContext.addToEnvironment(Context.SECURITY_CREDENTIALS, getSource()
                    .getPassword());
        }
        if (isDisconnected(userContext))
        {
            throw new ConnectException("Unable to connect to ldap");
        }
        return userContext;
    }

    /**
     * Every directory setting comes from the source registered in LDapFactory, read again on each
     * call.
     */
    public LDAPSource getSource()
    {
        return LDapFactory.getInstance().getLDAPSource();
    }

    /**
     * Returns the first value as text, or null when the attribute is missing; a present attribute
     * whose first value is null yields the text "null".
     */
    protected String readAttribute(final Attributes attrs, String name) throws NamingException
    {
        final Attribute attribute = attrs.get(name);
        if (attribute == null)
            return null;
        return "" + attribute.get();
    }

    /**
     * Returns the raw enumeration of every value, or null when the attribute is missing; buildUser
     * stores it as the memberOf list.
     */
    protected NamingEnumeration<?> readAttributeAll(final Attributes attrs, String name) 
     		    throws NamingException
    {
        final Attribute attribute = attrs.get(name);
        if (attribute == null)
            return null;
        return attribute.getAll();
    }
    
    
    /**
     * Collects every value as text into a new list, or returns null when the attribute is missing,
     * so callers can tell absent from empty.
     */
    protected Collection<String> readMultiAttribute(final Attributes attrs, String name)
            throws NamingException
    {
        final Attribute attribute = attrs.get(name);
        if (attribute == null)
            return null;
        final ArrayList<String> s = new ArrayList<String>();
        NamingEnumeration<?> all = attribute.getAll();
        while (all.hasMoreElements())
        {
            final Object next = all.next();
            s.add(next + "");
        }
        return s;
    }

    /**
     * Same as readMultiAttribute but returns an array.
     */
    protected String[] readAttributes(Attributes attrs, String name) throws NamingException
    {
        Attribute attribute = attrs.get(name);
        if (attribute == null)
            return null;
        final List<String> attr = new ArrayList<String>();
        for (final Enumeration vals = attribute.getAll(); vals.hasMoreElements();)
        {
            final String v = "" + vals.nextElement();
            attr.add(v);
        }
        return attr.toArray(new String[] {});
    }

    /**
     * Replaces one attribute of the entry at nameSpace with a single value in its own server call;
     * attrs is not used.
     */
    protected void updateAttribute(String nameSpace, Attributes attrs, String name,
            String value) throws Exception
    {
        getUserLdapContext().modifyAttributes(
                nameSpace,
                new ModificationItem[] { new ModificationItem(
                        DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(name,
                                value)) });
    }

    /**
     * Clears the attribute with a replace, then adds each value in a separate request. An empty
     * collection only clears it, and a failure midway leaves the values added so far.
     */
    protected void updateMultipleAttribute(String nameSpace, Attributes attrs, String name,
            final Collection<String> values) throws Exception
    {
        getUserLdapContext().modifyAttributes(
                nameSpace,
                new ModificationItem[] { new ModificationItem(
                        DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(name, null)) });

        for (final String value : values)
        {
            getUserLdapContext().modifyAttributes(
                    nameSpace,
                    new ModificationItem[] { new ModificationItem(
                            DirContext.ADD_ATTRIBUTE, new BasicAttribute(name, value)) });
        }

    }

    /**
     * Writes the editable User fields back to the entry named by its ou, one modification request
     * per attribute. A failing request throws and leaves the earlier writes in place.
     */
    public void updateUser(User user, final Message message) throws Exception
    {
        if (user.getOu() != null)
        {
            final String nodeName = user.getOu();
            // The entry is read first, which fails early if the DN no longer exists before any
            // write is sent.
            final Attributes adAttrs = openUser(nodeName);
            updateAttribute(nodeName, adAttrs, "employeeNumber", user.getMatricule());
            updateAttribute(nodeName, adAttrs, "mail", user.getMel());
            updateAttribute(nodeName, adAttrs, "mobile", user.getTelephonePortable());
            updateAttribute(nodeName, adAttrs, "ipPhone", user.getTelephoneInterne());
            updateAttribute(nodeName, adAttrs, "facsimileTelephoneNumber", user.getFax());
            updateAttribute(nodeName, adAttrs, "physicalDeliveryOfficeName", user.getSite() != null ? user.getSite().getId()
                    : null); 
            updateAttribute(nodeName, adAttrs, "company", user.getSociete() != null ? user.getSociete().getId()
                    : null); 
            updateAttribute(nodeName, adAttrs, "division", user.getService());
            updateAttribute(nodeName, adAttrs, "department", user.getDepartment());
            updateAttribute(nodeName, adAttrs, "title", user.getFonction());
            
            updateAttribute(nodeName, adAttrs, "streetAddress", user.getAdressePostale());
            updateAttribute(nodeName, adAttrs, "postalCode", user.getCodePostal());
            updateAttribute(nodeName, adAttrs, "l", user.getVille());           
            
            
            // Les autres mels sont stockés en texte, un par ligne
            ArrayList<String> mels = new ArrayList<String>();
            if (user.getAutresMel() != null)
            {
                // Blank lines produce no tokens, so "a\n\nb" writes two mailboxes.
                final StringTokenizer st = new StringTokenizer(user.getAutresMel(), "\n");
                while (st.hasMoreTokens())
                    mels.add(st.nextToken());
            }
            updateMultipleAttribute(nodeName, adAttrs, "otherMailbox", mels);
            updateAttribute(nodeName, adAttrs, "telephoneNumber", user.getTelephoneFixe());
            // The manager is stored as the manager's ou, which buildUser sets to its DN.
            updateAttribute(nodeName, adAttrs, "manager", user.getResponsableHierarchique() != null ? user
                    .getResponsableHierarchique().getOu()
                    + "" : null);
            return;
        }
        // A User that was not read from the directory has no ou and cannot be written.
        throw new RuntimeException("Allow update only from OU");
    }

     /**
      * Reads all attributes of the entry at the given DN through the service-account connection.
      */
     public Attributes openUser(final String nodeName) throws NamingException,
     ConnectException
     {
         final InitialDirContext ad = getUserLdapContext();
         return ad.getAttributes(nodeName);
     }

    /**
     * True when any memberof value contains "Groupe_GENERIC" as a substring, in any position of
     * the DN.
     */
    protected boolean hasGenericRole(final Attributes attrs) throws NamingException
    {
        final Attribute attribute = attrs.get("memberof");
        if (attribute == null)
            return  false;
        final NamingEnumeration<?> all = attribute.getAll();
        while (all.hasMoreElements())
        {
            final String cn = String.valueOf(all.nextElement());
            if (cn.indexOf("Groupe_GENERIC") != -1)
                return true;

        }
        return  false;
    }
    
    // Sonde la connexion : un nom invalide signifie que le serveur répond encore
    protected boolean isDisconnected(DirContext ctx)
    {
        try
        {
            // Any other naming error, such as a broken connection, counts as disconnected; the
            // context getters then rebuild.
            ctx.getAttributes("disconnected");
            return false;
        }
        catch (InvalidNameException e)
        {
            return false;
        }
        catch (NamingException e)
        {
            return true;
        }
    }

    /**
     * Plain lookup by DN in the current cache; it never triggers a reload.
     */
    public Level getNiveauById(String codeSite)
    {
       return niveaux.get(codeSite);
    }
    
    /**
     * Checks a login and password by finding the user's DN with the service account, then binding
     * as that DN.
     */
    public boolean isLogon (final String login,final String pass) throws  ConnectException, NamingException
    {
        // This call is outside the try, so a lost service connection raises ConnectException
        // instead of returning false.
        InitialDirContext ad = getUserLdapContext();
        try
        {
            // Un mot de passe vide donnerait une connexion anonyme acceptée par le serveur
            if (pass == null || pass.isEmpty())
                return false;
           
            String[] attributeFilter = { "sAMAccountName" };
            SearchControls sc = new SearchControls();
            sc.setReturningAttributes(attributeFilter);
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String searchFilter = "(sAMAccountName="+escapeLdapFilter(login)+")";
            // Only the first match is used.
            NamingEnumeration<SearchResult> results = ad.search("OU=_Utilisateurs," + getSource().getSchema(), searchFilter, sc);
            if (!results.hasMore()) 
                return false;
            
            SearchResult result = results.next();
            // The full DN of the match becomes the bind principal.
            String distinguishedName = result.getNameInNamespace();
            Properties authEnv = new Properties();
            authEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            authEnv.put(Context.PROVIDER_URL, getSource().getServerURL());
            authEnv.put(Context.SECURITY_PRINCIPAL, distinguishedName);
            authEnv.put(Context.SECURITY_CREDENTIALS, pass);
            // Building this context performs the bind with the given password; a rejected password
            // throws and ends in the catch below.
            @SuppressWarnings("unused")
			DirContext authenticatedContext = new InitialDirContext(authEnv);
            try
            {
                authenticatedContext.close();
            }
            catch (NamingException e)
            {
            }
            System.out.println("Authentication successful");
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including a wrong password or a search error, reads as a refused logon.
            return false;
        }
      
    }

    // Echappe les caractères spéciaux d'une valeur de filtre LDAP
    private static String escapeLdapFilter(final String value)
    {
        // Null passes through as null, so callers that concatenate it get the text "null".
        if (value == null)
            return null;
        final StringBuilder sb = new StringBuilder();
        // Each filter metacharacter becomes a backslash and two hex digits: "Du*pont(" becomes
        // "Du\2apont\28". Every other character is copied as is.
        for (final char c : value.toCharArray())
        {
            switch (c)
            {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
   
}
