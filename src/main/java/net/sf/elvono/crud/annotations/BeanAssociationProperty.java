package net.sf.elvono.crud.annotations;

import javax.persistence.Column;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import net.sf.elvono.crud.annotations.gui.AllowAddText;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Disable;
import net.sf.elvono.crud.annotations.gui.LabelForActions;
import net.sf.elvono.crud.annotations.gui.View;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sourceforge.renrorex.model.MetaProperty;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortComparator;
import org.hibernate.annotations.SortNatural;

/**
 * Holds the JPA, Hibernate and GUI annotations found on an association property. Most of them are
 * plain stored values set by the model builder.
 */
public abstract class BeanAssociationProperty extends BeanProperty
{
    private OrderBy orderBy;

    private Zoom zoom;

    private Column column;

    private OneToMany oneToMany;

    private Disable disable;

    private Sort sort;

    private SortNatural sortNatural;

    private SortComparator sortComparator;

    private Choice choice;

    private View view;

    private AllowAddText allowAddText;

    private LabelForActions labelForActions;

    /**
     * Must be set before checkInconsistencies reports no problem.
     */
    private BeanModel targetType;
    
	public BeanAssociationProperty(String name, Class reference, MetaProperty metaProperty)
    {
        super(name, reference, metaProperty);
    }
	
	/* (non-Javadoc)
	 * @see net.sf.elvono.crud.annotations.BeanProperty#checkInconsistencies()
	 */
	@Override
	public String checkInconsistencies()
	{
		// The target type is the only check made here. An empty string means no inconsistency.
		if (null == this.targetType) {
			return "BeanAssociationProperty: " + this.getName() + " should have a target type";
		}
		return "";
	}

	/**
	 * Accesseur sur la propriété privée {@link #targetType}.
	 *
	 * @return the targetType
	 */
	public BeanModel getTargetType()
	{
	    return this.targetType;
	}

	/**
	 * Accesseur sur la propriété privée {@link #targetType}.
	 *
	 * @param targetType
	 */
	public void setTargetType(BeanModel targetType)
	{
	    this.targetType = targetType;
	}
	
    /**
     * Accesseur sur la propriété privée {@link #view}.
     *
     * @return the view
     */
    public View getView()
    {
        return this.view;
    }

    /**
     * Accesseur sur la propriété privée {@link #view}.
     *
     * @param view
     */
    public void setView(View view)
    {
        this.view = view;
    }

    /**
     * @param orderBy the orderBy to set
     */
    public void setOrderBy(OrderBy orderBy)
    {
        this.orderBy = orderBy;
    }

    /**
     * @return the orderBy
     */
    public OrderBy getOrderBy() {
        return orderBy;
    }

    /**
     * @param zoom
     *            the zoom to set
     */
    public void setZoom(Zoom zoom)
    {
        this.zoom = zoom;
    }

    /**
     * Accesseur à la propriété privée {@link #zoom}.
     *
     * @return the zoom or <code>null</code> if the property is not given through the {@link Hints} or the method {@link #setZoom(Zoom)}.
     */
    public Zoom getZoom(Hints hints)
    {
        // The stored zoom is handed to getAnnotationFromHints together with the hints, which
        // decides the returned value.
        return getAnnotationFromHints(hints, Zoom.class, zoom);
    }

    /**
     * @return the column
     */
    public Column getColumn()
    {
        return column;
    }

    /**
     * @param column the column to set
     */
    public void setColumn(Column column)
    {
        this.column = column;
    }

    /**
     * @param oneToMany the oneToMany to set
     */
    public void setOneToMany(OneToMany oneToMany)
    {
        this.oneToMany = oneToMany;
    }

    /**
     * @return the oneToMany
     */
    public OneToMany getOneToMany()
    {
        return oneToMany;
    }

    public void setDisable(Disable disable)
    {
        this.disable = disable;
    }

    public Disable getDisable()
    {
        return disable;
    }

