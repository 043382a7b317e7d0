/*
 * Loads the role patterns configured for applications, either as a map of role groups or as flat
 * arrays of patterns. The public EJBFactory overloads each open a PassportFactory transaction on
 * the factory's source and hand its DataAccessLayer to the Finder-based overloads, which run the
 * lookups. Map keys join a label and a reference with SEPARATOR, and each inner value is a line's
 * formatted pattern. An application or role that is not found gives null, usually with a warning
 * in the log.
 */
package net.sf.elvono.crud.passapplication;

import java.util.HashMap;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.security.PatternedRole;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.passport.PassportFactory;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.SimpleTransaction;

/**
 * Classe qui charge les profils et les droits des applications
 */

public class PassUtils {
	/**
	 * Joins label and reference in map keys, so a role labelled "Admin" with reference "ADM"
	 * becomes the key "Admin|ADM".
	 */
	public static final String SEPARATOR = "|";

	/**
	 * @param application
	 *            code de l'application
	 * @param dao
	 *            objet DAO
	 * @return roles de l'application, par groupe
	 */
	public static HashMap<String, HashMap<String, PatternedRole>> getAdminProfiles(final String application,
			final EJBFactory dao) {

		// Starts from an empty map and applies no limitation, so every role of the application is
		// returned, or null if the application is not found.
		return PassportFactory.getInstance(dao.getSource()).execute(true,
				new SimpleTransaction<HashMap<String, HashMap<String, PatternedRole>>>() {
					@Override
					protected HashMap<String, HashMap<String, PatternedRole>> execute(DataAccessLayer t) throws Exception {
						HashMap<String, HashMap<String, PatternedRole>> result = new HashMap<String, HashMap<String, PatternedRole>>();
						return getAppProfiles(application, t, result);
					}
				});
	}

	/**
	 * Only roles whose reference appears in limitations are kept; a null list keeps them all.
	 */
	public static HashMap<String, HashMap<String, PatternedRole>> getAdminProfiles(final String application,
			final EJBFactory dao, final List<String> limitations) {

		return PassportFactory.getInstance(dao.getSource()).execute(true,
				new SimpleTransaction<HashMap<String, HashMap<String, PatternedRole>>>() {
					@Override
					protected HashMap<String, HashMap<String, PatternedRole>> execute(DataAccessLayer t) throws Exception {
						HashMap<String, HashMap<String, PatternedRole>> result = new HashMap<String, HashMap<String, PatternedRole>>();
						return getAppProfiles(application, t, result, limitations);
					}
				});
	}

	private static HashMap<String, HashMap<String, PatternedRole>> getAppProfiles(String application, DataAccessLayer dao,
			HashMap<String, HashMap<String, PatternedRole>> result) {
		// A null limitation list means no filtering.
		return getAppProfiles(application, dao, result, null);
	}

	/**
	 * Fills and returns the caller's map rather than a copy, so results from several applications
	 * can pile up in it. If the application is unknown it returns null and leaves the map
	 * untouched. A group key that repeats replaces the earlier group, and a line key that repeats
	 * within a role replaces the earlier pattern.
	 */
	private static HashMap<String, HashMap<String, PatternedRole>> getAppProfiles(String application, DataAccessLayer dao,
			HashMap<String, HashMap<String, PatternedRole>> result, List<String> limitations) {
		PassApplication pa = dao.findUnique(new PassApplication(application));
		if (pa == null) {
			Log.getCurrent()
					.warn("Application codée [" + application + "] mal configurée dans PassApplication. Veuillez vérifier");
			return null;
		}
		for (PassApplicationRole role : pa.getPassApplicationRoles()) {
			// An empty list, unlike null, skips every role.
			if (limitations != null)
				if (!limitations.contains(role.getReference())) {
					continue;
				}
			String group = role.getLibelle() + SEPARATOR + role.getReference();
			HashMap<String, PatternedRole> patt = new HashMap<String, PatternedRole>();
			for (PassApplicationRoleLine ligne : role.getPassApplicationRoleLines()) {
				patt.put(ligne.getLibelle() + SEPARATOR + ligne.getReference(), ligne.getFormattedPattern());
			}
			result.put(group, patt);
		}
		return result;
	}

	/**
	 * @param applications
	 *            tableau de codes d'application
	 * @param dao
	 *            objet DAO
	 * @return roles des applications fournies, par groupe
	 */
	public static HashMap<String, HashMap<String, PatternedRole>> getAdminProfiles(final String[] applications,
			final EJBFactory dao) {
		return getAdminProfiles(applications, dao, null);
	}

