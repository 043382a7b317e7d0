/*
 * Turns a task's page component, or a bare container, into a complete HTML document written to a
 * TextWriter. Each public render entry point adjusts the RenderParameters options, then runs the
 * same three steps in order: renderHeader, the page contents, and renderFooter. renderHeader opens
 * the document, head, optional form, body, frame div and a central table cell; renderFooter closes
 * those same elements, so the calls must stay in this order. Contents go either straight to the
 * writer or through a StringTemplate read from "templates/" and cached per name. Titles, styles,
 * logos, timeouts and support links all come from the AbstractPresentationConfig held by the
 * renderer.
 */
package net.sf.elvono.laf2;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;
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
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.CascadingBundleFactory;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.primitives.Image;
import net.sf.elvono.laf.styles.Styles;

import org.antlr.stringtemplate.StringTemplate;

/**
 * Affiche une page.
 */
public final class BasicPageRenderer2 implements PageRenderer {

    /**
     * Supplies every site-wide choice (title, prod mode, odd-row style, images, timeout,
     * stylesheets, URLs) that the renderer reads on each call.
     */
    protected AbstractPresentationConfig presentationConfig;

    /**
     * Sets up the shared bundle factory with the configured bundle class and initialises the
     * LookAndFeel2 singleton. Both must be ready before any render call, because each render call
     * gets its bundle from CascadingBundleFactory.getInstance(locale).
     */
    public BasicPageRenderer2(AbstractPresentationConfig presentationConfig) {
	this.presentationConfig = presentationConfig;
	Class<? extends LBundle> bundleClass = presentationConfig.getBundle();
	CascadingBundleFactory.initialize(bundleClass);
	LookAndFeel2.getInstance().initialize();
    }

    @Override
    public void render(Task task, Locale locale, TextWriter out,
	    RenderParameters compatibility, StreamLoader streamLoader) {
	// The stream loader is stored on the incoming parameters object before any addOption call, so
	// the later copies that the rendering helpers receive carry it too.
	compatibility.setStreamLoader(streamLoader);
	if (task == null) {
	    // Without a task there are no pid/tid values for the hidden form fields, so the form is
	    // dropped entirely.
	    compatibility = compatibility.addOption(RenderOptions.IgnoreForm);
	}
	// The result of addOption is reassigned each time; the options only take effect through the
	// returned object.
	compatibility = setUpOddStyle(compatibility);
	CascadingBundle bundle = CascadingBundleFactory.getInstance(locale);

	WContainer field = task.getComponent();
	// NOTAB pages add IgnoreTab before any output, so header, body and footer all see the same
	// options.
	if (field.getStyles().contains(Styles.NOTAB))
	    compatibility = compatibility.addOption(RenderOptions.IgnoreTab);
	// Html head
	renderHeader(task, field, bundle, out, compatibility, streamLoader);

	// Body
	renderBody(task, field, bundle, out, compatibility, streamLoader);
	
	// Html footer
	renderFooter(field, bundle, out, compatibility);
    }

    /**
     * Maps the configured odd-row style to one option: medium adds oddMedium, low adds oddLow,
     * none disables multicolour lists, and any other value leaves the parameters unchanged.
     */
    private RenderParameters setUpOddStyle(RenderParameters compatibility) {
	switch (presentationConfig.getOddStyle()) {
	case medium:
	    compatibility = compatibility.addOption(RenderOptions.oddMedium);
	    break;
	case low:
	    compatibility = compatibility.addOption(RenderOptions.oddLow);
	    break;
	case none:
	    compatibility = compatibility
		    .addOption(RenderOptions.IgnoreListMultiColor);
	    break;
	default:
	    break;
	}
	return compatibility;
    }

