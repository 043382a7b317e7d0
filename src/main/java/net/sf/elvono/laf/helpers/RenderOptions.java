/*
 * Lists the individual rendering switches that RenderCompatibility groups into levels and
 * RenderParameters holds in a set; most name a feature to leave out when rendering.
 */
package net.sf.elvono.laf.helpers;

public enum RenderOptions {

    IEBrowser,
    InlineCss,
    IgnoreCss,
    IgnoreComplexCss,
    IgnoreBackGroundImage,
    IgnoreFrame, // No frame
    IgnoreButtons,
    IgnoreIcons,
    IgnoreNumberGrouping,
    IgnoreCurrency,
    IgnoreRepeatTableHeader,
    IgnoreHTMLTextFormat,
    IgnoreValueStyle,
    IgnoreComponentSize,
    IgnoreLogo,
    IgnoreMeta,
    IgnoreForm,
    IgnoreAllJavascript,
    IgnoreAjaxJavascript,
    IgnoreNavigationJavascript,
    IgnoreComplexToolTip,
    IgnoreComplexCombos,
    IgnoreComplexJavascript, 
    IgnoreTab,
    IgnoreLegend,
    IgnoreListMultiColor,
    oddMedium,
    oddLow,
    IgnoreFaq;

    /**
     * Membership is tested by identity against the given array. A null array gives false rather
     * than an exception, and an empty one also gives false.
     */
    public boolean in(RenderOptions... renderOptions) {
        if (renderOptions == null) {
            return false;
        }
        for (RenderOptions o : renderOptions) {
            if (o == this) {
                return true;
            }
        }
        return false;
    }
}
