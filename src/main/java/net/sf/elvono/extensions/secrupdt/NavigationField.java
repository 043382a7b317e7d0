package net.sf.elvono.extensions.secrupdt;

import java.text.ParseException;
import java.util.Locale;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.transfert.WConversationParameter;

/**
 * Parameter passed between conversations that describes which table and columns to browse and in
 * which mode. It also carries the chosen row back. It is hidden, format returns an empty string
 * and parse ignores input, so it holds no text value of its own.
 */
public class NavigationField extends WConversationParameter{
	private static final long serialVersionUID = 1L;
	/**
	 * Modes are bit flags tested with &. VIEW is 0 and adds no row buttons, and EDIT_AND_SELECT
	 * sets both bits.
	 */
	public static final int VIEW=0;
    public static final int EDIT=1;
    public static final int SELECT=2;
    public static final int EDIT_AND_SELECT=EDIT|SELECT;
    
	
	
	private int mode=VIEW;
	private Table table;
	private SQLSource source;
	private int maxVisibleRecords;
	private boolean permitVisibleRecordsChange = true;
    private WPanel selection;
	private PhysicalColumn[] visibleColumns;
    private PhysicalColumn[] searchColumns;
	private boolean searchMode=false;
	private boolean convertToUpperCase=false;
	private Expression filter;
	
	/**
	 * This constructor leaves both column arrays null, so the visible columns fall back to all
	 * table columns and the search columns follow them. Every constructor starts in search mode
	 * with uppercase conversion on.
	 */
	public NavigationField(Table table, SQLSource source, int maxVisibleRecords,boolean permitVisibleRecordsChange,int mode) {
		super("data");
		setVisible(false);
		setTable(table);		
		setSource(source);
		setMaxVisibleRecords(maxVisibleRecords);
		setPermitVisibleRecordsChange(permitVisibleRecordsChange);
		setMode(mode);
		setSearchMode(true);
		setConvertToUpperCase(true);
		
	}
	
	// Cas d'usage le plus courant, liste visible=liste de recherche
	public NavigationField(Table table, PhysicalColumn[] visibleColumns, SQLSource source, int maxVisibleRecords,boolean permitVisibleRecordsChange, int mode) {
		this(table, visibleColumns, visibleColumns, source,maxVisibleRecords,permitVisibleRecordsChange, mode);
	}
	
	// on peut différencier la recherche et l'affichage
	public NavigationField(Table table, PhysicalColumn[] searchColumns, PhysicalColumn[] visibleColumns, SQLSource source, int maxVisibleRecords, boolean permitVisibleRecordsChange, int mode) {
		super("data");
		setVisible(false);
		// setTable must run before setVisibleColumns, which resolves each column through the
		// table.
		setTable(table);		
		setSource(source);
		setMaxVisibleRecords(maxVisibleRecords);
		setPermitVisibleRecordsChange(permitVisibleRecordsChange);
		setMode(mode);
		setSearchColumns(searchColumns);
		setVisibleColumns(visibleColumns);
		setSearchMode(true);
		setConvertToUpperCase(true);
		
	}
	
	protected String format(Locale locale) {
		return "";
	}
	
	protected void parse(String newText, Locale locale) throws ParseException {

	}
	
	/**
	 * @return Returns the table.
	 */
	public Table getTable() {
		return table;
	}
	/**
	 * @param table The table to set.
	 */
	public void setTable(Table table) {
		this.table = table;
	}

	/**
	 * @return Returns the maxVisibleRecords.
	 */
	public int getMaxVisibleRecords() {
		return maxVisibleRecords;
	}
	/**
	 * @param maxRecords The maxVisibleRecords to set.
	 */
	public void setMaxVisibleRecords(int maxRecords) {
		this.maxVisibleRecords = maxRecords;
	}
	/**
	 * @return Returns the permitVisibleRecordsChange.
	 */
	public boolean isPermitVisibleRecordsChange() {
		return permitVisibleRecordsChange;
	}
	/**
	 * @param permitVisibleRecordsChange The permitVisibleRecordsChange to set.
	 */
	public void setPermitVisibleRecordsChange(boolean permitVisibleRecordsChange) {
		this.permitVisibleRecordsChange = permitVisibleRecordsChange;
	}
	/**
	 * @return Returns the mode.
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * @param mode The mode to set.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return Returns the selection.
	 */
	public WPanel getSelection() {
		return selection;
	}

	/**
	 * @param selection The selection to set.
	 */
	public void setSelection(WPanel selection) {
		this.selection = selection;
	}

	/**
	 * @return Returns the source.
	 */
	public SQLSource getSource() {
		return source;
	}

	/**
	 * @param source The source to set.
	 */
	public void setSource(SQLSource source) {
		this.source = source;
	}
	/**
	 * @return Returns the visibleColumns.
	 */
	public PhysicalColumn[] getVisibleColumns() {
		// Filled on first call from all table columns and then cached, which needs a table.
		if(visibleColumns==null){
			visibleColumns=table.getColumns().toArray(new PhysicalColumn[0]);
		}
		return visibleColumns;
	}
	/**
	 * @param visibleColumns The visibleColumns to set.
	 */
	public void setVisibleColumns(PhysicalColumn[] visibleColumns) {
        // Copies the array and replaces each column with the table's own instance. A null array
        // throws.
        this.visibleColumns=new PhysicalColumn[visibleColumns.length];
        for(int i=0;i< visibleColumns.length;i++){
            this.visibleColumns[i]=table.getColumn(visibleColumns[i]);
        }
	}

	/**
	 * @return Returns the searchColumns.
	 */
	public PhysicalColumn[] getSearchColumns() {
		// A null search array falls back to the visible columns without storing them, so it tracks
		// later changes.
		if(searchColumns==null){
			return getVisibleColumns();
		}
		return searchColumns;
	}
	/**
	 * @param searchColumns The searchColumns to set.
	 */
	public void setSearchColumns(PhysicalColumn[] searchColumns) {
		this.searchColumns = searchColumns;
	}

	/**
	 * @return Returns the searchMode.
	 */
	public boolean isSearchMode() {
		return searchMode;
	}
	/**
	 * @param searchMode The searchMode to set.
	 */
	public NavigationField setSearchMode(boolean searchMode) {
		// Returns this so calls can be chained.
		this.searchMode = searchMode;
		return this;
	}

	/**
	 * @return Returns the filter.
	 */
	public Expression getFilter() {
		return filter;
	}

	/**
	 * @param filter The filter to set.
	 */
	public void setFilter(Expression filter) {
		this.filter = filter;
	}

	/**
	 * @return Returns the convertToUpperCase.
	 */
	public boolean isConvertToUpperCase() {
		return convertToUpperCase;
	}

	/**
	 * @param convertToUpperCase The convertToUpperCase to set.
	 */
	public void setConvertToUpperCase(boolean convertToUpperCase) {
		this.convertToUpperCase = convertToUpperCase;
	}
}