    @Override
    public void render(WContainer field, Locale locale, TextWriter out,
	    RenderParameters compatibility, StreamLoader streamLoader) {
	// Renders a container without a task, so the form is always skipped and renderHeader never
	// reaches the task's pid/tid.
	compatibility = compatibility.addOption(RenderOptions.IgnoreForm);
	compatibility = setUpOddStyle(compatibility);
	CascadingBundle bundle = CascadingBundleFactory.getInstance(locale);

	// Html head
	renderHeader(null, field, bundle, out, compatibility, streamLoader);

	// Html body
	try {
	    // A rendering failure is printed and swallowed, so renderFooter still runs and the
	    // document stays closed.
	    renderContents(field, null, bundle, out, compatibility,
		    streamLoader);
	}
	catch (Throwable e) {
	    e.printStackTrace();
	}
	// Html footer
	renderFooter(field, bundle, out, compatibility);
    }

    @Override
    public void renderLight(WContainer field, Locale locale, TextWriter out,
	    RenderParameters type, StreamLoader streamLoader) {
	// Same header/contents/footer sequence, but with CSS, frames, background images, multicolour
	// lists and most JavaScript switched off, giving plain markup.
	CascadingBundle bundle = CascadingBundleFactory.getInstance(locale);
	type = type.addOption(RenderOptions.IgnoreForm,
		RenderOptions.IgnoreCss, RenderOptions.IgnoreAjaxJavascript,
		RenderOptions.IgnoreComplexJavascript,
		RenderOptions.IgnoreNavigationJavascript,
		RenderOptions.IgnoreForm, RenderOptions.IgnoreBackGroundImage,
		RenderOptions.IgnoreFrame, RenderOptions.IgnoreListMultiColor);
	// Html head
	renderHeader(null, field, bundle, out, type, streamLoader);

	// Html body
	try {
	    // Errors here are printed and swallowed for the same reason as in the full render: the
	    // footer must still close the page.
	    renderContents(field, null, bundle, out, type, streamLoader);
	}
	catch (Throwable e) {
	    e.printStackTrace();
	}
	// Html footer
	renderFooter(field, bundle, out, type);
    }

    /**
     * Contenu du corps de la page
     */
    protected void renderBody(Task task, WContainer field,
	    CascadingBundle bundle, TextWriter out, RenderParameters compatibility, StreamLoader streamLoader) {
	// Renders the task's own component together with any error already stored on the task, so a
	// previous failure is shown at the top of the page.
	try {
	    renderContents(task.getComponent(), task.getErrorSystem(),
		    bundle, out, compatibility, streamLoader);
	}
	catch (Throwable t) {
	    t.printStackTrace();
	    // A failure during this render is stored back on the task rather than thrown, leaving
	    // header and footer output intact.
	    task.setErrorSystem(t);
	}
    }

    public void renderContents(WContainer field, Throwable errorSystem,
	    CascadingBundle bundle, TextWriter out, RenderParameters type, StreamLoader streamLoader)
	    throws Throwable {
	// The component is processed before any output is produced, whichever of the two paths below
	// is taken.
	field.processComponent();
	if (field.getTemplateName() != null) {
	    // With a template, the contents are first rendered into an in-memory writer and then
	    // placed in the template's "contenu" attribute. The template's text therefore wraps the
	    // whole component output.
	    AbstractConversation.StringRendererWriter stringRendererWriter = new AbstractConversation.StringRendererWriter();
	    subRenderContents(field, errorSystem, bundle,
		    stringRendererWriter, type);
	    StringTemplate template = new StringTemplate(
		    getTemplate(streamLoader, field.getTemplateName()));
	    template.setAttribute("contenu", stringRendererWriter.getOut());
	    // The cache directory is also exposed to the template, so template markup can build
	    // resource paths the same way this class does.
	    template.setAttribute(WComponentUI.CACHE_DIRECTORY_ATTRIBUTE, WComponentUI.getCacheDirectory());
	    stringRendererWriter = null;
	    out.write(template.toString());
	}
	else
	    subRenderContents(field, errorSystem, bundle, out, type);
    }

    /**
     * Template text keyed by template name; the concurrent map lets several requests read and fill
     * it at once.
     */
    private final Map<String, String> templates = new ConcurrentHashMap<String, String>();

