/*
 * Base implementation for the component tree: each component keeps a name, a parent link, layout
 * numbers, styles, buttons keyed by method, and comment and error lists. Collections start as null
 * and are created on the first add. Getters return empty collections until then, and the clear
 * methods set them back to null. processComponent, addSpecialComponentType and getTopParent walk
 * upward through the parent links. compareTo groups components by parent, then sorts them by y and
 * name. Subclasses supply change tracking, validation and entry clearing.
 */
package net.sf.elvono.components;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

public abstract class WAbstractComponent extends Oid implements WComponent {

	static final long serialVersionUID = 1;

	public boolean isNeeedAjax() {
		return neeedAjax;
	}

	public void setNeeedAjax(boolean neeedAjax) {
		this.neeedAjax = neeedAjax;
	}

	@Override
	public String getNameGroup() {
		return nameGroup;
	}

	@Override
	public void setNameGroup(String nameGroup) {
		this.nameGroup = nameGroup;
	}

	@Override
	public boolean isAllowTooltipAction() {
		return allowTooltipAction;
	}

	@Override
	public void setAllowTooltipAction(boolean allowTooltipAction) {
		this.allowTooltipAction = allowTooltipAction;
	}

	@Override
	public Identifier getTooltipForName() {
		return tooltipForName;
	}

	@Override
	public WComponent setTooltipForName(Identifier nameHelp) {
		this.tooltipForName = nameHelp;
		return this;
	}

	@Override
	public String getTemplateName() {
		return templateName;
	}

	@Override
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	@Override
	public Map<?, ?> getTemplateContext() {
		return templateContext;
	}

	@Override
	public void setTemplateContext(Map<?, ?> templateContext) {
		this.templateContext = templateContext;
	}

	/**
	 * Goes through setIName, so the string name becomes name.name(), or null when the identifier
	 * is null.
	 */
	public WAbstractComponent(Identifier name) {
		setIName(name);
		this.visible = true;
	}

	/**
	 * Only this constructor trims the name; setName stores its argument unchanged, so "  a " stays
	 * padded there.
	 */
	public WAbstractComponent(String name) {
		this.name = name;
		if (this.name != null) {
			this.name = this.name.trim();
		}
		this.visible = true;
	}

	@Override
	public WComponent removeButton(Button button) {
		// When no button was ever added there is nothing to remove, and the button's parent link
		// is left unchanged.
		if (buttons != null) {
			this.buttons.remove(button.getMethod());
			button.setParent(null);
		}
		return this;
	}

	@Override
	public WComponent addButton(Button button) {
		// The map is keyed by the button's method. A second button with the same method replaces
		// the first entry but keeps that entry's position, because LinkedHashMap keeps insertion
		// order on put.
		if (this.buttons == null) {
			this.buttons = new LinkedHashMap<String, Button>(1);
		}
		this.buttons.put(button.getMethod(), button);
		button.setParent(this);
		return this;
	}

	@Override
	public WComponent addComment(Identifier key, Object... arguments) {
		return addComment(key.name(), arguments);
	}

	@Override
	public WComponent addComment(String key, Object... arguments) {
		if (comments == null) {
			comments = new ArrayList<MessageBloc>(1);
		}
		this.comments.add(new MessageBloc(key, arguments));
		return this;
	}

	public WComponent addComment(InternationalizedText key, Object... arguments) {
		if (comments == null) {
			comments = new ArrayList<MessageBloc>(1);
		}
		this.comments.add(new MessageBloc(key, arguments));
		return this;
	}

	@Override
	public WComponent addMessage(MessageBloc message) {
		if (comments == null) {
			comments = new ArrayList<MessageBloc>(1);
		}
		this.comments.add(message);
		return this;
	}

	@Override
	public WComponent addError(Identifier key, Object... arguments) {
		return addError(key.name(), arguments);
	}

	public WComponent addError(InternationalizedText key, Object... arguments) {
		if (errors == null) {
			errors = new ArrayList<MessageBloc>(1);
		}
		this.errors.add(new MessageBloc(key, arguments));
		return this;
	}

