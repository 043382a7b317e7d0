/*
 * Offers a page that lists the batch classes the current user may run, shows the chosen batch's
 * parameters, description and mail option, and after a confirmation dialog invokes that class's
 * launch(String[]) method by reflection. The Batch annotation on each class supplies its label,
 * roles, categories, parameter labels and defaults, mail addresses and the production-write flag.
 * Changing the selection or finishing a run stores state on the conversation (batchToLaunch,
 * errorText) and returns the Start transition, and start() builds a fresh page from that state.
 * Two static maps, guarded by the class lock, record which batch names are running and who started
 * them, so the check spans every conversation in the JVM.
 */
package net.sf.elvono.crud;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.renmetix.elvono.crud.tools.Launchable;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.org.Batch;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;

public class BatchConversation extends AbstractConversation implements SecureConversation {
    private Set<Class<?>> batchEntities;
    /**
     * Consulted by checkEnable through isInProduction to block batches that are not allowed to
     * write on production.
     */
    private EJBBaseFactory factory;
    /**
     * Fully qualified class name of the selected batch; start() derives batchAnnotation from it,
     * and the hidden refresh action rewrites it on each selection change.
     */
    private String batchToLaunch;
    /**
     * Class name to Batch annotation for every entity, rebuilt on each start(); classes without
     * the annotation map to null and are left out of the list.
     */
    private Map<String, Batch> mapParams;
    /**
     * Annotation of batchToLaunch, or null when nothing is selected or the name is not in
     * mapParams; it drives the mail label, parameter fields and description.
     */
    private Batch batchAnnotation;
    /**
     * Created by buildBatchList; checkEnable and runBatch read the selected class name from it, so
     * it must exist before actionBatch() is called.
     */
    private WChoiceField list;
    /**
     * One field per entry of the annotation's paramLabels, in the same order; getParams reads them
     * by position.
     */
    private WTextField params[];
    private WBooleanField sendMail;
    /**
     * Outcome of the last run, either the launch result or the exception string, shown in the
     * result field when the page is built again.
     */
    private String errorText;
    /**
     * Shared by every conversation in the JVM and created lazily by addRunningBatch; a present key
     * means running, since only true is ever stored.
     */
    private static Map<String, Boolean> mapRunningThread;
    /**
     * User and address that marked each running batch, keyed like mapRunningThread.
     */
    private static Map<String, String> mapLaunchers = new HashMap<String, String>();

    /**
     * Needs a non-null factory, since its batch entity list is read immediately.
     */
    public BatchConversation(EJBBaseFactory factory, ConversationListener exitListener) {
        setFactory(factory);
        setBatchEntities(factory.getBatchEntitiesList());
        setExitListener(exitListener);
    }

    /**
     * Preselects batchTolaunch; buildBatchList then shows it and makes the list non-editable.
     */
    public BatchConversation(EJBFactory factory, ConversationListener exitListener, String batchTolaunch) {
        this(factory, exitListener);
        setBatchToLaunch(batchTolaunch);
    }

    private void initBatchAnnotation() {
        mapParams = new HashMap<String, Batch>();
        for (Class<?> c : getBatchEntities()) {
            mapParams.put(c.getName(), c.getAnnotation(Batch.class));
        }
        // A name missing from the map also yields a null annotation.
        if (batchToLaunch != null) {
            batchAnnotation = mapParams.get(batchToLaunch);
        } else {
            batchAnnotation = null;
        }
    }

    @Override
    public Transition start() {
        WPanel menu = new WPanel("Lancement de Batch");
        WPanel mainPanel = new WPanel("Configuration");
        // Order matters: the annotation map feeds the list and fields built by initPanel, and
        // actionBatch() reads the list that initPanel creates.
        initBatchAnnotation();
        initPanel(mainPanel);
        menu.add(mainPanel);
        menu.addButton(actionBatch().addStyle(Styles.OK));
        menu.addButton(new Button("back").addStyle(Styles.CANCEL));
        return menu;
    }

    private void initPanel(WPanel mainPanel) {
        mainPanel.add(buildBatchList());
        String labelMail = "Envoi d'un mail";
        if (batchAnnotation != null) {
            String mail[] = batchAnnotation.mailAdresses();
            if (mail != null && mail.length > 0) {
                // With two configured addresses the label becomes the base text plus " à [first,
                // second]", formatted by List.toString.
                labelMail += " à " + Arrays.asList(mail);
            }
        }
        sendMail = new WBooleanField(labelMail);
        sendMail.setRequired(true).setEditable(true);
        sendMail.setValue(false);
        mainPanel.add(sendMail);
        initParamsAndJavadoc(mainPanel);
        WTextField error = new WTextField("Résultat du batch");
        error.setColumns(50).setRows(10);
        // Empty until a run has finished in this conversation; runBatch stores its outcome here
        // before returning Start.
        if (errorText != null) {
            error.setValue(errorText);
        }
        mainPanel.add(error);
    }

