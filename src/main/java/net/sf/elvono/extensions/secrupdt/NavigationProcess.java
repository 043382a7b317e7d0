/*
 * Runs database reads and writes for one SQLSource by passing each command to RequetorCache. On
 * failure it logs the command's text and rethrows the exception. buildForeign prepares the choice
 * data the navigation screens use for single-column foreign keys: a fully loaded ChoiceList for
 * small source tables, or a ChoiceNavigation for larger ones, keyed by the local column's full
 * name.
 */
package net.sf.elvono.extensions.secrupdt;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.expressions.tokens.Count;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.RequetorCache;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.components.ElvoNoLogger;

/**
 * Permet d'acceder aux services fournis par la base de donnee
 */
public class NavigationProcess {
	private final SQLSource source;
	
	public NavigationProcess(SQLSource source){
		this.source = source;
	}
	
	public void execute(Update update) throws Exception {
		try {
			RequetorCache.getInstance().update(update, source);
		} catch (Exception e) {
			ElvoNoLogger.error(String.valueOf(update), e);
			throw e;
		}
	}

	public void delete(Delete delete) throws Exception {
		try {
			RequetorCache.getInstance().delete(delete, source);
		} catch (Exception e) {
			ElvoNoLogger.error(String.valueOf(delete), e);
			throw e;
		}
	}	
	
	public void insert(Result result) throws Exception {
		try {
			RequetorCache.getInstance().insert(result, source);
		} catch (Exception e) {
			ElvoNoLogger.error(result.toTEXT(), e);
			throw e;
		}
	}	

	public Result select(Select select) throws Exception {
		try {
			return RequetorCache.getInstance().read(select, source);
		} catch (Exception e) {
			ElvoNoLogger.error(String.valueOf(select), e);
			throw e;
		}
	}	
	
	/**
	 * Expects a one-cell result, such as a Count query, and returns row 0, column 0.
	 */
	public int count(Select select) throws Exception {
		try {
			Result r=RequetorCache.getInstance().read(select, source);
			return r.getInt(0, 0);
		} catch (Exception e) {
			ElvoNoLogger.error(String.valueOf(select), e);
			throw e;
		}
	}	
	
	/**
	 * Only foreign keys whose single local column is among usedColumns get an entry; multi-column
	 * keys are logged and skipped.
	 */
	public ChoicesMap buildForeign(Table table, PhysicalColumn[] usedColumns) throws Exception{
		
		try{
			ChoicesMap map=new ChoicesMap();
			Set<String> usedCol=new HashSet<String>();
			for(PhysicalColumn c:usedColumns){
				usedCol.add(c.getFullName());
			}
			
			for(Foreign foreign: table.getForeigns()){
				Column[] locals=foreign.getLocal();
				Column[] sources=foreign.getSource();
				if(locals.length==1 && sources.length==1){

					if(usedCol.contains(locals[0].getFullName())){
						String column=locals[0].getFullName();
						
						PhysicalColumn id = (PhysicalColumn)sources[0];
						
						
						// The source id always comes first, followed by label columns. With no
						// source label these are every other VARCHAR column of the source table;
						// otherwise they are the listed labels, and showId is true if the id is
						// itself a label. Example: labels [id, name] give columns [id, name] and
						// showId true.
						List<PhysicalColumn> columns=new ArrayList<PhysicalColumn>();
						columns.add(id);
						boolean showId=false;
						if(foreign.getSourceLabel()==null){
							for(PhysicalColumn c:sources[0].getTable().getColumns()){
								if(!c.equals(id) && c.getType()==Types.VARCHAR){
									columns.add(c);
								}
							}
						}else{
							for(PhysicalColumn c: foreign.getSourceLabel()){
								if(!c.equals(id)){
									columns.add(c);
								}else{
									showId=true;
								}
							}
						}
					
						
						
						// Counts source rows through the id column. Under 50, all rows are loaded
						// into a ChoiceList; at 50 or more, a ChoiceNavigation is stored, which
						// chooseElement opens as a nested list.
						SingleSelect countSelect = new SingleSelect(new Count(columns.get(0)));					
						int resultCounts=this.count(countSelect);
						if(resultCounts<50){

							SingleSelect select = new SingleSelect(columns);
							Result r=RequetorCache.getInstance().read(select, source);
							ChoiceList choice=new ChoiceList(r,showId);
							map.put(column, choice);
						}else{
							ChoiceNavigation choice=new ChoiceNavigation(columns,showId);
							map.put(column, choice);
							
						}
						
					}
					
				}else{
					ElvoNoLogger.error("Multiple foreing not implemented");
				}
				
			}		
			
			 return map;
		}catch(Exception e){
			// A count failure is logged both in count and here, then rethrown.
			ElvoNoLogger.error("", e);
			throw e;
		}
		
	}

	
}
