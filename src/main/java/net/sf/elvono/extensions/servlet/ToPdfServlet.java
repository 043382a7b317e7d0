/*
 * Streams a PDF held as a byte array in the HTTP session back to the browser. It picks the
 * attribute by the name request parameter and declares its exact length.
 */
package net.sf.elvono.extensions.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvono.components.ElvoNoLogger;

public class ToPdfServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {	
		Writer writer = null;
		try {			
			String name = request.getParameter("name");
			if (name == null)
				return;
			byte[] param= (byte[]) request.getSession().getAttribute(name);
						
		  	response.setContentType("application/pdf");
		  	response.setCharacterEncoding("UTF-8");
		  	// A missing attribute makes this length lookup fail, so the catch block logs it and
		  	// answers 500 while the response is still uncommitted.
		  	response.setContentLength(param.length);
			
			ServletOutputStream out= response.getOutputStream();
			out.write(param);
			response.flushBuffer();
		}
		catch(Exception t){
			ElvoNoLogger.error("PDF Servlet", t);
			t.printStackTrace();
			if (writer != null)
				new PrintWriter(writer).print(t.getMessage());
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
