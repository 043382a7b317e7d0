package net.sf.elvono.demo;

import java.util.function.Supplier;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.extensions.conversation.RootConversation;

/**
 * Root of the web tests: the demo's home page plus a "test" button opening the screen the running
 * test hands over (screens that only show for a test's own beans).
 */
public class TestRoot extends DemoRoot {

	/** What the "test" button returns, set by the test before pressing it. */
	static volatile Supplier<Transition> screen;

	@Override
	public Transition start(String... cmd) {
		Transition home = super.start(cmd);
		((WPage) home).addButton(new Button("test"));
		return home;
	}

	public Transition test() {
		return screen.get();
	}

	/** The demo's config with this root, shared by every servlet of the test web application. */
	public static class Config extends DemoConfig {
		@Override
		public Class<? extends RootConversation> getRootConversation() {
			return TestRoot.class;
		}
	}
}
