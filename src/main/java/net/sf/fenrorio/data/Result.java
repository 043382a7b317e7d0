package net.sf.fenrorio.data;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.sf.elvavex.log.FormatableObject;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.data.DataArray;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.columns.Formula;
import net.sf.fenrorio.conversion.ResultToCSV;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

import org.json.JSONObject;

import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;

/**
 * Récupére le résultat de l'exécution d'une requête.
 * 
 */
public class Result implements Serializable, FormatableObject, Iterable<ResultRow> {
	
	private boolean allowTotal=true;

	public enum Options{USEDOT_FORDECIMAL,WITHOUT_LAST_SEPARATOR,CONVERT_MONEY_TO_DECIMAL,USE_LABEL_FORTITLE,@Deprecated NO_BOM}
	 
	public enum ExportOptions{NONE,DISPLAY,EXCEL_FORMATED,EXCEL_PLAIN,CSV,RESUME};
	
	 /**
	  * Defaults to DISPLAY and EXCEL_FORMATED.
	  */
	 private final EnumSet<ExportOptions> exportOptions = EnumSet.of(ExportOptions.DISPLAY,ExportOptions.EXCEL_FORMATED);

	public EnumSet<ExportOptions> getExportOptions() {
		return exportOptions;
	}

	public void setExportOptions(ExportOptions...options) {
		// Replaces the whole set, so a call with no argument leaves it empty. getExportOptions
		// returns this same set, not a copy.
		exportOptions.clear();
		for (ExportOptions o : options) {
			exportOptions.add(o);
		}
	}


	public static final long serialVersionUID = 270277L;

	/**
	 * Tables des données.
	 */
	private DataArray data;

	/**
	 * Créer les colonnes si elles n'existent pas encore.
	 */
	private boolean forceColumnCreation;
	
	/**
	 * Modèle des colonnes.
	 */
	private ResultColumnModel model;
	/**
	 * Indique si des données pas encore récupérées.
	 * @see #isMoreDataAvaillable()
	 * @see #setMoreDataAvaillable(boolean)
	 */
	private boolean moreDataAvaillable;

	/**
	 * Statistique de la requête.
	 */
	public static class QueryStats implements Serializable {

		private long buildDuration;
		private long queryDuration;

		private long retrieveDuration;

		public long getBuildDuration() {
			return buildDuration;
		}
		public void setBuildDuration(long buildDuration) {
			this.buildDuration = buildDuration;
		}
		public long getQueryDuration() {
			return queryDuration;
		}
		public void setQueryDuration(long queryDuration) {
			this.queryDuration = queryDuration;
		}
		public long getRetrieveDuration() {
			return retrieveDuration;
		}
		public void setRetrieveDuration(long retrieveDuration) {
			this.retrieveDuration = retrieveDuration;
		}
		public long getDuration(){
			// Total of the three phases; a phase never set counts as 0.
			return getBuildDuration()+getQueryDuration()+getRetrieveDuration();
		}
	}

	/**
	 * Le nombre de ligne maximum. Par défaut -1 sans limite.
	 * @see #getRowLimit()
	 * @see #setRowLimit(int)
	 */
	private int rowLimit=-1;

	private final QueryStats queryStats=new QueryStats();

	/**
	 * Cause de l'interruption.
	 */
	private Exception exception;

	/**
	 * En cas d'interruption.
	 */
	private boolean aborted=false;

	/**
	 * Liste des propriétés de résultats
	 */
	private Map<Object, Object> properties;

	private String styleHTML;

	private String classHTML;

	/**
	 * Constructeur.
	 */
	public Result() {
		// Only the model is built here; data stays null until columns are set, so row and column
		// accessors need a constructor with columns or a setColumns call first.
		this.model=new ResultColumnModel();
	}

	/**
	 * Constructeur.
	 * @param table la table
	 * @param columns les colonnes à charger.
	 */
	public Result(final String table,final String...columns){
		// Starts with no preallocated rows.
		this(0,table,columns);
	}
	/**
	 * Constructeur.
	 * @param nbRows nombre de lignes.
	 * @param table la table.
	 * @param columns les colonnes à charger.
	 */
	public Result(final int nbRows,final String table,final String...columns){
		this();
		setColumns(nbRows, table,columns,false);
	}
	
	/**
	 * Constructeur.
	 * @param column les colonnes.
	 */
	public Result(final PhysicalColumn... column){
		this(false,column);
	}

	/**
	 * Constructeur.
	 * @param column les colonnes.
	 */
	public Result(boolean useLock,final PhysicalColumn... column){
		this();
		setColumns(column, useLock);
	}

	/**
	 * Constructeur.
	 * @param column la colonne
	 */
	public Result(final Token...column){

		this();
		setColumns(0,column,false);

	}
	
	public Result(final Collection<? extends Token> columns){
		// The collection's iteration order becomes the column order.
		this(columns.toArray(new Token[0]));
	}

	/**
	 * Retourne la structure des données.
	 * @return données
	 * @throws ResultException si une cause d'arret est indiqué.
	 */
	public DataArray getData() {
		// Once aborted, every accessor that goes through getData throws, with the recorded
		// exception as cause.
		if(aborted)
			throw new ResultException("Aborted ",getException());
		return data;
	}


	/**
	 * Les colonnes.
	 * @return les colonnes
	 */
	public List<Token> getColumns() {
		return model.getColumns();
	}

	/**
	 * La colonne en fonction de son identifiant.
	 * @param name identifiant
	 * @return la colonne
	 */
	public Token getColumn(final String name) {
		return this.model.getColumn(name);
	}

	/**
	 * Retourne le token de la colonne demandée.
	 * @param index index
	 * @return la colonne
	 */
	public Token getColumn(final int index){
		return this.model.getColumn(index);
	}


	public boolean isColumnExist(String name){
		return this.model.isColumnExist(name);
	}

	/**
	 * Retourne l'index de la colonne.
	 * @param name identifiant de la colonne
	 * @return index de la colonne
	 */
	public int getColumnIndex(final String name) {
		return this.model.getColumnIndex(name);
	}

	private int getColumnIndex(final Column column) {
		return this.model.getColumnIndex(column);
	}


	private void setColumns(final int nbRows,final String tableName,final String[] columns,final boolean checkColumnsMetadata){
		initData(nbRows,columns, checkColumnsMetadata);
		this.model=new ResultColumnModel(tableName,columns);
		plugModel();
	}

	private void initData(final int nbRows,final Object[] columns, boolean checkColumnsMetadata){
		final int length=columns.length;
		// The array gets one column more than requested: the last one holds each row's hint set
		// (see addHint). This is why getColumnCount subtracts 1. For 3 requested columns the
		// DataArray has 4.
		this.data=new DataArray(nbRows,length+1,checkColumnsMetadata);
	}

