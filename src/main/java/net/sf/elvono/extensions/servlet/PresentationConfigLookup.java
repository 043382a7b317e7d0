/*
 * Finds the presentation configuration for a servlet. An instance already stored in the servlet
 * context wins. Only when none is there is a class named in the servlet init parameters loaded and
 * created through its no-argument constructor. A missing parameter, or any failure while loading,
 * instantiating or casting that class, surfaces as a ServletException.
 */
package net.sf.elvono.extensions.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class PresentationConfigLookup {
    public static final String PRESENTATION_CONFIG_INSTANCE = "presentationConfigInstance";
    public static final String PRESENTATION_CONFIG_CLASS_NAME = "presentationConfigClassName";

    public static AbstractPresentationConfig loadFromServletConfig(ServletConfig servletConfig) throws ServletException {

        ServletContext ctx= servletConfig.getServletContext();
        if (null != ctx){
            Object presentationConfig = ctx.getAttribute(PRESENTATION_CONFIG_INSTANCE);
            // instanceof also rejects a null attribute, so an absent or wrongly typed value falls
            // through to the class-name path.
            if (presentationConfig instanceof AbstractPresentationConfig){
                return (AbstractPresentationConfig)presentationConfig;
            }
        }
        String presentationConfigClassName = buildParameter(
                PRESENTATION_CONFIG_CLASS_NAME, servletConfig);

        try {
            // A fresh instance is created on every call down this path; nothing is stored back
            // into the context.
            return (AbstractPresentationConfig)Class
                    .forName(presentationConfigClassName).newInstance();
        } catch (Throwable e) {
            throw new ServletException("Trouble with parameter "
                    + PRESENTATION_CONFIG_CLASS_NAME + " <"
                    + presentationConfigClassName + ">", e);
        }
    }

    private static String buildParameter(String parameterName,
            ServletConfig servletConfig) throws ServletException {
        final String parameter = servletConfig.getInitParameter(parameterName);

        if (parameter == null)
            throw new ServletException(parameterName + " parameter <"
                    + parameter
                    + "> cannot be initialized, please check for parameters into your web.xml configuration file");
        return parameter;
    }
}
