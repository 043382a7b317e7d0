/*
 * Builds the administration screen of the application and handles what its buttons trigger. The
 * screen shows memory, thread, connection-pool and locale figures. It also lets an administrator
 * broadcast a message, block user access or count down to a forced logout, empty caches and pools,
 * fill and release memory, switch the trace view and list configured access profiles. Shared state
 * lives in the AdminMessages singleton and in SQLSourceRegistry, while this instance keeps the
 * trace mode, a one-shot info message, the countdown task and the memory filler. Subclasses supply
 * profiles, infos, extra commands and the factory through overridable hooks.
 */
package net.sf.elvono.extensions.conversation;

import java.math.BigDecimal;
import java.security.Principal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.tools.memory.MemoryTool;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.cn.SQLSourceRegistry;
import net.sf.fenrorio.sql.RequetorCache;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.Oid;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.factories.Tracer;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WDateTimeField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.components.primitives.number.WIntegerField;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.BatchConversation;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.actions.DefaultCrudCommand;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.passapplication.PassApplicationRole;
import net.sf.elvono.crud.passapplication.PassApplicationRoleLine;
import net.sf.elvono.crud.passport.PassportFonction;
import net.sf.elvono.crud.passport.PassportProfil;
import net.sf.elvono.crud.storage.BaseTransaction;
import net.sf.elvono.crud.storage.BasicEJBFactory;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.Dependencies;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.engine.ProcessView;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.extensions.login.PassportLogonConversationSimu;
import net.sf.elvono.extensions.login.UsersConversation;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.laf.styles.StylesColor;
import net.sf.elvono.passport.UserProcess2;
import net.sf.elvono.security.UserManager;
import net.sf.elvono.security.UserPrincipal;

public abstract class AbstractAdminConversation extends AbstractConversation implements SecureConversation {

    private static final String _SHOW_PROFILE = "showProfile";
    private static final String _SIMULATE_PROFILE = "simulateProfile";
    /**
     * Selects which traces are listed; showAdmin offers buttons for the two modes other than the
     * current one.
     */
    private Tracer.TraceType traceType = Tracer.TraceType.active;
    /**
     * Shown once as an info block on the next showAdmin call and reset to empty right after.
     */
    private String msgInformation = "";
    /**
     * Stays set after the countdown finishes and cancels itself, so the screen keeps offering
     * reconnect until reconnectUsers clears it.
     */
    private DeconnectionTask disConnectTask = null;
    private EJBBaseFactory factory;
    /**
     * Keeps references to the 10 MB arrays allocated by fillMemory so they stay reachable until
     * the release button clears the list.
     */
    private ArrayList memoryFiller;

    /**
     * Timer task run once per second by disconnectUsers; delay is the number of seconds left
     * before users are logged out.
     */
    class DeconnectionTask extends TimerTask {
        int delay;
        private final net.sf.elvono.engine.Process process;

        public DeconnectionTask(int delay, net.sf.elvono.engine.Process process) {
            this.delay = delay;
            this.process = process;
        }

        /**
         * Each run with seconds left publishes a countdown message and decrements the delay. When
         * the delay reaches zero it blocks access, drops the pools, ends every process of a
         * non-admin user and cancels itself.
         */
        @Override
        public void run() {
            if (delay != 0) {
                // Splits seconds into minutes and seconds, e.g. 90 gives "1 minutes et 30
                // secondes" and 45 gives only "45 secondes".
                String message = (((delay / 60) != 0) ? (delay / 60) + " minutes et " : "") + (delay % 60) + " secondes";
                AdminMessages.getInstance().setMessage("Arrêt de l'application dans  " + message + "<br> Veuillez sauvegarder votre travail!");
                delay--;
            } else {
                AdminMessages.getInstance().setMessage("Vous avez été déconnecté <br> L'application est en cours de maintenance...");
                AdminMessages.getInstance().setUsersAccessDisabled(true);
                clearConnectionPool();
                // Process ids are gathered in a separate list before any is ended, so the process
                // manager is not altered while it is being iterated.
                List<String> pids = new ArrayList<>();
                for (ProcessView process : getCurrentProcess().getProcessManager()) {
                    Principal principal = process.getPrincipal();
                    // Processes without a principal are left running; the cast requires every
                    // principal to be a UserPrincipal, otherwise a ClassCastException stops the
                    // task.
                    if (principal != null && !((UserPrincipal) principal).isAdmin()) {
                        pids.add(process.getPid());
                    }
                }
                for (String pid : pids) {
                    getCurrentProcess().getProcessManager().end(pid);
                }

                // Cancelling stops further runs, so the zero-delay branch executes a single time.
                cancel();
            }

        }

