/*
 * Writes a complete HTML page for a page container: the head with title, meta tags, stylesheets
 * and scripts, the opening form and body, then the component contents, then a footer that closes
 * everything the header opened. Each public render entry point adjusts the render options first,
 * then calls renderHeader, the contents and renderFooter in that order. The header leaves a
 * center, table and cell open, and the footer closes them. Templates and the inline stylesheet are
 * cached on the instance, and the constructor initializes the shared bundle factory and
 * look-and-feel before any page is rendered.
 */
package net.sf.elvono.laf;

import static net.sf.elvono.laf.helpers.RenderOptions.*;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.StreamUtils;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPending;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.engine.Task;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.conversation.AdminMessages;
import net.sf.elvono.extensions.servlet.AbstractPresentationConfig;
import net.sf.elvono.extensions.servlet.StreamLoader;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.FaqHelper;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.CascadingBundleFactory;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.primitives.Image;
import net.sf.elvono.laf.styles.Styles;

import org.antlr.stringtemplate.StringTemplate;

/**
 * Renders a page: header, contents and footer
 * (use an external stream for images).
 */
public final class BasicPageRenderer implements PageRenderer {

	/** The presentation configuration */
	protected AbstractPresentationConfig presentationConfig;


	/**
	 * Constructor
	 * @param pc
	 */
	public BasicPageRenderer(AbstractPresentationConfig pc) {
		// The configuration must be stored first because the bundle class and, later, every title,
		// style and timeout value are read from it.
		presentationConfig = pc;
		Class<? extends LBundle> bundle= presentationConfig.getBundle();
		CascadingBundleFactory.initialize(bundle);
		LookAndFeel.getInstance().initialize();
	}

	
	/**
	 * Render page
	 */
	@Override
	public void render(final Task task, Locale locale, final TextWriter out, RenderParameters type,	final StreamLoader streamLoader) {


		//read the compatibility bucket
		type.setStreamLoader(streamLoader);
		// Without a task there is no pid or tid to post back, so the form and its hidden fields
		// are suppressed; renderHeader writes task ids only when IgnoreForm is absent.
		if (task == null)
			type = type.addOption(RenderOptions.IgnoreForm);

		// Each addOption result is kept, so every later step must use the reassigned type rather
		// than the original argument.
		type = setUpOddStyle(type);

		//render elements
		final CascadingBundle bundle= CascadingBundleFactory.getInstance(locale);
		// A container styled NOTAB gets IgnoreTab added here, before any rendering, so header,
		// body and footer all see the same option set.
		final WContainer field = task.getComponent();
		if (field.getStyles().contains(Styles.NOTAB))
			type= type.addOption(RenderOptions.IgnoreTab);
		// The order matters: the header opens html, head, form, body, center and a table cell that
		// renderFooter closes, and the body is written between them.
		renderHeader(task, field, bundle, out, type, streamLoader);
		renderBody(task, field, bundle, out, type, streamLoader);
		renderFooter(field, bundle, out, type );
	}
	/**
	 * Adds the odd row style options of the configuration.
	 * @param type
	 */
	private RenderParameters setUpOddStyle(RenderParameters type) {
		//add odd color style
		switch (presentationConfig.getOddStyle()) {
			// Maps the configured odd-row style onto render options; medium and low pick a stripe
			// intensity, none turns striping off, and any other constant leaves type unchanged.
			case medium:
				type= type.addOption(oddMedium);
				break;
			case low:
				type = type.addOption(oddLow);
				break;
			case none:
				type = type.addOption(IgnoreListMultiColor);
				break;
		}
		return type;
	}

