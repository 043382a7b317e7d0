/*
 * Applies form input to a bean and validates the result. It combines checks done by the component,
 * checks driven by annotations on each property, and the bean's own Validate methods.
 * updateFromInput records the changed properties and applies the component's changes. When
 * checkEntries is set, it then checks required lists, runs the component validator and calls
 * validate. Collected errors are then attached to components and thrown; with none, PostValidate
 * methods run instead. validate sends each property through validateProperties, which either
 * recurses into a child collection through validateChild or runs six annotation checks over one
 * shared ValidateContext. Every check returns whether it failed and appends to a shared list of
 * ValidationException, and addErrors later maps that list onto sub-components by attribute name.
 */
package net.sf.elvono.crud.builder;

import com.google.common.collect.Multimap;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.BeanBasicProperty;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.interceptors.PostValidate;
import net.sf.elvono.crud.annotations.interceptors.Validate;
import net.sf.elvono.crud.annotations.validation.ValidDatePeriod;
import net.sf.elvono.crud.annotations.validation.ValidDatePeriod.Period;
import net.sf.elvono.crud.annotations.validation.ValidDateRange;
import net.sf.elvono.crud.annotations.validation.ValidDoubleRange;
import net.sf.elvono.crud.annotations.validation.ValidNumberRange;
import net.sf.elvono.crud.annotations.validation.ValidStringLength;
import net.sf.elvono.crud.annotations.validation.ValidStringPattern;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.InternationalizedTextParameterized;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Update Bean from input providing validation.
 */
public class ValidateBuilder extends Builder {

    /**
     * Returns the same tData it was given. With checkEntries false, no validation step and no
     * PostValidate method runs: changed properties are only recorded and the changes applied. With
     * checkEntries true, the method either throws a ValidationException or returns after
     * PostValidate. clearEntry is reached only when nothing is thrown.
     */
    @SuppressWarnings("nls")
    public <TData> TData updateFromInput(final PersistantSetField beanCmp, final MetaClass beanMeta,
            final BeanModel beanBm, final TData tData, final boolean checkEntries, final DisplayMode mode,
            final DisplayProperties displayProperties, final Multimap<Object, MetaProperty> changedProperties,
            final DataAccessLayer finder, final String user) throws Exception {

        boolean errors = false;
        // Errors already flagged on the component count only when checkEntries is set; otherwise
        // they do not stop the update.
        if(checkEntries && beanCmp.hasErrors()) {
            errors = true;
        }
        // changedProperties is optional, and a null map skips recording. The changes are read from
        // the component before applyChanges runs.
        if(null != changedProperties) {
            changedProperties.putAll(beanCmp.getChangedProperties());
        }
        beanCmp.applyChanges(mode);
        if(checkEntries) {
            // The required-list check runs before the component validator and the bean checks, and
            // its result is merged into the same error flag.
            if(checkRequiredList(beanCmp)) {
                errors = true;
            }
            // The result of runValidator is not read here.
            beanCmp.runValidator(mode, finder);
            List<ValidationException> exeptions = new ArrayList<ValidationException>();
            errors |= validate(beanMeta, beanCmp, beanBm, tData, mode, displayProperties, finder, user, exeptions);
            // Throws when any exception was collected or any step set the flag. The flag alone is
            // enough, for example a component error that existed before with an empty list. The
            // list is first attached to the component's sub-fields, then carried by the thrown
            // exception.
            if(exeptions.size() > 0 || errors) {
                addErrors(exeptions, beanCmp);
                throw new ValidationException(ElvoNoBundle.unparseable, exeptions);
            }
            // PostValidate methods run only after every check above has passed.
            postValidate(beanMeta, tData, mode, finder);
        }
        beanCmp.clearEntry();

        return tData;
    }

    /**
     * Verify if at least on element in the list exists if required=true.
     */
    private boolean checkRequiredList(final WComponent beanCmp) {
        // Walks the component tree depth first through WPanel children. Every child is visited
        // even after a failure, so each empty required list inside nested panels gets its own
        // requireElements error. Components that are neither lists nor panels add nothing.
        boolean errors = false;
        if(beanCmp instanceof PersistantSetFieldList) {
            final PersistantSetFieldList beanListCmp = (PersistantSetFieldList)beanCmp;
            if(beanListCmp.isRequired() && beanListCmp.getSize() == 0) {
                beanListCmp.addError(ElvoNoBundle.requireElements);
                errors = true;
            }
        } else if(beanCmp instanceof WPanel) {
            for(final WComponent childCmp : (WPanel)beanCmp) {
                if(checkRequiredList(childCmp)) {
                    errors = true;
                }
            }
        }
        return errors;
    }

