/*
 * Holds the criteria and results of a user search shown as a transient form. When its "Rechercher"
 * action runs, the prenom, nom, login and optional niveau fields are copied into a User template,
 * AnnuaireProcess is asked for matching users, and the matches are stored in resultatRecherche.
 * setupConstraints builds the form hints: results are uneditable unless type is Edit, and in
 * Choose mode each current result gets a "Choisir" action that records that user and exits.
 * getNiveaux feeds the level selector with the level tree flattened into one list.
 */
package net.sf.elvono.annuaire.process;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.engine.ProcessManager;
import net.sourceforge.valvovio.annotations.DisplayConstraints;

/**
 * Recherche d'un utilisateur
 */
@TransientEntity
public class SearchUserFromLDAP {

    /** Prénom */
    private String prenom;
    /** Nom */
    private String nom;
    /** Login */
    private String login;
    /** Niveau */
    private Level niveau;
    /** Type */
    private Mode type;

    /**
     * Type de fonctionnement
     */
    public static enum Mode {
        /** Consultation */
        View,
        /** Edition */
        Edit,
        /** Choix d'un utilisateur */
        Choose
    };

    /** Résultat de la recherche */
    private Collection<User> resultatRecherche = new ArrayList<User>();

    /**
     * Utilisateur choisi
     */
    private User utilisateurChoisi;

    /**
     * @return prenom.
     */
    public String getPrenom() {
        return prenom;
    }

    /**
     * @param prenom
     *            prenom à définir.
     */
    public void setPrenom(final String prenom) {
        this.prenom = prenom;
    }

    /**
     * @return nom.
     */
    public String getNom() {
        return nom;
    }

    /**
     * @param nom
     *            nom à définir.
     */
    public void setNom(final String nom) {
        this.nom = nom;
    }

    /**
     * @return login.
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login
     *            login à définir.
     */
    public void setLogin(final String login) {
        this.login = login;
    }

    /**
     * @return niveau.
     */
    @Choice(value = net.sf.elvono.crud.annotations.gui.Choice.Mode.SELECTION, dependanceValuesProperty = "getNiveaux")
    public Level getNiveau() {
        return niveau;
    }

    /**
     * @param niveau
     *            niveau à définir.
     */
    public void setNiveau(final Level niveau) {
        this.niveau = niveau;
    }

    /**
     * Liste des niveaux possibles
     * 
     * @return la liste des {@link Level} possible.
     */
    @Visibilities.Hidden
    public Collection<Level> getNiveaux() {
        // Any exception while loading the base levels is logged and the list built so far is
        // returned, so the selector shows fewer choices instead of failing.
        ArrayList<Level> n = new ArrayList<Level>();
        try {
            Collection<Level> niveax = AnnuaireProcess.getInstance().getNiveauxDeBase();
            extract(n, niveax);
        } catch (final Exception e) {
            Log.getCurrent().error("", e);
        }
        return n;
    }

    /**
     * Préparation de la liste des niveaux
     * 
     * @param n
     *            liste
     * @param niveax
     *            niveaux
     */
    public void extract(final ArrayList<Level> n, final Collection<Level> niveax) {
        // Null or empty child collections end the recursion. Levels are added depth-first, parent
        // before children: a root A with children B and C, where B has child D, gives A, B, D, C.
        if (niveax == null || niveax.size() == 0) {
            return;
        }
        for (final Level v : niveax) {
            n.add(v);
            extract(n, v.getChilds());
        }
    }

    @DisplayConstraints
    @Transient
    @Visibilities.Hidden
    public void setupConstraints(final Hints hints, final DisplayMode mode, final Finder finder) {
        // A null type also counts as not Edit, so the result list is uneditable in View, Choose
        // and unset modes.
        if (type != Mode.Edit) {
            // on est en consultation on assure l'uneditable
            hints.addPropertyHint("getResultatRecherche", Hints.PropertyHint.UNEDITABLE);
        }
	hints.addAction(new Action("Rechercher", new CrudCommand() {
            @Override
            public Transition run(final CrudEvent event) throws Exception {
        	// Each search starts from a new list, so earlier results are dropped rather than
        	// appended to.
        	resultatRecherche = new ArrayList<User>();
        	
                final User toFind = new User();
                toFind.setPrenom(prenom);
                toFind.setNom(nom);
                toFind.setLogin(login);
                // The level criterion is set only when one was selected; otherwise the template
                // keeps whatever level a new User has.
                if (niveau != null) {
                    toFind.setNiveau(niveau);
                }
                
                // The search uses the current process status and asks for at most 50 users, which
                // are copied into the new result list.
                for (final User user : AnnuaireProcess.getInstance().findUsers(toFind, ProcessManager.getCurrentProcess().getStatus() , false, false, 50)) {
                    resultatRecherche.add(user);
                }
                return BasicActions.Start;
            }
        }, new String[0]));
        // This loop reads resultatRecherche as it is when the hints are built, so "Choisir"
        // actions only exist for results from a search that has already run.
        if (type == Mode.Choose) {
            for (final User user : resultatRecherche) {
                final Hints h = hints.getOrCreateChildHints(user);
                h.addAction(new Action("Choisir", new CrudCommand() {
                    @Override
                    public Transition run(final CrudEvent event) throws Exception {
                        // Each action captures the user of its own iteration; the chosen user then
                        // stays available through getUtilisateurChoisi.
                        setUtilisateurChoisi(user);
                        return BasicActions.Exit;
                    }
                }, new String[0]));
            }
        }
    }

    /**
     * @return resultatRecherche.
     */
    public Collection<User> getResultatRecherche() {
        return resultatRecherche;
    }

    /**
     * @param resultatRecherche
     *            resultatRecherche à définir.
     */
    public void setResultatRecherche(final Collection<User> resultatRecherche) {
        this.resultatRecherche = resultatRecherche;
    }

    /**
     * @return utilisateurChoisi.
     */
    @Visibilities.Uneditable
    @Visibilities.Hidden
    public User getUtilisateurChoisi() {
        return utilisateurChoisi;
    }

    /**
     * @param utilisateurChoisi
     *            utilisateurChoisi à définir.
     */
    public void setUtilisateurChoisi(final User utilisateurChoisi) {
        this.utilisateurChoisi = utilisateurChoisi;
    }

    /**
     * @return type.
     */
    @Visibilities.Uneditable
    public Mode getType() {
        return type;
    }

    /**
     * @param mode
     *            type à définir.
     */
    public void setType(final Mode mode) {
        // The mode decides both whether results are editable and whether "Choisir" actions are
        // offered, so it must be set before setupConstraints is called.
        this.type = mode;
    }
}
