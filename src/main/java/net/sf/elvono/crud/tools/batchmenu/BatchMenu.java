/*
 * Builds the batch menu for the current user. Each class in a BatchStore is read for its Batch
 * annotation, and one menu item is made for each of its categories when the user is an admin,
 * holds one of the batch's required roles, or has a name equal to one of them. Items follow store
 * order, then category order.
 */
package net.sf.elvono.crud.tools.batchmenu;

import java.util.ArrayList;
import java.util.List;

import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.View;
import net.sf.elvono.crud.annotations.org.Batch;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.security.UserPrincipal;

/**
 * Display list of batches
 *
 */
@TransientEntity
public class BatchMenu {

	/**
	 * Menu items
	 */
	private List<BatchMenuItem> elements = new ArrayList<BatchMenuItem>();

	@View(name="getCategory", isProperty=true, parent=" ")
	@PresentationChild(PresentationChild.Attributes.HIDE_LABEL)
	public List<BatchMenuItem> getElements() {
		return elements;
	}

	public void setElements(List<BatchMenuItem> elements) {
		this.elements = elements;
	}
	
	public void addElements(BatchMenuItem element) {
		elements.add(element);
	}
	
	/**
	 * Builds a menu item per category of each batch the current user may access
	 * 
	 * @param store the batch classes
	 * @return the menu
	 */
	@SuppressWarnings("unchecked")
	public static BatchMenu buildFrom(BatchStore store) {
		BatchMenu menu = new BatchMenu();
		for (Class<?> c : store) {
			
			// Every class in the store must carry Batch, because the annotation is used without a
			// null check.
			Batch batch = c.getAnnotation(Batch.class);
			for(String cat : batch.categories()) {
				String category = "";
				String subcategory = "";
				// Splits at the first dot: "Admin.Import.Csv" gives category "Admin" and
				// subcategory "Import.Csv", while "Import" gives category "" and subcategory
				// "Import".
				if (cat.contains(".")) {
					category = cat.substring(0, cat.indexOf("."));
					subcategory = cat.substring(cat.indexOf(".")+1);
				} else {
					category = "";
					subcategory = cat;
				}
				boolean addItem = false;
				BatchMenuItem i = new BatchMenuItem();
				i.setCategory(category);
				i.setSubcategory(subcategory);
				i.setLabel(batch.label());
				i.setComment(batch.comments());
				i.setClazz(c);
				
				i.setBatchFactory(batch.batchFactory());
				StringBuffer sb = new StringBuffer();
				// A batch with no required roles is never listed, even for an admin. The roles
				// text lists the matching roles separated by spaces, so for an admin it holds
				// every required role; a match on the user name adds nothing to it.
				for(String r : batch.requiredRoles()) {
					UserPrincipal user = ((UserPrincipal)ProcessManager.getCurrentProcess().getPrincipal());
					if (user.isAdmin() || user.isInRole(r)) {
						addItem = true;
						sb.append(sb.length()>0?" ":"");
						sb.append(r);
					}
					if(user.getName().equals(r)) {
						addItem = true;
					}
				}
				i.setRoles(sb.toString());
				if(addItem) {
					menu.addElements(i);
				}
			}
		}
		return menu;
	}
	
}
