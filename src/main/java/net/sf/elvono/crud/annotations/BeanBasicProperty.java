/*
 * Holds the annotations found on a simple bean property, one field per annotation type. Each field
 * is filled by its setter and left null when the annotation is absent. Getters come in two kinds:
 * most return the stored field as is, while those taking a Hints argument pass the hints, the
 * annotation class and the stored field to the inherited getAnnotationFromHints, so callers must
 * supply the hints of the current context. checkInconsistencies reads several of these fields, so
 * it only sees what was stored before it runs.
 */
package net.sf.elvono.crud.annotations;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.Version;

import net.sf.elvavex.numbers.EncryptedMoney;
import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.crypt.EncryptedString;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultEditValue;
import net.sf.elvono.crud.annotations.gui.DefaultFocusAction;
import net.sf.elvono.crud.annotations.gui.DefaultStringValue;
import net.sf.elvono.crud.annotations.gui.DefaultUserValue;
import net.sf.elvono.crud.annotations.gui.EditComment;
import net.sf.elvono.crud.annotations.gui.EditFocus;
import net.sf.elvono.crud.annotations.gui.WYSIWYG;
import net.sf.elvono.crud.annotations.gui.format.FormatDecimal;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.format.MoneyAnnotations;
import net.sf.elvono.crud.annotations.gui.format.StringCrypterName;
import net.sf.elvono.crud.annotations.gui.toconf.Labels;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.validation.ValidDatePeriod;
import net.sf.elvono.crud.annotations.validation.ValidDateRange;
import net.sf.elvono.crud.annotations.validation.ValidDoubleRange;
import net.sf.elvono.crud.annotations.validation.ValidNumberRange;
import net.sf.elvono.crud.annotations.validation.ValidStringLength;
import net.sf.elvono.crud.annotations.validation.ValidStringPattern;
import net.sf.elvono.crud.field.Hints;
import net.sourceforge.renrorex.model.MetaProperty;

public class BeanBasicProperty extends BeanProperty {
	
	/**
	 * A null value in any of these fields stands for an absent annotation, which
	 * checkInconsistencies tests for explicitly.
	 */
	private Version version;
	private EditComment editComment;
	private EditFocus editFocus;
	private FormatText formatText;
	private FormatDecimal formatDecimal;
	private DefaultEditValue defaultEditValue;
	private DefaultFocusAction defaultFocusAction;
	private DefaultUserValue defaultUserValue;
	private Id id;
	private Temporal temporal;
	private MoneyAnnotations.MoneyFormat moneyFormat;
	private MoneyAnnotations.MoneyCurrency moneyCurrency;
	private MoneyAnnotations.MoneyDescrypterName moneyDescrypterName;
	private StringCrypterName stringCrypterName;
	private ValidDoubleRange validDoubleRange;
	private Enumerated enumerated;
	private DefaultStringValue defaultStringValue;
	private ValidDatePeriod validDatePeriod;
	private javax.persistence.Column column;
	private GeneratedUID generatedUID;
	private ValidNumberRange validNumberRange;
	private Labels.LabelsForLang labelsForLang;
	private GeneratedValue generatedValue;
	private Embedded embedded;
	private ValidStringPattern validStringPattern;
	private ValidDateRange validDateRange;
	private ValidStringLength validStringLength;
	private WYSIWYG wysiwyg;
	private Choice choice;
	

	/**
	 * Passes the name, declared type and model metadata straight to BeanProperty. No annotation is
	 * set here, so every field is null until its setter runs.
	 */
	public BeanBasicProperty(final String name, final Class type, final MetaProperty metaProperty) {
		super(name, type, metaProperty);
	}
	
