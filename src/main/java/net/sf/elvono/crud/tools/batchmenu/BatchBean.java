/*
 * Base for batch screens: subclasses get their title and description from the Batch annotation on
 * their own class, fill the form through initData and do the work in launch(Hints, Message,
 * CrudEvent). When the form is set up, setupConstraints registers a launch action that clears the
 * process status, runs the batch and shows either the batch's own transition or a dialog holding
 * the status messages. The no-argument launch runs the same batch away from the form, with fresh
 * objects, and failures are only logged.
 */
package net.sf.elvono.crud.tools.batchmenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.annotations.org.Batch;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.valvovio.annotations.DisplayConstraints;
import net.sourceforge.valvovio.annotations.Order;

@TransientEntity
public abstract class BatchBean {
	
	/**
	 * Set by setupConstraints; null until the form has been set up once.
	 */
	protected Action launchAction;

	
	@Order(0)
	@Transient
	@net.sf.elvono.crud.annotations.gui.Visibilities.InTitle(replaceDefault=true)
	@net.sf.elvono.crud.annotations.gui.Visibilities.Hidden
	public String getTitre() {
		// Reads the annotation of the runtime subclass, so each concrete batch shows its own
		// label; null when that class carries no Batch annotation.
		net.sf.elvono.crud.annotations.org.Batch annotation = this.getClass().getAnnotation(Batch.class);
		if (annotation == null) return null;
		return annotation.label();
	}
	
	@Order(0)
	@net.sf.elvono.crud.annotations.gui.Visibilities.InComment
	@net.sf.elvono.crud.annotations.gui.Visibilities.Hidden
	public String getDescription() {
		net.sf.elvono.crud.annotations.org.Batch annotation = this.getClass().getAnnotation(Batch.class);
		if (annotation == null) return null;
		return annotation.comments();
	}

	@DisplayConstraints
	public void setupConstraints(final Hints hints, DisplayMode mode, Finder f) {
		
		 
		this.launchAction = new Action(
				"Lancer", 
				new CrudCommand(this.isStoppable()){
					@Override
					public Transition run(CrudEvent event) throws Exception {
						// When the top panel reports errors, the panel itself is returned, so the
						// form stays shown and the batch does not run.
						WPanel parent = (WPanel) event.getSource().getTopParent(); 
						if (parent.hasErrors()) return parent;
						Message status = ProcessManager.getCurrentProcess().getStatus();
						// The status belongs to the current process, so it is cleared first to
						// drop messages left by an earlier run.
						status.clear();
						try {
							Transition launch = BatchBean.this.launch(hints,status,event);
							if (launch != null) {
								return launch;
							}
							return WDialog.createMessageDialog("Result", status, BasicActions.Start, new Button[]{});
						}catch (Throwable e) {
							String s = e.getMessage();
							// Keeps the message from its first colon onward, when that colon is
							// not the first character: "Wrapper: bad date" becomes ": bad date". A
							// null message is added as it is.
							if (s != null && s.indexOf(":")>0) {
								s = s.substring(s.indexOf(":"));
							}
							status.addError(s);
							Log.getCurrent().error("",e);

							return WDialog.createMessageDialog("Erreur", status, BasicActions.Start, new Button[]{});
						}
					}},
				new String[0])
		.addStyle(Styles.OK);
		hints.addAction(this.launchAction);
		
		
		// Runs after the launch action has been added to the hints.
		this.initData(hints);
		
	}

	protected boolean isStoppable() {
		return false;
	}

	protected abstract Transition launch(Hints hints,Message status, CrudEvent event) throws Exception;

	protected abstract void initData(Hints hints);


	public void launch() {
		Message message = new Message();
		Hints hints = new Hints();
		try {
			CrudEvent event = new CrudEvent(null,null);
			event.setStatusMessage(message);
			// Failures are only logged, so callers get no sign of them, and any transition the
			// batch returns is dropped.
			this.launch(hints,message, event);
		}catch (Throwable e) {
			Log.getCurrent().error("",e);
		}
	}
	
	public List<String> buidListReference(String parametres) {
		List<String> references = new ArrayList<String>();
		// Takes the first tab-separated column of each line, trimmed: "A1\tx\nB2" gives [A1, B2].
		// An empty line adds nothing, but a line of spaces adds "".
		Scanner s = new Scanner(parametres);
		while(s.hasNextLine()) {
			String line = s.nextLine();
			Scanner word = new Scanner(line).useDelimiter("\t");
			if (word.hasNext()) {
				references.add(word.next().trim());
			}
		}
		return references;
	}

}
