/*
 * Defines named compatibility levels. Each level has a short code, a description and a fixed list
 * of RenderOptions to apply when rendering. A RenderParameters built from a level copies that list
 * into its option set, so the chosen level decides which features the renderer drops or changes.
 * findByCode maps a code string back to its level.
 */
package net.sf.elvono.laf.helpers;

import static net.sf.elvono.laf.helpers.RenderOptions.*;

public enum RenderCompatibility {

    /**
     * VERY_HIGHT has no dependencies, so a RenderParameters built from it starts with an empty
     * option set.
     */
    VERY_HIGHT("D50", "Default Version"),
	SUPER_HIGHT("D45", "No complex combo", IgnoreComplexCombos),
    HIGHT("D40", "No complex combo or FAQ", IgnoreComplexCombos, IgnoreFaq),
    MEDIUM("D30", "No complex compbo or tooltips or FAQ", 
           IgnoreComplexToolTip, IgnoreComplexCombos, IgnoreFaq),
    LOW("D20", "No javascripts, icons...", IgnoreLogo, IgnoreFrame, 
            IgnoreComplexToolTip, IgnoreComplexCombos, IgnoreAllJavascript, 
            IgnoreBackGroundImage, IgnoreIcons, IgnoreRepeatTableHeader, IgnoreTab),
    /**
     * Largest option list: every option of LOW plus InlineCss, IgnoreValueStyle, IgnoreMeta,
     * IgnoreButtons, IgnoreNumberGrouping, IgnoreCurrency, IgnoreHTMLTextFormat and IgnoreForm.
     */
    EXCEL("D10", "No javascripts,icons, forms..", IgnoreLogo, IgnoreFrame, 
            IgnoreComplexToolTip, IgnoreComplexCombos, IgnoreValueStyle, 
            InlineCss, IgnoreAllJavascript, IgnoreMeta, IgnoreBackGroundImage, 
            IgnoreButtons, IgnoreIcons, IgnoreNumberGrouping, IgnoreCurrency, 
            IgnoreRepeatTableHeader, IgnoreHTMLTextFormat, IgnoreForm, IgnoreTab),
    
    /**
     * Every mobile level includes IgnoreLogo and IgnoreFrame, and each lower mobile level keeps
     * the options of the level above and adds more.
     */
    MOBILE_VERY_HIGHT("M40", "Default version without frames", IgnoreLogo, IgnoreFrame),
    MOBILE_HIGHT("M30", "No complex combo", IgnoreLogo, IgnoreFrame, IgnoreComplexCombos),
    MOBILE_MEDIUM("M20", "No complex combo or tooltips", IgnoreLogo, IgnoreFrame, IgnoreComplexToolTip, IgnoreComplexCombos),
    MOBILE("M10", "No complex javascript", IgnoreLogo, IgnoreFrame, IgnoreComplexToolTip, 
            IgnoreComplexCombos, IgnoreComplexCss, IgnoreComplexJavascript, IgnoreComponentSize, IgnoreLegend),
    
    PORTAL("P30", "No complex compbo or tooltips or FAQ", 
           IgnoreComplexToolTip, IgnoreComplexCombos, IgnoreFaq, IgnoreButtons, IgnoreIcons, IgnoreForm, 
           IgnoreCss, IgnoreAjaxJavascript, IgnoreComplexJavascript, IgnoreNavigationJavascript,
           IgnoreBackGroundImage, IgnoreFrame, IgnoreListMultiColor);

    /**
     * The varargs array is stored as given, and getDependencies returns that same array.
     */
    RenderCompatibility(String code, String comment, RenderOptions... dependencies) {
        this.code = code;
        this.comment = comment;
        this.dependencies = dependencies;
    }

    public RenderOptions[] getDependencies() {
        return dependencies;
    }

    public String getCode() {
        return code;
    }

    /**
     * Codes are compared ignoring case, so "d40" finds HIGHT. When nothing matches it returns
     * null, and a null code also gives null because equalsIgnoreCase(null) is false.
     */
    public static RenderCompatibility findByCode(String code) {
        for (RenderCompatibility o : RenderCompatibility.values()) {
            if (o.getCode().equalsIgnoreCase(code)) {
                return o;
            }
        }
        return null;
    }
    private String code;
    private String comment;
    private RenderOptions[] dependencies;

    public String getComment() {
        return comment;
    }

    /**
     * This changes the description on the shared enum constant, so every user of that level sees
     * the new text.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