	@Override
	public WComponent addError(String key, Object... arguments) {
		if (errors == null) {
			errors = new ArrayList<MessageBloc>(1);
		}
		this.errors.add(new MessageBloc(key, arguments));
		return this;
	}

	@Override
	public WComponent addStyle(Style... styles) {
		// The set is sized from the first call only. Being a LinkedHashSet, it ignores duplicates
		// and keeps the order in which styles were first added.
		if (this.styles == null) {
			this.styles = new LinkedHashSet<Style>(styles.length);
		}
		for (Style s : styles) {
			this.styles.add(s);
		}
		return this;
	}

	@Override
	public WComponent addStyle(Collection<Style> styles) {
		if (this.styles == null) {
			this.styles = new LinkedHashSet<Style>(styles.size());
		}
		for (Style s : styles) {
			this.styles.add(s);
		}
		return this;
	}
	
	@Override
	public WComponent addEmptyStyle(Style... styles) {
		if (this.emptyStyles == null) {
			this.emptyStyles = new LinkedHashSet<Style>(styles.length);
		}
		for (Style s : styles) {
			this.emptyStyles.add(s);
		}
		return this;
	}

	@Override
	public WComponent removeStyle(Style style) {
		if (this.styles != null) {
			this.styles.remove(style);
		}
		return this;
	}

	@Override
	public WComponent clearButtons() {
		// Clearing before nulling also empties any view already returned by getButtons. Nulling
		// makes later getters fall back to an empty collection.
		if (this.buttons != null) {
			this.buttons.clear();
		}
		this.buttons = null;
		return this;
	}

	@Override
	public WComponent clearComments() {
		if (this.comments != null) {
			this.comments.clear();
		}
		this.comments = null;
		return this;
	}

	@Override
	public WComponent clearErrors() {
		if (this.errors != null) {
			this.errors.clear();
		}
		this.errors = null;
		return this;
	}

	@Override
	public void focus() {
		// The focus is stored on this instance only; nothing here passes it to the parent or the
		// top container.
		this.setFocus(this);
	}

