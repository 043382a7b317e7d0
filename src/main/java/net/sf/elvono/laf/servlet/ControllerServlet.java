package net.sf.elvono.laf.servlet;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.manifest.ManifestReader;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.engine.ErrorTask;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.engine.Task;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.InvalidTidException;
import net.sf.elvono.exceptions.NoSuchConversationMethodException;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.servlet.AbstractPresentationConfig;
import net.sf.elvono.extensions.servlet.PresentationConfigLookup;
import net.sf.elvono.extensions.servlet.ServletStreamLoader;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.Theme;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.security.UserPrincipal;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Servlet principal de <i>Converse</i>.
 */
public class ControllerServlet extends HttpServlet {

	static final long serialVersionUID = 3257286924480559410L;
	/**
	 * These are static, so every instance of this servlet shares one decoder, one renderer and one
	 * process manager. LogoutServlet also receives the same process manager.
	 */
	private static PageDecoder pageDecoder = null;
	private static PageRenderer pageRenderer = null;
	private static ProcessManager processManager = null;
	public static void setManifestReader(ManifestReader manifest){
		manifestReader = manifest;
	}
	/**
	 * Lazily reads the manifest, from the servlet context when available,
	 * otherwise from the page renderer's class path.
	 */
	public static ManifestReader getManifestReader(){
		// The manifest is read on first use only. If neither the servlet context nor the page
		// renderer is set yet, this returns null and the next call tries again.
		if (manifestReader == null){
			if (defaultServletContext != null){
				manifestReader = new ManifestReader(defaultServletContext.getResourceAsStream("/META-INF/MANIFEST.MF"));
			} else if (pageRenderer != null){
				manifestReader = new ManifestReader(pageRenderer.getClass().getResourceAsStream("/META-INF/MANIFEST.MF"));
			}
		}
		return manifestReader;
	}
	private static ManifestReader manifestReader;
	private static ServletContext defaultServletContext;
	protected AbstractPresentationConfig config;
	private String servletContextPath;
	/**
	 * {@inheritDoc}
	 * Servlet hook is intercepted here to avoid the ElvoNo servlet to be called for images and css
	 * like resources.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uri = request.getRequestURI();
		
		// Favicon requests get a 404 before any session or process is touched.
		if ("/favicon.ico".equals(uri)){
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		String path = servletContextPath;
		// A root context path "" becomes "/" so it can match the request URI "/". For context
		// "/app", only "/app" itself and URIs starting with "/app/menu" are handled; any other URI
		// gets a 404. Before init sets the path, it is null and every URI passes.
		String menuPath = path == null ? "" : path + "/menu";
		if ("".equals(path)){
			path = "/";
		}
		
		if (path != null && uri != null 
				&& !path.equals(uri) && !uri.startsWith(menuPath)){
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			Log.getCurrent().error("ControllerServlet should not handle this request: " + uri);
			return;
		}
		service(request, response, request.getUserPrincipal());
	}
	protected void service(HttpServletRequest request, HttpServletResponse response, Principal userPrincipal) throws ServletException, IOException{
		// The encoding must be set before any parameter is read, or the container decodes
		// parameters with its own default.
		request.setCharacterEncoding("UTF-8");
		Task task = null;
		try {
			Log.putInfo(userPrincipal != null ? userPrincipal.getName() : "");
			// Creates the session up front, so the later getSession() calls and the "pid"
			// attribute all refer to the same session.
			request.getSession(true);
			task = performRequest(request, userPrincipal);
			// A null task means no process could be resumed or begun, and that is handled as a
			// logout.
			if (task == null){
				logout(request, response);
			} else {
				renderTask(request, response, task, getLocale(request, task.getPid()));
			}
		} catch (NoSuchConversationMethodException e) {
			traceException(request, response, e);
		} catch (ConversationException e) {
			// When the conversation error wraps a cause, the cause is what is shown to the user.
			if (e.getCause() == null){
				traceException(request, response,e);
			} else {
				traceException(request, response,e.getCause());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		} finally {
			// taskEnd runs whether rendering succeeded or failed. Its own failures are printed and
			// swallowed so they never replace the exception already in flight.
			if (task != null) {
				try {
					task.taskEnd();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	protected void renderTask(HttpServletRequest request, HttpServletResponse response, Task task, Locale locale) throws IOException{
		long time = 0;
		if (ElvoNoLogger.DEBUG_PERFORMANCE) time = System.currentTimeMillis();
		// The next request must carry this same pid, because isPidInvalid compares the incoming
		// pid against this session attribute.
		request.getSession().setAttribute("pid", task.getPid());
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		HttpTextWriter htw = new HttpTextWriter(response.getWriter(),request.getSession());
		htw.setPid(task.getPid());
		htw.setTid(task.getTid());
		TextWriter out = htw;
		/*
		 * Render parameters
		 */
		RenderParameters renderParam = buildRenderParameters(request, config);
		