        /**
         * Returns the process captured when the countdown started, whose process manager is used
         * to end user processes.
         */
        public net.sf.elvono.engine.Process getCurrentProcess() {
            return (process);
        }
    }

    /**
     * The exit listener receives control when back leaves this conversation; the factory drives
     * the batch panel, the dependency list and the connection details.
     */
    public AbstractAdminConversation(final ConversationListener conversationListener, EJBBaseFactory factory) {
        setExitListener(conversationListener);
        setFactory(factory);
    }

    /**
     * Passes the current value of the factory field to setFactory, so no factory is set by this
     * constructor.
     */
    public AbstractAdminConversation(final ConversationListener conversationListener) {
        setExitListener(conversationListener);
        setFactory(factory);
    }

    /**
     * Entry point of the conversation; always opens the admin screen with no released-memory line.
     */
    @Override
    public final Transition start() {
        return showAdmin();
    }

    /**
     * The -1 argument tells showAdmin there is no garbage-collection result to show.
     */
    public final Transition showAdmin() {

        return showAdmin(-1);
    }

    /**
     * Rebuilds the whole screen on every call from current runtime, registry and AdminMessages
     * values, so figures are a snapshot. A releasedmemory of -1 hides the released-memory line;
     * any other value is shown in megabytes.
     */
    public final Transition showAdmin(final long releasedmemory) {
        WPanel menu = new WPanel(CommonBundle_fr.showAdmin);
        WPanel stats = new WPanel(CrudBundle.menu);

        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        long usedMem = totalMem - freeMem;
        // Integer division by 1024 twice turns bytes into whole megabytes, so 1,572,864 bytes
        // shows as 1mo.
        WTextField memory = new WTextField(CommonBundle_fr.freeMemory, (freeMem / 1024 / 1024) + "mo / " + (totalMem / 1024 / 1024) + "mo" + " -> Used: " + (usedMem / 1024 / 1024) + "mo"
                + "  Max:" + (Runtime.getRuntime().maxMemory() / 1024 / 1024) + "mo");
        // The button label is the same as the name of the gc method below.
        memory.addButton(new Button("gc"));
        stats.add(memory);
        if (releasedmemory != -1)
            stats.add(new WTextField(CommonBundle_fr.releasedMemory, "" + (releasedmemory / 1024 / 1024) + "mo"));

        stats.add(new WIntegerField(CommonBundle_fr.threads, Thread.activeCount()));


        net.sf.elvono.engine.Process currentProcess = ProcessManager.getCurrentProcess();
        // A missing process or trace holder is reported as an error on the stats panel, and the
        // last-access field and trace field are then skipped.
        if (currentProcess == null)
            stats.addError("Process undefined");
        else if (currentProcess.getTraces() == null)
            stats.addError("Traces undefined");

        if (currentProcess != null && currentProcess.getTraces() != null) {

            stats.add(new WDateTimeField(CommonBundle_fr.lastAccess, currentProcess.getTraces().getLastAccess()));
        }

        // Prefilled with the message currently broadcast to users, so editing starts from what
        // users already see.
        final WTextField message = new WTextField(CrudBundle.message, AdminMessages.getInstance().getMessage());
        message.setEditable(true);
        message.setColumns(30);
        message.setRows(6);
        message.addButton(new Button(CrudBundle.validate, event -> {
            sendUsersMessage(message);
        }));
        message.addButton(new Button(CrudBundle.clear, event -> {
            clearUsersMessage(message);
        }));
        stats.add(message);

        final WBigDecimalField disconnectDuration = new WBigDecimalField(CommonBundle_fr.disconnectUsers);
        disconnectDuration.setColumns(5);
        disconnectDuration.setEditable(true);
        // With no countdown the field accepts a duration in minutes and starts one; once a
        // countdown exists it is read-only and offers reconnect instead.
        if (disConnectTask == null) {
            disconnectDuration.addButton(new Button(CommonBundle_fr.disconnect, event -> {
                disconnectUsers(disconnectDuration);
            }));
        } else {

            disconnectDuration.setEditable(false);
            disconnectDuration.addButton(new Button(CommonBundle_fr.reconnect, event -> {
                reconnectUsers();
            }));
        }
        stats.add(disconnectDuration);

        // The access toggle is hidden while a countdown exists, since the countdown itself blocks
        // access when it ends.
        if (disConnectTask == null) {
            final WBooleanField userAccess = new WBooleanField(CommonBundle_fr.disableUsers, AdminMessages.getInstance().isUsersAccessDisabled());
            // When access is already blocked the button re-enables it, otherwise it blocks it.
            if (AdminMessages.getInstance().isUsersAccessDisabled()) {
                userAccess.addButton(new Button(CommonBundle_fr.disable, event -> {
                    enableAccess();
                }));

            } else {

                userAccess.addButton(new Button(CommonBundle_fr.enable, event -> {
                    disableAccess();
                }));
            }
            stats.add(userAccess);
        }
        final SQLSourceRegistry registry = SQLSourceRegistry.getInstance();
        // Takes the first registered source, or null when none is registered, only to build a
        // fallback factory.
        SQLSource sampleSource = registry.listSources().isEmpty() ? null : registry.listSources().iterator().next();
        // Falls back to a BasicEJBFactory for SQLSourceInfoDisplay when no factory is set; the
        // local is final so the details lambda can capture it.
        final EJBBaseFactory factory = null != this.factory ? this.factory : new BasicEJBFactory(sampleSource, SQLSourceInfoDisplay.class);

        WIntegerField pooledCn = new WIntegerField(CommonBundle_fr.pooledConnections, SQLSourceRegistry.getInstance().countAvailablePooledConnections());

        // The detail list is built when the button is pressed, from the sources registered at that
        // moment, and offered as allowed values of a list conversation.
        pooledCn.addButton(new Action(CrudBundle.subDetails, new DefaultCrudCommand(event -> {
            ListParameters<SQLSourceInfoDisplay> params = ListParameters.create((EJBFactory) factory, SQLSourceInfoDisplay.class);
            List<SQLSourceInfoDisplay> list = new ArrayList<>();
            for (SQLSource source : registry.listSources())
                list.add(new SQLSourceInfoDisplay(source));
            params.setAllowedValues(list);
            return (params.createConversation());
        })));
        pooledCn.addButton(new Button(CommonBundle_fr.release, event -> {
            this.clearConnectionPool();
        }));

        stats.add(pooledCn);

        stats.add(new WIntegerField(CommonBundle_fr.usedConnections, registry.countUsedConnections()));
        WTextField profiles = new WTextField("allowed profiles", "");
        // The button label is _SHOW_PROFILE, the same name as the showProfile method.
        profiles.addButton(new Button(_SHOW_PROFILE));
        stats.add(profiles);
        WTextField simulerUser = new WTextField("simulate user", "");
        simulerUser.setEditable(true).setColumns(5);
        simulerUser.addButton(new Button(_SIMULATE_PROFILE));
        // The simulate field is added but hidden; its button label is the same as the
        // simulateProfile method name.
        simulerUser.setHidden(true);
        stats.add(simulerUser);
        stats.add(new WTextField(CommonBundle_fr.locale, "" + Locale.getDefault()));
        // The dependency block is added only when getDependencies returns non-blank text.
        if (getDependencies() != null && getDependencies().trim().length() > 0)
            stats.add(new WTextField(CommonBundle_fr.dependencies, "<small>" + getDependencies() + "</small>"));

        final WIntegerField memoryFillSizeInMo = new WIntegerField(CommonBundle_fr.memoryFillSizeInMo);
        memoryFillSizeInMo.setColumns(5);
        memoryFillSizeInMo.setEditable(true);
        // Fills memory in 10 MB steps through fillMemory; the CONFIRM style is applied to this
        // button and to the release button.
        memoryFillSizeInMo.addButton(new Button(CommonBundle_fr.fill, event -> {
            return fillMemory(event, memoryFillSizeInMo);
        }).addStyle(Styles.CONFIRM));
        // Drops every array held by memoryFiller and then asks MemoryTool to release memory; any
        // Throwable from that call is ignored so the button always completes.
        memoryFillSizeInMo.addButton(new Button(CommonBundle_fr.release, event -> {
            if (memoryFiller != null)
                memoryFiller.clear();
            memoryFiller = null;
            try {
                MemoryTool.releaseMemory();
            } catch (Throwable e) {
                // Nothing
            }
        }).addStyle(Styles.CONFIRM));

        stats.add(memoryFillSizeInMo);
        WTextField commands = new WTextField("commands", "");
        commands.addButton(new Button(CommonBundle_fr.releaseCache, event -> {
            resetCache();
        }));
        commands.addButton(new Button(CommonBundle_fr.manageUsers, event -> {
            return new UsersConversation();

        }));
        // Hook for subclasses to add buttons to the commands field before the trace buttons are
        // appended below.
        addCommands(commands);
        // Subclass-provided text from getInfos, wrapped in small tags and shown in an editable 110
        // by 10 area.
        WTextField textField = new WTextField("Infos", "<small>" + this.getInfos() + "</small>");


        textField.setColumns(110);
        textField.setRows(10);
        textField.setEditable(true);
        stats.add(textField);


        // Offers the two trace modes other than the current one; e.g. in last2min mode the buttons
        // are showOnlyActiveTraces and showAllTraces.
        switch (traceType) {
            case active:
                commands.addButton(new Button("showOnlyLast2minTraces").addStyle(Styles.LINE_BREAK_BEFORE));
                commands.addButton(new Button("showAllTraces").addStyle(Styles.LINE_BREAK_BEFORE));
                break;
            case all:
                commands.addButton(new Button("showOnlyLast2minTraces").addStyle(Styles.LINE_BREAK_BEFORE));
                commands.addButton(new Button("showOnlyActiveTraces"));
                break;
            case last2min:
                commands.addButton(new Button("showOnlyActiveTraces"));
                commands.addButton(new Button("showAllTraces").addStyle(Styles.LINE_BREAK_BEFORE));
                break;
        }

        stats.add(commands);
        stats.add(new WIntegerField("oidcounter", Oid.OID_COUNTER));


        menu.add(stats);
        // Adds a batch panel only when a factory has been set.
        addBatchPanel(menu);

        if (currentProcess != null && currentProcess.getTraces() != null)
            Tracer.buildTraceField(this, menu, traceType);
        menu.addButton(new Button(CrudBundle.back).addStyle(Styles.CANCEL));
        // The pending info message is shown once and then cleared, so a later refresh does not
        // repeat it.
        if (!msgInformation.equals(""))
            menu.addMessage(new MessageBloc(MessageBloc.MessageType.info, msgInformation));

        msgInformation = "";
        return menu;
    }