    /**
     * Validate bean @Validate methods and bean attributes with Vlidation annotations.
     * 
     * @param errors
     *        collected validation errors
     */
    @SuppressWarnings("nls")
    private boolean validate(final MetaClass beanMeta, final WComponent beanCmp, final BeanModel beanBm,
            final Object bean, final DisplayMode mode, final DisplayProperties displayProperties,
            final DataAccessLayer finder, final String user, final List<ValidationException> errors) throws Exception {

        // The flag is OR-combined, so every property check and every matching Validate method runs
        // even after an earlier failure. Errors go into the list the caller passed in.
        boolean validateError = false;
        final DisplayProperties properties;
        // A null DisplayProperties is replaced by EMPTY, so readHints and every later value lookup
        // receive a non-null instance.
        if(null == displayProperties) {
            properties = DisplayProperties.EMPTY;
        } else {
            properties = displayProperties;
        }

        // Hints are read once per bean and shared by the checks of all its properties.
        final Hints hints = getBuilders().getBaseBuilder().readHints(beanCmp, beanBm, bean, properties, null, mode,
                beanBm, finder, null);
        hints.setDisplayProperties(properties);

        for(final MetaProperty childMp : beanMeta.getProperties()) {
            // Each property collects into its own list, which is then appended to the caller's
            // list in property order.
            final List<ValidationException> childErrors = new ArrayList<ValidationException>();
            validateError |= validateProperties(childMp, beanBm, childErrors, bean, beanCmp, mode, properties, finder,
                    user, hints);
            if(!childErrors.isEmpty()) {
                errors.addAll(childErrors);
            }
        }

        for(final MetaMethod childMm : beanMeta.getMethods(Validate.class)) {
            final Validate validate = childMm.getAnnotation(Validate.class);
            final DisplayMode[] modes = validate.modes();
            // A Validate method with no modes, or an empty modes array, runs in every display
            // mode; otherwise it runs only when the current mode is listed.
            if(ObjectUtils.isNullOrEmpty(modes) || ObjectUtils.equalsAny(mode, modes)) {
                try {
                    // A method with no parameters is invoked on the bean alone; any other
                    // parameter count gets the finder as its single argument.
                    if(childMm.getParametersCount() == 0) {
                        childMm.invoke(bean);
                    } else {
                        childMm.invoke(bean, finder);
                    }
                } catch(final InvocationTargetException ie) {
                    validateError = true;
                    final Throwable e = ie.getCause();
                    // A ValidationException thrown by the bean is kept as is. Any other cause is
                    // wrapped with its message, itself, and the method's name as the third
                    // argument.
                    if(e instanceof ValidationException) {
                        errors.add((ValidationException)e);
                        JCrudLogger.error("Validate Error", e);
                    } else {
                        final ValidationException v = new ValidationException(e.getMessage(), e, childMm.getName());
                        errors.add(v);
                        JCrudLogger.error("Validate Error", e);
                    }
                }
            }
        }
        return validateError;
    }

    /**
     * PostValidate invocation after validate phase.
     */
    @SuppressWarnings("nls")
    private void postValidate(final MetaClass beanMeta, final Object bean, final DisplayMode mode,
            final DataAccessLayer finder) throws Exception {

        // Uses the same mode filter as validate, but reads the modes from the annotation's
        // value(). Exceptions are not caught, so a failing PostValidate method propagates out of
        // updateFromInput.
        for(final MetaMethod childMm : beanMeta.getMethods(PostValidate.class)) {
            final PostValidate postValidate = childMm.getAnnotation(PostValidate.class);
            final DisplayMode[] modes = postValidate.value();
            if(ObjectUtils.isNullOrEmpty(modes) || ObjectUtils.equalsAny(mode, modes)) {
                if(childMm.getParametersCount() == 0) {
                    childMm.invoke(bean);
                } else {
                    childMm.invoke(bean, finder);
                }
            }
        }
    }

