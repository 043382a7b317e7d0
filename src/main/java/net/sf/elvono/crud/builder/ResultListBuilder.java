/*
 * Builds a tabular Result for list display from beans of one class, taking the class and its
 * BeanModel from the first bean with any proxy removed. Per-bean hints decide which displayable
 * properties are visible, label the columns and format each cell. The collection overload fixes
 * all columns in a first pass and then fills rows. The iterator overload appends columns as rows
 * reveal them and calls the finder's clear or clearTransient on each bean after its row.
 * Collection properties with an in-list InlineAsColumns setting are spread into one column per
 * child element.
 */
package net.sf.elvono.crud.builder;

import java.text.Format;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.tokens.Token;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.crud.annotations.BeanCollectionProperty;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.formaters.EntityResumeFormat;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class ResultListBuilder extends Builder
{
   /**
    * Category added to the working display properties of every build unless it is already present.
    */
   public static final String CATEGORY = "ResultListBuilderCategory";


   /**
    * LIST mode is passed to every visibility, label and hint lookup in this class.
    */
   private static final DisplayMode MODE = DisplayMode.LIST;

   /**
    * Taken from the registry once at construction; used to build the BeanModel of the bean class
    * and of each inlined child.
    */
   private final ModelExtractor modelExtractor;

   public ResultListBuilder()
   {
      modelExtractor = ModelRegistry.getInstance().getModelExtractor();
   }

   //<editor-fold desc="bunch of convient methods">
   public Result buildResult(final Finder finder,
                             final Collection<?> beanCollection,
                             final DisplayProperties properties,
                             final String resultTitle) throws Exception
   {
      // Passes a null event, so this build can never be halted early.
      return buildResult(finder, beanCollection, properties, resultTitle,
         (ActionEvent) null);
   }
   //</editor-fold>


   //<editor-fold desc="buildResult(Finder,Collection,...)">
   public Result buildResult(final Finder finder,
                             final Collection<?> beanCollection,
                             final DisplayProperties properties,
                             final String resultTitle,
                             final ActionEvent event) throws Exception
   {
      // A null or empty collection gives null rather than an empty Result.
      if (ObjectUtils.isNullOrEmpty(beanCollection))
      {
         return null;
      }
      // Only the first element's class is read; its model is then applied to every bean in the
      // collection.
      Class<?> beanClass = beanCollection.iterator().next().getClass();
      beanClass = Unproxifier.removeProxy(beanClass);
      final DisplayProperties props;
      // The steps below add a category, the list flag and the bean class to the object returned by
      // clone(), or to a fresh instance when the caller passed null.
      if (null == properties)
      {
         final DisplayProperties p = new DisplayProperties();
         props = p;
      }
      else
      {
         props = properties.clone();
      }
      if (!props.hasCategory(CATEGORY))
      {
         props.addCategory(CATEGORY);
      }
      props.setInList(true); //doesn't change properties
      props.addClasses(beanClass);

      // Keyed by identity, so hints are computed once per bean instance and two equal but distinct
      // beans still get their own.
      final Map<Object, Hints> hintsCache =
         new IdentityHashMap<Object, Hints>(beanCollection.size());

      //find columns
      final Set<BeanProperty> visibleProperties = new LinkedHashSet<BeanProperty>();
      final Set<String> columns = new LinkedHashSet<String>();
      final BeanModel beanModel = BeanModelFactory.buildFrom(modelExtractor,
         beanClass);
      // First pass: a property becomes a column as soon as any bean finds it visible, and the
      // labelled break then stops scanning beans for it. An inline-as-columns collection instead
      // keeps scanning every bean so each bean's children add names. If bean 1 has children named
      // A and B and bean 2 has B and C, the columns become the property itself, A, B, C in
      // insertion order, with no duplicates.
      for (final BeanProperty bp : beanModel.getPropertyList())
      {
         if (!bp.isDisplayable())
         {
            continue;
         }
         beans:
         for (Object bean : beanCollection)
         {
            if (finder != null)
            {
               // The second pass preprocesses again; its hints come from the cache only if
               // preprocess returns the same instance both times.
               bean = finder.preprocess(bean);
            }
            final Hints beanHints =
               getHints(bean, beanModel, finder, props, hintsCache);
            if (BaseBuilder.isVisible(bp, MODE, beanHints, props))
            {
               columns.add(bp.getName());
               visibleProperties.add(bp);
               final BeanCollectionProperty bpColl = bp.collection();
               if (null != bpColl)
               {
                  final Visibilities.InlineAsColumns inlineAsCol =
                     bpColl.getInlineAsColumns(beanHints);
                  if (null != inlineAsCol && inlineAsCol.inList())
                  {
                     handleInlineAsColumns(finder, props, bean, beanHints,
                        bpColl, inlineAsCol, columns, null, -1, false);
                     continue beans;
                  }
               }
               break beans;
            }
         }
      }
      final BaseBuilder baseBuilder = getBuilders().getBaseBuilder();
      // Row count comes from the collection size, and column order from the first pass.
      final Result result = new Result(beanCollection.size(), resultTitle,
         columns.toArray(new String[0]));
      int row = 0;
      for (Object bean : beanCollection)
      {
         // Checked before each row; on halt the rows built so far are marked fully loaded and
         // returned.
         if (null != event && event.checkHalt(false))
         {
            //return partially loaded result
            resultLoaded(result);
            return result;
         }
         if (finder != null)
         {
            bean = finder.preprocess(bean);
         }
         properties:
         for (final BeanProperty bp : visibleProperties)
         {
            // Always found, since every property in visibleProperties had its name added to
            // columns.
            final Token column = result.getColumn(bp.getName());
            final Hints beanHints =
               getHints(bean, beanModel, finder, props, hintsCache);
            // Rechecked per bean: a column exists if any bean showed it, but a bean that hides it
            // leaves that cell unset.
            if (BaseBuilder.isVisible(bp, MODE, beanHints, props))
            {
               // The header is set only once, from the first bean whose default-language label is
               // not empty.
               if (ObjectUtils.isNullOrEmpty(column.getRemarks()))
               {

                  final InternationalizedText itext =
                     baseBuilder.getLabel(bp, bean, beanHints, MODE, finder, props);
                  final String label = null == itext ? null : itext.getLangages()
                     .getDefaultText();
                  if (!ObjectUtils.isNullOrEmpty(label))
                  {
                     column.setRemarks(label);
                  }
               }
               final BeanCollectionProperty bpColl = bp.collection();
               if (null != bpColl)
               {
                  final Visibilities.InlineAsColumns inlineAsCol =
                     bpColl.getInlineAsColumns(beanHints);
                  if (null != inlineAsCol && inlineAsCol.inList())
                  {
                     // Child values go straight into the columns named in the first pass, so no
                     // appending is needed, and the property's own column stays empty for this
                     // row.
                     handleInlineAsColumns(finder, props, bean, beanHints,
                        bpColl, inlineAsCol, null, result, row, false);
                     continue properties;
                  }
               }
               final Object value =
                  getPropertyValue(bean, bp, beanHints, finder, props);
               result.set(column, row, value);
            }
         }
         result.notifyCurrentRowCompletion(row);
         row++;
      }
      resultLoaded(result);
      return result;
   }
   //</editor-fold>

   //<editor-fold desc="common code for result returns">
   private void resultLoaded(final Result result)
   {
      // Marks the result complete and notifies completion with the total row count.
      result.setFullyLoaded(true);
      result.notifyCurrentRowCompletion(result.getRowCount());
   }
   //</editor-fold>

   //<editor-fold desc="Iterator version of buildResult(..)">
   public Result buildResult(final Finder finder,
                             final Iterator<?> beanIterator,
                             final DisplayProperties properties,
                             final String resultTitle,
                             final ActionEvent event) throws Exception
   {
      // An exhausted iterator gives null; the bean read here fixes the class and is then built as
      // row 0.
      if (!beanIterator.hasNext())
      {
         return null;
      }
      final Object nextBean = beanIterator.next();

      Class<?> beanClass = nextBean.getClass();
      beanClass = Unproxifier.removeProxy(beanClass);
      final DisplayProperties props;
      if (null == properties)
      {
         final DisplayProperties p = new DisplayProperties();
         props = p;
      }
      else
      {
         props = properties.clone();
      }
      if (!props.hasCategory(CATEGORY))
      {
         props.addCategory(CATEGORY);
      }
      props.setInList(true); //doesn't change property's
      props.addClasses(beanClass);

      final Map<Object, Hints> hintsCache =
         new IdentityHashMap<Object, Hints>();
      final BeanModel beanModel = BeanModelFactory.buildFrom(modelExtractor,
         beanClass);
      final BaseBuilder baseBuilder = getBuilders().getBaseBuilder();
      // Starts with no rows and no columns; buildRowResult appends each column the first time a
      // bean shows it.
      final Result result = new Result(0, resultTitle, new String[0]);
      int row = 0;

      //build the first row
      if (null != event && event.checkHalt(false))
      {
         //return partially loaded result
         resultLoaded(result);
         return result;
      }
      // The halt check above only runs before row 0; if it halts there, the result is marked
      // loaded with no rows.
      buildRowResult(finder, props, hintsCache, beanModel, baseBuilder, result,
         row, nextBean);
      row++;
      while (beanIterator.hasNext())
      {
         final Object bean = beanIterator.next();
         // The next bean has already been taken from the iterator when this halt check runs, and
         // the result returned is not marked fully loaded.
         if (null != event && event.checkHalt(false))
         {
            //don't set fully loaded
            return result;
         }

         buildRowResult(finder, props, hintsCache, beanModel, baseBuilder,
            result, row, bean);
         row++;
         //manage the size of the cache
         if (hintsCache.size() >= 500)
         {
            hintsCache.clear();
         }
      }
      resultLoaded(result);
      return result;
   }
   //</editor-fold>


   private void buildRowResult(final Finder finder,
                               final DisplayProperties props,
                               final Map<Object, Hints> hintsCache,
                               final BeanModel beanModel,
                               final BaseBuilder baseBuilder,
                               final Result result, final int row,
                               Object bean) throws Exception
   {
      // Per row: each displayable, visible property gets its column (appended if new), its header
      // label if still unset, and then either its inlined children or its formatted value.
      if (finder != null)
      {
         bean = finder.preprocess(bean);
      }
      for (final BeanProperty bp : beanModel.getPropertyList())
      {
         if (!bp.isDisplayable())
         {
            continue;
         }
         final Hints beanHints =
            getHints(bean, beanModel, finder, props, hintsCache);
         if (BaseBuilder.isVisible(bp, MODE, beanHints, props))
         {
            if (!result.hasColumn(bp.getName()))
            {
               result.appendColumn(bp.getName());
            }
            final Token column = result.getColumn(bp.getName());
            if (ObjectUtils.isNullOrEmpty(column.getRemarks()))
            {

               final InternationalizedText itext =
                  baseBuilder.getLabel(bp, bean, beanHints, MODE, finder, props);
               final String label = null == itext ? null : itext.getLangages()
                  .getDefaultText();
               if (!ObjectUtils.isNullOrEmpty(label))
               {
                  column.setRemarks(label);
               }
            }
            final BeanCollectionProperty bpColl = bp.collection();
            if (null != bpColl)
            {
               final Visibilities.InlineAsColumns inlineAsCol =
                  bpColl.getInlineAsColumns(beanHints);
               if (null != inlineAsCol && inlineAsCol.inList())
               {
                  // True here because child-derived column names are not known before the rows are
                  // read.
                  handleInlineAsColumns(finder, props, bean, beanHints, bpColl,
                     inlineAsCol, null, result, row, true);
                  continue;
               }
            }
            final Object value =
               getPropertyValue(bean, bp, beanHints, finder, props);
            result.set(column, row, value);
         }
      }
      result.notifyCurrentRowCompletion(row);
      // After the row is built, entity beans go to clear and transient entities to clearTransient;
      // beans of other model types are left alone.
      if (null != finder)
      {
         final MetaClass.Type type = beanModel.getMetaClass()
            .getType();
         if (type == MetaClass.Type.ENTITY)
         {
            finder.clear(bean);
         }
         else if (type == MetaClass.Type.TRANSIENT_ENTITY)
         {
            finder.clearTransient(bean);
         }
      }
   }

   private Hints getHints(final Object bean,
                          final BeanModel beanModel,
                          final Finder finder,
                          final DisplayProperties props,
                          final Map<Object, Hints> hintsCache) throws Exception
   {
      // A cache miss reads hints with LIST as both modes and stores them; if readHints returns
      // null, it is read again on every later call for that bean.
      Hints hints = hintsCache.get(bean);
      if (null == hints)
      {

         final BaseBuilder baseBuilder = getBuilders().getBaseBuilder();
         hints = baseBuilder.readHints(null, beanModel, bean, props, MODE, MODE,
            beanModel, finder, null);
         hintsCache.put(bean, hints);
      }
      return hints;
   }


   private Object getPropertyValue(final Object bean,
                                   final BeanProperty bp,
                                   final Hints beanHints,
                                   final Finder finder,
                                   final DisplayProperties props) throws Exception
   {
      // Formatting follows the property's supposed type. Entity, transient entity and embeddable
      // values are summarised with EntityResumeFormat in the default locale. Primitives use the
      // view format when one exists, and all other types are returned raw.
      final Object propertyValue = getRawPropertyValue(bean, bp, finder, props);
      if (null == propertyValue)
      {
         return null;
      }
      final MetaClass.Type type = bp.getMetaProperty()
         .getSupposedType()
         .getType();
      // The key is "get" followed by the property name as returned; missing child hints fall back
      // to an empty Hints.
      Hints propertyHints = beanHints.getChildHints("get" + bp.getName(),
         propertyValue);
      if (null == propertyHints)
      {
         propertyHints = new Hints();
      }
      switch (type)
      {
         case ENTITY:
         case TRANSIENT_ENTITY:
         case EMBEDDABLE:
         {
            final EntityResumeFormat format =
               new EntityResumeFormat(Locale.getDefault(), finder, props, propertyHints);
            return format.formatEntity(propertyValue);
         }
         case PRIMITIVE:
         {
            final Format format = NewPrimitiveBuilder.getViewFormat(bp, propertyHints);
            if (null != format)
            {
               return format.format(propertyValue);
            }
            return propertyValue;
         }
         case COLLECTION:
         case MAP:
         {

            //TODO something better here ??
            return propertyValue;
         }
         default:
         {
            return propertyValue;
         }
      }
   }

   private Object getRawPropertyValue(final Object bean,
                                      final BeanProperty bp,
                                      Finder finder,
                                      final DisplayProperties props) throws Exception
   {
      // Replaces the finder with the property's typed finder when it needs one, before reading the
      // value.
      finder = bp.getTypedFinderIfRequired(finder);
      return bp.getValue(bean, finder, props);
   }

   private void handleInlineAsColumns(final Finder finder,
                                      final DisplayProperties props,
                                      final Object bean,
                                      final Hints beanHints,
                                      final BeanCollectionProperty bpColl,
                                      final Visibilities.InlineAsColumns inlineAsCol,
                                      final Set<String> columns,
                                      final Result result,
                                      final int row,
                                      final boolean appendColumnIfNeeded) throws Exception
   {
      final Object propertyValue =
         getRawPropertyValue(bean, bpColl, finder, props);
      // Anything that is neither a Collection nor a Map, or is empty, adds no columns or values.
      final Collection<?> coll = castAsCollection(propertyValue);
      if (ObjectUtils.isNullOrEmpty(coll))
      {
         return;
      }
      inlineAsCol.propertyName();

      for (final Object childBean : coll)
      {
         // Built from each child's own class, without removing any proxy, so children of different
         // classes can use different models.
         final BeanModel bm = BeanModelFactory.buildFrom(modelExtractor,
            childBean.getClass());
         Hints childHints = beanHints.getChildHints("get" + bpColl.getName(),
            childBean);
         // Starts from the parent hints' child entry for this collection and reads hints with the
         // collection property as context.
         childHints = getBuilders().getBaseBuilder()
            .readHints(null, bm, childBean, props, MODE, MODE, bpColl,
               finder, childHints);
         final BeanProperty nameBp = bm.getProperty(inlineAsCol.propertyName());
         final Object nameValue =
            getPropertyValue(childBean, nameBp, childHints, finder, props);
         // The name value is joined with the complement, and a group prefix is added when groupBy
         // is set. With name "Q1", complement "_sum" and a groupBy value of "East", the column is
         // "East-Q1_sum". A null name value becomes the text "null".
         String columnName = nameValue + inlineAsCol.propertyNameComplement();
         if (!ObjectUtils.isNullOrEmpty(inlineAsCol.groupBy()))
         {
            final BeanProperty groupByBp = bm.getProperty(inlineAsCol.groupBy());
            if (null != groupByBp)
            {
               final Object groupByValue =
                  getPropertyValue(childBean, groupByBp, childHints, finder, props);
               columnName = groupByValue + "-" + columnName;
            }
            else
            {
               // If the child model has no property by that name, the groupBy string itself is
               // used as the prefix.
               columnName = inlineAsCol.groupBy() + "-" + columnName;
            }
         }
         // A non-null set means the first pass, which only collects names; otherwise the value
         // property is read and written into this row.
         if (null != columns)
         {
            columns.add(columnName);
         }
         else
         {
            final BeanProperty valueBp =
               bm.getProperty(inlineAsCol.propertyValue());
            final Object valueValue =
               getPropertyValue(childBean, valueBp, childHints, finder, props);
            result.set(columnName, row, valueValue, appendColumnIfNeeded);
         }
      }
   }

   /**
    * A Map contributes its values view; its keys are ignored.
    */
   private Collection<?> castAsCollection(final Object propertyValue)
   {
      final Collection<?> coll;
      if (null == propertyValue)
      {
         coll = null;
      }
      else if (propertyValue instanceof Collection)
      {
         coll = (Collection<?>) propertyValue;
      }
      else if (propertyValue instanceof Map)
      {
         coll = ((Map<?, ?>) propertyValue).values();
      }
      else
      {
         coll = null;
      }
      return coll;
   }
}
