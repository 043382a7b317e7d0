/*
 * Supplies a lazily created look-and-feel singleton whose initialize registers a fixed set of UI
 * delegates in a LafMap created by the constructor.
 */
package net.sf.elvono.laf2;

import net.sf.elvono.laf.LafMap;
import net.sf.elvono.laf.LookAndFeel;

public class LookAndFeel2 extends LookAndFeel {
	protected LookAndFeel2() {
		super();
		uis = new LafMap();
	}

	public static LookAndFeel getInstance() {
		if (instance == null) {
			instance = new LookAndFeel2();
		}
		return instance;
	}

	@Override
	public synchronized void initialize() {
		installUI(new WSeparatorUI2());
		installUI(new WPanelUI2<>());
		installUI(new WPageUI2());
		installUI(new WListUI2());
		installUI(new WTreeUI2());

		installUI(new WModelFieldUI2());
		installUI(new WMessageBundleUI2());

		installUI(new WFileComponentUI2());
		installUI(new WImageComponentUI2());
		installUI(new WByteContentsComponentUI2());
		installUI(new WFileUploadComponentUI2());

		installUI(new WPendingUI2());

		// The chart delegate is registered only when JFreeChart is available, so initialize still
		// runs without that library.
		if (LookAndFeel.hasJFreeChart()) {
			installUI(new WChartComponentUI2());
		}
	}
}
