/*
 * Drives the process engine without a servlet container. Each test begins a task from a
 * ProcessManager and renders it through TestApp. It then picks the generated oids of fields and
 * buttons out of the HTML by regex and posts a form map back the way the controller servlet would.
 * The checks cover the conversation that resumes, the logged-in user and the pending page of a
 * slow action.
 */
package net.sf.elvono.engine;

import static net.sf.elvono.engine.TestApp.form;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.elvono.components.Button;
import net.sf.elvono.exceptions.DeadTaskException;
import net.sf.elvono.extensions.login.PassportLogonConversation;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.laf.servlet.ControllerServlet.ParamsInRequest;
import net.sf.elvono.security.MockUser;
import net.sf.elvono.security.MockUserProcess;

class EngineTest
{
	/**
	 * Not final, because the logon test swaps in a manager set up with mock users and a logon
	 * conversation.
	 */
	private ProcessManager manager = TestApp.CONFIG.newProcessManager();
	private final PageDecoder decoder = TestApp.CONFIG.getPageDecoder();

	/** What ControllerServlet#performRequest and #resumeTask do with a posted form. */
	private Task post(Task task, Map<String, String[]> form) throws Exception
	{
		// Adds pid and tid to the caller's map so the decoder can find the process and task.
		form.put("pid", new String[] { task.getPid() });
		form.put("tid", new String[] { task.getTid() });
		TaskInfo info = decoder.getTaskInfo(form);
		// Checks that the posted task is still the latest one of its process, as a real post would
		// require.
		assertSame(manager.getProcess(info.getPid()).getLastTask(), task);
		// decodeField copies the form values into the page's fields and returns the pressed
		// button; resume then runs that button's action on the button's parent container.
		Button button = decoder.decodeField(info.getButtonId(), task.getComponent(), new ParamsInRequest(form, null), Locale.FRANCE);
		return manager.resume(task, button.getParent(), button);
	}

	@Test
	void buttonPressPushesAConversationAndItsPopResumesTheCaller() throws Exception
	{
		Task home = manager.begin(null, "127.0.0.1", "", null, new HashMap<>());
		String html = TestApp.render(home);
		String name = TestApp.nameOf(html, "for='(I\\w+)'>name<");
		String ask = TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='ask'");

		// Typing "Ada" and pressing ask makes Root push a Child conversation, so the stack holds
		// the one caller below it.
		Task child = post(home, form(name, "Ada", ask, "ask"));
		assertTrue(child.getCurrentConversation() instanceof TestApp.Child);
		assertEquals(1, child.getConversationStack().size());
		html = TestApp.render(child);
		assertTrue(html.contains("Ada"), html);

		// Pressing ok pops the Child's panel back to Root.greet, which emptied the stack and built
		// the greeting from the "who" field.
		Task back = post(child, form(TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='Ok'"), "ok"));
		assertTrue(back.getCurrentConversation() instanceof TestApp.Root);
		assertEquals(0, back.getConversationStack().size());
		assertTrue(TestApp.render(back).contains("Bonjour Ada"));

		// the page left behind is dead: its buttons no longer resume anything
		assertThrows(DeadTaskException.class, () -> manager.resume(home, home.getComponent(), new Button(home.getComponent())));
	}

	@Test
	void secureConversationFirstPushesTheLogonThenRunsWithTheLoggedUser() throws Exception
	{
		MockUserProcess users = new MockUserProcess("elvono-test", "admin", new MockUser("ada", "secret", "user"));
		manager = new ProcessManager(TestApp.Root.class, PassportLogonConversation.class, 60, 10, "elvono-test", users, true);
		Task home = manager.begin(null, "127.0.0.1", "", null, new HashMap<>());
		String html = TestApp.render(home);

		// Account is a SecureConversation, so pressing account first brings up the logon
		// conversation.
		Task logon = post(home, form(TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='account'"), ""));
		assertTrue(logon.getCurrentConversation() instanceof PassportLogonConversation);
		html = TestApp.render(logon);
		String login = TestApp.nameOf(html, "for='(I\\w+)'>Nom d'utilisateur");
		String password = TestApp.nameOf(html, "type='password'  value=\"\" name='(I\\w+)'");
		String connect = TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='Se connecter'");

		// A wrong password keeps the logon screen with its error message and leaves the process
		// unauthenticated.
		Task refused = post(logon, form(login, "ada", password, "wrong", connect, ""));
		assertTrue(TestApp.render(refused).contains("Pseudonyme ou mot de passe incorrect"));
		assertFalse(manager.getProcess(refused.getPid()).isAuthenticated());

		// With the right password, the Account screen runs, and the process principal is the mock
		// user "ada".
		Task account = post(refused, form(login, "ada", password, "secret", connect, ""));
		assertTrue(account.getCurrentConversation() instanceof TestApp.Account);
		assertEquals("ada", manager.getProcess(account.getPid()).getPrincipal().getName());
		assertTrue(TestApp.render(account).contains(">ada<"));
	}

	@Test
	void actionLongerThanFiveSecondsShowsThePendingPageUntilItsResultIsReady() throws Exception
	{
		Task home = manager.begin(null, "127.0.0.1", "", null, new HashMap<>());
		Task pending = post(home, form(TestApp.nameOf(TestApp.render(home), "name=\"(B\\w+)\"[^>]*value='slow'"), ""));
		// slow blocks on Root's latch, so the post returns a delayed PendingTask and not the page.
		assertTrue(pending instanceof PendingTask && pending.isDelayed());
		String refresh = TestApp.nameOf(TestApp.render(pending), "name=\"(B\\w+)\"[^>]*value='Reprendre'");
		// Pressing Reprendre while the action still waits returns the same pending task.
		assertSame(pending, post(pending, form(refresh, "")));

		((TestApp.Root) home.getCurrentConversation()).finish.countDown();
		// The latch was released just above, so slow can now return its "finished" page.
		Process process = manager.getProcess(pending.getPid());
		// Polls up to 50 times at 100 ms, about five seconds, for the result to replace the
		// pending task.
		for (int i = 0; i < 50 && process.getLastTask() instanceof PendingTask; i++)
			Thread.sleep(100);
		// the result replaces the pending page; being delayed, the next refresh (stale tid) shows it without error
		Task result = process.getLastTask();
		assertEquals("finished", result.getComponent().getName());
		assertTrue(result.isDelayed());
	}
}
