/*
 * Renders a WList as HTML, as a table of rows by default or as a chain of divs when its layout is
 * Flow. renderValue and renderSingleRow first refresh a Finder when the list or row is a
 * persistent set, and close it in a finally block whatever happens during rendering. Full
 * rendering runs doRenderValue, then renderColumnValue for each column, then renderHeaders,
 * renderBody and renderRow for each panel, and finally renderButtons for the footer. Columns come
 * from getHeaderComponents, and each row looks its cells up by header name. Row parity travels as
 * an AtomicInteger passed down through these calls. In tree modes, sub-lists are expanded
 * recursively into extra rows.
 */
package net.sf.elvono.laf.containers;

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
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

/**
 * Holds no fields of its own. Per-render state, such as the shared panel iterator, the row parity
 * counter and the empty-cell flag, is passed along as method arguments.
 */
public class WListUI extends WAbstractContainerUI<WList> {

	/**
	 * DEFAULT writes one flat row per panel. TREE expands sub-lists and opens a new row for every
	 * sub-panel. TREE2 puts the first sub-panel on the parent's current row and opens new rows
	 * only for the later ones.
	 */
	public enum RenderType {
		DEFAULT, TREE, TREE2;
	}
	
    @Override
    public Class<WList> getComponent() {
        return WList.class;
    }