	@Override
	public final Collection<Button> getButtons() {
		if (buttons != null) {
			return buttons.values();
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public boolean hasButtons() {
		if (buttons == null) {
			return false;
		}
		if (buttons.size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public int getColSpan() {
		return colSpan;
	}

	@Override
	public final Collection<MessageBloc> getComments() {
		if (comments != null) {
			return comments;
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public boolean hasComments() {
		if (comments == null) {
			return false;
		}
		if (comments.size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<MessageBloc> getErrors() {
		if (errors != null) {
			return errors;
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public WComponent getFocus() {
		return focus;
	}

	@Override
	public Identifier getTooltipForValue() {
		return tooltipForValue;
	}

	@Override
	public Identifier getIName() {
		return iName;
	}

	@Override
	public int getMultiColumns() {
		return multiColumns;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public WComponent getParent() {
		return parent;
	}

	@Override
	public Set<Style> getStyles() {
		if (styles == null) {
			return Collections.emptySet();
		} else {
			return styles;
		}
	}

	@Override
	public void processComponent() {
		// The flag makes repeated calls run the processors once, until setProcessed(false) resets
		// it.
		if (this.isProcessed()) {
			return;
		}
		this.processComponent(this);
		this.setProcessed(true);

	}

	@Override
	public void processComponent(WComponent component) {
		if (this.componentProcessor != null) {
			for (ComponentProcessor p : componentProcessor) {
				p.process(component);
			}
		}
		if (this.getParent() != null) {
			this.getParent().processComponent(component);
		}
	}

	@Override
	public void addComponentProcessor(ComponentProcessor processor) {
		if (this.componentProcessor == null) {
			componentProcessor = new HashSet<ComponentProcessor>();
		}
		this.componentProcessor.add(processor);
	}

	@Override
	public Set<ComponentProcessor> getComponentProcessor() {
		return componentProcessor;
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	@Override
	public Set<Style> getEmptyStyles() {
		if (this.emptyStyles == null) {
			return Collections.emptySet();
		}
		return this.emptyStyles;
	}

	@Override
	public WContainer getTopParent() {
		// Recurses up the parent chain. The root is cast to WContainer, so a root of any other
		// type throws ClassCastException.
		if (parent == null) {
			return (WContainer) getCurrentInstance();
		}
		return parent.getTopParent();

	}

	/**
	 * Protected and not final, so subclasses can change which object stands for the root in
	 * getTopParent.
	 */
	protected WComponent getCurrentInstance() {
		return this;
	}

	@Override
	public boolean hasErrors() {
		return errors != null && !errors.isEmpty();
	}

	@Override
	public boolean hasFocus() {
		// Compares by identity: true only after focus() or setFocus(this) on this same instance.
		return this.getFocus() == this;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	@Override
	public void setFocus(WComponent component) {
		this.focus = component;
	}

	@Override
	public WComponent setTooltipForValue(Identifier help) {
		this.tooltipForValue = help;
		return this;
	}

	@Override
	public void setIName(Identifier name) {
		this.iName = name;
		if (name == null) {
			setName(null);
		} else {
			setName(name.name());
		}
	}

	@Override
	public void setMultiColumns(int columns) {
		this.multiColumns = columns;
	}

	@Override
	public WComponent setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public void setParent(WComponent parent) {
		this.parent = parent;
	}

	@Override
	public WComponent setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	@Override
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String getOid() {
		return this.getSystemOid();
	}

	@Override
	public double getWidthInEm() {
		return widthInEm;
	}

	@Override
	public void setWidthInEm(double widthInEm) {
		this.widthInEm = widthInEm;
	}

	@Override
	public double getHeightInEm() {
		return heightInEm;
	}

	@Override
	public void setHeightInEm(double heightInEm) {
		this.heightInEm = heightInEm;
	}

	@Override
	public abstract boolean hasChanges();

	@Override
	public abstract void applyChanges(Object... changesArgs);

	@Override
	public Multimap<Object, MetaProperty> getChangedProperties() {
		// Always empty here. The container version merges its children's multimaps into a new one
		// instead of adding to this.
		return Multimaps.forMap(Collections.emptyMap());
	}

	@Override
	public abstract void clearEntry();

	@Override
	public Button getDefaultFocusButton() {
		return defaultFocusButton;
	}

	@Override
	public void setDefaultFocusButton(Button defaultFocusButton) {
		this.defaultFocusButton = defaultFocusButton;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "@" + this.getName();
	}

	/**
	 * Orders by parent first, then by y, then by name. When both y values are MAX_ORDER, names
	 * decide through String.compareTo, which throws if either name is null.
	 */
	@Override
	public int compareTo(WComponent o) {
		// Parents are compared first, so components under different parents never interleave by y.
		// Example: same parent with y 3 and y 5 gives the result of comparing 3 to 5, negative; if
		// both y are 4, names decide.
		int c = ObjectUtils.compare(this.getParent(), o.getParent());
		if (c != 0) {
			return c;
		}
		if (this.getY() == MAX_ORDER && o.getY() == MAX_ORDER) {
			return this.getName().compareTo(o.getName());
		} else {
			c = ObjectUtils.compare(Integer.valueOf(this.getY()), Integer.valueOf(o.getY()));
			if (c != 0) {
				return c;
			}
		}
		c = ObjectUtils.compare(this.getName(), o.getName());
		return c;
	}

	@Override
	public InternationalizedText getLabel() {
		return this.label;
	}

	@Override
	public WComponent setLabel(InternationalizedText label) {
		this.label = label;
		return this;
	}

	/**
	 * Defaults to 7 and can be changed through the setter.
	 */
	private int maxHeaderLenghtWithoutLineBreak = 7;

	@Override
	public int getMaxHeaderLenghtWithoutLineBreak() {
		return maxHeaderLenghtWithoutLineBreak;
	}

	@Override
	public void setMaxHeaderLenghtWithoutLineBreak(int maxHeaderSize) {
		this.maxHeaderLenghtWithoutLineBreak = maxHeaderSize;
	}

	@Override
	public Alignement getAlignement() {
		return alignement;
	}

	public void setAlignement(Alignement alignement) {
		this.alignement = alignement;
	}

	@Override
	public void addSpecialComponentType(EnumSet<SpecialComponentTypes> types) {
		if (types == null) {
			return;
		}
		// EnumSet.copyOf of the given EnumSet works even when it is empty, and the copy keeps
		// later changes to the argument out of this set.
		if (this.specialComponentsTypes == null) {
			this.specialComponentsTypes = EnumSet.copyOf(types);
		} else {
			for (SpecialComponentTypes t : types) {
				this.specialComponentsTypes.add(t);
			}
		}
		// Propagating upward makes every ancestor collect the types too. For example, a FileUpload
		// child marks its whole chain up to the root.
		if (this.parent != null) {
			this.parent.addSpecialComponentType(types);
		}
	}

	@Override
	public EnumSet<SpecialComponentTypes> getSpecialComponentTypes() {
		// Returns null until some type is added, and otherwise the live set.
		return specialComponentsTypes;
	}

	@Override
	public void addSpecialComponentType(SpecialComponentTypes type1, SpecialComponentTypes... otherTypes) {
		if (this.specialComponentsTypes == null) {
			this.specialComponentsTypes = EnumSet.of(type1, otherTypes);
		} else {
			this.specialComponentsTypes.add(type1);
			for (SpecialComponentTypes t : otherTypes) {
				this.specialComponentsTypes.add(t);
			}
		}
		if (this.parent != null) {
			this.parent.addSpecialComponentType(type1, otherTypes);
		}
	}

	@Override
	public int getSizeEstimation() {
		return 1;
	}

	@Override
	public void display(Message m) {
		// Joins button names with commas, e.g. buttons named save and cancel give "Name field
		// (save,cancel)" for a component of class Name named field.
		StringBuffer sb = new StringBuffer();
		for (Button b : getButtons()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(b.getName());
		}
		m.addText(this.getClass().getSimpleName() + " " + getName() + " (" + sb.toString() + ")");
	}

	@Override
	public WAbstractComponent clone() {
		// Gives the copy its own buttons map and message lists, so adding to the clone leaves the
		// original unchanged. The Button and MessageBloc objects themselves are shared. The style,
		// processor and special-type collections are not copied by this method.
		WAbstractComponent clone = (WAbstractComponent) super.clone();
		if (null != this.buttons) {
			clone.buttons = new LinkedHashMap<>(this.buttons);
		}
		if (null != this.comments) {
			clone.comments = new ArrayList<>(this.comments);
		}
		if (null != this.errors) {
			clone.errors = new ArrayList<>(this.errors);
		}
		return clone;
	}

	private WComponent.Alignement alignement;

	private double widthInEm = 0;
	private double heightInEm = 0;
	private int colSpan = 0;
	private int rowSpan = 0;
	private int x = 0;
	/**
	 * y is the sort key used by compareTo, with LAST_ORDER and MAX_ORDER as special high values.
	 */
	private int y = 0;

	private LinkedHashMap<String, Button> buttons;
	private WComponent parent;
	private Button defaultFocusButton;

	private List<MessageBloc> comments;
	private List<MessageBloc> errors;
	private WComponent focus;
	private Identifier tooltipForValue;
	private Identifier tooltipForName;
	private String templateName;
	private Map<?, ?> templateContext;
	private EnumSet<SpecialComponentTypes> specialComponentsTypes;
	private boolean allowTooltipAction;
	private String nameGroup;
	private Set<ComponentProcessor> componentProcessor;
	private boolean processed;
	private boolean neeedAjax;

	private Identifier iName;
	private int multiColumns;
	private String name;
	private Set<Style> styles;
	private Set<Style> emptyStyles;
	private InternationalizedText label;
	private boolean visible;

	/**
	 * MAX_ORDER sorts last; between two such components compareTo uses names. LAST_ORDER, one lower, still
	 * compares by y and sorts after every smaller y.
	 */
	public static final int LAST_ORDER = Integer.MAX_VALUE - 1;
	public static final int MAX_ORDER = Integer.MAX_VALUE;

}
