/*
 * Contract for UI components arranged in a parent/child tree. It covers messages, buttons, styles,
 * layout position and size, focus, and change and validation handling. The two default methods
 * search upward through getParent and never look at the component itself.
 */
package net.sf.elvono.components;

import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

public interface WComponent extends Serializable, Comparable<WComponent>, Cloneable {
	
	/**
	 * addSpecialComponentType in the abstract base copies these values into every ancestor.
	 */
	public enum SpecialComponentTypes{FileUpload;}

	WComponent addError(Identifier key, Object... arguments);

	WComponent addError(String key, Object... arguments);

	Collection<MessageBloc> getErrors();

	boolean hasErrors();

	boolean hasParseErrors();

	Button getDefaultFocusButton();

	void setDefaultFocusButton(Button defaultFocusButton);

	WComponent clearErrors();

	WComponent addMessage(MessageBloc message);

	WComponent addComment(Identifier key, Object... arguments);

	WComponent addComment(String key, Object... arguments);

	Collection<MessageBloc> getComments();

	boolean hasComments();

	WComponent clearComments();

	boolean hasChanges();

	void applyChanges(Object... changesArgs);

	Multimap<Object, MetaProperty> getChangedProperties();

	/**
	 * Implementations in this package either do nothing or call each child in turn.
	 */
	public void runValidator(Object... changesArgs) throws ValidationException;

	void clearEntry();

	void focus();

	WComponent addButton(Button button);

	WComponent removeButton(Button button);

	Collection<Button> getButtons();

	boolean hasButtons();

	WComponent clearButtons();

	WComponent getFocus();

	Identifier getTooltipForValue();

	Identifier getIName();
	
	public InternationalizedText getLabel();
	public WComponent setLabel(InternationalizedText label);
	
	
	int getMultiColumns();

	String getName();

	WComponent setName(String name);

	void setIName(Identifier name);

	String getOid();

	void setTemplateName(String templateName);

	String getTemplateName();

	void setTemplateContext(Map<?, ?> templateContext);

	Map<?, ?> getTemplateContext();

	WComponent getParent();
	
	/**
	 * Starts at the parent, not at this component, and returns null once the root is passed with
	 * no match.
	 */
	public default WComponent findParentBy(Predicate<WComponent> predicate){
	    WComponent parent = this.getParent();
	    while(null != parent){
	        if(predicate.test(parent)){
	            return parent;
	        }
	        parent = parent.getParent();
	    }
	    return null;
	}
	
	public default <T extends WComponent> T findParentByType(final Class<? extends T> clazz){
	    // Example: asking for WContainer.class returns the nearest ancestor that is one. If none
	    // matches, cast of null returns null instead of throwing.
	    final WComponent parentOfType = findParentBy(clazz::isInstance);
	    return clazz.cast(parentOfType);
	}

	public WComponent addEmptyStyle(Style... styles);
	
	public WComponent addStyle(Collection<Style> styles);

	public WComponent addStyle(Style... styles);

	WComponent removeStyle(Style style);

	public enum Alignement {
		LEFT, RIGHT, CENTER
	}

	Set<Style> getStyles();
	
	public Set<Style> getEmptyStyles();

	WContainer getTopParent();

	boolean hasFocus();

	boolean isVisible();

	void setFocus(WComponent component);

	WComponent setTooltipForValue(Identifier help);

	void setMultiColumns(int columns);

	void setParent(WComponent parent);

	WComponent setVisible(boolean visible);

	/**
	 * The abstract base returns 0 here.
	 */
	int size();

	void setColSpan(int colSpan);

	int getColSpan();

	void setRowSpan(int rowSpan);

	int getRowSpan();

	void setX(int x);

	int getX();

	void setY(int y);

	int getY();

	double getWidthInEm();

	double getHeightInEm();

	void setWidthInEm(double widthInEm);

	void setHeightInEm(double heightInEm);
	
	int getMaxHeaderLenghtWithoutLineBreak();
	void setMaxHeaderLenghtWithoutLineBreak(int maxHeaderSize);

	Alignement getAlignement();
	
	Identifier getTooltipForName();

	WComponent setTooltipForName(Identifier nameHelp);
	
	public void addSpecialComponentType(SpecialComponentTypes type1, SpecialComponentTypes...otherTypes);
	
	public void addSpecialComponentType(EnumSet<SpecialComponentTypes> types);
	
	public EnumSet<SpecialComponentTypes> getSpecialComponentTypes();

	int getSizeEstimation();
	
	boolean isAllowTooltipAction();
	
	void setAllowTooltipAction(boolean allowTooltipAction);
	
	public void display(Message m);
	
	public String getNameGroup();
	public void setNameGroup(String nameGroup);
	
	void addComponentProcessor(ComponentProcessor processor);
	Set<ComponentProcessor> getComponentProcessor();
	void processComponent();
	void processComponent(WComponent component);
	boolean isProcessed();
	void setProcessed(boolean processed);
	
	/**
	 * Redeclared as public and returning WComponent, so callers can clone without a cast.
	 */
	public WComponent clone();
	
}
