/*
 * Persistent bean with an Integer key and a name, which the importer and database comparison tests
 * store, look up by id and copy between factories.
 */
package net.renmetix.elvono.crud.importer;

import javax.persistence.Entity;
import javax.persistence.Id;

/** Entity the test imports write. */
@Entity
public class Client {
	private Integer id;
	private String nom;

	public Client() {
	}

	public Client(Integer id, String nom) {
		this.id = id;
		this.nom = nom;
	}

	@Id
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getNom() { return nom; }
	public void setNom(String nom) { this.nom = nom; }
}
