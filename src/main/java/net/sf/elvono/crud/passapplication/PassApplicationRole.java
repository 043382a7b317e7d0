/*
 * Persistent role group that belongs to one application and owns role lines, with cascade and
 * orphan removal on the lines. Lines are attached through addPassApplicationRoleLines, which also
 * sets each line's back-reference. clone builds an unsaved copy with copied lines.
 * getUserListFromApplicationRole builds a user principal in role mode for each active account and
 * keeps the accounts that hold the group's reference as a role. displayUsersList wraps that list
 * in a list conversation.
 */
package net.sf.elvono.crud.passapplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Disable;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.crud.passport.PassportFactory;
import net.sf.elvono.passport.ConnectionMode;
import net.sf.elvono.passport.UserProcess2;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.valvovio.annotations.Order;

@Entity
@Cacheable(true)
@DefaultChoice(display = Choice.Display.COMBO)
@Parameter
@AnnotationsOverides(@AnnotationOveride(attributeName = "reference", label = @Label("Groupe")))
public class PassApplicationRole extends PassReferentiable implements Cloneable {

	private static final long serialVersionUID = 1L;

	private PassApplication passApplication;
	private Set<PassApplicationRoleLine> passApplicationRoleLines;

	public PassApplicationRole() {
		passApplicationRoleLines = new HashSet<PassApplicationRoleLine>();
	}

	// The one-argument constructors delegate here with null for the missing value, so each
	// instance gets the empty line set from the no-argument constructor.
	public PassApplicationRole(PassApplication application, String group) {
		this();
		setPassApplication(application);
		setReference(group);
	}

	public PassApplicationRole(PassApplication application) {
		this(application, null);
	}

	public PassApplicationRole(String group) {
		this(null, group);
	}

	@Order(5)
	@Visibilities.InList(groupBy = true, groupSort = true)
	@Required
	@ManyToOne(fetch = FetchType.LAZY)
	@Choice(value = Choice.Mode.SELECTION, display = Choice.Display.COMBO)
	@Label("Application")
	public PassApplication getPassApplication() {
		return passApplication;
	}

	public void setPassApplication(PassApplication passApplication) {
		this.passApplication = passApplication;
	}

	@Order(1000)
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, mappedBy = "passApplicationRole", orphanRemoval = true)
	@Label("Roles")
	@Choice(value = Choice.Mode.IN_LINE_EDITION, display = Choice.Display.DEFAULT)
	@Disable(add = true)
	@Inline(editDirectly = true, inEdit = true, inView = false)
	@Visibilities.InEditableList(allowEdition = true)
	public Set<PassApplicationRoleLine> getPassApplicationRoleLines() {
		return passApplicationRoleLines;
	}

	public void setPassApplicationRoleLines(
			Set<PassApplicationRoleLine> passApplicationRoleLines) {
		this.passApplicationRoleLines = passApplicationRoleLines;
	}

	public void removePassApplicationRoleLines(
			PassApplicationRoleLine passApplicationRoleLine) {
		passApplicationRoleLines.remove(passApplicationRoleLine);
	}

	public void addPassApplicationRoleLines(
			PassApplicationRoleLine passApplicationRoleLine) {
		// The back-reference is set before the add because the line's passApplicationRole field
		// owns the mapping; in clone this makes each copied line point to the copy rather than to
		// the original group.
		passApplicationRoleLine.setPassApplicationRole(this);
		passApplicationRoleLines.add(passApplicationRoleLine);
	}

	@Override
	public PassApplicationRole clone() throws CloneNotSupportedException {
		// super.clone is a shallow copy that still shares the original's line set and application,
		// so the set is replaced below before lines are added; without that, the copies would be
		// added to the original's set.
		PassApplicationRole clone = (PassApplicationRole) super.clone();
		// A null id makes the copy persist as a new row; until saved, its equals and hashCode fall
		// back to object identity.
		clone.setId(null);
		// A reference "ADMIN" becomes "ADMIN_#"; a null reference becomes "null_#" through string
		// concatenation.
		clone.setReference(getReference() + "_#");
		clone.setPassApplicationRoleLines(new HashSet<PassApplicationRoleLine>());
		for (PassApplicationRoleLine line : getPassApplicationRoleLines()) {
			// Each line clone also gets a null id and a "_#" suffix, and
			// addPassApplicationRoleLines points it at this copy.
			clone.addPassApplicationRoleLines(line.clone());
		}
		// Only the update date is reset; the copied creation date is overwritten by the PrePersist
		// callback when the copy is saved.
		clone.setDateMiseAJour(new Date());
		return clone;
	}

	// Works on the data argument rather than on this instance. The title uses its libelle, and the
	// list shows at most 500 records, filtered to the selected accounts.
	public Transition displayUsersList(Finder f, PassApplicationRole data,
			UserProcess2 up) {
		List<PassportCompte> selection = getUserListFromApplicationRole(f,
				data, up);
		ListParameters<PassportCompte> liste = ListParameters.create(
				PassportFactory.getInstance(), PassportCompte.class);
		liste.setTitle("Liste des utilisateurs [" + data.getLibelle() + "]");
		liste.setSearchMode(ListParameters.SearchMode.FILTER);
		liste.setExitListener(BasicActions.Start);
		liste.setMaxVisibleRecords(500);
		liste.setAllowExportAllResultToExcel(true);
		liste.setAllowedValues(selection);
		return liste.createConversation();
	}

	// Loads the accounts that the finder returns for an active-state PassportCompte prototype and
	// builds one principal per account in byRole mode, so the cost grows with the number of active
	// accounts. An empty result gives an empty list.
	public static List<PassportCompte> getUserListFromApplicationRole(
			Finder f, PassApplicationRole data, UserProcess2 up) {
		List<PassportCompte> selection = new ArrayList<PassportCompte>();
		List<PassportCompte> all = f.findSome(new PassportCompte(
				PassportCompte.Etat.Actif));
		for (PassportCompte p : all) {
			UserPrincipal u = up.initUserPrincipal(p, ConnectionMode.byRole);
			if (u.isInRole(data.getReference())) {
				selection.add(p);
			}
		}
		return selection;
	}

}
