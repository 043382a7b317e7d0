/*
 * Contract for formatters that render a value according to RenderParameters options, as
 * DecimalFormater does.
 */
package net.sf.elvono.crud.formaters;

import net.sf.elvono.laf.helpers.RenderParameters;

public interface CompatibleFormater {
	public String format(Object obj , RenderParameters parameters);
}
