/*
 * Renders a WList container as HTML: a table, or a div for Flow layout, with an optional header,
 * one row per panel, and a footer holding the summary, summary line, filter and list buttons.
 * renderValue and renderSingleRow may refresh a Finder first, delegate to doRenderValue or
 * doRenderSingleRow, and close that Finder afterwards. doRenderValue spreads the rows over one or
 * more columns through renderColumnValue, which calls renderHeaders, then renderBody, renderRow
 * and renderCell, and for the first column only renderButtons. All columns share one row iterator.
 * One odd counter is passed through the nested renderRow calls, so striping follows the order in
 * which rows are written. In tree modes, renderCell expands a nested WList cell into further rows
 * by calling renderRow again.
 */
package net.sf.elvono.laf2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.gui.AutoPagination;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.containers.WAbstractContainerUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

public class WListUI2 extends WAbstractContainerUI<WList> {

	/**
	 * DEFAULT writes one row per panel; TREE and TREE2 turn a nested WList cell into extra rows,
	 * where TREE starts a new row for every nested element and TREE2 keeps the first nested
	 * element on the current row.
	 */
	public  enum RenderType{
		DEFAULT,TREE,TREE2
	}

	@Override
	public Class<WList> getComponent() {
		return WList.class;
	}

	/**
	 * Picks one of four outputs: TITLE fusion writes a bare label; FORCE_NAME_TO_LEFT (label not
	 * hidden, not a fieldset) writes the label with comments and tooltips; any other visible
	 * non-fieldset label becomes a heading; a hidden label still shows its comments.
	 * LABEL_AS_FIELDSET writes nothing here because doRenderValue writes the legend itself.
	 */
	@Override 
	public void renderLabel(WList component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		//div.fieldset.h1 to h6 .class=h1 to h6
		final Set<Style> styles = component.getStyles();

		if(fuseOption ==  FuseOption.TITLE){
			out.write("<label>");
			out.write(bundle.getLabelString(component));
			out.write("</label>");
		}	
		else if(styles.contains(Styles.FORCE_NAME_TO_LEFT) && ! styles.contains(Styles.HIDE_LABEL) && ! styles.contains(Styles.LABEL_AS_FIELDSET) && !component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)){
			out.write("<label>");
			out.write(bundle.getLabelString(component));
			out.write("</label>");
			CommentHelper.renderComments(component, out, bundle, "sc");
			CommentHelper.renderTooltipForName(component, out, bundle, type , null);
			CommentHelper.renderTooltipForValue(component, out, bundle, type);
		}
		else if(!styles.contains(Styles.HIDE_LABEL) && ! styles.contains(Styles.LABEL_AS_FIELDSET)){
			// The heading level comes from the inherited buildLevelFromField, so a level of 3
			// writes <h3>label</h3> followed by centered comments.
			final int level = buildLevelFromField(component);
			out.write("<h"+level);
			out.write(">");
			out.write(bundle.getLabelString(component));
			out.writeln("</h"+ level +">");
			out.write("<center>");
			CommentHelper.renderComments(component, out, bundle, "sc");
			out.write("</center>");
			CommentHelper.renderTooltipForName(component, out, bundle, type, null);
			CommentHelper.renderTooltipForValue(component, out, bundle, type);
		}
		else if(! styles.contains(Styles.LABEL_AS_FIELDSET)){
			if(!component.getComments().isEmpty()){
				out.write("<center>");
				CommentHelper.renderComments(component, out, bundle, "sc");
				out.write("</center>");
			}
		}
	}




	/* The finder is refreshed if needed before rendering and closed once rendering is done.
	 */
	@Override
	public void renderValue(WList component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException{	
		// Stays null unless the component is a PersistantSetFieldList, so the finally block closes
		// only a finder obtained here. A failure while closing is logged and not rethrown, so it
		// cannot replace an exception thrown by the rendering.
		Finder renderingFinder = null;
		try{
			if(component instanceof PersistantSetFieldList){
				renderingFinder = ((PersistantSetFieldList)component).refreshFinderIfNeeded();
			}
			doRenderValue(component, out, bundle, type);
		}finally{
			try{
				if(null != renderingFinder && !renderingFinder.isClosed()){
					renderingFinder.close();
				}
			}
			catch (Exception e) {
				JCrudLogger.error("Error while closing rendering finder", e);
			}			
		}
	}

	/* The finder is refreshed if needed before rendering and closed once rendering is done.
	 */
	@Override
	public void renderSingleRow(WList list, IPanel row, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException{	

		Finder renderingFinder = null;
		try{
			// The list is checked first; the row's own finder is refreshed only when the list is
			// not a PersistantSetFieldList, so at most one finder is opened per call.
			if(list instanceof PersistantSetFieldList){
				renderingFinder = ((PersistantSetFieldList)list).refreshFinderIfNeeded();
			}
			else if(row instanceof PersistantSetField){
				renderingFinder = ((PersistantSetField)row).refreshFinderIfNeeded();
			}
			doRenderSingleRow(list,  row,  fused,  out,  bundle,  type);
		}finally {
			try{
				if(null != renderingFinder && !renderingFinder.isClosed()){
					renderingFinder.close();
				}
			}
			catch (Exception e) {
				JCrudLogger.error("Error while closing rendering finder", e);
			}	
		}
	}

	/**
	 * Re-renders one row on its own. odd is set to the number of panels before the row in the
	 * list, e.g. 2 for the third panel, and equals the list size when the row is not found.
	 */
	private void doRenderSingleRow(WList list, IPanel row, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException{
		// look for index of row in the lisy
		final AtomicInteger odd = new AtomicInteger();;
		for(IPanel item : list.iterableWList()){
			if(row.equals(item)){
				break;
			}
			else {
				odd.incrementAndGet();
			}
		}

		WList listForHeaders = list;
		int startComp = 0;
		// A grouping panel has no headers of its own, so the loop climbs to the nearest ancestor
		// WList for them. Each level adds one to startComp, which makes renderRow skip that many
		// leading header columns; odd is reset to 0. If no WList ancestor exists, the loop stops
		// and the current list is used.
		while(WList.GROUPING_PANEL.equals(listForHeaders.getName()) ){ 
			startComp++;
			odd.set(0);
			// search first parent that is a list
			WComponent parent = listForHeaders.getParent();
			while(null != parent && false == parent instanceof WList){
				parent = parent.getParent();
			}
			if(parent instanceof WList){
				listForHeaders = (WList)parent;
			}
			else {
				break;
			}
		};

		RenderType renderTypeForHeaders = calcRenderType(listForHeaders);

		List<? extends WComponent> headerComponents = getHeaderComponents(listForHeaders, renderTypeForHeaders);
		final boolean hasButtons = hasButton(list);
		final RenderType renderType = calcRenderType(list);


		// newLine is true, so the row opens its own tr or div.
		this.renderRow(list, out, true, startComp, bundle, type, row, odd, headerComponents, hasButtons, renderType);

	}

	/**
	 * COMPACT_VIEW returns early after writing only the summary line and the list buttons, so no
	 * headers or rows are written. Otherwise the output is built as nested wrappers (center,
	 * fieldset, multi-column table), and they are closed in reverse order at the end.
	 */
	private void doRenderValue(WList component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException{		            

		final Set<Style> styles  = component.getStyles();
		if(styles.contains(Styles.COMPACT_VIEW)){

			if(component.getSummaryLine()!= null) { 
				final WComponent summaryLine = component.getSummaryLine();
				LookAndFeel.renderButtons(summaryLine, out, bundle, type, ButtonHelper.leftRenderable);
				LookAndFeel.renderValue(summaryLine, false, out, bundle, type);
				LookAndFeel.renderButtons(summaryLine, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(summaryLine, out, bundle, type);
				LookAndFeel.renderComments(summaryLine, out, bundle, type);					
			}

			if(component.hasButtons()){
				ButtonHelper2.renderButtons(component, out, bundle, type, null);
			}
			return;
		}


		boolean alignToLeft =true;
		if(component.getAlignement() == WComponent.Alignement.CENTER || styles.contains(Styles.ALIGN_TO_CENTER)){
			alignToLeft = false;
		}
		if(!alignToLeft){
			out.write("<center>");
		}

		if(styles.contains(Styles.LABEL_AS_FIELDSET)){   
			out.write("<fieldset class=\"" + Styles.UI_WIDGET_CONTENT.getKey() + "\"><legend>");
			out.write(bundle.getLabelString(component));

			out.write("</legend>");
			CommentHelper.renderComments(component, out, bundle, "sc");

		}

		final WList list =component;
		ErrorHelpter.renderErrors(list, out, bundle, type);

		// A value of 0 from getMultiColumns means one column, and Flow layout always forces one
		// column. With more than one column, the columns sit side by side in one outer table row,
		// separated by a spacer cell.
		int multiColumns = 1;
		if(list.getMultiColumns() != 0){
			multiColumns = list.getMultiColumns();
		}
		if(list.getLayout()==Layout.Flow){
			multiColumns = 1;
		}
		if(multiColumns > 1){
			out.write("<table border=0><tr><td >");
		}
		// Every column draws from this one iterator, so each column continues where the previous
		// one stopped. writedChilds carries the running total from one column call to the next.
		final Iterator<IPanel> it = list.iterableWList().iterator();
		int writedChilds = 0;
		for(int column = 0 ; column < multiColumns ; column++){
			if(column != 0 && list.getLayout()!=Layout.Flow){
				out.write("</td><td>&nbsp;</td><td >");
			}
			writedChilds= renderColumnValue(out, bundle, type, list, multiColumns, it,
					writedChilds, column);

		} // end column
		if(multiColumns > 1){
			out.write("</td></tr></table>");
		}

		if(styles.contains(Styles.LABEL_AS_FIELDSET)){
			out.write("</fieldset>");

		}
		if(!alignToLeft){
			out.write("</center>");
		}
	}

	/**
	 * Writes one column: the opening wrapper, the headers, the body, the footer (first column
	 * only) and the closing wrapper. It returns the running count. Each column gets
	 * ceil(size/columns) rows, and the column that reaches the list size gets -1, meaning no
	 * limit. Example: 7 rows in 3 columns gives 3 per column; the running total goes 3, 6, then 9,
	 * which is at least 7, so the last column writes the remaining 1.
	 */
	private int renderColumnValue(TextWriter out, CascadingBundle bundle,
			RenderParameters type, final WList list, int multiColumns,
			final Iterator<IPanel> it, int writedChilds, int column)
					throws PresentationException {
		// renderBody computes this same id again, and it must match: it ties together the table
		// id, the pagination holder div, the collapsible div R+oid and the tbody body_+oid.
		final String oid = WComponentUI.generateFieldOid(list);
		final Set<Style> listStyles = list.getStyles();
		// The toggle link calls visibilite with 'R'+oid, the id of the div opened here; that div
		// is closed at the end of the method.
		if(listStyles.contains(Styles.REDUCE_SECTION)){
			out.write("<a href=\"javascript:visibilite('R"+oid+"');\" TITLE=\"Masquer/Afficher\">"
					+"<IMG src='"+WComponentUI.getCacheDirectory()+"images/hide.gif' BORDER=0></a>"); 
			out.writeln("<div id=\"R"+oid+"\">");
		}
		if(list.getLayout()==Layout.Flow){
			out.write("<div id='"+oid+"' ");
			renderAttributes(list, out, Styles.FlowFieldList);
			out.write(">");
		}
		else{
			// The holder_+oid div is the element the jPages script written by renderBody attaches
			// its page controls to.
			if(null != list.getAutoPagination()){
				// Add top <DIV> for options
				out.write("<div class='holder_"+oid+" holder'></div>");
			}


			out.write("<table id='"+oid+"' ");
			final Style[] styles;
			// IgnoreListMultiColor adds NOODD to the table, and renderRow then adds no odd or even
			// classes to the rows.
			if(type.hasOption(RenderOptions.IgnoreListMultiColor)){
				styles = new Style[]{Styles.SetFieldList, Styles.UI_WIDGET, Styles.NOODD};
			}
			else{
				styles = new Style[]{Styles.SetFieldList, Styles.UI_WIDGET};
			}
			renderAttributes(list, out, styles);
			out.write(">");
		}

		// Render Buton only for the first column
		final boolean hasButtons = hasButton(list);
		final RenderType renderAsTree = calcRenderType(list);

		// The header list is always returned, because renderRow needs it to lay out cells; the
		// thead itself is written only when headers are not hidden and the layout is not Flow.
		final List<? extends WComponent> headerComponents =  renderHeaders(out, bundle, type, list, !listStyles.contains(Styles.HIDE_LIST_HEADER)
				&& (list.getLayout()!=Layout.Flow) , hasButtons, renderAsTree);
		int totalChildToWrite = (int)Math.ceil((double)list.size() / (double)(multiColumns));

		writedChilds = writedChilds + totalChildToWrite;
		if(writedChilds >= list.size()){
			totalChildToWrite = -1;
		}

		// Writes the body in chunks of repeat rows and repeats the headers after each chunk; 20 is
		// the default when only REPEAT_HEADER_20_ROWS is set. Example: 45 rows with repeat 20
		// loops with current at 0, 20 and 40, writing bodies of 20, 20 and 5 rows, each followed
		// by a header. A -1 limit is first replaced by the list size so the loop ends.
		if(!listStyles.contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW) 
				&& CollectionUtils.containsAny(listStyles, Styles.REPEAT_HEADER_20_ROWS, Styles.REPEAT_HEADER_15_ROWS, Styles.REPEAT_HEADER_10_ROWS,Styles.REPEAT_HEADER_01_ROWS)){
			int current = 0;
			int repeat = 20;
			if(listStyles.contains(Styles.REPEAT_HEADER_01_ROWS)){
				repeat = 1;
			}
			else if(listStyles.contains(Styles.REPEAT_HEADER_10_ROWS)){
				repeat = 10;
			}
			else if(listStyles.contains(Styles.REPEAT_HEADER_15_ROWS)){
				repeat = 15;
			}
			if(totalChildToWrite == -1){
				totalChildToWrite = list.size();
			}
			while(current<totalChildToWrite){
				this.renderBody(list, out, bundle, it, type, repeat, headerComponents, hasButtons, renderAsTree);

				current = current + repeat;
				renderHeaders(out, bundle, type, list, !listStyles.contains(Styles.HIDE_LIST_HEADER)
						&& (list.getLayout()!=Layout.Flow) , hasButtons, renderAsTree);
			}
		}
		else{
			this.renderBody(list, out, bundle, it, type, totalChildToWrite, headerComponents, hasButtons, renderAsTree);
		}
		// Only the first column writes the footer, so a multi-column list shows its summary and
		// buttons once.
		if(column == 0){
			//No Render button for each column
			renderButtons(out, bundle, list, type, headerComponents, hasButtons);
		}
		if(list.getLayout()==Layout.Flow){
			out.write("</div>");
		}
		else{
			out.write("</table>");
		}
		if(listStyles.contains(Styles.REDUCE_SECTION)){
			out.write("</div>");
		}

		return writedChilds;
	}

	/**
	 * TREE2 wins when both tree styles are set. If the list itself has no tree style, the first
	 * element's styles decide; an empty list stays DEFAULT.
	 */
	private RenderType calcRenderType(final WList list) {
		RenderType renderAsTree = RenderType.DEFAULT;
		if(list.getStyles().contains(Styles.RENDER_AS_TREE)){
			renderAsTree = RenderType.TREE;
		}
		if(list.getStyles().contains(Styles.RENDER_AS_TREE2)){
			renderAsTree = RenderType.TREE2;
		}
		// if the list is not render as tree, check if the fisrt element is render as tree
		if(renderAsTree == RenderType.DEFAULT && list.size() > 0){
			final Set<Style> styles = list.iterator().next().getStyles();
			if(styles.contains(Styles.RENDER_AS_TREE)){
				renderAsTree = RenderType.TREE;
			}
			if(styles.contains(Styles.RENDER_AS_TREE2)){
				renderAsTree = RenderType.TREE2;
			}
		}
		return renderAsTree;
	}

	/**
	 * True when any panel has buttons, comments or errors; then the header and every row reserve
	 * one trailing column for them.
	 */
	private boolean hasButton(final WList list) {
		for(IPanel component : list.iterableWList()){
			if(component.hasButtons() || component.hasComments() || component.hasErrors()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call writes its own tbody, with the pagination script and the body_ id when auto
	 * pagination is set. A limit of -1 writes until the iterator is drained. odd restarts at 1 for
	 * every body. When the shared iterator is already drained, for example in the third column of
	 * a two-row list, the empty-list message row is written instead.
	 */
	private void renderBody(WList list, TextWriter out, CascadingBundle bundle,
			Iterator<IPanel> it, RenderParameters type, int maxElementsToWrite, final List<? extends WComponent> headerComponents, boolean hasButtons, RenderType renderAsTree) throws PresentationException {
		final String generatedFieldOid = WComponentUI.generateFieldOid(list);
		if(list.getLayout()!=Layout.Flow){
			final AutoPagination autoPagination = list.getAutoPagination();
			if(null != autoPagination){
				// Add script for Pagination
				out.writeln("<script type=\"text/javascript\">$(document).ready(function(){$(\"div.holder_"+ generatedFieldOid +"\").jPages({containerID : \"body_" + generatedFieldOid + "\",previous : \"←\",next : \"→\",perPage : "+autoPagination.itemPerPage()+",delay : "+autoPagination.delay()+",scrollBrowse : "+autoPagination.scrollBrowse()+"});});</script>");
				out.writeln("<tbody id='body_" + generatedFieldOid+"' class=\"" +Styles.UI_WIDGET_CONTENT.getKey() + "\">");
			}
			else{
				out.writeln("<tbody class=\"" +Styles.UI_WIDGET_CONTENT.getKey() + "\">");
			}
		}
		if(it.hasNext()){
			final AtomicInteger odd= new AtomicInteger(1);

			for(int elementIndex= 0  ; (maxElementsToWrite== -1 || elementIndex < maxElementsToWrite) && it.hasNext() ; elementIndex++){
				final IPanel panel = it.next();
				// if current element is group by then render all as default
				RenderType renderType = renderAsTree;
				// A PersistantSetField marked no-group-by is always written flat, even inside a
				// tree-rendered list.
				if(renderAsTree != RenderType.DEFAULT && panel instanceof PersistantSetField && ((PersistantSetField)panel).isNoGroupBy()) {
					renderType = RenderType.DEFAULT;
				}
				this.renderRow(list, out, true, 0, bundle, type, panel, odd, headerComponents, hasButtons, renderType);
			}

		}
		else{
			if(list.getLayout()!=Layout.Flow){
				out.write("<tr><td align='center'><span>");
				out.write(bundle.getString(ElvoNoBundle.emptyList));
				out.write("</span></td></tr>");
			}

		}


		if(list.getLayout()!=Layout.Flow){			
			out.write("</tbody>");
		}
	}

	/**
	 * An invisible panel still increments odd before returning, so later rows keep the stripe that
	 * matches their position. newLine false continues the row already open, as in TREE2. Columns
	 * before startComp are skipped and covered by a fusion cell.
	 */
	private void renderRow(WList list, TextWriter out, boolean newLine, int startComp, CascadingBundle bundle,
			RenderParameters type, final IPanel panel, final AtomicInteger odd, final List<? extends WComponent> headerComponents, boolean hasButtons, RenderType renderAsTree) throws PresentationException {
		// Check Visible
		if(! panel.isVisible()){
			odd.incrementAndGet();
			return;
		}

		if(newLine){

			if(list.getLayout()==Layout.Flow){
				out.writeln("<div");
			}
			else{
				out.writeln("<tr");
			}
			// Example: odd 1 is not even, so oddLow gives ODDL and oddMedium gives ODDM; with
			// neither option set, no stripe class is added.
			final boolean isEven = odd.get() % 2 == 0;
			final Set<Style> additionnalStyles = new HashSet<Style>();
			if(list.getLayout()==Layout.Flow){
				additionnalStyles.add(Styles.FlowFieldItem);
				additionnalStyles.add(Styles.UI_WIDGET_CONTENT);
			}
			else if(!type.hasOption(RenderOptions.IgnoreListMultiColor)){
				if(type.hasOption(RenderOptions.oddLow)){
					additionnalStyles.add(isEven ? Styles.ODDM : Styles.ODDL);
				}
				else if(type.hasOption(RenderOptions.oddMedium)){
					additionnalStyles.add(isEven ? Styles.EVENM : Styles.ODDM);	
				}
			}

			renderAttributes(panel, out, additionnalStyles);
			final String oid = generateRowOid(panel);			
			out.write(" id=\"" + oid + "\"");
			out.write(">");
			// Nested rows from renderCell pass i+1 as startComp, so a nested list found at header
			// index 2 gives startComp 3 and a fusion cell with colspan 2.
			if(startComp > 0 && list.getLayout()!=Layout.Flow){
				out.write("<td class='fusion' colspan='" + (startComp -1) + "'>&nbsp;</td>");
			}
		}
		// As a view, the whole panel is written in one cell and the header columns are ignored.
		final boolean renderAsView = list.getStyles().contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW);
		if(renderAsView){
			if(list.getLayout()!=Layout.Flow){
				out.write("<td class='clear'>");
			}			
			LookAndFeel.getInstance().renderValue(panel, false, out, bundle, type);
			if(list.getLayout()!=Layout.Flow){
				out.write("</td>");
			}	
		}
		else{		

			boolean renderButtonsAsFooter = false;
			final AtomicBoolean canHaveEmptyCell = new AtomicBoolean(true);
			// In tree mode, a header whose parent is not the current panel belongs to another
			// level. It is skipped, and the flag is set so that this panel's buttons go into a
			// separate full-width row.
			for(int i = startComp ; i < headerComponents.size() ;i++){
				WComponent headerComponent = headerComponents.get(i);
				if(renderAsTree != RenderType.DEFAULT && ! headerComponent.getParent().getName().equals(panel.getName())){
					renderButtonsAsFooter = true;
					continue;
				}
				final WComponent component = panel.get(headerComponent.getName());
				// A missing or invisible component gets an empty cell, except an absent
				// grouping-panel column in DEFAULT mode. canHaveEmptyCell turns false once
				// renderCell has written a TREE fused cell, because that colspan already covers
				// the remaining columns.
				if(component== null || !component.isVisible()){
					boolean renderCell = true;
					if(null == component && renderAsTree == RenderType.DEFAULT && headerComponent instanceof WList){
						if(WList.GROUPING_PANEL.equals(headerComponent.getName())){
							renderCell = false;
						}
					}
					if(renderCell && canHaveEmptyCell.get()){
						renderEmptyCell(list, out, startComp, type, panel, i, headerComponent);
					}
				}
				else{					
					renderCell(list, out, startComp, bundle, type, panel, odd, headerComponents, hasButtons, renderAsTree, i, canHaveEmptyCell, component);					
				}
			}

			// When the panel has no buttons, comments or errors, an empty cell keeps the trailing
			// button column aligned. Otherwise, in the tree-footer case, a zero-height spacer row
			// spanning all headers is written.
			if(!panel.hasButtons() && !panel.hasComments() && ! panel.hasErrors()){
				if(hasButtons){
					renderEmptyCellButton(list, out, panel);
				}
				else if (renderButtonsAsFooter && list.getLayout()!=Layout.Flow) {
					out.write("<tr> ");
					out.write("<td ");
					out.write( " class='sfusion' style='height:0px' colspan='" + headerComponents.size() + "' ");
					out.write("></td>");
				}

			}
			else {
				renderCellButton(list, out, bundle, type, panel, headerComponents, renderButtonsAsFooter);

			}
		}
		if(list.getLayout()==Layout.Flow){
			out.writeln("</div>");
		}
		else{
			out.writeln("</tr>");
		}
		// Incremented after every row written, including nested rows written recursively, so
		// stripes alternate over every tr in order.
		odd.incrementAndGet();
	}

	/**
	 * Fills the reserved button column with an empty styled cell; Flow layout has no columns, so
	 * nothing is written.
	 */
	private void renderEmptyCellButton(WList list, TextWriter out, IPanel panel) {
		if(list.getLayout()!=Layout.Flow){
			out.write("<td");
			StyleUI.renderStyle(out, 0, 0,   panel.getStyles());
			out.write(">");
			out.write("</td>");
		}
	}

	/**
	 * In the tree-footer case the buttons, comments and errors get their own row, with class tfoot
	 * and a colspan equal to the header count. In Flow layout they are written inline without a
	 * cell.
	 */
	private void renderCellButton(WList list, TextWriter out,
			CascadingBundle bundle, RenderParameters type, IPanel panel,
			List<? extends WComponent> headerComponents,
			boolean renderButtonsAsFooter) {
		if(list.getLayout()!=Layout.Flow){

			if(renderButtonsAsFooter ){
				out.write("<tr> ");

			}

			out.write("<td ");
			StyleUI.renderStyle(out, 0, 0,  panel.getStyles());
			if(renderButtonsAsFooter){
				out.write(" class='tfoot' colspan='" + headerComponents.size() + "' ");
			}
			out.write(">");
			ButtonHelper2.renderButtons(panel, out, bundle, type, null);
			CommentHelper.renderComments(panel, out, bundle, type);
			ErrorHelpter.renderErrors(panel, out, bundle, type);
			out.write("</td>");
			if(renderButtonsAsFooter){
				out.write("</tr>");

			}			}
		else{
			ButtonHelper2.renderButtons(panel, out, bundle, type, null);
			CommentHelper.renderComments(panel, out, bundle, type);
			ErrorHelpter.renderErrors(panel, out, bundle, type);
		}
	}

	/**
	 * Uses the header's empty styles. Only the first cell of the row (i equal to startComp)
	 * carries the panel's image and sound styles, so each row gets them once.
	 */
	private void renderEmptyCell(WList list, TextWriter out, int startComp,
			RenderParameters type, IPanel panel, int i,
			WComponent headerComponent) {
		if(list.getLayout()!=Layout.Flow){
			out.write("<td");
			StyleUI.renderStyle(out, 0, 0,  panel.getStyles(),headerComponent.getEmptyStyles());
			out.write(">");
			if(i == startComp){
				StyleUI.renderImageStyle(out,  type, panel.getStyles());
				StyleUI.renderSoundStyle(out,  type, panel.getStyles());
			}
			out.write("</td>");
		}
	}

	/**
	 * nbGroupBy is the 1-based position of the first WList header, or the header count when there
	 * is none. Example: headers [a, b, list, c] give 3, so in TREE mode cells 0 to 2 are fused;
	 * cell 0 gets colspan 4 - 0 = 4.
	 */
	private void renderCell(WList list, TextWriter out, int startComp,
			CascadingBundle bundle, RenderParameters type, IPanel panel,
			AtomicInteger odd, List<? extends WComponent> headerComponents,
			boolean hasButtons, RenderType renderAsTree, int i,
			AtomicBoolean canHaveEmptyCell, WComponent component)
					throws PresentationException {
		int nbGroupBy = 0 ;
		for(WComponent c : headerComponents){
			nbGroupBy++;
			if(c instanceof WList){
				break;
			}
		}

		// Each panel of the nested list becomes a row through a recursive renderRow with startComp
		// i+1, sharing the same odd counter. TREE opens a new row for each one; TREE2 writes the
		// first into the current row.
		if(renderAsTree != RenderType.DEFAULT && component instanceof WList ){
			// need to create one line per element into that component
			final WList l = (WList)component;
			int j = 0;
			for(IPanel spanel : l.iterableWList()){
				boolean startANewLine = j>0;
				if(renderAsTree == RenderType.TREE){
					startANewLine = true;
				}
				renderRow(list, out, startANewLine,  i+1, bundle, type, spanel, odd, headerComponents, hasButtons, renderAsTree);
				j++;
			}

		}
		else {
			if(list.getLayout()==Layout.Flow){
				out.write("<div");
			}
			else{
				out.write("<td");
			}
			if(renderAsTree == RenderType.TREE && i < nbGroupBy){
				// cell must have a fusion
				out.write(" class='sfusion' colspan='" + ( headerComponents.size() - i ) + "' ");
				canHaveEmptyCell.set(false);
			}
			// The component's alignment is turned into an alignment style on its own cell; left
			// alignment adds no extra style.
			if(component.getAlignement()==WComponent.Alignement.RIGHT){
				renderAttributes(component, panel, out, Styles.ALIGN_TO_RIGHT);
			}
			else if(component.getAlignement()==WComponent.Alignement.CENTER){
				renderAttributes(component, panel, out, Styles.ALIGN_TO_CENTER);
			}
			else{
				renderAttributes(component, panel, out);
			}
			out.write(">");
			if(i == startComp){
				StyleUI.renderImageStyle(out,  type, panel.getStyles());
				StyleUI.renderSoundStyle(out,  type, panel.getStyles());
			}		
			// A template name makes renderViaTemplate write the cell content instead of the usual
			// sequence of left buttons, value, right buttons, errors and comments.
			if( component.getTemplateName()!=null ){
				renderViaTemplate(out, bundle, type, component);
			}
			else {
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
				LookAndFeel.renderValue(component, false, out, bundle, type);
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(component, out, bundle, type);
				LookAndFeel.renderComments(component, out, bundle, type);
			}
			if(list.getLayout()==Layout.Flow){
				out.write("</div>");
			}
			else{
				out.write("</td>");
			}
		}
	}

	/**
	 * Returns the header list even when nothing is written. Lists shown as a view return an empty
	 * list. The thead is written only for a non-empty list with at least one header. When any
	 * header has a name group, the header has two rows: ungrouped headers span both rows, and
	 * adjacent headers sharing a group are merged under one group cell in the first row, with
	 * their own labels in the second row.
	 */
	private List<? extends WComponent> renderHeaders(TextWriter out, CascadingBundle bundle,
			RenderParameters type, final WList list, final boolean render, final boolean hasButtons, final RenderType renderAsTree) {
		if(list.getStyles().contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW)){
			return Collections.emptyList();
		}

		List<? extends WComponent> headerComponents = getHeaderComponents(list, renderAsTree);
		// Render Header only if there is element in the list  
		if(list.size() > 0 && headerComponents.size() > 0 && render){

			out.write("<thead class=\"" + Styles.UI_WIDGET_HEADER.getKey() + "\">");
			out.write("<tr>");
			final boolean hasGroup = hasGroup(headerComponents);
			if(hasGroup){
				int i = 0;
				while(i < headerComponents.size()){
					WComponent component = headerComponents.get(i);
					i++;
					if(component!= null && component.isVisible() && !WList.GROUPING_PANEL.equalsIgnoreCase(component.getName())){
						out.write("<th scope='col'");
						final String nameGroup = component.getNameGroup();
						if(nameGroup != null){
							int nameSpan = 1;
							boolean stop = false;
							// Only adjacent headers are merged. Example: groups [X, X, Y] give an
							// X cell with colspan 2, and Y with nameSpan 1 gets rowspan 2.
							while(i < headerComponents.size() && ! stop){
								WComponent next = headerComponents.get(i);
								if(next.getNameGroup() != null && next.getNameGroup().equals(nameGroup)){
									i++;
									nameSpan++;
								}
								else {
									stop = true;
								}
							}
							if(nameSpan > 1){
								out.write(" colspan='" + nameSpan + "' ");
							}
							else{
								out.write(" rowspan='2' ");
							}
						}
						else{
							out.write(" rowspan='2' ");
						}
						out.write(">");

						if(nameGroup != null){
							out.write(formatHeader(nameGroup, list.getMaxHeaderLenghtWithoutLineBreak()));
						}
						else{
							StringBuffer label = new StringBuffer();
							label.append(formatHeader(bundle.getLabelString(component), list.getMaxHeaderLenghtWithoutLineBreak()));
							if(component instanceof WModelField<?>){
								final WModelField<?> wModelField = ((WModelField<?>)component);
								// A required, editable model field gets a bold asterisk.
								// renderTooltipForName returns false when it did not write the
								// label, and the label is then written directly.
								if(wModelField.isRequired() && wModelField.isEditable() ){
									label.append("<b>*</b>");
								}
							}
							if(! CommentHelper.renderTooltipForName(component, out, bundle, type , label.toString() )){
								out.write(label.toString());
							}
							ButtonHelper2.renderButtons(component, out, bundle, type, ButtonHelper.tableHeaderRenderable);
						}


						out.write("</th>");
					}
				}
				// The button column header spans both rows here, which is why the second row adds
				// no button header when groups exist.
				if(hasButtons){
					out.write("<th rowspan='2'>&nbsp;</th>");
				}

				out.write("</tr><tr>");
			}
			for(WComponent component : headerComponents){
				if(component!= null && component.isVisible() && !WList.GROUPING_PANEL.equalsIgnoreCase(component.getName())){
					if(hasGroup && component.getNameGroup() == null){
						continue;
					}
					out.write("<th scope='col'>");
					StringBuffer label = new StringBuffer();
					label.append(formatHeader(bundle.getLabelString(component), list.getMaxHeaderLenghtWithoutLineBreak()));
					if(component instanceof WModelField<?>){
						final WModelField<?> wModelField = ((WModelField<?>)component);
						if(wModelField.isRequired() && wModelField.isEditable() ){
							label.append("<b>*</b>");
						}
					}
					if(! CommentHelper.renderTooltipForName(component, out, bundle, type , label.toString() )){
						out.write(label.toString());
					}
					ButtonHelper2.renderButtons(component, out, bundle, type, ButtonHelper.tableHeaderRenderable);
					out.write("</th>");
				}
			}
			if(hasButtons && ! hasGroup){
				out.write("<th>&nbsp;</th>");
			}
			out.write("</tr>");
			out.write("</thead>");
		}
		return headerComponents;
	}

	private boolean hasGroup(List<? extends WComponent> headerComponents) {
		for(WComponent h : headerComponents){
			if(h.getNameGroup() != null){
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the visible components of every panel, calling processComponent before visibility
	 * is read. The first component seen for each name wins and empty names are skipped. In tree
	 * mode a nested WList adds its own headers under the key name.subname. The result is sorted by
	 * the components' natural order; Collections.sort is stable, so equal elements keep their
	 * first-seen order.
	 */
	public static List<? extends WComponent> getHeaderComponents(final WList list, final RenderType renderAsTree) {
		final Map<String, WComponent> components = new LinkedHashMap<String, WComponent>();
		for(IPanel p : list.iterableWList()){
			p.processComponent();
			for(WComponent c : p){
				c.processComponent();
				if(c.isVisible()){
					final String name = c.getName();
					if( !components.containsKey(name) && !name.isEmpty()){
						components.put(name, c);
						if(renderAsTree != RenderType.DEFAULT && c instanceof WList){
							List<? extends WComponent> subHeaderComponents = getHeaderComponents((WList)c, renderAsTree);
							for(WComponent sc : subHeaderComponents){
								components.put(name+"."+sc.getName(),sc);
							}
						}
					}
				}
			}
		}
		ArrayList<WComponent> c = new ArrayList<WComponent>();
		c.addAll(components.values());
		Collections.sort(c);
		return c;
	}

	/**
	 * nbField counts the header columns plus the button column, e.g. 3 headers with buttons give
	 * 4. The tfoot is written only when there are list buttons, a summary, a summary line or a
	 * filter. The summary row puts each header's same-named summary component under it, or an
	 * empty cell, adding NO_BACKGROUND when the list has buttons. A single padding cell is added
	 * when fewer cells than nbField were written. The summary line, filter and buttons each take a
	 * row spanning nbField columns.
	 */
	private void renderButtons(TextWriter out, CascadingBundle bundle, WList list, final RenderParameters type, Collection<? extends WComponent> headerComponents, boolean hasButtons) throws PresentationException {
		// calc the number of field

		int nbField = 0;
		if(headerComponents!= null){
			nbField = headerComponents.size();
		}
		if(hasButtons){
			nbField++;
		}

		final boolean listButtons = list.hasButtons();
		if(listButtons ||  list.getSummary()!= null || list.getSummaryLine()!= null || list.getListFilter()!= null){
			out.writeln("<tfoot class=\"" +Styles.UI_WIDGET_HEADER.getKey()  + "\">");
			if(list.getSummary()!= null) { 

				out.write("<tr>");
				int nbFootField= 0;

				for(WComponent headerComponent : headerComponents){
					WComponent component = list.getSummary().get(headerComponent.getName());
					// Grouping-panel columns are skipped without being counted, so nbFootField can
					// stay below nbField and trigger the padding cell.
					if(WList.GROUPING_PANEL.equals(headerComponent.getName())){
						continue;
					}
					if( component !=null){
						// check if component is visible
						if(! component.isVisible()){
							nbFootField++;
							out.write("<th scope='col' ");
							if(!listButtons){
								renderAttributes(list.getSummary(), out);
							}
							else{
								renderAttributes(list.getSummary(), out, Styles.NO_BACKGROUND);
							}
							out.write(">");
							out.write("</th>");
						}
						else {
							nbFootField++;
							out.write("<th scope='col' ");
							if(component.getAlignement()==WComponent.Alignement.RIGHT){
								if(!listButtons){
									renderAttributes(component, out, Styles.ALIGN_TO_RIGHT);
								}
								else{
									renderAttributes(component, out, Styles.ALIGN_TO_RIGHT, Styles.NO_BACKGROUND);
								}
							}
							else if(component.getAlignement()==WComponent.Alignement.CENTER){
								if(!listButtons){
									renderAttributes(component, out, Styles.ALIGN_TO_CENTER);
								}
								else{
									renderAttributes(component, out, Styles.ALIGN_TO_CENTER, Styles.NO_BACKGROUND);
								}
							}
							else{
								if(!listButtons){
									renderAttributes(component, out);
								}
								else{
									renderAttributes(component, out, Styles.NO_BACKGROUND);
								}
							}
							out.write(">");
							LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
							LookAndFeel.renderValue(component, false, out, bundle, type);
							LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
							LookAndFeel.renderErrors(component, out, bundle, type);
							LookAndFeel.renderComments(component, out, bundle, type);
							out.write("</th>");
						}				
					}
					else {
						nbFootField++;
						out.write("<th scope='col' ");

						if(!listButtons){
							renderAttributes(list.getSummary(), out);
						}
						else{
							renderAttributes(list.getSummary(), out, Styles.NO_BACKGROUND);
						}
						out.write(">");

						out.write("</th>");
					}
				}// end for
				if(nbFootField < nbField){
					if(! listButtons){
						out.write("<th scope='col' ></th>");
					}
					else{
						out.write("<th scope='col' ");
						StyleUI.renderStyle(out,  0, 0,  Styles.NO_BACKGROUND);
						out.write("></th>");
					}
				}
				out.write("</tr>");
			}// end  if summary !=null
			if(list.getSummaryLine()!= null) { 
				final WComponent component = list.getSummaryLine();
				out.write("<tr><td colspan='"+nbField+"' align='center'>");
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
				LookAndFeel.renderValue(component, false, out, bundle, type);
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(component, out, bundle, type);
				LookAndFeel.renderComments(component, out, bundle, type);
				out.write("</td></tr>");
			}
			if(list.getListFilter()!= null) { 
				final WComponent component = list.getListFilter();
				out.write("<tr><td colspan='"+nbField+"' align='center'>");
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
				LookAndFeel.renderValue(component, false, out, bundle, type);
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(component, out, bundle, type);
				LookAndFeel.renderComments(component, out, bundle, type);
				out.write("</td></tr>");
			}
			if(listButtons){
				out.write("<tr><td colspan='"+nbField+"' align='center'>");
				ButtonHelper2.renderButtons(list, out, bundle, type, null);
				out.write("</td></tr>");

			}
			out.write("</tfoot>");
		}
	}

}
