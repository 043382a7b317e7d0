/*
 * Persistent role line inside a group: an optional function, a comparison level and a pattern
 * string. getFormattedPattern combines these into a PatternedRole and fills every brace
 * placeholder with a "*" wildcard. getUsersList tests each active account's principal, built in
 * byPattern mode, against that role to list sample users. clone makes an unsaved copy that
 * PassApplicationRole.clone re-attaches to the copied group.
 */
package net.sf.elvono.crud.passapplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.crud.passport.PassportFactory;
import net.sf.elvono.crud.passport.PassportFonction;
import net.sf.elvono.passport.ConnectionMode;
import net.sf.elvono.passport.UserProcess2;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.valvovio.annotations.Order;

@Entity
@Parameter
@Cacheable(true)
@AnnotationsOverides(@AnnotationOveride(attributeName = "reference", label = @Label("Role")))
public class PassApplicationRoleLine extends PassReferentiable implements
		Cloneable {

	private static final long serialVersionUID = 1L;

	private PassApplicationRole passApplicationRole;
	private PassportFonction passportFonction;

	private String passPattern;
	private PatternedRole.PatternType patternType;

	// The line holds no collections, so nothing needs initialising.
	public PassApplicationRoleLine() {
	}

	@Order(10)
	@Required
	@Zoom
	@ManyToOne
	@Label("Groupe")
	@Visibilities.InList(groupBy = true, groupSort = true)
	@Choice(value = Choice.Mode.SELECTION, display = Choice.Display.COMBO)
	public PassApplicationRole getPassApplicationRole() {
		return passApplicationRole;
	}

	public void setPassApplicationRole(
			PassApplicationRole passApplicationRole) {
		this.passApplicationRole = passApplicationRole;
	}

	@Order(700)
	@Visibilities.InList
	@Visibilities.InSearch
	@ManyToOne
	@Choice(Choice.Mode.SELECTION)
	@Inline
	@Visibilities.InEditableList
	@Label("Fonction")
	public PassportFonction getPassportFonction() {
		return passportFonction;
	}

	public void setPassportFonction(PassportFonction passportFonction) {
		this.passportFonction = passportFonction;
	}

	@Order(800)
	@Required
	@Visibilities.InList
	@Visibilities.InSearch
	@Enumerated(EnumType.STRING)
	@Label("Niveau comparaison")
	@Inline
	@Visibilities.InEditableList
	public PatternedRole.PatternType getPatternType() {
		return patternType;
	}

	public void setPatternType(PatternedRole.PatternType patternType) {
		this.patternType = patternType;
	}

	@Order(900)
	@Visibilities.InList
	@Visibilities.InSearch
	@Label("Pattern choisi")
	@Inline
	@Visibilities.InEditableList
	public String getPassPattern() {
		return passPattern;
	}

	public void setPassPattern(String passPattern) {
		this.passPattern = passPattern;
	}

	@Visibilities.Hidden
	@Transient
	public PatternedRole getFormattedPattern() {
		String pattern = getPassPattern();
		// A null pattern is treated as empty, so the brace count below and the PatternedRole
		// constructors get a non-null string.
		if (null == pattern) {
			pattern = "";
		}
		// Counts each '{' by the length lost when all are removed: "app.{0}.{1}" has length 11 and
		// "app.0}.1}" has length 9, giving 2.
		int nbParams = pattern.length() - pattern.replaceAll("\\{", "").length();
		PassportFonction fonction = getPassportFonction();
		PatternedRole.PatternType type = getPatternType();
		if (nbParams > 0) {
			// Every placeholder gets the "*" wildcard, so "app.{0}.{1}" is built with the
			// parameters {"*", "*"}.
			String[] params = new String[nbParams];
			for (int i = 0; i < nbParams; i++) {
				params[i] = "*";
			}
			// When a function is set, its reference is passed as the first argument; otherwise the
			// constructor without a function is used.
			if (fonction != null) {
				return new PatternedRole(fonction.getReference(), type,
					pattern, params);
			} else {
				return new PatternedRole( type,	pattern, params);
			}
		} else {
			// A pattern with no '{' (including the empty one) takes the constructors without
			// parameters.
			if (fonction != null) {
				return new PatternedRole(fonction.getReference(), type, pattern);
			} else {
				return new PatternedRole( type,	pattern);
			}
		}
	}

	@Override
	public PassApplicationRoleLine clone() throws CloneNotSupportedException {
		// Shallow copy, so the group, function, pattern and type are shared with the original
		// until addPassApplicationRoleLines re-points the group.
		PassApplicationRoleLine clone = (PassApplicationRoleLine) super
				.clone();
		clone.setId(null);
		clone.setReference(getReference() + "_#");
		clone.setDateMiseAJour(new Date());
		return clone;
	}

	// Same steps as PassApplicationRole.getUserListFromApplicationRole, but principals are built
	// in byPattern mode and tested against data's formatted pattern instead of a reference; the
	// result is capped at 500 visible records.
	public Transition getUsersList(Finder f, PassApplicationRoleLine data, UserProcess2 up) {
		List<PassportCompte> selection = new ArrayList<PassportCompte>();
		List<PassportCompte> all = f.findSome(new PassportCompte(PassportCompte.Etat.Actif));
		for (PassportCompte p : all) {
			UserPrincipal u = up.initUserPrincipal(p, ConnectionMode.byPattern);
			if (u.isInRole(data.getFormattedPattern())) {
				selection.add(p);
			}
		}
		ListParameters<PassportCompte> liste = ListParameters.create(
				PassportFactory.getInstance(), PassportCompte.class);
		liste.setTitle("Exemples d'utilisateurs [" + data.getLibelle() + "]");
		liste.setSearchMode(ListParameters.SearchMode.FILTER);
		liste.setExitListener(BasicActions.Start);
		liste.setMaxVisibleRecords(500);
		liste.setAllowExportAllResultToExcel(true);
		liste.setAllowedValues(selection);
		return liste.createConversation();
	}
}
