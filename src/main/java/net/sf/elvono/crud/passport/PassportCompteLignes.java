/*
 * Stores one persisted line that ties a PassportCompte parent to a PassportProfil and a
 * PassportFonction, with annotations that drive its CRUD screens. clone builds a fresh line and
 * copies each non-null reference through that object's own clone. setupConstraints registers
 * screen actions on the supplied Hints. In edition mode it adds a picker that lists only root
 * profiles and writes the chosen one back into this line. In every mode it adds an info action
 * that shows sample PatternedRole constructor calls built from the chosen profile's reference.
 */
package net.sf.elvono.crud.passport;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.security.PatternedRole.PatternType;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Composite;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.conversation.ListSelectSingleListener;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

@Entity
@Cacheable(true)
@Composite
@Parameter
public class PassportCompteLignes implements Cloneable {
	private Long id;
	private PassportCompte parent;
	private PassportProfil profil;
	private PassportFonction fonction;

	public PassportCompteLignes() {
	}

	/**
	 * Only the parent is set here; profile and function stay null until chosen.
	 */
	public PassportCompteLignes(PassportCompte passportCompte) {
		this();
		setParent(passportCompte);
	}

	@Override
	public PassportCompteLignes clone() throws CloneNotSupportedException {

		// The copy gets no id, so it is a new unsaved line rather than another handle on this row.
		PassportCompteLignes p = new PassportCompteLignes();
		if (getParent() != null) {
			// The parent is replaced by its clone, so the copy does not share this line's parent
			// instance.
			p.setParent(getParent().clone());
		}
		if (getProfil() != null) {
			p.setProfil(getProfil().clone());
		}
		if (getFonction() != null) {
			p.setFonction(getFonction().clone());
		}
		return p;
	}

	@Order(10)
	@Id
	@GeneratedUID
	@Visibilities.Hidden
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Order(10)
	@Visibilities.Hidden
	@ManyToOne
	@JoinColumn(name = "parent")
	@Zoom
	@Visibilities.Uneditable
	public PassportCompte getParent() {
		return parent;
	}

	public void setParent(PassportCompte passportCompte) {
		this.parent = passportCompte;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Choice(Choice.Mode.CUSTOM)
	@Order(600)
	@Visibilities.InList
	@Visibilities.InSearch
	public PassportProfil getProfil() {
		return profil;
	}

	public void setProfil(PassportProfil profil) {
		this.profil = profil;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Choice(Choice.Mode.SELECTION)
	@Order(700)
	@Visibilities.InList
	@Visibilities.InSearch
	public PassportFonction getFonction() {
		return fonction;
	}

	public void setFonction(PassportFonction fonction) {
		this.fonction = fonction;
	}

	@DisplayConstraints
	@Transient
	@Visibilities.Hidden
	public void setupConstraints(Hints hints, DisplayMode mode) {
		// The profile picker exists only while editing, while the info action below is added
		// whatever the mode.
		if (mode == DisplayMode.EDITION) {
			// The first argument names the profile getter, which ties this action to the profile
			// field.
			hints.addAction("getProfil", new Action("Choisir un profil", new CrudCommand() {

				public Transition run(CrudEvent event) throws Exception {
					ListParameters<PassportProfil> param = ListParameters.createChoose(event, new PassportProfil(),
							"Choisissez le site");
					// The chooser list shows only the Libelle and Lignes columns of each profile.
					param.getDisplayProperties().setDisplayOnly("Libelle", "Lignes");

					param.setExitListener(new ListSelectSingleListener<PassportProfil>() {

						// The anonymous classes capture the enclosing line, so the selected
						// profile is stored on this line before the conversation returns to Start.
						public Transition select(DataAccessLayer transaction, PassportProfil data) {
							setProfil(data);
							return BasicActions.Start;
						}
					});
					// Only profiles without a parent are offered, so sub-profiles are reached
					// through their root's Lignes rather than listed directly.
					param.setFfilter(new SearchFilter<PassportProfil>(PassportProfil.class).where("parent is null"));
					return param.createConversation();
				}
			    
			}));
		}
		hints.addAction(new Action("Info pattern", new CrudCommand() {

			public Transition run(CrudEvent event) throws Exception {
				// With no profile there is no reference to show, so a plain notice is returned.
				// This guard also keeps the getProfil().getReference() calls below from running on
				// null.
				if (getProfil() == null)
					return WDialog.createMessageDialog("Pattern", "Aucun profil n'est choisi sur cette ligne", BasicActions.Start, new Button[0]);
				Message message = new Message();
				message.addText("Pour des liens simples");
				// pushLevel and popLevel bracket the three exact, exact-or-sub and sub-only
				// variants as one nested group, so the two calls must stay paired.
				message.pushLevel();
				// Class names come from getSimpleName, so the sample text follows renames. The
				// reference is wrapped in escaped quotes so that it reads as a Java string
				// literal.
				message.addText("direct: <b>new "+PatternedRole.class.getSimpleName()+"(" + PatternType.class.getSimpleName() + "." + PatternType.exactLevel + ",\"" + getProfil().getReference() + "\")</b>");
				message.addText("direct ou les sous éléments: <b>new "+PatternedRole.class.getSimpleName()+"(" + PatternType.class.getSimpleName() + "." + PatternType.exactOrSubLevel
						+ ",\"" + getProfil().getReference() + "\")</b>");
				message.addText("sous éléments: <b>new "+PatternedRole.class.getSimpleName()+"(" + PatternType.class.getSimpleName() + "." + PatternType.onlySubLevel + ",\""
						+ getProfil().getReference() + "\")</b>");
				message.popLevel();
				message.addText("Pour rajouter le filtre sur la fonction <b>new "+PatternedRole.class.getSimpleName()+"(\"fonction\"," + PatternType.class.getSimpleName() + "." + PatternType.onlySubLevel + ",\""
						+ getProfil().getReference() + "\") </b>");

				// This example is fixed text with {0} and {1} placeholders filled by "*" and "82",
				// and it does not use the chosen profile.
				message.addText("Pour indiquer des patterns sur M.E2.St82Deco  <b>new "+PatternedRole.class.getSimpleName()+"(\"fonction\"," + PatternType.class.getSimpleName()
						+ "." + PatternType.onlySubLevel + ",\"M.E{0}.St{1}Deco \",\"*\",\"82\") </b>");
				return WDialog.createMessageDialog("Pattern", message, BasicActions.Start, new Button[0]);
			}

		}));

	}

	/**
	 * String concatenation prints a missing parent, profile or function as "null" instead of
	 * failing.
	 */
	public String toString() {
		return getParent() + " " + getProfil() + " " + getFonction();
	}

}