    /**
     * Picks one label form by style, checking in this order: a plain label for the TITLE fuse
     * option, an inline label when the name is forced to the left, a heading above the list, or
     * comments alone. With LABEL_AS_FIELDSET, the label is written later by doRenderValue as a
     * legend.
     */
    @Override
    public void renderLabel(WList component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle,
                            RenderParameters type) throws PresentationException {
        Set<Style> styles = component.getStyles();

        // The TITLE fuse option writes only the label text, with no comments or tooltips.
        if (fuseOption == FuseOption.TITLE) {
            out.write("<label>");
            out.write(bundle.getLabelString(component));
            out.write("</label>");
        } else if (styles.contains(Styles.FORCE_NAME_TO_LEFT) && !styles.contains(Styles.HIDE_LABEL)
                   && !styles.contains(Styles.LABEL_AS_FIELDSET) && !styles.contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {
            // Reached only when FORCE_NAME_TO_LEFT is set and none of the three hiding or fieldset
            // styles is present.
            out.write("<label>");
            out.write(bundle.getLabelString(component));

            out.write("</label>");
            CommentHelper.renderComments(component, out, bundle, "sc");
            CommentHelper.renderTooltipForName(component, out, bundle, type, null);
            CommentHelper.renderTooltipForValue(component, out, bundle, type);
        } else if (!styles.contains(Styles.HIDE_LABEL) && !styles.contains(Styles.LABEL_AS_FIELDSET)) {
            // The heading level comes from buildLevelFromField, so nested lists get different
            // heading tags.
            int level = buildLevelFromField(component);

            out.write("<h" + level);

            out.write(">");
            out.write(bundle.getLabelString(component));
            out.writeln("</h" + level + ">");
            out.write("<center>");
            CommentHelper.renderComments(component, out, bundle, "sc");
            out.write("</center>");

            CommentHelper.renderTooltipForName(component, out, bundle, type, null);
            CommentHelper.renderTooltipForValue(component, out, bundle, type);

        } else if (!styles.contains(Styles.LABEL_AS_FIELDSET) && !component.getComments().isEmpty()) {
            // The label is hidden here but comments remain, so they are still shown centred.
            // Nothing at all is written when the list has no comments.
            out.write("<center>");
            CommentHelper.renderComments(component, out, bundle, "sc");
            out.write("</center>");
        }
    }

    /**
     * Wraps doRenderValue so that a Finder opened by refreshFinderIfNeeded is released even when
     * rendering throws.
     */
    @Override
    public void renderValue(WList component, boolean fused, TextWriter out, CascadingBundle bundle,
                            RenderParameters type) throws PresentationException {

        // Stays null for plain lists, and the finally block then does nothing.
        Finder renderingFinder = null;
        try {
			if(component instanceof PersistantSetFieldList)
			{
				PersistantSetFieldList list = (PersistantSetFieldList)component;
				renderingFinder = list.refreshFinderIfNeeded();
			}
			doRenderValue( component, out, bundle, type);
		} finally {
			// A failure while closing is only logged, so it cannot hide an exception thrown by the
			// rendering itself.
			try {
				if( null != renderingFinder && ! renderingFinder.isClosed()) {
					renderingFinder.close();
				}
			} catch (Exception e) {
				JCrudLogger.error("Error while closing rendering finder", e);
			}
		}
		
    }
    
	/** {@inheritDoc} */
	@Override
	public void renderSingleRow(WList list, IPanel row, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
        // Same Finder handling as renderValue, except that when the list is not a persistent set
        // the row itself may supply the Finder. At most one Finder is opened, and the list takes
        // priority over the row.
        Finder renderingFinder = null;
        try {
			if(list instanceof PersistantSetFieldList)
			{
				PersistantSetFieldList plist = (PersistantSetFieldList)list;
				renderingFinder = plist.refreshFinderIfNeeded();
			} else if( row instanceof PersistantSetField)
			{
				PersistantSetField srow = (PersistantSetField)row;
				renderingFinder = srow.refreshFinderIfNeeded();
			}
			doRenderSingleRow( list, row, fused, out, bundle, type);
		} finally {
			try {
				if( null != renderingFinder && ! renderingFinder.isClosed()) {
					renderingFinder.close();
				}
			} catch (Exception e) {
				JCrudLogger.error("Error while closing rendering finder", e);
			}
		}
	}


	/**
	 * Renders one row on its own, for example to refresh a single line, and rebuilds the context
	 * the row would have had inside a full render: its parity, its leading offset and its column
	 * set.
	 */
	private void doRenderSingleRow(WList list, IPanel row, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		// Counts the panels before the requested row. If the row is third, odd ends at 2. If the
		// row is not found, odd ends at the number of panels.
		AtomicInteger odd = new AtomicInteger();
		for (IPanel _this: list.iterableWList()) {
			if( row.equals(_this))
			{
				break;
			}
			//Si on a sauter (par exemple groupby) on doit recuperer l'idx de l'object (odd)
			odd.incrementAndGet();
		}
		
		// startComp is the number of leading columns the row skips, one per nested grouping level.
		int startComp = 0;
		WList listForHeaders = list;
		
		// On recherche s'il y a un group by et sur quel sous-element
		while( WList.GROUPING_PANEL.equals(listForHeaders.getName())) {
			// Each grouping level adds one skipped column and restarts parity at 0, because the
			// position counted above is only the position within the grouping sub-list.
			startComp++;
			odd.set(0);
			
			// find parent
			WComponent parent = listForHeaders.getParent();
			while( null != parent) {
				if( parent instanceof WList) {
					listForHeaders = (WList)parent;
					break;
				}
				parent = parent.getParent();
			}
			
			// si on ne trouve pas le parent, on sort
			if( ! (parent instanceof WList)) {
				// When no WList ancestor exists, the loop stops and the grouping list itself
				// supplies the headers.
				break;
			}
		}
		
        // Headers come from the outermost non-grouping list, so the row's cells line up with the
        // columns already on the page. The button column and tree mode are decided by the row's
        // own list.
        RenderType renderTypeForHeaders = calcRenderType(listForHeaders);
        List<? extends WComponent> headerComponents = getHeaderComponents(listForHeaders, renderTypeForHeaders);
        boolean hasButtons = hasButton(list);
        RenderType renderType = calcRenderType(list);
        renderRow(list, out, true, startComp, bundle, type, row, odd, headerComponents, hasButtons, renderType);	
	}

	/**
	 * Writes the whole list. The compact view shows only the summary line and the list buttons.
	 * Otherwise it optionally centres the output, wraps it in a fieldset, writes errors, and
	 * splits the panels over one or more side-by-side columns.
	 */
	private void doRenderValue(WList component, TextWriter out, CascadingBundle bundle,
	                                       RenderParameters type) throws PresentationException {
	    
        Set<Style> styles = component.getStyles();

        // Compact view returns early, so no headers, rows or footer table are written.
        if (styles.contains(Styles.COMPACT_VIEW)) {
            if (component.getSummaryLine() != null) {
                WComponent summaryLine = component.getSummaryLine();
                LookAndFeel.renderButtons(summaryLine, out, bundle, type, ButtonHelper.leftRenderable);
                LookAndFeel.renderValue(summaryLine, false, out, bundle, type);
                LookAndFeel.renderButtons(summaryLine, out, bundle, type, ButtonHelper.rightRenderable);
                LookAndFeel.renderErrors(summaryLine, out, bundle, type);
                LookAndFeel.renderComments(summaryLine, out, bundle, type);
            }
            if (component.hasButtons()) {
                ButtonHelper.renderButtons(component, out, bundle, type, null);
            }
            return;
        }

        // Content is centred when either the component alignment or the ALIGN_TO_CENTER style asks
        // for it.
        boolean alignToLeft = true;
        if(component.getAlignement() == WComponent.Alignement.CENTER || styles.contains(Styles.ALIGN_TO_CENTER) ){
            alignToLeft = false;
        }

        if (!alignToLeft) {
            out.write("<center>");
        }
        // Here the label becomes the fieldset legend, which is why renderLabel skips it under this
        // style.
        if (styles.contains(Styles.LABEL_AS_FIELDSET)) {
            out.write("<fieldset class=\"" + Styles.UI_WIDGET_CONTENT.getKey() + "\"><legend>");
            out.write(bundle.getLabelString(component));
            out.write("</legend>");
            CommentHelper.renderComments(component, out, bundle, "sc");
        }
        WList list = component;
        ErrorHelpter.renderErrors(list, out, bundle, type);
        // A multi-column value of 0 means one column, and Flow layout always forces a single
        // column.
        int multiColumns = 1;

        if( list.getMultiColumns() != 0 ){
            multiColumns = list.getMultiColumns();
        }
        if (list.getLayout() == Layout.Flow) {
            multiColumns = 1;
        }
        // With several columns, each column's table sits in its own cell of an outer one-row
        // table, with a spacer cell between neighbours.
        if( multiColumns > 1 ){
            out.write("<table border=0><tr><td >");
        }
        // A single iterator is shared by all columns, so each column continues from where the
        // previous one stopped. writedChilds carries the running count between them.
        Iterator<IPanel> it = list.iterableWList().iterator();
        int writedChilds = 0;
        for (int column = 0; column < multiColumns; column++) {
            if ( column != 0 && list.getLayout() != Layout.Flow ) {
                out.write("</td><td>&nbsp;</td><td >");
            }
            writedChilds = renderColumnValue(out, bundle, type, list, multiColumns, it, writedChilds, column);
        }
        if( multiColumns > 1 ){
            out.write("</td></tr></table>");
        }
        if (styles.contains(Styles.LABEL_AS_FIELDSET)) {
            out.write("</fieldset>");
        }
        if (!alignToLeft) {
            out.write("</center>");
        }
    }

    /**
     * Writes one column: the optional collapse toggle, the opening table or div, the headers, a
     * slice of the panels, the footer for the first column only, and the closing tags. Returns the
     * updated running count of panels assigned so far.
     */
    private int renderColumnValue(TextWriter out, CascadingBundle bundle, RenderParameters type, WList list,
			int multiColumns, Iterator<IPanel> it, int writedChilds, int column) throws PresentationException {
        String oid = WComponentUI.generateFieldOid(list); 
        Set<Style> listStyles = list.getStyles();
        // REDUCE_SECTION adds a link that toggles a wrapping div whose id is the oid prefixed with
        // R. The div is closed at the end of this method.
        if (listStyles.contains(Styles.REDUCE_SECTION)) {
            out.write(
                "<a href=\"javascript:visibilite('R" + oid + "');\" TITLE=\"Masquer/Afficher\"><IMG src='" + WComponentUI.getCacheDirectory() +
                "images/hide.gif' BORDER=0></a>");

            out.writeln("<div id=\"R" + oid + "\">");
        }

        if (list.getLayout() == Layout.Flow) {
            out.write("<div id='" + oid + "' ");
            renderAttributes(list, out, Styles.FlowFieldList);
            out.write(">");
        
         } else {
            // The pagination holder div is written before the table, and its class is built from
            // the same oid that renderBody uses in its pagination script.
            if(null != list.getAutoPagination()){
                out.write("<div class='holder_"+ oid + " holder'></div>");
            }
            out.write("<table id='" + oid + "' ");
            Style[] styles;
            // With IgnoreListMultiColor, the table also gets NOODD, and renderRow then adds no
            // stripe classes.
            if (type.hasOption(RenderOptions.IgnoreListMultiColor)) {
                styles = new Style[]{Styles.SetFieldList, Styles.UI_WIDGET,
                                     Styles.NOODD};
            } else {
                styles = new  Style[]{Styles.SetFieldList, Styles.UI_WIDGET};
            }
            renderAttributes(list, out,styles);
            out.write(">");

        }
        
        // hasButtons reserves one extra column whenever any panel has buttons, comments or errors,
        // so every row keeps the same number of cells.
        boolean hasButtons = hasButton(list);
        RenderType renderAsTree = calcRenderType(list);
        // Header cells are written only when HIDE_LIST_HEADER is absent and the layout is not
        // Flow. The header component list is still returned, because rows need it to find their
        // cells.
        List<? extends WComponent> headerComponents = renderHeaders(out, bundle, type, list,
                                                                    !listStyles.contains(Styles.HIDE_LIST_HEADER) &&
                                                                    list.getLayout() != Layout.Flow,
                                                                    hasButtons, renderAsTree);
        // Each column gets ceil(size / columns) panels. With 7 panels and 3 columns, that is 3
        // each: writedChilds reaches 3, then 6, then 9, and 9 ≥ 7 turns the last column's limit
        // into -1, so it writes the single remaining panel.
        int totalChildToWrite = (int) Math.ceil((double) list.size() / multiColumns);
        writedChilds += totalChildToWrite;

        // -1 means unlimited, and renderBody stops only when the shared iterator runs out.
        if (writedChilds >= list.size()) {
            totalChildToWrite = -1; // We write All elements
        }
        
        // Repeated headers are not used when panels are displayed as views, because renderHeaders
        // writes nothing in that case.
        boolean dislayListElementAsView = listStyles.contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW);
        if (!dislayListElementAsView && CollectionUtils.containsAny(listStyles, Styles.REPEAT_HEADER_20_ROWS, Styles.REPEAT_HEADER_15_ROWS,
                               Styles.REPEAT_HEADER_10_ROWS, Styles.REPEAT_HEADER_01_ROWS ) ) {
            int current = 0;
            // 20 is the default repeat. When several repeat styles are present, 1, then 10, then
            // 15 take priority in that order.
            int repeat = 20;
            if (listStyles.contains(Styles.REPEAT_HEADER_01_ROWS)) {
                repeat = 1;
            } else if (listStyles.contains(Styles
                            .REPEAT_HEADER_10_ROWS)) {
                repeat = 10;
            } else if (listStyles.contains(Styles.REPEAT_HEADER_15_ROWS)) {
                repeat = 15;
            }
            // The unlimited marker is turned back into a real count, because the loop below
            // compares against it. Writing past the end is harmless, since renderBody stops when
            // the iterator is exhausted.
            if (totalChildToWrite == -1) {
                totalChildToWrite = list.size();
            }

            // Writes the panels in chunks, each followed by a repeated header. With 25 panels and
            // a repeat of 10, the chunks are 10, 10 and 5, and a header follows every chunk, the
            // last one included. Each chunk is its own tbody, and parity restarts at 1 in each.
            while (current < totalChildToWrite) {
                renderBody(list, out, bundle, it, type, repeat,
                           headerComponents, hasButtons, renderAsTree);
                current += repeat;
                renderHeaders(out, bundle, type, list,
                              !listStyles.contains(Styles.HIDE_LIST_HEADER) &&
                              list.getLayout() != Layout.Flow,
                              hasButtons, renderAsTree);
            }
        } else {
            // Without repeated headers, the whole slice goes into one tbody.
            renderBody(list, out, bundle, it, type, totalChildToWrite,
                       headerComponents, hasButtons, renderAsTree);
        }

        // Only the first column carries the footer, so the summary, filter and list buttons appear
        // once even when there are several columns.
        if (column == 0) {
            renderButtons(out, bundle, list, type, headerComponents, hasButtons);
        }
        if(list.getLayout() == Layout.Flow){
            out.write("</div>");
        } else {
            out.write("</table>");
        }
        if (listStyles.contains(Styles.REDUCE_SECTION)) {
            out.write("</div>");
        }
        return writedChilds;
    }

