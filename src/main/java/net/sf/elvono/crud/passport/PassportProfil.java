/*
 * Models a tree of profiles in which each profile has an optional parent and a sorted set of child
 * profiles in lignes. That set is persisted with cascade and orphan removal through the parent
 * column. addLignes and removeLignes update both sides of the link together. compareTo orders the
 * set: unsaved profiles come first in creation order, then saved ones by reference, with the id
 * used when a reference is missing. getComptes queries accounts whose lines point at this profile.
 * The persist callback fills a missing reference from the id and stamps both dates.
 */
package net.sf.elvono.crud.passport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultOrderBy;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.formaters.IdFormater;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.valvovio.annotations.Order;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Cacheable(true)
@Parameter
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "reference" }) })
@DefaultOrderBy("src.libelle")
@AnnotationsOverides({
		@AnnotationOveride(attributeName = "reference", inList = @Visibilities.InList(status = Visibilities.Status.Enable)),
		@AnnotationOveride(attributeName = "libelle", required = @Required(status = Visibilities.Status.Enable)) })
public class PassportProfil implements Comparable<PassportProfil>, Cloneable {
	static final long serialVersionUID = 1L;

	private PassportProfil parent;
	// TreeSet orders and deduplicates by compareTo, so two saved profiles with equal references
	// count as one element.
	private SortedSet<PassportProfil> lignes = new TreeSet<PassportProfil>();
	// Caches the last result of getComptes; it stays an empty list for a profile that has never
	// been queried.
	private transient List<PassportCompte> comptes = new ArrayList<PassportCompte>();
	// Creation order of instances, used to order unsaved profils among themselves.
	private static final AtomicLong CREATION_SEQ = new AtomicLong();
	// Each instance, clones included, takes the next counter value at construction, which gives
	// unsaved profiles a stable order.
	private final transient long creationSeq = CREATION_SEQ.incrementAndGet();
	private Long id;
	protected String libelle;
	protected String reference;
	private Boolean visible;
	private Date dateCreation;
	private Date dateMiseAJour;

	public PassportProfil() {
	}

	@Override
	public PassportProfil clone() throws CloneNotSupportedException {
		// The copy keeps this id and field values but no parent, so it becomes the root of a
		// copied subtree.
		PassportProfil pp = new PassportProfil();
		pp.setDateCreation(this.getDateCreation());
		pp.setDateMiseAJour(this.getDateMiseAJour());
		pp.setLibelle(getLibelle());
		pp.setReference(getReference());
		pp.setVisible(getVisible());
		pp.setId(getId());
		for (PassportProfil l : getLignes()) {
			// Each child is cloned recursively and re-parented to the copy by addLignes, so the
			// whole subtree is duplicated.
			pp.addLignes(l.clone());
		}
		return pp;
	}

	public PassportProfil(String reference, String libelle) {
		this();
		setLibelle(libelle);
		setReference(reference);
	}

	public PassportProfil(String libelle) {
		this();
		setLibelle(libelle);
	}

	@Order(10)
	@Visibilities.Hidden
	@ManyToOne
	@JoinColumn(name = "parent")
	@Zoom
	@Visibilities.InSelect(groupBy = true)
	public PassportProfil getParent() {
		return parent;
	}

	public void setParent(PassportProfil parent) {
		this.parent = parent;
	}

	@Order(800)
	@PresentationChild({ PresentationChild.Attributes.FORCE_NAME_TO_LEFT,
			PresentationChild.Attributes.HIDE_LIST_HEADER })
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "parent", orphanRemoval = true)
	@Inline(editDirectly = true, inEdit = true, inView = false)
	@Visibilities.InList
	@Choice(value = Choice.Mode.EDITION, dependanceWhere = "src.visible is null or src.visible = true ")
	@Sort(type = SortType.NATURAL)
	public SortedSet<PassportProfil> getLignes() {
		return lignes;
	}

	public void setLignes(SortedSet<PassportProfil> lines) {
		this.lignes = lines;
	}

	public void removeLignes(PassportProfil ligne) {
		// With orphanRemoval enabled, a child taken out of the set is deleted by JPA on flush, and
		// its parent link is cleared to match.
		lignes.remove(ligne);
		ligne.setParent(null);
	}

	public void addLignes(PassportProfil ligne) {
		// The parent side owns the mapping through mappedBy, so setting it is what makes JPA store
		// the link.
		ligne.setParent(this);
		lignes.add(ligne);
	}

	public void addLignes(PassportProfil... ligne) {
		for (PassportProfil l : ligne) {
			addLignes(l);
		}
	}

	@Transient
	@ManyToOne(fetch = FetchType.LAZY)
	@Visibilities.Uneditable
	public List<PassportCompte> getComptes(Finder f) {
		// An unsaved profile cannot be referenced by stored lines, so the cache is returned
		// without a query.
		if (getId() == null) // an unsaved profil has no account yet
			return comptes;
		SearchFilter<PassportCompte> comptesFilter = SearchFilter
				.create(PassportCompte.class);
		// Accounts are reached through their lines, keeping each account that has a line whose
		// profile is this one.
		comptesFilter.addJoin(" JOIN src.lignes l ");
		comptesFilter.and("l.profil = :profil");
		comptesFilter.addArgument("profil", this);
		// Each call re-runs the query and replaces the cache.
		comptes = f.findSome(comptesFilter);
		return comptes;
	}

	@PrePersist
	public void updateReference() {
		if (getReference() == null) {
			setReference(new IdFormater().format(getId()));
		}
		// Both dates are set at insert time, whatever values the instance carried before.
		dateCreation = new Date();
		dateMiseAJour = new Date();
	}
	
	@Visibilities.InLabel
	@Transient
	@Visibilities.InSelect
	@Visibilities.Hidden
	public String getLibelleLong() {
		// Ancestors are prepended one by one. For B under A under root R, this starts with "> B",
		// then becomes ">A> B", then ">R>A> B".
		StringBuffer sbTitle = new StringBuffer("> " + getLibelle());
		for (PassportProfil parent = this.getParent(); parent != null; parent = parent.getParent()) {
			sbTitle.insert(0, ">" + parent.getLibelle());
		}
		return sbTitle.toString();
	}


	public String toString() {
		return getReference() + " " + getLibelle();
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

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	@PreUpdate
	public void enMiseAJour() {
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

	public int compareTo(PassportProfil o) {
		if (this == o) {
			return 0;
		}
		// An unsaved profile sorts before any saved one. Two unsaved ones compare by creation
		// counter, so one created as number 5 sorts before one created as number 7, and this
		// branch never returns 0.
		if (id == null) {
			if (o.getId() != null) {
				return -1;
			}
			return creationSeq < o.creationSeq ? -1 : 1;
		}
		if (o.getId() == null) {
			return 1;
		}
		if (reference != null && o.getReference() != null) {
			// References compare as strings, so "B10" sorts before "B2".
			return reference.compareTo(o.getReference());
		}

		// Reached only when both are saved and at least one reference is null.
		return id.compareTo(o.getId());
	}

}
