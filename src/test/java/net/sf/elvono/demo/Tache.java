/*
 * A task entity that may point to another task as its parent, plus screen-only properties derived
 * from its fields: a small progress chart, a CSV download and a total kept in step with quantity
 * and price. setupConstraints registers the ajax rule behind that total and a one-step FAQ tour
 * (Visite) with the display hints. The nested Factory provides the embedded H2 storage holding
 * Tache and the FAQ parameters, with the schema in createdrop mode.
 */
package net.sf.elvono.demo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.actions.ajax.ActionCommand_Ajax;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.laf.helpers.FaqApplicationParameter;
import net.sf.elvono.laf.helpers.FaqContext;
import net.sf.elvono.laf.helpers.FaqPosition;
import net.sf.elvono.laf.helpers.FaqStep;
import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.primitives.ChartCategories;
import net.sf.elvono.laf.primitives.Charts;
import net.sf.elvono.laf.primitives.TimeSeriesChart;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.ds.H2EmbededSource;
import net.sourceforge.valvovio.annotations.DisplayConstraints;

/**
 * Test bean of DemoServletsWebTest: a task whose parent zooms in a tooltip, whose total follows
 * quantity and price by an ajax field-change action, with a chart, a file, and a FAQ tour.
 */
@Entity
public class Tache {
	private Long id;
	private String libelle;
	private Tache parent;
	private Integer quantite;
	private Double prix;
	/**
	 * Stored, but on screen it is marked Uneditable; only the ajax runnable in setupConstraints
	 * sets it.
	 */
	private Double total;

	@Id
	@GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }

	@Visibilities.InView @Visibilities.InEdit
	public String getLibelle() { return libelle; }
	public void setLibelle(String libelle) { this.libelle = libelle; }

	@ManyToOne
	@Visibilities.InView(zoomOnTooltip = true)
	public Tache getParent() { return parent; }
	public void setParent(Tache parent) { this.parent = parent; }

	@Visibilities.InView @Visibilities.InEdit
	public Integer getQuantite() { return quantite; }
	public void setQuantite(Integer quantite) { this.quantite = quantite; }

	@Visibilities.InView @Visibilities.InEdit
	public Double getPrix() { return prix; }
	public void setPrix(Double prix) { this.prix = prix; }

	@Visibilities.InView @Visibilities.InEdit @Visibilities.Uneditable
	public Double getTotal() { return total; }
	public void setTotal(Double total) { this.total = total; }

	@Transient @Visibilities.InView
	public Charts getCourbe() {
		// The series has two points: day 0 of the epoch with value 1, and one day later
		// (86,400,000 ms) with the current quantite.
		TimeSeriesChart serie = new TimeSeriesChart("quantite");
		serie.add(new Date(0), 1);
		serie.add(new Date(86_400_000L), quantite);
		ChartCategories category = new ChartCategories(ChartCategories.Type.XY, "Avancement", "Jour", "Quantité");
		category.addChart(serie);
		// A chart sized 300 by 200 with dates on its time axis, holding the single XY category
		// built above.
		Charts charts = new Charts("Avancement", 300, 200, Charts.TimeType.DATE);
		charts.addChart(category);
		return charts;
	}

	@Transient @Visibilities.InView
	public ByteContents getFichier() {
		// The name and contents both come from the fields, offered as a link: libelle "Peinture"
		// with quantite 3 gives Peinture.csv containing "Peinture;3" in UTF-8.
		return new ByteContents(libelle + ".csv", ByteContents.ContentCategory.Link, "text/csv",
				(libelle + ";" + quantite).getBytes(StandardCharsets.UTF_8));
	}

	@DisplayConstraints @Transient @Visibilities.Hidden
	public void setupConstraints(Hints hints, DisplayMode mode) {
		// When quantite or prix changes in the form, the runnable sets total to their product and
		// getTotal is sent back, so 3 and 2.5 give 7.5. The product unboxes both values, so both
		// must be non-null.
		hints.addActionChangeAjax(ActionCommand_Ajax.createFor(this, "getQuantite", "getPrix").withOutputMethods("getTotal")
				.withRunnable((command, tache) -> tache.setTotal(tache.getQuantite() * tache.getPrix())));
		// Binds the Visite tour to the key "tache" under FaqContext.V1.
		hints.addFaqContexts("tache", FaqContext.V1, Visite.TACHE);
	}

	/** The FAQ tour of the task screen. */
	enum Visite implements FaqContext {
		TACHE;

		public FaqStep[] getSteps() {
			// The only step points at the libelle field, with its text shown below it.
			return new FaqStep[] { new FaqStep("getLibelle", FaqPosition.BOTTOM, new FR("Le nom de la tâche")) };
		}

		public Langages getLangages() {
			return new Langages(new FR("Visite de la tâche"));
		}

		public Langage getLangage(Locale locale, Object... parameters) {
			// Builds a new Langages on every call and resolves the title for the locale from it.
			return getLangages().get(locale, parameters);
		}
	}

	/** Its storage: H2 under the build folder, schema made at start, FAQ on. */
	static class Factory extends EJBFactory {
		/**
		 * One shared instance of the storage.
		 */
		static final Factory INSTANCE = new Factory();

		Factory() {
			setDdlMode(DdlMode.createdrop);
			setFaqActive(true);
		}

		@Override
		public Class<?>[] getEntities() {
			// FaqApplicationParameter is listed with Tache so that the FAQ, switched on in the
			// constructor, has its entity in this storage.
			return new Class<?>[] { Tache.class, FaqApplicationParameter.class };
		}

		final SQLSource source = new H2EmbededSource() {
			@Override public String getDatabaseName() {
				// The database sits beside the log root, resolved as an absolute path: with the
				// default "target/logs" it becomes target/demo-test-taches.
				return Paths.get(System.getProperty("log.dir.root", "target/logs")).resolveSibling("demo-test-taches").toAbsolutePath().toString();
			}
			@Override protected String getDefaultUser() { return "sa"; }
			@Override protected String getDefaultPassword() { return ""; }
			@Override protected boolean isPasswordEncrypted() { return false; }
			// Marked as not a production database.
			@Override public boolean isProductionDataBase() { return false; }
		};

		@Override
		public SQLSource getSource() {
			return source;
		}

		@Override
		protected void setup(Message message) {
		}
	}
}