		getLocalPageRenderer().render(task, locale, out, renderParam, new ServletStreamLoader(getServletContext()));
		
		response.getWriter().flush();
		if (ElvoNoLogger.DEBUG_PERFORMANCE) 
			ElvoNoLogger.debugPerformance(System.currentTimeMillis()-time, this.getClass().getSimpleName(), "render task");
	}
	/**
	 * Build the right RenderParameters for the current request 
	 */
	public static RenderParameters buildRenderParameters(HttpServletRequest request, AbstractPresentationConfig config){
		// A missing User-Agent header becomes "", so no browser check matches and the
		// compatibility stays VERY_HIGHT.
		String userAgent = request.getHeader("User-Agent") == null ? "" : request.getHeader("User-Agent").toLowerCase();
		RenderOptions additionalOption = null;
		RenderCompatibility c = RenderCompatibility.VERY_HIGHT;
		if (userAgent.indexOf("msie 5") != -1){
			c = RenderCompatibility.MEDIUM;
			additionalOption = RenderOptions.IEBrowser;
		} else if (userAgent.indexOf("msie 6") != -1){
			c = RenderCompatibility.HIGHT;
			additionalOption = RenderOptions.IEBrowser;
		} else if (userAgent.indexOf("msie 7") != -1){
			c = RenderCompatibility.HIGHT;
			additionalOption = RenderOptions.IEBrowser;
		} else if (userAgent.indexOf("msie 8") != -1){
			c = RenderCompatibility.SUPER_HIGHT;
			additionalOption = RenderOptions.IEBrowser;
		}
		// Mobile checks run after the desktop checks and override them. For example, "msie 7 ...
		// windows phone" ends as MOBILE with the IE option.
		if (userAgent.indexOf("msiemobile")!=-1){
			c = RenderCompatibility.MOBILE;
			additionalOption = RenderOptions.IEBrowser;
		} else if (userAgent.indexOf("windows phone")!=-1){
			additionalOption = RenderOptions.IEBrowser;
			c = RenderCompatibility.MOBILE;
		} else if (userAgent.indexOf("android")!=-1){
			c = RenderCompatibility.MOBILE_HIGHT;
		} else if (userAgent.indexOf("android")!=-1){
			c = RenderCompatibility.MOBILE_HIGHT;
		}
		
		// An "rc" parameter overrides the detected compatibility. An unknown code is logged, and a
		// null lookup result keeps the detected value.
		String comp = request.getParameter("rc");
		if (comp != null){
			try {
				RenderCompatibility cc = RenderCompatibility.findByCode(comp);
				if (cc != null) c = cc;
			} catch (Exception e){
				ElvoNoLogger.error("render parameter "+comp + " unknown");
			}
		}
		Theme theme = null;
		// Theme.valueOf needs the exact enum constant name, case included. Any other value is
		// logged and the config's default theme is kept.
		String tm = request.getParameter("tm");
		if (tm != null){
			try {
				theme = Theme.valueOf(tm);
			} catch (Exception e){
				ElvoNoLogger.error("theme parameter "+tm + " unknown");
			}
		}
		// Defaults are chosen from the compatibility level first, and then the theme and browser
		// option are applied on top.
		RenderParameters renderParam = config.getDefaultRenderParameters(c);
		renderParam.setConfig(config);
		if (theme != null){
			renderParam.setTheme(theme);
		}
		if (additionalOption != null){
			renderParam.addOption(additionalOption);
		}
		return renderParam;
	}
	private void traceException(HttpServletRequest request, HttpServletResponse response, Throwable e) throws IOException {
		net.sf.elvono.engine.Process process = getLocalProcessManager().getProcess(
				getLocalPageDecoder()
				.getTaskInfo(new HashMap<String, String[]>(request.getParameterMap()))
				.getPid());
		// If the process still has a last task, the error is attached to it and that page is
		// rendered again. Otherwise a standalone ErrorTask is rendered, in the configured locale
		// or else the request locale.
		if (process != null && process.getLastTask() != null) {
			Task task = process.getLastTask();
			task.setErrorSystem(e);
			renderTask(request, response, task, getLocale(request, process.getPid()));
		} else {
			Task task = new ErrorTask(e);
			renderTask(request, response, task, config.getDefaultLocale() != null ? config.getDefaultLocale() : request.getLocale());
		}
	}
	/** 
	 * Définit une gestionnaire de processus à la fois côté
	 * <i>holder</i> et côté <i>helper</i>.
	 */
	protected final ProcessManager getLocalProcessManager() {
		// When the manager is first created, this servlet is also handed to LogoutServlet so both
		// servlets use the same process manager.
		synchronized (ControllerServlet.class) {
			if (processManager == null) {
				processManager = newProcessManager();
				LogoutServlet.setControllerServlet(this);
			}
			return processManager;
		}
	}
	
	protected final PageDecoder getLocalPageDecoder(){
		if (pageDecoder == null){
			pageDecoder = newPageDecoder();
		}
		return pageDecoder;
	}

	protected final PageRenderer getLocalPageRenderer(){
		if (pageRenderer == null){
			pageRenderer = newPageRenderer();
		}
		return pageRenderer;
	}
	/** 
	 * Effectue la déconnexion de la session utilisateur.
	 * @param req La requête entrante.
	 * @param res La réponse retournée.
	 * @throws IOException
	 */
	private void logout(HttpServletRequest req,HttpServletResponse res) throws IOException {
		Log.getCurrent().info("Logout user");
		// The session is dropped before the response is sent back to the same URL, so the next
		// request there arrives without a pid in its session.
		req.getSession().invalidate();
		res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		res.sendRedirect(req.getRequestURL().toString());
	}
	/*
	 * Wrapper class containing the http request parameters. It includes a
	 * parameter Map as well as a map of files.
	 */
	public static class ParamsInRequest {
		/*
		 * Request paramerters with files removed
		 */
		private final Map<String, String[]> parameterMap;
		/*
		 * Request parameters containing only the files
		 */
		private final Map<String, FileItem> fileItems;
		public ParamsInRequest(Map<String, String[]> parameterMap, Map<String, FileItem> fileItems) {
			this.fileItems = fileItems;
			this.parameterMap = parameterMap;
		}
		public Map<String, String[]> getParameterMap() {
			return parameterMap;
		}
		public Map<String, FileItem> getFileItems() {
			return fileItems;
		}
	}
	protected ParamsInRequest getParamsInRequest(HttpServletRequest req) throws ConversationException {
		// For a non-multipart request the parameters are a copy of the request's, and fileItems
		// stays null, so callers must handle null.
		Map<String, String[]> parameterMap = new HashMap<String, String[]>(req.getParameterMap());
		Map<String, FileItem> fileItems = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(req);
		if (isMultipart) {
			try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload fileUpload = new ServletFileUpload(factory);
				List<FileItem> items = null;
				// For multipart requests, parameters come only from the parsed body. Each form
				// field becomes a one-element array decoded as UTF-8, and a repeated field name
				// keeps its first value, as in a plain form post.
				parameterMap = new HashMap<String, String[]>();
				fileItems = new HashMap<String, FileItem>();
				items = fileUpload.parseRequest(req);
				for (FileItem item : items) {
					if (item.isFormField()) {
						parameterMap.putIfAbsent(item.getFieldName(), new String[] { item.getString("UTF-8") });
					} else {
						// Zero-size file parts are skipped. A repeated file field name keeps its
						// last item.
						if (item.getSize() > 0) {
							fileItems.put(item.getFieldName(), item);
						}
					}
				}
			} catch (Throwable t) {
				ElvoNoLogger.error("ControllerServlet : Failed to initialize parameterMap for a multipart form", t);
				throw new ConversationException(t);
			}
		}
		return new ParamsInRequest(parameterMap, fileItems);
	}
	
	/** 
	 * Effectue la requête demandée par l'utilisateur.
	 * Analyse les demandes de clic et appelle le gestionnaire de processus <i>helper</i>.
	 * @param request La requête entrante.
	 * @param userPrincipal L'utilisateur courant.
	 * @return La tâche en cours.
	 */
	private Task performRequest(HttpServletRequest request, Principal userPrincipal) throws ConversationException {
		Task task;
		long time = 0;
		if (ElvoNoLogger.DEBUG_PERFORMANCE) time = System.currentTimeMillis();
		if (ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Perform request for "+userPrincipal);
		ParamsInRequest params = getParamsInRequest(request);
		/* 
		 * Construction de la tache par l'interface graphique.
		 * La classe TaskInfo contient l'identifiant de la tache 
		 * 	ainsi que l'identifiant du clic utilisateur s'il y en a un.
		 * La méthode getTaskInfo construit un objet TaskInfo en utilisant les 
		 * informations contenues dans l'objet Map<String, String[]> renvoyé par "getParamsInRequest".
		 */
		TaskInfo taskInfo = getLocalPageDecoder().getTaskInfo(params.getParameterMap());
		if (ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Using PID "+taskInfo.getPid()+" for "+userPrincipal);
		boolean newSession = false;
		String pid = taskInfo.getPid();
		// If the request's pid is missing or differs from the session's, taskInfo and the lookup
		// take the session pid. If the session has no pid either, the session is replaced and pid is
		// cleared so that a new process begins.
		if (isPidInvalid(request, pid)) {
			if (ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Invalid PID "+pid);
			String sessionPid = (String) request.getSession().getAttribute("pid");
			if (sessionPid != null){
				if (ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Replace PID with "+sessionPid);
				taskInfo.setPid(sessionPid);
				pid = sessionPid;
			} else {
				if (ElvoNoLogger.DEBUG_SERVLET) ElvoNoLogger.debugServlet("Invalidate Session");
				request.getSession().invalidate();
				request.getSession(true);
				newSession = true;
				taskInfo.setPid(null);
				pid = null;
			}
		}
		net.sf.elvono.engine.Process process = getLocalProcessManager().getProcess(pid);
		task = (process != null ? process.getLastTask() : null );
		if (task != null) {
			// A task is resumed only when a button was clicked on the page of the current task. A
			// tid from another page marks the task with an error, unless the task is delayed.
			if (taskInfo.getButtonId() != null && task.getTid().equals(taskInfo.getTid())) {
				task = resumeTask(request, params, taskInfo, task);
			} else if (!task.isDelayed()) {
				task.setErrorSystem(new InvalidTidException("invalidTid"));
			}
		} else {
			// The user agent is passed lowercased, or as "" when the header is absent.
			task = getLocalProcessManager().begin(userPrincipal, request.getRemoteAddr(), 
					(request.getHeader("User-Agent") == null ? "" : request.getHeader("User-Agent").toLowerCase()), 
					request.getRemoteUser(), params.getParameterMap());
		}
		if (ElvoNoLogger.DEBUG_PERFORMANCE) ElvoNoLogger.debugPerformance(System.currentTimeMillis()-time,
				this.getClass().getSimpleName(), "build task");
		return task;
	}
	/** 
	 * Détermine la langue de l'utilisateur.
	 * @param request La requête entrante.
	 * @param pid L'identifiant du processus de l'utilisateur.
	 * @return La langue de l'utilisateur.
	 */
	protected Locale getLocale(HttpServletRequest request, String pid) {
		net.sf.elvono.engine.Process process = getLocalProcessManager().getProcess(pid);
		Locale locale = request.getLocale();
		// A configured default locale wins over the browser's locale and also becomes the JVM-wide
		// default Locale.
		if (config.getDefaultLocale() != null){
			locale = config.getDefaultLocale();
			Locale.setDefault(locale);
		}
		if (process == null){
			Log.getCurrent().error("Process should not be null for "+pid);
			return locale;
		}
		// The process principal must be a UserPrincipal. It receives the chosen locale as its
		// default, and its own locale is what gets returned.
		UserPrincipal principal = (UserPrincipal) process.getPrincipal();
		if (principal == null) return locale;
		principal.setDefaultLocale(locale);
		return principal.getLocale();
	}
	/** 
	 * Récupère la tâche demandée par l'utilisateur.
	 * @param request La requête entrante.
	 * @param parameters La liste des paramètres de la requête.
	 * @param taskInfo L'identifiant de la tâche.
	 * @param task La tâche actuelle.
	 * @return La tâche demandée.
	 */
	protected Task resumeTask(HttpServletRequest request, ParamsInRequest parameters, TaskInfo taskInfo, Task task)
			throws ConversationException {
		Button button = getLocalPageDecoder().decodeField(taskInfo.getButtonId(), task.getComponent(), 
				parameters, getLocale(request, task.getPid()));
		task = getLocalProcessManager().resume(task, button.getParent(), button);
		return task;
	}
	/** 
	 * Vérifie si le pid de l'utilisateur est valide.
	 * @param request La requête entrante.
	 * @param pid L'identifiant du processus de l'utilisateur.
	 */
	protected boolean isPidInvalid(HttpServletRequest request, String pid) {
		// A null pid is always invalid. Any other pid must equal the session's "pid" attribute,
		// which renderTask sets.
		if (pid == null) return true;
		return !pid.equals(request.getSession().getAttribute("pid"));
	}
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		// The config must be loaded first, because the renderer and process-manager factories read
		// from it. runAtStartup runs last, after the AbstractConversation statics are set.
		loadConfig(servletConfig);
		defaultServletContext = servletConfig.getServletContext();
		// Published in the servlet context under "controller". destroy() removes it.
		servletConfig.getServletContext().setAttribute("controller", this);
		servletContextPath = servletConfig.getServletContext().getContextPath();
		AbstractConversation.streamLoader = new ServletStreamLoader(getServletContext());
		AbstractConversation.pageRenderer = getLocalPageRenderer();
		AbstractConversation.config = config;
		
		config.runAtStartup();
	}
	private void loadConfig(ServletConfig servletConfig) throws ServletException {
		config = PresentationConfigLookup.loadFromServletConfig(servletConfig);
	}
	
	protected final void startup(){}
	
	protected PageDecoder newPageDecoder(){
		return config.getPageDecoder();
	}
	
	protected PageRenderer newPageRenderer(){
		return config.getPageRenderer();
	}
	protected ProcessManager newProcessManager(){
		return config.newProcessManager();
	}
	@Override
	public void destroy() {
		getServletContext().removeAttribute("controller");
		ElvoNoLogger.warn("Stopping "+config.getApplicationName());
		// All processes end before super.destroy(). runAtShutdown runs last.
		getLocalProcessManager().endAll();
		super.destroy();
		config.runAtShutdown();
	}
}
