package net.sf.elvono.laf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.laf.primitives.editable.WDefaultComponentUI;

public class LafMap {
	private final Map<Class<? extends WComponent>, WComponentUI> mapCache = new ConcurrentHashMap<Class<? extends WComponent>, WComponentUI>();

	private final List<WComponentUI> uis = new ArrayList<WComponentUI>();

	public void add(WComponentUI ui) {
		uis.add(ui);
	}

	/**
	 * Return all registered UI
	 */
	public Collection<WComponentUI> getAll() {
		return uis;
	}

	@SuppressWarnings("unchecked")
	public WComponentUI get(WComponent component) {
		Class<? extends WComponent> clazz = (Class<? extends WComponent>) component.getClass();
		WComponentUI componentUI = mapCache.get(clazz);
		// Check if one component UI is applicable (can render) to the given
		// WComponent
		if (componentUI != null && componentUI.canRender(component)) {
			return componentUI;
		}
		// Get latest applicable (can render) UI
		for (int i = uis.size() - 1; i >= 0; i--) {
			WComponentUI ui = uis.get(i);
			if (ui.canRender(component)) {
				if (!mapCache.containsKey(clazz)) {
					mapCache.put(clazz, ui);
				}
				return ui;
			}
		}

		// No applicable UI found
		return new WDefaultComponentUI();

	}
}
