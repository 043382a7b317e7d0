/*
 * A user record for a directory screen: its getters carry annotations that place each property in
 * a list column, a header or a tabbed view, in a set order, and attach an attribute name. Site and
 * company choices come from row arrays given through setListSites and setListSocietes.
 * Applications are kept in a map keyed by each application's getOu value. Users sort by nom, then
 * prenom. setupConstraints adds warning styles and, in edition mode, two actions: one picks a
 * manager through a search conversation and writes the choice back here, and one saves the user
 * through AnnuaireProcess.
 */
package net.sf.elvono.annuaire.process;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.persistence.Id;
import javax.persistence.Transient;

import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.View;
import net.sf.elvono.crud.annotations.gui.Views;
import net.sf.elvono.crud.annotations.gui.Visibilities.Hidden;
import net.sf.elvono.crud.annotations.gui.Visibilities.InEdit;
import net.sf.elvono.crud.annotations.gui.Visibilities.InList;
import net.sf.elvono.crud.annotations.gui.Visibilities.InView;
import net.sf.elvono.crud.annotations.gui.Visibilities.Uneditable;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.EmptyFactory;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

@TransientEntity
@Views({
// The parent values build a tree: Entete holds the tabbed Données view, which holds Données
// Principales and Données Secondaires. The view values in the getters' @InView and @InEdit
// annotations refer to these names.
@View(name = "Entete", layout = Layout.Default, width = 2, multicolumn = 2, attributes = {PresentationChild.Attributes.HIDE_LABEL}),
@View(name = "Données", layout = Layout.Tabbed, width = 2, multicolumn = 1, attributes = {PresentationChild.Attributes.HIDE_LABEL}, parent="Entete"),
@View(name = "Données Principales", layout = Layout.Default, width = 1, multicolumn = 1, attributes = {PresentationChild.Attributes.HIDE_LABEL}, parent="Données"),
@View(name = "Données Secondaires", layout = Layout.Default, width = 1, multicolumn = 1, attributes = {PresentationChild.Attributes.HIDE_LABEL}, parent="Données")
})
public class User implements Comparable<User> {

	private String login;

	private String prenom;

	private String nom;

	private String telephoneFixe;

	private String telephonePortable;

	private String telephoneInterne;

	private String fax;

	private String mel;

	private String autresMel;

	private String matricule;

	private User responsableHierarchique;

	private String adressePostale;

	private String codePostal;

	private String ville;

	// Stays null until the first addApplication call; getApplications treats null as empty.
	private Map<String, Application> applications;

	private Level niveau;

	private String id;

	private String ou;

	private Site site;

	private String libreSite;

	private Company societe;

	private String libreSociete;

	private String service;

	private String department;

	private String fonction;

	// Kept as the enumeration object itself, so it can be walked only once, and a walk through
	// getMembreDe consumes it for every later reader.
	private NamingEnumeration<?> membreDe;

	private String cn;

	private String displayName;

	private String description;

	private String branch;

	// Rows passed unchanged to Site.values by getListeSites; setListSites stores the caller's
	// array reference without copying it.
	private String[][] listSites;

	private String[][] listSocietes;


	@InList
	@Order(90)
	@ADAttribute("sAMAccountName")
	@Uneditable
	@InView(view="Entete")
	@InEdit(view="Entete")
	public String getLogin() {
		return login;
	}

	public void setLogin(final String login) {
		this.login = login;
	}

	@InList
	@Order(100)
	@ADAttribute("givenName")
	@Uneditable
	@InView(view="Entete")
	@InEdit(view="Entete")
	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(final String firstName) {
		this.prenom = firstName;
	}

	@InList
	@Order(200)
	@ADAttribute("sn")
	@Uneditable
	@InView(view="Entete")
	@InEdit(view="Entete")
	public String getNom() {
		return nom;
	}

	public void setNom(final String lastName) {
		this.nom = lastName;
	}

