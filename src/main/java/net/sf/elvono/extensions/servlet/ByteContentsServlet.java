/*
 * Sends a ByteContents object stored in the HTTP session under the name given by the "name"
 * parameter. It writes the object's bytes, or lets its content supplier write to the output
 * stream, using the object's MIME type. A missing name, a missing attribute or an object with
 * neither bytes nor supplier produces a short text message instead. On failure, the exception
 * message goes to whichever writer or stream was already opened.
 */
package net.sf.elvono.extensions.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.servlet.HttpTextWriter;

public class ByteContentsServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// These record which response channel has been obtained. The error path must reuse it,
		// because the servlet API throws IllegalStateException when getWriter and getOutputStream
		// are both called.
		Writer writer = null ;
		OutputStream stream = null ;
		try{
			String name = request.getParameter("name");
			if( name == null){
				writer = response.getWriter(); 
				TextWriter out = new HttpTextWriter(writer, request.getSession());
				out.write("Name is not defined");
				response.flushBuffer();
				return ;
			}

			ByteContents image = (ByteContents) request.getSession().getAttribute(name);
			if( image == null){
				response.setContentType("text/plain; charset=UTF-8");
				response.setHeader("X-Content-Type-Options", "nosniff");
				writer = response.getWriter(); 
				TextWriter out = new HttpTextWriter( writer, request.getSession());
				out.write(name+" is not in session");
				response.flushBuffer();
				return ;
			}
			
			byte[] contents = image.getContents() ;
			ByteContents.ContentSupplier contentSupplier = image.getContentSupplier() ;
			// With neither bytes nor a supplier there is nothing to send, so the client is asked
			// to retry.
			if( null == contents && null == contentSupplier){
				writer = response.getWriter(); 
				TextWriter out = new HttpTextWriter( writer, request.getSession());
				out.write("Memory was cleared before an outofmemory error. Please retry");
				response.flushBuffer();
				return ;
			}
			
			response.setContentType(image.getMimeType());
			response.setCharacterEncoding("UTF-8") ;

			ServletOutputStream out = response.getOutputStream();
			stream = out ;
			// A byte array takes precedence and sets Content-Length. Supplier output is streamed
			// with no declared length.
			if( null != contents){
				response.setContentLength(contents.length);
				out.write(contents);
			}else if( null != contentSupplier ) {
				contentSupplier.writeContentTo(out);
			}
			
			response.flushBuffer();
		}catch(Exception t){
			ElvoNoLogger.error("ByteContentsServlet",t);					
			t.printStackTrace();
			PrintWriter printWriter;
			if( null != writer ) {
				printWriter = new PrintWriter(writer) ;
			} else if( null != stream ) {
				printWriter = new PrintWriter(new OutputStreamWriter(stream,StandardCharsets.UTF_8)) ;
			} else {
				// No channel was opened before the failure, so the message goes to a new writer.
				printWriter = new PrintWriter(response.getWriter()) ;
			}		
			printWriter.print(t.getMessage());		
			printWriter.flush();
		}
	}

}
