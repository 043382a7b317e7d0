/*
 * Renders a tree component as an HTML table inside a centered block, with the tree's heading,
 * comments and errors above it. The table has a header built from the first row at each nesting
 * level, a body filled recursively from the row hierarchy, and a footer that holds the tree's
 * buttons. Body rows are indented with one empty, level-styled cell per nesting level. Column
 * counts for the footer and summary spans come from getDepth, so header, body and footer only line
 * up if all share that counting. Whether any row has buttons is worked out once and passed down,
 * so every row adds the same trailing button cell.
 */
package net.sf.elvono.laf.containers;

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
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

public class WTreeUI extends WAbstractContainerUI<WTree>{

	@Override
	public Class<WTree> getComponent() {
		return WTree.class;
	}	
	
	@Override
	public void renderLabel(WTree component, FuseOption fuseOption,
			TextWriter out, CascadingBundle bundle, RenderParameters type)
					throws PresentationException {
		//Suppress Label
	}

	@Override
	public void renderValue(WTree component, boolean fused, TextWriter out,
			CascadingBundle bundle, RenderParameters type)
					throws PresentationException {
		try {	
			out.write("<center>");
			WTree tree = component;
			// The whole table, heading included, is emitted only when the tree has its own buttons
			// or a root row; otherwise just the empty center block is written.
			if (tree.hasButtons() || tree.getRow() != null) {
				int level = buildLevelFromField(component);
				if (!component.getStyles().contains(Styles.HIDE_LABEL) &&
						!component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {
					out.write("<h" + level + ">");
					out.write(bundle.getString(tree));
					out.write("</h" + level + ">");
				}
				CommentHelper.renderComments(component, out, bundle, type);
				ErrorHelpter.renderErrors(tree, out, bundle, type);
				out.write("<table");
				renderAttributes(tree, out, Styles.SetFieldList, Styles.UI_WIDGET_CONTENT);
				out.write(">");
				out.write("<thead class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
				WTreeRow row = tree.getRow();
				if (row != null) row.processComponent();
				// Computed once for the whole subtree so that every header and body row agrees on
				// whether a trailing button column exists.
				boolean buttonsInTreeRows = row != null && buttonInTreeRows(row); 
				if (row != null) renderHeader(out, bundle, tree , row, buttonsInTreeRows, type);
				out.write("</thead>");
				out.write("<tbody>");
				if (row != null) renderBody(out, bundle, tree, row, 0, buttonsInTreeRows, type);
				out.write("</tbody>");
				out.write("<tfoot class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
				renderFooter(out, bundle, tree, row, buttonsInTreeRows, type);
				out.write("</tfoot>");
				out.write("</table>");
			}
			out.write("</center>");
		} catch (PresentationException | RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			throw new PresentationException("Could not render the tree", e);
		}
			
	}

	/**
	 * Header labels come from the root's first child, or from its summary row when it has no
	 * children; with neither, the header stays empty.
	 */
	private void renderHeader(TextWriter out, CascadingBundle bundle, WTree tree, WTreeRow row,
			boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		WTreeRow firstRow = null;
		//Get a child = SubRow, to get the header columns name
		if (row.hasChilds()) {
			firstRow = row.childs().next();		
		} else if (row.getSummary() != null) { //or summaries values
			firstRow = row.getSummary();
		}
		if (firstRow != null) {
			renderHeaderColumn(out, bundle, tree , firstRow, buttonsInTreeRows, type);
			if (buttonsInTreeRows) {
				out.write("<th></th>");
			}
		}
	}
	
	/**
	 * colspan example: a root whose single child level has one column with two measures gives
	 * getDepth 1 + 1 + 2 = 4, minus the uncounted root gives 3 cells. The button column, when
	 * present, keeps that cell instead.
	 */
	private void renderFooter(TextWriter out, CascadingBundle bundle, WTree tree,
			WTreeRow row, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		if (tree.hasButtons()) {
			int size = row == null ? 1 : getDepth(row, true) - (buttonsInTreeRows ? 0 : 1);
			out.write("<tr>");
			out.write("<td colspan='" +  size + "'>");
			ButtonHelper.renderButtons(tree, out, bundle, type , null);		
			out.write("</td>");
			out.write("</tr>");
		}
	}	
	
	/**
	 * Writes one header cell for this row and then recurses into the first child before adding
	 * this row's own measure or column cells. The cell order therefore follows that recursion.
	 */
	private void renderHeaderColumn(TextWriter out, CascadingBundle bundle, WTree tree, WTreeRow row, 
			boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		out.write("<th>");
		String columnTitle = row.getNodeColumn();
		if (columnTitle == null) columnTitle = row.getName();
		columnTitle = bundle.getString(columnTitle);
		out.write(formatHeader(columnTitle, tree.getMaxHeaderLenghtWithoutLineBreak()));
		// The separating space is written even for invisible fields; only the name itself is
		// skipped.
		Iterator<WComponent> it = row.contents();
		while (it.hasNext()) {
			out.write(" ");
			WComponent field = it.next();
			if (field.isVisible()) {
				out.write(bundle.getString(field.getName()));
			}
		}
		out.write("</th>");
		if (row.hasChilds()) {
			renderHeaderColumn(out, bundle, tree, row.childs().next(), buttonsInTreeRows, type);
		}
		// With a single column, each measure gets its own header cell. With several columns, one
		// empty cell sits above the measure-name cell that renderRow adds, followed by one
		// vertical cell per column.
		if (row.hasColumns()) {
			if (row.getColumnsSize() == 1) {
				WTreeColumn col = row.columns().next();
				Iterator<WComponent> it1 = col.measures();
				while (it1.hasNext()) {
					out.write("<th>");
					WComponent measure = it1.next();
					String measureTitle = bundle.getString(measure.getName());
					measureTitle = formatHeader(measureTitle, tree.getMaxHeaderLenghtWithoutLineBreak());
					out.write(measureTitle);
					out.write("</th>");
				}
			} else {
				out.write("<th>");
				out.write("");
				out.write("</th>");
				Iterator<WTreeColumn> it1 = row.columns();
				while (it1.hasNext()) {
					WTreeColumn col = it1.next();
					out.write("<th  class='vertical'>");
					renderContentsValues(out, bundle, col, type);
					out.write("</th>");
				}				
			}
		}
	}
	
	/**
	 * Recursively writes each visible child of rowParent at indentation level, followed by
	 * rowParent's summary row. A child marked compact opens no new table row and gets no
	 * indentation cells, so its cells continue the row of the sibling or parent before it.
	 */
	private void renderBody(TextWriter out, CascadingBundle bundle, WTree tree, WTreeRow rowParent, 
			int level, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		if (rowParent.hasChilds()) {
			Iterator<WTreeRow> it = rowParent.childs();
			while (it.hasNext()) {
				WTreeRow row = it.next();	
				row.processComponent();
				if (row.isVisible()) {
					// Repeats the header from the topmost tree row, so the labels are the same as
					// in the table head.
					if (row.getStyles().contains(Styles.REDRAW_HEADER) &&
							!type.hasOption(RenderOptions.IgnoreRepeatTableHeader)) {
						out.write("<thead class='" + Styles.UI_WIDGET_HEADER.getKey() + "'>");
						WTreeRow parent = getTopTreeRow(rowParent);
						renderHeader(out, bundle, tree, parent, buttonsInTreeRows, type);
						out.write("</thead>");						
					}
					// One empty cell per level shifts the row right; levels 0 to 4 get distinct
					// styles through getLevelStyle.
					int cellSpace = level; 
					if (!row.isCompactDisplay()) {
						out.write("<tr");
						renderAttributes(row, out, getLevelStyle(level));
						out.write(">");
					} else { 
						cellSpace = 0;						
					}		
					for (int i = 0; i < cellSpace; i++) {
						out.write("<td");
						StyleUI.renderStyle(out, 0, 0, getLevelStyle(i));
						out.write("></td>");
					}
					if (row.hasColumns()) {
						renderRow(out, bundle, row, 0, null, buttonsInTreeRows, type);
					} else {
						// Rows without columns span the remaining depth. The span drops to 0 when
						// compact children will add their own cells to this same row.
						int span = getDepth(row, true);
						if (hasCompactChilds(row)) {
							span = 0;
						}
						renderRow(out, bundle, row, span, null, buttonsInTreeRows, type);
					}
					// The row stays open when its first child is compact, or when it is compact
					// itself and a sibling follows, because those rows write into it.
					if (!hasCompactChilds(row) && !(row.isCompactDisplay() && it.hasNext())) out.write("</tr>");
					if (row.hasChilds()) {						
						renderBody(out, bundle, tree, row, level + 1, buttonsInTreeRows, type);
					}					
				}
			}	
		}
		// When the children are compact, no summary is written for this parent.
		if (!hasCompactChilds(rowParent)) {
			renderSummary(out, bundle, rowParent, level, buttonsInTreeRows, type);
		}
	}

	/**
	 * Levels above 4 get no style, so deeper indentation cells are unstyled.
	 */
	private Style[] getLevelStyle(int level) {
		switch (level) {
		case 0: return new Style[] { Styles.TREEROW1 };
		case 1: return new Style[] { Styles.TREEROW2 };
		case 2: return new Style[] { Styles.TREEROW3 };
		case 3: return new Style[] { Styles.TREEROW4 };
		case 4: return new Style[] { Styles.TREEROW5 };
		default: return new Style[0];
		}
	}

	/**
	 * Follows parents upward while they are tree rows and returns the last one reached.
	 */
	private WTreeRow getTopTreeRow(WTreeRow rowParent) {
		WComponent parent = rowParent.getParent();
		if (parent != null && parent instanceof WTreeRow) {
			return getTopTreeRow((WTreeRow) parent);
		}
		return rowParent;
	}

	private void renderSummary(TextWriter out, CascadingBundle bundle, WTreeRow row, 
			int level, boolean buttonsInTreeRows, RenderParameters type) throws PresentationException {
		if (row.getSummary() != null) {
			out.write("<tr>");
			for (int i = 0; i < level; i++) {			
				out.write("<td");
				StyleUI.renderStyle(out, 0, 0, getLevelStyle(i));
				out.write("></td>");
			}			

			WTreeRow rowSum = row.getSummary();
			// Counts only nesting levels, not measures. A row with one child level and no
			// grandchildren gives 2 - 1 = 1 span for the summary's label cell.
			int span = getDepth(row, false) - 1;
			Set<Style> styles = new LinkedHashSet<Style>(1);
			styles.add(Styles.UI_WIDGET_HEADER);
			renderRow(out, bundle, rowSum, span, styles, buttonsInTreeRows, type);
			out.write("</tr>");
		}
	}

	/**
	 * Writes the label cell (with a colspan when span is positive), an optional measure-names
	 * cell, one set of cells per column, and an optional trailing button cell. The row's opening
	 * and closing tr tags are left to the caller.
	 */
	private void renderRow(TextWriter out, CascadingBundle bundle, WTreeRow rowField, int span, 
			Set<Style> styles, boolean buttonsInTreeRows, RenderParameters type)
					throws PresentationException {
		if (span > 0) {
			out.write("<td colspan='");
			out.write(span + "");
			out.write("'");
			StyleUI.renderStyle(out, 0.0, 0.0, styles);
			out.write(">");
		} else {
			out.write("<td");
			StyleUI.renderStyle(out, 0.0, 0.0, styles);
			out.write(">");	
		}
		renderContentsValues(out, bundle, rowField, type);
		if (rowField.hasButtons()) {
			ButtonHelper.renderButtons(rowField, out, bundle, type, ButtonHelper.nearValueRenderable);
		}
		out.write("</td>");
		// With several columns, measure names are listed in a separate cell, one per line, taken
		// from the first column only.
		boolean measuresInRows = false;
		if (rowField.getColumnsSize() > 1) measuresInRows = true;
		if (measuresInRows) {
			out.write("<td ");
			StyleUI.renderStyle(out, 0.0, 0.0, styles);
			out.write(">");	
			Iterator<WComponent> it2 = rowField.columns().next().measures();
			while (it2.hasNext()) {
				WComponent measures = it2.next();
				out.write(bundle.getString(measures.getName()));
				out.write("<br>");	
			}
			out.write("</td>");
		}
		Iterator<WTreeColumn> it = rowField.columns();
		while (it.hasNext()) {
			WTreeColumn column = it.next();
			renderColumn(out, bundle, column, span, styles, measuresInRows, type);
		}
		// Rows without buttons still get an empty cell, keeping the column count equal across
		// rows.
		if (buttonsInTreeRows) {
			if (rowField.hasButtons()) {
				out.write("<td>");
				ButtonHelper.renderButtons(rowField, out, bundle, type , null);
				out.write("</td>");	
			} else {
				out.write("<td></td>");	

			}
		}
	}

	/**
	 * Searches the entire subtree depth-first, including the given row, and stops at the first row
	 * with buttons.
	 */
	private boolean buttonInTreeRows(WTreeRow row) {
		if (row.hasButtons()) return true;
		Iterator<WTreeRow> it = row.childs();
		while (it.hasNext()) {
			if (buttonInTreeRows(it.next())) return true;
		}
		return false;
	}

	/**
	 * The node's raw contents string is written first, then its content buttons, then each content
	 * field after it is processed.
	 */
	private void renderContentsValues(TextWriter out, CascadingBundle bundle, WTreeNode nodeField, 
			RenderParameters type) throws PresentationException {
		out.write(nodeField.getContents());
		renderContentsButtons(out, bundle, nodeField, type);
		Iterator<WComponent> it = nodeField.contents();
		while (it.hasNext()) {
			WComponent field = it.next();
			field.processComponent();
			renderField(out, bundle, field, type);
		}

	}

	protected void renderContentsButtons(TextWriter out, CascadingBundle bundle, WTreeNode field, 
			RenderParameters type) {
		// The running index gives each button its position within the node.
		int i = 0;
		Iterator<Button> it = field.contentsButtons();
		while (it.hasNext()) {
			Button button = it.next();
			ButtonHelper.renderButton(out, bundle, field, button, i, null, type);
			i++;
		}
	}

	@SuppressWarnings("unused")
	private void renderColumn(TextWriter out, CascadingBundle bundle, 
			WTreeColumn columnField, 
			int span,
			Set<Style> styles, 
			boolean inRows, 
			RenderParameters type)
					throws PresentationException {
		renderMeasure(out, bundle, styles, columnField, inRows, type);
	}

	/**
	 * A null style set falls back to the column's own styles. Summary rows pass header styles
	 * instead.
	 */
	private void renderMeasure(TextWriter out, CascadingBundle bundle, 
			Set<Style> styles, WTreeColumn columnField, boolean inRows, RenderParameters type) 
					throws PresentationException {
		if (styles == null) styles = columnField.getStyles();
		if (inRows) {
			out.write("<td align='right'");
			// Copying keeps the added measure styles out of the column's own set and out of the
			// shared summary set, which every column of a row reuses.
			styles = new LinkedHashSet<Style>(styles);
			if (columnField.measures().hasNext())
				styles.addAll(columnField.measures().next().getStyles());
			StyleUI.renderStyle(out, 0.0, 0.0, styles);
			out.write(">");	
			Iterator<WComponent> it2 = columnField.measures();
			while (it2.hasNext()) {
				WComponent measures = it2.next();
				measures.processComponent();
				renderField(out, bundle, measures, type);
				if (it2.hasNext()) {
					out.write("<br>");	
				}
			}		
			out.write("</td>");
		} else {
			// Each measure gets its own right-aligned cell, styled with both the inherited and the
			// measure's own styles.
			Iterator<WComponent> it2 = columnField.measures();
			while (it2.hasNext()) {
				WComponent measures = it2.next();
				measures.processComponent();
				out.write("<td ");
				StyleUI.renderStyle(out, 0.0, 0.0, styles, Styles.ALIGN_TO_RIGHT);
				StyleUI.renderStyle(out, 0.0, 0.0, measures.getStyles());
				out.write(">");	
				renderField(out, bundle, measures, type);
				out.write("</td>");
			}	
		}


	}

	private void renderAbstractPrimitiveField(TextWriter out, CascadingBundle bundle,
			WPrimitiveComponent primitive, RenderParameters type) throws PresentationException {
		if (primitive.isVisible()) {
			LookAndFeel.renderValue(primitive, false, out, bundle, type);
		}
	}

	/**
	 * Primitive components are written inline followed by their buttons. Other components are
	 * wrapped in a nested one-row table with left buttons before the value.
	 */
	private void renderField(TextWriter out, CascadingBundle bundle, WComponent component, 
			RenderParameters type) throws PresentationException {
		if (WPrimitiveComponent.class.isAssignableFrom(component.getClass())) {
			renderAbstractPrimitiveField(out, bundle, (WPrimitiveComponent) component, type);
			if (component.hasButtons()) {
				ButtonHelper.renderButtons(component, out, bundle, type , null);
			}		
		} else {
			out.write("<table><tr><td>");
			LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
			LookAndFeel.renderValue(component, false, out, bundle, type);
			out.write("</td>");
			// Right-side buttons, errors and comments are written only when the component has
			// buttons.
			if (component.hasButtons()) {
				out.write("<td>");
				LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
				LookAndFeel.renderErrors(component, out, bundle, type);			
				LookAndFeel.renderComments(component, out, bundle, type);	
				out.write("</td>");
			}
			out.write("</tr></table>");
		}
	}


	/**
	 * Returns 1 for this row plus the depth of the chain of first children. With withColumns, each
	 * level also adds the measure count of a single-column child, or the column count plus one
	 * (for the measure-name cell) when the child has several columns.
	 */
	private int getDepth(WTreeRow row, boolean withColumns) {
		int rowDepth = 1;
		int colDepth = 0;
		if (row.hasChilds()) {
			WTreeRow childField = row.childs().next();
			rowDepth = rowDepth +  getDepth(childField, withColumns);
			if (withColumns && childField.getColumnsSize() == 1) {
				WTreeColumn column = childField.columns().next();
				Iterator<WComponent> it = column.measures();
				while (it.hasNext()) {
					it.next();
					colDepth++;
				}
			}
			if (withColumns && childField.getColumnsSize() > 1) {
				colDepth = childField.getColumnsSize() + 1 ;
			}	
		}
		return rowDepth + colDepth;
	}

	/**
	 * Compactness is judged from the first child alone.
	 */
	private boolean hasCompactChilds(WTreeRow row) {
		if (row.hasChilds()) {
			WTreeRow childField = row.childs().next();
			return childField.isCompactDisplay();
		}
		return false;
	}


}
