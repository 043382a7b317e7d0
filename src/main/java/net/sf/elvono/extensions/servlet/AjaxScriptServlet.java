/*
 * Handles Ajax POST requests sent by a button on a page and answers with JavaScript that updates
 * the page. It finds the process from the request's pid and the clicked button from the
 * ajax_button_oid parameter. It then decodes submitted values and uploaded files into the page's
 * editable fields, and also into a proxy object when the button's listener supplies a proxy
 * factory. The listener runs only if no decoded field reported errors. The reply holds replacement
 * script for each output component, show or hide calls, any extra listener script, and a final
 * initReadyServlet call. Calls for the same process are serialised by locking the process object.
 */
package net.sf.elvono.extensions.servlet;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvono.components.AbstractActionCommand_Ajax;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.WFileUpload2;
import net.sf.elvono.components.primitives.ajax.ICacheableAjaxField;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.ajax.IHideableAjaxField;
import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.actions.ajax.ActionCommand_Ajax;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.Builders;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.processor.AjaxContext;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.CascadingBundleFactory;
import net.sf.elvono.laf.primitives.WFileUploadComponentUI;
import net.sf.elvono.laf.primitives.ajax.IAjaxFieldUI;
import net.sf.elvono.laf.servlet.ControllerServlet;
import net.sf.elvono.laf.servlet.HttpTextWriter;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

import org.apache.commons.fileupload.FileItem;

/**
 * Ce servlet traite les requetes en POST comme des requetes Ajax et renvoie le code javascript
 * de mise a jour des champs. Les requetes GET sont ignorees.
 */
public class AjaxScriptServlet extends ControllerServlet  {
	static final long serialVersionUID= 1L;
	/**
	 * Name of the request parameter that holds the oid of the button which triggered the Ajax
	 * call.
	 */
	public static final String BUTTON_OID = "ajax_button_oid";
	static final public boolean DEBUG_AJAX = false ;
	
	
	/**
	 * Text writer whose escaping can be switched on or off between writes. Fixed JavaScript
	 * fragments go out as they are, while rendered HTML is escaped so it can sit inside a
	 * single-quoted JavaScript string literal.
	 */
	private static class AjaxTextWriter extends HttpTextWriter {
		/**
		 * Escaping is off by default, and callers switch it on around each rendered value.
		 */
		private boolean 	escape = false ;
		
		public AjaxTextWriter(Writer out, HttpSession session) {
			super(out, session);
		}

		private static String escape(String text) {
			// Backslashes are doubled first, so the backslashes added next for quotes and line
			// breaks are not doubled again. Example: a'b becomes a\'b, and a\ becomes a\\.
			text = text.replace("\\", "\\\\");
			text = text.replace("'", "\\'");
			text = text.replace("\n", "\\n");
			text = text.replace("\r", "\\r");
			return text ;
		}
		
		public void write(String text) {
			// A null text is written as an empty string.
			if(text == null)
				text = "";
			
			text = escape ? escape(text) : text ;
			super.write(text);
		}		
		
		public void setEscape(boolean escape){
			this.escape = escape ;
		}
		
	}

	

