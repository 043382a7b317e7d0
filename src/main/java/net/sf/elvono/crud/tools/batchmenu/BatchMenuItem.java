/*
 * Menu row for one batch under one category. Its "Ouvrir" action opens an editable conversation on
 * the batch class, backed by a storage factory resolved from the factory class named in the
 * annotation.
 */
package net.sf.elvono.crud.tools.batchmenu;

import java.lang.reflect.Method;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.EmptyFactory;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

@TransientEntity
public class BatchMenuItem {

	private String category;
	private String subcategory;
	private String label;
	private String comment;
	private Class<?> clazz;
	/**
	 * Factory class from the Batch annotation; null or EmptyFactory means that
	 * EmptyFactory.getInstance(false) is used.
	 */
	private Class<? extends EJBFactory> batchFactory;
	private String roles;

	@Order(value=500)
	@Visibilities.InList
	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	@Order(value=100)
	public String getCategory() {
		return category;
	}

	public void setCategory(String system) {
		this.category = system;
	}
	
	@Order(value=200)
	@Visibilities.InList
	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String category) {
		this.subcategory = category;
	}

	@Order(value=300)
	@Visibilities.InList
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Order(value=400)
	@Visibilities.InList
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Class<? extends EJBFactory> getBatchFactory() {
		return batchFactory;
	}

	public void setBatchFactory(Class<? extends EJBFactory> batchFactory) {
		this.batchFactory = batchFactory;
	}

	@DisplayConstraints
	public void setupConstraints(Hints hints , DisplayMode mode , Finder f) {
		// The roles column is shown only in admin mode.
		if (!hints.isInAdminMode()) {
			hints.addPropertyHint("roles", Hints.PropertyHint.HIDDEN);
		}
		hints.addAction(
				new Action("Ouvrir",
						new CrudCommand(){

					@Override
					public Transition run(CrudEvent event)throws Exception {
						EJBFactory factory ;
						// Resolution order: a getInstance() declared on the factory class itself
						// (inherited ones are not found), then a declared getInstance(boolean)
						// called with false, then newInstance. Any exception in the first two
						// steps, including a missing getInstance(boolean) or a failing invoke,
						// falls through to newInstance.
						if (null != BatchMenuItem.this.batchFactory && ! EmptyFactory.class.equals(BatchMenuItem.this.batchFactory)) {
							try {
								Method m;
								try {
									m = BatchMenuItem.this.batchFactory.getDeclaredMethod("getInstance");
									factory = (EJBFactory) m.invoke(null);								
								}catch (NoSuchMethodException nsme) {
									m = BatchMenuItem.this.batchFactory.getDeclaredMethod("getInstance",boolean.class);
									factory = (EJBFactory) m.invoke(null,false);
								}
							}catch (Exception e) {									
								factory = (EJBFactory) BatchMenuItem.this.batchFactory.newInstance();
							}
						}
						else factory = EmptyFactory.getInstance(false);
						// Opens the batch class editable and already in edit mode, returns to the
						// start screen on exit, and turns off validation of transient values.
						return ViewParamerters.create(
								factory,
					BatchMenuItem.this.clazz)
					.setAllowEdit(true)
					.setStartInEditMode(true)
					.setExitListener(BasicActions.Start)
					.setAllowTransientValidation(false)
					.createConversation();
					}
			
				},new String[0])
		);
		
		
	}
	
}
