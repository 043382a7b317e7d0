/*
 * Defines the persisted user account of the passport module, with the screen behaviour of its CRUD
 * forms. setupConstraints runs before each display and attaches actions for the current mode:
 * importing lines from another account, an AD lookup, password generation, or listing authorised
 * application roles. It also sets the transient modeEdition flag, and both validate and the
 * post-remove hook act only when it is set. A plain new password stays in a transient field until
 * validate checks it and stores only its SHA-256 digest in motDePasse2; genPass builds random
 * candidate passwords from a word list.
 */
package net.sf.elvono.crud.passport;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PostRemove;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.StringFormat;
import net.sf.elvono.annuaire.process.SearchUserFromLDAP;
import net.sf.elvono.annuaire.process.SearchUserFromLDAP.Mode;
import net.sf.elvono.annuaire.process.User;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.ListParameters.SearchMode;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.PresentationChild.Attributes;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities.Hidden;
import net.sf.elvono.crud.annotations.gui.Visibilities.InLabel;
import net.sf.elvono.crud.annotations.gui.Visibilities.InList;
import net.sf.elvono.crud.annotations.gui.Visibilities.InSearch;
import net.sf.elvono.crud.annotations.gui.Visibilities.InSelect;
import net.sf.elvono.crud.annotations.gui.Visibilities.InTitle;
import net.sf.elvono.crud.annotations.gui.Visibilities.InView;
import net.sf.elvono.crud.annotations.gui.Visibilities.Status;
import net.sf.elvono.crud.annotations.gui.Visibilities.Uneditable;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.interceptors.Validate;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.EmptyFactory;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.formaters.IdFormater;
import net.sf.elvono.crud.passapplication.PassApplication;
import net.sf.elvono.crud.passapplication.PassApplicationRole;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.laf.styles.StylesColor;
import net.sf.elvono.passport.ConnectionMode;
import net.sf.elvono.passport.UserProcess2;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

import org.hibernate.annotations.Index;

/**
 * The reference column is unique across the table, and the login is stored in it, so two accounts
 * can never share a login.
 */
@Entity
@Parameter()
@Cacheable
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "reference" }))
@AnnotationsOverides({ 
	// Hides the raw reference and keeps it out of lists; getLogin shows the same value under the
	// login label instead.
	@AnnotationOveride(attributeName = "reference", hidden = @Hidden(status = Status.Enable), inList = @InList(status = Status.Disable))
})
public class PassportCompte implements Comparable<PassportCompte>{

	// Account lifecycle state, stored by name and indexed; list rows are coloured from it in
	// setupConstraints.
	public static enum Etat{
		EnAttente, Actif , Desactive
	}
	private Etat etat;
	// Starts as an empty list so addLignes and validate's size check work on a new, unsaved
	// account.
	private List<PassportCompteLignes> lignes= new ArrayList<PassportCompteLignes>();
	// nouveauMotDePasse holds a plain password typed or generated in the form; motDePasse2 holds
	// its persisted digest.
	private String notes, prenom, nom, nouveauMotDePasse, motDePasse2;
	private Integer telephone;
	private String courriel;
	private Date dateValidite; //date validité
    private Long id;
    // Filled by setLogin as well, so login and reference are one value.
    protected String reference; // home made unique id
    private String referenceExterne;  // code / matricule
    private Boolean visible;
    public static final String DELIM_STORE=";";

	//default properties
	private Date dateCreation;
	private Date dateMiseAJour;
	public static final String  CAT_PROFIL_REQUIRED="Categorie profil requis";
	// Set when the displayed properties carry the CAT_PROFIL_REQUIRED category; validate then
	// rejects an account without lines.
	private transient boolean validationRequiresProfile;
	// Set by setupConstraints on each display, so validate and delete act only on an instance last
	// shown in edition mode.
	private transient boolean modeEdition;

	public PassportCompte() {
	}
	public PassportCompte(Etat etat) {
		this();
		setEtat(etat);
	}
	public PassportCompte(String login) {
		this();
		setLogin(login);
	}
	// Not persisted and always empty; it gives the view, select and search screens an extra slot
	// at order 5.
	@Order(5)
	@InView
	@Transient
	@InSelect
	@InSearch
	@Hidden
	public String getDroitsApplications(){
		return "";
	}
	