    /**
     * The Lancer action only opens a confirmation dialog; runBatch starts after the user confirms,
     * reusing the outer CrudEvent captured as final.
     */
    private Action actionBatch() {
        Action action = new Action("Lancer", new CrudCommand() {
            @Override
            public Transition run(final CrudEvent event) {
                return WDialog.createOkCancelDialog("Lancement de batch", "Attention, vous allez lancer le batch "
                                                                          + list.getValue()
                                                                          + "!, Voulez vous continuer?",
                        new ActionListener() {
                            @Override
                            public Transition actionPerformed(ActionEvent actionEvent) throws Exception {
                                return runBatch(event);
                            }
                        });
            }
        });
        // The enabled state is decided once, when the page is built, from the selection at that
        // moment.
        checkEnable(action);
        return action;
    }

    private void checkEnable(Action action) {
        // Checks are ordered: an already running batch wins, then an empty selection, then the
        // production rule; each disabling case except the empty selection also shows an error on
        // the list.
        if (list.getValue() != null && isRunning(list.getValue())) {
            list.addMessage(new MessageBloc(MessageBloc.MessageType.error, "Le batch " + list.getValue() + " est déja lancé par "
                                                               + getLauncher(list.getValue())));
            action.setEnabled(false);
        } else if (list.getValue() == null) {
            action.setEnabled(false);
        } else if (!batchAnnotation.canWriteOnProd() && factory.isInProduction()) {
            list.addMessage(new MessageBloc(MessageBloc.MessageType.error, "Le batch " + list.getValue()
                                                               + " met potentiellement des données à jour sur LA PROD, si ce n'est pas le cas, le champ <br>canWriteOnProd</br> doit etre mis à true dans l'annotation @Batch "));
            action.setEnabled(false);

        } else {
            action.setEnabled(true);
        }
    }

    /**
     * Any exception is logged, shown as the result text and swallowed, including a missing class or
     * launch method, or a null result from launch. The finally block clears the running mark set by
     * this run, so a failed batch can be launched again.
     */
    protected Transition runBatch(CrudEvent event) throws Exception {
        boolean marked = false;
        try {
            // Reflection runs before the running mark is taken, so a missing class or launch
            // method fails without marking anything.
            Class<?> classToLoad = Class.forName(list.getValue());
            Method m = classToLoad.getMethod("launch", String[].class);
            Launchable batch = (Launchable) classToLoad.newInstance();
            // Check and mark happen under one lock so two sessions cannot both pass isRunning for
            // the same name; the static synchronized helpers take the same class lock
            // re-entrantly.
            synchronized (BatchConversation.class) {
                if (isRunning(list.getValue())) {
                    throw new IllegalStateException("Le batch " + list.getValue() + " est déja lancé par "
                                                    + getLauncher(list.getValue()));
                }
                addRunningBatch(list.getValue());
                // Stores "user address" for the message shown by checkEnable and by the rejection
                // above.
                mapLaunchers.put(list.getValue(), ProcessManager.getCurrentProcess().getClientUser() + " "
                                                  + ProcessManager.getCurrentProcess().getClientAdress());
                // Set only after a successful mark, so a run rejected because another is running
                // leaves that other run's mark in place.
                marked = true;
            }
            ProcessManager.getCurrentProcess().getStatus().addText("Batch " + list.getValue() + " En cours de traitement");
            // The cast to Object passes the String[] as the single launch argument instead of
            // spreading it as varargs; launch runs synchronously here and its toString becomes the
            // message.
            String message = m.invoke(batch, (Object) getParams()).toString();
            ((BatchConversation) event.getCurrentConversation()).setErrorText(message);
            // Mail goes only when the box is ticked and the annotation lists addresses; the body
            // is the launch result.
            if (sendMail.getValue()) {
                String[] mail = batchAnnotation.mailAdresses();
                if (mail != null && mail.length > 0) {
                    MessageSender.getInstance().sendMessage(getSupportServer(), getSupportSender(),
                            "Envoi du Batch " + list.getValue(), message, mail);
                }
            }
        } catch (Exception e) {
            Log.getCurrent().error("", e);
            ((BatchConversation) event.getCurrentConversation()).setErrorText(e.toString());
        } finally {
            if (marked) {
                removeRunningBatch(list.getValue());
            }
        }
        // Start is returned on success and on failure alike.
        return BasicActions.Start;
    }

