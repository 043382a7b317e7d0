package net.sf.elvono.laf.helpers;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.InvalidTidException;
import net.sf.elvono.exceptions.TooManyProcessConversationException;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

/**
 * To help rendering the errors on screen.
 * 
 */
public class ErrorHelpter
{
	/**
	 * Writes errors (if it's the case) to the writer and returns true if
	 * errors were rendered, false else.<br> <br> If the field is an instance of
	 * WPrimitiveComponent, errors are rendered with a simple design, else, the
	 * design is more complex and acts as a warning display.
	 * 
	 * @param field
	 * @param out
	 * @param bundle
	 * @param type
	 * @return
	 */
	public static boolean renderErrors(WComponent field, TextWriter out,
			CascadingBundle bundle, RenderParameters type)
	{
		boolean hasError = field.hasErrors();
		// Primitive components get a short inline span. Any other component gets a boxed list
		// under a heading.
		boolean lightErrorMsg = WPrimitiveComponent.class.isAssignableFrom(field.getClass());

		if (hasError)
		{
			// hasErrors alone does not decide. An empty error list writes nothing and returns
			// false.
			if (field.getErrors().size() > 0)
			{
				if (lightErrorMsg)
				{
					out.writeln("&nbsp;");
				}
				if (!lightErrorMsg)
				{
					out.writeln("<div class='" + Styles.ERROR_MSG.getKey() + "'>");
					out.writeln("<b>");
					out.write(bundle.getString(ElvoNoBundle.pleaseReviewErrors));
					out.writeln("</b>");
					out.writeln("<ul>");
				}
				else
				{
					out.writeln("<span class='" + Styles.ERROR.getKey() + "'>");
				}

				for (MessageBloc error : field.getErrors())
				{
					if (!lightErrorMsg)
					{
						out.writeln("<li>");
					}
					out.write(bundle.getString(error));
					if (!lightErrorMsg)
					{
						out.write("</li>");
					}
				}

				if (!lightErrorMsg)
				{
					out.writeln("</ul>");
				}

				if (!lightErrorMsg)
				{
					out.writeln("</div>");
				}
				else
				{
					out.writeln("</span>");
				}
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Time in milliseconds of the last critical log for too many processes, shared by all callers.
	 * Starting at 0 makes the first occurrence always log.
	 */
	private static Long lastTooManyProcess = 0L;
	
	/**
	 * To write the correct error to the writer.
	 * 
	 * @param throwable
	 * @param bundle
	 * @param out
	 * @param title
	 */
	public static void renderErrorSystem(Throwable throwable,
			CascadingBundle bundle, TextWriter out, String title)
	{
		// Invalid tid errors are never logged. They are only shown as a warning.
		if (!(throwable instanceof InvalidTidException))
		{
			if (throwable instanceof ValidationException)
			{
				ElvoNoLogger.error(title, throwable);
			}
			else if (throwable instanceof TooManyProcessConversationException)
			{
				long ms = System.currentTimeMillis();
				// Logs at most once per 60000 ms. Occurrences in between are still rendered but
				// not logged.
				if((ms - lastTooManyProcess) > 60000)
				{
					ElvoNoLogger.critical(title, throwable);
					lastTooManyProcess = ms;
				}
			}
			else if (throwable instanceof ConversationException)
			{
				//Display the cause instead.
				if(null != throwable.getCause())
				{
					renderErrorSystem(throwable.getCause(), bundle, out, title);
					// Returning here stops the wrapper's own block from being written after the
					// cause's.
					return;
				}
				ElvoNoLogger.critical(title, throwable);
			}
			else
			{
				ElvoNoLogger.critical(title, throwable);
			}
		}
		out.write("<br>");
		out.write("<center>");
		if (throwable instanceof InvalidTidException)
		{
			out.write("<div class='" + Styles.WARNING_MSG.getKey() + "'>");
			out.write(bundle.getString(ElvoNoBundle.invalidTidException));
		}
		else
		{
			out.write("<div class='" + Styles.ERROR_MSG.getKey() + "'>");

			out.write(" " + throwable.getClass().getName() + " ");

			if (throwable.getMessage() != null)
			{
				out.write("<br /><br />");
				out.write(bundle.getString(ElvoNoBundle.causedBy));
				out.write("<textarea cols='120' rows='2'>");
				// The message is used as a bundle key, not written directly.
				out.write(escapeHtml(bundle.getString(throwable.getMessage())));
				out.write("</textarea><br />");
			}

			// The full stack trace stays in the server log and is not written into the page.
		}
		out.write("</div></center>");
		out.write("<br>");
	}

	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