    /**
     * @param sort the sort to set
     */
    public void setSort(Sort sort) {
        this.sort = sort;
    }

    /**
     * @return the sort
     */
    public Sort getSort()
    {
        return sort;
    }

    /**
     * @return the sortNatural
     */
    public SortNatural getSortNatural()
    {
        return sortNatural;
    }

    /**
     * @param sortNatural the sortNatural to set
     */
    public void setSortNatural(SortNatural sortNatural)
    {
        this.sortNatural = sortNatural;
    }

    /**
     * @return the sortComparator
     */
    public SortComparator getSortComparator()
    {
        return sortComparator;
    }

    /**
     * @param sortComparator the sortComparator to set
     */
    public void setSortComparator(SortComparator sortComparator)
    {
        this.sortComparator = sortComparator;
    }

    /**
     * Définition l'annotation {@link Choice} associée à la classe dont
     * cet objet représente un bean dérrière la propriété associée à cette classe.
     *
     * @param choice l'objet {@link Choice} à associer à cette classe.
     */
    public void setChoice(Choice choice)
    {
        this.choice = choice;
    }

    /**
     * Accesseur sur la propriété privée {@link #choice}.
     *
     * @return the choice
     */
    public Choice getChoice()
    {
        return this.choice;
    }


    public boolean hasRemoveSome(Object object)
	{
        // The has* methods all delegate to the MetaProperty for the given object.
        return getMetaProperty().hasRemoveSome(object);
    }

    public boolean hasRemove(Object object)
	{
        return getMetaProperty().hasRemove(object);
    }

    public boolean hasSummary(Object object)
	{
        return getMetaProperty().hasSummary(object);
    }	

    /**
     * Accesseur sur la propriété sommaire associée à cette instance.
     *
     * @param bean
     *            l'objet dont la propriété sommaire est à récupérer
     * @param finder
     *            un objet de type {@link Finder}.
     * @param properties
     *            un objet d'affichage ou <code>null</code>
     * @return la valeur sommaire, selon le nombre de paramètres de la méthode sommaire.
     * @throws Exception
     *             en cas d'échec de l'appel de la méthode sommaire
     */
    public Object getSummary(Object bean, Finder finder, DisplayProperties properties)
        throws Exception
	{
        Object summaryValue = null;
        // The call is chosen by the summary method's parameter count: 0 passes the bean only, 1
        // adds the finder, and any other count passes finder and properties. properties may be
        // null.
        if (getMetaProperty().getSummaryParameterTypes().length == 0) {
        	summaryValue = getMetaProperty().getSummary(bean);
        }
    	else if (getMetaProperty().getSummaryParameterTypes().length == 1) {
        	summaryValue = getMetaProperty().getSummary(bean, finder);
        }
        else {
        	summaryValue = getMetaProperty().getSummary(bean, finder, properties);
        }
        return summaryValue;
    }

    public boolean hasAddOne(Object object)
	{
        return getMetaProperty().hasAddOne(object);
    }

    public boolean hasAddSome(Object object)
	{
        return getMetaProperty().hasAddSome(object);
    }

    /**
     * @return the allowAddText
     */
    public AllowAddText getAllowAddText()
    {
        return allowAddText;
    }

    /**
     * @param allow the allow to set
     */
    public void setAllowAddText(AllowAddText allow)
    {
        this.allowAddText = allow;
    }

    /**
     * @return the labelForActions
     */
    public LabelForActions getLabelForActions()
    {
        return labelForActions;
    }

    /**
     * @param labelForActions the labelForActions to set
     */
    public void setLabelForActions(LabelForActions labelForActions)
    {
        this.labelForActions = labelForActions;
    }

    /**
     * @return the labelForActions
     */
    public LabelForActions getLabelForActions(Hints hints) {
        // Unlike the no-argument overload, which returns the stored annotation alone, this one
        // goes through the hints with the stored value.
        LabelForActions myValue = labelForActions;
        return getAnnotationFromHints(hints, LabelForActions.class, myValue);
    }
}
