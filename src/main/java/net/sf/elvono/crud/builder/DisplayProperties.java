/*
 * Holds the per-display settings that a CRUD builder consults for a view: permission flags, zoom
 * options, categories and classes, user identity, a key/value Properties bag, and an ordered list
 * of interceptor providers. Instances are built empty, from a factory's default interceptors, or
 * as copies of another instance. The copy constructor duplicates the mutable collections but
 * shares the SharedDisplayProperties object and the display-only set. getInterceptor walks the
 * provider list in order and instantiates the interceptor classes each provider yields for a data
 * type, so the order in which providers are added decides the order of interceptors.
 */
package net.sf.elvono.crud.builder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.actions.DisplayInterceptor;
import net.sf.elvono.crud.actions.DisplayInterceptors;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.security.UserPrincipal;

public class DisplayProperties {

	/**
	 * Replaced, not copied, by setSharedDisplayProperties and the copy constructor, so one object
	 * can be held by several DisplayProperties instances and changes made through one appear in
	 * all.
	 */
	private SharedDisplayProperties sharedDisplayProperties = new SharedDisplayProperties();

	public SharedDisplayProperties getSharedDisplayProperties() {
		return this.sharedDisplayProperties;
	}

	public void setSharedDisplayProperties(SharedDisplayProperties sharedDisplayProperties) {
		this.sharedDisplayProperties = sharedDisplayProperties;
	}

	/**
	 * A single static instance built by the no-argument constructor; any setter called on it
	 * changes what every user of EMPTY sees.
	 */
	public static DisplayProperties EMPTY = new DisplayProperties();

	/**
	 * Null means no zoom option has been added; addZoomOptions creates the set on first use and
	 * clearZoomOptions returns it to null.
	 */
	private EnumSet<ZoomOptions> zoomOptions = null;
	
	/**
	 * Get a cloned DisplayProperties copy
	 * 
	 * @param display
	 */
	public DisplayProperties(DisplayProperties display) {
		setInList(display.isInList());
		setAllowZoom(display.isAllowZoom());
		setAllowEditableZoom(display.isAllowEditableZoom());
		setAllowZoomOnRow(display.isAllowZoomOnRow());
		setAllowEdit(display.isAllowEdit());
		setAllowAdd(display.isAllowAdd());
		setAllowRemove(display.isAllowRemove());
		setAllowPrint(display.isAllowPrint());
		setAllowExport(display.isAllowExport());

		// The EnumSet is cloned so options added to the copy later do not appear in the source.
		if (display.zoomOptions!=null) {
			zoomOptions = display.zoomOptions.clone();
		}
		
		displayOnly = display.getDisplayOnly();
		// Categories and classes get new HashSets for the same reason; when the source never added
		// any, the fields stay null and the getters report empty sets.
		if (display.categories != null) {
			this.categories = new HashSet<>(display.categories);
		}
		if (display.classes != null) {
			this.classes = new HashSet<>(display.classes);
		}
		setAllowZoomOnRow(display.isAllowZoomOnRow());
		setUser(display.getUser());
		setUserPrincipal(display.getUserPrincipal());
		// The source must have non-null Properties, since clone() is called on them directly; the
		// cloned bag is what the copy reads and writes.
		setProperties(display.getProperties().clone());
		setAdministrationModeEnabled(display.isAdministrationModeEnabled());
		setVisible(display.isVisible());

		// Resolves to the Collection overload, which appends with addLast, so the copy keeps the
		// source's provider order; an empty list is created even when the source has none.
		addInterceptors(display.getInterceptors());

		setSharedDisplayProperties(display.getSharedDisplayProperties());
	}

	/**
	 * Initialise properties
	 */
	@Deprecated
	public DisplayProperties() {
		// The other constructors, apart from the copy constructor, chain here, so their instances
		// start with an empty Properties bag.
		setProperties(new Properties());
	}

	public DisplayProperties(Collection<DisplayInterceptors> interceptors) {
		this();
		addInterceptors(interceptors);
	}

	public DisplayProperties(DisplayInterceptors interceptor) {
		this();
		addInterceptors(interceptor);
	}

