/*
 * Builds guided-tour help for a screen and decides per user whether to show it. loopFaqBundle
 * sorts the parameter's FaqContext list and turns each FaqStep into a Faq whose name matches a
 * style class put on the step's attribute. It stores the lists per context in
 * SharedDisplayProperties, and buildFaqJs turns such a map into JavaScript. Opt-outs live in the
 * static mapFaqOffByUser, keyed login-screen-version, which isFaqOn loads from stored
 * FaqApplicationParameter rows with faqOn false. setFaqOnOff writes to that map, so isFaqOn must
 * have run first, as setFaq ensures by calling buildFaq before it.
 */
package net.sf.elvono.laf.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.sf.elvono.components.styles.StyleClass;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.SharedDisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.BaseTransaction;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;

public class FaqHelper
{

	public final static String FAQ_OFF = "faqOFF";

	/**
	 * Null until the first isFaqOn call loads it. Every value put here is false, so only the
	 * presence of a key matters: a missing key means the help is shown.
	 */
	public static Map<String, Boolean> mapFaqOffByUser;

	/**
	 * Passed to every Faq through setTime and written unquoted as the 'time' property.
	 */
	private static int TIMER = 10000;

	private static String BG_COLOR_NORMAL = "#EAE9E8";

	private static String FONT_COLOR_NORMAL = "black";

	private static String BG_COLOR_END = "green";

	/**
	 * Appended after the text of each step except the last, where BUTTON_END takes its place.
	 */
	private static String BUTTON_NEXT_STEP = "<span class=\"buttonJquery\" id=\"nextstep\">Suivant</span>";

	private static String BUTTON_END = "<span class=\"buttonJquery\" id=\"endtour\">Fermer</span>";

	/**
	 * Steps are built only when the current user has no opt-out key for the parameter's screen and
	 * version; the same hints object is returned either way.
	 */
	public Hints buildFaq(Hints hints, Finder t, String appName)
	{
		if (isFaqOn(t, appName, hints.getFaqParameter()))
		{
			loopFaqBundle(hints);
		}

		return hints;
	}

	/**
	 * Context numbers i start at 1 in sorted order, and step numbers start at 1 within each
	 * context. For example, the second step of the first context gets the class CONTEXT key + "1"
	 * + FAQ key + "2", the same string buildConfigFaq uses as the Faq name. Nothing changes when
	 * the parameter or its faq list is null.
	 */
	public Hints loopFaqBundle(Hints hints)
	{
		List<Faq> faqList = null;
		Map<String, List<Faq>> faqsByContext = new TreeMap<String, List<Faq>>();
		int i = 1;

		FaqApplicationParameter params = hints.getFaqParameter();
		if (params != null)
		{
			List<FaqContext> faqs = params.getFaqs();
			if (faqs != null)
			{
				// Sorts the caller's list in place by toString, so the context numbering follows
				// that string order, as do the TreeMap keys.
				Collections.sort(faqs, new Comparator<FaqContext>() {
					@Override
					public int compare(FaqContext f1, FaqContext f2)
					{
						return Integer.valueOf(f1.toString().compareTo(f2.toString()));
					}
				});

				params.setFaqs(faqs);
				hints.setFaqParameter(params);

				for (FaqContext context : faqs)
				{
					faqList = new ArrayList<Faq>();
					FaqStep[] allSteps = context.getSteps();
					for (int stepNo = 0; stepNo < allSteps.length; stepNo++)
					{
						FaqStep steps = allSteps[stepNo];

						// Tags the element named by the step's attribute with the class matching
						// this step's Faq name.
						hints.addPropertyStyle(steps.getAttribute(), renderHelpStyleClass(stepNo + 1, i));
						faqList.add(buildConfigFaq(context, steps, i, (stepNo + 1),
							stepNo == allSteps.length - 1));
						// Runs on every step but always stores the same list, so the last put
						// holds all steps. A context with no steps never enters the map, and
						// contexts with equal toString values share one key, the later one
						// replacing the earlier.
						faqsByContext.put(context.toString(), faqList);
					}
					i++;
				}

				// Without display properties the built map is dropped and only the style classes
				// stay on hints.
				DisplayProperties props = hints.getDisplayProperties();
				if (props != null)
				{
					// A fresh SharedDisplayProperties replaces whatever the display properties
					// held before.
					SharedDisplayProperties sharedProps = new SharedDisplayProperties();
					sharedProps.setFaq(faqsByContext);
					props.setSharedDisplayProperties(sharedProps);
					hints.setDisplayProperties(props);
				}
			}
		}
		return hints;
	}

