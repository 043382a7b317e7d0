/*
 * Describes a persisted function with a unique reference, a label, a visibility flag and two
 * timestamps kept by JPA lifecycle callbacks. enCreation runs before the first insert and sets
 * both dates, while enMiseAJour runs before each update and refreshes only the modification date.
 * clone copies every field including the id, so the copy stands for the same row. reference and
 * libelle are the fields shown in lists, searches, selections, labels and titles, with reference
 * first and libelle second.
 */
package net.sf.elvono.crud.passport;

import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.UniqueConstraint;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.formaters.IdFormater;
import net.sourceforge.valvovio.annotations.Order;

import org.hibernate.annotations.Index;

@Entity
@Cacheable(true)
@Parameter
@DefaultChoice(display = Choice.Display.COMBO)
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "reference" }) })
public class PassportFonction implements Cloneable {
	static final long serialVersionUID = 1L;

	private Long id;
	protected String libelle;
	protected String reference;
	private Boolean visible;
	private Date dateCreation;
	private Date dateMiseAJour;

	public PassportFonction() {
	}

	// Only the reference is set here; label, visibility, id and dates stay null.
	public PassportFonction(String reference) {
		setReference(reference);
	}

	@Override
	public PassportFonction clone() throws CloneNotSupportedException {
		PassportFonction pf = new PassportFonction();
		// The copy shares the same mutable Date objects as this instance rather than copies of
		// them.
		pf.setDateCreation(getDateCreation());
		pf.setDateMiseAJour(getDateMiseAJour());
		pf.setLibelle(getLibelle());
		pf.setReference(getReference());
		pf.setVisible(getVisible());
		// The id is carried over, so a merge of the copy targets this same row.
		pf.setId(getId());
		return pf;
	}

	@Order(1)
	@Visibilities.InList
	@Visibilities.InSearch
	@Visibilities.InSelect
	@Visibilities.InLabel
	@Index(name = "referenceIx")
	@Visibilities.InTitle
	public String getReference() {
		return reference;
	}

	public void setReference(String localReference) {
		this.reference = localReference;
	}

	@Visibilities.Uneditable
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@Order(10000)
	@Label("Date de création")
	public Date getDateCreation() {
		return dateCreation;
	}

	@PrePersist
	public void enCreation() {
		// Two separate new Date calls are made, so the creation and update stamps can differ by a
		// millisecond.
		dateCreation = new Date();
		dateMiseAJour = new Date();
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	@PreUpdate
	public void enMiseAJour() {
		// Only the modification date moves on update; the creation date keeps its persist-time
		// value.
		dateMiseAJour = new Date();
	}

	@Visibilities.Uneditable
	@Visibilities.InSearch
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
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

	@Visibilities.InSearch
	@Visibilities.InList
	@Visibilities.InSelect
	@Visibilities.InLabel
	@Index(name = "libelleIx")
	@Order(2)
	@Size(50)
	@Label("Libellé")
	@Visibilities.InTitle
	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String label) {
		this.libelle = label;
	}

	@Order(0)
	@Id
	@GeneratedUID(generateAlways = false)
	@FormatText(IdFormater.class)
	@Visibilities.Uneditable
	public Long getId() {
		return id;
	}

	public void setId(Long ean) {
		this.id = ean;
	}

	// A null reference or label prints as "null", for example "null Admin".
	public String toString() {
		return getReference() + " " + getLibelle();
	}

}
