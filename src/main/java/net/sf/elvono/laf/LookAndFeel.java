package net.sf.elvono.laf;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.containers.WListUI;
import net.sf.elvono.laf.containers.WPageUI;
import net.sf.elvono.laf.containers.WPanelUI;
import net.sf.elvono.laf.containers.WPendingUI;
import net.sf.elvono.laf.containers.WTreeUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.primitives.WByteContentsComponentUI;
import net.sf.elvono.laf.primitives.WChartComponentUI;
import net.sf.elvono.laf.primitives.WFileComponentUI;
import net.sf.elvono.laf.primitives.WFileUploadComponentUI;
import net.sf.elvono.laf.primitives.WImageComponentUI;
import net.sf.elvono.laf.primitives.WMessageBundleUI;
import net.sf.elvono.laf.primitives.editable.WModelFieldUI;

public class LookAndFeel {
	protected static LookAndFeel instance;

	protected LafMap uis = new LafMap();

	protected LookAndFeel() {
	}

	public static LookAndFeel getInstance() {
		if (instance == null)
			instance = new LookAndFeel();
		return instance;
	}

	/**
	 * Indicate if the given component must be rendered as fused label and value
	 * 
	 * @param component
	 *            Component to test
	 * @return True if the Component must be rendered as fused label and value
	 * @throws PresentationException
	 */
	public static boolean fuseLabelAndValue(WComponent component) throws PresentationException {
		return getInstance().getUI(component).fuseLabelAndValue(component);
	}

	/**
	 * Indicate if the given container must be rendered with his buttons and
	 * comments rendered in value cell
	 * 
	 * @param component
	 *            Container to test
	 * @return True if the Component must be rendered with his buttons and
	 *         comments rendered in value cell
	 * @throws PresentationException
	 */
	public static boolean isButtonsAndCommentsRenderedInValue(WComponent component) throws PresentationException {
		return getInstance().getUI(component).isButtonsAndCommentsRenderedInValue(component);
	}

	/**
	 * Render the label of the given component
	 * 
	 * @param component
	 *            Component to render label
	 * @throws PresentationException
	 */
	public static void renderLabel(WComponent component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		getInstance().getUI(component).renderLabel(component, fuseOption, out, bundle, type);
	}

	public static void renderValue(WComponent component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		getInstance().getUI(component).renderValue(component, fused, out, bundle, type);
	}

	/**
	 * Render buttons attached to component
	 * 
	 * @param component
	 *            Component to render buttons
	 * @param out
	 *            Rendered to send buttons
	 * @param position
	 *            Position of the buttons to render
	 * @return True if buttons have been rendered, otherwize False
	 */
	public static boolean renderButtons(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type, ButtonHelper.Renderable position) throws PresentationException {
		return getInstance().getUI(component).renderButtons(component, out, bundle, type, position);
	}

	public static boolean renderErrors(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		return getInstance().getUI(component).renderErrors(component, out, bundle, type);
	}

	/**
	 * Render Field comment
	 * 
	 * @param component
	 *            Component to render comment
	 * @param out
	 *            Rendered to send comment
	 * @return True if comments have been rendered, otherwize False
	 */
	public static boolean renderComments(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		return getInstance().getUI(component).renderComments(component, out, bundle, type);
	}

	public static synchronized void installUI(WComponentUI renderer) {
		try {
			getInstance().uis.add(renderer);
		} catch (Exception e) {
			ElvoNoLogger.critical("Registering " + renderer, e);
		}
	}

	public WComponentUI getUI(WComponent component) {
		@SuppressWarnings("unchecked")
		WComponentUI renderer = uis.get(component);
		return renderer;
	}

	public synchronized void initialize() {
		installUI(new WSeparatorUI());
		installUI(new WPanelUI());
		installUI(new WPageUI());
		installUI(new WListUI());
		installUI(new WTreeUI());
		installUI(new WModelFieldUI());
		installUI(new WMessageBundleUI());
		installUI(new WFileComponentUI());
		installUI(new WImageComponentUI());
		installUI(new WByteContentsComponentUI());
		installUI(new WFileUploadComponentUI());
		installUI(new WPendingUI());
		if (hasJFreeChart()) {
			installUI(new WChartComponentUI());
		}
	}

	public static boolean hasJFreeChart() {
		try {
			Class<?> jfreeClass = Class.forName("org.jfree.chart.JFreeChart", false, LookAndFeel.class.getClassLoader());
			return null != jfreeClass;
		} catch (Exception e) {
			return false;
		}
	}

	public String toString() {
		return uis.toString();
	}

	/**
	 * Get scripts required by given components
	 * 
	 * @param renderParameters
	 * @param components
	 *            Components to inspect, all registered UIs if none given
	 */
	public Collection<String> getRequiredScripts(RenderParameters renderParameters, WComponent... components) {
		Set<String> set = new LinkedHashSet<String>();

		if (components.length > 0) {
			// Search scripts on given components
			for (WComponent component : components) {
				WComponentUI ui = getUI(component);
				for (String s : ui.getRequiredScripts(renderParameters)) {
					set.add(s);
				}
			}
		} else {
			// Search all scripts
			for (WComponentUI ui : uis.getAll()) {
				for (String s : ui.getRequiredScripts(renderParameters)) {
					set.add(s);
				}
			}
		}
		return set;
	}

	/**
	 * Get CSSs required by given components
	 * 
	 * @param renderParameters
	 * @param components
	 *            Components to inspect, all registered UIs if none given
	 */
	public Collection<String> getRequiredCSS(RenderParameters renderParameters, WComponent... components) {
		if (components.length > 0) {
			Set<String> set = new HashSet<String>();
			// Search CSSs on given components
			for (WComponent component : components) {
				WComponentUI ui = getUI(component);
				for (String s : ui.getRequiredCSS(renderParameters)) {
					set.add(s);
				}
			}
			return set;
		} else {
			Set<String> set = new HashSet<String>();
			// Search all CSSs
			for (WComponentUI ui : uis.getAll()) {
				for (String s : ui.getRequiredCSS(renderParameters)) {
					set.add(s);
				}
			}
			return set;
		}
	}
}
