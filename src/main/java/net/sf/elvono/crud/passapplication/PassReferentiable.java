/*
 * Shared persistent base for the application, role group and role line entities: id, reference,
 * label, creation, update and synchronisation dates, and a visibility flag. Identity rests on the
 * id: equals needs a non-null id and the same class after proxy removal, and hashCode uses the id
 * when present or the identity hash otherwise. compareTo orders by reference, then by id or hash
 * code, which the default ordering by reference also relies on. JPA callbacks stamp the dates on
 * insert and update.
 */
package net.sf.elvono.crud.passapplication;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.annotations.gui.DefaultOrderBy;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.formaters.IdFormater;
import net.sf.elvono.laf.styles.StylesColor;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

import org.hibernate.annotations.Index;
import org.joda.time.DateTime;

@MappedSuperclass
@DefaultOrderBy("reference")
public abstract class PassReferentiable implements Comparable<PassReferentiable>, Serializable {

	static final long serialVersionUID = 1L;

	private Long id;

	protected String libelle;

	protected String reference;

	private Date dateSynchronisation;

	private Date dateCreation;
	private Date dateMiseAJour;

	/**
	 * Null counts as visible in estVisible; only an explicit FALSE greys the record.
	 */
	private Boolean visible;

	public PassReferentiable() {
		super();
	}

	@Override
	public int hashCode() {
		// Without an id the identity hash is used, so an object's hash changes once its id is set;
		// an object held in a hash set, such as the role or line sets, should not get its id while
		// inside it.
		if (id == null) {
			return super.hashCode();
		} else {
			int result = 1;
			// With id 5 this gives 31 * 1 + 5 = 36.
			result = 31 * result + id.hashCode();
			return result;
		}
	}

	@Override
	public int compareTo(PassReferentiable o) {		
		if (this == o) {
			return 0;
		} else {
			// Reference decides first; ids or hash codes only break ties between equal references.
			int c = ObjectUtils.compare(getReference(), o.getReference());
			if (c != 0) {
				return c;
			}
			// Two unsaved objects with the same reference are ordered by their hash codes, which
			// here are identity hashes.
			if (null == getId() && null == o.getId()) {
				return ObjectUtils.compare(Integer.valueOf(this.hashCode()),
						Integer.valueOf(o.hashCode()));
			}
			return ObjectUtils.compare(getId(), o.getId());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PassReferentiable)) {
			return false;
		}
		boolean log = false;
		Class<?> thisClass = getClass();
		Class<?> thatClass = obj.getClass();
		// proxies of the same entity class compare equal
		if (thisClass != thatClass) {
			// Both classes go through Unproxifier.removeProxy and must then be the same; otherwise
			// the objects are unequal.
			thisClass = Unproxifier.removeProxy(thisClass);
			thatClass = Unproxifier.removeProxy(thatClass);
			if (thisClass != thatClass) {
				return false;
			}
		}
		PassReferentiable that = (PassReferentiable) obj;
		Long thisId = getId();
		Long thatId = that.getId();
		// A null id is never equal to another object, only to itself by the check above; the ==
		// test is a shortcut before the value comparison.
		return (null != thisId) && ((thisId == thatId) || thisId.equals(thatId));
	}

	@Id
	@Order(0)
	@GeneratedUID(generateAlways = false)
	@FormatText(IdFormater.class)
	@Visibilities.Uneditable
	public Long getId() {
		return id;
	}

	public void setId(Long ean) {
		this.id = ean;
	}

	@Index(name = "referenceIx")
	@Visibilities.InSearch
	@Visibilities.InList
	@Size(22)
	@Order(10)
	@Required
	@Label("Référence")
	@Visibilities.InSelect
	@Visibilities.InLabel
	@Visibilities.InTitle
	@Inline
	@Visibilities.InEditableList
	public String getReference() {
		return reference;
	}

	public void setReference(String localReference) {
		reference = localReference;
	}

	@Index(name = "libelleIx")
	@Visibilities.InSearch
	@Visibilities.InList
	@Visibilities.InSelect
	@Visibilities.InLabel
	@Visibilities.InTitle
	@Inline
	@Visibilities.InEditableList
	@Size(50)
	@Order(11)
	@Label("Libellé")
	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String label) {
		this.libelle = label;
	}

	@Visibilities.Uneditable
	@Temporal(TemporalType.TIMESTAMP)
	@Order(10000)
	@Label("Date de création")
	public Date getDateCreation() {
		return dateCreation;
	}

	/**
	 * Overwrites both dates on insert, including a creation date copied by clone.
	 */
	@PrePersist
	public void enCreation() {
		dateCreation = new Date();
		dateMiseAJour = new Date();
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	@PreUpdate
	public void enMiseAJour() {
		dateMiseAJour = new Date();
	}

	@Visibilities.Uneditable
	@Visibilities.InSearch
	@Temporal(TemporalType.TIMESTAMP)
	@Label("Date de mise à jour")
	@Order(10100)
	public Date getDateMiseAJour() {
		return dateMiseAJour;
	}

	public void setDateMiseAJour(Date dateMiseAJour) {
		this.dateMiseAJour = dateMiseAJour;
	}

	@Visibilities.Hidden
	@Visibilities.Uneditable
	@Temporal(TemporalType.TIMESTAMP)
	@Order(10200)
	public Date getDateSynchronisation() {
		return this.dateSynchronisation;
	}

	public void setDateSynchronisation(Date update) {
		this.dateSynchronisation = update;
	}

	@Order(10300)
	@Index(name = "visibleIx")
	public Boolean getVisible() {
		return visible;
	}

	@Transient
	@Visibilities.Hidden
	public boolean estVisible() {
		Boolean v = getVisible();
		return null == v || v.booleanValue();
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	@Transient
	@Visibilities.Hidden
	@Visibilities.Uneditable
	public boolean createdToday() {
		boolean retour = false;
		// With no creation date the result is false.
		if (getDateCreation() != null) {
			// Compares the year, month and day of the year of now and of the creation date, both
			// in the default time zone.
			DateTime dt = new DateTime();
			DateTime dc = new DateTime(getDateCreation());
			if ((dt.getYear() == dc.getYear())
					&& (dt.getMonthOfYear() == dc.getMonthOfYear())
					&& (dt.getDayOfYear() == dc.getDayOfYear())) {
				retour = true;
			}
		}
		return retour;
	}

	@DisplayConstraints
	@Transient
	@Visibilities.Hidden
	public void setupConstraints(Hints hints, DisplayMode mode, Finder finder) {
		// Boolean.FALSE.equals is false for null, so only records explicitly set to invisible get
		// the grey style.
		if (Boolean.FALSE.equals(getVisible())) {
			hints.addBaseStyle(StylesColor.FG_Gray);
		}

	}

	@Override
	public String toString() {
		// A PassApplication with reference "APP1" and libelle "Main" prints
		// "PassApplication:APP1-Main"; null fields print as "null".
		return getClass().getSimpleName() + ":" + getReference() + "-" + getLibelle();
	}

}
