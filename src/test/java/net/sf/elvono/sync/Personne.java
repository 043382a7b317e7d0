/*
 * Source entity of the synchronizer tests: an integer key, a name, a city and the time of its last
 * change.
 */
package net.sf.elvono.sync;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Person of the source database of the synchronizer tests. */
@Entity
public class Personne {
	private Integer id;
	private String nom;
	private String ville;
	private Date modif;

	public Personne() {
	}

	public Personne(Integer id, String nom, String ville, Date modif) {
		this.id = id;
		this.nom = nom;
		this.ville = ville;
		this.modif = modif;
	}

	@Id
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getNom() { return nom; }
	public void setNom(String nom) { this.nom = nom; }

	public String getVille() { return ville; }
	public void setVille(String ville) { this.ville = ville; }

	/**
	 * Kept as a full timestamp because the synchronizer compares it with its lower limit, so that
	 * only rows changed since the previous run are read.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getModif() { return modif; }
	public void setModif(Date modif) { this.modif = modif; }
}