	/**
	 * Tree mode comes from the list's own styles, with TREE2 winning over TREE when both are set.
	 * If the list has neither style, only the first panel's styles are checked, so a tree-styled
	 * first element switches the whole list.
	 */
	private RenderType calcRenderType(WList list) {
		RenderType renderAsTree = RenderType.DEFAULT;
		if( list.getStyles().contains(Styles.RENDER_AS_TREE)) {
			renderAsTree = RenderType.TREE;
		} 
		if( list.getStyles().contains(Styles.RENDER_AS_TREE2)) {
			renderAsTree = RenderType.TREE2;
		}
		// An empty list is never inspected, so it always stays DEFAULT unless styled otherwise.
		if( renderAsTree == RenderType.DEFAULT && list.size() > 0) {
			// On verifie si un element est arbre
			Set<Style> styles = list.iterator().next().getStyles();
			if( styles.contains(Styles.RENDER_AS_TREE)) {
				renderAsTree = RenderType.TREE;
			} 
			if( styles.contains(Styles.RENDER_AS_TREE2)) {
				renderAsTree = RenderType.TREE2;
			}
		}
		return renderAsTree;
	}

	/**
	 * Returns true as soon as one panel has buttons, comments or errors. That reserves a trailing
	 * cell in every row, a header cell, and one more in the footer colspan.
	 */
	private boolean hasButton(WList list) {
		for( IPanel component: list.iterableWList()){
		    if(component.hasButtons() || component.hasComments() ||
		       component.hasErrors()){
		        return true;
		    }
		}
		return false;
	}

