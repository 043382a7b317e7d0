/*
 * Destroys the controller servlet stored under the context attribute "controller" when the web
 * application shuts down; startup needs no work, so contextInitialized is empty.
 */
package net.sf.elvono.extensions.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.elvono.laf.servlet.ControllerServlet;

public class ServletListener implements ServletContextListener {

    public void contextDestroyed(ServletContextEvent event) {
        ControllerServlet servlet = (ControllerServlet)event.getServletContext().getAttribute("controller");
       if (servlet != null)
           servlet.destroy();
        
    }

    public void contextInitialized(ServletContextEvent arg0) {
    }

}