    /**
     * Empties the shared query cache and returns to the start transition, which shows the admin
     * screen again.
     */
    public Transition resetCache() {
        RequetorCache.getInstance().clearCache();
        return BasicActions.Start;
    }

    /**
     * Disposes the datasources of every registered SQL source; the countdown task also calls it
     * when the delay reaches zero.
     */
    public void clearConnectionPool() {
        SQLSourceRegistry.getInstance().disposeDatasources();
    }

    /**
     * Clears the broadcast message and the field showing it, so the field and the shared value
     * stay in step.
     */
    public void clearUsersMessage(WTextField message) {
        AdminMessages.getInstance().setMessage("");
        message.setValue("");
    }

    /**
     * Publishes the field text as the message users see; an empty text behaves like clearing it.
     */
    public void sendUsersMessage(final WTextField message) {
        AdminMessages.getInstance().setMessage(message.getValue());
    }

    /**
     * Cancels a running countdown and forgets it, then unblocks access, which also clears the
     * broadcast message again.
     */
    public void reconnectUsers() {
        AdminMessages.getInstance().setMessage("");
        if (disConnectTask != null) {
            disConnectTask.cancel();
            disConnectTask = null;
        }
        enableAccess();
    }

    /**
     * Reads a duration in minutes, converts it to whole seconds and starts the countdown task at
     * once, repeating every second. A null duration does nothing.
     */
    public void disconnectUsers(final WBigDecimalField disconnectDuration) {
        if (disconnectDuration.getValue() != null) {
            // Minutes become seconds and intValue drops any fraction, e.g. 1.5 gives 90 and 0.01
            // gives 0, which logs users out on the first run.
            int value = disconnectDuration.getValue().multiply(new BigDecimal("60")).intValue();
            Timer t = new Timer();
            GregorianCalendar gc = new GregorianCalendar();
            disConnectTask = new DeconnectionTask(value, ProcessManager.getCurrentProcess());
            t.scheduleAtFixedRate(disConnectTask, gc.getTime(), 1000);
        }
    }

