package net.sf.elvono.extensions.servlet;

import java.beans.Introspector;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.memory.MemoryTool;
import net.sf.fenrorio.cn.SQLSourceRegistry;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.crud.actions.BackgroundMailExport;
import net.sf.elvono.crud.formaters.FormaterFactory;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.extensions.lang.LanguageBundle;
import net.sf.elvono.laf.BasicPageRenderer;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.containers.Theme;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.primitives.Image;
import net.sf.elvono.security.CombinedUserManager;
import net.sf.elvono.security.IUserLogon;
import net.sf.elvono.security.UserManager;

/**
 * Configuration of the servlet and the elvono framework.
 * Subclasses provide the application specific values.
 */
public abstract class AbstractPresentationConfig {

  public static enum OddStyle {
    none, low, medium, high
  }

  private boolean inProdMode = false;
  private OddStyle oddStyle = OddStyle.high;

  /**
   * @return Returns the pendingImageURL.
   */
  public String getPendingImageURL()
  {
    return pendingImageURL;
  }

  /**
   * @param pendingImage The pendingImageURL to set.
   */
  public void setPendingImageURL(String pendingImage)
  {
    this.pendingImageURL = pendingImage;
  }

  private String pendingImageURL;
  protected BackgroundMailExport exportMailService;

  /**
   * Initializes the logger, detects the production mode and installs
   * a handler for uncaught exceptions.
   * @see Log
   */
  public AbstractPresentationConfig(String appName) {

    // This constructor calls overridable methods such as getProductionServerURL and the support
    // getters, so subclass implementations run before the subclass's own field initializers and
    // must not rely on those fields.
    Log.setDefaultDirectory(appName);
    Log.setDefaultName("WEB");
    // The field starts false, so this branch always runs unless a subclass overrides isInProdMode.
    if (!isInProdMode()) {
      if (getProductionServerURL() != null) {
        // production mode only if this machine owns the production server address
        this.setInProdMode(false);
        try {
          final String serverIp = InetAddress.getByName(
              getProductionServerURL()).getHostAddress();
          Log.getCurrent().info(
              "Server for " + this.getProductionServerURL() + " is " + serverIp);
          if (this.isServer(serverIp)) {
            this.setInProdMode(true);
          }
        } catch (final Exception ex) {
          // Any failure, including one thrown by isServer, is only logged and leaves the
          // application in stage mode.
          ElvoNoLogger.error("Host " + this.getProductionServerURL() + " not found", ex);
        }
      } else {
        // no production server configured: run in production mode
        this.setInProdMode(true);
      }
    }
    if (this.isInProdMode()) {

      // Critical error mails are configured only here, so a mode set later through setInProdMode
      // does not turn them on or off.
      Log.setCriticalErrorMailParameters(this.getSupportServer(), this.getSupportSender(), this.getSupportMel(), this
          .getApplicationName(), this.getHostsToExcludeFromCritical());
    }

    // every uncaught exception gets logged as critical
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

      @Override
      public void uncaughtException(Thread t, Throwable e) {

        ElvoNoLogger.critical("UncaughtException", e);
      }
    });

    ElvoNoLogger.warn(
        "Starting " + appName + " in " + (isInProdMode() ? "production mode" : "stage mode") + " ...");

    ElvoNoLogger.warn(MemoryTool.getMemoryStatus());
  }

  public boolean isServer(final String serverIp) throws Exception {

    final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      final Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
      while (addresses.hasMoreElements()) {
        final InetAddress address = addresses.nextElement();
        if (serverIp.equals(address.getHostAddress())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Name of the application, used by the process manager and in critical error mails.
   */
  public abstract String getApplicationName();

  /**
   * The page title.
   * @see #getTitleImage()
   * @return human readable page title.
   */
  public abstract String getTitle();

  /**
   * The title image, 410x50 by default.
   * @see #getTitle()
   */
  public Image getTitleImage() {
    return new Image("images/title.gif", 410, 50);
  }

  /**
   * The application icon, null by default.
   */
  public String getIconImage() {

    return null;
  }

  /**
   * Application default theme.
   * @return {@link Theme#base} by default
   */
  public Theme getDefaultTheme() {
    return Theme.base;
  }

  /**
   * @return true if you want to see your logo in print mode.
   */
  public abstract boolean isLogoPrintable();

  /**
   * Whether to increase the font size in print mode.
   */
  public abstract boolean increasePrintSize();

  /**
   * @return 60 by default.
   */
  public int getProcessTimeout() {
    return 60;
  }

  public ProcessManager newProcessManager() {

    // Calling getUserProcess here creates and stores the user manager if none exists yet.
    return new ProcessManager(this.getRootConversation(), this.getLogonConversation(), this.getProcessTimeout(), 4000,
        this.getApplicationName(), getUserProcess(), this.allowAsynchronousTasks());
  }

  /**
   * Returns the root conversation.
   * @return the class of the RootConversation object.
   */
  public abstract Class<? extends RootConversation> getRootConversation();

  /**
   * Returns a conversation managing authentication.
   */
  public abstract Class<? extends Conversation> getLogonConversation();

  /**
   * User logon, combined with the user manager when set.
   */
  protected IUserLogon userLogon;
  protected UserManager userManager;

  /**
   * @return the user logon, may be null.
   */
  public IUserLogon getUserLogon() {

    return this.userLogon;
  }

  public void setUserLogon(IUserLogon userLogon) {
    this.userLogon = userLogon;
  }

  /**
   * Returns the user manager, created on first use and combined with the
   * user logon when one is set.
   */
  public final UserManager getUserProcess() {
    // The manager is created lazily and stored below, so later calls return the same instance.
    UserManager mgr = this.userManager;
    if (null == mgr) {
      mgr = this.newUserManager();
    }
    final IUserLogon logon = this.userLogon;
    // The instanceof check keeps repeated calls from wrapping the manager again. It also means a
    // logon set after a combined manager is stored is not combined until setUserManager replaces
    // that manager.
    if (null != logon && !logon.equals(mgr) && !(mgr instanceof CombinedUserManager)) {
      // The logon is not combined with itself when it is also the manager.
      mgr = CombinedUserManager.of(logon, mgr);
    }
    this.userManager = mgr;
    return mgr;
  }

  public void setUserManager(UserManager userManager) {
    this.userManager = userManager;
  }

  protected abstract UserManager newUserManager();

  /**
   * @return a new page renderer.
   */
  public PageRenderer getPageRenderer() {

    // A new renderer is built on every call.
    BasicPageRenderer renderer = new BasicPageRenderer(this);
  
    return renderer;
  }

  /**
   * @return the page decoder.
   */
  public abstract PageDecoder getPageDecoder();

  public abstract Class<? extends LBundle> getBundle();

  /**
   * Old language bundles are no longer supported.
   * @return null
   */
  public final Class<? extends LanguageBundle> getOldBundle() {
    return null;
  }

  /**
   * @return true in production mode.
   */
  public boolean isInProdMode() {
    return inProdMode;
  }

  /**
   * @param inProduction The production mode to set.
   */
  public void setInProdMode(boolean inProduction) {
    this.inProdMode = inProduction;
  }

  /**
   * Configures the SQL source registry for a web application.
   * 
   * @see net.sf.fenrorio.cn.SQLSourceRegistry
   */
  public void runAtStartup() {

    // configure the registry for a web application
    SQLSourceRegistry.getInstance().setTestInterval(300000);
    // The connection live time uses the same value as the test interval.
    SQLSourceRegistry.getInstance().setConnectionMaxLiveTime(300000);
    SQLSourceRegistry.getInstance().setDataSourceNeedCheck(true);
    // The registry is a shared singleton, so these settings affect every user of it in the
    // process.
    SQLSourceRegistry.getInstance().setForceCachedConnectionToReadonly(true);

  }

  /**
   * Closes remaining resources: mail export, SQL sources, caches and logs.
   * 
   * @see net.sf.fenrorio.cn.SQLSourceRegistry
   */
  public void runAtShutdown() {
    // Clearing the field after shutdown keeps a second call from shutting the export down twice.
    final BackgroundMailExport bme = this.exportMailService;
    if (null != bme) {
      bme.shutdown();
      this.exportMailService = null;
    }
    // remove the handler installed by the constructor
    Thread.setDefaultUncaughtExceptionHandler(null);
    // The uncaught exception handler is removed first, so failures in these steps are no longer
    // logged as critical through it.
    SQLSourceRegistry.getInstance().shutdownAll();
    FormaterFactory.clear();
    // Clears the JavaBeans introspection cache, which holds entries for introspected classes.
    Introspector.flushCaches();
    // Logging is shut down after the other resources are released, so their shutdown runs while
    // logging is still available.
    Log.shutdown();
    MemoryTool.releaseMemory();
  }

  public String getStyleSheet(final RenderParameters type) {
    // Parameters with IgnoreComplexCss get the mobile sheet. All others get the common sheet.
    if (type.hasOneOption(RenderOptions.IgnoreComplexCss)) {
      // mobile
      return "mobile.css";
    }
    // desktop
    return "common.css";
  }

  public String getEmbedableStyleSheet(final RenderParameters type) {
    if (type.hasOneOption(RenderOptions.IgnoreComplexCss)) {
      // mobile
      return "mobile.css";
    }
    // desktop
    return "common.css";
  }

  public Collection<String> getAdditionnalStyleSheets(final RenderParameters type) {
    // A new mutable list is returned on each call, so callers may add to it.
    return new ArrayList<String>();
  }

  /**
   * Returns the host of the production server, null to always run in production mode.
   */
  protected abstract String getProductionServerURL();

  /**
   * @return the background image or null
   */
  protected String getProductionBackgroundImage() {
    return null;
  }

  public String getAdminBackgroundImage() {
    return "images/admin-background.gif";
  }

  /**
   * @return the background image or null
   */
  public String getStageBackgroundImage() {
    return "images/stage-background.gif";
  }

  /**
   * Whether to render the left menu.
   * @return true by default.
   */
  public boolean renderLeftMenu() {
    return true;
  }

  /**
   * @return the help URL
   */
  public abstract String getHelpURL();

  /**
   * @return the home URL
   */
  public abstract String getHomeURL();

  /**
   * The mail server used for critical error reports.
   * <b>Note that this function is called only in production mode.</b>
   */
  public abstract String getSupportServer();

  /**
   * The mail address of the support team for critical error reports.
   * <b>Note that this function is called only in production mode.</b>
   */
  public abstract String getSupportMel();

  /**
   * The hosts excluded from critical error reports.
   * <b>Note that this function is called only in production mode.</b>
   */
  public abstract String[] getHostsToExcludeFromCritical();

  /**
   * The sender of critical error reports.
   * <b>Note that this function is called only in production mode.</b>
   */
  public abstract String getSupportSender();

  /**
   * Returns the default locale.
   * @return {@link Locale#FRANCE} by default.
   */
  public Locale getDefaultLocale() {
    return Locale.FRANCE;
  }

  /**
   * Allows or disallow asynchronous tasks.
   * @return true by default.
   */
  public boolean allowAsynchronousTasks() {
    return true;
  }

  public RenderParameters getDefaultRenderParameters(final RenderCompatibility compatibility) {
    // New parameters are built on each call, so changing them does not affect later defaults.
    final RenderParameters params = new RenderParameters(compatibility);
    params.setTheme(this.getDefaultTheme());
    return params;
  }

  public void setOddStyle(final OddStyle odd) {
    this.oddStyle = odd;
  }

  public OddStyle getOddStyle() {
    return this.oddStyle;
  }

  public String getFaqURL() {
    return null;
  }

  public BackgroundMailExport getExportMailService() {
    return this.exportMailService;
  }
}