    /**
     * Returns the current field values in paramLabels order, so two labels give a two-element
     * array; null when no annotation has created fields.
     */
    protected String[] getParams() {
        if (params != null) {
            String args[] = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = params[i].getValue();
            }
            return args;
        }
        return null;

    }

    private void initParamsAndJavadoc(WPanel mainPanel) {
        WTextField javadoc = new WTextField("Description du lancement");
        javadoc.setColumns(50).setRows(10);
        WPanel paramPanel = new WPanel("Paramètres");
        if (batchAnnotation != null) {
            params = new WTextField[batchAnnotation.paramLabels().length];
            for (int i = 0; i < batchAnnotation.paramLabels().length; i++) {
                WTextField param = new WTextField(batchAnnotation.paramLabels()[i]);
                param.setEditable(true).setColumns(50).setMaxLength(500);
                // paramDefaultValues is indexed alongside paramLabels, so it needs at least as
                // many entries or the loop throws ArrayIndexOutOfBoundsException.
                param.setValue(batchAnnotation.paramDefaultValues()[i]);
                params[i] = param;
                paramPanel.add(param);
            }
            mainPanel.add(paramPanel);
            javadoc.setValue(batchAnnotation.comments());
        } else {
            mainPanel.remove(paramPanel);
        }
        mainPanel.add(javadoc);
    }

    private WChoiceField buildBatchList() {
        list = new WChoiceField("Liste des batch");
        Set<Class<?>> entitiesList = getBatchEntities();
        list.setEditable(true);
        for (Class<?> c : entitiesList) {
            Batch annotation = mapParams.get(c.getName());
            if (annotation != null) {
                // The principal is cast to UserPrincipal, so the process must carry one; a batch
                // is listed only when hasOneRole accepts its requiredRoles.
                UserPrincipal user = (UserPrincipal) ProcessManager.getCurrentProcess().getPrincipal();
                if (user.hasOneRole(annotation.requiredRoles())) {
                    // An empty label falls back to the class name, which is also the stored value.
                    String label = annotation.label().length() != 0 ? annotation.label() : c.getName();
                    list.addAllowedValue(c.getName(), c.getName(), label);
                    String[] categories = annotation.categories();
                    String group = "";
                    // Only the first category groups the entry; with none the group is the empty
                    // string.
                    if (categories.length > 0) {
                        group = categories[0];
                    }
                    list.addGroupValue(c.getName(), group);
                }
            }
        }
        list.setVisible(true);
        // A preselected batch is shown and locked so the page stays on it.
        if (batchToLaunch != null) {
            list.setValue(batchToLaunch);
            list.setEditable(false);
        }
        // Hidden button fired by the list's OnChange script: it stores the new choice as
        // batchToLaunch and returns Start, so the annotation, parameters and mail label follow the
        // selection.
        Button button = new Action("Rafraichir", new CrudCommand() {
            @Override
            public Transition run(CrudEvent event) throws Exception {
                BatchConversation conv = (BatchConversation) event.getCurrentConversation();
                conv.setBatchToLaunch(list.getValue());
                return BasicActions.Start;
            }
        });
        button.addStyle(Styles.HIDDEN);
        list.addButton(JScriptActions.JScriptEvent.OnChange, button);
        return list;
    }

    public Transition back() {
        // Leaves this conversation through exitConversationAndInvoke.
        return exitConversationAndInvoke().exit();
    }

    public Set<Class<?>> getBatchEntities() {
        return batchEntities;
    }

    public void setBatchEntities(Set<Class<?>> entities) {
        this.batchEntities = entities;
    }

    public EJBBaseFactory getFactory() {
        return factory;
    }

    public void setFactory(EJBBaseFactory factory) {
        this.factory = factory;
    }

    public void setBatchToLaunch(String batchTolaunch) {
        this.batchToLaunch = batchTolaunch;
    }

    public String getBatchToLaunch() {
        return this.batchToLaunch;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getErrorText() {
        return errorText;
    }

    public static synchronized boolean isRunning(String batchName) {
        // Returns false when the map has not been created yet or holds no entry for the name.
        if (mapRunningThread != null && mapRunningThread.get(batchName) != null) {
            return mapRunningThread.get(batchName);
        }
        return false;
    }

    public static synchronized void addRunningBatch(String batchName) {
        if (mapRunningThread == null) {
            mapRunningThread = new HashMap<String, Boolean>();
        }
        // Leaves an existing entry untouched, so marking twice changes nothing.
        if (!mapRunningThread.containsKey(batchName)) {
            mapRunningThread.put(batchName, true);
        }
    }

    public static synchronized void removeRunningBatch(String batchName) {
        if (mapRunningThread != null && mapRunningThread.containsKey(batchName)) {
            mapRunningThread.remove(batchName);
        }
        // Also drops the launcher record, even when no running mark existed.
        mapLaunchers.remove(batchName);
    }

    private static synchronized String getLauncher(String batchName) {
        // Null when the batch is not marked as running.
        return mapLaunchers.get(batchName);
    }

}
