/*
 * Builds a table description from a class by reflection. Each declared getter that has a setter
 * taking its return type becomes a column named after the property, typed from the return type and
 * sized from @Column or type defaults. @Id, Hibernate @Index and Label add the key, an index and
 * remarks, and all getter annotations are copied. Indexes listed in the class's @Table annotation
 * are then resolved against the columns already added.
 */
package net.renmetix.elvono.crud.tools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.factories.JDBCTypeMapper;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.crud.annotations.gui.toconf.Label;

import org.hibernate.annotations.Index;

public class EJB3ObjectToTableConverter {

	public static Table convert(final Class<?> clazz,final String packageName,final String tableName) throws Exception
	{
		final TableImpl table=new TableImpl(false);
		table.setName(tableName);		
		// Declared methods only, so getters inherited from superclasses give no columns.
		for(Method m:clazz.getDeclaredMethods()){
			m.setAccessible(true);
			if(m.getName().startsWith("get")){
				// getFirstName gives FirstName, and the matching setter must be setFirstName with
				// the same parameter type.
				final String name=m.getName().substring("get".length());
				Method setter;
				try{
					setter=clazz.getDeclaredMethod("set" + name,m.getReturnType());
				}catch(NoSuchMethodException e){
					// getter without matching setter: not a column
					setter=null;
				}
				if(setter!=null){
					ColumnImpl column=new ColumnImpl();
					column.setType(JDBCTypeMapper.getJdbcType(m.getReturnType()));
					Column c=m.getAnnotation(Column.class);
					if(c!=null){
						// Length sizes text columns only, as in JPA; a nonzero precision sizes
						// numeric ones: @Column(precision=10, scale=2) gives size 10 with 2
						// decimal digits. Nullable is JPA's, true unless set.
						if(m.getReturnType()==String.class){
							column.setSize(c.length());
						}
						column.setNullable(c.nullable());
						column.setDecimalDigits(c.scale());
						if(c.precision()!=0){
							column.setSize(c.precision());
						}
					}else{
						// Without @Column, String columns get size 255 and BigDecimal ones size 18
						// with 2 decimal digits, while other types keep the ColumnImpl defaults.
						if(m.getReturnType()==String.class)
						{
							column.setSize(255);
						}
						if(m.getReturnType()==BigDecimal.class)
						{
							column.setSize(18);
							column.setDecimalDigits(2);
						}
					}
					Id id=m.getAnnotation(Id.class);
					if(id!=null){
						column.setPrimaryKey(true);
					}
					Index ix=m.getAnnotation(Index.class);
					if(ix!=null){
						// Each annotated getter yields a one-column index under the annotation's
						// name.
						table.addIndex(new net.sf.fenrorio.tables.Index(ix.name()).addColumn(column));
					}
					Label label=m.getAnnotation(Label.class);
					if(label!=null){
						column.setRemarks(label.value());
					}
					for(Annotation a:m.getAnnotations()){
						column.addAnnotation(a);
					}
					column.setName(name);
					column.setTable(table);
					table.addColumn(column);
				}
			}
		}
		
		javax.persistence.Table tableAnnotation = clazz.getAnnotation(javax.persistence.Table.class);
		if(null!=tableAnnotation){
			if(!ObjectUtils.isNullOrEmpty(tableAnnotation.indexes())){
				for(javax.persistence.Index indexAnnotation:tableAnnotation.indexes()){
					net.sf.fenrorio.tables.Index jIndex = new net.sf.fenrorio.tables.Index(indexAnnotation.name());
					jIndex.setUnique(indexAnnotation.unique());
					/**
					 * String "firstname,lastename",
					 */
					for(String columnName:indexAnnotation.columnList().split(",")){
						columnName=columnName.trim();
						if(!columnName.isEmpty()){
							PhysicalColumn column = table.getColumn(columnName);
							if(null!=column){
								jIndex.addColumn(column);
							}else{
								// An unknown column is logged and left out, and the index is still
								// added with the columns that were found.
								Log.getCurrent().error("Table: " + tableName + ": Cannot find column: " + columnName + " for index " +indexAnnotation.name());
							}
						}
					}
					table.addIndex(jIndex);
				}
				
			}
		}
		
		return table;
	}		
	
}
