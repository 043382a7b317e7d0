/*
 * Fallback renderer that reports the generic component class. It writes a plain label. For values
 * it logs a critical message with a stack trace, then still outputs whatever it can. Only model
 * fields get their text rendered. Buttons, comments and errors go to the same helpers the other
 * UIs use.
 */
package net.sf.elvono.laf.primitives.editable;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.Styles;

public class WDefaultComponentUI extends WComponentUI<WComponent> {
	
	@Override
	public void renderLabel(WComponent component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		
		// Unlike the primitive base, this renderer checks no hide-label style, so the label is
		// always written.
		out.write("<label>");
		
		String labelString = bundle.getLabelString(component);
		out.write(labelString);
		
		out.write("</label>");
		CommentHelper.renderTooltipForName(component, out, bundle, type, null);
		
	}

	@Override
	public Class getComponent() {
		// Reports the root component class as the type this UI handles.
		return WComponent.class;
	}

	@Override
	public void renderValue(WComponent component, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		
		// The new Exception only supplies a stack trace to the log; nothing is thrown and
		// rendering goes on.
		ElvoNoLogger.critical( "unable to render "+component.getClass(), new Exception());
					
		if( component.getStyles().contains( Styles.CENTER ) )
			out.write("<center>");		
		
		boolean spanStyle = true ;		
		// The styling span is skipped when the render parameters ask to ignore value styles or the
		// component has no styles. For example, a component with one style and no such option gets
		// a span carrying its attributes.
		if( type.hasOption(RenderOptions.IgnoreValueStyle) || component.getStyles()==null || component.getStyles().size()==0 )
			spanStyle = false ;

		if( spanStyle ){
			out.write("<span");
			renderAttributes(component, out);
			out.write(">");
		}
		
		// Other component types produce an empty value, and so does a model field whose text is
		// null or only whitespace.
		if(component instanceof WModelField){
			WModelField ef = (WModelField)component;
			String value = ef.getText(bundle.getLocale());
			if( value!=null && value.trim().length()>0){
				out.write( buildHtml(value, type, true) );
			}
		}

		if( spanStyle )
			out.write("</span>");
		
		// The closing center tag repeats the opening check, so either both tags are written or
		// neither is.
		if( component.getStyles().contains( Styles.CENTER ) )
			out.write("</center>");		

		// The value tooltip is written after all wrappers close, outside the span and center
		// elements.
		CommentHelper.renderTooltipForValue(component, out, bundle, type);
		
	}

	@Override
	public boolean renderButtons(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type,ButtonHelper.Renderable position) throws PresentationException {		
		return ButtonHelper.renderButtons(component, out, bundle, type,position);
	}

	@Override
	public boolean renderComments(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		return CommentHelper.renderComments(component, out, bundle, type);
	}
	
	@Override
	public boolean renderErrors(WComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		return ErrorHelpter.renderErrors(component, out, bundle, type);
	}	
	

}
