/*
 * Builds table metadata from a schema class by reflection, then creates table instances from it as
 * dynamic proxies. loadTablesMetaData must run first. It registers one TableMeta per Table-typed
 * getter of the schema in the shared static map. It then runs one pass per kind of public static
 * field (columns, indexes, partition, structure, foreign keys, views, link checks, dimensions,
 * measures, external columns), and each pass covers every table before the next pass starts.
 * instanciateTable later reads that map, copies the metadata into a new TableHandler and wraps it
 * in a proxy of the table interface. Inside the loops, exceptions are printed and the loop goes on
 * with the next field or method.
 */
package net.sf.fenrorio.factories;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.security.RolesAllowed;
import net.sf.fenrorio.annotations.Description;
import net.sf.fenrorio.annotations.ETLMerge;
import net.sf.fenrorio.annotations.EstimatedSize;
import net.sf.fenrorio.annotations.IndexOrganized;
import net.sf.fenrorio.annotations.Indexed;
import net.sf.fenrorio.annotations.LocalTableSpace;
import net.sf.fenrorio.annotations.LotOfUpdateTable;
import net.sf.fenrorio.annotations.ShortCut;
import net.sf.fenrorio.columns.LINK;
import net.sf.fenrorio.exceptions.TableFormatException;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.SchemaHandler;
import net.sf.fenrorio.impl.TableHandler;
import net.sf.fenrorio.interfaces.CalculatedColumn;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.Instance;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Structure;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionMeta;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.ExternalColumns;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.Measures;

public class TableFactory
{

  /**
   * Shared by every schema loaded so far and keyed by table interface class; insertion order is
   * kept. A table class loaded again from another schema gets its entry replaced by the later
   * TableMeta.
   */
  private static Map<Class, TableMeta> tablesClasses = new LinkedHashMap<Class, TableMeta>();

