/*
 * Shows an SQLSource as a read-only entity in the CRUD display. Each getter reads a live property
 * of the wrapped source, and the annotations set the column order, which columns appear in the
 * list and in the title, and the name as identifier. setupConstraints makes rows uneditable and
 * unremovable. For admin users only, it adds two confirm-styled actions, one that disposes the
 * pooled connections and one that closes the source.
 */
package net.sf.elvono.extensions.conversation;

import javax.persistence.Id;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.actions.DefaultCrudCommand;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

@TransientEntity
public class SQLSourceInfoDisplay {
	private final SQLSource source;
	
	public SQLSourceInfoDisplay(SQLSource source) {
		super();
		this.source = source;
	}
	
	@Order(0)
	@Id
	@Visibilities.InList
	@Visibilities.InTitle
	public String getName() {
		return source.getName();
	}
	@Order(100)
	@Visibilities.InList
	public String getSuperType() {
		// Example: for a source whose class B extends A, this column shows A and getType shows B.
		return source.getClass().getSuperclass().getSimpleName();
	}

	@Order(110)
	@Visibilities.InList
	@Visibilities.InTitle
	public String getType() {
		return source.getClass().getSimpleName();
	}

	@Order(200)
	@Visibilities.InList
	public Boolean getProductionDataBase() {
		// The result is boxed into a Boolean, so the column holds an object value like the other
		// getters.
		return source.isProductionDataBase();
	}
	
	@Order(300)
	@Visibilities.InList
	public String getServerName()
	{ return source.getServerName(); }
	@Order(400)
	@Visibilities.InList
	public String getDatabaseName()
	{ return source.getDatabaseName(); }

	@Order(2000)
	@Visibilities.InList
	public Integer getNbAvailablePooledConnections() {
		return source.countAvailablePooledConnections();
	}
	@Order(2100)
	@Visibilities.InList
	public Integer getNbUsedConnections() {
		return source.countUsedConnections();
	}

	@DisplayConstraints
	public void setupConstraints(Hints hints, DisplayMode mode, Finder finder) {
		hints.addBaseHint(Hints.BaseHint.UNEDITABLE, Hints.BaseHint.UNREMOVABLE, Hints.BaseHint.BASE_ACTIONS_AS_PAGE_ACTIONS);
		UserPrincipal ppal = hints.getDisplayProperties().getUserPrincipal();
		// A missing principal counts as non-admin, so no source actions are added.
		if (null != ppal && ppal.isAdmin()) {
			hints.addAction(new Action("Clear connection pool", new DefaultCrudCommand(event -> {
				source.disposePooledConnections();
				// After either action the display returns to BasicActions.Start.
				return BasicActions.Start;
			})).addStyle(Styles.CONFIRM_DELETE));
			hints.addAction(new Action("Close source", new DefaultCrudCommand(event -> {
				source.close();
				return BasicActions.Start;
			})).addStyle(Styles.CONFIRM_DELETE));
		}
	}
	
	
	
}
