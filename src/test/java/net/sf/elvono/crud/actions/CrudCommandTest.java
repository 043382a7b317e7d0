/*
 * Checks that a transactional CrudCommand whose run method throws rolls its work back. An
 * H2-backed factory for Article is initialized, and a list conversation is given an open
 * transaction. One command adds an article and then fails, and a second command that does nothing
 * runs afterwards. Because no article is found at the end, the second command did not commit the
 * first command's work. The finally block clears the current process and shuts the factory down,
 * even when an assertion fails.
 */
package net.sf.elvono.crud.actions;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.renmetix.elvono.crud.TestFactory;
import net.renmetix.elvono.crud.TestSource;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Article;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.engine.Process;
import net.sf.elvono.engine.ProcessManager;

class CrudCommandTest {

	/** The work of a transactional command that fails is rolled back, not committed by the next command. */
	@Test
	void failedTransactionalCommandLeavesNothingForTheNextCommit() throws Exception {
		// The database starts empty, so a final count of 0 means nothing was committed.
		EJBFactory factory = new TestFactory(TestSource.create("h2", "crudcommand"), Article.class);
		try {
			factory.initialize(new Message());
			ProcessManager.setCurrentProcess(new Process(null));
			DataAccessLayer transaction = factory.openTransation(new Message());
			ListConversation<Article> list = new ListConversation<>(
					new ListParameters<>(factory, Article.class, ListParameters.SearchMode.NONE), transaction, null);
			ActionEvent event = new ActionEvent();
			// The event carries the conversation built on the transaction opened above, and that
			// same transaction is checked after the failure.
			event.setCurrentConversation(list);

			// The command's IllegalStateException reaches the caller of actionPerformed with its
			// type unchanged.
			assertThrows(IllegalStateException.class, () -> new CrudCommand(CrudCommand.Operation.Transactionnal) {
				@Override
				public Transition run(CrudEvent ce) throws Exception {
					Article a = new Article();
					a.setCode("ABC1");
					ce.getTransaction().add(a);
					throw new IllegalStateException("failed");
				}
			}.actionPerformed(event));
			// After the failure the transaction is no longer active.
			assertFalse(transaction.isActive());

			new CrudCommand(CrudCommand.Operation.Transactionnal) {
				@Override
				public Transition run(CrudEvent ce) {
					return null;
				}
			}.actionPerformed(event);
			// The only article ever added belonged to the failed command, so any committed row
			// would show up here.
			assertEquals(0, factory.findSome(new SearchFilter<>(Article.class)).size());
		} finally {
			ProcessManager.setCurrentProcess(null);
			factory.shutdown();
		}
	}
}