    public void disableAccess() {
        AdminMessages.getInstance().setUsersAccessDisabled(true);
    }

    /**
     * Unblocking access also clears the broadcast message, which removes a countdown or
     * maintenance notice.
     */
    public void enableAccess() {
        AdminMessages.getInstance().setUsersAccessDisabled(false);
        AdminMessages.getInstance().setMessage("");
    }

    // Filling
    public Transition fillMemory(ActionEvent e, WIntegerField memoryFillSizeInMo) {
        // Adds progress lines to the event status, whose maximum size is raised to 5000 so each
        // step's memory line can be kept.
        e.addTextStatus("Filling " + memoryFillSizeInMo.getInputValue() + " mo ");
        e.getStatusMessage().setMaxSize(5000);
        // The list is created lazily and reused, so repeated fills add up until it is released.
        if (memoryFiller == null)
            memoryFiller = new ArrayList<>();

        // Integer division by 10 sets the number of 10 MB arrays, e.g. 25 gives 2 arrays (20 MB)
        // and values under 10 allocate nothing.
        for (int i = 0; i < memoryFillSizeInMo.getInputValue() / 10; i++) {
            byte[] b = new byte[10 * 1024 * 1024];
            memoryFiller.add(b);
            e.addTextStatus("memory: " + MemoryTool.getMemoryStatus());
        }
        return WDialog.createMessageDialog("Memory", MemoryTool.getMemoryStatus(), BasicActions.Start);
    }

