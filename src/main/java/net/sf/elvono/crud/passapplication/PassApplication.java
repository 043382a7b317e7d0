/*
 * Persistent application entity that owns a set of role groups, each a PassApplicationRole whose
 * own passApplication field maps the link, with cascade on every operation and orphan removal.
 * Both constructors start with an empty set, so roles can be added and removed at once. A hidden,
 * non-persisted getter flattens the roles into an array of their references.
 */
package net.sf.elvono.crud.passapplication;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sourceforge.valvovio.annotations.Order;

@Entity
@Parameter
@Cacheable(true)
@DefaultChoice(display = Choice.Display.COMBO)
@AnnotationsOverides(@AnnotationOveride(attributeName = "reference", label = @Label("Application")))
public class PassApplication extends PassReferentiable {

	private static final long serialVersionUID = 1L;

	private Set<PassApplicationRole> passApplicationRoles;

	public PassApplication() {
		// Initialised here so add and remove work on a new instance; the setter can still replace
		// it, even with null.
		passApplicationRoles = new HashSet<PassApplicationRole>();
	}

	public PassApplication(String application) {
		this();
		setReference(application);
	}

	@Order(10000)
	@Zoom
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, mappedBy = "passApplication", orphanRemoval = true)
	@Label("Groupes de roles")
	public Set<PassApplicationRole> getPassApplicationRoles() {
		return passApplicationRoles;
	}

	public void setPassApplicationRoles(
			Set<PassApplicationRole> passApplicationRoles) {
		this.passApplicationRoles = passApplicationRoles;
	}

	// Only puts the role in the set; the role's passApplication field, which owns the mapping, is
	// not set by this method.
	public void addPassApplicationRoles(PassApplicationRole passApplicationRole) {
		passApplicationRoles.add(passApplicationRole);
	}

	public void removePassApplicationRoles(
			PassApplicationRole passApplicationRole) {
		passApplicationRoles.remove(passApplicationRole);
	}

	@Visibilities.Hidden
	@Transient
	public String[] getPassApplicationRolesReferences() {
		// A null set gives an empty array. Otherwise the array is sized from the set and filled in
		// the set's iteration order, so two roles "ADMIN" and "USER" give an array of length 2 in
		// no fixed order.
		String[] references = new String[0];
		if (getPassApplicationRoles() != null) {
			references = new String[getPassApplicationRoles().size()];
			int i = 0;
			for (PassApplicationRole p : getPassApplicationRoles()) {
				references[i] = p.getReference();
				i++;
			}
		}
		return references;
	}

}