    /**
     * Validate a property, either its child collection or its validation annotations.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean validateProperties(final MetaProperty childMp, final BeanModel beanBm,
            final List<ValidationException> errors, final Object current, final WComponent beanCmp,
            final DisplayMode mode, final DisplayProperties displayProperties, final DataAccessLayer finder,
            final String user, final Hints hints) throws Exception {

        // A null bean, such as a missing nested object, produces no error.
        if(current == null) {
            return false;
        }
        final BeanProperty childBp = beanBm.getProperty(childMp.getName());
        // A collection with a child validator takes precedence, so basic annotations on that
        // property are not checked.
        if((childBp.collection() != null) && (childBp.collection().getValidateChild() != null)) {
            return validateChild(childMp, errors, current, beanCmp, mode, displayProperties, finder, user, childBp);
        }
        final BeanBasicProperty basic = childBp.basic();
        if(null == basic) {
            return false;
        }
        boolean validateError = false;
        final ValidateContext ctx = new ValidateContext(childMp, errors, current, displayProperties, finder, hints,
                basic);
        // All six checks run for every property. Each one returns false at once when its
        // annotation is absent from the hints, so a property with no constraint costs six lookups
        // and no value read.
        validateError |= validateDatePeriod(ctx);
        validateError |= validateDateRange(beanBm, ctx);
        validateError |= validateDoubleRange(ctx);
        validateError |= validateNumberRange(ctx);
        validateError |= validateStringLenght(ctx);
        validateError |= validateStringPattern(ctx);
        return validateError;
    }

    /**
     * Bundles the per-property inputs so the six checks share one signature. The annotation
     * getters resolve through the shared hints. getValue reads the property anew on every call, so
     * a property with several constraints is read once per check.
     */
    private static class ValidateContext {
        final MetaProperty childMp;
        final List<ValidationException> errors;
        final Object current;
        final DisplayProperties displayProperties;
        final DataAccessLayer finder;
        final Hints hints;
        final BeanBasicProperty childBp;

        public ValidateContext(MetaProperty childMp, List<ValidationException> errors, Object current,
                DisplayProperties displayProperties, DataAccessLayer finder, Hints hints, BeanBasicProperty childBp) {
            super();
            this.childMp = childMp;
            this.errors = errors;
            this.current = current;
            this.displayProperties = displayProperties;
            this.finder = finder;
            this.hints = hints;
            this.childBp = childBp;
        }

        public Object getValue() throws Exception {
            return childBp.getValue(current, finder, displayProperties);
        }

        public ValidDatePeriod getValidDatePeriod() {
            return childBp.getValidDatePeriod(hints);
        }

        public ValidDateRange getValidDateRange() {
            return childBp.getValidDateRange(hints);
        }

        public ValidDoubleRange getValidDoubleRange() {
            return childBp.getValidDoubleRange(hints);
        }

        public ValidNumberRange getValidNumberRange() {
            return childBp.getValidNumberRange(hints);
        }

        public ValidStringLength getValidStringLength() {
            return childBp.getValidStringLength(hints);
        }

        public ValidStringPattern getValidStringPattern() {
            return childBp.getValidStringPattern(hints);
        }

        /**
         * A non-empty custom message from the annotation wins. An empty one falls back to
         * internationalized text built from the bundle id and values. The type-mismatch paths pass
         * an empty string so they always use bundle text.
         */
        public void addValidationException(String errorMessage, final InternationalizedText id, final Object... values) {
            if(errorMessage.length() > 0) {
                errors.add(new ValidationException(errorMessage, childMp));
            } else {
                errors.add(new ValidationException(new InternationalizedTextParameterized(id, values), childMp));
            }
        }
    }

