/*
 * Checks a synchronizer from persons to contacts on H2 and PostgreSQL through four steps in order.
 * A full copy of 1000 persons comes first, then an incremental merge that reads only the rows
 * changed since, then removal of the contact whose person is gone. Last, a new contact is filled
 * from a person picked in the search list that its view opens. Contacts narrows the source query
 * by the lower limit and passes each row's date on as the next limit. The merge runs on a fresh
 * instance yet reports the first load's date as its lower limit.
 */
package net.sf.elvono.sync;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.renmetix.elvono.crud.TestFactory;
import net.renmetix.elvono.crud.TestSource;
import net.renmetix.elvono.crud.importer.ImportStatus;
import net.renmetix.elvono.crud.importer.Importer.ProcessingMode;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WAbstractContainer;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.engine.Process;
import net.sf.elvono.engine.ProcessManager;

/** Contacts kept in step with the persons of another database, on H2 and PostgreSQL. */
class SynchronizerTest {

	/** Copies the persons changed since the last run into contacts. */
	static class Contacts extends AbstractSynchronizer<Contact, Personne> {
		Contacts(EJBFactory dest, EJBFactory source) {
			super(dest, Contact.class, source, Personne.class, "contacts");
		}

		@Override
		protected SearchFilter<Personne> buildFilter(Finder t, Date lowerLimit, Object discriminant, boolean count) {
			SearchFilter<Personne> filter = super.buildFilter(t, lowerLimit, discriminant, count);
			// On a run with no lower limit every person is read; otherwise only persons with a
			// strictly later modif are read. In the second run the limit is first, so only person
			// 5 and person 1001, both stamped next, come back, and rows stamped exactly first are
			// skipped.
			return lowerLimit == null ? filter : filter.and("src.modif > :low").addArgument("low", lowerLimit);
		}

		@Override
		protected boolean updateObject(DataAccessLayer t, Personne source, Contact contact, Finder sourceFinder, boolean isNew) throws Exception {
			// Every row read passes on its date before its properties are copied, whether or not
			// anything in it changes.
			updateNextLowerLimitIfGreater(source.getModif());
			return autoUpdateProperties(t, source, contact);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void personsAreCopiedThenMergedIntoContactsAndANewContactIsFilledFromOne(String db) throws Exception {
		EJBFactory source = new TestFactory(TestSource.create(db, "sync_src"), Personne.class);
		EJBFactory dest = new TestFactory(TestSource.create(db, "sync_dest"), Contact.class, ImportStatus.class);
		// Two instants that are 86,400,000 ms, one day, apart: first stamps the initial load and
		// next stamps the later changes.
		Date first = new Date(1704067200000L), next = new Date(1704153600000L);
		try {
			source.initialize(new Message());
			source.execute(false, t -> {
				for (int i = 1; i <= 1000; i++)
					t.add(new Personne(i, "nom " + i, "Lyon", first));
			});
			Contacts copy = new Contacts(dest, source);
			copy.run(true);
			// The destination is empty, and the test expects a full block copy in which each of
			// the 1000 persons counts as an add.
			assertEquals(ProcessingMode.FULL_BLOCK, copy.getProgress().processingMode);
			assertEquals(1000, copy.getProgress().getAddCount());
			assertEquals("nom 7", dest.find(Contact.class, 7).getNom());

			// only the persons changed since are read again: one updated, one added; the contact's own note stays
			dest.execute(false, t -> t.find(Contact.class, 5).setNote("fidèle"));
			source.execute(false, t -> {
				Personne p = t.find(Personne.class, 5);
				p.setVille("Paris");
				p.setModif(next);
				t.add(new Personne(1001, "nom 1001", "Lille", next));
			});
			Contacts merge = new Contacts(dest, source);
			merge.run(true);
			assertEquals(ProcessingMode.ROW_BLOCK, merge.getProgress().processingMode);
			// The limit used by this run is the date of the first load, which this fresh instance
			// reads back.
			assertEquals(first, merge.getProgress().lowerLimitObject);
			assertEquals(1, merge.getProgress().getUpdateCount());
			assertEquals(1, merge.getProgress().getAddCount());
			Contact c5 = dest.find(Contact.class, 5);
			assertEquals("Paris", c5.getVille());
			assertEquals("fidèle", c5.getNote());

			source.execute(false, t -> t.remove(t.find(Personne.class, 1)));
			// Person 1 is deleted at the source, so the removal pass must drop contact 1, which no
			// longer has a source row.
			merge.removeUnsynchronizedEntitiesFromDest();
			assertNull(dest.find(Contact.class, 1));

			// a new contact opens the search of persons, the one picked fills it
			Contact.FromPersonne.source = source;
			// The static source lets FromPersonne open transactions, and a current process is
			// installed for the conversations. The finally block clears it so that it does not
			// reach other tests.
			ProcessManager.setCurrentProcess(new Process(null));
			ViewParamerters<Contact> params = new ViewParamerters<>(dest, Contact.class);
			params.setStartInEditMode(true);
			ViewConversation<Contact> view = new ViewConversation<>(params, null);
			view.initialize();
			// In edit mode the view's start is expected to hand back the conversation that lists
			// persons.
			ListConversation<?> persons = (ListConversation<?>) view.start();
			persons.initialize();
			persons.start();
			// Runs the search with the list's own empty filter and takes the first row of the page
			// it returns.
			PersistantSetField row = firstRow(persons.runSearch(persons.getPersistantField()));
			Personne picked = (Personne) row.getPersistantObject();
			assertNotNull(picked.getId());
			persons.chooseRecord(row);
			Contact filled = (Contact) view.getPersistantField().getPersistantObject();
			assertEquals(picked.getNom(), filled.getNom());
			assertEquals(picked.getVille(), filled.getVille());
			assertNull(filled.getId());
		} finally {
			ProcessManager.setCurrentProcess(null);
			source.shutdown();
			dest.shutdown();
		}
	}

	/** The first row of the list in a listing page. */
	static PersistantSetField firstRow(Transition page) {
		// Walks the page depth first in child order and returns the first row of the first
		// PersistantSetFieldList it meets. It returns null when no list is found.
		for (WComponent c : (WAbstractContainer) page) {
			if (c instanceof PersistantSetFieldList)
				return ((PersistantSetFieldList) c).iterablePersistantSetFieldList().iterator().next();
			// Each nested container is searched in turn, and the walk goes on to the next sibling
			// when that container holds no list.
			if (c instanceof WAbstractContainer) {
				PersistantSetField row = firstRow((Transition) c);
				if (row != null)
					return row;
			}
		}
		return null;
	}
}