	/**
	 * @param faqContext
	 * @param help
	 * @param contextNo
	 * @param stepNo
	 * @param isLastStep
	 * @return
	 */
	public static Faq buildConfigFaq(FaqContext faqContext, FaqStep help, int contextNo, int stepNo,
			boolean isLastStep)
	{
		StringBuffer config = new StringBuffer();
		Faq faq = new Faq();

		Context context = new Context();
		// Single quotes are backslash-escaped so that the label and step text can sit inside the
		// single-quoted JavaScript literals written by buildJsStep and buildFaqJs.
		String label = faqContext.getLangage(Locale.getDefault()).getText().replace("'", "\\'");
		context.setLabel(label);
		context.setNumber(contextNo);
		faq.setContext(context);

		String button;
		String bgColor;

		// Only the last step of a context gets the closing button and BG_COLOR_END.
		if (isLastStep)
		{
			button = BUTTON_END;
			bgColor = BG_COLOR_END;
		}
		else
		{
			button = BUTTON_NEXT_STEP;
			bgColor = BG_COLOR_NORMAL;
		}

		config.append(Styles.CONTEXT.getKey());
		config.append(contextNo);
		config.append(Styles.FAQ.getKey());
		config.append(stepNo);

		faq.setName(config.toString());
		faq.setBgColor(bgColor);
		faq.setFontColor(FONT_COLOR_NORMAL);
		faq.setTipPosition(help.getPosition());

		// The text reads "Etape #", the step number, " : ", then the escaped text for the default
		// locale, a line break and the button. Step 3 of 5, for example, gives "Etape #3 : "
		// followed by its text and BUTTON_NEXT_STEP.
		config = new StringBuffer();
		config.append("Etape #");
		config.append(stepNo);
		config.append(" : ");

		String text = help.getLangage(Locale.getDefault()).getText().replace("'", "\\'");

		config.append(text);
		config.append("<br />");
		config.append(button);

		faq.setText(config.toString());
		faq.setTime(TIMER);

		return faq;
	}

	/**
	 * @param stepNo
	 * @param contextNo
	 * @return
	 */
	private static StyleClass renderHelpStyleClass(int stepNo, int contextNo)
	{
		StringBuffer helpClass = new StringBuffer();

		helpClass.append(Styles.CONTEXT.getKey());
		helpClass.append(contextNo);
		helpClass.append(Styles.FAQ.getKey());
		helpClass.append(stepNo);

		return new StyleClass(helpClass.toString());
	}

	/**
	 * @param faqList
	 * @param bundle
	 * @return
	 */
	public static String buildFaqJs(Map<String, List<Faq>> faqList, CascadingBundle bundle)
	{
		StringBuffer config = new StringBuffer();

		// A null or empty map yields only a config() that returns null, with no contextes()
		// function and no ready handler.
		if (faqList == null || faqList.isEmpty())
		{
			config.append("function config() {\r\n");
			config.append("return null;\r\n");
			config.append("}\r\n");
			return config.toString();
		}

		config.append("function config() {\r\n");
		config.append("var config = [\r\n");

		config.append(loopJsSteps(faqList, bundle));

		config.append("]; \r\n");
		config.append("return config;\r\n");

		config.append("}\r\n");

		config.append("function contextes() {\r\n");

		// The context list is emitted only for two or more keys. Each entry takes the label of the
		// first Faq in that key's list, and each entry, the last included, ends with a comma.
		if (faqList.keySet().size() > 1)
		{
			config.append("var contexts = [\r\n");
			for (String mapKey : faqList.keySet())
			{
				List<Faq> faqs = faqList.get(mapKey);
				if (faqs != null && !faqs.isEmpty())
					config.append("{ 'label' : '" + faqs.get(0).getContext().getLabel() + "'},");
			}

			config.append("]; \r\n");
		}
		else
		{
			config.append("var contexts = null;\r\n");
		}

		config.append("return contexts;\r\n");

		config.append("}\r\n");

		config.append("$(document).ready(function () {\r\n");
		config.append("showControls();\r\n");
		config.append("});\r\n");

		return config.toString();
	}

