/*
 * Subtype of InternationalizedText that declares no members of its own.
 */
package net.sf.elvono.laf.lang;

public interface InternationalizedCommand extends InternationalizedText {
}