    /**
     * Lit un template dans le répertoire "templates/" et le garde en cache.
     * 
     * @throws IOException
     */
    private String getTemplate(StreamLoader streamLoader, String templateName)
	    throws IOException {
	// On a miss the file is read and stored. Two threads missing at the same time both read the
	// file and the later put wins, which stores the same text.
	String template = templates.get(templateName);
	if (null == template) {
	    InputStream stream = streamLoader
		    .getLocalResourceAsStream("templates/" + templateName);
	    try {
		template = StreamUtils.readChars(stream);
	    }
	    finally {
		// The stream is closed even when reading fails; the exception then reaches renderContents'
		// caller without caching anything.
		StreamUtils.closeQuietly(stream);
	    }
	    templates.put(templateName, template);
	}
	return template;
    }

    private void subRenderContents(WContainer field, Throwable errorSystem,
	    CascadingBundle bundle, TextWriter out, RenderParameters type)
	    throws Throwable {
	// A stored system error is written before the component, so it appears above the page
	// contents.
	if (errorSystem != null)
	    ErrorHelpter.renderErrorSystem(errorSystem, bundle, out,
		    presentationConfig.getTitle());
	try {
	    if (field.isVisible())
		// Composants
		renderComponent(field, bundle, out, type);
	}
	catch (Throwable t) {
	    // The failure is logged and rendered into the page, then rethrown so renderBody can record
	    // it on the task.
	    ElvoNoLogger.error("RendererContents failure", t);
	    ErrorHelpter.renderErrorSystem(t, bundle, out,
		    presentationConfig.getTitle());
	    throw t;
	}
    }

    public void renderComponent(WComponent field, CascadingBundle bundle,
	    TextWriter out, RenderParameters type) throws PresentationException {

	// When the look and feel decides label and value should be fused, FUSED is passed to the label
	// step and true to the value step. Both steps must agree or the label would be rendered twice
	// or not at all.
	boolean fused = LookAndFeel.fuseLabelAndValue(field);
	FuseOption fuseOption = FuseOption.SEPARATED;
	if (fused)
	    fuseOption = FuseOption.FUSED;

	LookAndFeel.renderLabel(field, fuseOption, out, bundle, type);
	LookAndFeel.renderValue(field, fused, out, bundle, type);

	// Buttons, errors and comments follow label and value in this fixed order, which is the order
	// they appear in the markup.
	LookAndFeel.renderButtons(field, out, bundle, type, null);
	LookAndFeel.renderErrors(field, out, bundle, type);
	LookAndFeel.renderComments(field, out, bundle, type);
    }

