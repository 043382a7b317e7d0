package net.sf.elvavex.tools.mail;

import java.util.Map;

/**
 * A content of a mail (subject, text or HTML body): a template text and the default values of
 * its parameters.
 */
public interface IMailTemplate {

	String getTemplate();

	Map<String, Object> getParameters();

	/**
	 * Sets the default value of a parameter.
	 *
	 * @return this template
	 */
	IMailTemplate add(String name, Object value);
}
