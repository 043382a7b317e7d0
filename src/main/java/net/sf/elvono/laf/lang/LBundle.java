/*
 * Extends InternationalizedText for bundles that also expose a Common object through getCommon.
 */
package net.sf.elvono.laf.lang;

public interface LBundle extends InternationalizedText {
    Common getCommon();

}