    /**
     * Génere le header de la page
     */
    protected void renderHeader(Task task, WContainer field,
	    CascadingBundle bundle, TextWriter out, RenderParameters type, StreamLoader streamLoader) {
	// Opens the html and head elements. Everything written here up to the central table cell is
	// closed again by renderFooter.
	out.writeln("<!DOCTYPE html>");
	out.writeln("<html>");
	out.writeln("<head>");

	// Titre de la fenetre
	if (field.getStyles().contains(Styles.ADMIN_MODE)) {
	    // Admin mode wins over the prod/demo distinction; outside admin mode, non-prod pages get a
	    // demonstration suffix on the title.
	    out.writeln("\n <title>" + presentationConfig.getTitle()
		    + " - Mode Administration</title>");
	}
	else if (presentationConfig.isInProdMode()) {
	    out.writeln("\n <title>" + presentationConfig.getTitle()
		    + "</title>");
	}
	else {
	    out.writeln("\n <title>" + presentationConfig.getTitle()
		    + " - Version Démonstration</title>");
	}
	// Affichage de la description
	try 
	{

	    // The category meta tag comes from the page levels when there are any. The loop keeps only
	    // the last level's name after its final dot, so "a.b.Compta" gives "Compta" and a name
	    // without a dot is used whole.
	    String tag = "tag";
	    if (WPage.class.isInstance(field) && WPage.class.cast(field).getLevels() != null && WPage.class.cast(field).getLevels().size()!= 0) 
	    {
		for (WPage.Level level : WPage.class.cast(field).getLevels()) 
		{
		    int i = level.getName().lastIndexOf(".");
		    tag = level.getName();

		    if (i != -1) {
			tag = tag.substring(i + 1);
		    }
		}
	    }
	    else if (WPage.class.isInstance(field) && bundle.getString(WPage.class.cast(field).getCategory())!=null)
	    {
		// Without levels, the page category's bundle text is used when it exists; otherwise the
		// bundle text for the component itself.
		tag = bundle.getString(WPage.class.cast(field).getCategory());
	    }
	    else
		tag = bundle.getString(field);

	    out.write("\n <meta name=\"category\" content=\"" + tag
		    + "\"/>");
	}
	catch (Exception e) {
	    // Any failure while building the category is logged and only the category meta tag is left
	    // out; the rest of the header is still written.
	    Log.getCurrent().error("", e);
	}

	// Méta
	out.write("\n <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
	out.write("<meta name=\"HandheldFriendly\" content=\"True\" />");
	out.write("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=EDGE\" />");
    out.write("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />");
	if (!type.hasOption(RenderOptions.IgnoreMeta)) {
	    // Unless IgnoreMeta is set, these three tags ask browsers and proxies not to cache the
	    // page.
	    out.write("\n <meta http-equiv=\"Expires\" content=\"0\"/>");
	    out.write("\n <meta http-equiv=\"Cache-Control\" content=\"no-cache\"/>");
	    out.write("\n <meta http-equiv=\"Pragma\" content=\"no-cache\"/> \n");
	}

	// CSS
	if (!type.hasOption(RenderOptions.IgnoreCss)) {
	    // Linked mode writes a fixed external stylesheet first, then each CSS file LookAndFeel2
	    // requires for these options, and finally the configured screen stylesheet. The later
	    // sheets can therefore override the earlier ones.
	    if (!type.hasOption(RenderOptions.InlineCss)) 
	    {
                out.writeln("<link rel=\"stylesheet\" href=\"https://stackpath.bootstrapcdn.com/bootstrap/4.2.1/css/bootstrap.min.css\" integrity=\"sha384-GJzZqFGwb1QTTN6wy59ffF1BuGJpLSa9DkKMp0DgiMDm4iYMj70gZWKYbI706tWS\" crossorigin=\"anonymous\">");
		for (String style : getRequiredCSS(type)) {
		    out.writeln("<link rel=\"stylesheet\" type=\"text/css\" href=\""+WComponentUI.getCacheDirectory()+style+"\" />");
		}
		out.write(getStyleSheet(type));
            } 
		else 
		{
		// style sheet en linéaire
		String styleSheetData = this.readStyleSheet(streamLoader, type);
		// Inline mode embeds the stylesheet text inside a style element, wrapped in HTML comment
		// markers.
		if (styleSheetData != null) 
		{
		    out.write("<style>");
		    out.write("<!--");
		    out.write(styleSheetData );
		    out.write("-->");
		    out.write("<!-- table{ font-family: sans-serif, verdana, arial; color: #003366; font-size : 8pt; } -->");
		    out.write("</style>");
		}
	    }
	}

	// Javascript de base
	if (!type.hasOption(RenderOptions.IgnoreAllJavascript)) {
		// The scripts LookAndFeel2 lists for the current options are written as tags pointing into
		// the cache directory.
		renderScripts(getRequiredScripts(type), out);

	    boolean renderMouseOver = field.getSizeEstimation() < 700;

	    boolean combo = false;
	    if (!type.hasOption(RenderOptions.IgnoreComplexCombos)) {
		combo = true;
	    }

	    if (!type.hasOption(RenderOptions.IgnoreAjaxJavascript)) 
        {
	    }
	    if (!type.hasOption(RenderOptions.IgnoreNavigationJavascript))
	    {
	    }
	}
	// Javascript de la page
	if (WPage.class.isInstance(field)) 
    {

	    WPage page = (WPage) field;
	    // Javascript d'envoi de FAQ
	    if (!type.hasOption(RenderOptions.IgnoreFaq)) 
        {
            List<String> scripts = new ArrayList<String>();
		renderScripts(scripts, out);

	    }
	}

	out.write("\n</head>");

	// The form opens before the body tag and is closed by renderFooter just before body. File
	// upload components switch the encoding to multipart so files can be posted.
	if (!type.hasOption(RenderOptions.IgnoreForm)) {
	    out.write("<form action=\"#focus\" method=\"post\" ");
	    if (field.getSpecialComponentTypes()!=null && field.getSpecialComponentTypes().contains(
		    WComponent.SpecialComponentTypes.FileUpload)) {
		out.write("enctype=\"multipart/form-data\"");
	    }
	    out.write(">");
	}

	out.write("\n<body ");
	// AUTO_PRINT pages open the browser print dialog as soon as they load.
	if (field.getStyles().contains(Styles.AUTO_PRINT)) {
	    out.write(" onLoad=\"window.print();\" ");
	}
	if (field.getStyles().contains(Styles.ADMIN_MODE)
		|| field.getStyles().contains(Styles.ADMIN_MODE)) {
	    // Admin pages get the configured admin background image, or a solid orange background when
	    // none is set.
	    if (presentationConfig.getAdminBackgroundImage() != null) {
		out.write(" style=\"background-image: url('"+WComponentUI.getCacheDirectory()
			+ presentationConfig.getAdminBackgroundImage() + "')\" ");
	    }
	    else {
		out.write(" style=\"background: #FFA000 \" ");
	    }
	}
	else if (!type.hasOption(RenderOptions.IgnoreBackGroundImage)) {
	    // Outside admin mode, only non-prod pages get the stage background image, and only when it
	    // is configured and not suppressed.
	    if (!presentationConfig.isInProdMode()) {
		if (presentationConfig.getStageBackgroundImage() != null)
		    out.write(" style=\"background-image: url('"+WComponentUI.getCacheDirectory()
			    + presentationConfig.getStageBackgroundImage() + "')\" ");
	    }
	}

	out.write(">");
    if(!type.hasOption(RenderOptions.IgnoreComplexJavascript) && !type.hasOption(RenderOptions.IgnoreAllJavascript))
    { // Idle
	// The timeout is treated as minutes and converted to milliseconds for setTimeout. With 30, the
	// first warning shows after 23 minutes (1,380,000 ms), the second after 26, and the logged-out
	// notice after 28. A warning is left out when its delay would not be positive.
	int processTimeout = presentationConfig.getProcessTimeout();
	if (processTimeout - 7 > 0)
        out.write("<div id=\"idletimeout1\"> \r\n   Votre session sera perdue dans moins de 5 minutes si vous ne cliquez sur aucun bouton. \r\n</div> ");
	if (processTimeout - 4 > 0)
        out.write("<div id=\"idletimeout2\"> \r\n   Votre session sera perdue dans moins de 2 minutes si vous ne cliquez sur aucun bouton. \r\n</div> ");
        out.write("<div id=\"idletimeout3\"> \r\n   Vous avez été déconnecté. \r\n</div> ");
        out.write("<script type=\"text/javascript\"> \r\n");
	 if (processTimeout - 7 > 0)    
        out.write("setTimeout(\"$('#idletimeout1').slideUp(0).slideDown()\","+((processTimeout-7) * 60 * 1000) + ");");
	 if (processTimeout - 4 > 0)    
        out.write("setTimeout(\"$('#idletimeout1').slideUp(0); $('#idletimeout2').slideUp(0).slideDown()\","+((processTimeout-4) * 60 * 1000) + ");");    
        out.write("setTimeout(\"$('#idletimeout2').slideUp(0); $('#idletimeout3').slideUp(0).slideDown()\","+((processTimeout-2) * 60 * 1000) + ");");
        out.write("</script> ");
    }	    
	// The content div is opened only with frames enabled and a left menu configured; renderFooter
	// closes it under the same frame and left-menu conditions.
	if (!type.hasOption(RenderOptions.IgnoreFrame)) {
	    if (presentationConfig.renderLeftMenu()) 
	    {
		out.write("<div id=\"content\"> ");
	    }
	}

	if (!type.hasOption(RenderOptions.IgnoreForm)) {
	    // data type form
	    out.write("<input type=\"hidden\" name=\"pid\" value=\"");
	    // The hidden pid and tid identify the task when the form is posted back. Every path that
	    // passes a null task also sets IgnoreForm, so task is present here.
	    out.write(task.getPid());
	    out.write("\" />");
	    out.write("<input type=\"hidden\" name=\"tid\" value=\"");
	    out.write(task.getTid());
	    out.write("\" />");
	}

	if (!type.hasOption(RenderOptions.IgnoreFrame)
		&& !type.hasOption(RenderOptions.IgnoreLogo)) 
	{

	    // Without an icon image, a centred logo is drawn; with one, a breadcrumb menu replaces it.
	    if (!isNewRenderVersion()) 
        {
		Image image = getLogo(field);
		if (image != null) {

		    out.write("<center>");
		    if (!presentationConfig.isLogoPrintable())
			out.write("<span class=\"unprintable\">");
		    out.write("<img ");
		    // Width and height attributes are written only when non-null and non-zero, so a zero
		    // size lets the browser use the image's natural size.
		    out.write(" border=\"0\" "
			    + ((null != image.getWidth() && image.getWidth()
				    .intValue() != 0) ? " width = "
				    + image.getWidth()
				    : "")
				    + ((null != image.getHeight() && image
					    .getHeight().intValue() != 0) ? " height= "
					    + image.getHeight()
					    : "") + " src=\""+WComponentUI.getCacheDirectory()+image.getUrl()
				    + "\" alt=\"logo\" />");

		    if (!presentationConfig.isLogoPrintable())
			out.write("</span>");
		    out.write("</center>");
		}
	    }
	    // Nouvelle version
	    else 
	    {
		renderMenu(task, field, out);
	    }
	}

	// Table centrale
	out.write("<center>");
	// The central table cell opened here holds all page contents until renderFooter closes it; its
	// background is forced white when background images are ignored.
	out.write("<table");
	if (type.hasOption(RenderOptions.IgnoreBackGroundImage))
	    out.write(" style=\"background: #FFFFFF \" ");
	out.write("><tr><td align=\"center\">");
	
	// Message d'admin
	AdminMessages.getInstance().render(out);
    }

    /**
     * Writes one script tag per entry, each path prefixed with the cache directory, in the
     * collection's iteration order.
     */
    private void renderScripts(Collection<String> scripts, TextWriter out) {
	for (String script : scripts) 
        {
            out.writeln("<script type=\"text/javascript\" src=\""+WComponentUI.getCacheDirectory()+script+"\"></script>");
        }
    }

    /**
     * The breadcrumb starts with a home icon, then lists each conversation on the task's stack by
     * name, and ends with the current conversation as plain text. A null task gives only the home
     * item.
     */
    private void renderMenu(Task task,WContainer field, TextWriter out) {

	// Contenu menu du haut
	out.writeln("<ul id=\"breadcrumb\">");
	out.writeln(" <li><a href=\"#\" title=\"Home\"><img src=\""+WComponentUI.getCacheDirectory()
		+ "/images/breadcrumb/home.png\" alt=\"Home\" class=\"home\" /></a></li>");

	// Contenu menu du haut
	if (task != null && task.getConversationStack() != null) 
	{
	    for (Conversation c : task.getConversationStack()) 
        {
            out.writeln(" <li><a href=\"#\" >" + c.getName() + "</a></li>");
	    }
	}

	// Nom de la page courante
	if (task != null && task.getCurrentConversation() != null)
	    out.writeln(" <li>"+task.getCurrentConversation().getName()+"</li>");
	out.writeln("</ul>");
    }

    private Collection<String> getRequiredScripts(RenderParameters type) 
    {
	return LookAndFeel2.getInstance().getRequiredScripts(type);
    }
    
    private Collection<String> getRequiredCSS(RenderParameters type) 
    {
	return LookAndFeel2.getInstance().getRequiredCSS(type);
    }



    /**
     * @return CSS
     */
    protected String getStyleSheet(RenderParameters type) {
	// The screen stylesheet link is added only when increasePrintSize is off. Otherwise the result
	// is just a line break.
	StringBuilder sb = new StringBuilder();
	if (presentationConfig.renderLeftMenu()
		&& !type.hasOption(RenderOptions.IgnoreFrame)) 
        {
	}
	sb.append("\n");

	if (presentationConfig.increasePrintSize()) {
	}
	else {
	    sb.append("\n <link rel=\"stylesheet\" href=\"" + WComponentUI.getCacheDirectory()
		    + "styles/"
		    + presentationConfig.getStyleSheet(type)
		    + "\" type=\"text/css\" media=\"screen\"/>");
	    if (!type.hasOneOption(RenderOptions.IgnoreComplexCss)) 
                {
	    }
	}
	return sb.toString();
    }

    protected void renderFooter(WContainer field, CascadingBundle bundle,
	    TextWriter out, RenderParameters type) {
	// Closes the central table and centre element that renderHeader opened, before writing the
	// left-menu block.
	out.write("\n</td></tr></table>");
	out.write("\n</center>");
	// Menu left
	if (!type.hasOption(RenderOptions.IgnoreFrame)) {

	    // The left-menu header block is written only with frames enabled, the page not opting out,
	    // and a left menu configured.
	    if (!field.getStyles().contains(Styles.DISABLE_LEFT_MENU_HEADER)) {
		if (presentationConfig.renderLeftMenu()) {
		    out.write("<div id=\"header\">");

            // The current time is formatted with French day names, and the periods those
            // abbreviations carry are stripped.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE d/M/yy H:mm",
                    Locale.FRANCE);
            String now = sdf.format(new Date()).replaceAll("\\.", "");
            out.write("<div class=\"unprintable\"><center><small>" + now + "<br/></small></center></div>");

            	out.write("<div class=\"unprintable\"><center>");
            // Old version
            if (!isNewRenderVersion()) 
            {
                out.write("<small>");
                // Memory in use is total minus free heap, divided down to whole megabytes by
                // integer division, so 157,286,400 bytes shows as "150mo used".
                out.write((Runtime.getRuntime().totalMemory() - Runtime
                        .getRuntime().freeMemory()) / 1024 / 1024 + "mo used");
                out.write("<br/></small>");
            } // New version
            else 
            {
                out.write("<small>");
            out.write((Runtime.getRuntime().totalMemory() - Runtime
                    .getRuntime().freeMemory()) / 1024 / 1024 + "mo used");
                out.write("<br/></small>");
                out.write("<img border=\"0\" src=\""+WComponentUI.getCacheDirectory()+getIconImage() + "\" alt=\"icon\" /><br>");
            }
            // The signed-in principal's name is shown only when there is a current process and it
            // has a principal.
            if (ProcessManager.getCurrentProcess() != null && ProcessManager.getCurrentProcess().getPrincipal() != null) {
                out.write(ProcessManager.getCurrentProcess().getPrincipal().getName());
            }
            out.write("</center></div>");

		    // Buttons
		    out.write("<div class=\"unprintable\"><center>");
            // Menu buttons come first, then the page's own buttons further down, separated by
            // blank lines.
            ButtonHelper2.renderButtons(field, out, bundle, type, ButtonHelper.menuRenderable);

	    out.write("</center></div>");
		    out.write("<br/><br/><br/><br/><br/><br/>");
		    // Page buttons
		    renderPageButtons(field, bundle, out, type);
		    // The two closing tags end the header div opened above and the content div opened by
		    // renderHeader.
		    out.write("</div ></div>");
		}
	    }
    }
	// Fin du formulaire
	if (!type.hasOption(RenderOptions.IgnoreForm)) {
	    // Closes the form that renderHeader opened under the same IgnoreForm condition.
	    out.write("</form>");
	}

	out.write("\n</body></html>");
    }