  /**
   * Looks at every public method, inherited ones included, whose name starts with "get" and whose
   * return type is a Table subtype; the parameter count is not checked here. The table name is the
   * method name without the prefix, so getCustomer gives "Customer". Two getters with the same
   * return type share one map key, so only one of the two metas survives.
   */
  private static Map<Class, TableMeta> findTablesClassesInSchema(final Class schema)
  {
    final Map<Class, TableMeta> tables = new LinkedHashMap<Class, TableMeta>();
    Method[] method = schema.getMethods();
    for (Method element : method)
    {
      try
      {
        if (element.getName().startsWith("get"))
        {// on demande la création d'une table
          Class returnType = element.getReturnType();
          if (Table.class.isAssignableFrom(returnType))
          {
            TableMeta meta = new TableMeta();
            meta.setName(element.getName().substring(3, element.getName().length()));
            meta.setTableClass(returnType);
            tables.put(returnType, meta);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return tables;
  }

  public static void loadTablesMetaData(Class schema)
  {
    Map<Class, TableMeta> schemaTablesClasses = findTablesClassesInSchema(schema);
    // The metas are stored before the passes run; the passes change those same objects, so the
    // shared map sees every later change.
    tablesClasses.putAll(schemaTablesClasses);

    // Columns are named first, for every table, because later passes such as checkLinkName read
    // the names of columns that belong to other tables.
    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadColumnMeta(clazz, schemaTablesClasses.get(clazz));
    }
    
    // Runs after the column pass, which may already have created indexes from @Indexed; the
    // indexes declared as fields are added to those.
    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadIndex(clazz, schemaTablesClasses.get(clazz));
    }

    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadPartition(clazz, schemaTablesClasses.get(clazz));
    }
    
    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadStructuralData(clazz, schemaTablesClasses.get(clazz));
    }
    
    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadForeign(clazz, schemaTablesClasses.get(clazz));
    }

    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadMaterializedViews(clazz, schemaTablesClasses.get(clazz));
    }
    
    // The source column of a link may sit in another table, and that column gets its name only in
    // the column pass; so this check has to follow that pass for all tables.
    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      checkLinkName(clazz, schemaTablesClasses.get(clazz));
    }

    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadDimensions(clazz, schemaTablesClasses.get(clazz));
    }

    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadMeasures(clazz, schemaTablesClasses.get(clazz));
    }

    for (Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      loadExternal(clazz, schemaTablesClasses.get(clazz));
    }

    // Last pass, because it needs the dimensions and measures loaded by the two passes before it.
    for(Object element : schemaTablesClasses.keySet())
    {
      Class clazz = (Class) element;
      checkMeasuresAndDimensions(schemaTablesClasses.get(clazz));
    }    

  }
  
  /**
   * Gathers the column of every field of every dimension and of the measures into one map, then
   * warns about each table column that is not in it. When there are no dimension or measure
   * fields, the map stays empty and no warning is logged. A column listed twice just overwrites
   * its own entry, because only membership is tested.
   */
  private static void checkMeasuresAndDimensions(TableMeta meta)
  {
    Collection dimensions = meta.getDimensions();
    Map<Column,Field> allFields = new HashMap<Column, Field>();
    for(Iterator it = dimensions.iterator();it.hasNext(); )
    {
      Dimension d = (Dimension)it.next();
      for(Object element : d.getFields())
      {
        Field field = (Field) element;
        allFields.put(field.getColumn(), field);
      }
    }
    if(meta.getMeasures()!=null)
      for(Object element : meta.getMeasures().getFields())
      {
        Field field = (Field) element;
        allFields.put(field.getColumn(), field);
      }
    
      if(allFields.size()>0)
      {
        Iterator it = meta.columns();
        while(it.hasNext())
        {
          Column c = (Column)it.next();
          if(!allFields.containsKey(c))
          {
            Log.getCurrent().warn("Column "+c+" is not in measures or dimensions");
          }
        }
        
      }
  }
  
  /**
   * Reads the values of public Column-typed fields with get(null), so they must be static. A null
   * value means the field was read before its initializer ran; static initializers run in textual
   * order, which is why a link declared before its target sees null. The exception thrown for a
   * null value is caught below and printed, so that field is skipped. Physical columns are named
   * after their field, get the RolesAllowed restriction, are registered in the meta with a back
   * reference, and copy every annotation of the field. Calculated columns are aliased to the field
   * name.
   */
  private static void loadColumnMeta(final Class table, final TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (Column.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.\nA link must be placed at the end of the declarations.");
          }
          
          RolesAllowed restriction = field.getAnnotation(RolesAllowed.class);
          ETLMerge mergeType = field.getAnnotation(ETLMerge.class);
          Indexed indexed = field.getAnnotation(Indexed.class);
          Annotation[] annotations = field.getAnnotations();
          
          if (o instanceof PhysicalColumn)
          {         
            String name = field.getName();
            ColumnImpl column = (ColumnImpl) o;
            column.setName(name);
            column.setRestriction(restriction);
            meta.addColumn(column);
            column.setTableMeta(meta);
            if(mergeType!=null)
              column.setMergeType(mergeType.operation());
            
            if(indexed!=null)
            {
              // Indexes from @Indexed are shared by name. Two fields marked @Indexed with the same
              // name land in one Index, and its columns follow the order of the fields.
              Index ix = meta.getIndex(indexed.name());
              if(ix ==null)
              {
                ix = new Index(indexed.name());
                if(indexed.type()!="")
                  ix.setType(indexed.type());

                meta.addIndex(ix);
              }
              ix.addColumn(column);
            }
            
            for(Annotation n : annotations)
            {
              column.addAnnotation(n);
            }
          }
          
          if (o instanceof CalculatedColumn)
          {         
            String name = field.getName();
            Token column = (Token) o;
            column.as(name);
            meta.addColumn(column);
          }

        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void loadIndex(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (Index.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }
          
          String name = field.getName();
          Index index = (Index) o;
          index.setName(name);
          meta.addIndex(index);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * A table may have only one partition. A second one raises an exception that the catch below
   * prints, so the first partition stays set.
   */
  private static void loadPartition(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (PartitionMeta.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          String name = field.getName();
          PartitionMeta partition = (PartitionMeta) o;
          partition.setName(name);
          if(meta.getPartition()!=null)
            throw new RuntimeException("This table has more than one partition "+table);
          meta.setPartition(partition);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }


  /**
   * The value of an Instance field becomes the instancier; with several such fields, the last one
   * read wins. A Structure-typed field raises an exception that is only printed. A default
   * Structure is created when none exists, and the class annotations are then applied to it.
   */
  private static void loadStructuralData(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {
      try
      {
        if (Instance.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          meta.setInstancier((Instance)o);
        }
        if (Structure.class.isAssignableFrom(field.getType()))
        {
          throw new RuntimeException("Structure not allowed now");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    if(meta.getStructuralData()==null)
    {
      meta.setStructuralData(new Structure());
    }
    
    if(table.getAnnotation(IndexOrganized.class)!=null)
    {
      meta.getStructuralData().setIndexOrganized();
    }
    
    // Both flags are set here; the tablespace names that the annotation carries are applied only
    // when a table is instantiated.
    if(table.getAnnotation(LocalTableSpace.class)!=null)
    {
      meta.getStructuralData().setLocalTableSpace(true);
      meta.getStructuralData().setPkIndexOnSeparateTablespace(true);
    } 
    else if(table.getAnnotation(LocalTableSpace.class)!=null)
    {
      meta.getStructuralData().setLocalTableSpace(false);
      meta.getStructuralData().setPkIndexOnSeparateTablespace(false);
    }
    
    if(table.getAnnotation(Description.class)!=null)
    {
      Description d = (Description)table.getAnnotation(Description.class);
      meta.getStructuralData().setDescription(d.value());
      meta.getStructuralData().setPkIndexOnSeparateTablespace(true);
    }
    
    if(table.getAnnotation(ShortCut.class)!=null)
    {
      ShortCut d = (ShortCut)table.getAnnotation(ShortCut.class);
      meta.getStructuralData().setShortCut(d.value());
    }

    // The size is stored as given, and only a value above 1000 marks a big table: 1001 does, 1000
    // does not.
    if(table.getAnnotation(EstimatedSize.class)!=null)
    {
      EstimatedSize d = (EstimatedSize)table.getAnnotation(EstimatedSize.class);
      meta.setSizeEstimation(d.value());
      if(d.value()>1000)
      {
        meta.getStructuralData().setBigTable(true);
      }
    }
    
    // Every annotation of the class is kept on the meta, those already handled above included.
    Annotation[] annotations = table.getAnnotations();
    for(Annotation n : annotations)
    {
      meta.addAnnotation(n);
    }
  }

  /**
   * Each public Foreign field is named after its field; its columns are still the template
   * columns, which instanciateTable rebinds for each instance.
   */
  private static void loadForeign(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (Foreign.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          String name = field.getName();
          Foreign foreign = (Foreign) o;
          foreign.setName(name);
          meta.addForeign(foreign);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void loadMaterializedViews(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (MaterializedView.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          String name = field.getName();
          MaterializedView view = (MaterializedView) o;
          if (view.getMeasures().size()==0)
          {
            throw new RuntimeException("A view must have measures");
          }
          view.setBaseName(name);
          meta.addMaterializedView(view);
          
          EstimatedSize d = field.getAnnotation(EstimatedSize.class);
          if(d!=null)
          {
           view.setSizeEstimation(d.value());
          }
          
          LotOfUpdateTable l = field.getAnnotation(LotOfUpdateTable.class);
          if(l!=null)
          {
           view.setLotOfUpdateTable(true);
          }
          
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each public Dimension field is named after its field and added to the meta.
   */
  private static void loadDimensions(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (Dimension.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          String name = field.getName();
          Dimension d = (Dimension) o;
          d.setName(name);
          meta.addDimension(d);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * External column groups are added as they are, without a name.
   */
  private static void loadExternal(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (ExternalColumns.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          ExternalColumns d = (ExternalColumns)o;
          meta.addExternal(d);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * At most one Measures field per table. A second one raises an exception that is only printed,
   * so the first stays set.
   */
  private static void loadMeasures(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (Measures.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.");
          }

          String name = field.getName();
          Measures d = (Measures) o;
          d.setName(name);
          if(meta.getMeasures()!=null)
            throw new RuntimeException("Only one measure by "+table);
          meta.setMeasures(d);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks only fields whose declared type is ColumnImpl or a subtype, and logs a warning when a
   * LINK field's name differs from its source column's name. A field CUSTOMER_ID linking a column
   * named ID logs "Link <class>.CUSTOMER_ID differ from ID".
   */
  private static void checkLinkName(final Class table, TableMeta meta)
  {
    java.lang.reflect.Field[] fields = table.getFields();
    for (java.lang.reflect.Field field : fields)
    {      
      try
      {
        if (ColumnImpl.class.isAssignableFrom(field.getType()))
        {
          Object o = field.get(null);
          if (o == null)
          {
            throw new TableFormatException(table, field.getName() + " is null.\nA link must be placed at the end of the declarations.");
          }
          
          
          String name = field.getName();
          if (o instanceof LINK)
          {         
            LINK link = (LINK) o;
            String sourceName = link.getSource().getName();
            if(name==null || sourceName == null || !name.equals(sourceName))
            {
              Log.getCurrent().warn("Link "+table.getName()+"."+name+" differ from "+sourceName);
                   
            }
          }
          
          
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike the metadata scan, this needs getters with no parameters. Each match is built through
   * instanciateTable and added to the schema handler, so loadTablesMetaData must have run for
   * those table classes first. A failing table is printed and the next getter is tried.
   */
  public static void  generateTablesInstances(final SchemaHandler schemaImpl, final Class schemaClass)
  {

    Method[] method = schemaClass.getMethods();
    for (Method element : method)
    {
      try
      {
        Class returnType = element.getReturnType();
        if (Table.class.isAssignableFrom(returnType))
        {

          String methodName = element.getName();
          if (methodName.startsWith("get") && element.getParameterTypes().length == 0 && Table.class.isAssignableFrom(element.getReturnType()))
          {// on demande la création d'une table
            String tableName = methodName.substring(3);
            Table table = instanciateTable(schemaImpl, tableName, returnType);
            schemaImpl.addTable(table);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static Table instanciateTable(final SchemaHandler schema, String name, final Class<?> tableClass) throws Exception
  {

    TableMeta meta = tablesClasses.get(tableClass);
    if (meta == null)
    {
      Log.getCurrent().error("Error in " + tableClass + " " + tableClass.hashCode());
    }
    String tableMetaName = meta.getName();
    if (name == null)
    {
      name = tableMetaName;
    }
    TableHandler table = new TableHandler(schema, tableClass, name);
    table.setDataTableSpace(schema.getDataTableSpace());
    table.setIndexTableSpace(schema.getIndexTableSpace());
        
    LocalTableSpace lts = tableClass.getAnnotation(LocalTableSpace.class);
    if(lts!=null)
    {
      if(lts.data().length()>0)
        table.setDataTableSpace(lts.data());
      if(lts.index().length()>0)
        table.setIndexTableSpace(lts.index());
    }
    
    Structure contraints = meta.getStructuralData();
    if (contraints != null)
    {
      table.setStructuralData(contraints);
    }

    Iterator it = meta.columns();
    while (it.hasNext())
    {
      Column cmeta = (Column) it.next();
      ColumnImpl physical = (ColumnImpl) cmeta;
      PhysicalColumn c = null;      
        c = physical.newInstance(table);

      table.addColumn(c);
    }

    for(Index index : meta.indexes())
    {
      table.addIndex(index);      
    }

    it = meta.materializedViews();
    while (it.hasNext())
    {
      MaterializedView v = (MaterializedView) it.next();
      MaterializedView nv = new MaterializedView(table, v);
      table.addMaterializedViews(nv);
    }

    // Must come before the foreign-key loop, whose tests compare column metas with
    // table.getTableMeta().
    table.setTableMeta(meta);
    for (Foreign f : meta.getForeigns())
    {
      // Copies, so the meta Foreign keeps its template columns for the next instances.
      PhysicalColumn local[] = f.getLocal().clone();
      for (int i = 0; i < local.length; i++)
      {
        PhysicalColumn c = local[i];
        // Only columns of this same table meta are swapped for this instance's columns; columns of
        // other tables stay the template ones.
        if (c.getTableMeta().equals(table.getTableMeta()))
        {
          local[i] = table.getColumn(c);
        }
      }
      PhysicalColumn source[] = f.getSource().clone();
      for (int i = 0; i < source.length; i++)
      {
        PhysicalColumn c = source[i];
        // Unlike the local side, the source side may hold columns with no table meta, and those
        // are left unchanged.
        if (c.getTableMeta() != null && c.getTableMeta().equals(table.getTableMeta()))
        {
          source[i] = table.getColumn(c);
        }
      }
      Foreign foreign = new Foreign(local, source);
      foreign.setName(f.getName());
      table.addForeign(foreign);
    }

    Table tableInstance = (Table)Proxy.newProxyInstance(tableClass.getClassLoader(), new Class[] { tableClass }, table);
    // Only the first proxy built from a meta is recorded. Later ones log a warning, but they are
    // still returned and remain usable.
    if( meta.getInstance()!=null)
    {
      Log.getCurrent().warn("Table meta of "+meta.getTableClass() + " has be alread instanciated to "+meta.getInstance().getName()+". New instance required from " + table.getName()); 
    }
    else
      meta.setInstance( tableInstance);
    
    return tableInstance;
  }

}
