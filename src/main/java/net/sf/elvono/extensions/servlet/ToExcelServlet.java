/*
 * Renders a component tree kept in the HTTP session as an Excel download. The presentation
 * configuration is looked up once in init, and its page renderer is reused for every request. Each
 * request names a session attribute holding a WContainer, which is rendered in Excel compatibility
 * mode to the response writer. Failures are logged and their message is written into the response
 * body.
 */
package net.sf.elvono.extensions.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.servlet.HttpTextWriter;

public class ToExcelServlet extends HttpServlet {
	
	static final long serialVersionUID = 1L;
	private PageRenderer pageRenderer;
	private AbstractPresentationConfig config;

	public ToExcelServlet(){}

	@Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        loadConfig(servletConfig);
    }
	
	private void loadConfig(ServletConfig servletConfig)
            throws ServletException {
        config = PresentationConfigLookup
                .loadFromServletConfig(servletConfig);
        pageRenderer = config.getPageRenderer();
    }

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {	
		Writer writer = null;
		try {			
			String name = request.getParameter("name");
			// Without a name parameter the request ends with nothing written.
			if (name == null)
				return;
			WContainer param = (WContainer)request.getSession().getAttribute(name);
			// An unknown name is logged, and every session attribute name is printed to standard
			// output before returning without a body.
			if (param == null) {
				Log.getCurrent().error("No component named: " + name);
				Enumeration attributeNames = request.getSession().getAttributeNames();
				while(attributeNames.hasMoreElements()){
					System.out.println(attributeNames.nextElement());
				}
				return;
			}
			
		  	// Content type and encoding are set before getWriter, because the writer's charset is
		  	// fixed when it is obtained.
		  	response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		  	response.setCharacterEncoding("UTF-8");
			
			writer = response.getWriter();			
			
			TextWriter out=new HttpTextWriter(writer, request.getSession());
			// The locale is the configured default when one is set, otherwise the browser's; e.g.
			// a null default with a request locale of fr_FR renders in French.
			pageRenderer.render(param, 
			                    (config.getDefaultLocale() != null) ? 
			                        config.getDefaultLocale() : request.getLocale(),
			                    out,
			                    new RenderParameters(RenderCompatibility.EXCEL), 
			                    new ServletStreamLoader(this.getServletContext()));
			response.flushBuffer();
		}
		catch(Exception t){
			ElvoNoLogger.error("Excel Servlet", t);
			t.printStackTrace();
			PrintWriter errorOut = new PrintWriter(writer != null ? writer : response.getWriter());
			errorOut.print(t.getMessage());
			errorOut.flush();
		}
	}
}