	/**
	 * @param applications
	 *            tableau de codes d'application
	 * @param dao
	 *            objet DAO
	 * @return roles des applications fournies, par groupe
	 */
	public static HashMap<String, HashMap<String, PatternedRole>> getAdminProfiles(final String[] applications,
			final EJBFactory dao, final List<String> limitations) {
		// All applications share one transaction and one map, so a group key found in a later
		// application replaces the same key from an earlier one.
		return PassportFactory.getInstance(dao.getSource()).execute(true,
				new SimpleTransaction<HashMap<String, HashMap<String, PatternedRole>>>() {
					@Override
					protected HashMap<String, HashMap<String, PatternedRole>> execute(DataAccessLayer t) throws Exception {
						HashMap<String, HashMap<String, PatternedRole>> result = new HashMap<String, HashMap<String, PatternedRole>>();
						for (String application : applications) {
							// une application mal configurée ne doit pas perdre les profils déjà chargés
							HashMap<String, HashMap<String, PatternedRole>> appResult = getAppProfiles(application, t, result, limitations);
							// appResult is the very map passed in whenever it is not null, so this
							// keeps the same accumulated map.
							if (appResult != null) {
								result = appResult;
							}
						}
						return result;
					}
				});
	}

	/**
	 * @param application
	 * @param dao
	 * @param groupRole
	 * @return liste des droits
	 */
	public static PatternedRole[] getAppProfiles(final String application, final EJBFactory dao, final String groupRole) {
		return PassportFactory.getInstance(dao.getSource()).execute(true, new SimpleTransaction<PatternedRole[]>() {
			@Override
			protected PatternedRole[] execute(DataAccessLayer t) throws Exception {
				return getAppProfiles(application, t, groupRole);
			}
		});
	}

	/**
	 * @param dao
	 * @param groupRole
	 * @return liste des droits
	 */
	public static PatternedRole[] getAppProfiles(final EJBFactory dao, final String groupRole) {
		return PassportFactory.getInstance(dao.getSource()).execute(true, new SimpleTransaction<PatternedRole[]>() {
			@Override
			protected PatternedRole[] execute(DataAccessLayer t) throws Exception {
				return getAppProfiles(t, groupRole);
			}
		});
	}

	/**
	 * Looks up the role by application and group. It returns null if either is missing, but logs a
	 * warning only for a missing role.
	 */
	public static PatternedRole[] getAppProfiles(String application, Finder dao, String groupRole) {
		PassApplication pa = dao.findUnique(new PassApplication(application));
		if (pa != null) {
			PassApplicationRole par = dao.findUnique(new PassApplicationRole(pa, groupRole));
			if (par != null) {
				return getRoles(par);
			} else
				Log.getCurrent()
						.warn("************* Rôle(1) non trouvé ! Vérifier le groupe " + groupRole + " *************");

		}
		return null;
	}

	public static PatternedRole[] getAppProfiles(Finder dao, String groupRole) {
		// A null or empty group returns null at once, without a query or a warning.
		if (groupRole != null && groupRole.length() > 0) {
			// The role is searched with no application set, unlike the overload that takes an
			// application code.
			PassApplicationRole par = dao.findUnique(new PassApplicationRole(null, groupRole));
			if (par != null) {
				return getRoles(par);
			} else
				Log.getCurrent()
						.warn("************* Rôle(2) non trouvé ! Vérifier le groupe " + groupRole + " *************");

		}
		return null;
	}

	/**
	 * Gives one pattern per role line, in the order the line collection iterates; a role with no
	 * lines gives an empty array.
	 */
	private static PatternedRole[] getRoles(PassApplicationRole par) {
		int row = 0;
		PatternedRole[] roles = new PatternedRole[par.getPassApplicationRoleLines().size()];
		for (PassApplicationRoleLine ligne : par.getPassApplicationRoleLines()) {
			roles[row] = ligne.getFormattedPattern();
			row++;
		}
		return roles;
	}

	/**
	 * @param application
	 * @param dao
	 * @return liste des droits
	 */
	public static PatternedRole[] getAppProfiles(final String application, final EJBFactory dao) {
		return PassportFactory.getInstance(dao.getSource()).execute(true, new SimpleTransaction<PatternedRole[]>() {
			@Override
			protected PatternedRole[] execute(DataAccessLayer t) throws Exception {
				return getAppProfiles(application, t);
			}
		});
	}

	/**
	 * Returns null when the application or its role list is not found. An application whose list
	 * holds no roles gives an empty array.
	 */
	public static PatternedRole[] getAppProfiles(String application, Finder dao) {
		PassApplication pa = dao.findUnique(new PassApplication(application));
		if (pa != null) {
			List<PassApplicationRole> lpar = dao.findSome(new PassApplicationRole(pa));
			if (lpar != null) {
				// Starts from an empty array so that concat always has a non-null base to build
				// on.
				PatternedRole[] list_roles = new PatternedRole[0];
				for (PassApplicationRole par : lpar) {
					list_roles = PatternedRole.concat(getRoles(par), list_roles);
				}
				return list_roles;
			}
		}
		return null;
	}
}