    /**
     * Pending pages and hidden fields get no buttons. Otherwise the container's own buttons are
     * drawn; failing that, a panel with exactly one child shows that child's buttons. Component
     * sizing is turned off for both.
     */
    protected void renderPageButtons(WContainer field, CascadingBundle bundle,
	    TextWriter out, RenderParameters compatibility) {
	if (!(field instanceof WPending)) {
	    if (field.isVisible()) {

		if (field.hasButtons()) {
		    ButtonHelper2.renderButtons(field, out, bundle,
			    compatibility
				    .addOption(RenderOptions.IgnoreComponentSize),
			    null);
		}
		else if (field instanceof IPanel) {
		    IPanel panel = (IPanel) field;
		    if (panel.size() == 1) {
			WComponent child = panel.iterator().next();

			if (child.hasButtons()) {
			    ButtonHelper2.renderButtons(child, out, bundle,
				    compatibility
					    .addOption(RenderOptions.IgnoreComponentSize),
				    null);
			}
		    }
		}
	    }
	}
    }

    /**
     * Delegates to WComponentUI.clear.
     */
    public void clear() {
	WComponentUI.clear();
    }

    /**
     * Image de point image d'une page
     * 
     * @param field
     * @return null s'il n'y a pas d'image
     */
    public Image getLogo(WComponent field) {
	// Priority order: the print logo when the page auto-prints and has one, then the page's own
	// logo, then the configured title image. Non-page components always get the configured image,
	// which may be null.
	if (field instanceof WPage) {
	    WPage pf = (WPage) field;

	    if (pf.getStyles().contains(Styles.AUTO_PRINT)
		    && pf.getPrintLogo() != null) {
		return pf.getPrintLogo();
	    }

	    if (pf.getLogo() != null)
		return pf.getLogo();
	}
	return presentationConfig.getTitleImage();
    }