    /**
     * Empty by default; subclasses override it to add buttons to the commands field.
     */
    protected void addCommands(WTextField command) {

    }

    /**
     * Adds a batch button driven by the factory; with no factory the panel is left out.
     */
    private void addBatchPanel(WPanel menu) {
        if (getFactory() != null) {

            WPanel batch = new WPanel("Batch");
            batch.addButton(new Button(ElvoNoBundle.batch, new BatchConversation(getFactory(), BasicActions.Start), 15, new String[0])
                    .addStyle(Styles.LINE_BREAK_AFTER, Styles.LINE_BREAK_BEFORE));
            menu.add(batch);
        }

    }

    /**
     * Measures used memory before and after MemoryTool.releaseMemory and shows the difference;
     * e.g. 300 MB before and 200 MB after gives a released value of 100mo.
     */
    public Transition gc() {
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        try {
            MemoryTool.releaseMemory();
        } catch (Throwable e) {

        }
        long usedMemory2 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return showAdmin((usedMemory - usedMemory2));
    }

    /**
     * Leaves this conversation through exitConversationAndInvoke and its exit transition.
     */
    public Transition back() throws Exception {
        return exitConversationAndInvoke().exit();
    }

    /**
     * Each of these three methods stores the chosen trace mode and rebuilds the screen, which then
     * lists traces in that mode.
     */
    public Transition showAllTraces() {
        traceType = Tracer.TraceType.all;
        return showAdmin();
    }

