/*
 * Builds render parameters with a theme and a config, adds an option, and checks that the option
 * shows only on the returned parameters while the theme and config are the very same objects.
 */
package net.sf.elvono.laf.helpers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.sf.elvono.demo.DemoConfig;
import net.sf.elvono.laf.containers.Theme;

class RenderParametersTest {

	@Test
	void addOptionKeepsTheThemeAndTheConfig() {
		RenderParameters params = new RenderParameters(RenderCompatibility.VERY_HIGHT);
		params.setTheme(Theme.redmond);
		DemoConfig config = new DemoConfig();
		params.setConfig(config);

		RenderParameters more = params.addOption(RenderOptions.IgnoreForm);
		assertTrue(more.hasOption(RenderOptions.IgnoreForm));
		assertFalse(params.hasOption(RenderOptions.IgnoreForm));
		assertSame(Theme.redmond, more.getTheme());
		assertSame(config, more.getConfig());
	}
}
