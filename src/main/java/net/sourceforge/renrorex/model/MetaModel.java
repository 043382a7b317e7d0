/*
 * Declares an empty model type with no members or behaviour.
 */
package net.sourceforge.renrorex.model;

public class MetaModel {
}
