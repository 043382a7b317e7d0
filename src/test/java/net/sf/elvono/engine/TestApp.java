package net.sf.elvono.engine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.PopAction;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.extensions.servlet.DefaultPresentationConfig;
import net.sf.elvono.extensions.servlet.FileStreamLoader;
import net.sf.elvono.laf.HttpDecoder;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.ElvoNoBundle;

/**
 * Smallest application the web core tests run, set up the way ControllerServlet#init does: a root
 * page (a text field and buttons), a child conversation it pushes and a screen needing a logon.
 */
public class TestApp extends DefaultPresentationConfig {

	public static final TestApp CONFIG = new TestApp();
	static final PageRenderer RENDERER = CONFIG.getPageRenderer();
	static {
		AbstractConversation.config = CONFIG;
		AbstractConversation.pageRenderer = RENDERER;
	}

	public TestApp() {
		super("elvono-test", ElvoNoBundle.class);
	}

	@Override
	public PageDecoder getPageDecoder() {
		return new HttpDecoder();
	}

	@Override
	public Class<? extends RootConversation> getRootConversation() {
		return Root.class;
	}

	/** Renders a task as ControllerServlet#renderTask does, into a String. */
	public static String render(Task task) {
		AbstractConversation.StringRendererWriter out = new AbstractConversation.StringRendererWriter();
		RenderParameters params = CONFIG.getDefaultRenderParameters(RenderCompatibility.VERY_HIGHT);
		params.setConfig(CONFIG);
		RENDERER.render(task, Locale.FRANCE, out, params, new FileStreamLoader(TestApp.class));
		return out.getOut();
	}

	/** The first group of regex in the page: the oid a field (I..) or a button (B..) is posted under. */
	public static String nameOf(String html, String regex) {
		Matcher m = Pattern.compile(regex).matcher(html);
		if (!m.find())
			throw new AssertionError(regex + " not in\n" + html);
		return m.group(1);
	}

	/** A posted form: name, value, name, value... */
	public static Map<String, String[]> form(String... namesAndValues) {
		Map<String, String[]> form = new HashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			form.put(namesAndValues[i], new String[] { namesAndValues[i + 1] });
		return form;
	}

	public static class Root extends AbstractConversation implements RootConversation {
		private WTextField name;

		@Override
		public Transition start(String... cmd) {
			WPage page = new WPage("home");
			name = new WTextField("name", "");
			name.setEditable(true);
			page.add(name);
			page.addButton(new Button("ask"));
			page.addButton(new Button("account"));
			page.addButton(new Button("slow"));
			return page;
		}

		/** Holds the action back until the test lets it finish. */
		public final CountDownLatch finish = new CountDownLatch(1);

		public Transition slow() throws InterruptedException {
			finish.await(30, TimeUnit.SECONDS);
			return new WPage("finished");
		}

		public Transition account() {
			return new Account();
		}

		public Transition ask(WPage page) {
			return new PushAction(new Child(name.getValue()), "greet");
		}

		/** Callback of the pushed Child: gets the panel the child pops with. */
		public Transition greet(WPanel confirmed) {
			WPage done = new WPage("greeted");
			done.add(new WTextField("greeting", "Bonjour " + ((WTextField) confirmed.get("who")).getValue()));
			return done;
		}
	}

	/** A screen only a logged-on user may see. */
	public static class Account extends AbstractConversation implements SecureConversation {
		@Override
		public Transition start() {
			WPanel panel = new WPanel("account");
			panel.add(new WTextField("user", getUserPrincipal().getName()));
			return panel;
		}
	}

	public static class Child extends AbstractConversation {
		private final String who;

		Child(String who) {
			this.who = who;
		}

		@Override
		public Transition start() {
			WPanel panel = new WPanel("confirm");
			panel.add(new WTextField("who", who));
			panel.addButton(new Button("ok"));
			return panel;
		}

		public Transition ok(WPanel panel) {
			return new PopAction(panel);
		}
	}
}
