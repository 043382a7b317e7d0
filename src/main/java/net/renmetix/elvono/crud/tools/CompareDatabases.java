/*
 * Checks two databases against each other table by table, and copies every entity's rows from one
 * database into another. The check queries each entity's table by its simple class name in both
 * databases, ordered by id, then compares column names, row counts and finally each cell, printing
 * matches to standard output and differences to standard error. The copy reads all entities into
 * memory within one source transaction, then writes them within one destination transaction, and
 * shuts both factories down.
 */
package net.renmetix.elvono.crud.tools;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.elvono.crud.storage.BaseTransaction;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.DbVersion;
import net.sf.elvono.crud.storage.EJBFactory;

public class CompareDatabases {

	
	public static void compareDatabases(EJBFactory factory1,EJBFactory factory2) throws Exception{
		for(Class entityClass:factory1.getEntitiesList()){
			// DbVersion is skipped, as migrate does: each database keeps its own version.
			if(entityClass.isAssignableFrom(DbVersion.class)){
				continue;
			}
			Result result1;
			Result result2;
			try{
				// Rows are later matched by position, so both queries sort by id.
				result1 = OrmFactory.execute(new ReadonlyStatement("select * from " + entityClass.getSimpleName() + " order by id"),factory1.getSource());
				result2 = OrmFactory.execute(new ReadonlyStatement("select * from " + entityClass.getSimpleName() + " order by id"),factory2.getSource());
			}catch(PlainSQLException e){
				// A table missing from either database is reported, and the next entity is checked.
				System.err.println("Check " + entityClass.getSimpleName() + ": " + e.getMessage());
				continue;
			}
			// Row count difference: 10 rows in the first database and 8 in the second give 2.
			int ecart=result1.getRowCount()-result2.getRowCount();
			Set<String> columns1=columns(result1);
			Set<String> columns2=columns(result2);
			if(!columns1.equals(columns2)){
				System.err.println("Check " + entityClass.getSimpleName() + " Db1: " + columns1 + " Db2: " + columns2);
			}else if(ecart==0){
				System.out.println("Check " + entityClass.getSimpleName() + ": "+result1.getRowCount());
				for(int i=0;i<result1.getRowCount();i++){
					// The column count comes from the first result. Cells are compared as strings,
					// by column name, and two nulls match.
					for(int c=0;c<result1.getColumnCount();c++){
						String s1=result1.getString(i, c);
						// Looked up by name, because the column sets match but their order may
						// not.
						String s2=result2.getString(result1.getColumnName(c), i);
						if(!Objects.equals(s1, s2)){
							System.err.println(" erreur ligne " + i + " colonne " + c);
						}
					}
				}
			}else{
				System.err.println("Check " + entityClass.getSimpleName() + " Db1: "+result1.getRowCount() + " Db2: " + result2.getRowCount() + " Ecart: " + ecart);
			}
		}
	}
	
	/**
	 * The column names, in upper case and whatever their order.
	 */
	private static Set<String> columns(Result result){
		// Upper-casing means that ID and id count as the same column.
		Set<String> columns=new TreeSet<String>();
		for(int c=0;c<result.getColumnCount();c++){
			columns.add(result.getColumnName(c).toUpperCase());
		}
		return columns;
	}

	public static void migrate(
			EJBFactory source, 
			EJBFactory destination
			){
		destination.initialize(new Message());
		source.initialize(new Message());
		// Filled by the source transaction and read by the destination one, so every row of every
		// entity is held in memory between the two.
		final Map<Class,Set> entities=new LinkedHashMap<Class, Set>();
		final Set<Class<?>> entitiesList=source.getEntitiesList();
		source.execute(false, new BaseTransaction(){

			@Override
			protected void execute(DataAccessLayer dataAccess)throws Exception {
				for(Class c:entitiesList){
					if(c.isAssignableFrom(DbVersion.class)){
						Log.getCurrent().info("Ignore " + c.getSimpleName());
						continue;
					}
					Log.getCurrent().info("Read " + c.getSimpleName() + " - Free memory:" + Runtime.getRuntime().freeMemory()/1024/1024 +"mo");
					List rows=dataAccess.find(c);
					Log.getCurrent().info("  Retrieve " + rows.size() + " rows - Free memory:" + Runtime.getRuntime().freeMemory()/1024/1024 +"mo");	
					Set objects=new HashSet();
					int i=0;
					for(Object o:rows){
						// The preprocessed object is what gets written, and the set drops
						// duplicates by its equals and hashCode.
						Object preprocessed=dataAccess.preprocess(o);
						if(!objects.contains(preprocessed)){
							objects.add(preprocessed);
						}
						// Logs at 1000, 2000 and so on, skipping the first object.
						if(i>0){
							if(i%1000==0){
								Log.getCurrent().info("   " + i + " objects read on " + rows.size());
							}
						}
						i++;
					}
					
					entities.put(c,objects);
				}
				
			}
			
		});
		destination.execute(false, new BaseTransaction(){

			@Override
			protected void execute(DataAccessLayer dataAccess)throws Exception {
				for(Class c:entitiesList){
					Log.getCurrent().info("Write " + c.getName());
					Set<?> objects=entities.get(c);
					// Null for entities skipped while reading, such as DbVersion.
					if(objects!=null){
						dataAccess.migrateAll(objects);
					}
				}
				Log.getCurrent().info("Commit");
			}
			
		});

		// Shut down only after both transactions have run.
		source.shutdown();
		destination.shutdown();
		
	}
	
}