	/**
	 * Opens a tbody unless the layout is Flow, then writes at most maxElementsToWrite panels from
	 * the shared iterator, where -1 means all. If the iterator is already empty, it writes a
	 * single empty-list message row instead.
	 */
	private void renderBody(WList list, TextWriter out,
	                        CascadingBundle bundle,
	                        Iterator<IPanel> it, RenderParameters type,
	                        int maxElementsToWrite,
	                        List<? extends WComponent> headerComponents,
	                        boolean hasButtons, RenderType renderAsTree) throws PresentationException {
	    // This oid matches the one renderColumnValue used for the table and holder, so the
	    // script's holder selector and containerID find the right elements.
	    String generatedFieldOid = generateFieldOid(list);
        if (list.getLayout() != Layout.Flow) {
            AutoPagination autoPagination = list.getAutoPagination();
            // With auto-pagination, a jQuery ready handler attaches the jPages plugin. It pages
            // the rows of this tbody using the item count, delay and scroll-browse values from the
            // annotation.
            if(null != autoPagination){
                out.writeln("<script type=\"text/javascript\">$(document).ready(function(){$(\"div.holder_" + generatedFieldOid + "\").jPages({"
                    + "containerID : \"body_" + generatedFieldOid + "\","
                    + "previous : \"\u2190\","
                    + "next : \"\u2192\","
                    + "perPage : " + autoPagination.itemPerPage() + ","
                    + "delay : " + autoPagination.delay() + ","
                    + "scrollBrowse : "+ autoPagination.scrollBrowse() +
                 "});});</script>");
                out.writeln("<tbody id='body_" + generatedFieldOid + "' class=\""+Styles.UI_WIDGET_CONTENT.getKey()+"\">");
            }else{
                out.writeln("<tbody class=\""+Styles.UI_WIDGET_CONTENT.getKey()+"\">");
            }
        }
	    // This check sees only the shared iterator, so a later column that finds it already
	    // exhausted shows the empty-list message.
	    if( it.hasNext()) {

            // Parity starts at 1, so the first row is treated as odd.
            AtomicInteger odd = new AtomicInteger(1);

            // Stops at the limit or when the iterator runs out, whichever comes first, and leaves
            // the rest of the panels for the next chunk or column.
            for (int elementIndex = 0; ((maxElementsToWrite == -1) || (elementIndex < maxElementsToWrite)) && it.hasNext(); elementIndex++) {
                IPanel panel = it.next();

                // A persistent set row marked isNoGroupBy is drawn flat even when the list is in a
                // tree mode.
                RenderType renderType = renderAsTree;
                if( renderAsTree != RenderType.DEFAULT && panel instanceof PersistantSetField
                        && ((PersistantSetField) panel).isNoGroupBy() ){
                    renderType = RenderType.DEFAULT;
                }
                renderRow(list, out, true, 0, bundle, type, panel, odd, headerComponents, hasButtons, renderType);
            }

        } else if( list.getLayout() != Layout.Flow ) {
            // The empty-list message is written for table layout only. Flow lists output nothing
            // when they have no panels.
            out.write(
                "<tr><td align='center'><span>");
            out.write(bundle.getString(ElvoNoBundle.emptyList));
            out.write("</span></td></tr>");
        }
		if (list.getLayout() != Layout.Flow) {
			out.write("</tbody>");
		}
    }


