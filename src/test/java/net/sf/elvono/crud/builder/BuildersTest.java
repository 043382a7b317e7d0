/*
 * Exercises the builders on the Article bean. It covers edition forms with their labels and the
 * bean's constraint message, and lists whose columns come from the list visibility annotations. It
 * also covers validation that collects every failing rule and later accepts corrected input
 * written back to the bean, a label placed on a field rather than on its getter, and the
 * admin-only visibility rule. The Builders instance and Article's meta class are held as fields,
 * and form() and update() wrap the builder calls the tests repeat.
 */
package net.sf.elvono.crud.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.Article;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.processor.AnnotationRegistry;
import net.sf.elvono.exceptions.ValidationException;
import net.sourceforge.renrorex.model.MetaClass;

import org.junit.jupiter.api.Test;

/** Forms, lists and validation built from the annotated test bean. */
public class BuildersTest {

	final Builders builders = Builders.getInstance();
	/**
	 * Extracted once for each test instance. The list builder and the update step both use it.
	 */
	final MetaClass meta = ModelRegistry.getInstance().getModelExtractor().extractModel(Article.class);

	/**
	 * Libelle and creation are left null.
	 */
	static Article article(String code, Double prix, Integer stock) {
		Article a = new Article();
		a.setCode(code);
		a.setPrix(prix);
		a.setStock(stock);
		return a;
	}

	/**
	 * Collects the child component names in iteration order.
	 */
	static List<String> names(Iterable<WComponent> panel) {
		List<String> names = new ArrayList<>();
		panel.forEach(c -> names.add(c.getName()));
		return names;
	}

	@Test
	public void formAndList() throws Exception {
		// containsAll accepts other entries, so the check holds whatever else the form contains
		// besides these four edit properties.
		PersistantSetField form = form(article("ABC1", 2.5, 3));
		assertTrue(names(form).containsAll(List.of("Code", "Libelle", "Prix", "Stock")));
		// The label text comes from @Label, read in the French locale.
		assertEquals("Code article", form.get("Code").getLabel().getLangage(Locale.FRANCE).getText());
		// the @DisplayConstraints method of the bean adds its message to the form
		assertEquals(1, form.getComments().size());

		// Two beans make two rows. The second bean has a null stock, which is not a list column
		// anyway.
		PersistantSetFieldList list = builders.getListBuilder(meta).buildList(new ListBuilder.ListContext(null, new DisplayProperties()),
				new ListBuilder.BeanContext(meta, null, List.of(article("ABC1", 2.5, 3), article("ABC2", 4.0, null))),
				new ListBuilder.SelectionContext());
		// Counts the rows, not the columns.
		assertEquals(2, names(list).size());
		// only the @InList properties make the columns
		assertEquals(Set.of("Code", "Libelle", "Prix"), new HashSet<>(names((PersistantSetField) list.iterator().next())));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void validation() throws Exception {
		// The bean breaks three rules: "abc" fails the pattern, -3.0 is below 0, and 5000 is above
		// 1000. The stock message is not given in the annotation, so only two of the three
		// messages are checked by text.
		Article bean = article("abc", -3.0, 5000);
		PersistantSetField invalid = form(bean);
		ValidationException e = assertThrows(ValidationException.class, () -> update(invalid, bean));
		Set<String> messages = new HashSet<>();
		for (ValidationException cause : e.getCauses()) {
			messages.add(cause.getMessage());
		}
		assertEquals(3, messages.size());
		assertTrue(messages.containsAll(List.of("Code invalide", "Prix négatif")));
		// Errors are attached to the offending field. Libelle carries no rule, so it has none.
		assertFalse(invalid.get("Code").getErrors().isEmpty());
		assertTrue(invalid.get("Libelle").getErrors().isEmpty());

		// the values entered are written back to the bean, which then passes
		PersistantSetField form = form(bean);
		((WModelField<String>) form.get("Code")).setValue("ABC9");
		((WModelField<Double>) form.get("Prix")).setValue(12.5);
		((WModelField<Integer>) form.get("Stock")).setValue(10);
		// No ValidationException is thrown now, and the entered values are copied onto the bean.
		update(form, bean);
		assertEquals("ABC9", bean.getCode());
		assertEquals(12.5, bean.getPrix());
	}

	/**
	 * The label is placed on the field while the visibility annotation is on the getter; the form
	 * entry is still named Nom, after the getter.
	 */
	@javax.persistence.Entity
	public static class Client {
		@net.sf.elvono.crud.annotations.gui.toconf.Label("Nom du client")
		private String nom;

		@net.sf.elvono.crud.annotations.gui.Visibilities.InEdit
		public String getNom() { return nom; }
		public void setNom(String nom) { this.nom = nom; }
	}

	@Test
	public void labelOnTheFieldOfTheBean() throws Exception {
		PersistantSetField form = builders.getBaseBuilder().build(null, "Client", new Client(), DisplayMode.EDITION, new DisplayProperties());
		assertEquals("Nom du client", form.get("Nom").getLabel().getLangage(Locale.FRANCE).getText());
	}

	/**
	 * Declared on the test class only so the annotation can be read back by reflection.
	 */
	@Visibilities.InList2(@Visibilities.Visibility(onlyInAdminMode = true))
	public String getSecret() { return null; }

	@Test
	public void adminOnlyColumnIsNotListedForOtherUsers() throws Exception {
		Visibilities.InList2 inList = getClass().getMethod("getSecret").getAnnotation(Visibilities.InList2.class);
		DisplayProperties properties = new DisplayProperties();
		Hints hints = new Hints();
		hints.setDisplayProperties(properties);
		// Fresh DisplayProperties have admin mode off, so the column is hidden. Once admin mode is
		// enabled, the same annotation makes it visible.
		assertFalse(AnnotationRegistry.getInstance().isVisible(hints, properties, DisplayMode.LIST, Map.of(Visibilities.InList2.class, inList)));
		properties.setAdministrationModeEnabled(true);
		assertTrue(AnnotationRegistry.getInstance().isVisible(hints, properties, DisplayMode.LIST, Map.of(Visibilities.InList2.class, inList)));
	}

	private PersistantSetField form(Article bean) {
		return builders.getBaseBuilder().build(null, "Article", bean, DisplayMode.EDITION, new DisplayProperties());
	}

	/**
	 * Reads the form into the bean in EDITION mode. On failure it throws a ValidationException
	 * with one cause for each broken rule.
	 */
	private void update(PersistantSetField form, Article bean) throws Exception {
		builders.getValidateBuilder().updateFromInput(form, meta, BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), Article.class),
				bean, true, DisplayMode.EDITION, new DisplayProperties(), null, null, null);
	}
}