    public Transition showOnlyLast2minTraces() {
        traceType = Tracer.TraceType.last2min;
        return showAdmin();
    }

    public Transition showOnlyActiveTraces() {
        traceType = Tracer.TraceType.active;
        return showAdmin();
    }

    /**
     * Empty by default; subclasses return text for the Infos area, which is wrapped in small tags.
     */
    public String getInfos() {

        return "";
    }

    /**
     * Hook returning profile types mapped to their roles; null, the default, makes showProfile
     * report that no profile is defined.
     */
    public Map<String, PatternedRole[]> getProfiles() {
        return null;
    }

    /**
     * Hook for grouped profiles keyed by "name|group", each mapping "label|key" to a role; when
     * non-null it takes precedence over getProfiles.
     */
    public HashMap<String, HashMap<String, PatternedRole>> getNewProfiles() {
        return null;
    }

    /**
     * Must return a factory whenever either profile hook returns non-null, since showProfile runs
     * its lookups through it.
     */
    public EJBFactory getProfilFactory() {
        return null;
    }

    /**
     * Builds one profile-group row with its type, its group in blue and a users button.
     */
    private WPanel buildRowProfile(String type, String group, Finder t, PassApplicationRole par) {
        WPanel line = new WPanel(type);

        final String title1 = "Type de Profil";
        line.add(new WMessageBloc(title1, new MessageBloc(type)));
        final String title2 = "Groupe";
        line.add(new WMessageBloc(title2, new MessageBloc(group)).addStyle(StylesColor.FG_Blue));
        // displayUsers is called here while the row is built, so the users transition is computed
        // at once inside the enclosing transaction, not on click.
        line.addButton(new Button("Utilisateurs", displayUsers(line, t, par)));
        return line;
    }

    protected UserManager getUserProcess() {
        return config.getUserProcess();

    }

    /**
     * Wraps the users list for the role in a conversation pushed with _SHOW_PROFILE as the return
     * point. On failure the message is added to the top panel, which is returned.
     */
    public Transition displayUsers(WPanel sf, Finder t, PassApplicationRole par) {
        try {
            // Requires the configured user process to be a UserProcess2; another type makes the
            // cast fail and falls into the error branch.
            Conversation c = ((Conversation) par.displayUsersList(t, par, (UserProcess2) config.getUserProcess()));
            return new PushAction(c, AbstractAdminConversation._SHOW_PROFILE);
        } catch (Exception e) {
            sf.getTopParent().addError(e.getMessage());
            return sf.getTopParent();
        }

    }

    /**
     * Same pattern as displayUsers, but for a single role line through its getUsersList.
     */
    public Transition showUser(WPanel sf, Finder t, PassApplicationRoleLine parl) {
        try {
            Conversation c = ((Conversation) parl.getUsersList(t, parl, (UserProcess2) config.getUserProcess()));
            return new PushAction(c, AbstractAdminConversation._SHOW_PROFILE);
        } catch (Exception e) {
            sf.getTopParent().addError(e.getMessage());
            return sf.getTopParent();
        }

    }

    /**
     * Builds one role row; isEmpty colours the profile and name red, otherwise the name is green.
     * The users button appears only when both a finder and a role line are given.
     */
    private WPanel buildMiniRowProfile(String profil, String libelle, String clef, boolean isEmpty, Finder t, PassApplicationRoleLine parl) {
        WPanel line = new WPanel("");
        final String title1 = "Profile";
        line.add(new WMessageBloc(title1, new MessageBloc(profil)).addStyle(isEmpty ? StylesColor.FG_Red : null));
        final String title2 = "Name";
        line.add(new WMessageBloc(title2, new MessageBloc(libelle)).addStyle(isEmpty ? StylesColor.FG_Red : StylesColor.FG_Green));
        final String title3 = "Key";
        line.add(new WMessageBloc(title3, new MessageBloc(clef)));
        if (t != null && parl != null)
            line.addButton(new Button("Users", showUser(line, t, parl)));
        return line;
    }

