/*
 * Waiting screen shown while a process runs. It copies the process status message, title and
 * progress onto a WPending panel with a refresh button, and adds a halt button when the current
 * conversation is a StoppableConversation and the current event is stoppable. Each resume
 * refreshes the display; for the halt button it first asks the event or the conversation to stop.
 * It then returns the process's last task.
 */
package net.sf.elvono.engine;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPending;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.conversation.StoppableConversation;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

public class PendingTask extends Task {
	static final long serialVersionUID = 1L;

	PendingTask(Process process) {
		// The panel is named after the component of the process's last task, so the process must
		// already have a last task.
		super(process, new WPending(new MessageBloc(process.getLastTask().getComponent().getName())));
		WPending pendingField = (WPending) component;
		updateField(pendingField);
		component.addButton(new Button(ElvoNoBundle.refresh));
		if(StoppableConversation.class
				.isAssignableFrom(process.getCurrentConversation().getClass())
				&& process.getCurrentEvent()!= null && process.getCurrentEvent().isStoppable()) {
			pendingField.addComment(ElvoNoBundle.pendingHaltComment);
			component.addButton(new Button(ElvoNoBundle.haltConversation).addStyle(Styles.CANCEL));
		}
		delayed = true;
	}

	private void updateField(WPending pf) {
		// retrieve the message status
		Message status = ProcessManager.getCurrentProcess().getStatus();
		pf.getMessage().setValue(status.toString());
		String title = status.getTitle();
		if (title != null) {
			pf.getTitle().setValue(new MessageBloc(title));
		}

		// set the progression
		if (status.getMaxProgression() != null && status.getCurrentProgression() != null) {
			pf.getProgression().setMaxValue(status.getMaxProgression());
			pf.getProgression().setValue(status.getCurrentProgression());
		} else {
			if (pf.getProgression().getValue().intValue() >= 49) {
				pf.getProgression().setValue(0);
			}
			pf.getProgression().addValue(1);
			pf.getProgression().setMaxValue(50);
		}
	}

	@Override
	Task resume(Button button, WComponent fieldToResume, boolean allowAsynchronousTasks)
			throws ConversationException {

		WPending pf = (WPending) fieldToResume;

		// retrieve the method associated to the button
		String methodName = button.getMethod();
		if (methodName != null) {
			if (methodName.equals("haltConversation")) {
				ActionEvent currentEvent = process.getCurrentEvent();
				// A stoppable event is only flagged to halt. Otherwise haltConversation is called
				// directly on a StoppableConversation, and a "halting" comment replaces the
				// earlier comments.
				if(currentEvent != null && currentEvent.isStoppable()) {
					currentEvent.setHaltRequired(true);
					// The halt button is disabled so it cannot be pressed twice, and the bar goes
					// back to 0.
					for (Button b : pf.getButtons()) {
						if (b.getMethod().equals("haltConversation")) {
							b.setEnabled(false);
							pf.getProgression().setValue(0);
						}
					}
				}
				// otherwise halt a StoppableConversation
				else {
					if(StoppableConversation.class.isAssignableFrom(process.getCurrentConversation().getClass())) {
						pf.clearComments();
						pf.addComment(ElvoNoBundle.pendingHaltingComment);
						((StoppableConversation) process.getCurrentConversation()).haltConversation();
						for(Button b : pf.getButtons())
							if(b.getMethod().equals("haltConversation")) {
								b.setEnabled(false);
								pf.getProgression().setValue(0);
							}
					}
				}
			}
		}
		updateField(pf);
		return process.getLastTask();
	}
}