	@InList
	@Order(295)
	@ADAttribute("description")
	@Size(40)
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	@Uneditable
	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}
	
	@Order(298)
	@Hidden
	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	@InList
	@Order(300)
	@ADAttribute("mail")
	@Size(40)
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getMel() {
		return mel;
	}

	public void setMel(final String mel) {
		this.mel = mel;
	}

	// Has no field or setter of its own and reads mel; @Transient marks it as not persisted.
	@Order(310)
	@Transient
	@Uneditable
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getMelTheorique(){
		return mel;
	}

	@InList
	@Order(500)
	@ADAttribute("telephoneNumber")
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getTelephoneFixe() {
		return telephoneFixe;
	}

	public void setTelephoneFixe(final String phone) {
		this.telephoneFixe = phone;
	}

	@InList
	@Order(550)
	@ADAttribute("mobile")
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getTelephonePortable() {
		return telephonePortable;
	}

	public void setTelephonePortable(final String telephonePortable) {
		this.telephonePortable = telephonePortable;
	}

	@InList
	@Order(555)
	@ADAttribute("ipPhone")
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getTelephoneInterne() {
		return telephoneInterne;
	}

	public void setTelephoneInterne(final String telephoneInterne) {
		this.telephoneInterne = telephoneInterne;
	}

	@InList
	@Order(556)
	@ADAttribute("facsimileTelephoneNumber")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	public String getFax() {
		return fax;
	}

	public void setFax(final String fax) {
		this.fax = fax;
	}

	@Order(600)
	@ADAttribute("streetAddress")
	@Size({40, 2})
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	public String getAdressePostale() {
		return adressePostale;
	}

	public void setAdressePostale(final String adressePostale) {
		this.adressePostale = adressePostale;
	}

	@Order(610)
	@ADAttribute("postalCode")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	public String getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(final String codePostal) {
		this.codePostal = codePostal;
	}

	@Order(620)
	@ADAttribute("l")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	public String getVille() {
		return ville;
	}

	public void setVille(final String ville) {
		this.ville = ville;
	}

	// Returns the map's live values view, so applications added later show up in it; HashMap gives
	// no fixed order. When nothing was ever added, an immutable empty list comes back.
	@Hidden
	public Collection<Application> getApplications() {
		if (applications == null) {
			return Collections.emptyList();
		}
		return applications.values();
	}

	// Keyed by app.getOu(), so adding a second application with the same getOu value replaces the
	// first one. A null app fails with a NullPointerException at app.getOu().
	public void addApplication(final Application app) {
		if (applications == null) {
			applications = new HashMap<String, Application>();
		}
		applications.put(app.getOu(), app);
	}

	// Orders by nom, then prenom. A null argument, or one with a null nom or prenom at that step,
	// sorts after this user; two users both without a nom (or prenom) go on to the next step.
	public int compareTo(final User o) {
		if (this == o) {
			return 0;
		}
		if (o == null) {
			return -1;
		}
		if (o.getNom() == null && getNom() != null) {
			return -1;
		} else if (getNom() == null && o.getNom() != null) {
			return 1;
		} else {
			// Reaching here with getNom() null means both noms are null, since the branches above
			// handled the case where only one is null. comp is then 0 and the order moves on to
			// prenom.
			final int comp = getNom() == null ? 0 : getNom().compareTo(o.getNom());
			if (comp == 0) {
				if (o.getPrenom() == null && getPrenom() != null) {
					return -1;
				}
				if (getPrenom() == null && o.getPrenom() != null) {
					return 1;
				}
				final int c = getPrenom() == null ? 0 : getPrenom().compareTo(o.getPrenom());
				if (c == 0){
					// With equal nom and prenom, the two hashCode values decide, so two distinct
					// users with the same names still get an order instead of 0.
					return hashCode()-o.hashCode();
				}
				return c;
			}
			return comp;
		}
	}

	@Override
	public String toString() {
		// Null fields print as "null": prenom "a", nom null, niveau null and login "b" give "a
		// null (null) : b".
		return prenom + " " + nom + " (" + niveau + ") : " + login;
	}

	// Marked as the @Id property but also @Hidden; setId stores the given string as is.
	@InList
	@Id
	@ADAttribute("sn")
	@Uneditable
	@Order(value=10)
	@Hidden
	public String getId() {
		return id;
	}

	public void setId(final String completeOu) {
		this.id = completeOu;
	}

	@InList
	@Order(45)
	@Transient
	public Level getNiveauPrecedent(){
		// Without a niveau there is no previous level, so null comes back instead of calling
		// getParent.
		if (niveau == null){
			return null;
		}
		return niveau.getParent();
	}

	@InList
	@Order(50)
	@Uneditable
	public Level getNiveau() {
		return niveau;
	}

	public void setNiveau(final Level niveau) {
		this.niveau = niveau;
	}

	@ADAttribute("employeeNumber")
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	@Order(320)
	public String getMatricule(){
		return matricule;
	}

	public void setMatricule(final String matricule){
		this.matricule = matricule;
	}

	// visibleIfEmpty keeps the field on screen while no manager is set. In edition mode it is set
	// through the "Choisir responsable" action rather than typed.
	@ADAttribute("manager")
	@Uneditable
	@Order(900)
	@InView(view="Données Principales", visibleIfEmpty=true)
	@InEdit(view="Données Principales", visibleIfEmpty=true)
	public User getResponsableHierarchique() {
		return responsableHierarchique;
	}

	public void setResponsableHierarchique(final User managerDn) {
		this.responsableHierarchique = managerDn;
	}

	// Called with the display mode. It adds a warning style to one property, and in EDITION it
	// also registers the manager chooser and the save action.
	@DisplayConstraints
	@Transient
	@Hidden
	public void setupConstraints(final Hints hints, final DisplayMode mode, final Finder finder) {
		if (DisplayMode.LIST == mode) {
			// All three tests must hold: the theoretical mail is non-null, mel is non-null, and
			// the two differ ignoring case. In LIST mode the mel column gets the warning; in other
			// modes the theoretical mail field gets it.
			if ((getMelTheorique() != null) && (!getMelTheorique().equalsIgnoreCase(getMel())) && (getMel() != null)) {
				hints.addPropertyStyle("getMel", Styles.WARNING);
			}
		} else {
			if ((getMelTheorique() != null) && (!getMelTheorique().equalsIgnoreCase(getMel())) && (getMel() != null)) {
				hints.addPropertyStyle("getMelTheorique", Styles.WARNING);
			}
		}
		// Actions are added only in EDITION, so list and read-only views show neither the chooser
		// nor the save button.
		if (DisplayMode.EDITION.equals(mode)) {
			hints.addAction("getResponsableHierarchique", new Action("Choisir responsable", 
					new CrudCommand() {

				@Override
				public Transition run(CrudEvent event) throws Exception {
					// A new search object for each click, in Choose mode; the exit listener below
					// reads its chosen user once the conversation ends.
					final SearchUserFromLDAP r = new SearchUserFromLDAP();
					r.setType(SearchUserFromLDAP.Mode.Choose);
					// Opens the search in edit mode with transient validation turned off, over an
					// EmptyFactory.
					return ViewParamerters.create(new EmptyFactory(), r).
					setStartInEditMode(true).setAllowTransientValidation(false).
					createConversation().setExitListener(new ConversationListener() {
						@Override
						public Transition exit() {
							// Only a non-null choice is copied, so leaving the search without a
							// choice keeps the current manager. User.this writes to the same
							// instance that built these hints.
							if(r.getUtilisateurChoisi()!=null)
								User.this.setResponsableHierarchique(r.getUtilisateurChoisi());
							return BasicActions.Start;
						}
					});

				}
			}));
			hints.addAction(new Action("Enregistrer", new CrudCommand() {
				@Override
				public Transition run(CrudEvent event) throws Exception {
					// Passes this user and the event's status message to the AnnuaireProcess
					// singleton. The run method returns a null transition.
					AnnuaireProcess.getInstance().updateUser(User.this, event.getStatusMessage());
					return null;
				}} ));
		}
	}

	@Uneditable 
	@Order(10000)
	@Hidden
	public String getOu() {
		return ou;
	}

	public void setOu(final String ou) {
		this.ou = ou;
	}

	@Size({40, 10})
	@Order(400)
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	public String getAutresMel() {
		return autresMel;
	}

	public void setAutresMel(final String autresMel) {
		this.autresMel = autresMel;
	}


	@Order(800)
	@ADAttribute("physicalDeliveryOfficeName")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	@Choice(value=Choice.Mode.SELECTION, dependanceValuesProperty = "getListeSites")
	public Site getSite() {
		return site;
	}

	public void setSite(final Site site) {
		this.site = site;
	}

	// Shares the physicalDeliveryOfficeName attribute with getSite, and draws its choices from the
	// same getListeSites source, but has no @InView or @InEdit placement.
	@Order(805)
	@ADAttribute("physicalDeliveryOfficeName")
	@Choice(value=Choice.Mode.SELECTION, dependanceValuesProperty = "getListeSites")
	public String getLibreSite() {
		return libreSite;
	}

	public void setLibreSite(final String libreSite) {
		this.libreSite = libreSite;
	}

	// Builds the site choices from the rows last set with setListSites; the annotations on getSite
	// and getLibreSite name this getter as their source.
	@Transient
	@Hidden
	public Collection<Site> getListeSites(){
		return Site.values(listSites);
	}

	@Order(810)
	@ADAttribute("company")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")	
	@Choice(value=Choice.Mode.SELECTION, dependanceValuesProperty = "getListeSocietes")
	public Company getSociete() {
		return societe;
	}

	public void setSociete(final Company societe) {
		this.societe = societe;
	}

	// Shares the company attribute and the getListeSocietes choices with getSociete, with no view
	// placement of its own.
	@Order(815)
	@ADAttribute("company")
	@Choice(value=Choice.Mode.SELECTION, dependanceValuesProperty = "getListeSocietes")
	public String getLibreSociete(){
		return libreSociete;
	}

	public void setLibreSociete(final String libreSociete){
		this.libreSociete = libreSociete;
	}
	
	// Builds the company choices from the rows last set with setListSocietes; the annotations on
	// getSociete and getLibreSociete name this getter as their source.
	@Transient
	@Hidden
	public Collection<Company> getListeSocietes(){
		return Company.values(listSocietes);
	}

	@Order(820)
	@ADAttribute("division")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")	
	public String getService() {
		return service;
	}

	public void setService(final String service) {
		this.service = service;
	}

	@Order(825)
	@ADAttribute("department")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")
	public String getDepartment() {
		return department;
	}

	public void setDepartment(final String department) {
		this.department = department;
	}

	@Order(830)
	@ADAttribute("title")
	@InView(view="Données Secondaires")
	@InEdit(view="Données Secondaires")	
	public String getFonction() {
		return fonction;
	}

	public void setFonction(final String fonction) {
		this.fonction = fonction;
	}

	@Order(835)
	@ADAttribute("memberOf")
	public NamingEnumeration<?> getMembreDe() {
		return membreDe;
	}

	public void setMembreDe(final NamingEnumeration<?> membreDe) {
		this.membreDe = membreDe;
	}

	@Order(910)
	@Size(40)
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	@Uneditable
	public String getCn() {
		return cn;
	}

	public void setCn(final String cn) {
		this.cn = cn;
	}
	
	@Order(911)
	@Size(40)
	@InView(view="Données Principales")
	@InEdit(view="Données Principales")
	@Uneditable
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	// Replaces the rows behind getListeSites. The array is stored by reference, so later changes
	// to the caller's array show up in the next choice list.
	public void setListSites(final String[][] sites) {
		listSites = sites;
	}

	// Replaces the rows behind getListeSocietes, as setListSites does for the sites.
	public void setListSocietes(final String[][] societes) {
		listSocietes = societes;
	}
}
