package net.sf.elvono.annuaire.process;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Id;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;

/**
 * Sites géographiques
 */
@TransientEntity
@DefaultChoice(display = Choice.Display.COMBO)
public class Site {

    /** Collection des sites */
    private static Map<String, Site> sites;
    /** Id */
    private String id;
    /** Nom */
    private String name;

    /**
     * Constructeur par défaut
     */
    public Site() {
	super();
    }

    /**
     * Construction initialisée
     * 
     * @param id
     * @param nom
     */
    public Site(final String id, final String nom) {
	this();
	// Id and name are trimmed, so a null value throws here.
	setId(id.trim());
	setName(nom.trim());
    }

    /**
     * @return id.
     */
    @Id
    @Visibilities.InList
    @Visibilities.InSelect
    public String getId() {
	return id;
    }

    /**
     * @param id
     *            id à définir.
     */
    public void setId(final String id) {
	this.id = id;
    }

    /**
     * @return name.
     */
    @Visibilities.InList
    @Visibilities.InSelect
    public String getName() {
	return name;
    }

    /**
     * @param nom
     *            name à définir.
     */
    public void setName(final String nom) {
	name = nom;
    }

    /**
     * Liste des sites
     * 
     * @param tbsites
     *            tableau des sites
     * @return {@link Collection} de {@link Site}.
     */
    public static Collection<Site> values(final String[][] tbsites) {
	// The cache is filled only once, from the first table given; later calls ignore their table.
	// Each row needs at least two non-null entries.
	if (sites == null) {
	    sites = new LinkedHashMap<String, Site>();
	    for (final String[] s : tbsites) {
		// A repeated id replaces the earlier site but keeps its first position in the order.
		add(sites, new Site(s[0], s[1]));
	    }
	}
	return sites.values();
    }

    /**
     * Ajoute au stock
     * 
     * @param sites
     * @param site
     */
    private static void add(final Map<String, Site> sites, final Site site) {
	sites.put(site.getId(), site);
    }

    /**
     * Recherche du site
     * 
     * @param code
     *            code du site
     * @param tbsites
     *            tableau des sites
     * @return le {@link Site} trouvé ou null
     */
    public static Site findByCode(final String code, final String[][] tbsites) {
	// The cache is filled before the null check, so even a null code loads the table.
	values(tbsites);
	if (code == null) {
	    return null;
	}
	// The lookup is exact: the stored ids are trimmed, but the code is used as given.
	return sites.get(code);
    }
}
