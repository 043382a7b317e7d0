/*
 * Lets the user pick an interface language from a list of Langage classes, then stores that
 * language's locale as the user's preferred locale. start wraps the classes in an inner panel with
 * a required choice field whose values are class names. Each value is labelled with the language's
 * display name. The choose button creates the chosen class by name, sets the locale and shows the
 * same panel again. The back button leaves the conversation through its exit listener.
 */
package net.sf.elvono.extensions.conversation;

import java.util.Locale;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.Langage;

public class LanguageConversation extends AbstractConversation  implements SecureConversation {

	private class WPanelLangage extends WPanel
	{
		private static final long serialVersionUID = 1L;
		private final WChoiceField choices;

		private WPanelLangage(Class<? extends Langage> ... langs)
		{
			super(ElvoNoBundle.menu);
			WPanel panel = new WPanel(ElvoNoBundle.menu);
			this.add(panel);
			choices = new WChoiceField(ElvoNoBundle.chooseLang);
			choices.setEditable(true);
			choices.setRequired(true);
			choices.addButton(new Button(ElvoNoBundle.choose,choisirLangue()));
			panel.add(choices);
			addButton(new Button("back", new ActionListener()
			{
				@Override
				public Transition actionPerformed(ActionEvent event) throws Exception
				{
					return exitConversationAndInvoke().exit();
				}
			}));
			initChoices();
		}

		private ActionListener choisirLangue()
		{
			return new ActionListener()
			{
				@Override
				public Transition actionPerformed(ActionEvent event) throws Exception
				{
					// The selected value is a fully qualified Langage class name, as stored by
					// initChoices; the class needs a public no-argument constructor for
					// newInstance.
					Class<?> clazz = Class.forName(choices.getValue());
					Langage localizer = (Langage) clazz.newInstance();
					getUserPrincipal().setPreferredLocale( localizer.getLocale());
					// Rebuilds the choices so that their labels are computed again from the user's
					// locale after the preference change.
					initChoices();
					return WPanelLangage.this;
				}
			};
		}

		private void initChoices()
		{
			// This loop reads the outer conversation's langs field; start passes that same array
			// to the constructor.
			for( Class<? extends Langage> lang: langs)
			{
				Locale localeOfLang = null;
				try
				{
					localeOfLang = lang.newInstance().getLocale();
				}
				catch (Exception e)
				{
					// A class that cannot be created is logged and left out of the list; it does
					// not stop the panel.
					ElvoNoLogger.error("", e);
				}
				// Key and value are both the class name. Example: a class whose locale is French
				// is labelled French when the user's locale is English.
				if (localeOfLang != null)
				choices.addAllowedValue(lang.getName(),
						lang.getName(),
						localeOfLang.getDisplayLanguage(getUserPrincipal().getLocale()));
			}
		}
	}

	private final Class<? extends Langage>[] langs;

	public LanguageConversation(ConversationListener conversationListener, Class<? extends Langage> ... langs) {
		this.setExitListener(conversationListener);
		this.langs = langs;
	}

	@Override
	public final Transition start()
	{
		return new WPanelLangage(langs);
	}
}