	// The lines own the relation through their parent field; cascade plus orphanRemoval means
	// removing a line from this list deletes it on save.
	@Order(10000)
	@PresentationChild(Attributes.HIDE_LABEL)
	@OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY, mappedBy = "parent", orphanRemoval = true)
	public List<PassportCompteLignes> getLignes() {
		return lignes;
	}
	
	public void setLignes(List<PassportCompteLignes> lines) {
		this.lignes = lines;
	}
	public void removeLignes(PassportCompteLignes ligne) {
		lignes.remove(ligne);
	}
	// Sets the back reference first, because the mappedBy side is what gets written to the
	// database.
	public void addLignes(PassportCompteLignes ligne) {
		ligne.setParent(this);
		lignes.add(ligne);
	}
	@Order(5001)
	@Size({30,5})
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	@Order(650)
	@InList
	@InSearch
	@Enumerated(EnumType.STRING)
	@Index(name = "etatIx")
	@Required
	public Etat getEtat() {
		return etat;
	}
	public void setEtat(Etat etat) {
		this.etat = etat;
	}
	// Called by the framework before each display with the current mode; it both adds actions to
	// hints and sets the transient flags used later by validate and delete.
	@DisplayConstraints
	@Transient
	@Hidden
	public void setupConstraints(Hints hints, DisplayMode mode, Finder f){
		if (DisplayMode.EDITION.equals(mode)) {
			importerProfil(hints);
			modeEdition=true;
		}else
			modeEdition=false;
		if (DisplayMode.VIEW.equals(mode)) {
			viewAppAuthorizations(hints,f);
		}
		// Only a new, unsaved account in edition mode gets the AD lookup and a password; a
		// pre-filled password is kept, otherwise a generated one is shown so the form can be saved
		// at once.
		if (mode.equals(DisplayMode.EDITION)&&(getId()==null)) {
			importFromAD(hints);
			if (ObjectUtils.isNullOrEmpty(getNouveauMotDePasse()))
				setNouveauMotDePasse(genPass());
			generatePassword(hints);
		}
		// Profile-bound screens lock login, state and visibility so only the lines can change, and
		// turn on the profile check in validate.
		if (hints.getDisplayProperties().hasCategory(CAT_PROFIL_REQUIRED)) {
			validationRequiresProfile=true;
			hints.addPropertyHint("getLogin",Hints.PropertyHint.UNEDITABLE);
			hints.addPropertyHint("getEtat",Hints.PropertyHint.UNEDITABLE);
			hints.addPropertyHint("getVisible",Hints.PropertyHint.UNEDITABLE);
		}
		if ((getEtat()!=null)&&(getEtat()!= Etat.Actif)) {
			if (getEtat()==Etat.Desactive) {
			}
		}
		// List rows: pending and active accounts show in green, disabled ones in dark grey.
		if (mode==DisplayMode.LIST && getEtat()!=null) {
			switch (getEtat() ) {
			case EnAttente:
				hints.addBaseStyle(StylesColor.FG_Green);
				break;
			case Actif:
				hints.addBaseStyle(StylesColor.FG_Green);
				break;
			case Desactive:
				hints.addBaseStyle(StylesColor.FG_Darkgray);
				break;
			default:
				break;
			}
		}
	}
	// The action is bound to the Finder of this display; the command runs later, when the user
	// clicks.
	private void viewAppAuthorizations(Hints hints, final Finder f) {
		hints.addAction(new Action("Applications autorisées",new CrudCommand() {
			@Override
			public Transition run(CrudEvent event) throws Exception {
				return getApplicationList(f);
			}
		}).addStyle(Styles.CYAN));		
	}
	// Builds a principal for this account once per role of every application, and keeps a role
	// only when that principal reports it as held. With 3 applications of 2 roles each, 6
	// principals are built and checked.
	protected Transition getApplicationList(Finder f) {
		List<PassApplicationRole> selection= new ArrayList<PassApplicationRole>();
		List<PassApplication> all = f.findSome(new PassApplication());
		for (PassApplication p : all) {
			for (PassApplicationRole pr : p.getPassApplicationRoles()) {
				UserProcess2 up= new UserProcess2(f, null, pr.getReference());
				UserPrincipal u = up.initUserPrincipal(this, ConnectionMode.byRole);
				if (u.isInRole(pr.getReference()))
					selection.add(pr);
			}
		}
		// Only the collected roles may appear, and the list is read only: no edit, no row zoom, up
		// to 500 rows, with an Excel export.
		ListParameters<PassApplicationRole> liste = ListParameters.create(PassportFactory.getInstance(), PassApplicationRole.class);
		liste.setTitle("Applications & Roles autorisés ["+toString()+"]");
		liste.setSearchMode(SearchMode.FILTER);
		liste.setExitListener(BasicActions.Start);
		liste.setMaxVisibleRecords(500);
		liste.setAllowExportAllResultToExcel(true);
		liste.setAllowedValues(selection);
		liste.setAllowEdit(false);
		liste.setZoomDisabledOnRow(true);
		return liste.createConversation();
	}
	
	// Each click replaces the shown password with a new genPass result; it is only hashed when
	// validate runs.
	private void generatePassword(Hints hints) {
		hints.addAction("getNouveauMotDePasse", new Action("Générer Mdp", new CrudCommand() {
			@Override
			public Transition run(CrudEvent event) throws Exception {
				setNouveauMotDePasse(genPass());
				return BasicActions.Start;
			}
		}).addStyle(Styles.CYAN));
	}
	// Opens an AD user chooser; once the user is chosen, the exit listener copies that user into
	// this account before returning to the form.
	private void importFromAD(Hints hints) {
		hints.addAction("getLogin", new Action("Chercher dans AD",new CrudCommand() {
			@Override
			public Transition run(CrudEvent event) throws Exception {
				final SearchUserFromLDAP r = new SearchUserFromLDAP();
				r.setType(Mode.Choose);
				return ViewParamerters.create(new EmptyFactory(), r).setStartInViewModeAndRedirectInEditMode(true)
						.setAllowTransientValidation(false).createConversation().setExitListener(() -> {
                    // A null choice, such as leaving the chooser, leaves the account unchanged.
                    User u = r.getUtilisateurChoisi();
                    if (u != null) {
                        setLogin(u.getLogin());
                        // Writes the same field as setLogin just above.
                        setReference(u.getLogin());
                        setNom(u.getNom());
                        setPrenom(u.getPrenom());
                        setCourriel(u.getMel());
                        setReferenceExterne(u.getMatricule());
                        setNotes(u.getDescription());
                        // Stores the digest of a random password right away and marks the account
                        // active, so an imported account already holds a password.
                        setMotDePasse(PassportCompte.genPass());
                        setEtat(PassportCompte.Etat.Actif);
                    }
                    return BasicActions.Start;
                });
			}
		}).addStyle(Styles.CYAN));
		
	}
	// Two-step copy: first pick a source account, then pick among its lines; each picked line is
	// cloned and attached here.
	private void importerProfil(Hints hints) {
		hints.addAction("getLignes",new Action("Importer lignes",new CrudCommand() {
			@Override
			public Transition run(final CrudEvent event) throws Exception {
				ListParameters<PassportCompte> params = ListParameters.createChoose(event, new PassportCompte(), "Copier les lignes d'un autre compte");
				params.setSearchMode(SearchMode.FILTER);
				params.setExitListener((transaction, data) -> {
				    ListParameters<PassportCompteLignes> paramPass = ListParameters.createChoose(event, new PassportCompteLignes(data), "Choisissez les lignes");
				    paramPass.setExitListener((transaction1, removed, added) -> {
				        for (PassportCompteLignes passportCompteLignes : added) {
				            try {
				                // Adds a clone rather than the picked line, so the source account
				                // keeps its own line; addLignes repoints the clone's parent to
				                // this account.
				                addLignes(passportCompteLignes.clone());
                            } catch (CloneNotSupportedException e) {
				                // A line that cannot be cloned is printed and skipped; the other
				                // picked lines are still added.
				                e.printStackTrace();
                            }
                        }
                        return BasicActions.Start;
                    });
				    return paramPass.createConversation();
                });
				return params.createConversation();
			}
		}));
		
	}
	@Order(280)
	public Date getDateValidite() {
		return dateValidite;
	}
	public void setDateValidite(Date valideJusqua) {
		this.dateValidite = valideJusqua;
	}
	@Order(300)
	@Required
	@InSearch
	@InList
	@InSelect
	@InLabel
	public String getPrenom() {
		return prenom;
	}
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}
	@Order(400)
	@Required
	@InSearch
	@InList
	@InSelect
	@InLabel
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	// Takes a plain password and stores only its digest; no field keeps the plain text afterwards.
	public void setMotDePasse(String motDePasse) {
		setMotDePasse2(crypterPassword(motDePasse));
	}
	@Order(500)
	@Required
	@Hidden
	@Uneditable
	@Label("Mot de passe encrypté")
	public String getMotDePasse2() {
		return motDePasse2;
	}
	public void setMotDePasse2(String motDePasse) {
		this.motDePasse2 = motDePasse;
	}
	@Order(501)
	@Transient
	@Label("Changer le mot de passe")
	public String getNouveauMotDePasse() {
		return nouveauMotDePasse;
	}
	public void setNouveauMotDePasse(String nouveauMotDePasse) {
		this.nouveauMotDePasse = nouveauMotDePasse;
	}
	@Order(600)
	@Size(50)
	public String getCourriel() {
		return courriel;
	}
	// Trims the address and turns inner spaces into dots, so " jean dupont@x " becomes
	// "jean.dupont@x"; null is stored as null.
	public void setCourriel(String couriel) {
		if (couriel!=null) {
			couriel=couriel.trim();
			couriel=couriel.replace(' ', '.');
		}
		this.courriel = couriel;
	}
	@Order(700)
	@InList
	public Integer getTelephone() {
		return telephone;
	}
	public void setTelephone(Integer telephone) {
		this.telephone = telephone;
	}
	@Validate
	public void validate(Finder f) throws ValidationException{
		if (modeEdition) {
			if (getNouveauMotDePasse()!=null && getNouveauMotDePasse().length()!=0) {
				if (!isValidPwd(getNouveauMotDePasse()))
					throw new ValidationException("Le mot de passe n'est pas au bon format:<ul><li>soit en définir un nouveau (6 caractères alpha, spéciaux + numériques) et différent du login<li>soit utiliser le bouton 'Générer Mdp' (si nouvel utilisateur)</ul>");
				setMotDePasse(nouveauMotDePasse);
			}
			if (validationRequiresProfile && getLignes().size()==0)
				throw new ValidationException("Le profil est obligatoire : cliquer sur le bouton 'Ajouter' pour sélectionner un profil");
			PassportCompte filter = new PassportCompte();
			filter.setReference(getReference());
			// An empty login is only "Obligatoire": a filter with no reference would match any account.
			PassportCompte found = getReference() == null || getReference().length() == 0 ? null : f.findUnique(filter);
			// Identity comparison: the lookup must return this very instance for an edit of the
			// same account to pass.
			if (found!=null && found!=this) 
				throw new ValidationException("Il existe déjà un compte avec ce login et ce référentiel");
			// No stored account matched the login, so the account counts as new and a password
			// must be given.
			if (found==null && (getNouveauMotDePasse()==null || getNouveauMotDePasse().length()==0) )
				throw new ValidationException("Le mot de passe est obligatoire");
			processValidateAccount(f);
		}
	}
	// An empty password means no change and passes. Otherwise the password must differ from the
	// login and be at least 6 characters long, and unless the current process is admin it must
	// also pass hasValidChars.
	private boolean isValidPwd(String mdp) {
		if (mdp==null || mdp.length()==0) 
			return true; // no password change
			if (mdp.equals(getReference())) return false;
			if (getNouveauMotDePasse().length()<6) return false;
			if (ProcessManager.getCurrentProcess().isAdmin())
				return true; // pass: admin
			if (!hasValidChars(mdp))
				return false;
		return true;
	}
	// Each character is lowercased, then counted as a letter a-z, a digit, or one of the SPECIAL
	// symbols; all three kinds must occur. "abc12@" passes and "abcdef" fails; accented letters
	// and other symbols count as none of the three.
	private boolean hasValidChars(String mdp) {
		boolean hasCar=false;
		boolean hasNum=false;
		boolean hasSpe=false;
		for (int c =0;c< mdp.length();c++) {
			String lettre = mdp.substring(c,c+1).toLowerCase();
			if (Pattern.matches("[a-z]", lettre))
				hasCar=true;
			else if (Pattern.matches("[0-9]", lettre))
				hasNum=true;
			else if (Arrays.asList(SPECIAL).contains(lettre))
				hasSpe=true;
		}
		return hasCar && hasNum && hasSpe;
	}
	// Passes the validated account on to the factory's account processor, if one is set; any
	// ValidationException it throws rejects the save.
	public void processValidateAccount(Finder f) throws ValidationException{
		if (PassportFactory.getInstance()!=null && PassportFactory.getInstance().getAccountProcessor()!=null)
			PassportFactory.getInstance().getAccountProcessor().processValidate(this, f);
	}
	@PostRemove
	public void delete() {
		if (modeEdition) {
			processDeleteAccount();
		}
	}
	public void processDeleteAccount(){
		if (PassportFactory.getInstance()!=null && PassportFactory.getInstance().getAccountProcessor()!=null)
			PassportFactory.getInstance().getAccountProcessor().processDelete(this,null);
	}
	// Not persisted; reads and writes the reference field.
	@Order(11)
	@Required
	@Transient
	@InList
	public String getLogin() {
		return getReference();
	}
	public void setLogin(String login) {
		setReference(login);
	}
	@Override
	public String toString() {
		// Null names print as "null", e.g. "Jean null (jdupont)".
		return getPrenom()+" "+getNom()+ " ("+getReference()+")";
	}
	@Order(11)
	@InList
	@InSearch
	@InSelect
	@InLabel
	@Index(name = "referenceIx")
	@InTitle
	public String getReference() {
		return reference;
	}
	public void setReference(String localReference) {
		this.reference = localReference;
	}
	@Order(190)
	@InSearch
	@Label("Matricule")
	@InLabel
	@InTitle
	public String getReferenceExterne() {
		return referenceExterne;
	}
	public void setReferenceExterne(String referenceExterne) {
		this.referenceExterne = referenceExterne;
	}
	@Uneditable
	@Temporal(TemporalType.TIMESTAMP)
	@Order(10000)	
	@Label("Date de création")
	public Date getDateCreation() {
		return dateCreation;
	}
	// Both timestamps are set on first insert, overriding any value set before.
	@PrePersist
	public void enCreation(){
		dateCreation = new Date();
		dateMiseAJour= new Date();
	}
	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}
	@PreUpdate
	public void enMiseAJour(){
		dateMiseAJour=new Date();
		// On update only, a matricule shorter than 6 characters is right-justified to 6 with '0'
		// fill; it is not changed on first insert.
		if (referenceExterne!=null && referenceExterne.length()<6) referenceExterne=StringFormat.formatToStringRightJustify(referenceExterne, 6, '0');
	}
	@Uneditable
	@InSearch
	@Temporal(TemporalType.TIMESTAMP)
	@Label("Date de mise à jour")
	@Order(10100)
	public Date getDateMiseAJour() {
		return dateMiseAJour;
	}
	public void setDateMiseAJour(Date dateMiseAJour) {
		this.dateMiseAJour = dateMiseAJour;
	}
	@Order(11000)
	@Index(name = "visibleIx")
	public Boolean getVisible() {
		return visible;
	}
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
	@Order(10)
	@Id
	@GeneratedUID(generateAlways=false)
	@FormatText(value = IdFormater.class)
	@Uneditable
	public Long getId() {
		return id;
	}
	public void setId(Long ean) {
		this.id = ean;
	}
	@Override
	public int compareTo(PassportCompte o) {
		if (this == o)
			return 0;
		if (id == null)
			return o.getId() == null ? 0 : -1;
		if (o.getId() == null)
			return 1;
		if ((reference == null) != (o.getReference() == null))
			return reference == null ? -1 : 1;
		if (reference != null && !reference.equals(o.getReference()))
			return reference.compareTo(o.getReference());
		return id.compareTo(o.getId());
	}
	@Override
	public PassportCompte clone() throws CloneNotSupportedException {
		PassportCompte pc= new PassportCompte();
		pc.setDateCreation(getDateCreation());
		pc.setDateMiseAJour(getDateMiseAJour());
		pc.setCourriel(getCourriel());
		pc.setDateValidite(getDateValidite());
		pc.setEtat(getEtat());
		pc.setLogin(getLogin());
		pc.setMotDePasse2(getMotDePasse2());
		pc.setNom(getNom());
		pc.setReferenceExterne(getReferenceExterne());
		pc.setPrenom(getPrenom());
		pc.setNotes(getNotes());
		pc.setTelephone(getTelephone());
		pc.setReference(getReference());
		pc.setVisible(getVisible());
		pc.setId(getId());
		return pc;
	}
	
	// The only symbols that count as special for hasValidChars; genPass uses one of them in each
	// password.
	private static String []SPECIAL=new String[] {"@","!","#","%","_","&"};

	private static String [] WORDS= new String[] {
			"fruit","abricot","airelle","amande","ananas","aubergine","avocat","banane",
			"carambole","cassis","cerise","citron","citrouille","coco","coing","datte","figue","fraise","framboise",
			"gousse","goyave","gradilles","grenade","groseille","jujube",
			"kaki","kiwi","litchi","mandarine","mangue","marron","melon","mirabelle","muscade","myrtille",
			"noisette","noix","noni","nono","olive","orange","pamplemousse","papaye","piment","poire","pomme","prune","pruneau","raisin","vanille",
			"calculateur","captcha","clavier","client","compilateur","cookie","corbeille","courriel","crack","cracker","cryptologie","source","souris","octet","ordinateur","messagerie","modem",

			"acheteur","achevage","acrimonie","acrobate","acrobatie","chapelure","chemiser","ciseler","civet","corail","pistache","platine","poireau","pomme","ponceau","pourpre",
			"poussin","prairie","prasin","prune","sable","safran","safre"
					}
			;

	// cryptographically strong source for generated passwords
	private static final SecureRandom RANDOM = new SecureRandom();

	// Builds a number from 10 to 88, then one of the words with one letter capitalised (any but
	// the last), one SPECIAL symbol and two random lowercase letters. For example 42, "kiwi" with
	// index 1, "#", 'q', 'z' gives "42kIwi#qz", which passes hasValidChars.
	public static String genPass() {
		int nb = (int)(RANDOM.nextDouble()*79) + 10;
		int id = (int) (RANDOM.nextDouble()*WORDS.length);
		String word = WORDS[id] ;
		// The cast rounds toward zero, so values from -1 to 1 give 0 and the index stays between 0
		// and length-2.
		int upper =(int) (RANDOM.nextDouble()*word.length()-1);
		word = word.substring(0, upper)+ word.substring(upper,upper+1).toUpperCase()+word.substring(upper+1);
		int letter1 =(int) (RANDOM.nextDouble()*26) ;
		int letter2 =(int) (RANDOM.nextDouble()*26) ;
		return ""+nb+word+SPECIAL[(int) (RANDOM.nextDouble()*SPECIAL.length)]+Character.toString((char) ('a'+letter1)) + Character.toString((char) ('a'+letter2));
	}
	// Hashes the text with SHA-256 over its platform-default-charset bytes and returns HexUtils'
	// conversion of the digest; null input or a missing algorithm ends in a RuntimeException.
	public static String crypterPassword(String passwordEnClaire) {
		try {
			// Works on a clone of the digest instance, so the update and digest calls only ever
			// touch this copy.
			java.security.MessageDigest md = (java.security.MessageDigest)MessageDigest.getInstance("SHA-256").clone();
			md.update(passwordEnClaire.getBytes());
			return HexUtils.convert(md.digest());
		} catch ( Exception e) {
			throw new RuntimeException(e);
		}
	}

}
