/*
 * Shows a running process as a panel of a title bound to the awaited message block, a comment, a
 * progress bar and a bold message field. The constructor adds them through add(), which gives them
 * rows in that order. The getters let callers update progress and message text.
 */
package net.sf.elvono.components.containers;

import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.editable.WWikiField;
import net.sf.elvono.components.primitives.number.WProgressBar;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

/**
 * Panel used to display the progression of a process.
 */
public class WPending extends WPanel {

    static final long serialVersionUID = 1L;

    // Components :
    /**
     * Main title of the progression.
     */
    private WMessageBloc title;
    /**
     * Progressbar for progression.
     */
    private WProgressBar progression;
    /**
     * Message for the currently running step.
     */
    private WWikiField message;

    /**
     * @param waitingComponent
     *            Element surrounded by the progression.
     */
    public WPending(MessageBloc waitingComponent) {
        super(ElvoNoBundle.waiting);
        // Each add() gives the component the next row, because new components come with Y of zero.
        add(title = new WMessageBloc(ElvoNoBundle.waitingFor, waitingComponent));
        addComment(ElvoNoBundle.waitingComment);
        add(progression = new WProgressBar(ElvoNoBundle.progression));
        add(message = new WWikiField(ElvoNoBundle.message));
        message.addStyle(Styles.BOLD);
    }

    public WMessageBloc getTitle() {
        return title;
    }

    /**
     * Only the field is replaced; the block added by the constructor stays in the panel, and the
     * new one is not added to it.
     */
    public void setTitle(WMessageBloc waitingFor) {
        title = waitingFor;
    }

    public WProgressBar getProgression() {
        return progression;
    }

    public void setProgression(WProgressBar progression) {
        this.progression = progression;
    }

    public WWikiField getMessage() {
        return message;
    }

    public void setMessage(WWikiField message) {
        this.message = message;
    }

}
