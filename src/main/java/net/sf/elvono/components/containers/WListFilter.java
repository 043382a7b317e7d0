/*
 * A paging control shown as a text field: it holds a start index, a page size and a total count,
 * and shows them as its text value. Four buttons move the start index and return the top parent as
 * the next transition. WList reads getFirstElement and getMaxElement to cut its records into one
 * page.
 */
package net.sf.elvono.components.containers;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

public class WListFilter extends WTextField
{
	private static final long serialVersionUID = 1L;
	/**
	 * Index of the first shown element, kept between 0 and elementCount minus maxElement by
	 * setFirstElement.
	 */
	private Integer firstElement = 0;
	private Integer maxElement = 10;
	private Integer elementCount = 0;

	/**
	 * Arguments must be non-null, since the setters unbox them. The start index is set last
	 * because its clamp reads the count and page size set just before.
	 */
	public WListFilter(final Integer firstElement, final Integer maxElement, final Integer elementCount)
	{
		super(ElvoNoBundle.emptyName);
		setMaxElement(maxElement);
		setElementCount(elementCount);
		setFirstElement(firstElement);
		addButton(new Button(ElvoNoBundle.firstSubRecords,new ActionListener(){
			@Override
			public Transition actionPerformed(ActionEvent event) throws Exception {
				setFirstElement(0);
				return event.getSource().getTopParent();
			}}).addStyle(Styles.LEFT_BUTTON));
		addButton(new Button(ElvoNoBundle.previousSubRecords,new ActionListener(){
			@Override
			public Transition actionPerformed(ActionEvent event) throws Exception {
				// Steps back one page; a negative result is clamped to 0.
				setFirstElement(WListFilter.this.firstElement - WListFilter.this.maxElement);
				return event.getSource().getTopParent();
			}}).addStyle(Styles.LEFT_BUTTON));
		addButton(new Button(ElvoNoBundle.nextSubRecords,new ActionListener(){
			@Override
			public Transition actionPerformed(ActionEvent event) throws Exception {
				setFirstElement(WListFilter.this.firstElement + WListFilter.this.maxElement);
				return event.getSource().getTopParent();
			}}));
		addButton(new Button(ElvoNoBundle.lastSubRecords,new ActionListener(){
			@Override
			public Transition actionPerformed(ActionEvent event) throws Exception {
				// Jumps to the start of the last full page, e.g. 25 elements with page size 10
				// gives 15.
				setFirstElement(WListFilter.this.elementCount - WListFilter.this.maxElement);
				return event.getSource().getTopParent();
			}}));
	}
	public Integer getFirstElement() {
		return firstElement;
	}
	/**
	 * With 25 elements and page size 10, a start of 30 becomes 15. With 5 elements, 7 becomes -5,
	 * then 0. The text is rebuilt each time from the clamped value.
	 */
	public void setFirstElement(Integer firstElement) {
		if (firstElement >= elementCount)
			firstElement = elementCount - maxElement;
		if (firstElement < 0)
			firstElement = 0;
		this.firstElement = firstElement;
		setValue("Elements de "+this.firstElement+ " \u00e0 "+(maxElement+firstElement)+" sur "+elementCount);
	}
	public Integer getMaxElement() {
		return maxElement;
	}
	/**
	 * This text lacks the total; the constructor's later setters replace it.
	 */
	public void setMaxElement(Integer maxElement) {
		this.maxElement = maxElement;
		setValue("Elements de "+ firstElement + " \u00e0 "+this.maxElement);
		
	}
	public Integer getElementCount() {
		return elementCount;
	}
	public void setElementCount(Integer elementCount) {
		this.elementCount = elementCount;
		setValue("Elements de "+ firstElement + " \u00e0 "+(maxElement+firstElement)+" sur "+this.elementCount);

	}
	
	
}