	/**
	 * @param faqMap
	 * @param bundle
	 * @return
	 */
	public static String loopJsSteps(Map<String, List<Faq>> faqMap, CascadingBundle bundle)
	{
		StringBuffer config = new StringBuffer();
		// Steps come out in the map's key order, which is ascending toString order for the TreeMap
		// from loopFaqBundle.
		for (String mapKey : faqMap.keySet())
		{
			for (Faq faq : faqMap.get(mapKey))
			{
				config.append(buildJsStep(faq, bundle));
			}
		}

		return config.toString();
	}

	/**
	 * @param faq
	 * @param bundle
	 * @return
	 */
	public static String buildJsStep(Faq faq, CascadingBundle bundle)
	{
		StringBuffer config = new StringBuffer();

		// Name, colors and position are inserted as they are; label and text were escaped earlier
		// in buildConfigFaq. Each step object ends with a comma.
		config.append(" { \r\n");
		config.append("'context'   : '");
		config.append(faq.getContext().getLabel());
		config.append("',\r\n");
		config.append("'name'      : '");
		config.append(faq.getName());
		config.append("',\r\n");
		config.append("'bgcolor'   : '");
		config.append(faq.getBgColor());
		config.append("',\r\n");
		config.append("'color'     : '");
		config.append(faq.getFontColor());
		config.append("',\r\n");
		config.append("'position'  : '");
		config.append(faq.getTipPosition());
		config.append("',\r\n");
		config.append("'text'      : '");
		config.append(faq.getText());
		config.append("',\r\n");
		config.append("'time'      : ");
		config.append(faq.getTime());
		config.append("               }");
		config.append(",\r\n");

		return config.toString();
	}

	/**
	 * @param t
	 * @param appName
	 * @param parameter
	 * @return
	 */
	public static Boolean isFaqOn(Finder t, String appName, FaqApplicationParameter parameter)
	{
		Boolean isOn = false;

		// The class lock lets only one thread load the map. The load uses the appName of the first
		// call, and later calls reuse that map whatever appName they pass.
		synchronized (FaqHelper.class)
		{
			if (mapFaqOffByUser == null)
			{
				Map<String, Boolean> loaded = new HashMap<String, Boolean>();

				FaqApplicationParameter param = new FaqApplicationParameter();
				param.setApplication(appName);
				List<FaqApplicationParameter> params = t.findSome(param);

				if (params != null)
				{
					for (FaqApplicationParameter appParam : params)
					{
						if (!appParam.isFaqOn())
						{
							loaded.put(buildMapFaqOffKey(appParam.getLogin(),
								appParam.getScreen(), appParam.getVersion()), false);
						}
					}
				}
				mapFaqOffByUser = Collections.synchronizedMap(loaded);
			}
		}

		// A null parameter gives null screen and version, so the key becomes login + "-null-null".
		if (parameter == null)
		{
			parameter = new FaqApplicationParameter();
		}

		// Needs a current process whose principal is a UserPrincipal.
		UserPrincipal user = (UserPrincipal) ProcessManager.getCurrentProcess().getPrincipal();
		if (mapFaqOffByUser.get(buildMapFaqOffKey(user.getName(), parameter.getScreen(), parameter.getVersion())) == null)
		{
			isOn = true;
		}

		return isOn;
	}

