/*
 * Answers tooltip requests with an HTML fragment. The id parameter is split on X into component
 * name, process id and task id, and checkAndGetProcess resolves the process. The component is
 * found in the top container of the process's last task, and that task's current conversation
 * supplies the tooltip container. It is rendered in the JVM default locale, leaving out CSS,
 * buttons, forms, frames, background images and alternating list colours.
 */
package net.sf.elvono.extensions.servlet;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.servlet.ControllerServlet;
import net.sf.elvono.laf.servlet.HttpTextWriter;

public class TooltipServlet extends ControllerServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    	
        response.setContentType("text/html; charset=UTF-8");
        request.setCharacterEncoding("utf-8");
        HttpTextWriter out=new HttpTextWriter(response.getWriter(), request.getSession());
        // id is "<component>X<pid>X<tid>"
        String id = request.getParameter("id");
        // For example "fieldX12X3" gives component "field", pid "12" and tid "3"; the two later
        // next() calls run in argument order, pid before tid.
        Scanner s = new Scanner(id).useDelimiter("X");
        String component=s.next();
        try{
	        net.sf.elvono.engine.Process process=checkAndGetProcess(request,s.next(),s.next());
	        if(process!=null){
		        WContainer container = process.getLastTask().getComponent().getTopParent();
		        WComponent field = WComponentUI.getField(container, component);
		        WContainer c=process.getLastTask().getCurrentConversation().tooltipOn(field);
		        // When the conversation offers no tooltip, the response is flushed with an empty
		        // body.
		        if(c!=null){
		        	RenderParameters type = buildRenderParameters(request, config);
		        	type=type.addOption(RenderOptions.IgnoreCss, RenderOptions.IgnoreButtons, RenderOptions.IgnoreForm, RenderOptions.IgnoreBackGroundImage, RenderOptions.IgnoreFrame, RenderOptions.IgnoreListMultiColor);
		        	getLocalPageRenderer().render(
		        			c, 
		        			Locale.getDefault(), 
		        			out,
		        			type, 
		        			new ServletStreamLoader(this.getServletContext()));
		        }
	
	            response.flushBuffer();
	        }else{
	        	out.writeln("Undef process");
	        	response.flushBuffer();
	        }
        }catch(Exception t){
			ElvoNoLogger.error("TooltipServlet", t);
			throw new ServletException(t);
		}
        
    }
	
	private net.sf.elvono.engine.Process checkAndGetProcess(HttpServletRequest request, String pid, String tid) {
		Principal userPrincipal = request.getUserPrincipal();
		
		
		if(ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Perform request for " + userPrincipal);
		// The request's parameter map is read-only, so it is copied before pid and tid are
		// overwritten.
		Map<String, String[]> parameters =new HashMap<String, String[]>(request.getParameterMap());
	
		// replace tid & pid by the values taken from the id parameter
		parameters.put("tid", new String[]{tid});
		parameters.put("pid", new String[]{pid});
		
		// The page decoder builds TaskInfo from the patched map, and its pid, not the raw one, is
		// what gets validated.
		TaskInfo taskInfo = getLocalPageDecoder().getTaskInfo(parameters);
		if(ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Using PID " + taskInfo.getPid() + " for " + userPrincipal);

		pid = taskInfo.getPid();
		// An invalid pid is replaced by the pid stored in the session when there is one; otherwise
		// the session is discarded and the lookup goes on with a null pid.
		if(isPidInvalid(request, pid)){
			if(ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Invalid PID " + pid);

			String sessionPid = (String) request.getSession().getAttribute("pid");
			if (sessionPid != null) {
				if(ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Replace PID with " + sessionPid);
				
				// replace the user request's PID with the session's one
				taskInfo.setPid(sessionPid);
				pid=sessionPid;
			}
			else {
				if(ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Invalidate Session");
				request.getSession().invalidate();
				// A new session is opened right away, so later getSession calls in this request
				// get a live one.
				request.getSession(true); 				
				taskInfo.setPid(null);
				pid=null;
			}
		}		
		
		return getLocalProcessManager().getProcess(pid);
	}

}