	public void setVersion(final Version version) {
		this.version = version;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public void setEditComment(final EditComment editComment) {
		this.editComment = editComment;
	}
	
	public EditComment getEditComment() {
		return editComment;
	}
	
	@Override
	public void setEditFocus(final EditFocus editFocus) {
		this.editFocus = editFocus;
	}
	
	@Override
	public EditFocus getEditFocus() {
		return editFocus;
	}
	
	public void setFormatText(final FormatText formatText) {
		this.formatText = formatText;
	}
	
	/**
	 * The result comes from getAnnotationFromHints given the hints, FormatText.class and the
	 * stored field, not from the field alone. Every getter in this class that takes Hints follows
	 * the same pattern.
	 */
	public FormatText getFormatText(final Hints hints) {
		return getAnnotationFromHints(hints, FormatText.class, formatText);
	}
	
	public void setFormatDecimal(final FormatDecimal formatDecimal) {
		this.formatDecimal = formatDecimal;
	}
	
	public FormatDecimal getFormatDecimal(final Hints hints) {
		return getAnnotationFromHints(hints, FormatDecimal.class, formatDecimal);
	}
	
	public void setDefaultEditValue(final DefaultEditValue defaultEditValue) {
		this.defaultEditValue = defaultEditValue;
	}
	
	public DefaultEditValue getDefaultEditValue(final Hints hints) {
		return getAnnotationFromHints(hints, DefaultEditValue.class, defaultEditValue);
	}
	
	public DefaultFocusAction getDefaultFocusAction(final Hints hints) {
		return getAnnotationFromHints(hints, DefaultFocusAction.class, defaultFocusAction);
	}
	
	public void setDefaultFocusAction(final DefaultFocusAction defaultFocusAction) {
		this.defaultFocusAction = defaultFocusAction;
	}
	
	public void setId(final Id id) {
		this.id = id;
	}
	
	/**
	 * Returned directly with no hints lookup, like getTemporal, getEnumerated, getColumn and the
	 * other parameterless getters.
	 */
	public Id getId() {
		return id;
	}
	
	public void setTemporal(final Temporal temporal) {
		this.temporal = temporal;
	}
	
	public Temporal getTemporal() {
		return temporal;
	}
	
	public void setMoneyFormat(final MoneyAnnotations.MoneyFormat moneyFormat) {
		this.moneyFormat = moneyFormat;
	}
	
	public MoneyAnnotations.MoneyFormat getMoneyFormat(final Hints hints) {
		return getAnnotationFromHints(hints, MoneyAnnotations.MoneyFormat.class, moneyFormat);
	}
	
	public void setValidDoubleRange(final ValidDoubleRange validDoubleRange) {
		this.validDoubleRange = validDoubleRange;
	}
	
	public ValidDoubleRange getValidDoubleRange(final Hints hints) {
		return getAnnotationFromHints(hints, ValidDoubleRange.class, validDoubleRange);
	}
	
	public void setEnumerated(final Enumerated enumerated) {
		this.enumerated = enumerated;
	}
	
	public Enumerated getEnumerated() {
		return enumerated;
	}
	
	public void setDefaultStringValue(final DefaultStringValue defaultStringValue) {
		this.defaultStringValue = defaultStringValue;
	}
	
	public DefaultStringValue getDefaultStringValue(final Hints hints) {
		return getAnnotationFromHints(hints, DefaultStringValue.class, defaultStringValue);
	}
	
	public void setValidDatePeriod(final ValidDatePeriod validDatePeriod) {
		this.validDatePeriod = validDatePeriod;
	}
	
	public ValidDatePeriod getValidDatePeriod(final Hints hints) {
		return getAnnotationFromHints(hints, ValidDatePeriod.class, validDatePeriod);
	}
	
	public void setColumn(final Column column) {
		this.column = column;
	}
	
	public javax.persistence.Column getColumn() {
		return column;
	}
	
	public void setGeneratedUID(final GeneratedUID generatedUID) {
		this.generatedUID = generatedUID;
	}
	
	public GeneratedUID getGeneratedUID() {
		return generatedUID;
	}
	
	public void setValidNumberRange(final ValidNumberRange validNumberRange) {
		this.validNumberRange = validNumberRange;
	}
	
	public ValidNumberRange getValidNumberRange(final Hints hints) {
		return getAnnotationFromHints(hints, ValidNumberRange.class, validNumberRange);
	}
	
	@Override
	public void setLabelsForLang(final Labels.LabelsForLang labelsForLang) {
		this.labelsForLang = labelsForLang;
	}

	@Override
	public Labels.LabelsForLang getLabelsForLang() {
		return labelsForLang;
	}
	
	public void setGeneratedValue(final GeneratedValue generatedValue) {
		this.generatedValue = generatedValue;
	}
	
	public GeneratedValue getGeneratedValue() {
		return generatedValue;
	}
	
	public void setEmbedded(final Embedded embedded) {
		this.embedded = embedded;
	}
	
	public Embedded getEmbedded() {
		return embedded;
	}
	
	public void setValidStringPattern(final ValidStringPattern validStringPattern) {
		this.validStringPattern = validStringPattern;
	}

	public ValidStringPattern getValidStringPattern(final Hints hints) {
		return getAnnotationFromHints(hints, ValidStringPattern.class, validStringPattern);
	}

	/**
	 * Unlike getMoneyFormat, the currency annotation has no hints-aware getter and is always the
	 * stored field.
	 */
	public MoneyAnnotations.MoneyCurrency getMoneyCurrency() {
		return moneyCurrency;
	}

	public void setMoneyCurrency(final MoneyAnnotations.MoneyCurrency moneyCurrency) {
		this.moneyCurrency = moneyCurrency;
	}

	public ValidDateRange getValidDateRange(final Hints hints) {
		return getAnnotationFromHints(hints, ValidDateRange.class, validDateRange);
	}

	public void setValidDateRange(final ValidDateRange validDateRange) {
		this.validDateRange = validDateRange;
	}

	public ValidStringLength getValidStringLength(final Hints hints) {
		return getAnnotationFromHints(hints, ValidStringLength.class, validStringLength);
	}

	public void setValidStringLength(final ValidStringLength validStringLength) {
		this.validStringLength = validStringLength;
	}

	public WYSIWYG getWysiwyg() {
		return wysiwyg;
	}

	public void setWysiwyg(final WYSIWYG wysiwyg) {
		this.wysiwyg = wysiwyg;
	}

	/**
	 * Returned as stored, even though the other default-value getters, such as getDefaultEditValue
	 * and getDefaultStringValue, go through hints.
	 */
	public DefaultUserValue getDefaultUserValue() {
		return defaultUserValue;
	}

	public void setDefaultUserValue(DefaultUserValue defaultUserValue) {
		this.defaultUserValue = defaultUserValue;
	}
	
	public void setChoice(final Choice choice) {
		this.choice = choice;
	}
	
	public Choice getChoice() {
		return choice;
	}
	
	public void setMoneyDescrypterName(final MoneyAnnotations.MoneyDescrypterName moneyDescrypterName) {
		this.moneyDescrypterName = moneyDescrypterName;
	}
	
	public MoneyAnnotations.MoneyDescrypterName getMoneyDescrypterName() {
		return moneyDescrypterName;
	}
	
	public StringCrypterName getStringCrypterName() {
		return stringCrypterName;
	}

	public void setStringCrypterName(StringCrypterName stringCrypterName) {
		this.stringCrypterName = stringCrypterName;
	}

	@Override
	public String checkInconsistencies() {
		final StringBuffer message = new StringBuffer();
		// An ordinal-mapped enum only produces a warning: stored values depend on each constant's
		// position, so reordering constants would change what existing data means.
		if ((getEnumerated() != null)&&(getEnumerated().value() == EnumType.ORDINAL)) {
			message.append("\n" + getEnumerated().annotationType().getSimpleName() + " should use " + EnumType.STRING + " instead of " + EnumType.ORDINAL + ": may cause inconsistency where enum move position");
		}
		// isAssignableFrom is called on the property's reference type. This fires when that type
		// is EncryptedMoney or one of its supertypes, is not a supertype of Money, and has no
		// MoneyDescrypterName set. It runs before the string check, so only the first missing name
		// is reported.
		if ((!getReference().isAssignableFrom(Money.class)) && (getReference().isAssignableFrom(EncryptedMoney.class)) && (getMoneyDescrypterName() == null)) {
			throw new RuntimeException("EncryptedMoney '" + getName() + "' must have an " + MoneyAnnotations.MoneyDescrypterName.class.getSimpleName() + " annotation!");
		}
		// Same rule for strings: a reference type that can hold EncryptedString but not a plain
		// String must carry StringCrypterName, otherwise setup fails with the property name in the
		// message.
		if ((!getReference().isAssignableFrom(String.class)) && (getReference().isAssignableFrom(EncryptedString.class)) && (getStringCrypterName() == null)) {
			throw new RuntimeException("EncryptedString '" + getName() + "' must have an " + StringCrypterName.class.getSimpleName() + " annotation!");
		}
		// Only the ordinal-enum check appends, so the result is either empty or that single
		// warning line.
		return message.toString();
	}

}