	/**
	 * Login "u1", screen "orders" and version "V1.1" give "u1-orders-V1.1"; a null part is
	 * appended as "null".
	 */
	public static String buildMapFaqOffKey(String login, String screen, String version)
	{
		StringBuffer key = new StringBuffer();
		key.append(login);
		key.append("-");
		key.append(screen);
		key.append("-");
		key.append(version);

		return key.toString();
	}

	/**
	 * Doubles single quotes so that a value can be put inside a quoted literal.
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeQuotes(String value)
	{
		// Doubling keeps a quote inside a value from ending the quoted literal in the filter
		// strings below.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @param on
	 * @param hints
	 * @param t
	 * @param appName
	 */
	public void setFaqOnOff(boolean on, Hints hints, DataAccessLayer t, String appName)
	{
		// The hints' own parameter is modified in place, with application and login set and faqOn
		// forced false, because only off states are stored as rows.
		FaqApplicationParameter param = hints.getFaqParameter();
		if (param != null)
		{
			UserPrincipal user = null;
			param.setApplication(appName);
			param.setFaqOn(false);
			SearchFilter<FaqApplicationParameter> filter;
			String login = "";
			FaqApplicationParameter baseParam;

			if (ProcessManager.getCurrentProcess() != null)
			{
				user = (UserPrincipal) ProcessManager.getCurrentProcess().getPrincipal();
				login = user.getName();

				param.setLogin(login);

				filter = SearchFilter.create(FaqApplicationParameter.class);
				filter.where("application = '" + escapeQuotes(appName) + "'");
				filter.and("login = '" + escapeQuotes(login) + "'");
				filter.and("screen = '" + escapeQuotes(param.getScreen()) + "'");
				filter.and("version = '" + escapeQuotes(param.getVersion()) + "'");

				baseParam = t.findUnique(filter);

				// A row is added only when turning off with none stored, and removed only when
				// turning on with one stored; the other two cases leave storage as it is.
				if (baseParam == null)
				{
					if (!on)
					{
						param.setDateUpdate(new Date());
						param.setId(null);

						t.add(param);
					}
				}
				else if (on)
				{
					t.flush();
					t.remove(baseParam);
				}
				// The in-memory map is updated in every case so that isFaqOn agrees with the
				// request. put and remove need the map already loaded by isFaqOn.
				if (!on)
				{
					mapFaqOffByUser.put(
						buildMapFaqOffKey(login, param.getScreen(), param.getVersion()), false);
				}
				else
				{
					mapFaqOffByUser.remove(buildMapFaqOffKey(login, param.getScreen(),
						param.getVersion()));
				}
			}
		}

	}

	/**
	 * @param factory
	 * @param hints
	 * @param t
	 * @param appName
	 * @return
	 */
	public static boolean isFaqActive(EJBFactory factory, Hints hints, DataAccessLayer t,
			String appName)
	{
		boolean active = false;
		// Short-circuit order means isFaqOn, which may query storage and read the current process,
		// runs only when the factory flag is set and a parameter exists.
		if (factory.isFaqActive() && hints != null && hints.getFaqParameter() != null
			&& FaqHelper.isFaqOn(t, appName, hints.getFaqParameter()))
		{
			active = true;
		}

		return active;
	}

	/**
	 * @param on
	 * @param appName
	 * @param factory
	 * @param hints
	 */
	public void setFaq(boolean on, String appName, EJBFactory factory, Hints hints)
	{
		factory.execute(false, new BaseTransaction() {

			@Override
			protected void execute(DataAccessLayer t) throws Exception
			{
				// Begins the transaction only if the given access layer is not already active.
				if (!t.isActive())
				{
					t.begin();
				}
				// buildFaq goes through isFaqOn, which loads mapFaqOffByUser before setFaqOnOff
				// writes to it.
				FaqHelper.this.buildFaq(hints, t, appName);
				FaqHelper.this.setFaqOnOff(on, hints, t, appName);
			}

		});
	}

}
