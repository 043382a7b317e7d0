/*
 * Renders a WTree as an HTML table built from the tree's root WTreeRow and its descendants.
 * renderValue writes the frame and then calls renderHeader, renderBody and renderFooter.
 * renderBody walks the rows recursively and writes empty indentation cells for each level.
 * renderRow and renderMeasure write a row's content cell, its measure cells and an optional button
 * cell. Widths come from getDepth, which follows only the first child at each level, so headers,
 * spans and the footer colspan assume every sibling has the same shape as the first child. Compact
 * rows continue the table row opened before them instead of starting a new one.
 */
package net.sf.elvono.laf2;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.tree.WTree;
import net.sf.elvono.components.containers.tree.WTreeColumn;
import net.sf.elvono.components.containers.tree.WTreeNode;
import net.sf.elvono.components.containers.tree.WTreeRow;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.containers.WAbstractContainerUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

public class WTreeUI2 extends WAbstractContainerUI<WTree> {

	@Override
	public Class<WTree> getComponent() {
		return WTree.class;
	}

	@Override
	public void renderLabel(WTree component, FuseOption field, TextWriter out, CascadingBundle rb, RenderParameters type) throws PresentationException {
	}
	
	/**
	 * Nothing is drawn inside the centred block unless the tree has buttons or a root row. A tree
	 * with buttons but no row still gets an empty table whose footer spans one column.
	 */
	@Override
	public void renderValue(WTree component, boolean labelField, TextWriter out, CascadingBundle ctx, RenderParameters type) throws PresentationException {

		// Checked failures other than PresentationException are printed and swallowed. Whatever was already written stays in the output.
		try {
			out.write("<center>");
			WTree tree = component;
			if (tree.hasButtons() || tree.getRow() != null) {
				int level = buildLevelFromField(component);
	
				// Either hide style suppresses the heading. Comments and errors are still rendered
				// after it.
				if (!component.getStyles().contains(Styles.HIDE_LABEL) && !component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {
					out.write("<h" + level + ">");
					out.write(ctx.getString(tree));
					out.write("</h" + level + ">");
				}
				CommentHelper.renderComments(component, out, ctx, type);
				ErrorHelpter.renderErrors(tree, out, ctx, type);

				
				out.write ("<table" ); renderAttributes(tree, out, Styles.SetFieldList, Styles.UI_WIDGET_CONTENT); out.write( ">" );
				out.write ("<thead class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
				
				// The root row itself never becomes a table row; only its descendants and its
				// summary do. It is processed before the button search so that the search sees its
				// current state.
				WTreeRow row = tree.getRow();
				if (row != null) {
					row.processComponent();
				}
				// The button column is added to every row, header and footer as soon as any row in
				// the whole hierarchy has buttons. This keeps all rows the same width.
				boolean buttonsInTreeRows = row != null && buttonInTreeRows(row);
				
				if (row != null) {
					renderHeader (out, ctx, tree,  row,buttonsInTreeRows, type);
				}

				out.write ("</thead>");	
				out.write ("<tbody>");
				
				if (row != null) {
					renderBody (out, ctx, tree,  row, 0, buttonsInTreeRows, type);
				}

				out.write ("</tbody>");	
				out.write ("<tfoot class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
				renderFooter(out, ctx, tree,  row,buttonsInTreeRows, type);
				out.write ("</tfoot>");
				out.write ("</table>");	
			}
			out.write("</center>");
		} catch (PresentationException | RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Headers come from the root's first child, or from the summary row when there are no
	 * children. A root with neither gets an empty header. The trailing empty th lines up with the
	 * button cell that renderRow adds.
	 */
	private void renderHeader(TextWriter out, CascadingBundle ctx, WTree tree, WTreeRow row, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		WTreeRow firstRow = null;
		if (row.hasChilds()) {
			firstRow = row.childs().next();
		} else if(row.getSummary() != null) {
			firstRow = row.getSummary();
		}
		
		if (firstRow != null) {
			renderHeaderColumn(out, ctx, tree, firstRow, buttonsInTreeRows, type);
			if (buttonsInTreeRows) {
				out.write("<th></th>");
			}
		}
	}

	private void renderFooter(TextWriter out, CascadingBundle ctx, WTree tree, WTreeRow row, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {

		if (tree.hasButtons()) {
			// getDepth counts the root as a level even though the root is never drawn, so
			// subtracting 1 gives the body width. When there is a button column, that extra cell
			// is kept for it. For example, a chain root→A→B with no columns gives 3, so the
			// colspan is 2 without buttons and 3 with them.
			int size = row == null ? 1 : getDepth(row, true) - (buttonsInTreeRows ? 0 : 1);
			out.write("<tr>");
			out.write("<td colspan='" + size + "'>");
			ButtonHelper2.renderButtons(tree, out, ctx, type, null);
			out.write ("</td>");
			out.write("</tr>");
		}
	}
	
	/**
	 * Writes one th per level along the first-child chain. Each title is the node column, or the
	 * row name if there is none, localised, and followed by the names of its visible content
	 * fields.
	 */
	private void renderHeaderColumn(TextWriter out, CascadingBundle rb, WTree tree, WTreeRow row, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		out.write("<th>");
		
		String columnTitle = row.getNodeColumn();
		if (columnTitle == null) {
			columnTitle = row.getName();
		}
			
		columnTitle = rb.getString(columnTitle);
		out.write(formatHeader(columnTitle, tree.getMaxHeaderLenghtWithoutLineBreak()));
		
		Iterator it = row.contents();
		while(it.hasNext()) {
			out.write(" ");
			WComponent field = (WComponent) it.next();
			if (field.isVisible()) {
				out.write(rb.getString(field.getName()));
			}
		}
		out.write("</th>");
		
		// The recursion runs before this row's column headers are written. As a result, a deeper
		// row's measure headers come before an ancestor's, which matches getDepth adding the
		// child's column cells after the child's own levels.
		if (row.hasChilds()) {
			renderHeaderColumn(out, rb, tree, row.childs().next(), buttonsInTreeRows, type);
		}
		

		// With one column, each measure gets its own header cell. With several columns, renderRow
		// writes an extra cell listing the measure names, so the empty th here reserves that slot,
		// and each column then gets a vertical header showing its contents.
		if (row.hasColumns()) {
			
			if (row.getColumnsSize() == 1) {
				WTreeColumn col = row.columns().next();
				Iterator it1 = col.measures();
				while(it1.hasNext()) {

					out.write("<th>");
					WComponent measure = (WComponent) it1.next();
					String measureTitle = rb.getString(measure.getName());
					measureTitle = formatHeader(measureTitle, tree.getMaxHeaderLenghtWithoutLineBreak());
					out.write(measureTitle);
					out.write("</th>");
				}
			} else {
				out.write("<th>");
				
				out.write("");
	
				out.write("</th>");
				
				Iterator it1 = row.columns();
	
				while(it1.hasNext()) {
					
					WTreeColumn col = (WTreeColumn) it1.next();
					out.write("<th  class='vertical'>");
					
					renderContentsValues(out, rb, col, type);
					
					out.write("</th>");
				}
			}
		
		}
		
	}
	/**
	 * Writes the children of rowParent at the given nesting level and recurses into their
	 * children, then closes with the parent's summary. level sets both the number of indentation
	 * cells and the row style.
	 */
	private void renderBody(TextWriter out, CascadingBundle ctx, WTree tree, WTreeRow rowParent, int level, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		if (rowParent.hasChilds()) {

			Iterator it = rowParent.childs();
			while(it.hasNext()) {
	
				WTreeRow row = (WTreeRow) it.next();
				row.processComponent();
				
				if (row.isVisible()) {
			
					// A row styled to redraw the header repeats the header of the topmost row,
					// unless the render options ask for header repeats to be ignored.
					if (row.getStyles().contains(Styles.REDRAW_HEADER) && !type.hasOption(RenderOptions.IgnoreRepeatTableHeader)) {
						out.write ("<thead class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
						WTreeRow parent = getTopTreeRow(rowParent);
						renderHeader (out, ctx, tree,  parent,buttonsInTreeRows, type);
		
						out.write ("</thead>");	
						
					}
						
						
					
					int cellSpace = level;
						
						
					// A compact row opens no tr and gets no indentation cells. Its cells are
					// appended to the tr left open by the previous row or by its parent.
					if (!row.isCompactDisplay()) {
						out.write("<tr"); renderAttributes(row, out, getLevelStyle(level)); out.write(">");
					} else {
						cellSpace = 0;
					}
					
					for(int i=0; i < cellSpace; i++) {
						out.write("<td");StyleUI.renderStyle(out,  0, 0, getLevelStyle(i)); out.write("></td>");
						
					}
					if (row.hasColumns()) {
						
						renderRow(out, ctx, row,  0, null, buttonsInTreeRows, type);
						
					} else {
						// Full-width span: getDepth counts one cell per level down the first-child
						// chain plus the measure cells that chain's rows contribute. For example,
						// a row whose only child has one column of 3 measures gives 2 + 3 = 5.
						int span = getDepth(row, true);
						// When the first child is compact, that child's cells follow on the same
						// line. This row then takes a single cell instead of the full width.
						if (hasCompactChilds(row)) {
							span = 0;
						}
						renderRow(out, ctx, row,  span, null, buttonsInTreeRows, type);
						
					}
					
					// The tr is left open while compact cells still have to be appended: either
					// this row's first child is compact, or this compact row has more siblings
					// after it.
					if (!hasCompactChilds(row) && !(row.isCompactDisplay() && it.hasNext())) {
						out.write ("</tr>");							
					}
					
					if (row.hasChilds()) {

						renderBody(out, ctx, tree, row, level + 1, buttonsInTreeRows, type);
					}
				}	
			}
		}

		// The summary is skipped when the children are compact, because the last compact row has
		// already closed the shared line.
		if (!hasCompactChilds(rowParent)) {
			renderSummary(out, ctx, rowParent, level, buttonsInTreeRows, type);
		}
	}


	/**
	 * Only the first five levels get a distinct style. Deeper levels render without a level style.
	 */
	private Style[] getLevelStyle(int level) {
		switch(level) {
		case 0:
			return new Style[] { Styles.TREEROW1};
		case 1:
			return new Style[] { Styles.TREEROW2};
		case 2:
			return new Style[] { Styles.TREEROW3};
		case 3:
			return new Style[] { Styles.TREEROW4};
		case 4:
			return new Style[] { Styles.TREEROW5};

		default:
			return new Style[] {};
		}
	}

	/**
	 * Climbs parent links while the parent is a WTreeRow. It returns the highest such row, which
	 * is the row whose header renderHeader redraws.
	 */
	private WTreeRow getTopTreeRow(WTreeRow rowParent) {

		WComponent parent = rowParent.getParent();
		if (parent != null && parent instanceof WTreeRow) {
			return getTopTreeRow ((WTreeRow) parent);
		}
		return rowParent;
	}

	private void renderSummary(TextWriter out, CascadingBundle rb, WTreeRow row, int level, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		
		if (row.getSummary() != null) {
			out.write("<tr>");
			for(int i=0; i < level; i++) {
				out.write("<td");StyleUI.renderStyle(out,  0, 0, getLevelStyle(i)); out.write("></td>");
			}

			WTreeRow rowSum = row.getSummary();
			// getDepth without columns counts the rows along the first-child chain, including this
			// row. Subtracting 1 leaves the levels below it. For example, a row with a child and a
			// grandchild gives 3 − 1 = 2. This span plus the level indentation cells matches the
			// width of the body rows.
			int span = getDepth(row, false) - 1;
			
			Set<Style> styles = new LinkedHashSet (1);
			styles.add(Styles.UI_WIDGET_HEADER);
	
			renderRow(out, rb, rowSum, span, styles, buttonsInTreeRows, type);
	
			out.write ("</tr>");	
		}
	}
	
	
	/**
	 * Cell order is fixed, because the header relies on it: first the content cell, then the
	 * measure-name cell when there are several columns, then each column's measures, and finally
	 * the button cell.
	 */
	private void renderRow(TextWriter out, CascadingBundle ctx, WTreeRow rowField, int span, Set<Style> styles, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		
		if (span > 0) {
			out.write("<td colspan='"); out.write(span + ""); out.write("'"); StyleUI.renderStyle(out, 0.0, 0.0, styles); out.write(">");
		} else {
			out.write("<td"); StyleUI.renderStyle(out, 0.0, 0.0, styles); out.write(">");
		}
		
		renderContentsValues(out, ctx, rowField, type);
		
		if (rowField.hasButtons()) {
			ButtonHelper2.renderButtons(rowField, out, ctx, type, ButtonHelper.nearValueRenderable);
		}
		out.write("</td>");
		
		boolean measuresInRows = false;
		
		// With several columns, measures are stacked inside one cell per column, and a single
		// leading cell lists their names. The names are taken from the first column only.
		if (rowField.getColumnsSize() > 1) {
			measuresInRows = true;
			
		} 

		if (measuresInRows) {
			out.write("<td "); StyleUI.renderStyle(out, 0.0, 0.0, styles); out.write(">");
				
				
				Iterator it2 = rowField.columns().next().measures();
				
				while (it2.hasNext()) {
					WComponent measures = (WComponent) it2.next();
					
					out.write(ctx.getString(measures.getName()));
					out.write("<br>");
					
				}
			out.write("</td>");
			
		}
		
		Iterator it = rowField.columns();
		while(it.hasNext()) {

			WTreeColumn column = (WTreeColumn) it.next();
			renderColumn(out, ctx, column, span, styles, measuresInRows, type);
		}

		// Rows without buttons still get an empty cell so that the button column stays aligned.
		if (buttonsInTreeRows) {
			if (rowField.hasButtons()) {

				out.write ("<td>");
					ButtonHelper2.renderButtons(rowField, out, ctx, type, null);

				out.write("</td>");
			} else {
				out.write("<td></td>");
			}
		}
		
	}

	/**
	 * Depth-first search over all descendants, stopping at the first row that has buttons.
	 */
	private boolean buttonInTreeRows(WTreeRow row) {
		if (row.hasButtons()) {
			return true;
		}
		Iterator it = row.childs();
		while(it.hasNext()) {

			if (buttonInTreeRows((WTreeRow)it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the node's contents text, then its content buttons, then each content field after
	 * processing it.
	 */
	private void renderContentsValues(TextWriter out, CascadingBundle rb, WTreeNode nodeField, RenderParameters type) throws PresentationException {
		out.write(nodeField.getContents());
		
		renderContentsButtons(out, rb, nodeField, type);

		Iterator it = nodeField.contents();
		
		while(it.hasNext()) {
			WComponent field = (WComponent)it.next();
			
			field.processComponent();
			
			renderField(out, rb, field, type);
		}
	}
	
	/**
	 * Each button gets its position in the node's button list as an index.
	 */
	protected void renderContentsButtons(TextWriter out, CascadingBundle rb,	WTreeNode field, RenderParameters type) {
		int i =0 ;

		
		Iterator it = field.contentsButtons();
		
		while(it.hasNext()) {
			
			Button button = (Button)it.next();
			
			ButtonHelper2.renderButton(out, rb, field, button, i, null, type);
			
			i++;
		}

	}

	/**
	 * The span is not used; the column's cells depend only on its measures and styles.
	 */
	private void renderColumn(TextWriter out, CascadingBundle ctx, WTreeColumn columnField, int span, Set<Style> styles, boolean inRows, RenderParameters type) throws PresentationException {
		
		renderMeasure(out, ctx, styles, columnField, inRows, type);
		
	}
	
	/**
	 * When no styles are passed in, the column's own styles are used. A summary row passes the
	 * header style instead, so that style replaces the column's.
	 */
	private void renderMeasure(TextWriter out, CascadingBundle ctx, Set<Style> styles, WTreeColumn columnField, boolean inRows, RenderParameters type) throws PresentationException {
		
		if (styles==null) {
			styles = columnField.getStyles();
		}
		if (inRows) {
			// The set is copied before the first measure's styles are added. This keeps the
			// caller's set, which renderRow reuses for every column, from gaining those styles.
			out.write("<td align='right'"); styles = new LinkedHashSet(styles);
					
					if (columnField.measures().hasNext()) {
						styles.addAll(columnField.measures().next().getStyles());
					}
					StyleUI.renderStyle(out, 0.0, 0.0, styles); out.write(">");
					
					Iterator it2 = columnField.measures();
					
					while (it2.hasNext()) {
						WComponent measures = (WComponent) it2.next();
						measures.processComponent();
						
						renderField(out, ctx, measures, type);
						if (it2.hasNext()) {
							out.write("<br>");
						}
						
					}
				out.write("</td>");
			
		} else {
			// One right-aligned cell per measure, combining the column or passed-in styles with
			// the measure's own styles.
			Iterator it2 = columnField.measures();
			while(it2.hasNext()) {
				WComponent measures = (WComponent) it2.next();
				measures.processComponent();
	
				out.write("<td "); StyleUI.renderStyle(out, 0.0, 0.0, styles, Styles.ALIGN_TO_RIGHT); 
				StyleUI.renderStyle(out, 0.0, 0.0, measures.getStyles());
				out.write(">");
				
				renderField(out, ctx, measures, type);
				
				out.write("</td>");
			}
		}
	}

	
	private void renderAbstractPrimitiveField(TextWriter out,	CascadingBundle ctx, WPrimitiveComponent primitive, RenderParameters type) throws PresentationException {
		
		if (primitive.isVisible()) {
			LookAndFeel.renderValue(primitive, false, out, ctx, type);
		}
	}

	/**
	 * Primitive fields are rendered inline and only when visible. Any other component is wrapped
	 * in a nested table with left buttons beside its value.
	 */
	private void renderField(TextWriter out, CascadingBundle ctx, WComponent component, RenderParameters type) throws PresentationException {
				

		if (WPrimitiveComponent.class.isAssignableFrom(component.getClass())) {
			renderAbstractPrimitiveField(out, ctx, (WPrimitiveComponent) component, type);
			
			if (component.hasButtons()) {
				
				ButtonHelper2.renderButtons(component, out, ctx, type, null);
			}
			
		} else {

			out.write("<table><tr><td>");
			
			LookAndFeel.renderButtons(component, out, ctx, type, ButtonHelper.leftRenderable); 
		
			LookAndFeel.renderValue(component, false, out, ctx, type);
			
			out.write("</td>");
			
			// The right-hand cell is created only when the component has buttons. Errors and
			// comments are written only inside that cell.
			if (component.hasButtons()) {
				out.write("<td>");
				LookAndFeel.renderButtons(component, out, ctx, type, ButtonHelper.rightRenderable); 
	
				LookAndFeel.renderErrors(component, out, ctx, type);
		
				LookAndFeel.renderComments(component, out, ctx, type);
				out.write("</td>");
			}
			out.write("</tr></table>");
		}
		
	}
	
	/**
	 * Adds one level per row along the first-child chain. For each child on that chain it also
	 * adds that child's measure cells: the number of measures when it has one column, or the
	 * column count plus one when it has several, to include the measure-name cell.
	 */
	private int getDepth(WTreeRow row, boolean withColumns) {
		int rowDepth = 1, colDepth = 0;

		if (row.hasChilds()) {
			
			WTreeRow childField= row.childs().next();
			rowDepth += getDepth(childField, withColumns);
			if (withColumns && childField.getColumnsSize() == 1) {
				WTreeColumn column = childField.columns().next();
				Iterator it = column.measures();
				while(it.hasNext()) {
					
					it.next();
					
					colDepth++;
				}
			}
			// Several columns give one cell per column plus the cell listing measure names. For
			// example, 3 columns count as 4.
			if (withColumns && childField.getColumnsSize() > 1) {
				colDepth = childField.getColumnsSize() + 1;
			}
		}
		return rowDepth + colDepth;
	}
	
	/**
	 * Only the first child is checked; compact display of later siblings does not affect the
	 * result.
	 */
	private boolean hasCompactChilds(WTreeRow row) {
		if (row.hasChilds()) {
			
			WTreeRow childField= row.childs().next();
			return childField.isCompactDisplay();
			
		}
		return false;
	}

}
