/*
 * Destination entity of the synchronizer tests, whose properties are mapped through annotated
 * getters, with FromPersonne linking it to Personne. FromPersonne turns a contact into a Personne
 * probe that holds only its name and runs its lookups in transactions on the static source
 * factory. It turns a picked person into a new Contact with the person's id, name and city, and
 * leaves note unset.
 */
package net.sf.elvono.sync;

import javax.persistence.Entity;
import javax.persistence.Id;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.synchronizer.SynchonizableFrom;
import net.sf.elvono.crud.synchronizer.Synchronizer;

/** Contact of the destination database, taken from a Personne of the source; its note is its own. */
@Entity
@SynchonizableFrom(type = Contact.FromPersonne.class)
public class Contact {
	private Integer id;
	private String nom;
	private String ville;
	private String note;

	public Contact() {
	}

	public Contact(Integer id, String nom, String ville) {
		this.id = id;
		this.nom = nom;
		this.ville = ville;
	}

	@Id
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	@Visibilities.InList @Visibilities.InView @Visibilities.InEdit
	public String getNom() { return nom; }
	public void setNom(String nom) { this.nom = nom; }

	@Visibilities.InList @Visibilities.InView @Visibilities.InEdit
	public String getVille() { return ville; }
	public void setVille(String ville) { this.ville = ville; }

	/**
	 * Note shows in the view and edit forms but, unlike name and city, not in lists.
	 */
	@Visibilities.InView @Visibilities.InEdit
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }

	/** A new contact is looked up among the persons of the source, by its name when typed. */
	public static class FromPersonne implements Synchronizer<Contact, Personne> {
		/**
		 * Null until assigned, so calling getTransaction before then throws a
		 * NullPointerException.
		 */
		static EJBFactory source;

		@Override
		public Class<Personne> getSynchroClass() {
			return Personne.class;
		}

		@Override
		public Personne buildFilter(Contact contact) {
			// Id, city and date stay null, so only the typed name narrows the search.
			return new Personne(null, contact.getNom(), null, null);
		}

		@Override
		public Contact retrieveSelection(Personne personne) {
			return new Contact(personne.getId(), personne.getNom(), personne.getVille());
		}

		@Override
		public DataAccessLayer getTransaction() {
			return source.openTransation(new Message());
		}
	}
}