	/**
	 * Définit les colonnes.
	 * @param columns les colonnes
	 */
	public void setColumns(final PhysicalColumn[] columns, boolean checkColumnsMetadata){
		initData(0,columns, checkColumnsMetadata);
		this.model=new ResultColumnModel(columns);
		plugModel();
	}

	private void setColumns(final int nbRows,final Token[] columns, boolean checkColumnsMetadata){
		initData(nbRows,columns, checkColumnsMetadata);
		this.model = new ResultColumnModel(columns);
		plugModel();
	}

	private void plugModel(){
		// Reapplies the flag kept on this Result, because setColumns builds a fresh model that
		// would otherwise lose it.
		this.model.setForceColumnCreation(this.forceColumnCreation);
		// The listener mirrors column insertions and removals of the model into the current
		// DataArray, keeping both index spaces aligned. It must be plugged again whenever data or
		// model is replaced, as each setColumns does.
		this.model.setListener(new MyListener(getData()));
	}
	
	
	
	public Table getTable(){
		return this.model.getTable();
	}

	public ColumnImpl appendColumn(final String columnName){
		return appendColumn(columnName,null);
	}

	/**
	 * Ajoute une colone à la fin des colonnes attendues.
	 * @param columnName le nom à donnée à cette colone (pas la colonne Physique mais la colonne virtuelle de Result)
	 * @param clazz le type de données attendu dans la colonne
	 * @return la colonne insérée.
	 */
	public ColumnImpl appendColumn(final String columnName, final Class<?> clazz){
		return this.model.appendColumn(columnName,clazz);
	}

	public void appendColumn(final Token column){
		this.model.appendColumn(column);
	}


	public ColumnImpl appendColumnWithAFillValue(final String columnName, final Object fillValue) {
		ColumnImpl colImpl =  appendColumn(columnName,null);
		// Only rows already present get fillValue; rows added later do not.
		int columnIndex = this.getColumnIndex(columnName);
		for (int iRow = 0; iRow < this.getRowCount(); iRow++) {
			this.setValueAt(fillValue,iRow,columnIndex);
		}
		return colImpl;
	}

	public void insertColumn(final String columnName,final int position) {
		this.model.insertColumn(columnName,position);

	}

	public void insertColumn(Token column, int position) {
		this.model.insertColumn(column, position);
	}


	public void removeColumn(final String columnName) {
		this.model.removeColumn(columnName);
	}



	/**
	 * Notification des changements du modèle du résultat
	 *
	 */

	private static class MyListener implements ResultColumnModelListener, Serializable {
		private final DataArray data;
		MyListener(final DataArray data){
			this.data=data;
		}
		/* (non-Javadoc)
		 * @see net.sf.fenrorio.data.ResultColumnModelListener#columnAdded(int)
		 */
		@Override
		public void columnAdded(final int index){
			this.data.insertColumn(index);
		}
		/* (non-Javadoc)
		 * @see net.sf.fenrorio.data.ResultColumnModelListener#columnRemoved(int)
		 */
		@Override
		public void columnRemoved(final int index){
			this.data.removeColumn(index);
		}
	}

	public void clear(){
		if(!clearEnabled)return;
		// After disableClear, clear leaves the rows untouched until enableClear is called.
		getData().reset();
	}


	/*
	 * Utiliser pour gérer la suppression des lignes du result.
	 */
	private boolean clearEnabled=true;
	public void disableClear(){
		this.clearEnabled=false;
	}
	public void enableClear(){
		this.clearEnabled=true;
	}

	private void setDataValue(String columnId, int row, Object data) {
		getData().setValueAt(data, row, getColumnIndex(columnId));
	}

	public void addHint(int row, Object hint){
		// The hint column is the one just past the visible columns. Its cell is created as a
		// HashSet the first time a hint is added to that row.
		int hintColumn = getColumnCount();
		@SuppressWarnings("unchecked")
		Set<Object> hints = (Set<Object>) getData().getValueAt(row, hintColumn);
		if(hints == null){
			hints = new HashSet<Object>(5);
			getData().setValueAt(hints,row,hintColumn);
		}
		hints.add(hint);
	}

	@SuppressWarnings("unchecked")
	public Set<Object> getHints(int row){
		Set<Object> hints = (Set<Object>) getData().getValueAt(row, getColumnCount());
		if(hints == null){
			// Rows without hints share an immutable empty set, so callers must not add to the
			// returned set. A non-empty result is the live set stored in the row.
			return Collections.emptySet();
		}else{
			return hints;
		}
	}
	/*
	 * Insertion  sans trace du type de données.
	 */
	/**
	 * set pour traitement sans type d'origine.
	 * @param columnId l'identifiant de la colonne
	 * @param row le numéro de la ligne
	 * @param data la donnée à sauvegardée.
	 * @see #setValueAt(Object, int, int)
	 */
	public void set(final String columnId,final int row, final Object data){
		// The column is marked as edited before the value is stored; isColumnEdited reports this
		// mark.
		this.model.editColumn(columnId);
		setDataValue(columnId,row, data);
	}

	public void set(final String columnId,final int row, final Object data, final boolean appendColumnIfNeeded){
		if(appendColumnIfNeeded && !this.model.hasColumn(columnId)){
			this.model.appendColumn(columnId);
		}
		set(columnId, row, data);
	}

