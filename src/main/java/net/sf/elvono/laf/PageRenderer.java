/*
 * Contract for writing a page to a TextWriter from either a whole Task or a single WContainer,
 * using a locale, render parameters and a StreamLoader; it also exposes help, home, FAQ and
 * support settings.
 */
package net.sf.elvono.laf;

import java.util.Locale;

import net.sf.elvono.components.WContainer;
import net.sf.elvono.engine.Task;
import net.sf.elvono.extensions.servlet.StreamLoader;
import net.sf.elvono.laf.helpers.RenderParameters;

public interface PageRenderer 
{
	void render(Task task, Locale locale, TextWriter out, RenderParameters renderParameters, StreamLoader fileWriter);
	
	void render(WContainer container, Locale locale, TextWriter out, RenderParameters renderParameters, StreamLoader fileWriter);
	
	void renderLight(WContainer container, Locale locale, TextWriter out, RenderParameters renderParameters, StreamLoader fileWriter);
		
	String getHelpURL();
	
	String getHomeURL();
	
	String getFaqURL();
	
	String getSupportServer();
	
	String getSupportSender();
	
	String getSupportMel();
	
}
