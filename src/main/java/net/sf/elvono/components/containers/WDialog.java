package net.sf.elvono.components.containers;

import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.styles.Styles;

/**
 * Static factories that build a titled WPanel, add an optional message field and any entries, then
 * append buttons in call order.
 */
public class WDialog
{
	/**
	 * If false, the label of the message field is hidden.
	 */
	public static boolean displayLabel = true;

	/**
	 * Display a WPanel with an instruction message and a single "ok" button. The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional). Supports HTML content
	 * @param ok action performed for Ok button
	 * @param entries entries to enter additional parameters (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createMessageDialog(String title, Object message, Transition ok,  WComponent... entries)
	{
		// The (String) cast selects the overload taking the OK button text rather than the Button
		// overload; null text falls back to the bundle's ok label.
		return createMessageDialog(title, message, (String) null, ok, entries);
	}
		/**
		 * Display a WPanel with an instruction message and one button. The message is optional.
		 * @param title of the dialog
		 * @param message first instruction message to display (optional). Supports HTML content
		 * @param firstButton the button
		 * @param entries entries to enter additional parameters (optional)
		 * @return the dialog as WPanel
		 */
	public static Transition createMessageDialog(String title, Object message, Button firstButton, WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(firstButton);
		return panel;
	}

	/**
	 * Display a message WPanel with two buttons. The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional). Supports HTML content
	 * @param firstButton first button
	 * @param secondButton second button
	 * @param entries entries to enter additional parameters (optional)
	 * 
	 * @return the dialog as WPanel
	 */
	public static Transition createMessageDialog(String title, Object message, Button firstButton, Button secondButton, WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(firstButton);
		panel.addButton(secondButton);
		return panel;
	}


	/**
	 * Display a WPanel with an instruction message and SINGLE "Ok" button that starts a transition. The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional). Supports HTML content
	 * @param textOkButton text of ok button. If null, use "ok" String
	 * @param okAction   command for ok button
	 * @param entries entries to enter additional parameters (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createMessageDialog(String title, Object message, String textOkButton, Transition okAction,  WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		// The default ok label is used only when the text is null; an empty string still produces
		// a Text button.
		panel.addButton(new Button((null == textOkButton)?ElvoNoBundle.ok:new Text(textOkButton), okAction).addStyle(Styles.OK, Styles.DOUBLE_LINE_BREAK_BEFORE));
		return panel;
	}

	/**
	 * Display a WPanel with an instruction message and SINGLE "Ok" button that starts a transition. The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional). Supports HTML content
	 * @param okAction  command of ok button
	 * @param entries additional buttons (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createMessageDialog(String title, Object message, Transition okAction,  Button... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(new Button(ElvoNoBundle.ok, okAction).addStyle(Styles.OK, Styles.DOUBLE_LINE_BREAK_BEFORE));
		return panel;
	}

	/**
	 * Display a WPanel with instruction message and SINGLE "cancel" button that starts {@link BasicActions#Start} action. The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional)
	 * @param okAction  not used
	 * @param entries additional buttons (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createCancelDialog(String title, Object message, Transition okAction,  Button... entries)
	{
		WPanel panel = create(title, message, entries);
		// The cancel button always leads to BasicActions.Start, whatever transition is passed in.
		panel.addButton(new Button(ElvoNoBundle.cancel, BasicActions.Start).addStyle(Styles.CANCEL, Styles.DOUBLE_LINE_BREAK_BEFORE));
		return panel;
	}
	
	/**
	 * Single cancel-labelled button that runs the given listener; unlike the other factories it
	 * has no double line break before it.
	 */
	public static Transition createBackDialog(String title, Object message, ActionListener okAction,  WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(new Button(ElvoNoBundle.cancel, okAction).addStyle(Styles.CANCEL));
		return panel;
	}


	/**
	 * Display a WPanel with an instruction message and two buttons "ok" and "back". The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional)
	 * @param okAction  action of ok button
	 * @param entries entries to enter additional parameters (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createOkBackDialog(String title, Object message, ActionListener okAction,  WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(new Button(ElvoNoBundle.ok, okAction).addStyle(Styles.OK, Styles.DOUBLE_LINE_BREAK_BEFORE));
		// Back always returns to BasicActions.Start; only the ok button runs the caller's
		// listener.
		panel.addButton(new Button(CrudBundle.back, BasicActions.Start).addStyle(Styles.CANCEL));
		return panel;
	}
	/**
	 * Display a WPanel with an instruction message and two buttons "ok" and "cancel". The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional)
	 * @param okAction  action of ok button
	 * @param entries entries to enter additional parameters (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createOkCancelDialog(String title, Object message, ActionListener okAction,  WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(new Button(ElvoNoBundle.ok, okAction).addStyle(Styles.OK, Styles.DOUBLE_LINE_BREAK_BEFORE));
		panel.addButton(new Button(ElvoNoBundle.cancel, BasicActions.Start).addStyle(Styles.CANCEL));
		return panel;
	}
	/**
	 * Display a WPanel with an instruction message and two buttons "ok" and "cancel". The message is optional.
	 * @param title of the dialog
	 * @param message first instruction message to display (optional)
	 * @param cancel  action of cancel button
	 * @param ok  action of validation button
	 * @param entries entries to enter additional parameters (optional)
	 * @return the dialog as WPanel
	 */
	public static Transition createOkCancelDialog(String title, Object message, ActionListener cancel, ActionListener ok, WComponent... entries)
	{
		WPanel panel = create(title, message, entries);
		panel.addButton(new Button(ElvoNoBundle.ok, ok).addStyle(Styles.OK, Styles.DOUBLE_LINE_BREAK_BEFORE));
		panel.addButton(new Button(ElvoNoBundle.cancel, cancel).addStyle(Styles.CANCEL));

		return panel;
	}

	/**
	 * Entries are added after the message field and before any buttons the caller appends. A null
	 * entries array or a null element is not filtered here, unlike the Button overload.
	 */
	private static WPanel create(String title, Object message, WComponent... entries)
	{
		WPanel panel = createHeader(title, message);
		for (WComponent entry : entries)
			panel.add(entry);
		return panel;
	}

	private static WPanel createHeader(String title, Object message)
	{
		// displayLabel is static, so changing it affects every dialog built afterwards, in every
		// conversation.
		WPanel panel = new WPanel(title);
		if ((message != null))
		{
			String string = message.toString();
			// A message whose toString() is blank adds no field, so "   " behaves like null.
			if (string.trim().length() > 0)
			{
				WTextField mes = new WTextField("Message", string);
				if (!displayLabel)
					mes.addStyle(Styles.HIDE_LABEL);
				panel.add(mes);
			}
		}
		return panel;
	}

	/**
	 * Buttons go to the button area, not the field list; a null array and null elements are
	 * skipped.
	 */
	private static WPanel create(String title, Object message, Button... entries)
	{
		WPanel panel = createHeader(title, message);
		if (null != entries)
			for (Button entry : entries)
				if (null != entry)
					panel.addButton(entry);
		return panel;
	}

}