	/**
	 * Writes one panel. When newLine is set, it opens a row element with stripe classes and an id.
	 * It then writes a cell per header from startComp onwards, then the button cell, then closes
	 * the row. In tree modes it recurses through renderCell for sub-lists. odd is shared and
	 * advanced once per panel.
	 */
	private void renderRow(WList list, TextWriter out, boolean newLine, int startComp, CascadingBundle bundle, RenderParameters type,
			IPanel panel, AtomicInteger odd, List<? extends WComponent> headerComponents, boolean hasButtons, RenderType renderAsTree) throws PresentationException {
		// Hidden panels still advance the parity counter, so the stripes keep the pattern they
		// would have if every panel were shown.
		if( ! panel.isVisible()) {
			odd.incrementAndGet();
			return;
		}
		// newLine is false only for the first sub-panel in TREE2 mode, whose cells are appended to
		// the parent's open row.
		if( newLine) {
			if (list.getLayout() == Layout.Flow) {
			    out.writeln("<div");
			} else {
			    out.writeln( "<tr");
			}
			// With oddLow, odd=1 gives ODDL and odd=2 gives ODDM. With oddMedium, odd=1 gives ODDM
			// and odd=2 gives EVENM. With neither option, no stripe class is added.
			boolean isEven = odd.get() % 2 == 0;
			Set<Style> additionnalStyles = new HashSet<Style>();
			if(list.getLayout() == Layout.Flow) {
				additionnalStyles.add(Styles.FlowFieldItem);
				additionnalStyles.add(Styles.UI_WIDGET_CONTENT);
			} else {
			    if (!type.hasOption(RenderOptions.IgnoreListMultiColor)) {
                    if (type.hasOption(RenderOptions.oddLow)) {
                        additionnalStyles.add(isEven ? Styles.ODDM :
                                              Styles.ODDL);
                    } else if (type.hasOption(RenderOptions.oddMedium)) {
                        additionnalStyles.add(isEven ? Styles.EVENM :
                                              Styles.ODDM);
                    }
                }
			}
			renderAttributes(panel, out, additionnalStyles);
			String oid = generateRowOid(panel);
			out.write(" id=\"" + oid + "\"");
			out.write(">");
			
			// Sub-rows start past column 0, so a filler cell pads the columns to their left. The
			// filler spans startComp-1 columns.
			if (startComp > 0 && list.getLayout() != Layout.Flow) {
				out.write("<td class='fusion' colspan='" + (startComp-1) + "'>&nbsp;</td>");
			}
		}
        // View mode draws the whole panel in a single cell and ignores the header columns.
        boolean renderAsView = list.getStyles().contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW);
        if (renderAsView) {
            if(list.getLayout() != Layout.Flow) {
                out.write("<td class='clear'>");
            }
            LookAndFeel.getInstance().renderValue(panel, false, out, bundle, type);
            if(list.getLayout() != Layout.Flow) {
                out.write("</td>");
            }
        } else {
        	// Set when a tree row meets a header that belongs to another sub-list. The panel's
        	// buttons then go into a separate full-width row instead of a trailing cell.
        	boolean renderButtonsAsFooter = false;
        	
        	// Wrapped so that renderCell can turn off empty cells for the rest of this row once a
        	// TREE cell has spanned the remaining columns.
        	AtomicBoolean canHaveEmptyCell = new AtomicBoolean(true);
            for (int i = startComp; i < headerComponents.size(); i++) {
            	WComponent headerComponent = headerComponents.get(i);
            	// In tree mode, a header whose parent is not named like this panel belongs to a
            	// different sub-list, so no cell is written for it.
            	if( renderAsTree != RenderType.DEFAULT && ! headerComponent.getParent().getName().equals(panel.getName())) {
            		renderButtonsAsFooter = true;
            	} else {
            		// On recherche le composant dans l'element
            		WComponent component = panel.get(headerComponent.getName());

            		// Cells are matched by header name. A header the panel does not have, or has
            		// only as an invisible component, gets an empty cell instead.
            		if (component != null && component.isVisible()) {
            			renderCell(list, out, startComp, bundle, type, panel, odd,
            					headerComponents, hasButtons, renderAsTree, i, canHaveEmptyCell,
            					component);
            		} else {
            			// Outside tree modes, a missing grouping sub-list gets no cell at all,
            			// rather than an empty one.
            			boolean renderCell = true;
            			
            			// Hors arbre, on evite le rendu d'une cellule vide pour une sous-liste de group by ("zzz") absente
            			if( null == component && renderAsTree == RenderType.DEFAULT && headerComponent instanceof WList && WList.GROUPING_PANEL.equals(headerComponent.getName())) {
            				renderCell = false;
            			} else {
            				renderCell = true;
            			}
            			if( renderCell ) {
	            			// Empty cells are skipped once a TREE spanning cell has already
	            			// covered the rest of the row.
	            			if(canHaveEmptyCell.get()) {
	            				renderEmptyCell(list, out, startComp, type, panel, i,
	            						headerComponent);
	            			}
            			}
            		}
            	}
            }
            // A panel with no buttons, comments or errors still writes an empty trailing cell when
            // the list reserves a button column. In tree mode, it otherwise writes a zero-height
            // spacer across all columns.
            if (!panel.hasButtons() && !panel.hasComments() && ! panel.hasErrors()) {
                if (hasButtons) {
                	renderEmptyCellButton(list, out, panel);
                }else if (renderButtonsAsFooter && list.getLayout() != Layout.Flow) {
                	out.write("<tr> ");
                	out.write("<td ");
                	out.write(" class='sfusion' style='height:0px' colspan='" + headerComponents.size() +"' ");
    		        out.write("></td>");
                }
            } else {
                // Otherwise the panel's buttons, comments and errors go into the trailing cell, or
                // into a footer-style row in tree mode.
                renderCellButton(list, out, bundle, type, panel, headerComponents, renderButtonsAsFooter);
            }
        }
		if(list.getLayout() == Layout.Flow) {
		    out.writeln("</div>");
        } else {
            out.writeln("</tr>");
        }
        // Advanced after the row, including after all its recursive sub-rows, so the next
        // sibling's parity accounts for every row written before it.
        odd.incrementAndGet();
    }

	/**
	 * Keeps the column count even for panels that have nothing to show. Flow layout needs no
	 * placeholder.
	 */
	private void renderEmptyCellButton(WList list, TextWriter out, IPanel panel) {
		if(list.getLayout() != Layout.Flow) {
			out.write("<td");
	
			StyleUI.renderStyle(out, 0.0, 0.0, panel.getStyles());
			out.write(">");
			out.write("</td>");
		}
	}



	/**
	 * In table layout, writes a cell holding the panel's buttons, comments and errors. In
	 * tree-footer mode, this cell sits in its own row and spans every header column. In Flow
	 * layout, the same content is written without a wrapper.
	 */
	private void renderCellButton(WList list, TextWriter out, CascadingBundle bundle, RenderParameters type, IPanel panel, List<? extends WComponent> headerComponents,
			boolean renderButtonsAsFooter) {
		if(list.getLayout() != Layout.Flow) {
			if (renderButtonsAsFooter ) {
				out.write("<tr> ");
			}

			out.write("<td ");
		
			StyleUI.renderStyle(out, 0.0, 0.0, panel.getStyles());
			if (renderButtonsAsFooter ) {
				out.write(" class='tfoot' colspan='" + headerComponents.size() +"' ");
			}
			out.write(">");
			ButtonHelper.renderButtons(panel, out, bundle, type, null);
			CommentHelper.renderComments(panel, out, bundle, type);
			ErrorHelpter.renderErrors(panel, out, bundle, type);

			out.write("</td>");
			if( renderButtonsAsFooter ) {
				out.write("</tr>");
			}
		} else {
			// Flow layout writes the same content with no wrapping element.
			ButtonHelper.renderButtons(panel, out, bundle, type, null);
			CommentHelper.renderComments(panel, out, bundle, type);
			ErrorHelpter.renderErrors(panel, out, bundle, type);
		}
	}

	/**
	 * Writes an empty table cell styled by the panel and by the header's empty styles. Nothing is
	 * written in Flow layout.
	 */
	private void renderEmptyCell(WList list, TextWriter out, int startComp, RenderParameters type, IPanel panel, int i, WComponent headerComponent) {
	    if(list.getLayout() != Layout.Flow) {
	    	out.write("<td");

	    	StyleUI.renderStyle(out, 0.0, 0.0, panel.getStyles(), headerComponent.getEmptyStyles());
	    	out.write(">");


	    	// The row's image and sound styles go only into its first written cell. That is the
	    	// first rendered column, not necessarily column 0.
	    	if (i == startComp) {
	    		StyleUI.renderImageStyle(out, type, panel.getStyles());
	    		StyleUI.renderSoundStyle(out, type, panel.getStyles());

	    	}
	    	out.write("</td>");
	    }
	}


	/**
	 * Writes one cell, or in tree mode expands a sub-list component into sub-rows that start one
	 * column to the right of it.
	 */
	private void renderCell(WList list, TextWriter out, int startComp,
			CascadingBundle bundle, RenderParameters type, IPanel panel,
			AtomicInteger odd, List<? extends WComponent> headerComponents,
			boolean hasButtons, RenderType renderAsTree, int i, AtomicBoolean canHaveEmptyCell,
			WComponent component) throws PresentationException {
		// Ends at the 1-based position of the first WList header, or at the header count when
		// there is none. With headers A, B, a list L and L.x, the value is 3.
		int nbGroupBy = 0;
		for( WComponent c: headerComponents) {
			nbGroupBy++;
			if( c instanceof WList) {
				break;
			}
		}
		// Sub-rows reuse the outer list and the shared parity counter, and start at i+1 so that
		// filler padding covers the columns to their left.
		if( renderAsTree != RenderType.DEFAULT && component instanceof WList) {
			// On genere sous-lignes
			WList l = (WList)component;
			int j = 0;
			for(IPanel spanel: l.iterableWList() ) {
				// TREE opens a row for every sub-panel. TREE2 opens rows only from the second one,
				// because the first continues the current row.
				boolean startANewLine = j > 0;
				if( renderAsTree == RenderType.TREE ) {
					startANewLine = true;
				}
				renderRow(list, out, startANewLine, i+1, bundle, type, spanel, odd, headerComponents, hasButtons, renderAsTree);
				
				j++;
			}
		} else {

			if (list.getLayout() == Layout.Flow) {
				out.write("<div");
			} else {
				out.write("<td");
			}

			

			// In TREE mode, a cell before the first sub-list spans from its column to the end of
			// the row. With 4 headers and i=1, that is colspan 3. Empty cells are then turned off
			// for the rest of the row.
			if( renderAsTree == RenderType.TREE && i < nbGroupBy ) {
				out.write(" class='sfusion' colspan='" + (headerComponents.size()-i) +"' ");
				canHaveEmptyCell.set(false);

			}

			// The component's alignment is turned into an alignment style on the cell. Left or
			// unset alignment adds no style.
			if(component.getAlignement() == WComponent.Alignement.RIGHT) {
				renderAttributes(component, panel, out, Styles.ALIGN_TO_RIGHT);
			} else if(component.getAlignement() == WComponent.Alignement.CENTER){
				renderAttributes(component, panel, out, Styles.ALIGN_TO_CENTER);
			} else {
				renderAttributes(component, panel, out);
			}
			out.write(">");


			// Image and sound styles are written only into the first cell of the row.
			if (i == startComp) {
				StyleUI.renderImageStyle(out, type, panel.getStyles());
				StyleUI.renderSoundStyle(out, type, panel.getStyles());

			}
			// A template name replaces the standard sequence: left buttons, value, right buttons,
			// errors, comments.
			if (component.getTemplateName() != null) {
				renderViaTemplate(out, bundle, type, component);
			} else {
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
				LookAndFeel.renderValue(component, false, out, bundle, type);
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(component, out, bundle, type);
				LookAndFeel.renderComments(component, out, bundle, type);
			}


			if (list.getLayout() == Layout.Flow) {
				out.write("</div>");
			} else {
				out.write("</td>");
			}
		}
	}



	/**
	 * Always returns the header components, and writes a thead only when the list has panels,
	 * there are headers and render is true. When any header has a name group, it writes two header
	 * rows: group cells above, member cells below.
	 */
	private List<? extends WComponent> renderHeaders(TextWriter out, CascadingBundle bundle, RenderParameters type,
	                                        WList list, boolean render, boolean hasButtons, RenderType renderAsTree) {
	    // View mode has no columns, so an empty list is returned and nothing is written.
	    if (list.getStyles().contains(Styles.DISPLAY_LIST_ELEMENT_ASVIEW)) {
	        return Collections.emptyList();
        }
	    List<? extends WComponent> headerComponents = getHeaderComponents(list, renderAsTree);
        if (list.size() > 0 && headerComponents.size() > 0 && render) {
            out.write("<thead class=\""+ Styles.UI_WIDGET_HEADER.getKey() +"\">");
            out.write("<tr>");
            // For example, with Name, Street and City grouped as Address, then Age, the first row
            // holds Name (rowspan 2), Address (colspan 2) and Age (rowspan 2). The second row
            // holds Street and City.
            boolean hasGroup = hasGroup(headerComponents);

            if(hasGroup){
                int i = 0;
                while(i < headerComponents.size()){
                    WComponent component = headerComponents.get(i);
                    i++;
                    // Grouping sub-list headers never get a header cell of their own.
                    if (null != component &&
                        component.isVisible() && ! WList.GROUPING_PANEL.equalsIgnoreCase(component.getName())) {
                        out.write("<th scope='col'");
                        String nameGroup = component.getNameGroup();
                        // Merges only consecutive headers that share this group name. i is moved
                        // past each merged header, so they are not visited again in this loop.
                        if(nameGroup != null){
                            int nameSpan = 1;
                            boolean stop = false;
                            while(i<headerComponents.size() && !stop){
                                WComponent next = headerComponents.get(i);
                                if(next.getNameGroup() != null && next.getNameGroup().equals(nameGroup)){
                                    i++;
                                    nameSpan ++;
                                }else{
                                    stop = true;
                                }
                            }
                            // A group with a single member is shown as that group's name, spanning
                            // both header rows.
                            if(nameSpan > 1){
                                out.write(" colspan='" + nameSpan + "' " );
                            }else{
                                out.write(" rowspan='2' ");  
                            }
                        } else {
                            out.write(" rowspan='2' " );
                        }
                        out.write(">");
                        if(nameGroup != null){
                            out.write(formatHeader(nameGroup, list.getMaxHeaderLenghtWithoutLineBreak()));
                        } else {
                            StringBuffer label = new StringBuffer();
                            label.append(formatHeader(bundle.getLabelString(component), list.getMaxHeaderLenghtWithoutLineBreak()));
                            // Editable required model fields get a bold asterisk after their
                            // label.
                            if (component instanceof WModelField) {
                                WModelField<?> wModelField = (WModelField<?>)component;
                                if (wModelField.isRequired() && wModelField.isEditable()) {
                                    label.append("<b>*</b>");
                                }
                            }
                            // renderTooltipForName returns false when it did not write the label
                            // itself, and the label is then written plainly.
                            if (!CommentHelper.renderTooltipForName(component, out, bundle,
                                    type, label.toString())) {
                             out.write(label.toString());
                            }
                            ButtonHelper.renderButtons(component, out, bundle, type, ButtonHelper.tableHeaderRenderable);
                        }
                        
                        out.write("</th>");
                    }
                }
                // The button column header spans both rows when groups are present.
                if (hasButtons) {
                	out.write("<th rowspan='2'>&nbsp;</th>");
                }
                
                // On change de ligne pour les group by
                out.write("</tr><tr>");
            }
            
            // Boucle sur les enfant pour affichage des headers
            for (WComponent component : headerComponents) {
                // With groups, the second row lists only grouped members, because ungrouped
                // headers already span both rows. Without groups, this is the only header row and
                // lists every visible header.
                if (null != component &&
                    component.isVisible() && ! WList.GROUPING_PANEL.equalsIgnoreCase(component.getName()) &&
                 (!hasGroup || component.getNameGroup() != null)
                    ) {
                	out.write("<th scope='col'");

                    out.write(">");
                    StringBuffer label = new StringBuffer();
                    label.append(formatHeader(bundle.getLabelString(component), list.getMaxHeaderLenghtWithoutLineBreak()));
                    if (component instanceof WModelField) {
                        WModelField<?>  wModelField = (WModelField<?>)component;
                        if (wModelField.isRequired() && wModelField.isEditable()) {
                            label.append("<b>*</b>");
                        }
                    }
                    if (!CommentHelper.renderTooltipForName(component, out, bundle,
                            type, label.toString())) {
                     out.write(label.toString());
                    }
                    ButtonHelper.renderButtons(component, out, bundle, type, ButtonHelper.tableHeaderRenderable);
                    out.write("</th>");
                }
            }
			// Without groups, the button column header is added here, because the grouped case
			// already wrote it with rowspan 2.
			if (hasButtons && !hasGroup) {
				out.write("<th>&nbsp;</th>");
			}
			out.write("</tr>");
			out.write("</thead>");
        }
        return headerComponents;
    }
	
	
	/**
	 * True when at least one header has a name group, which switches renderHeaders to its two-row
	 * layout.
	 */
	private boolean hasGroup(List<? extends WComponent> headerComponents) {
		for( WComponent h: headerComponents) {
			if( h.getNameGroup() != null) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Builds the column set by taking the union of all panels' children, keyed by name, so panels
	 * with different fields still share one header row.
	 */
	public static List<? extends WComponent> getHeaderComponents(WList list, RenderType renderAsTree) {
        // The map drops duplicate names, and the first visible component met with each name
        // becomes that column's header.
        Map<String, WComponent> components = new LinkedHashMap<String, WComponent>();
        for (IPanel p : list.iterableWList()) {
            // processComponent runs on every panel and child, visible or not, before visibility is
            // checked. Each call to this method therefore processes them again.
            p.processComponent();
            for (WComponent c : p) {
                c.processComponent();
                if (c.isVisible()) {
                    String name = c.getName();
                    // Components with an empty name never become columns.
                    if (!components.containsKey(name) && !name.isEmpty()) {
                        components.put(name, c);

                        // In tree modes, a sub-list's own columns are added recursively after it,
                        // under keys of the form list-name.sub-name, so they cannot collide with
                        // top-level names.
                        if( renderAsTree != RenderType.DEFAULT && c instanceof WList ) {
                        	 List<? extends WComponent> subHeaderComponents = getHeaderComponents((WList)c, renderAsTree);
                        	 for(WComponent sc: subHeaderComponents) {
 
                        		 components.put( name + "." + sc.getName(), sc);
                        	 }
                        }
                    }
                }
            }
        }
        ArrayList<WComponent> c = new ArrayList<WComponent>();
        c.addAll(components.values());
        // The final order comes from WComponent's natural ordering, not from the map's insertion
        // order.
        Collections.sort(c);
        return c;
    }

    /**
     * Writes the tfoot: a summary row with one cell per header, then full-width rows for the
     * summary line, the list filter and the list buttons. Nothing is written when none of these is
     * present.
     */
    private void renderButtons(TextWriter out, CascadingBundle bundle,
                                               WList list, RenderParameters type, Collection<? extends WComponent> headerComponents, boolean hasButtons) throws PresentationException {
        // The full-width rows span every header column, plus the button column when there is one.
        int nbField = 0;
        if(null != headerComponents){
            nbField = headerComponents.size();
        }
        if(hasButtons){
            nbField += 1;
        }
        boolean listButtons = list.hasButtons();
        // The footer is written only when the list has buttons, a summary, a summary line or a
        // list filter.
        if (listButtons || list.getSummary() != null || list.getSummaryLine() != null
                || list.getListFilter() != null) {
            out.writeln("<tfoot class=\"" + Styles.UI_WIDGET_HEADER.getKey() + "\">");
            if (list.getSummary() != null) {
                out.write("<tr>");
                int nbFootField = 0;
                // Summary cells are matched to columns by header name, so they line up with the
                // body cells.
                for (WComponent headerComponent : headerComponents) {

                    WComponent component = list.getSummary().get(headerComponent.getName());

                    // Grouping sub-list columns get no footer cell, which matches the header row.
                    if (!WList.GROUPING_PANEL.equals(headerComponent.getName())) {
                        if (component != null) {
                            if (component.isVisible()) {
                                nbFootField += 1;
                                out.write("<th scope='col' ");
                                if (component.getAlignement() == WComponent.Alignement.RIGHT) {
                                    if (!listButtons) {
                                        renderAttributes(component, out, Styles.ALIGN_TO_RIGHT);
                                    } else {
                                        // NO_BACKGROUND is added to every summary cell whenever
                                        // the list has its own buttons.
                                        renderAttributes(component, out, Styles.ALIGN_TO_RIGHT, Styles.NO_BACKGROUND);
                                    }
                                } else if (component.getAlignement() == WComponent.Alignement.CENTER) {
                                    if (!listButtons) {
                                        renderAttributes(component, out, Styles.ALIGN_TO_CENTER);
                                    } else {
                                        renderAttributes(component, out, Styles.ALIGN_TO_CENTER, Styles.NO_BACKGROUND);
                                    }
                                } else {
                                    if (!listButtons) {
                                        renderAttributes(component, out);
                                    } else {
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
                            } else {
                                // An invisible summary component still takes up its column, as an
                                // empty cell styled like the summary.
                                nbFootField += 1;
                                out.write("<th scope='col' ");
                                if (!listButtons) {
                                    renderAttributes(list.getSummary(),  out);
                                } else {
                                    renderAttributes(list.getSummary(), out, Styles.NO_BACKGROUND);
                                }
                                out.write(">");


                                out.write("</th>");
                            }
                        } else {
                            // A column with no summary component also gets an empty cell, so the
                            // row stays aligned.
                            nbFootField += 1;
                            out.write("<th scope='col' ");
                            if (!listButtons) {
                                renderAttributes(list.getSummary(),  out);
                            } else {
                                renderAttributes(list.getSummary(), out, Styles.NO_BACKGROUND);
                            }
                            out.write(">");


                            out.write("</th>");
                        }
                    }
                }
                // A single empty cell is added when fewer cells were written than nbField, for
                // example to fill the button column.
                if (nbFootField < nbField) {

                    if (!listButtons) {
                        out.write("<th scope='col' ></th>");
                    } else {
                        out.write("<th scope='col' ");
                        StyleUI.renderStyle(out, 0, 0, Styles.NO_BACKGROUND);
                        out.write("></th>");
                    }
                }
                out.write("</tr>");
            }

            // The summary line is rendered with the same left-buttons, value, right-buttons,
            // errors and comments sequence used for the cells.
            if (list.getSummaryLine() != null) {
                WComponent component = list.getSummaryLine();
                out.write("<tr><td colspan='" + nbField + "' align='center'>");
                LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
                LookAndFeel.renderValue(component, false, out, bundle, type);
                LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
                LookAndFeel.renderErrors(component, out, bundle, type);
                LookAndFeel.renderComments(component, out, bundle, type);
                out.write("</td></tr>");
            }
            // The list filter spans the full width, like the summary line.
            if (list.getListFilter() != null) {
                WComponent component = list.getListFilter();
                out.write("<tr><td colspan='" + nbField + "' align='center'>");
                LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
                LookAndFeel.renderValue(component, false, out, bundle, type);
                LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
                LookAndFeel.renderErrors(component, out, bundle, type);
                LookAndFeel.renderComments(component, out, bundle, type);
                out.write("</td></tr>");
            }

            // List-level buttons come last, centred under the table.
            if (listButtons) {
                out.write("<tr><td colspan='" + nbField + "' align='center'>");
                ButtonHelper.renderButtons(list, out, bundle, type, null);
                out.write("</td></tr>");
            }
            out.write("</tfoot>");
        }
    }

}