    /**
     * The new layout (breadcrumb menu, footer icon) is chosen simply by whether an icon image is
     * configured.
     */
    public boolean isNewRenderVersion() {
	return getIconImage() != null;
    }

    public String getIconImage() {
	return presentationConfig.getIconImage();
    }

    /**
     * Filled lazily from the logger's relative path on first read, unless a value was set earlier.
     */
    private String logPath;

    public String getLogPath() {
	if (logPath == null) {
	    logPath = ElvoNoLogger.getRelativePath();
	}
	return logPath;
    }

    public void setLogPath(String logPath) {
	this.logPath = logPath;
    }

    /**
     * Holds the first stylesheet text read successfully and returns it on every later call,
     * whatever options are passed then.
     */
    private String styleSheetContents = null;

    private String readStyleSheet(StreamLoader streamLoader, RenderParameters type) {
	if (styleSheetContents != null)
	    return styleSheetContents;

	try {
	    // The embeddable stylesheet name may depend on the render options; the file is read from
	    // "styles/" through the stream loader.
	    String stylePath = "styles/" + presentationConfig.getEmbedableStyleSheet(type);
	    InputStream stream = streamLoader.getLocalResourceAsStream(stylePath);
	    try {
		styleSheetContents = StreamUtils.readChars(stream);
	    }
	    finally {
		StreamUtils.closeQuietly(stream);
	    }

	    return styleSheetContents;
	}
	catch (Throwable e) {
	    ElvoNoLogger.error("", e);
	}
	return "";
    }
    
    
    @Override
    public String getHelpURL() {
	// This method and the five getters below it only forward the configured values.
	return presentationConfig.getHelpURL();
    }
    
    @Override
    public String getHomeURL() {
	return presentationConfig.getHomeURL();
    }

    @Override
    public String getFaqURL() {
	return presentationConfig.getFaqURL();
    }

    @Override
    public String getSupportServer() {
	return presentationConfig.getSupportServer();
    }

    @Override
    public String getSupportMel() {
	return presentationConfig.getSupportMel();
    }

    @Override
    public String getSupportSender() {
	return presentationConfig.getSupportSender();
    }
}
