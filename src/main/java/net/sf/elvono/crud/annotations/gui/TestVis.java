/*
 * Plain class whose two getters both return null; only their annotations carry meaning. The first
 * getter states its visibility with separate Visibilities annotations for view, edit, label and
 * search. The second states the same view names, category and modes as three Visibilities2.V
 * entries. Both getters carry the same Order value, label and temporal type.
 */
package net.sf.elvono.crud.annotations.gui;

import java.util.Date;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sourceforge.valvovio.annotations.Order;

public class TestVis {
	
	
	
	
	@Order(700)
	@Visibilities.InView(view="Dates")
	@Visibilities.InEdit(view="Dates")
	@Required
	@Visibilities.InLabel(visibleInCategories={"recherche","resume"})
	@Visibilities.InSearch(view="Autres")
	@Label("Date de début")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDateDebut(){
		return null;
	}
	
	
	@Order(700)
	@Visibilities2({
		// VIEW and EDITION share one entry because the first getter gives both the same view,
		// "Dates".
		@Visibilities2.V(value={DisplayMode.VIEW,DisplayMode.EDITION},view="Dates"),
		@Visibilities2.V(value={DisplayMode.SEARCH},view="Autres"),
		@Visibilities2.V(value={DisplayMode.UNEDITABLE_LABEL},visibleInCategories={"recherche","resume"})
	})
	@Required
	@Label("Date de début")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDateFin(){
		return null;
	}
}
