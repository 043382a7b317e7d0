/*
 * A JPA entity for one stock line: an item code, a quantity and a warehouse, with a generated id
 * kept off every screen. The annotations order the columns (code, quantity, warehouse) and choose
 * which show in lists and search. They also let the user hide the quantity and warehouse columns.
 * Inventory counts these rows by their entrepot.
 */
package net.sf.elvono.demo;

import javax.persistence.Entity;
import javax.persistence.Id;

import net.sf.elvono.crud.annotations.gui.ChoosableColumn;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sourceforge.valvovio.annotations.Order;

/** A stock line whose quantity and warehouse columns the user may hide (@ChoosableColumn). */
@Entity
@Parameter
public class Stock {
	private Long id;
	private String code;
	private Integer quantite;
	private String entrepot;

	/**
	 * JPA needs this no-argument constructor to build rows it loads.
	 */
	public Stock() {
	}

	/**
	 * Package-private, for building sample rows in demo code; the int quantity is boxed into the
	 * Integer field.
	 */
	Stock(String code, int quantite, String entrepot) {
		this.code = code;
		this.quantite = quantite;
		this.entrepot = entrepot;
	}

	@Id
	@GeneratedUID
	@Visibilities.Hidden
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Order(1)
	@Visibilities.InList
	@Visibilities.InSearch
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Order(2)
	@Visibilities.InList
	@ChoosableColumn
	public Integer getQuantite() {
		return quantite;
	}

	public void setQuantite(Integer quantite) {
		this.quantite = quantite;
	}

	@Order(3)
	@Visibilities.InList
	@ChoosableColumn
	public String getEntrepot() {
		return entrepot;
	}

	public void setEntrepot(String entrepot) {
		this.entrepot = entrepot;
	}
}