	/**
	 * Renders a container with no task, so IgnoreForm is always added; this keeps renderHeader
	 * from reaching the hidden pid and tid fields that need a task.
	 */
	@Override
	public void render(final WContainer field,final Locale locale,final TextWriter out, RenderParameters type, final StreamLoader streamLoader) {
		type = type.addOption(IgnoreForm);
		type = setUpOddStyle(type);

		//render elements
		final CascadingBundle bundle= CascadingBundleFactory.getInstance(locale);
		renderHeader(null, field, bundle, out,  type, streamLoader);
		// A failure in the contents is printed and swallowed so the footer still closes the page;
		// unlike renderBody, no task is available to record the error.
		try {
			renderContents(field, null, bundle, out,  type, streamLoader);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		renderFooter(field, bundle, out,  type );

	}

	@Override
	public void renderLight(final WContainer field,final Locale locale,final TextWriter out, RenderParameters type, final StreamLoader streamLoader) {
		final CascadingBundle bundle= CascadingBundleFactory.getInstance(locale);

		// Produces a bare page: stylesheets, every script group, form, background, frame and list
		// striping are all switched off, and setUpOddStyle is not applied.
		type = type.addOption(
				IgnoreForm,
				IgnoreCss,
				IgnoreAjaxJavascript,
				IgnoreComplexJavascript,
				IgnoreNavigationJavascript,
				IgnoreForm,
				IgnoreBackGroundImage,
				IgnoreFrame,
				IgnoreListMultiColor
		);

		//render elements
		renderHeader(null, field, bundle, out,  type, streamLoader);
		try {
			renderContents(field, null, bundle, out, type, streamLoader);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		renderFooter(field, bundle, out,  type);

	}
	/**
	 * The body of the page
	 * @param bundle
	 */
	protected void renderBody(final Task task, final WContainer field, final CascadingBundle bundle, final TextWriter out, final RenderParameters type, final StreamLoader streamLoader) {
		// Renders the task's component together with any error already stored on the task; if
		// rendering throws, the throwable is kept on the task so it is shown as the system error
		// on a later render.
		try {
			renderContents(task.getComponent(), task.getErrorSystem(), bundle, out, type, streamLoader);
		} catch (final Throwable t) {
			t.printStackTrace();
			task.setErrorSystem(t);
		}
	}

	/**
	 * Render the page contents, through the page template when there is one
	 * @param field
	 * @param errorSystem
	 * @param bundle
	 * @param out
	 * @param type
	 * @param streamLoader
	 * @throws Throwable 
	 */
	public void renderContents(final WContainer field, final Throwable errorSystem, final CascadingBundle bundle, final TextWriter out, RenderParameters type, final StreamLoader streamLoader) throws Throwable {
		// The component is processed before any output, so both the template path and the direct
		// path render its updated state.
		field.processComponent();
		
		// With a template name, the contents are rendered into a string buffer first, then
		// inserted into the template under the attribute contenu together with the cache
		// directory; without one they go straight to out.
		if (field.getTemplateName() != null) {
			AbstractConversation.StringRendererWriter s= new AbstractConversation.StringRendererWriter();
			subRenderContents(field, errorSystem,bundle, s, type);
			final StringTemplate stringTemplate= new StringTemplate(getTemplate(streamLoader, field.getTemplateName()));
			stringTemplate.setAttribute("contenu", s.getOut());
			stringTemplate.setAttribute(WComponentUI.CACHE_DIRECTORY_ATTRIBUTE, WComponentUI.getCacheDirectory());
			s = null;

			out.write(stringTemplate.toString());
		} else {
			subRenderContents(field, errorSystem, bundle, out, type);
		}
	}
	/** Cache all used templates */
	private final Map<String,String> templates= new ConcurrentHashMap<String, String>();
	
	/**
	 * Templates are read once from templates/<name> through the stream loader and then served from
	 * the map; two threads missing at the same time both read the file and the last put wins.
	 */
	private String getTemplate(StreamLoader streamLoader, String templateName) throws IOException {
		String template= templates.get(templateName);
		if (null==template) {
			InputStream stream= streamLoader.getLocalResourceAsStream("templates/" + templateName);
			try {
				template= StreamUtils.readChars(stream);
			} finally {
				StreamUtils.closeQuietly(stream);
			}
			templates.put(templateName, template);
		}
		return template;
	}
	/**
	 * A pending system error is written above the component; a failure while rendering is logged,
	 * written as an error block into the same output, then rethrown so the caller can record it.
	 */
	private void subRenderContents(final WContainer field,final Throwable errorSystem,	final CascadingBundle bundle, final TextWriter out, final RenderParameters type) throws Throwable {
		if (errorSystem != null)
			ErrorHelpter.renderErrorSystem(errorSystem, bundle, out, presentationConfig.getTitle());
		try {
			if (field.isVisible()) {

				renderComponent(field, bundle, out, type);

			}

		} catch (final Throwable t) {
			ElvoNoLogger.error("RendererContents failure", t);
			ErrorHelpter.renderErrorSystem(t, bundle, out, presentationConfig.getTitle());

			throw t;
		}
	}

	/**
	 * Render visual component
	 * @param field
	 * @param bundle
	 * @param out
	 * @param type
	 */
	public void renderComponent(final WComponent field, final CascadingBundle bundle, final TextWriter out, final RenderParameters type)
			throws PresentationException {

		// When the look-and-feel fuses label and value, the label is rendered with FUSED; the same
		// boolean is passed on to renderValue so both halves agree.
		final boolean fused = LookAndFeel.fuseLabelAndValue(field);
		FuseOption fuseOption = FuseOption.SEPARATED;
		if (fused) {
			fuseOption = FuseOption.FUSED;
		}

		//		rendre tous ce qui doit l'être.
		LookAndFeel.renderLabel(field, fuseOption, out, bundle, type);
		LookAndFeel.renderValue(field, fused, out, bundle, type);
		LookAndFeel.renderButtons(field, out, bundle, type, null);
		LookAndFeel.renderErrors(field, out, bundle, type);
		LookAndFeel.renderComments(field, out, bundle, type);

	}

	/**
	 * the header part. The Css is rendered here
	 * @param task
	 * @param field
	 * @param bundle
	 * @param out
	 * @param type
	 * @param streamLoader
	 */
	protected void renderHeader(final Task task, final WContainer field,final CascadingBundle bundle, final TextWriter out, final RenderParameters type, final StreamLoader streamLoader) {


		// The title gets an administration suffix in admin mode, no suffix in production, and a
		// demonstration suffix otherwise.
		out.writeln("<!DOCTYPE html>");
		out.writeln("<html>");
		out.writeln("<head>");
		if (field.getStyles().contains(Styles.ADMIN_MODE))
			out.writeln("\n <title>" + presentationConfig.getTitle() + " - Mode Administration</title>");
		else if (presentationConfig.isInProdMode())
			out.writeln("\n <title>" + presentationConfig.getTitle() + "</title>");
		else
			out.writeln("\n <title>" + presentationConfig.getTitle() + " - Version Démonstration</title>");

		try {
			//category
			String tag = "tag";
			// For a page with levels, the loop keeps overwriting tag, so only the last level
			// counts; its name is cut after the final dot, e.g. app.sales.Orders gives Orders, and
			// a name with no dot is used whole.
			if (WPage.class.isInstance(field) && WPage.class.cast(field).getLevels() != null && WPage.class.cast(field).getLevels().size() != 0) {
				final Iterator<WPage.Level> ite = WPage.class.cast(field).getLevels().iterator();

				while (ite.hasNext()) {
					final WPage.Level level = ite.next();
					final int i = level.getName().lastIndexOf(".");
					tag = level.getName();
					if (i != -1) {
						tag = tag.substring(i + 1);
					}

				}
			} else if (WPage.class.isInstance(field) && bundle.getString(WPage.class.cast(field).getCategory()) != null) {
				tag = bundle.getString(WPage.class.cast(field).getCategory());
			} else {
				tag = bundle.getString(field);
			}
				// Any exception while computing the tag is logged and this category meta tag is
				// skipped, leaving the rest of the head intact.
				out.write("\n <meta name=\"category\" content=\"" + tag + "\"/>");
		} catch (final Exception e) {
			Log.getCurrent().error("", e);

		}

		out.write("\n <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		out.write("<meta name=\"HandheldFriendly\" content=\"True\" />");
		out.write("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=EDGE\" />");
		out.write("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />");

		// The three cache meta tags ask the browser not to cache the page; IgnoreMeta drops them.
		if (!type.hasOption(IgnoreMeta)) {
			out.write("\n <meta http-equiv=\"Expires\" content=\"0\"/>");
			out.write("\n <meta http-equiv=\"Cache-Control\" content=\"no-cache\"/>");
			out.write("\n <meta http-equiv=\"Pragma\" content=\"no-cache\"/> \n");
		}

		// Linked mode writes the common fonts, the look-and-feel stylesheets, then the configured
		// sheets; inline mode embeds one stylesheet read from the stream loader inside a style
		// element.
		if (!type.hasOption(IgnoreCss)) {
			if (!type.hasOption(InlineCss)) {
				out.writeln("<link rel=\"stylesheet\" type=\"text/css\" href=\""+ WComponentUI.getCacheDirectory() + "fonts/common-fonts.css\" />");
				for (final String style : getRequiredCSS(type))
					out.writeln("<link rel=\"stylesheet\" type=\"text/css\" href=\""+ WComponentUI.getCacheDirectory() + style + "\" />");

				out.write(getStyleSheet(type));
			} else {
				// readStyleSheet returns an empty string on failure, which is not null, so an
				// empty style element is still written in that case.
				final String styleSheetData = readStyleSheet(streamLoader, type);
				if (styleSheetData != null) {
					out.write("<style>");
					out.write("<!--");
					out.write(styleSheetData);
					out.write("-->");
					out.write("<!-- table{ font-family: sans-serif, verdana, arial; color: #003366; font-size : 8pt; } -->");
					out.write("</style>");
					
				}
			}
		}
		if (!type.hasOption(IgnoreAllJavascript)){
			/*
			 *  Load javascrips
			 */
			
			// Scripts required by the look and feel
			renderScripts(getRequiredScripts(type), out);
			
			// Mouse-over behaviour is enabled only for pages whose size estimation is below 700;
			// e.g. 650 gives true, 700 gives false.
			final boolean renderMouseOver = (field.getSizeEstimation() < 700);

			final boolean combo = type.hasOption(IgnoreComplexCombos) ? false : true;

			if (!type.hasOption(IgnoreAjaxJavascript))
				out.writeln("\n <script src=\""	+ WComponentUI.getCacheDirectory() + "scripts/ajaxscript.js\" type=\"text/javascript\"> </script>");

			// The complex-script block is nested inside the navigation check, so initReady and
			// jPages are emitted only when both navigation and complex JavaScript are allowed.
			if (!type.hasOption(IgnoreNavigationJavascript)) {

				out.writeln("\n <script type=\"text/javascript\" src=\"" + WComponentUI.getCacheDirectory() + "scripts/navigation.js\"></script>");

			if (!type.hasOption(IgnoreComplexJavascript)) {

				// initReady receives the cache directory plus the two booleans computed above,
				// written literally as true or false into the script.
				out.writeln("\n <script type=\"text/javascript\">initReady('" + WComponentUI.getCacheDirectory() + "'," + renderMouseOver + "," + combo + ")</script>"); 

				out.writeln("\n <script type=\"text/javascript\" src=\"" + WComponentUI.getCacheDirectory() + "scripts/jPages.js\"></script>");
			}
		}
		}

		/*
		 * FAQ
		 */
		if (WPage.class.isInstance(field)) {
			// For pages, unless IgnoreFaq is set, the three FAQ support scripts are always linked;
			// the inline FAQ script is added only when buildFaqJs returns something non-empty.
			final WPage page = (WPage) field;

			//load faq js required
			if (!type.hasOption(RenderOptions.IgnoreFaq)) {
				final List<String> scripts = new ArrayList<String>();
				scripts.add("jquery/visiteGuidee.js");
				scripts.add("jquery/jquery.easing.1.3.js");
				scripts.add("jquery/jquery.qtip.js");
				renderScripts(scripts, out);

				final String js = FaqHelper.buildFaqJs(page.getFaq(), bundle);
				if (!ObjectUtils.isNullOrEmpty(js)) {
					out.writeln("<script type=\"text/javascript\">");
					out.writeln(js);
					out.writeln("</script>");
				}
			}
		}
		out.write("\n</head>");
		

		// The form tag is written after head and before body, and it gets a multipart encoding
		// only when the container reports a FileUpload special component.
		if (!type.hasOption(IgnoreForm)) {
			out.write("<form action=\"#focus\" method=\"post\" ");
			if (field.getSpecialComponentTypes() != null && field.getSpecialComponentTypes().contains(WComponent.SpecialComponentTypes.FileUpload))
				out.write("enctype=\"multipart/form-data\"");
			out.write(">");
		}
		out.write("\n<body ");
		if (field.getStyles().contains(Styles.AUTO_PRINT))
			out.write(" onLoad=\"window.print();\" ");
		// Admin mode overrides the background: the configured admin image, or a fixed colour when
		// none is set; outside admin mode, a stage image is used only in non-production mode
		// without IgnoreBackGroundImage.
		if (field.getStyles().contains(Styles.ADMIN_MODE))
			if (presentationConfig.getAdminBackgroundImage() != null)
				out.write(" style=\"background-image: url('" + WComponentUI.getCacheDirectory()+ presentationConfig.getAdminBackgroundImage() + "')\" ");
			else
				out.write(" style=\"background: #FFA000 \" ");
		else if (!type.hasOption(IgnoreBackGroundImage) && !presentationConfig.isInProdMode()) {
			if (presentationConfig.getStageBackgroundImage() != null) {
				out.write(" style=\"background-image: url('" + WComponentUI.getCacheDirectory() + presentationConfig.getStageBackgroundImage() + "')\" ");
			}

		}
		out.write(">");

		// The timeout is treated in minutes and converted to milliseconds for setTimeout; e.g. 30
		// shows the first warning at 23 min (1,380,000 ms), the second at 26 min (1,560,000 ms)
		// and the disconnected notice at 28 min (1,680,000 ms).
		if (!type.hasOption(IgnoreComplexJavascript) && !type.hasOption(IgnoreAllJavascript)) {

			//extract session timeout

			final int processTimeout = presentationConfig.getProcessTimeout();

			// The first two warnings are written only when the timeout exceeds 7 or 4 minutes
			// respectively; the final notice and its timer are always written.
			if (processTimeout - 7 > 0)
				out.write("<div id=\"idletimeout1\"> " + "\r\n   Votre session sera perdue dans moins de 5 minutes si vous ne cliquez sur aucun bouton. " + "\r\n</div> ");
			if (processTimeout - 4 > 0)
				out.write("<div id=\"idletimeout2\"> " + "\r\n   Votre session sera perdue dans moins de 2 minutes si vous ne cliquez sur aucun bouton. " + "\r\n</div> ");
			out.write("<div id=\"idletimeout3\"> " + "\r\n   Vous avez été déconnecté. " + "\r\n</div> ");

			out.write("<script type=\"text/javascript\"> " + "\r\n");
			if (processTimeout - 7 > 0)
				out.write("setTimeout(\"$('#idletimeout1').slideUp(0).slideDown()\"," + (processTimeout - 7) * 60 * 1000 + ");");
			if (processTimeout - 4 > 0)
				out.write("setTimeout(\"$('#idletimeout1').slideUp(0); $('#idletimeout2').slideUp(0).slideDown()\"," + (processTimeout - 4) * 60 * 1000 + ");");
			out.write("setTimeout(\"$('#idletimeout2').slideUp(0); $('#idletimeout3').slideUp(0).slideDown()\"," + (processTimeout - 2) * 60 * 1000 + ");");

			out.write("</script> ");

		}

		// The content div opened here is closed by renderFooter's trailing closing tags when the
		// left-menu header is rendered.
		if (!type.hasOption(IgnoreFrame) && presentationConfig.renderLeftMenu()) {
			out.write("<div id=\"content\"> ");
		}

		// Reached only with IgnoreForm absent, which the render entry points guarantee means a
		// task is present; pid and tid identify the process and task on the next post.
		if (!type.hasOption(IgnoreForm)) {
			out.write("<input type=\"hidden\" name=\"pid\" value=\"");
			out.write(task.getPid());
			out.write("\" />");

			out.write("<input type=\"hidden\" name=\"tid\" value=\"");
			out.write(task.getTid());
			out.write("\" />");

		}

		if (!type.hasOption(IgnoreFrame) && !type.hasOption(IgnoreLogo)) {

			// Without an icon image the logo is drawn centred, wrapped in an unprintable span
			// unless the configuration allows printing it; with an icon image a breadcrumb menu
			// replaces the logo.
			if (!isNewRenderVersion()) {
				final Image image = getLogo(field);
				if (image != null) {
					out.write("<center>");
					if (!presentationConfig.isLogoPrintable()) {
						out.write("<span class=\"unprintable\">");
					}
					out.write("<img ");
					// Width and height attributes are added only when non-null and non-zero, so an
					// image with width 0 gets no width attribute.
					out.write(" border=\"0\" "
							+  (image.getWidth() != null  && image.getWidth().intValue()!=0 ? (" width = " + image.getWidth()) : "")
							+  (image.getHeight() != null && image.getHeight().intValue()!=0? (" height= " + image.getHeight()) : "")
							+ " src=\"" + WComponentUI.getCacheDirectory() + image.getUrl() + "\" alt=\"logo\" />");
					if (!presentationConfig.isLogoPrintable()) {
						out.write("</span>");
					}
					out.write("</center>");
				}

			}
			else{
				renderMenu(task, field, out);

			}

		}

		out.write("<center>");


		// This center, table, row and cell stay open for the page contents and are closed at the
		// start of renderFooter.
		out.write("<table");

		if (type.hasOption(IgnoreBackGroundImage))
			out.write(" style=\"background: #FFFFFF \" ");
		out.write("><tr><td align=\"center\">");

		// Admin messages are written inside the open cell, so they appear above the component
		// contents.
		AdminMessages.getInstance().render(out);

	}

	/**
	 * Every script path is prefixed with the cache directory, the same base used for stylesheets
	 * and images.
	 */
	private void renderScripts(final Collection<String> scripts, final TextWriter out) {
		for(final String script : scripts){
			out.writeln("<script type=\"text/javascript\" src=\""	+ WComponentUI.getCacheDirectory() + script+"\"></script>");
		}
		
	}

	/**
	 * Lists a home link, then one entry per conversation on the task's stack, then the current
	 * conversation as plain text; a null task gives only the home entry.
	 */
	private void renderMenu(final Task task, final WContainer field, final TextWriter out) {
		out.writeln("<ul id=\"breadcrumb\">");
		out.writeln(" <li><a href=\"#\" title=\"Home\"><img src=\"" + WComponentUI.getCacheDirectory()+ "/images/breadcrumb/home.png\" alt=\"Home\" class=\"home\" /></a></li>");
		if (task != null && task.getConversationStack() != null){
			for(final Conversation c: task.getConversationStack()){
				out.writeln(" <li><a href=\"#\" >" + c.getName() + "</a></li>");

			}
		}
		if (task != null && task.getCurrentConversation() != null){
			out.writeln(" <li>" + task.getCurrentConversation().getName()+ "</li>");
		}
		out.writeln("</ul>");
		
	}

	/**
	 * Return the scripts required by the look and feel
	 * @param type
	 */
	private Collection<String> getRequiredScripts(final RenderParameters type) {
		// The script list depends on the render options and comes entirely from the look-and-feel
		// singleton.
		return LookAndFeel.getInstance().getRequiredScripts(type);
	}

	/**
	 * Return a list of css required by the look and feel
	 * @param type
	 * @return list of css to load before other stylesheets
	 */
	private Collection<String> getRequiredCSS(final RenderParameters type){
		// These sheets are linked right after the common fonts and before getStyleSheet's output,
		// so later sheets can override them.
		return LookAndFeel.getInstance().getRequiredCSS(type);
	}

	/**
	 * Build the stylesheet links of the page
	 * @param type
	 * @return the link tags
	 */
	protected String getStyleSheet(final RenderParameters type) {
		final StringBuilder sb = new StringBuilder();
		// frame.css is linked only when the frame is not ignored and the configuration renders a
		// left menu, the same condition that opens the content div.
		if (!type.hasOption(RenderOptions.IgnoreFrame) && presentationConfig.renderLeftMenu())
			sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/frame.css\" type=\"text/css\" media=\"screen\" />");

		sb.append("\n");

		// The increased print size setting swaps the normal screen and printer sheets for the big
		// variants; print sheets are skipped when IgnoreComplexCss is set.
		if (!presentationConfig.increasePrintSize()) {
			// normal sized page
			sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/"
					+ presentationConfig.getStyleSheet(type) + "\" type=\"text/css\" media=\"screen\"/>");
			if (!type.hasOneOption(RenderOptions.IgnoreComplexCss)) {
				sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/printer.css\" type=\"text/css\" media=\"print\"/>");
				sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/jquery-ui-print-override.css\" type=\"text/css\" media=\"print\"/>");
			}
		} else {
			// big sized page (for printing)
			sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/bigdefault.css\" type=\"text/css\"media=\"screen\"/>");
			if (!type.hasOneOption(RenderOptions.IgnoreComplexCss)) {
				sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/bigprinter.css\" type=\"text/css\" media=\"print\"/>");
				sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/jquery-ui-print-override.css\" type=\"text/css\" media=\"print\"/>");
			}
		}

		// Additional sheets are appended last, so by CSS cascade order their rules win over the
		// earlier screen sheets.
		final Collection<String> additionnalStyleSheets = presentationConfig.getAdditionnalStyleSheets(type);
		if (!ObjectUtils.isNullOrEmpty(additionnalStyleSheets)) {
			for (final String css : additionnalStyleSheets) {
				sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory() + "styles/" + css + "\" type=\"text/css\" media=\"screen\"/>");
			}
		}

		return sb.toString();
	}

	/**
	 * a standard footer for all pages
	 *
	 * @param field
	 * @param bundle
	 * @param out
	 * @param type
	 */
	protected void renderFooter(final WContainer field, final CascadingBundle bundle, final TextWriter out, final RenderParameters type) {
		// Closes the table cell, table and center opened at the end of renderHeader, whatever
		// options are set.
		out.write("\n</td></tr></table>");
		out.write("\n</center>");
		// The side header with date, memory, user and menu buttons is written only with a frame, a
		// left menu, and without DISABLE_LEFT_MENU_HEADER.
		if (!type.hasOption(RenderOptions.IgnoreFrame) && !field.getStyles().contains(Styles.DISABLE_LEFT_MENU_HEADER) && presentationConfig.renderLeftMenu()) {
			out.write("<div id=\"header\">");

			//display current date and user.
			final SimpleDateFormat sdf = new SimpleDateFormat("EEE d/M/yy H:mm", Locale.FRANCE);
			// The date uses the French locale and a fixed pattern; dots are removed from the
			// formatted text.
			final String now = sdf.format(new Date()).replaceAll("\\.", "");
			out.write("<div class=\"unprintable\"><center><small>" + now + "<br/></small></center></div>");

			out.write("<div class=\"unprintable\"><center>");
			if (isNewRenderVersion()) {
				out.write("<small>");
				// Used heap is total minus free memory, integer-divided to whole megabytes; e.g.
				// 157,286,400 bytes gives 150.
				out.write((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024 + "mo used");
				out.write("<br/></small>");
				out.write("<img border=\"0\" src=\"" + WComponentUI.getCacheDirectory() + getIconImage()+ "\" alt=\"icon\" /><br>");
			} else {
				out.write("<small>");
				out.write((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024 + "mo used");
				out.write("<br/></small>");
			}
			// The user name is written only when a current process and its principal both exist.
			if (ProcessManager.getCurrentProcess() != null && ProcessManager.getCurrentProcess().getPrincipal() != null)
				out.write(ProcessManager.getCurrentProcess().getPrincipal().getName());

			out.write("</center></div>");
			out.write("<div class=\"unprintable\"><center>");
			ButtonHelper.renderButtons(field, out, bundle, type, ButtonHelper.menuRenderable);
			out.write("</center></div>");
			out.write("<br/><br/><br/><br/><br/><br/>");

			//render page buttons, menu buttons.
			renderPageButtons(field, bundle, out, type );
			// Closes the header div and the content div opened in renderHeader.
			out.write("</div ></div>");

		}

		// Closes the form only under the same IgnoreForm condition that opened it, then ends body
		// and html.
		if (!type.hasOption(RenderOptions.IgnoreForm))
			out.write("</form>");
		out.write("\n</body></html>");
	}

	/**
	 * Render the buttons of the page, or of its only child
	 * @param field
	 * @param bundle
	 * @param out
	 * @param type
	 */
	protected void renderPageButtons(final WContainer field, final CascadingBundle bundle, final TextWriter out, RenderParameters type) {

		//WPending case
		if (field instanceof WPending)
			return;
		// Pending containers and invisible containers get no page buttons.
		if (!field.isVisible())
			return;
		// The container's own buttons take priority; otherwise a panel with exactly one child
		// shows that child's buttons, and panels with zero or several children show none.
		if (field.hasButtons()) {
			type = type.addOption(RenderOptions.IgnoreComponentSize);
			ButtonHelper.renderButtons(field, out, bundle, type, null);
		} else {
			if (field instanceof IPanel) {
				final IPanel panel = (IPanel) field;
				if (panel.size() == 1) {
					final WComponent child = panel.iterator().next();
					if (child.hasButtons()) {
						type = type.addOption(RenderOptions.IgnoreComponentSize);
						ButtonHelper.renderButtons(child, out, bundle, type, null);
					}
				}
			}
		}
	}

	/**
	 * Clear all static data.
	 */
	public void clear() {
		// Delegates to WComponentUI.clear, the static data shared by every renderer.
		WComponentUI.clear();
	}

	/**
	 * Return the default logo or logo inherited from WPage.
	 */
	public Image getLogo(final WComponent field) {
		// For pages, a print logo wins when AUTO_PRINT is set, then the page's own logo; anything
		// else falls back to the configured title image.
		if (field instanceof WPage) {
			final WPage pf = (WPage) field;

			if (pf.getStyles().contains(Styles.AUTO_PRINT) && pf.getPrintLogo() != null) {
				return pf.getPrintLogo();
			}
			if (pf.getLogo() != null) {
				return pf.getLogo();
			}
		}

		return presentationConfig.getTitleImage();
	}

	/**
	 * Return true if NewStyle render engine (an icon image is configured).
	 */
	public boolean isNewRenderVersion() {
		// An icon image in the configuration switches the header to the breadcrumb menu and adds
		// the icon to the footer.
		return getIconImage()!=null;
	}

	/**
	 * Return the name of the icon
	 */
	public String getIconImage() {
		return presentationConfig.getIconImage();
	}

	/**
	 * Loaded lazily from ElvoNoLogger on first read unless set explicitly.
	 */
	private String logPath;

	/**
	 * @return Returns the logPath.
	 */
	public String getLogPath() {
		// A null value, including one set through setLogPath, triggers a fresh lookup on the next
		// read.
		if (logPath == null) {
			logPath = ElvoNoLogger.getRelativePath();
		}
		return logPath;
	}

	/**
	 * @param logPath The logPath to set.
	 */
	public void setLogPath(final String logPath) {
		this.logPath = logPath;
	}

	/******************* Inline CSS support **********************/

	private String styleSheetContents= null;
	/**
	 * The first successful read is cached for the renderer's lifetime, so later calls return it
	 * whatever type they pass; a failure is logged, returns an empty string and is not cached, so
	 * the next call retries.
	 */
	private String readStyleSheet(StreamLoader streamLoader, RenderParameters type){
		if (styleSheetContents!=null)
			return styleSheetContents;
		try {
			final String stylePath = "styles/"+presentationConfig.getEmbedableStyleSheet(type);
			InputStream stream= streamLoader.getLocalResourceAsStream(stylePath);
			try {
				styleSheetContents= StreamUtils.readChars(stream);
			} finally {
				StreamUtils.closeQuietly(stream);
			}
			return styleSheetContents;	
		} catch (final Throwable e) {
			ElvoNoLogger.error("", e);
			return "";
		}
	}

	/**
	 * Returns the configured help address unchanged.
	 */
	@Override
	public String getHelpURL() {
		return presentationConfig.getHelpURL();
	}

	/**
	 * Returns the configured home address unchanged.
	 */
	@Override
	public String getHomeURL() {
		return presentationConfig.getHomeURL();
	}

	/**
	 * Returns the configured FAQ address unchanged.
	 */
	@Override
	public String getFaqURL() {
		return presentationConfig.getFaqURL();
	}

	/**
	 * Returns the configured support server unchanged.
	 */
	@Override
	public String getSupportServer() {
		return presentationConfig.getSupportServer();
	}

	/**
	 * Returns the configured support address unchanged.
	 */
	@Override
	public String getSupportMel() {
		return presentationConfig.getSupportMel();
	}

	/**
	 * Returns the configured support sender unchanged.
	 */
	@Override
	public String getSupportSender() {
		return presentationConfig.getSupportSender();
	}

}