	public DisplayProperties(final EJBFactory factory) {
		this();
		// Puts the factory's default providers at the head of the list via addFirst.
		addInterceptor(factory.getDefaultDisplayInterceptors());
	}

	@Override
	public DisplayProperties clone() {
		return new DisplayProperties(this);
	}

	/**
	 * All permission flags default to false except allowPrint and allowExport, which default to
	 * true, as does visible below.
	 */
	private boolean inList = false;
	private boolean allowZoom = false;
	private boolean allowEditableZoom = false;
	private boolean allowZoomOnRow = false;
	private boolean allowEdit = false;
	private boolean allowRemove = false;
	private boolean allowAdd = false;
	private boolean allowPrint = true;
	private boolean allowExport = true;

	/**
	 * Starts as the immutable empty set, so callers can test membership without a null check.
	 */
	private Set<String> displayOnly = Collections.emptySet();
	private boolean visible = true;

	private Set<String> categories;
	private Set<Class<?>> classes;
	private String user;
	private UserPrincipal userPrincipal;
	private Properties properties;
	/**
	 * Created lazily; single-provider adds push to the front and collection adds append at the
	 * back.
	 */
	private LinkedList<DisplayInterceptors> interceptors;

	public List<DisplayInterceptors> getInterceptors() {
		if (this.interceptors == null) {
			return Collections.emptyList();
		}
		return this.interceptors;
	}

	/**
	 * Both single-provider methods insert at the head, so the latest one is consulted first by
	 * getInterceptor; for example, a factory-built instance with default providers D followed by
	 * addInterceptor(X) holds [X, D].
	 */
	public void addInterceptors(DisplayInterceptors interceptor) {
		if (this.interceptors == null) {
			this.interceptors = new LinkedList<>();
		}
		this.interceptors.addFirst(interceptor);
	}

	public void addInterceptor(DisplayInterceptors interceptor) {
		if (this.interceptors == null) {
			this.interceptors = new LinkedList<>();
		}
		this.interceptors.addFirst(interceptor);
	}



	/**
	 * Appends in the collection's iteration order, after anything already present.
	 */
	protected void addInterceptors(Collection<DisplayInterceptors> interceptors) {
		if (this.interceptors == null) {
			this.interceptors = new LinkedList<>();
		}

		for (final DisplayInterceptors i : interceptors) {
			this.interceptors.addLast(i);
		}
	}


	public boolean isAllowZoom() {
		return allowZoom;
	}
	public DisplayProperties setAllowZoom(boolean allowZoom) {
		this.allowZoom = allowZoom;
		return this;
	}
	public boolean isInList() {
		return inList;
	}
	public DisplayProperties setInList(boolean inList) {
		this.inList = inList;
		return this;
	}
	public boolean isAllowAdd() {
		return allowAdd;
	}
	public void setAllowAdd(boolean allowAdd) {
		this.allowAdd = allowAdd;
	}
	public boolean isAllowEdit() {
		return allowEdit;
	}
	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
	public boolean isAllowRemove() {
		return allowRemove;
	}
	public void setAllowRemove(boolean allowRemove) {
		this.allowRemove = allowRemove;
	}
	public boolean isAllowPrint() {
		return allowPrint;
	}
	public void setAllowPrint(boolean allowPrint) {
		this.allowPrint = allowPrint;
	}
	public void setAllowExport(boolean allowExport) {
		this.allowExport = allowExport;
	}
	public boolean isAllowExport() {
		return allowExport;
	}
	public Set<String> getDisplayOnly() {
		return displayOnly;
	}
	public DisplayProperties setDisplayOnly(String...displayOnly) {
		// Null or empty arguments give the empty set; otherwise duplicates collapse, so ("a", "a",
		// "b") yields {a, b}.
		this.displayOnly = ObjectUtils.isNullOrEmpty(displayOnly)? Collections.emptySet(): new HashSet<>(Arrays.asList(displayOnly));
		return this;
	}

	public DisplayProperties addCategory(String category) {
		if (this.categories == null) {
			this.categories = new HashSet<>();
		}
		this.categories.add(category);
		return this;
	}
	public void addClasses(Class<?>category) {
		if (this.classes == null) {
			this.classes = new HashSet<>();
		}
		this.classes.add(category);
	}
	public boolean isAllowZoomOnRow() {
		return allowZoomOnRow;
	}
	public boolean isAllowEditableZoom() {
		return allowEditableZoom;
	}

