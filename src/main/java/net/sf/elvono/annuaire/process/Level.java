package net.sf.elvono.annuaire.process;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Id;
import javax.persistence.Transient;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sourceforge.valvovio.annotations.Order;

/**
 * Gestion des niveaux hiérarchiques
 */
@TransientEntity
@DefaultChoice(display = Choice.Display.COMBO)
public class Level {
    /** Identifiant */
    private String id;
    /** Nom du niveau */
    private String name;
    /** Niveau parent */
    private Level parent;
    /** Liste des niveaux enfants */
    private Collection<Level> childs = new ArrayList<Level>();
    /** profondeur */
    private Integer depth;

    /**
     * Constructeur par défaut
     */
    public Level() {
	super();
    }

    /**
     * Construit avec les attributs initialisés
     * @param id
     * @param nom
     * @param profondeur
     */
    public Level(final String id, final String nom, final int profondeur) {
	this();
	setId(id);
	setName(nom);
	setDepth(profondeur);
    }

    /**
     * @return id.
     */
    @Id
    @Order(100)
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
     * @return parent.
     */
    @Visibilities.InList
    @Order(200)
    public Level getParent() {
        return parent;
    }

    /**
     * @param parent
     *            parent à définir.
     */
    public void setParent(final Level parent) {
        this.parent = parent;
    }

    /**
     * @return name.
     */
    @Order(300)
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
     * @return libelle.
     */
    @Visibilities.InList
    @Visibilities.InLabel
    @Visibilities.InSelect
    @Visibilities.InTitle
    @Transient
    @Order(400)
    public String getLibelle() {
	// Each depth step prefixes one " &nbsp;&nbsp; " before the name, so depth 2 gives two prefixes
	// and then the name; a null, zero or negative depth gives the bare name.
	StringBuffer sb = new StringBuffer();
	if (depth!=null) {
	    for (int i = 0; i < depth; i++) {
		sb.append(" &nbsp;&nbsp; ");
	    }
	}
	// A null name is appended as the text "null".
	sb.append(name);
	return sb.toString();
    }

    /**
     * @return childs.
     */
    @Order(500)
    public Collection<Level> getChilds() {
        return childs;
    }

    /**
     * @param enfants
     *            childs à définir.
     */
    public void setChilds(final Collection<Level> enfants) {
        // Keeps the given collection itself, so addChilds and removeChilds change the caller's
        // collection; after a null, both throw.
        childs = enfants;
    }
    
    /**
     * Ajout d'un enfant
     * @param enfant
     */
    public void addChilds(final Level enfant) {
	// Only the child list changes: the child's parent and depth are not set here and must be kept
	// in step by the caller.
	childs.add(enfant);
    }
    
    /**
     * Retire l'enfant
     * @param enfant
     */
    public void removeChilds(final Level enfant) {
	childs.remove(enfant);
    }

    @Override
    public String toString() {
	// Only the name is shown, so two levels with the same name print alike.
	return "N:"+name;
    }

    /**
     * @return the depth
     */
    @Order(600)
    public Integer getDepth() {
        return depth;
    }

    /**
     * @param profondeur the depth to set
     */
    public void setDepth(Integer profondeur) {
        depth = profondeur;
    }
    
}
