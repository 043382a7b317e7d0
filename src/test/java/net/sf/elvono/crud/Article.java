/*
 * Entity bean shared by the CRUD tests. Its getters carry the annotations the builders read:
 * labels, required fields, validation ranges and patterns, and the display modes in which each
 * property appears. Its setupConstraints hook adds a message to the form, but only in edition
 * mode.
 */
package net.sf.elvono.crud;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.validation.ValidDoubleRange;
import net.sf.elvono.crud.annotations.validation.ValidNumberRange;
import net.sf.elvono.crud.annotations.validation.ValidStringPattern;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.field.Hints;
import net.sourceforge.valvovio.annotations.DisplayConstraints;

/** Test bean of the CRUD tests: an annotated entity. */
@Entity
public class Article {
	private Long id;
	private String code;
	private String libelle;
	private Double prix;
	private Integer stock;
	private Date creation;

	/**
	 * Generated on insert. With no visibility annotation, the id is shown in no mode.
	 */
	@Id
	@GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }

	/**
	 * Required, and the value must be three capital letters followed by digits: "ABC1" passes,
	 * while "abc" fails with "Code invalide". This is the only property that is also shown in
	 * search.
	 */
	@Label("Code article")
	@Required
	@ValidStringPattern(value = "[A-Z]{3}[0-9]+", errorMessage = "Code invalide")
	@Visibilities.InList @Visibilities.InSearch @Visibilities.InView @Visibilities.InEdit
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	@Visibilities.InList @Visibilities.InView @Visibilities.InEdit
	public String getLibelle() { return libelle; }
	public void setLibelle(String libelle) { this.libelle = libelle; }

	/**
	 * Only a lower bound is set: -3.0 fails with "Prix négatif", and 0 itself is allowed.
	 */
	@ValidDoubleRange(min = 0, errorMessage = "Prix négatif")
	@Visibilities.InList @Visibilities.InView @Visibilities.InEdit
	public Double getPrix() { return prix; }
	public void setPrix(Double prix) { this.prix = prix; }

	/**
	 * Stock must lie between 0 and 1000, so 5000 fails. Stock is shown in view and edit but is not
	 * a list column.
	 */
	@ValidNumberRange(min = 0, max = 1000)
	@Visibilities.InView @Visibilities.InEdit
	public Integer getStock() { return stock; }
	public void setStock(Integer stock) { this.stock = stock; }

	/**
	 * Stored as a full timestamp and shown only in view mode, so it appears in neither edit forms
	 * nor list columns.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Visibilities.InView
	public Date getCreation() { return creation; }
	public void setCreation(Date creation) { this.creation = creation; }

	/**
	 * Hidden and transient, so the builders do not treat it as a property. In every mode other
	 * than EDITION the hints are left unchanged.
	 */
	@DisplayConstraints
	@Transient
	@Visibilities.Hidden
	public void setupConstraints(Hints hints, DisplayMode mode) {
		if (mode == DisplayMode.EDITION) {
			hints.addBaseMessage("Code : 3 lettres et un numéro");
		}
	}
}