	/**
	 * Définit la valeur d'une cellule.
	 */
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		this.model.editColumn(columnIndex);
		getData().setValueAt(aValue, rowIndex, columnIndex);
	}

	public void setValueAt(final int rowIndex,final Object...someValues){
		for (int i = 0; i < someValues.length; i++) {
			// Values fill the columns from index 0 in order; columns beyond the given values keep
			// their current content.
			setValueAt(someValues[i],rowIndex,i);
		}

	}

	public void set(final Column column,final int row, final Object data){
		this.model.editColumn(column);

		final String columnId=getColumnId(column);
		setDataValue(columnId, row, data);
	}

	public void set(final Column column,final int row, final Object data, final boolean appendColumnIfNeeded){
		if(appendColumnIfNeeded && !this.model.hasColumn(column.getName())){
			this.model.appendColumn(column.getName());
		}
		set(column,row,data);
	}

	private String getColumnId(final Column column) {
		return this.model.toColumnId(column);
	}

	public void set(final Token token,final int row, final Object data){
		this.model.editColumn(token);
		setDataValue(token.getName(),row, data);
	}

	public boolean isColumnEdited(final Token c){
		return this.model.isColumnEdited(c);
	}
	public Formula getFormula(final int row, final Column column) {
		final Object data=get(row, column);
		if(data == null) return null;

		if(data instanceof Formula)
			return (Formula) data;
		return null;
	}

	public Object get(final int row, final Column column) {
		return getData().getValueAt(row, getColumnIndex(column));
	}

	public Object get(final int row, final String columnName) {
		return getData().getValueAt(row, getColumnIndex(columnName));
	}

	/**
	 * Donnée à la position indiquée.
	 * @param row ligne
	 * @param column colonne
	 * @return donnée
	 */
	public Object get(final int row, final int column) {
		return getData().getValueAt(row, column);
	}

	public Object getValueAt(final int rowIndex, final int columnIndex){
		return getData().getValueAt(rowIndex, columnIndex);
	}

	public int getRowCount(){
		return getData().getRowCount();
	}


	@Override
	public String toHTML(){	
		// When no style or class is set, the attribute is left out.
		String htmlStyle = null == getStyleHTML() ? "" : "style='"+getStyleHTML()+"'";
		String htmlClass = null == getClassHTML() ? "" : "class='"+getClassHTML()+"'";
		StringBuilder buf = new StringBuilder();
		buf.append( "\n<table border='1' cellspacing='0' cellpadding='2' "+htmlStyle+" "+htmlClass+">\n"); 
		buf.append("\n<tr>"); 
		for (int i = 0; i < getColumnCount(); i++) {
			buf.append("<td>");
			buf.append(escapeHTML(getColumnName(i)));
			buf.append("</td>");
		}
		buf.append("</tr>\n"); 
		for (int r = 0; r < getRowCount(); r++) {
			buf.append("\n<tr>"); 
			for (int i = 0; i < getColumnCount(); i++) {
				buf.append("<td>");
				buf.append(escapeHTML(get(r, i)));
				buf.append("</td>");
			}
			buf.append("</tr>\n"); 
		}
		buf.append("</table>\n"); 
		return  buf.toString();
	}

	public String toHTML(int row){
		String htmlStyle = null == getStyleHTML() ? "" : "style='"+getStyleHTML()+"'";
		String htmlClass = null == getClassHTML() ? "" : "class='"+getClassHTML()+"'";
		StringBuilder buf = new StringBuilder();
		buf.append( "\n<table border='1' cellspacing='0' cellpadding='2' "+htmlStyle+" "+htmlClass+">\n"); 
		buf.append("\n<tr>"); 
		for (int i = 0; i < getColumnCount(); i++) {
			buf.append("<td>");
			buf.append(escapeHTML(getColumnName(i)));
			buf.append("</td>");
		}
		buf.append("</tr>\n"); 
		int r = row;
		buf.append("\n<tr>"); 
		for (int i = 0; i < getColumnCount(); i++) {
			buf.append("<td>");
			buf.append(escapeHTML(get(r, i)));
			buf.append("</td>");
		}
		buf.append("</tr>\n"); 
		buf.append("</table>\n"); 
		return  buf.toString();
	}

	private static String escapeHTML(Object value){
		// A null value is rendered as the text "null". The five characters that matter in HTML
		// markup and attributes are replaced by entities.
		final String s = String.valueOf(value);
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJSON(Object value){
		// JSONObject.quote escapes quotes, backslashes and control characters; the quotes it adds
		// around the text are written by the callers.
		final String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Export au format JSON;
	 * @return le tableau JSON des lignes
	 */
	public String toJSon(){
		StringBuilder buf = new StringBuilder();
		buf.append("[\r\n");
		for (int r = 0; r < getRowCount(); r++) {
			// Rows are separated by a comma on its own line. An empty result gives only the
			// opening and closing brackets.
			if(r>0) buf.append("\r\n , \r\n");
			buf.append("{");
			toJSonRow(buf, r);
			buf.append("}");
		}
		buf.append("\r\n]");
		return  buf.toString();
	}

	/**
	 * Contenu JSON d'une ligne, sans accolades : "a":"b" , "c":"bd"
	 * @param buf destination
	 * @param r ligne
	 */
	public void toJSonRow(StringBuilder buf, int r) {
		for (int i = 0; i < getColumnCount(); i++) {
			// Every value, numbers and null included, goes between quotes through toString, so the
			// output holds strings only and null appears as "null". Array values become a list of
			// quoted strings.
			if(i>0)buf.append(" , ");
			buf.append("\"");
			buf.append(escapeJSON(getColumnName(i)));
			buf.append("\"");
			buf.append(":");
			final Object obj = get(r, i);
			if(obj instanceof Object[]){
				Object [] or = (Object[]) obj;
				buf.append("[");
				int x=0;
				for(Object a : or){
					if(x>0) buf.append(" , ");
					buf.append("\"");
					buf.append(escapeJSON(a));
					buf.append("\"");
					x++;
				}
				buf.append("]");
			}else{
				buf.append("\"");
				buf.append(escapeJSON(obj));
				buf.append("\"");
			}
			buf.append(" ");
		}
	}

	@Override
	public String toTEXT(){
		return toTEXT(true);
	}

	public String toTEXT(boolean showHeader){

		StringBuilder buf = new StringBuilder();
		buildTEXTheaders(showHeader, buf);
		for (int r = 0; r < getRowCount(); r++) {
			buildTEXTrow(buf, r);
		}
		buf.append("\r\n");
		return  buf.toString();
	}

	/**
	 * Construction au format texte d'une ligne.
	 * @param buf destination
	 * @param r ligne
	 */
	public void buildTEXTrow(StringBuilder buf, int r) {
		buf.append("\r\n");
		for (int i = 0; i < getColumnCount(); i++) {
			final Object obj = get(r, i);
			if(obj instanceof Object[]){
				Object [] or = (Object[]) obj;
				buf.append("[");
				for(Object a : or){
					buf.append(a);
					buf.append(" ");
				}
				buf.append("]");
			}else{
				buf.append(obj);
			}
			buf.append("\t");

		}
		// After the tab of the last cell, one more tab separates the row's hints, each written
		// after a space.
		buf.append("\t");
		for (Object o : getHints(r)) {
			buf.append(" "+o);
		}
	}

	/**
	 * Construction au format texte tabulé.
	 * @param showHeader dump le nom des colonnes
	 * @param buf dump dans
	 */
	public void buildTEXTheaders(boolean showHeader,StringBuilder buf){
		if(showHeader) {
			buf.append("\r\n");
			for (int i = 0; i < getColumnCount(); i++) {
				buf.append(getColumnName(i));
				buf.append("\t;");
			}
			buf.append("\r\n");
			for (int i = 0; i < getColumnCount(); i++) {
				final int length=getColumnName(i).length();
				// Each header is underlined with two dashes fewer than its length: "AMOUNT" gets 4
				// dashes, and names of two characters or fewer get none.
				for (int x = 2; x < length; x++) {	buf.append("-");	}
				buf.append("\t;");
			}
		}
	}
	@Deprecated
	public String toCSV(){
		return  new ResultToCSV(this).toCSV();
	}

	public String toTEXT(int row){

		StringBuilder buf = new StringBuilder();
		buf.append("\r\n");
		for (int i = 0; i < getColumnCount(); i++) {
			buf.append(getColumnName(i));
			buf.append("\t");
		}
		buf.append("\r\n");
		for (int i = 0; i < getColumnCount(); i++) {
			final int length=getColumnName(i).length();
			for (int x = 2; x < length; x++) {	buf.append("-");	}
			buf.append("\t");
		}
		int r = row;
		buf.append("\r\n");
		for (int i = 0; i < getColumnCount(); i++) {
			buf.append(get(r, i));
			buf.append("\t");
		}
		buf.append("\r\n");
		return  buf.toString();
	}



	public PdfPTable toPdfPTable(boolean showHeaders, boolean keepHeaderOnAllPage, Font hearderFont, Font cellFont, float widthPercentage, Options...options){

		// One PDF column for each visible column; the hint column is not exported.
		PdfPTable table = new PdfPTable(getColumnCount());
		table.setWidthPercentage(widthPercentage);
		if(showHeaders) {
			if(hearderFont == null){
				hearderFont = new Font();
			}
			for (int i = 0; i < getColumnCount(); i++) {
				PdfPCell cell = new PdfPCell(new Phrase(getColumnName(i), hearderFont));
				cell.setBackgroundColor(Color.LIGHT_GRAY);
				table.addCell(cell);
			}
		}
		if(keepHeaderOnAllPage){
			// Marks the first row as the header repeated on each page. When showHeaders is false,
			// that row is the first data row.
			table.setHeaderRows(1);
		}

		if(cellFont == null){
			cellFont = new Font();
		}

		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				Object value = get (row,col);
				PdfPCell cell;
				if (value == null) {
					cell = new PdfPCell(new Phrase(" ", cellFont)); // allow 'filling in the blanks'
				} else {
					cell = new PdfPCell(new Phrase(String.valueOf(value), cellFont));
					// Only BigDecimal values are right-aligned; other numbers keep the default
					// alignment.
					if(value instanceof BigDecimal){
						cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					}

				}
				table.addCell(cell);
			}
		}
		return  table;

	}




	public Date getDate(final int row, final String columnName) {
		return getDate(columnName, row);
	}


	public Date getDate(final int row, final String columnName,final String format) throws ParseException {
		final String v=getString(row,columnName);
		return new Date(new SimpleDateFormat(format).parse(v).getTime());

	}


	/**
	 * Stores the date as formatted text. getDate reads it back only through the overload taking
	 * the same format, or when the format is one of the two patterns tried by getDate(int,int).
	 */
	public void setDate(final int i, final String columnName,final String format, final java.util.Date time){
		set(columnName,i,new SimpleDateFormat(format).format(time) );
	}
	public Date getDate(final String columnName, final int row) {
		return getDate(row,getColumnIndex(columnName));
	}

	/**
	 * These formatters are fields shared by every getDate call on this Result. SimpleDateFormat
	 * keeps parse state, so concurrent calls on one instance must be serialized by the caller.
	 */
	private final SimpleDateFormat stringToDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat stringToDateFormat2 = new SimpleDateFormat("dd/MM/yyyy");

	public Date getDate(final int row, final int column) {

		final Object data=get(row, column);
		if(null == data || data instanceof  Date)
			return (Date) data;

		if(data instanceof Timestamp){
			return new Date(((Timestamp)data).getTime());
		}

		if(data instanceof java.util.Date){
			return new Date(((java.util.Date)data).getTime());
		}

		if(data instanceof DATE){
			return new Date(((DATE) data).dateValue().getTime());
		}

		if(data instanceof TIMESTAMP){
			try {
				return new Date(((TIMESTAMP) data).timestampValue().getTime());
			} catch (final SQLException e) {
				return (Date) data;
			}
		}
		if(data instanceof Datum){
			try {
				return new Date(((Datum) data).dateValue().getTime());
			} catch (final SQLException e) {
				return (Date) data;
			}
		}
		// A string is tried first as "yyyy-MM-dd HH:mm:ss", then as "dd/MM/yyyy". An empty string
		// gives null, and a string matching neither throws a RuntimeException wrapping the second
		// ParseException.
		if(data instanceof String){
			final String string = data.toString();
			try {
				if(string.length()==0) return null;
				return new Date(this.stringToDateFormat. parse(string). getTime());
			} catch (final ParseException e) {
				try {
					return new Date(this.stringToDateFormat2. parse(string). getTime());
				} catch (final ParseException e2) {
					throw new RuntimeException(e2);
				}
			}
		}
		return (Date) data;
	}
	public Timestamp getTimestamp(final int row, final int column) {

		final Object data=get(row, column);
		if(null == data || data instanceof Timestamp)
			return (Timestamp) data;


		if(data instanceof Date){
			return new Timestamp(((Date)data).getTime());
		}

		if(data instanceof java.util.Date){
			return new Timestamp(((java.util.Date)data).getTime());
		}



		if(data instanceof DATE){
			return new Timestamp(((DATE) data).dateValue().getTime());
		}

		if(data instanceof TIMESTAMP){
			try {
				return new Timestamp(((TIMESTAMP) data).timestampValue().getTime());
			} catch (final SQLException e) {
				return (Timestamp) data;
			}
		}
		if(data instanceof Datum){
			try {
				return new Timestamp(((Datum) data).timestampValue().getTime());
			} catch (final SQLException e) {
				return (Timestamp) data;
			}
		}
		return (Timestamp) data;

	}

	public Timestamp getTimestamp(final int row, final net.sf.fenrorio.interfaces.Column column) {
		return getTimestamp(row, getColumnIndex(column));
	}

	public Timestamp getTimestamp(final int row, final String column) {
		return getTimestamp(row, getColumnIndex(column));
	}

	public Date getDate(final int row, final net.sf.fenrorio.interfaces.Column column) {
		return getDate(row,getColumnIndex(column));
	}

	public String getString(final int row, final String columnName) {
		return getString(row,getColumnIndex(columnName));
	}

	public String getString(final int row, final String column,final boolean trim) {
		String obj = getString(row, getColumnIndex(column));
		if(null == obj ) return null;

		if(trim){
			obj=obj.trim();
			if(obj.length() == 0) return null;
		}
		return obj;
	}

	public String getString(final String columnName, final int row){
		return getString(row,getColumnIndex(columnName));
	}

	public String getString(final int row, final int column){
		final Object data=get(row, column);
		return null==data?null:data.toString();
	}

	public String[] getString(final int row, final int[] columns) {
		final String[] values=new String[columns.length];
		for (int i = 0; i < values.length; i++) {
			values[i]=getString(row, columns[i]);
		}
		return values;
	}

	public String getString(final int row, final net.sf.fenrorio.interfaces.Column column){
		final Object data=get(row, column);
		if(data == null) return null;
		// Numbers get a comma as decimal separator, so 12.5 becomes "12,5". The overloads taking
		// an index or a column name return plain toString without this replacement.
		if(data instanceof Number)
			return data.toString().replace('.', ',');
		return data.toString();
	}

	public Boolean getBoolean(final int row, final net.sf.fenrorio.interfaces.Column column){
		return getBoolean(row,getColumnIndex(column));
	}

	public Boolean getBoolean(final int row, final String columnName){
		return getBoolean(row,getColumnIndex(columnName));
	}

	public Boolean getBoolean(final int row, final int columnIndex){
		final Object data=get(row, columnIndex);
		if(data==null) return null;
		if(data instanceof Boolean) return (Boolean) data;
		if(data instanceof Number)
			return ((Number)data).intValue()>0?true:false;
		if(data instanceof String){
			// Only "true", in any letter case, gives true; every other string gives false. Cells
			// of any other type yield null.
			return Boolean.valueOf((String) data);
		}
		return null;
	}

	public int getInt(final String columnName, final int row) {
		return getInt(row,getColumnIndex(columnName));
	}

	public int getInt(final int row, final String columnName) {
		return getInt(row,getColumnIndex(columnName));
	}

	public int getInt(final int row, final Column column) {
		return getInt(row,getColumnIndex(column));
	}

	public Integer getInteger(final int row, final String columnName) {
		return getInteger(row,getColumnIndex(columnName));
	}
	public Integer getInteger(final String columnName, final int row) {
		return getInteger(row,getColumnIndex(columnName));
	}

	public Long getLong(final int row, final String columnName) {
			return getLong(columnName,row);
	}
	public Long getLong(final String columnName, final int row) {
		Object object = get(row, columnName);
		if(null == object || object instanceof Long)
			return (Long)object;
		if(object instanceof String){
			String string = (String) object;
			// An empty string gives null, and any other non-numeric string throws
			// NumberFormatException. Other numbers are narrowed with longValue, which drops the
			// fraction.
			return string.isEmpty()?null:Long.valueOf(Long.parseLong(string));
		}
		return ((Number) object).longValue();
}


	public Integer getInteger(final int row, final net.sf.fenrorio.interfaces.Column column) {
		return getInteger(row,getColumnIndex(column));
	}

	public Integer getInteger(final int row, final int columnIndex) {
		final Object object=get(row, columnIndex);
		if(null == object || object instanceof Integer)
			return (Integer)object;
		if(object instanceof String){
			String string = (String)object;
			// Same rules as getLong. Narrowing with intValue also wraps values beyond the int
			// range, so a Long of 4294967297 gives 1.
			return string.isEmpty()?null:Integer.valueOf(Integer.parseInt(string));
		}
		return ((Number) object).intValue();
	}
	public int  getInt(final int row,final int column) {
		// An empty cell throws NullPointerException and a String cell throws ClassCastException.
		// getInteger handles both cases.
		return ((Number) get(row, column)).intValue();
	}

	public BigDecimal getBigDecimal(final int row, final int column) {
		final Object object = get(row, column);
		if(null == object) return null;
		if(object instanceof BigDecimal) return (BigDecimal) object;
		if(object instanceof Number || object instanceof String){
			// Commas are turned into dots so text written by getString(row, Column) parses back:
			// "12,5" gives 12.5. Going through toString keeps a Double's short decimal form, so
			// 0.1 gives exactly 0.1.
			return new BigDecimal(object.toString().replace(',', '.'));
		}
		return (BigDecimal) object;
	}
	
	public double getDouble(final String columnName, final int row){
		// An empty cell throws NullPointerException; getDoubleObject returns null instead.
		return ((Number) get(row, columnName)).doubleValue();
	}
	
	public double getDouble(final int row, final net.sf.fenrorio.interfaces.Column column){
		return ((Number) get(row, getColumnId(column))).doubleValue();
	}
	
	public Double getDoubleObject(final String columnName, final int row){
		final Number number=((Number) get(row, columnName));
		if(number == null) return null;
		return  number.doubleValue();
	}
	
	public Double getDoubleObject(final int row, final net.sf.fenrorio.interfaces.Column column){
		final Number number=((Number) get(row, getColumnId(column)));
		if(number == null) return null;
		return  number.doubleValue();
	}
	
	public BigDecimal getBigDecimal(final String columnName, final int row){

		return getBigDecimal(row, columnName);
	}

	public BigDecimal getBigDecimal(final int row, final String columnName) {
		return getBigDecimal(row, getColumnIndex(columnName));
	}

	public BigDecimal getBigDecimal(final int row, final net.sf.fenrorio.interfaces.Column column) {
		return getBigDecimal(row, getColumnIndex(column));
	}

	/**
	 * Indique s'il y a encore des données à récupérer, même si faut changer de contexte.
	 * @param b s'il y a des données à récupérer
	 * @see #isMoreDataAvaillable()
	 * @see #setMoreDataAvaillable(boolean)
	 */
	public void setMoreDataAvaillable(final boolean b) {
		this.moreDataAvaillable=b;
	}

	/**
	 * S'il y a encore des données à récupérer.
	 */
	public boolean isMoreDataAvaillable() {
		return this.moreDataAvaillable;
	}


	/**
	 * Le nombre de ligne maximum.
	 * @return le nombre de ligne maximum; -1 si sans limite.
	 * @see #setRowLimit(int)
	 */
	public int getRowLimit() {
		return this.rowLimit;
	}

	/**
	 * Maximum de ligne dont il faut tenir compte.
	 * @param value nombre de ligne maximum; -1 si sans limite.
	 * @see #getRowLimit()
	 */
	public void setRowLimit(final int value) {
		this.rowLimit = value;
	}

	public int getColumnCount() {
		// Leaves out the trailing hint column added by initData, so indexes 0 to
		// getColumnCount()-1 are the visible columns only.
		return getData().getColumnCount()-1;
	}


	/**
	 * Cells are never editable through this method; values are changed with set or setValueAt.
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	}

	public Class<?> getColumnClass(final int columnIndex) {
		return this.model.getColumnClass(columnIndex);
	}

	public Integer getColumnType(final int columnIndex){

		return  this.model.getColumnType(columnIndex);
	}

	public Integer getColumnType(final Token column){

		return  this.model.getColumnType(column);
	}

	public Number getSum(final int columnIndex){
		return getData().getSum(columnIndex);
	}

	public Number getSum(final Column column){
		final int c = getColumnIndex(column);
		return getData().getSum(c);
	}

	public Number getSum(final String columnName){
		final int c = getColumnIndex(columnName);
		return getData().getSum(c);
	}


	public boolean isNumber(final int columnIndex) {
		return	this.model.isNumber(columnIndex);
	}

	public String getFormatedSum(final int columnIndex){
		final Column c = getColumn(columnIndex).getSourceAsSingleColumn();
		// The sum is formatted with the formatter of the column's single source column.
		return c.getFormater().format(getData().getSum(columnIndex));
	}


	public boolean isUniqueInColumn(final String columnName, final int indexValue, final boolean trim){
		final List<String> l = getString(columnName,trim);
		// The tested value is removed from the list so it is not compared with itself. A null or
		// empty value is always reported as unique. The comparison ignores case and, when trim is
		// set, trims every value. "abc" at index 0 is not unique if another row holds "ABC".
		final String value=  l.remove(indexValue);
		for (final String columnValue : l) {
			if(value != null && value.length()>0){
				if(value.equalsIgnoreCase(columnValue)) return false;
			}
		}
		return true;
	}

	public String getFormatedValueAt(final int rowIndex,final Column column) {
		if(this.model != null)
			return column.getFormater().format(getData().getValueAt(rowIndex, getColumnIndex(column)));
		else{
			final Object v=getData().getValueAt(rowIndex, getColumnIndex(column));
			if(v == null) return null;
			return String.valueOf(v);
		}
	}

	public String getFormatedValueAt(final int rowIndex, final int columnIndex) {
		if(this.model != null){
			Formater formater=getColumn(columnIndex).getFormater();
			// A token without its own formatter falls back to the formatter of its single source
			// column.
			if(formater==null){
				Column c = getColumn(columnIndex).getSourceAsSingleColumn();
				formater = c.getFormater();
			}
			return formater.format(getData().getValueAt(rowIndex, columnIndex));
		}else{
			final Object v=getData().getValueAt(rowIndex, columnIndex);
			if(v == null) return null;
			return String.valueOf(v);
		}
	}


	public String getColumnName(final int columnIndex) {
		return this.model.getColumnName(columnIndex);
	}

	public String getColumnLabel(final int columnIndex) {
		return this.model.getColumnLabel(columnIndex);
	}

	/**
	 * Conserve le SQL à l'origine de cette requête.
	 * @param plainCommand la requête.
	 */
	public void setQuerySQL(final String plainCommand) {
		this.querySQL=plainCommand;

	}

	public void removeRow(final int position) {
		getData().removeRow(position);
	}

	public void clearRow(final int position) {
		getData().clearRow(position);
	}
	public void setRowIncrement(final int rowIncrement) {
		getData().setRowIncrement(rowIncrement);
	}

	/**
	 * Formater une colone.
	 * @param column identifiant de la colonne
	 * @return le formateur; sinon null si non défini.
	 */
	public Format getFormater(final net.sf.fenrorio.interfaces.Column column){
		return getFormater(getColumnId(column));
	}

	/**
	 * Formater associé à une colone.
	 * @param column identifiant de la colonne.
	 * @return le formateur; sinon null si non défini.
	 */
	public Format getFormater(final String column){
		Format f=null;
		if(this.formaters != null)
			f=this.formaters.get(column);
		return f;
	}

	/**
	 * Définit le formateur associables à une colone.
	 * @param column colone
	 * @param formater formateur à associé.
	 */
	public void setFormater(final net.sf.fenrorio.interfaces.Column column,final Format formater){
		setFormater(getColumnId(column),formater);
	}
	/**
	 * Définit le formateur associables à une colone.
	 * @param column colone
	 * @param formater formateur à associé.
	 */
	public void setFormater(final String column,final Format formater){
		if(this.formaters==null){
			this.formaters=new HashMap<>();
		}

		this.formaters.put(column, formater);
	}
	/**
	 * La liste des formateurs associés par nom de colone.
	 */
	private Map<String,Format> formaters;

	public QueryStats getQueryStats() {
		return this.queryStats;
	}


	/**
	 * Retourne la requête initiale.
	 * @return requête initiale
	 */
	public String getQuerySQL() {
		return this.querySQL;
	}

	/**
	 * La requête traitée
	 */
	private String querySQL;

	private Message message;

	public Message getMessage() {
		return this.message;
	}

	public void setMessage(final Message message) {
		this.message=message;

	}

	public Exception getException() {
		return this.exception;
	}

	public boolean isFullyLoaded() {
		// A Result built without columns has no data and counts as not fully loaded.
		if(getData()==null)return false;
		return getData().isFullyLoaded();
	}
	public void setFullyLoaded(final boolean fullyLoaded){
		getData().setFullyLoaded(fullyLoaded);
	}

	public boolean isRowLoaded(final int i) throws InterruptedException {
		try {
			return getData().isRowLoaded(i);
		} catch (final RuntimeException e) {
			// Keeps the message of the data-layer failure but attaches the recorded abort cause as
			// the cause.
			throw new RuntimeException(e.getMessage(),this.exception);
		}
	}

	public Result loadComplete() {
		setFullyLoaded(true);
		// The loaded flag is set before notifying with the final row count, so anything woken by
		// the notification sees the finished state.
		notifyCurrentRowCompletion(getRowCount());
		return this;
	}

	public void notifyCurrentRowCompletion(final int row) {
		getData().notifyCurrentRowCompletion(row);
	}

	public void setAborted(final boolean b,final Exception e) {
		this.aborted = b;
		this.exception=e;
		if(this.data!=null)this.data.setAborted(b);
	}


	/*
	 *
	 * Raccourcis
	 */
	public List<Integer> getInteger(final String columnName){
		return getInteger(getColumnIndex(columnName));
	}

	private List<Integer> getInteger(final int columnIndex) {
		final ArrayList<Integer> l=new ArrayList<>(getRowCount());
		for (int i = 0; i < getRowCount(); i++) {
			l.add(getInteger(i, columnIndex));
		}
		return l;
	}

	public List<Date> getDate(final String columnName){
		return getDate(getColumnIndex(columnName));
	}
	
	public List<BigDecimal> getBigDecimal(final String columnName){
		return getBigDecimal(getColumnIndex(columnName));
	}

	public List<String> getString(final String columnName){
		return getString(getColumnIndex(columnName),false);
	}

	public List<String> getString(final String columnName, final boolean trim){
		return getString(getColumnIndex(columnName),trim);
	}

	public List<String[]> getString(final String[] columnNames){
		return getString(this.model.getColumnIndexes(columnNames));
	}


	private List<String> getString(final int columnIndex, final boolean trim){
		final ArrayList<String> l=new ArrayList<>(getRowCount());
		String v;
		for (int i = 0; i < getRowCount(); i++) {
			v=getString(i, columnIndex);
			if(trim && null != v){
				v=v.trim();
			}
			l.add(v);
		}
		return l;
	}

	private List<Date> getDate(final int columnIndex){
		final ArrayList<Date> l=new ArrayList<>(getRowCount());
		for (int i = 0; i < getRowCount(); i++) {
			final Date v=getDate(i, columnIndex);
			l.add(v);
		}
		return l;
	}
	
	private List<BigDecimal> getBigDecimal(final int columnIndex){
		final ArrayList<BigDecimal> l=new ArrayList<>(getRowCount());
		for (int i = 0; i < getRowCount(); i++) {
			final BigDecimal v=getBigDecimal(i, columnIndex);
			l.add(v);
		}
		return l;
	}


	private List<String[]> getString(final int[] columnIndexes) {
		final ArrayList<String[]> l=new ArrayList<>(getRowCount());
		for (int i = 0; i < getRowCount(); i++) {
			l.add(getString(i, columnIndexes));
		}
		return l;
	}

	public void append(final Result sourceResult) {
		for (int i = 0; i < sourceResult.getRowCount(); i++) {
			append(sourceResult,i);
		}
	}

	/**
	 * Ajoute à la dernière ligne une ligne d'un autre résultat.
	 * @param sourceResult résultat
	 * @param sourceRow ligne du résultat à partir de laquelle on ajoute une nouvelle ligne.
	 * @return l'id de la nouvelle ligne.
	 */
	public int append(final Result sourceResult,final int sourceRow){
		// The new row goes just past the current last row. Each source column's value is written
		// to the column of the same token in this Result.
		final int newRow=getRowCount();
		for (final Token c : sourceResult.getColumns()) {
			set(c, newRow,  sourceResult.get(sourceRow, c));
		}
		return newRow;
	}
	/**
	 * Création d'un sous ensemble à partir d'une ligne jusqu'à la dernière.
	 * @param beginIndex l'index à partir duquel les données doivent être traitées.
	 * @return sous ensemble de données
	 */
	public Result subResult(final int beginIndex) {
		// The end index is inclusive, so it is rowCount-1. On an empty result this is -1 and the
		// copy has no rows.
		return subResult(beginIndex, getRowCount()-1);
	}

	/**
	 * Création d'un sous ensemble entre deux lignes incluses.
	 * @param beginIndex première ligne
	 * @param endIndex dernière ligne
	 * @return sous ensemble de données
	 */
	public Result subResult(final int beginIndex,final int endIndex) {
		final String[] cols=new String[getColumnCount()];
		for (int i = 0; i < getColumns().size(); i++) {
			cols[i]=getColumns().get(i).name();
		}
		// The copy gets its columns by name only, under the table name "subResult". Formatters set
		// with setFormater, hints and properties are not copied.
		final Result newR=new Result("subResult", cols);
		for (int i = beginIndex; i <= endIndex; i++) {
			newR.append(this,i);
		}
		return newR;
	}
	
	public Result subResultFilterOnColumn(String column, Object value){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String[] cols=new String[getColumnCount()];
		for (int col=0;col<getColumns().size();col++){
			cols[col]=getColumns().get(col).name();
		}
		final Result newR=new Result("subResult", cols);
		for(int row=0;row<getRowCount();row++){
			try{
				// Two dates match when they fall on the same day as formatted by "dd/MM/yyyy"; the
				// time of day is ignored.
				if(value instanceof java.util.Date && get(row,column) instanceof java.util.Date){
					if(sdf.format(value).equals(sdf.format(get(row,column)))){
						newR.append(this,row);
					}
				}else if((value==null && get(row,column)==null) || get(row,column).equals(value)){
					newR.append(this,row);
				}
			}catch(Exception e){
				//do nothing
			}
		}
		return newR;
	}
	
	public Result subResultFilterExcludeOnColumn(String column, Object value){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String[] cols=new String[getColumnCount()];
		for (int col=0;col<getColumns().size();col++){
			cols[col]=getColumns().get(col).name();
		}
		final Result newR=new Result("subResult", cols);
		for(int row=0;row<getRowCount();row++){
			try{
				if(value instanceof java.util.Date && get(row,column) instanceof java.util.Date){
					if(!sdf.format(value).equals(sdf.format(get(row,column)))){
						newR.append(this,row);
					}
				}else if(!Objects.equals(get(row,column), value)){
					newR.append(this,row);
				}
			}catch(Exception e){
				//do nothing
			}
		}
		return newR;
	}
	
	
	
	public void forEachRow(ResultProcessor processor,boolean clearRowAfter) throws Exception{
		int i=0;
		// Loops until loading has finished and every row up to the final count has gone to the
		// processor. A row not yet loaded is checked again without advancing i.
		while (!isFullyLoaded() ||  i<getRowCount()) {
			// A failure recorded by the loader ends the iteration by rethrowing that same
			// exception.
			if(getException()!=null) {
				throw getException();
			}
			if(isRowLoaded(i) ){
				processor.process(i, this);
				// Clearing right after processing releases the row's values while later rows are
				// still arriving; later reads of that row see cleared cells.
				if(clearRowAfter) clearRow(i);
				i++;
			}
		}
	}

	public boolean isAllowTotal() {
		return this.allowTotal;
	}

	public void setAllowTotal(final boolean allowTotal) {
		this.allowTotal = allowTotal;
	}

	/**
	 * Vérifier si c'est une colonne dont l'origine date du résultat.
	 * @param name nom de la colonne à vérifier
	 * @return true si colonne déjà existante.
	 */
	public boolean hasColumn(String name) {
		return this.model.hasColumn(name);
	}

	public Map<String, Object> getViewOfRowAsMap(int row) {
		return new ResultMapRowView(this,row);
	}

	public void sort(int columnIndex) {
		getData().sort(columnIndex);
	}

	public void sort(String columnName) {
		int columnIndex=getColumnIndex(columnName);
		sort(columnIndex);
	}
	
	public void sort(Column column) {
		int columnIndex=getColumnIndex(column);
		sort(columnIndex);
	}

	
	public void appendRaw(Result r) {
		// Appends the raw data array without going through the column model, so both results must
		// share the same column layout, including the hint column.
		data.append(r.data);
	}

	public void putProperty(Object key, Object value){
		if(this.properties==null){
			this.properties=new HashMap<Object, Object>();
		}
		this.properties.put(key, value);
	}

	public Object getProperty(Object key){
		if(this.properties == null) return null;
		return this.properties.get(key);
	}

	/**
	 * Déduit des données le type et la précision de chaque colonne de la table et les applique.<br>
	 * @param varcharMinLength longueur minimale des chaînes
	 * @param numericMinPrecision précision minimale des nombres
	 * @param numericMaxPrecision précision maximale des nombres
	 */
	public void extractTypeAndPrecisionFromData(Integer varcharMinLength, Integer numericMinPrecision, Integer numericMaxPrecision) {

		Map<String,Class<?>> types = new HashMap<>();
		Map<String,Integer> precisions = new HashMap<>();
		Map<String,Integer> scales = new HashMap<>();
		Object cellObject;
		for (int i = 0; i < getRowCount(); i++) {
			for (Token columns : getColumns()) {
				String columnName = columns.getName();
				cellObject = get(i, columnName);
				if(cellObject!=null){
					if(cellObject instanceof BigDecimal){
							types.put(columnName,cellObject.getClass());
							BigDecimal b = (BigDecimal) cellObject;
							Integer precision = precisions.get(columnName);
							Integer scale = scales.get(columnName);
							if(scale==null || scale<b.scale()){
								scale=b.scale();
							}
							if(precision==null || precision<b.precision()){
								// Precision and scale grow with every non-null BigDecimal of each
								// column. The stored precision is digit count plus scale: 123.45
								// has precision 5 and scale 2, giving 7. A minimum of 10 then
								// raises it to 10, and a maximum of 6 lowers it to 6.
								precision=b.precision()+ b.scale();
							}
							if(numericMinPrecision!=null){
								if(precision<numericMinPrecision){
									precision=numericMinPrecision;
								}
							}
							if(numericMaxPrecision!=null){
								if(precision>numericMaxPrecision){
									precision=numericMaxPrecision;
								}
							}
							precisions.put(columnName,precision);
							scales.put(columnName,scale);
					} else if(cellObject instanceof String){
						types.put(columnName,cellObject.getClass());
						String b = (String) cellObject;
						Integer precision = precisions.get(columnName);
						// String length is the maximum over all rows, raised to varcharMinLength
						// when shorter. Lengths 3 and 8 with a minimum of 10 give 10.
						if(precision==null || precision<b.length()){
							precision=b.length();
						}
						if(varcharMinLength!=null){
							if(precision<varcharMinLength){
								precision=varcharMinLength;
							}
						}
						precisions.put(columnName,precision);
					} else {
						// For any other type, the last non-null cell sets the column's type.
						types.put(columnName, cellObject.getClass());
					}
				}
			}
		}
		System.out.println(types);
		System.out.println(precisions);
		System.out.println(scales);
		// Only columns of the underlying table that received a type are updated, and each must be
		// a ColumnImpl for the cast to succeed.
		for (PhysicalColumn c : this.getTable().getColumns()) {
			Class<?> clazz = types.get(c.getName());
			if(types.get(c.getName())!=null){
				((ColumnImpl)c).setTypeAndPrecision(clazz,precisions.get(c.getName()),scales.get(c.getName()));
			}
		}
	
	}

	public Map<Object,Object> getMap(String columnKey, String columnValue) {
		Map<Object,Object> map = new HashMap<>();
		for (int i = 0; i < this.getRowCount(); i++) {
			Object key = get(i,columnKey);
			Object value = get(i,columnValue);
			// Duplicate keys fail instead of overwriting, and two null keys count as a duplicate.
			if(map.containsKey(key)){
				throw new RuntimeException("Key "+key+ " is not unique");
			}
			map.put(key, value);
		}
		return map;
	}

	public void setColumnRemarks(Collection<String> titres) {
		this.model.setColumnRemarks(titres);
	}
	public void setColumnRemarks(int columnIndex,String remark) {
		this.model.setColumnRemarks(columnIndex,remark);
	}
	public void insertRow(int position) {
		getData().insertRow(position);
	}

	public void appendColumns(String... indices) {
		model.appendColumns(indices);
	}

	public boolean isForceColumnCreation() {
		return this.model.isForceColumnCreation();
	}

	public void setForceColumnCreation(boolean newValue) {
		forceColumnCreation = newValue;
		this.model.setForceColumnCreation(forceColumnCreation);
	}
	
	public boolean isEmpty(){
		if(ObjectUtils.isNullOrZero(getData().getRowCount())){
			return true;
		}
		return false;
	}

	public String getStyleHTML() {
		return this.styleHTML;
	}

	public void setStyleHTML(String styleHTML) {
		this.styleHTML = styleHTML;
	}

	public String getClassHTML() {
		return this.classHTML;
	}

	public void setClassHTML(String classHTML) {
		this.classHTML = classHTML;
	}

	
	/** Obtient une "vue" de la ligne spécifiée.
	 * 
	 * @param row la ligne dont on désire une vue.
	 * @return Une ligne.
	 * 
	 * @see ResultRow
	 */
	public ResultRow getRowAt (int row) {
		return new ResultRow(this, row);
	}
	
	/**
	 * Permet de manipuler d'une manière simple un Result, comme
	 * s'il s'agissait d'un simple parcours du type :
	 * <pre>
	 * for (ResultRow row : myresult) {
	 * 		int id = row.getInt("ID");
	 * 		String url = row.getString("URL");
	 * }
	 * </pre>
	 * On peut donc utiliser des itérateurs et le tourner tout simple ... 
	 */
	@Override
	public Iterator<ResultRow> iterator() {
		return new ResultIteratorRow(this);
	}
	
	/**
	 * Crée un flux IntStream contenant soit les numéros de ligne directement
	 * si les données sont déjà chargées, soit des numéros de ligne pas encore
	 * chargées si le flux a lieu AVANT que les données ne soient chargées.
	 * 
	 * <p></p><em>
	 * Cette méthode est la méthode la plus rapide de stream(), comparativement
	 * aux autres, par contre, elle est la plus limitée aussi, puisque vous 
	 * aurez à gérer vous-même la récupération des données provenant de la 
	 * requête.
	 * </em>
	 */
	public IntStream stream () {
		// A recorded failure is rethrown before any stream is built.
		ResultException.rethrow(getException());
		if (isFullyLoaded()) {
			// When loading is complete the row count is final, so a plain range is enough.
			// Otherwise the iterator follows rows as they become available.
			return IntStream.range(0, getRowCount());
		}
		final int characteristics = Spliterator.ORDERED | Spliterator.DISTINCT | Spliterator.SORTED
						| Spliterator.NONNULL | Spliterator.IMMUTABLE;
		return StreamSupport.intStream(Spliterators.spliteratorUnknownSize(new ResultIteratorInt(this), characteristics), false);
	}
	
	/**
	 * Crée un flux de ResultRow qui vont permettre de manipuler simplement les
	 * lignes du result en bloquant, le cas échéant, la récupération si l'on 
	 * tente d'accéder à une donnée pas encore chargée.
	 * 
	 * <p></p>
	 * Cette méthode est plus lente que stream() puisqu'elle nécessite la 
	 * construction d'un objet pour chaque ligne en plus de bloquer la 
	 * manipulation des données si la ligne pas encore chargé.
	 * 
	 * <p></p>
	 * L'avantage de cette méthode sur stream() est le fait d'avoir typiquement
	 * un code plus compact et plus déclaratif.
	 */
	public Stream<ResultRow> streamRow () {
		// Each row index is wrapped in a new ResultRow, in the same order as stream().
		return stream().mapToObj(row -> new ResultRow(this, row));
	}
	
	public Stream<Object> streamColumn (int column) {
		return stream().mapToObj(row -> get(row, column));
	}
	
	public Stream<Object> streamColumn (String columnName) {
		int columnIndex = getColumnIndex(columnName);
		return streamColumn(columnIndex);
	}
	
	public Stream<BigDecimal> streamColumnBg (int column) {
		return stream().mapToObj(row -> getBigDecimal(row, column));
	}
	
	public Stream<BigDecimal> streamColumnBg (String columnName) {
		int columnIndex = getColumnIndex(columnName);
		return streamColumnBg(columnIndex);
	}
	
	public Stream<String> streamColumnString (int column) {
		return stream().mapToObj(row -> getString(row, column));
	}
	
	public Stream<String> streamColumnString (String columnName) {
		int columnIndex = getColumnIndex(columnName);
		return streamColumnString(columnIndex);
	}
}