	protected void service(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException{
		// GET requests return with an empty body.
		if( "GET".equals(request.getMethod())){
			return ;
		}
		
		// The content type, with its charset, is set before getWriter is called, so the writer
		// encodes in UTF-8. The request encoding is set before any parameter is read.
		response.setContentType("text/html; charset=UTF-8");
		request.setCharacterEncoding("utf-8");		
		AjaxTextWriter out = new AjaxTextWriter(response.getWriter(), request.getSession());
		

		try{
			ParamsInRequest params = getParamsInRequest(request);
			net.sf.elvono.engine.Process process = checkAndGetProcess(request, params);
			// When no process is found, the request ends with an empty response.
			if (null == process){
				return ;
			}
			

			// Ajax calls for one process change shared component and listener state, so locking
			// the process lets only one of them run at a time.
			synchronized (process) {
				doService(request, response, out, params, process);
			}

		}catch(Exception t) {
			ElvoNoLogger.error("AjaxScriptHandlerServlet", t);
			throw new ServletException(t);
		}

	}

	
	private void doService(HttpServletRequest request, HttpServletResponse response, AjaxTextWriter out,
			ParamsInRequest params, net.sf.elvono.engine.Process process) throws Exception {
		
		String[] ajaxButtons = params.getParameterMap().get(BUTTON_OID) ;
		// Only the first value is used. A missing parameter gives a null oid.
		String ajaxButtonOid = ajaxButtons == null ? null : ajaxButtons[0] ;
		
		// The search starts from the top parent of the last task's component, so a button anywhere
		// in the page tree can be found.
		WContainer container = process.getLastTask().getComponent().getTopParent();
		Button ajaxButton = (Button) WComponentUI.getField(container, ajaxButtonOid);
		// An unknown button oid ends the request with an empty response.
		if( ajaxButton == null){
			return ;
		}
		
		ActionListener_Ajax ajax_Listener = getActionListener_Ajax(ajaxButton);		
		

		// Both lists are cleared before the inputs are decoded and the action runs, so they end up
		// holding only what this call registers.
		ajax_Listener.clearOutputComponents();
		ajax_Listener.clearHideableComponents();
		// The proxy is null unless the listener is an AbstractActionCommand_Ajax. This null value
		// chooses between the two ways of running the action below.
		Object proxy = newProxy(ajax_Listener);

		// reaffectation des valeurs aux champs de saisie
		boolean isRequestValid = setupInputComponentsValues(request, container, 
				ajax_Listener, proxy, process.getPid(), params);
		
		if(isRequestValid){
			// Apres la reaffectation, il y a eu la validation de la requete propre au composant
			// (par exemple une date conforme a son format).
			// Si la requete est valide, on execute maintenant l'action.
			if(proxy != null){
				// The event's source is the button's parent, and the event carries the process's
				// current conversation.
				ActionEvent event = new ActionEvent(ajaxButton.getParent(), process.getCurrentConversation());
				AbstractActionCommand_Ajax<Object> command = (AbstractActionCommand_Ajax<Object>)ajax_Listener ;
				command.actionPerformed(event, proxy);
			}else{
				// listener sans proxy : appel direct
				ajax_Listener.actionPerformed();
			}			
		}
				
		// Output components are rendered whether or not the request was valid.
		renderOutputComponents(request, out, ajax_Listener, proxy, process.getPid());
		renderHiddenState(out, ajax_Listener);
		if(ajax_Listener.additionalJavaScript() != null)
			out.write(ajax_Listener.additionalJavaScript().getResultingCodeJavascript());


		// Builds a JavaScript array literal of the container oids refreshed by this response, for
		// example ['a', 'b'].
		StringBuilder oids = new StringBuilder() ;
		oids.append("[") ;
		for (WComponent ajaxField : CollectionUtils.nonNull(ajax_Listener.getOutputComponents())) {
			String valueContainerOid = WComponentUI.generateFieldValueOid(ajaxField);
			oids.append("'").append(valueContainerOid).append("', ") ;
		}

		// For each list, this walks up the parents to the nearest PersistantSetField or WPanel.
		// That is the same container renderOutputComponents replaced for the list.
		for (PersistantSetFieldList fieldList : CollectionUtils.nonNull(ajax_Listener.getListComponentsInOutput())) {
			WComponent component =  (WComponent)fieldList ;
			boolean isFieldToReplace = false ;
			while (!isFieldToReplace){
				component = component.getParent() ;
				isFieldToReplace = (component instanceof PersistantSetField) || (component instanceof WPanel) ;
			}
			if(isFieldToReplace) {
				String valueContainerOid = WComponentUI.generateFieldValueOid(component);
				oids.append("'").append(valueContainerOid).append("', ");
			}			
		}
		// Removes the trailing ", " after the last entry. With no entries the buffer holds only
		// "[", so the result is [].
		if( oids.length() > 1 )
			oids.setLength(oids.length() - 2) ;
		
		oids.append("]") ;
		// The main writer's escaping is never switched on, so this call is written as it is.
		out.write("initReadyServlet("+oids+");") ;
		response.flushBuffer();
	}
	
	
	/**
	 * Writes hideEl or showEl for each hideable component, following its current isHidden state.
	 * The element is addressed by the hider oid that its look-and-feel UI generates.
	 */
	private void renderHiddenState(AjaxTextWriter out, ActionListener_Ajax ajax_Listener) {
		if(ajax_Listener.getHideableComponents() != null){
			for (IHideableAjaxField hideableAjaxField : ajax_Listener.getHideableComponents()) {
				String fieldHiderOid = LookAndFeel.getInstance().getUI(hideableAjaxField).generateFieldHiderOid(hideableAjaxField) ;
				if(hideableAjaxField.isHidden()){
					out.write("hideEl('"+fieldHiderOid+"');") ;
				}else{
					out.write("showEl('"+fieldHiderOid+"');") ;
				}				
			}
		}
	}
	
	
	/**
	 * Only AbstractActionCommand_Ajax listeners get a proxy, built by their own proxy factory for
	 * the command's class. Other listeners get null.
	 */
	private Object newProxy( ActionListener_Ajax ajax_Listener){
		Object result = null;
		if(ajax_Listener instanceof AbstractActionCommand_Ajax){
			AbstractActionCommand_Ajax<Object> action = (AbstractActionCommand_Ajax<Object>)ajax_Listener;
			ActionListener_Ajax.IProxyFactory<Object> proxyF = action.getProxyFactory() ;
			result = proxyF.newProxyInstance(action.getClazz()) ;
		}
		return result ;
	}
	
	/**
	 * Each output component is rendered into its own buffer first, so a cacheable field can
	 * compare the full script with the last one it sent. Only IEditableAjaxField components
	 * produce script. Lists are then refreshed by replacing their enclosing set field or panel.
	 */
	private void renderOutputComponents(HttpServletRequest request, AjaxTextWriter realOut, ActionListener_Ajax ajax_Listener, 
				Object proxy, String pid) throws Exception {
		for (WComponent ajaxField : CollectionUtils.nonNull(ajax_Listener.getOutputComponents())) {
			StringWriter stringWriter = new StringWriter();
			AjaxTextWriter out = new AjaxTextWriter(stringWriter, request.getSession()) ;
			String valueContainerOid = WComponentUI.generateFieldValueOid(ajaxField);
			if( ajaxField instanceof IEditableAjaxField){
				IEditableAjaxField aField = (IEditableAjaxField) ajaxField;				
				if( aField instanceof WModelField<?>){
					WModelField<?> modelField = (WModelField<?>)  aField;
					Model<?> model = modelField.getModel() ;
					
					// For property models, the allowed values are recomputed before rendering, so
					// the choices shown reflect the current state.
					if( null != modelField.getModel()){
						if(model instanceof PropertyModel)
							(( PropertyModel) model).recomputeAllowedValues() ;
					}
									
					out.setEscape(false);
					// Model fields keep their container and replace only its inner HTML. Other
					// editable fields replace the container element itself.
					out.write("$('#"+valueContainerOid+"').html('");
				}else if( aField instanceof PersistantSetField){
					PersistantSetField pField = (PersistantSetField) aField ;
										
					// A row item is replaced through replaceElement, and its Ajax context is
					// rebuilt after the opening call is written. For other set fields the rebuild
					// comes first. fieldSetTreatment leaves escaping off in both cases.
					if( pField.isRowItem()){
						out.setEscape(false);						
						// remplacer un element d'un objet tableau
						out.write("replaceElement('"+valueContainerOid+"','");
						fieldSetTreatment(ajax_Listener, out, aField, valueContainerOid);
					}else{
						fieldSetTreatment(ajax_Listener, out, aField, valueContainerOid);
						out.write("$('#"+valueContainerOid+"').replaceWith('");						
					}					
				}else{
					out.setEscape(false);
					out.write("$('#"+valueContainerOid+"').replaceWith('");
				}
				// remplaceValue writes the escaped markup into the string literal opened above,
				// and the "');" that follows closes the call.
				remplaceValue(request, pid, out, aField, valueContainerOid);

				out.write("');");

				String renderedAjaxValue = stringWriter.toString() ;
				
				// A cacheable field sends script only when it differs from its cached copy, and
				// the cache is updated on each send. Example: two calls that render the same
				// markup emit it the first time and nothing the second time.
				if(aField instanceof ICacheableAjaxField){
					String previousRenderedValue = ((ICacheableAjaxField)aField).getCachedRenderedValue() ;
					
					if(!renderedAjaxValue.equals(previousRenderedValue)){
						realOut.setEscape(false);
						realOut.write(renderedAjaxValue); 
						((ICacheableAjaxField)aField).setCachedRenderedValue(renderedAjaxValue);
					}					
				}else{							
					realOut.setEscape(false);
					realOut.write(renderedAjaxValue); 
				}				
			}
		}
		
		// List script is always sent, with no cache comparison.
		for (PersistantSetFieldList ajaxList : CollectionUtils.nonNull(ajax_Listener.getListComponentsInOutput())) {
			StringWriter stringWriter = new StringWriter();
			AjaxTextWriter out = new AjaxTextWriter(stringWriter, request.getSession()) ;
			WComponent component = (WComponent) ajaxList;
			boolean isFieldToReplace = false;
			while (!isFieldToReplace) {
				component = component.getParent();
				isFieldToReplace = (component instanceof PersistantSetField) || (component instanceof WPanel);
			}
			if (isFieldToReplace) {
				String valueContainerOid = WComponentUI.generateFieldValueOid(component);
				out.setEscape(false);
				out.write("$('#" + valueContainerOid + "').replaceWith('");
				if (component instanceof IEditableAjaxField) {
					IEditableAjaxField ajaxField = (IEditableAjaxField) component;
					if(ajaxField instanceof PersistantSetField){
						PersistantSetField setField = (PersistantSetField) ajaxField ;
						// The setNeeedAjax flag is set before the field is rebuilt and rendered.
						setField.setNeeedAjax(Boolean.TRUE);
						fieldSetTreatment(ajax_Listener, out, ajaxField, valueContainerOid);
					}
					remplaceValue(request, pid, out, ajaxField, valueContainerOid);
					out.write("');");				
				}
			}
			String renderedAjaxValue = stringWriter.toString() ;
			realOut.setEscape(false);
			realOut.write(renderedAjaxValue); 			
		}
	}

	
	/**
	 * Renders the field's value with escaping on, so the HTML lands inside the literal the caller
	 * opened. For each button, it closes that literal, opens a replaceElement call for the
	 * button's oid and renders the button escaped. Example: with buttons b1 and b2 it writes
	 * value'); replaceElement('b1','button1'); replaceElement('b2','button2, and the caller's
	 * "');" closes the last call.
	 */
	private void remplaceValue(HttpServletRequest request, String pid, AjaxTextWriter out, IEditableAjaxField ajaxField, String valueContainerOid) throws PresentationException {
		@SuppressWarnings("unchecked") IAjaxFieldUI<IEditableAjaxField> ajaxFieldUI = (IAjaxFieldUI<IEditableAjaxField>) LookAndFeel.getInstance().getUI(ajaxField);
		boolean fused = LookAndFeel.fuseLabelAndValue(ajaxField);
		// The resource bundle follows the locale resolved from the request and the process pid.
		CascadingBundle bundle = CascadingBundleFactory.getInstance(getLocale(request, pid));
		out.setEscape(true);
		RenderParameters renderParam = buildRenderParameters(request, config);
		StreamLoader streamLoader = new ServletStreamLoader(this.getServletContext());
		renderParam.setStreamLoader(streamLoader);
		

									
		// A row item is rendered through its parent WList's single-row renderer. The casts require
		// the parent to be a WList and the field to be an IPanel.
		if(ajaxField instanceof PersistantSetField && ((PersistantSetField)ajaxField).isRowItem()){
			// Ajax replacement of a row in a list
			WList list = (WList) ajaxField.getParent() ;
			LookAndFeel.getInstance().getUI(list).renderSingleRow(list, (IPanel)ajaxField, fused, out, bundle, renderParam);
		}else{			
			ajaxFieldUI.renderAjaxValue(ajaxField, fused, out, bundle, renderParam);
		}
		out.setEscape(false) ;
		if(ajaxField.hasButtons()){
			WComponent comp = ajaxField ;
			// The index passed to the helper is the button's position in getButtons.
			int index = 0 ;
			for (Button button : comp.getButtons()) {
				String buttonOid = WComponentUI.generateFieldOid(button);
				out.write("'); replaceElement('" +buttonOid+"','") ;
				out.setEscape(true) ;
				ButtonHelper.renderButton(out, bundle, comp, button, index, null, renderParam);
				index++;
				out.setEscape(false) ;
			}
		}
	}
	
	/**
	 * When the set field has an Ajax context, this rebuilds the field's content through the base
	 * builder before it is rendered. For ActionCommand_Ajax listeners it first points the
	 * context's finder at the conversation's current transaction. Escaping is always left off for
	 * the caller's next fixed JavaScript.
	 */
	private void fieldSetTreatment(ActionListener_Ajax ajax_Listener, AjaxTextWriter out, IEditableAjaxField ajaxField, String valueContainerOid){
		// Callers pass only PersistantSetField instances here, so the cast holds.
		PersistantSetField field = (PersistantSetField) ajaxField;
		AjaxContext ajaxContext = field.getAjaxContext() ;
		if(ajaxContext != null){
			if(ajax_Listener instanceof ActionCommand_Ajax)
				ajaxContext.setFinder(((ActionCommand_Ajax)ajax_Listener).getCurrentConversation().getCurrentTransaction());
			
			BaseBuilder baseBuilder = Builders.getInstance().getBaseBuilder() ;
			baseBuilder.buildForAjaxContext(field, ajaxContext);
		}
		out.setEscape(false) ;
	}

	
	/**
	 * Decodes uploaded files first, then every request parameter that resolves to an editable Ajax
	 * field in the container. For each field it clears old errors, decodes the text and copies the
	 * decoded Ajax value into the proxy's matching property. Returns false if any decoded field,
	 * file fields included, reports errors. Afterwards the listener's output list is either
	 * extended with its input components or emptied.
	 */
	private boolean setupInputComponentsValues(HttpServletRequest request, WContainer container, ActionListener_Ajax ajax_Listener, 
			Object proxy, String pid, ParamsInRequest parameters) throws Exception{

		boolean result = true ; 
		Set<IEditableAjaxField> ajaxFieldsInRequest = new HashSet<IEditableAjaxField>();

		// Maj des valeurs des WFileUpload2 dans l'objet proxy
		if(parameters.getFileItems() != null){
			// A false result from the files stays false, because the loop below can only set
			// result to false.
			result = setupInputComponentFiles(container, ajax_Listener, proxy, parameters, ajaxFieldsInRequest, getLocale(request, pid));			
		}
		
		//Maj  des valeurs dans l'objet proxy
		for(Enumeration<?> paramNames = request.getParameterNames();paramNames.hasMoreElements();){
			String paramName = (String)paramNames.nextElement();			
			// For a parameter with several values, only the first is decoded.
			String paramValue = request.getParameter(paramName) ;
				WComponent component = WComponentUI.getField(container, paramName);
				if(component != null && component instanceof IEditableAjaxField ){
					IEditableAjaxField ajaxField = (IEditableAjaxField) component;
					@SuppressWarnings("unchecked")
					IAjaxFieldUI<IEditableAjaxField> ajaxFieldUI = (IAjaxFieldUI<IEditableAjaxField>) LookAndFeel.getInstance().getUI(ajaxField);
					ajaxFieldsInRequest.add(ajaxField);
					ajaxField.clearErrors();
				
					// Blank or whitespace-only values are decoded as null. For example, "  "
					// becomes null, while " a " is passed on unchanged.
					String text = (paramValue != null && !paramValue.trim().equals("") )? paramValue : null;
					
					ajaxFieldUI.decodeInputText(ajaxField, text, getLocale(request, pid), true);
					
					
					// Maj de la valeur ajaxvalue dans l'objet proxy
					if(proxy != null){
						@SuppressWarnings("unchecked")
						AbstractActionCommand_Ajax<Object> command = (AbstractActionCommand_Ajax<Object>)ajax_Listener ;
						Identifier compName = component.getIName();
						MetaProperty prop ;
						// A BeanProperty name gives its meta property. Any other identifier is
						// cast to MetaProperty directly, and a null result leaves the proxy
						// unchanged.
						if(compName instanceof BeanProperty){
							BeanProperty bp = (BeanProperty)compName ;
							prop = bp.getMetaProperty() ;
						}else{
							prop = (MetaProperty)compName;
						}
						if( null != prop){
							command.getProxyFactory().set(proxy, prop, ajaxField.getAjaxValue(),DisplayMode.EDITION) ;
						}
					}

					// Verification de la validation du champ de type IEditableAjaxField
					if(ajaxField.hasErrors()){
						result = false;
					}
				}
		}
		
		// The set contains every field decoded by this call, both upload and parameter fields.
		ajax_Listener.resetInputComponents_values(ajaxFieldsInRequest);
		
		if(ajax_Listener.isRenderInputComponents()){
			// This adds the input components to the output list only when there is no proxy.
			if(proxy == null) {
				// Sans proxy, tous les composants d'edition sont ajoutes aux composants de sortie.
				ajax_Listener.addOutputComponent(
						ajax_Listener.getInputComponents().toArray(new IEditableAjaxField[ajax_Listener.getInputComponents().size()]));			}
		}else{
			// The list is cleared before the action runs, so the action can still register the
			// components to refresh.
			ajax_Listener.clearOutputComponents() ;
		}
		
		return result ;
	}
	
	/**
	 * Handles each uploaded file whose key starts with the field identifier prefix. A WFileUpload2
	 * field is decoded, added to the request set and copied into the proxy. Keys without the
	 * prefix are ignored, and a prefixed key that resolves to no field throws ServletException.
	 * Returns false if any decoded upload field has errors.
	 */
	private boolean setupInputComponentFiles(WContainer container, ActionListener_Ajax ajax_Listener, 
					Object proxy, ParamsInRequest parameters, Set<IEditableAjaxField> ajaxFieldsInRequest, Locale locale) throws Exception{
		boolean result = true; 
		for (Map.Entry<String,FileItem> entry : parameters.getFileItems().entrySet()){
            // handle existing file items
			String key = entry.getKey() ;
			if(key.startsWith(WComponentUI.FIELD_IDENTIFIER)){
				WComponent field = WComponentUI.getField(container, key) ;
				if(field == null)
					throw new ServletException("Primitive not found for "+key+". \n Perhaps a subcomponent returned instead of it's top parent") ;
				if( field instanceof WFileUpload2){
					WFileUpload2 ajaxField = (WFileUpload2)field ;
					
					WFileUploadComponentUI renderer = (WFileUploadComponentUI) LookAndFeel.getInstance().getUI(ajaxField) ;
					ajaxField.clearErrors();
					FileItem file = entry.getValue();
					renderer.decodeInputFile(ajaxField, file, locale, true);
					ajaxFieldsInRequest.add(ajaxField) ;	
					if(proxy != null){
						@SuppressWarnings("unchecked")
						AbstractActionCommand_Ajax<Object> command = (AbstractActionCommand_Ajax<Object>)ajax_Listener ;
						Identifier compName = field.getIName();
						MetaProperty prop ;
						if(compName instanceof BeanProperty){
							BeanProperty bp = (BeanProperty)compName ;
							prop = bp.getMetaProperty() ;
						}else{
							prop = (MetaProperty)compName;
						}
						command.getProxyFactory().set(proxy, prop, ajaxField.getAjaxValue(),DisplayMode.EDITION) ;
					}
					if(ajaxField.hasErrors()){
						result = false;
					}
				}
			}
        }
		return result ;
	}
	
	
	
	/**
	 * Throws ServletException, naming the button oid, unless the button's script type is AJAX and
	 * its listener is an ActionListener_Ajax.
	 */
	private ActionListener_Ajax getActionListener_Ajax(Button ajaxButton) throws ServletException{
		String ajaxButtonOid = WComponentUI.generateFieldOid(ajaxButton) ;
		
		if (!Button.JScriptType.AJAX.equals(ajaxButton.getJScriptType())) {
			throw new ServletException("The JScriptType of the Button with the oid " + ajaxButtonOid
					+ " must be "+Button.JScriptType.AJAX.toString());
		}

		ActionListener actionListener = ajaxButton.getActionListener();
		if (!(actionListener instanceof ActionListener_Ajax)) {
			throw new ServletException("The actionListener of the Button with the oid " + ajaxButtonOid
					+ " must be instanceof " + ActionListener_Ajax.class.getName());
		}
		
		return (ActionListener_Ajax) actionListener;
	}
	
	
	/**
	 * An invalid pid is replaced by the session attribute "pid" when one exists.
	 * Otherwise the session is reset and the pid becomes null.
	 */
	private net.sf.elvono.engine.Process checkAndGetProcess(HttpServletRequest request, ParamsInRequest params) throws ConversationException {
		net.sf.elvono.engine.Process process;
		Principal userPrincipal = request.getUserPrincipal();
		if(ElvoNoLogger.DEBUG_SERVLET){
			ElvoNoLogger.debugServlet("Perform request for "+userPrincipal);
		}		
		// The pid comes from the request parameters, decoded by the local page decoder.
		TaskInfo taskInfo = getLocalPageDecoder().getTaskInfo(params.getParameterMap());
		if(ElvoNoLogger.DEBUG_SERVLET){
			ElvoNoLogger.debugServlet("Using PID "+taskInfo.getPid()+" for "+userPrincipal);
		}
		String pid = taskInfo.getPid();
		if(isPidInvalid(request, pid)){
			if(ElvoNoLogger.DEBUG_SERVLET){
				ElvoNoLogger.debugServlet("Invalid PID "+pid);
			}
			String sessionPid = (String)request.getSession().getAttribute("pid");
			if(sessionPid!=null){
				if(ElvoNoLogger.DEBUG_SERVLET){
					ElvoNoLogger.debugServlet("Replace PID with "+sessionPid);
				}
				taskInfo.setPid(sessionPid);
				pid = sessionPid;
			}else{
				if(ElvoNoLogger.DEBUG_SERVLET){
					ElvoNoLogger.debugServlet("Invalidate Session");
				}
				// Invalidating the session and then calling getSession(true) gives the request a
				// new session. The null pid is then passed to the process manager.
				request.getSession().invalidate();
				request.getSession(true); // creation de la nouvelle session
				
				taskInfo.setPid(null); // try to build a new pid with the new session
				pid=null; // indicates the pid has changed
			}
		}
		// A null process returned here makes service end with an empty response.
		process = getLocalProcessManager().getProcess(pid);
		return process;
	}
	

}
