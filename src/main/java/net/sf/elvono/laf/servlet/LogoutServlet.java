/*
 * Logs a user out on GET: if an existing session is found, its pid is read, the session is
 * invalidated and that process is ended; then the request is logged out, 401 is set, and a
 * redirect to the server root may follow. The process manager comes from ControllerServlet via
 * setControllerServlet and is null until then.
 */
package net.sf.elvono.laf.servlet;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.elvono.engine.ProcessManager;

/** 
 * Servlet de déconnexion de <i>Converse</i>.
 */
public class LogoutServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static ProcessManager processManager = null;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		String root = request.getScheme()+"://"+request.getServerName();
		boolean needPort = true;
		// The port is omitted only for http on 80 and https on 443; https on 8443 gives a root
		// ending in :8443/.
		if ("http".equalsIgnoreCase(request.getScheme()) && 80 == request.getServerPort() 
				|| "https".equalsIgnoreCase(request.getScheme()) && 443 == request.getServerPort()){
			needPort = false;
		}
		if (needPort){
			root+=":"+request.getServerPort();
		}
		root+="/";
		
		Principal ppal = request.getUserPrincipal();
		boolean redirect = null == ppal && "true".equals(request.getParameter("redirect"));
		
		if (null != session && !session.isNew()){
			// The pid is read first because an invalidated session rejects attribute access.
			String pid = (String) session.getAttribute("pid");
			session.invalidate();
			ProcessManager mgr = getLocalProcessManager();
			if (null!=mgr && null != pid){
				mgr.end(pid);
			}
			request.logout();
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			if (redirect){
				response.sendRedirect(root);
			}
			return;
		}
		request.logout();
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		if (redirect){
			response.sendRedirect(root);
		}
	}
	protected ProcessManager getLocalProcessManager(){
		return processManager;
	}
	public static void setControllerServlet(ControllerServlet controllerServlet){
		processManager = controllerServlet.getLocalProcessManager();
	}
}