    /**
     * Validate each element of a child collection and attach errors to the matching row component if any.
     */
    @SuppressWarnings("unchecked")
    private boolean validateChild(final MetaProperty childMp, final List<ValidationException> errors,
            final Object current, final WComponent beanCmp, final DisplayMode mode,
            final DisplayProperties displayProperties, final DataAccessLayer finder, final String user,
            final BeanProperty childBp) throws Exception {

        // The collection's list component is found in the parent panel by its BeanProperty. Errors
        // are attached to row components only when the parent is a WPanel.
        WComponent collectionMp = null;
        if(beanCmp instanceof WPanel) {
            collectionMp = ((WPanel)beanCmp).get(childBp);
        }
        // A Map property is validated through its values. A null collection is passed through
        // CollectionUtils.nonNull before iteration.
        Object value = childMp.getValue(current);
        if(value instanceof Map) {
            value = ((Map)value).values();
        }
        Collection<?> newValue = (Collection<?>)value;
        newValue = CollectionUtils.nonNull(newValue);
        boolean validateError = false;

        for(final Object o : newValue) {
            // Null elements are skipped and never reported.
            if(null == o) {
                continue;
            }
            WComponent childCmp = null;
            // A row is matched by identity (==) with its persistent object, not by equals. The
            // loop does not stop early, so the last matching row is chosen.
            if(collectionMp instanceof WList) {
                for(final IPanel ipanel : ((WList)collectionMp).iterableWList()) {
                    if((ipanel instanceof PersistantSetField) && (o == ((PersistantSetField)ipanel).getPersistantObject())) {
                        childCmp = ipanel;
                    }
                }
            }
            // A bean model is built for each element from its runtime class, so elements of
            // different subclasses are checked against their own properties.
            final BeanModel bso = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(),
                    o.getClass());
            final MetaClass so = bso.getMetaClass();
            final List<ValidationException> childErrors = new ArrayList<ValidationException>();
            // childCmp may be null when no row matches; validate then passes null to readHints as
            // the component.
            validateError |= validate(so, childCmp, bso, o, mode, displayProperties, finder, user, childErrors);
            if(!childErrors.isEmpty()) {
                // Errors of a matched row go onto that row and are not added to the caller's list.
                // The returned flag still makes updateFromInput throw. Errors of unmatched
                // elements go up to the parent's list.
                if(childCmp instanceof PersistantSetField) {
                    addErrors(childErrors, (PersistantSetField)childCmp);
                } else {
                    errors.addAll(childErrors);
                }
            }
        }
        return validateError;
    }

    /**
     * Validate Date period.
     */
    @SuppressWarnings("nls")
    private boolean validateDatePeriod(final ValidateContext ctx) throws Exception {
        // Returns false when there is no constraint or the value is null, so an empty date is
        // never rejected here. Required-field checks are not done in this method.
        final ValidDatePeriod vdpr = ctx.getValidDatePeriod();
        if(null == vdpr) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        // Any non-Date value, such as a String, is reported as notADate with that value, and no
        // period check follows.
        if(!(newValue instanceof Date)) {
            ctx.addValidationException("", CrudBundle.notADate, newValue);
            return true;
        }
        final Date nv = (Date)newValue;
        // The limit is computed from the current time on each call. Seconds and milliseconds are
        // always zeroed, and for the DAY periods so are minute and hour. Example: FUTURE_DAY with
        // delayInUnit 2, run at 10:37 on the 5th, gives 00:00 on the 7th.
        final GregorianCalendar date = new GregorianCalendar();
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 0);

        // An unlisted period leaves the limit at the current minute and matches neither comparison
        // below, so it never fails.
        final Period period = vdpr.period();
        switch(period) {
            case FUTURE_DAY:
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.add(Calendar.DAY_OF_MONTH, vdpr.delayInUnit());
                break;
            case PAST_DAY:
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.add(Calendar.DAY_OF_MONTH, -vdpr.delayInUnit());
                break;
            case FUTURE_DAY_HOUR:
                date.set(Calendar.MINUTE, 0);
                date.add(Calendar.HOUR_OF_DAY, vdpr.delayInUnit());
                break;
            case PAST_DAY_HOUR:
                date.set(Calendar.MINUTE, 0);
                date.add(Calendar.HOUR_OF_DAY, -vdpr.delayInUnit());
                break;
            case FUTURE_DAY_HOUR_MINUTE:
                date.add(Calendar.MINUTE, vdpr.delayInUnit());
                break;
            case PAST_DAY_HOUR_MINUTE:
                date.add(Calendar.MINUTE, -vdpr.delayInUnit());
                break;
            default:
                break;
        }
        boolean validateError = false;
        final Date toDay = date.getTime();
        // Future periods reject values before the limit and past periods values after it. The
        // comparison is strict, so a value equal to the limit passes.
        if((period == Period.FUTURE_DAY || period == Period.FUTURE_DAY_HOUR
                || period == Period.FUTURE_DAY_HOUR_MINUTE) && nv.before(toDay)) {
            // The limit is formatted as a short date only. For the hour and minute periods, the
            // time part of the limit is not shown in the message.
            final String limit = DateFormat.getDateInstance(DateFormat.SHORT).format(toDay);
            ctx.addValidationException(vdpr.errorMessage(), CrudBundle.badFuturePeriod, limit);
            validateError = true;
        }
        if((period == Period.PAST_DAY || period == Period.PAST_DAY_HOUR
                || period == Period.PAST_DAY_HOUR_MINUTE) && nv.after(toDay)) {
            final String limit = DateFormat.getDateInstance(DateFormat.SHORT).format(toDay);
            ctx.addValidationException(vdpr.errorMessage(), CrudBundle.badPastPeriod, limit);
            validateError = true;
        }
        return validateError;
    }

    /**
     * Valide Date range.
     * 
     * @param beanBm
     *        bean model used to resolve min and max property names
     */
    @SuppressWarnings("nls")
    private boolean validateDateRange(final BeanModel beanBm, final ValidateContext ctx) throws Exception {
        // min and max each either name another property of the same bean, whose Date is read from
        // ctx.current, or are parsed as a short date in the default locale. An empty string means
        // no bound on that side.
        final ValidDateRange vdtr = ctx.getValidDateRange();
        if(null == vdtr) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        if(!(newValue instanceof Date)) {
            ctx.addValidationException("", CrudBundle.notADate, newValue);
            return true;
        }
        boolean validateError = false;
        final Date nv = (Date)newValue;
        Date min = null;
        Date max = null;
        // A bound property that holds null also leaves that side open, because the comparison
        // below skips null bounds.
        try {
            if(vdtr.min().length() > 0) {
                final MetaProperty mp = beanBm.getMetaClass().get(vdtr.min());
                if(mp != null) {
                    min = (Date)mp.getValue(ctx.current);
                } else {
                    min = DateFormat.getDateInstance(DateFormat.SHORT).parse(vdtr.min());
                }
            }
            if(vdtr.max().length() > 0) {
                final MetaProperty mp = beanBm.getMetaClass().get(vdtr.max());
                if(mp != null) {
                    max = (Date)mp.getValue(ctx.current);
                } else {
                    max = DateFormat.getDateInstance(DateFormat.SHORT).parse(vdtr.max());
                }
            }
        } catch(final Exception e) {
            validateError = true;
            throw new ValidationException("Bad pattern", e.toString());
        }
        // Both bounds are inclusive: with min 1 Jan and max 31 Jan, a value of exactly 31 Jan
        // passes and 1 Feb fails. The bounds themselves are passed to the message.
        if(min != null && nv.before(min) || max != null && nv.after(max)) {
            ctx.addValidationException(vdtr.errorMessage(), CrudBundle.badRange, min, max);
            validateError = true;
        }
        return validateError;
    }

    /**
     * Valide Double range.
     */
    @SuppressWarnings("nls")
    private boolean validateDoubleRange(final ValidateContext ctx) throws Exception {
        final ValidDoubleRange vdr = ctx.getValidDoubleRange();
        if(null == vdr) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        // Any Number subclass is accepted; integers are widened to double before comparing.
        if(!(newValue instanceof Number)) {
            ctx.addValidationException("", CrudBundle.notANumber, newValue);
            return true;
        }
        boolean validateError = false;
        final Number nv = (Number)newValue;
        // Bounds are inclusive. With min 0.0 and max 1.0, a value of 1.0 passes and 1.01 fails.
        if(nv.doubleValue() < vdr.min() || nv.doubleValue() > vdr.max()) {
            ctx.addValidationException(vdr.errorMessage(), CrudBundle.badRange, vdr.min(), vdr.max());
            validateError = true;
        }
        return validateError;
    }

    /**
     * Valide Number range.
     */
    @SuppressWarnings("nls")
    private boolean validateNumberRange(final ValidateContext ctx) throws Exception {
        final ValidNumberRange validNumberRange = ctx.getValidNumberRange();
        if(null == validNumberRange) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        if(!(newValue instanceof Number)) {
            ctx.addValidationException("", CrudBundle.notANumber, newValue);
            return true;
        }
        boolean validateError = false;
        Number nv = (Number)newValue;
        // Compares longValue, which truncates fractions. A Double 10.9 against max 10 becomes 10
        // and passes, while -0.5 against min 0 becomes 0 and also passes.
        if(nv.longValue() < validNumberRange.min() || nv.longValue() > validNumberRange.max()) {
            ctx.addValidationException(validNumberRange.errorMessage(), CrudBundle.badRange, validNumberRange.min(),
                    validNumberRange.max());
            validateError = true;
        }
        return validateError;
    }

    /**
     * Valide String lenght.
     */
    @SuppressWarnings("nls")
    private boolean validateStringLenght(final ValidateContext ctx) throws Exception {
        final ValidStringLength validLenght = ctx.getValidStringLength();
        if(null == validLenght) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        if(!(newValue instanceof String)) {
            ctx.addValidationException("", CrudBundle.notAString, newValue);
            return true;
        }
        boolean validateError = false;
        final String nv = (String)newValue;
        // Length bounds are inclusive. When min equals max, the exact-length message is used: with
        // min = max = 5, "abcd" yields badExactLength with 5.
        if(nv.length() < validLenght.min() || nv.length() > validLenght.max()) {
            if(validLenght.min() == validLenght.max()) {
                ctx.addValidationException(validLenght.errorMessage(), CrudBundle.badExactLength, validLenght.min());
                validateError = true;
            } else {
                ctx.addValidationException(validLenght.errorMessage(), CrudBundle.badLength, validLenght.min(),
                        validLenght.max());
                validateError = true;
            }
        }
        return validateError;
    }

    /**
     * validate String Pattern.
     */
    @SuppressWarnings("nls")
    private boolean validateStringPattern(final ValidateContext ctx) throws Exception {
        final ValidStringPattern validPattern = ctx.getValidStringPattern();
        if(null == validPattern) {
            return false;
        }
        final Object newValue = ctx.getValue();
        if(null == newValue) {
            return false;
        }
        if(!(newValue instanceof String)) {
            ctx.addValidationException("", CrudBundle.notAString, newValue);
            return true;
        }
        boolean validateError = false;
        final String nv = (String)newValue;
        // The pattern is compiled on every call. matches() requires the whole string to match, so
        // "[0-9]+" rejects "12a" even though it starts with digits.
        final Pattern p = Pattern.compile(validPattern.value());
        if(!p.matcher(nv).matches()) {
            ctx.addValidationException(validPattern.errorMessage(), CrudBundle.badPattern, validPattern.value());
            validateError = true;
        }
        return validateError;
    }

    /**
     * Add exceptions to field.
     * 
     * @param exeptions
     *        exceptions list
     * @param beanCmp
     *        bean component
     */
    @SuppressWarnings("nls")
    private void addErrors(final List<ValidationException> exeptions, final PersistantSetField beanCmp) {
        // Routes each exception to the component it names. Exceptions with no attribute at all
        // land on beanCmp itself.
        for(final ValidationException v : exeptions) {
            if((v.getAttributes().length == 0) && (v.getIAttribute() == null)) {
                beanCmp.addError(v.getMessage());
            } else {
                if(v.getAttributes().length > 0) {
                    for(String attribute : v.getAttributes()) {
                        // component names start with a capital
                        attribute = attribute.substring(0, 1).toUpperCase()
                                + attribute.substring(1, attribute.length());
                        // Sub-components are looked up by the capitalized attribute, so "name" is
                        // searched as "Name". The depth argument is passed as given.
                        final WComponent f = beanCmp.getRecursive(2, attribute);
                        if(f != null) {
                            f.addError(v.getMessage());
                        } else {
                            // When one attribute has no matching component, the erroron message on
                            // beanCmp lists all of the exception's attributes. Each unmatched
                            // attribute adds its own copy.
                            final StringBuffer sb = new StringBuffer();
                            for(final String a : v.getAttributes()) {
                                sb.append(a).append(" ");
                            }
                            beanCmp.addError(CrudBundle.erroron, v.getMessage(), sb);
                        }
                    }
                }
                // The IAttribute is looked up without capitalizing. An exception carrying both
                // attributes and an IAttribute reports on both targets.
                if(v.getIAttribute() != null) {
                    final WComponent f = beanCmp.getRecursive(2, v.getIAttribute());
                    if(f != null) {
                        f.addError(v.getMessage());
                    } else {
                        final StringBuffer sb = new StringBuffer();
                        sb.append(v.getIAttribute()).append(" ");
                        beanCmp.addError(CrudBundle.erroron, v.getMessage(), sb);
                    }
                }
            }
        }
    }
}