    /**
     * Starts the simulated logon conversation with the text typed in the simulate field.
     */
    public Transition simulateProfile(WTextField simu) {
        return (new PassportLogonConversationSimu().start(simu));
    }

    /**
     * Lists access rights inside a transaction of the profile factory. Grouped profiles produce a
     * panel with nested lists and user buttons; otherwise flat profiles produce an HTML table in a
     * message dialog, and with neither a "No defined profile" dialog.
     */
    public Transition showProfile() {
        final StringBuffer sb = new StringBuffer("");
        if (getNewProfiles() != null) {
            final WPanel profiles = new WPanel("Access rights");
            final WList list = new WList("Profiles");
            getProfilFactory().execute(true, new BaseTransaction() {
                @Override
                protected void execute(final DataAccessLayer t) throws Exception {
                    for (Map.Entry<String, HashMap<String, PatternedRole>> entrySet : getNewProfiles().entrySet()) {
                        // NB: La clef secondaire est le nom du profil , la
                        // clef primaire est le groupe du profil
                        StringTokenizer group = new StringTokenizer(entrySet.getKey(), "|");
                        // The group key must hold at least two "|"-separated tokens, e.g.
                        // "Admin|APP" gives name Admin and group APP; fewer tokens throw
                        // NoSuchElementException and abort the transaction.
                        String nameProfile = (String) group.nextElement();
                        String groupProfile = (String) group.nextElement();

                        PassApplicationRole par = new PassApplicationRole(groupProfile);
                        // The role is replaced by the stored row matching the group, which
                        // buildRowProfile and the users button then use.
                        par = t.findUnique(par);

                        WPanel ligneProfil = buildRowProfile(nameProfile, groupProfile, t, par);
                        WPanel detprofiles = new WPanel("Profiles");
                        WList detlist = new WList("");
                        // A null role map adds no detail panel; an empty map adds a single red
                        // placeholder row.
                        if (entrySet.getValue() != null) {
                            Map<String, PatternedRole> m = entrySet.getValue();
                            if (m.isEmpty()) {
                                detlist.add(buildMiniRowProfile("*** Undefined profiles ***", "to add", "", true, t, null));
                            } else {

                                for (Map.Entry<String, PatternedRole> p : m.entrySet()) {
                                    StringTokenizer line = new StringTokenizer(p.getKey(), "|");
                                    // Each inner key must also hold two tokens, label then key,
                                    // e.g. "Reader|R01".
                                    String libelle = line.nextToken();
                                    String clef = line.nextToken();
                                    PatternedRole pr = p.getValue();

                                    String cle = pr.getPattern();

                                    // Changement des paramètres de la clef
                                    if (pr.getParams() != null) {
                                        // Placeholders are numbered by non-empty params only, e.g.
                                        // pattern "P_{0}_{1}" with params A, empty, B gives
                                        // "P_A_B".
                                        int i = 0;
                                        for (String s : pr.getParams()) {
                                            if (s != null && s.length() > 0) {
                                                cle = cle.replaceAll("\\{" + i + "\\}", s);
                                                i++;
                                            }
                                        }
                                    }

                                    PassportProfil pp = new PassportProfil();
                                    pp.setReference(cle);
                                    // The stored profile's long label is shown when found,
                                    // otherwise the expanded key itself.
                                    pp = t.findUnique(pp);
                                    String colProfil = "";
                                    if (pp != null && pp.getLibelleLong() != null)
                                        colProfil = pp.getLibelleLong();
                                    else
                                        colProfil = cle;

                                    // The function is appended in bold and the pattern type in
                                    // italics, e.g. "Reader(<b> F1 </b>), <i>(T)</i>".
                                    if (pr.getFonction() != null && pr.getFonction().length() > 0)
                                        colProfil += "(<b> " + pr.getFonction() + " </b>)";
                                    if (pr.getType() != null)
                                        colProfil += ", <i>(" + pr.getType().toString() + ")</i>";
                                    // On construit les données de PassApplicationRoleLine
                                    PassApplicationRoleLine parl = new PassApplicationRoleLine();
                                    // The role line carries the function, pattern, type and label
                                    // used later to query its users.
                                    parl.setPassportFonction(new PassportFonction(pr.getFonction()));
                                    parl.setPassPattern(pr.getPattern());
                                    parl.setPatternType(pr.getType());
                                    parl.setLibelle(libelle);
                                    detlist.add(buildMiniRowProfile(colProfil, libelle, clef, false, t, parl));
                                }
                            }
                            detprofiles.add(detlist);
                            ligneProfil.add(detprofiles);
                        }
                        list.add(ligneProfil);
                    }
                }
            });
            profiles.add(list);
            profiles.addButton(new Button(CrudBundle.back));
            return profiles;
        }

        if (getProfiles() != null) {
            // The string buffer is final so the transaction's anonymous class can append rows to
            // it.
            sb.append("<table><tr><th>Profile type</th><th align=left>Profile</th></tr>");
            getProfilFactory().execute(true, new BaseTransaction() {
                @Override
                protected void execute(final DataAccessLayer t) throws Exception {
                    for (Map.Entry<String, PatternedRole[]> entrySet : getProfiles().entrySet()) {
                        sb.append("<tr><td>").append(entrySet.getKey()).append("</td><td>");
                        // first is true until a role is written; it separates roles with line
                        // breaks and, if still true, writes "No defined profile" for the type.
                        boolean first = true;
                        if (entrySet.getValue() != null)
                            for (PatternedRole p : entrySet.getValue()) {
                                String cle = p.getPattern();

                                // Changement des paramètres de la clef
                                if (p.getParams() != null) {
                                    // Same numbering rule as above: only non-empty params advance
                                    // the placeholder index.
                                    int i = 0;
                                    for (String s : p.getParams()) {
                                        if (s != null && s.length() > 0) {
                                            cle = cle.replaceAll("\\{" + i + "\\}", s);
                                            i++;
                                        }
                                    }
                                }

                                PassportProfil pp = new PassportProfil();
                                pp.setReference(cle);
                                pp = t.findUnique(pp);

                                sb.append(!first ? "<br/>" : "");
                                if (pp != null && pp.getLibelleLong() != null)
                                    sb.append(pp.getLibelleLong());
                                else
                                    sb.append(cle);
                                first = false;
                                if (p.getFonction() != null && p.getFonction().length() > 0)
                                    sb.append("(<b> " + p.getFonction() + " </b>)");
                                if (p.getType() != null)
                                    sb.append(", <i>(" + p.getType().toString() + ")</i>");
                            }

                        if (first)
                            sb.append("No defined profile");
                        sb.append("<hr/>");
                        sb.append("</td></tr>");
                    }
                    sb.append("</table>");
                }
            });

        } else
            sb.append("<comment>No defined profile</comment>");

        // Both the table and the no-profile text are shown in a dialog that returns to the start
        // transition.
        return WDialog.createMessageDialog("Allowed profiles", sb.toString(), BasicActions.Start);
    }

    /**
     * Returns one HTML line per factory dependency, with those not in production in red and marked
     * "In Stage"; with no factory or no dependencies the result is empty.
     */
    public String getDependencies() {
        final StringBuffer sb = new StringBuffer();

        final EJBBaseFactory f = getFactory();
        if (null != f && f.getDependencies() != null)
            for (Dependencies d : f.getDependencies()) {
                if (!d.isInProduction())
                    sb.append("<br><font color=red>" + d.getName() + " " + d.getDescription() + " => " + (d.isInProduction() ? " In Production" : "In Stage") + "</font>");
                else
                    sb.append("<br>" + d.getName() + " " + d.getDescription() + " => " + (d.isInProduction() ? " In Production" : "In Stage"));
            }

        return sb.toString();
    }

    /**
     * The factory drives the batch panel, the dependency list and the connection details; null
     * turns the first two off and makes the details fall back to a BasicEJBFactory.
     */
    public void setFactory(EJBBaseFactory factory) {
        this.factory = factory;
    }

    public EJBBaseFactory getFactory() {
        return factory;
    }

}