	public void setAllowEditableZoom(boolean allowEditableZoom) {
		this.allowEditableZoom = allowEditableZoom;
	}

	public void setAllowZoomOnRow(boolean allowZoomOnRow) {
		this.allowZoomOnRow = allowZoomOnRow;
	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public UserPrincipal getUserPrincipal() {
		return this.userPrincipal;
	}


	public void setUserPrincipal(UserPrincipal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Creates the Properties bag on demand, which matters after setProperties(null).
	 */
	public void addProperty(String key, Object value) {
		if (properties==null) {
			properties = new Properties();
		}
		properties.setValue(key, value);
	}

	public Object getProperty(String key) {
		if (properties==null) {
			return null;
		}
		return properties.getValue(key);
	}

	/**
	 * Returns the live set when one exists, so callers that modify it change this instance; only
	 * the no-categories case returns an immutable empty set.
	 */
	public Set<String> getCategories() {
		if (this.categories == null) {
			return Collections.emptySet();
		}
		return this.categories;
	}


	public Set<Class<?>> getClasses() {
		if (this.classes == null) {
			return Collections.emptySet();
		}
		return this.classes;
	}

	/**
	 * True when the first category or any of the extra ones has been added; for example, with
	 * {"admin"}, hasCategory("user", "admin") is true, and with no categories every call is false.
	 */
	public boolean hasCategory(String category, String...categories ) {
		Set<String> cats = getCategories();
		if (cats.contains(category))
		{
			return true;
		}

		for(String s:  categories) {
			if (cats.contains(s))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasClass(Class<?> category ) {
		return getClasses().contains(category);
	}
	/**
	 * Constant names serve as keys into the Properties bag; the typed getters below cast whatever
	 * is stored under them, so a value of another type there raises ClassCastException.
	 */
	public enum Props {conversation, parent, crudparams, hiddenColumns, finder};

	public CrudConversation getConversation() {
		return (CrudConversation)getProperty(Props.conversation.name());
	}

	public WComponent getParentCmp() {
		return (WComponent) getProperty(Props.parent.name());
	}

	public Finder getFinder() {
		return (Finder)getProperty(Props.finder.name());
	}

	/**
	 * Asks each provider in list order for the interceptor classes it maps to clazz, skips null
	 * entries and creates a fresh instance of each via newInstance on every call; the
	 * LinkedHashSet keeps that order for HintsReader to apply. Reflection failures surface as the
	 * declared Exception, and when nothing is found an immutable empty set is returned.
	 */
	public <TData> Set<DisplayInterceptor<? super TData>> getInterceptor(Class<TData> clazz) throws Exception {
		Set<DisplayInterceptor<? super TData>> set = null;
		for (final DisplayInterceptors d : getInterceptors()) {
			for (Class<? extends DisplayInterceptor<? super TData>> di : d.getDisplayInterceptor(clazz)) {
				if (di != null) {
					if (set == null) {
						set = new LinkedHashSet<>();
					}
					set.add(di.newInstance());
				}
			}
		}
		if (set == null) {
			return Collections.emptySet();
		}

		return set;
	}
	private boolean administrationModeEnabled = false;

	public boolean isAdministrationModeEnabled() {
		return administrationModeEnabled;
	}

	public void setAdministrationModeEnabled(boolean administrationModeEnabled) {
		this.administrationModeEnabled = administrationModeEnabled;
	}

	/**
	 * The first call builds the set from all given options with EnumSet.of; later calls add to it,
	 * so repeating an option has no effect.
	 */
	public DisplayProperties addZoomOptions(ZoomOptions option1, ZoomOptions...options) {
		if (zoomOptions==null) {
			zoomOptions = EnumSet.of(option1, options);	
		} else {
			zoomOptions.add(option1);
			for(ZoomOptions o: options) {
				zoomOptions.add(o);
			}
		}
		return this;
	}

	public DisplayProperties clearZoomOptions() {
		zoomOptions = null;
		return this;
	}
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
