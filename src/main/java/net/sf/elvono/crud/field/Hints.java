/*
 * Holds the display configuration for one CRUD bean: actions, property options, annotations,
 * messages, styles, component processors, builders, validators, list filters and JavaScript event
 * bindings. Each is kept in a lazily created map keyed by a getter name such as "getCity", with
 * the "null" key reserved for bean-level actions. Most overloads taking MethodNameInterface,
 * MetaProperty or BeanProperty reduce to the String-keyed method, the property ones by prefixing
 * "get" to the name. Hints form a tree: per-object child hints and per-getter shared hints are
 * combined by getChildHints through clone and applyHints. Each returned child keeps a link to its
 * parent and to the getter it hangs from.
 */
package net.sf.elvono.crud.field;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.elvavex.tools.CloneUtils;
import net.sf.elvavex.tools.CollectionMerger;
import net.sf.elvavex.tools.CollectionMerger.Merger;
import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.AbstractActionCommand_Ajax;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.ComponentProcessor;
import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.JScriptActions.JScriptAction;
import net.sf.elvono.components.JScriptActions.JScriptEvent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.Validator;
import net.sf.elvono.crud.Validator.ValidatorType;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.actions.CrudCommand.Operation;
import net.sf.elvono.crud.actions.ajax.ActionCommand_Ajax;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.builder.Builder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.laf.helpers.FaqApplicationParameter;
import net.sf.elvono.laf.helpers.FaqContext;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Bloc d'information associer à une propriété ou une structure tableau ou à un
 * tableau.
 */
public class Hints implements Cloneable {
	
	/**
	 * Clef identifiant une propriété 'null'.
	 */
	public static final String NULL_PROPERTY="null";

	/**
	 * Options applicables à une propriété.
	 */
	public enum PropertyHint {

		/**
		 * Ajax
		 */
		AJAX,
		
		/**
		 * Editable dans la fiche (utiliser en combinaison avec un flag field ou hide)
		 */
		EDITABLE,

		/**
		 * Hint à ne plus utiliser.
		 */
		@Deprecated
		UNEDITABLE,

		/**
		 * Interdit l'ajout
		 */
		DISABLE_ADD,

		/**
		 * Interdit la suppression
		 */
		DISABLE_REMOVE,
		
		/**
		 * Ne plus utiliser
		 */
		@Deprecated
		HIDDEN,
		
		/**
		 * Hidde Property but render it.
		 */
		HIDDEN_BUT_RENDERED,
		
		/**
		 * Focus l'élement au début de la saissie.
		 */
		FOCUS,
		
		/**
		 * Champs requis.
		 * Ne plus utiliser car le requis des annotations 
		 * est plus simple à gerer.
		 */
		@Deprecated
		REQUIRED,
		
		/**
		 * Utiliser pour une propriété qui peut servir 
		 * de groupby.
		 */
		GROUPBY,
		
		/**
		 * Interdit le choix du group by.
		 */
		DISABLE_GROUPBY,
		
		/**
		 * Cache la propriété partout alors 
		 * que les autres propriétés suivent les régles normals.
		 */
		HIDDEN_EVERYWHERE,
		/**
		 * Interdit le format.
		 */
		DISABLE_FORMAT,
	}
	
	/**
	 * Options that apply to the whole bean rather than one property; addBaseHint stores them in
	 * baseHints and getBaseHints reads them back.
	 */
	public enum BaseHint {

		/**
		 * Interdit la sélection des propriétés.
		 */
		UNSELECTABLE, 
		
		/**
		 * Interdit la supession.
		 */
		UNREMOVABLE,
		
		UNEDITABLE,
		
		/**
		 * Interdit l'edition
		 */
		DISABLE_EDITION,
		
		/**
		 * L'objet est selectionné.
		 */
		SELECTED,
		
		/**
		 * On affiche pas la propriété dans la liste.
		 */
		HIDDEN_IN_LIST,
		
		/**
		 * Permet de passer en Ajax.
		 */
		AJAX,
		
		/**
		 * Utilise les actions de base comme des boutons de page.
		 */
		BASE_ACTIONS_AS_PAGE_ACTIONS,
		
		/**
		 * Interdit l'impression.
		 */
		UNPRINTABLE,
		
		/**
		 * Interdit l'exportation.
		 */
		UNEXORTABLE,
		
		EDITABLE;		
	}
	
	/**
	 * Evenement supportés par le Framework.
	 */
	public enum Event {
		/**
		 * ie onchange
		 */
		OnValidate,
		
		/**
		 * ie SAVE button
		 */
		OnSave,
	}
	
	/**
	 * FAQ Context parameter.
	 */
	private FaqApplicationParameter faqParameter;
	
	/**
	 * Actions per getter name, with the NULL_PROPERTY key holding bean-level actions; lists keep
	 * insertion order and accept the same action twice.
	 */
	private Map<String, List<Action>> actions;
	
	private Map<String, Set<MessageBloc>> propertyMessages;
	
	/**
	 * Message blocs per view name, keyed by whatever view string the caller passes to
	 * addViewMessage.
	 */
	private Map<String, Set<MessageBloc>> viewMessages;
	
	/**
	 * Per-getter option sets; each set is an EnumSet, so a repeated option is stored once.
	 */
	private Map<String, Set<PropertyHint>> propertyHints;
	
	/**
	 * Per-getter annotations keyed by annotation type, so a getter holds at most one annotation of
	 * a given type.
	 */
	private Map<String, Map<Class<? extends Annotation>, Annotation>> propertyAnnotations;
	
	/**
	 * Set only by getChildHints on the hints it returns. getComponent reads one level up through
	 * it, and addParentPropertyHint writes into it under parentProperty.
	 */
	private Hints parentHints;
	private String parentProperty;
	
	/**
	 * Child hints keyed by an arbitrary object through its equals and hashCode. Unlike most maps
	 * here it is created eagerly, so code touching it does no null check.
	 */
	private Map<Object, Hints> childHints = new HashMap<Object, Hints>();
	/**
	 * Hints shared by every child reached through one getter name; getChildHints clones them and
	 * layers the object-specific child hints on top.
	 */
	private Map<String, Hints> sharedHints = new HashMap<String, Hints>();
	private Map<String, Set<ComponentProcessor>> propertyComponentProcessor;
	private Map<String, Builder> propertyBuilder;
	private Map<String, Set<Style>> styles;
	private Map<String, Set<Style>> emptyStyles;
	/**
	 * Filter collections per key; addListFilter replaces an earlier collection under the same key
	 * rather than merging.
	 */
	private Map<String, Collection<Object>> listFilter;
	private Set<BaseHint> baseHints;
	private Set<String> baseMessage;
	private Set<Style> baseStyle;
	/**
	 * At most one validator per validation type; the data type is erased, so getValidator casts
	 * unchecked.
	 */
	private Map<ValidatorType, Validator<?>> validators;
	private Set<MessageBloc> baseMessageBloc;
	/**
	 * Read by hasCategory and isInAdminMode, which both answer false when it is null.
	 */
	private DisplayProperties displayProperties;
	/**
	 * Consulted by lookupComponentOrInBase when a getter has no registered component; only IPanel
	 * and PersistantSetField values are searched.
	 */
	private WComponent baseComponent;
	/**
	 * Components per getter name, written only by the deprecated addComponent overloads and read
	 * by getComponent.
	 */
	private Map<String, WComponent> components;
	
	/**
	 * One JavaScript action per event per getter name; registering the same event again for a
	 * getter replaces the earlier action.
	 */
	private Map<String, Map<JScriptActions.JScriptEvent, JScriptActions.JScriptAction>> jscriptActions;
	
	/**
	 * Plain get/set value that clone copies by reference and applyHints does not merge.
	 */
	private DisplayMode conversationMode;

	/**
	 * 	Ajoute une action dans la base de page
	 */
	public Hints addAction(Action... actions) {
		// Bean-level actions are stored under the NULL_PROPERTY key. Returns this so calls can be
		// chained, unlike the other addAction overloads.
		addAction(NULL_PROPERTY, actions);
		return this;
	}
	
	/**
	 * Ajoute une action sur la méthode {@code method}.
	 */
	public void addAction(MethodNameInterface method, Action... actions) {
		addAction(method.getMethodName(), actions);
	}
	
	public void addAction(MethodWithFinderNameInterface method, Action... actions) {
		addAction(method.getMethodName(), actions);
	}
	
	/**
	 * Ajoute une action sur la méthode {@code method}.
	 */
	public void addAction(String method, Action... actions) {
		// Maps are created on first write, so every reader has to cope with a field that was never
		// set.
		if (this.actions == null)
			this.actions = new HashMap<String, List<Action>>(1);
		List<Action> types = this.actions.get(method);
		// Creates the list for a getter on first use, sized to the number of actions in this call.
		if (types == null) {
			types = new ArrayList<Action>(actions.length);
			this.actions.put(method, types);
		}
		for (Action t : actions) {
			// analyse ajax actions
			ActionListener actionListener = t.getActionListener();
			// An Ajax action listener receives this Hints, and every getter it reads or writes is
			// flagged AJAX through addPropertyHint. Those getter names come from the command
			// itself, so they need not match the key the action is registered under.
			if (actionListener instanceof ActionCommand_Ajax<?>) {
				ActionCommand_Ajax<?> ajaxCommand = (ActionCommand_Ajax<?>)actionListener;
				ajaxCommand.setHints(this);
				for(String m : ajaxCommand.getOuputMethods()) {
					addPropertyHint(m, PropertyHint.AJAX);
				}
				for(String m : ajaxCommand.getInputMethods()) {
					addPropertyHint(m, PropertyHint.AJAX);
				}
			}
			// fin analyse
			types.add(t);
		}
	}
	

	/**
	 * Retourne les actions de base
	 * 
	 * @return Action de base.
	 */
	public List<Action> getBaseAction() {
		// Bean-level actions, the entry stored under NULL_PROPERTY.
		return getAction(NULL_PROPERTY);
	}

	/**
	 * Retourne la liste des actions de la propriété {@code property}.
	 */
	public List<Action> getAction(MetaProperty property) {
		// Builds the key by prefixing "get" to the property name, e.g. a property "City" maps to
		// "getCity". Keys are matched as exact strings, so the name must have the same case used
		// when the action was added.
		String method = "get" + property.getName();
		return getAction(method);
	}
	
	/**
	 * Retourne la liste des actions de la propriété {@code property}.
	 */
	public List<Action> getAction(BeanProperty property) {
		String method = "get" + property.getName();
		return getAction(method);
	}
	
	/**
	 * Retourne la liste des actions de la méthode {@code method}.
	 */
	public List<Action> getAction(MethodNameInterface method) {
		return getAction(method.getMethodName());
	}
	
	/**
	 * Retourne la liste des actions de la méthode {@code method}.
	 */
	public List<Action> getAction(String method) {
		// The outer map may never have been created, so it goes through CollectionUtils.nonNull
		// before the lookup, and so does the per-getter list. This method therefore tests neither
		// level for null itself.
		List<Action> list = CollectionUtils.nonNull(actions).get(method);
		return CollectionUtils.nonNull(list);
	}

	/**
	 * Ajoute une option sur un champs particulier
	 */
	public void addPropertyHint(MethodNameInterface method, PropertyHint... type) {
		addPropertyHint(method.getMethodName(), type);
	}
	
	/**
	 * Ajoute une option sur un champs particulier
	 */
	public void addPropertyHint(MethodWithFinderNameInterface method, PropertyHint... type) {
		addPropertyHint(method.getMethodName(), type);
	}
	
	/**
	 * Ajoute une option sur un champs particulier
	 */
	public void addPropertyHint(String method, PropertyHint... type) {
		if (propertyHints == null)
			propertyHints = new HashMap<String, Set<PropertyHint>>(1);
		Set<PropertyHint> types = propertyHints.get(method);
		if (types == null) {
			// EnumSet keeps options in declaration order and ignores duplicates, so adding AJAX
			// twice leaves one entry.
			types = EnumSet.noneOf(PropertyHint.class);
			propertyHints.put(method, types);
		}
		for (PropertyHint t : type)
			types.add(t);
	}
	
	/**
	 * Enregistre une annotation pour une méthode d'un bean ou une propriété supplémentaire.
	 * 
	 * @param method nom de la méthode concernée
	 * @param annotation l'annotation voulue
	 */
	public void addPropertyAnnotation(MethodNameInterface method, Annotation annotation) {
		addPropertyAnnotation(method.getMethodName(), annotation);
	}
	
	public void addPropertyAnnotation(MethodWithFinderNameInterface method, Annotation annotation) {
		addPropertyAnnotation(method.getMethodName(), annotation);
	}
	
	/**
	 * Enregistre une annotation pour une méthode d'un bean ou une propriété supplémentaire.
	 * 
	 * @param method nom de la méthode concernée
	 * @param annotation l'annotation voulue
	 */
	public void addPropertyAnnotation(String method, Annotation annotation) {
		if (null == propertyAnnotations) {
			propertyAnnotations = new HashMap<String, Map<Class<? extends Annotation>,Annotation>>();
		}
		Map<Class<? extends Annotation>, Annotation> annotations = propertyAnnotations.get(method);
		if (null == annotations) {
			annotations = new HashMap<Class<? extends Annotation>, Annotation>(1);
			propertyAnnotations.put(method, annotations);
		}
		// Keyed by annotationType() rather than getClass(), because annotation instances read by
		// reflection are dynamic proxies whose class differs from the annotation interface. A
		// second annotation of the same type for the same getter replaces the first.
		annotations.put(annotation.annotationType(), annotation);
	}
	
	/**
	 * Enregistre une annotation pour plusieur méthodes d'un bean ou des propriétés supplémentaires.
	 * 
	 * @param annotation l'annotation voulue
	 * @param methods liste des méthodes concernées.
	 */
	public void addPropertiesAnnotation(Annotation annotation, MethodNameInterface... methods) {
		// Applies the same annotation instance to each getter in turn; an empty array adds
		// nothing.
		for (MethodNameInterface m : methods) {
			addPropertyAnnotation(m, annotation);
		}
	}
	
	/**
	 * Enregistre une annotation pour plusieur méthodes d'un bean ou des propriétés supplémentaires.
	 * 
	 * @param annotation l'annotation voulue
	 * @param methods liste des méthodes concernées.
	 */
	public void addPropertiesAnnotation(Annotation annotation, String... methods) {
		for (String m : methods) {
			addPropertyAnnotation(m, annotation);
		}
	}
	
	/**
	 * Enregistre des annotations particulièes sur une méthodes d'un bean ou sur une propriété supplémentaire.
	 * 
	 * @param method nom de la méthode à annoter.
	 * @param annotations liste des annotations.
	 */
	public void addPropertyAnnotations(MethodNameInterface method, Annotation... annotations) {
		addPropertyAnnotations(method.getMethodName(), annotations);
	}
	
	/**
	 * Enregistre des annotations particulièes sur une méthodes d'un bean ou sur une propriété supplémentaire.
	 * 
	 * @param method nom de la méthode à annoter.
	 * @param annotations liste des annotations.
	 */
	public void addPropertyAnnotations(String method, Annotation... annotations) {
		// Each annotation is stored under its own type, so two annotations of one type in this
		// array leave only the last.
		for (Annotation a : annotations) {
			addPropertyAnnotation(method,a);
		}
	}


	/**
	 * Ajoute un message spécifique à un champ
	 */
	public void addPropertyMessage(MethodNameInterface method, MessageBloc message) {
		addPropertyMessage(method.getMethodName(), message);
	}
	
	/**
	 * Ajoute un message spécifique à un champ
	 */
	public void addPropertyMessage(MethodWithFinderNameInterface method, MessageBloc message) {
		addPropertyMessage(method.getMethodName(), message);
	}
	
	/**
	 * Ajoute un message spécifique à un champ
	 */
	public void addPropertyMessage(String method, MessageBloc message) {
		if (propertyMessages == null)
			propertyMessages = new HashMap<String, Set<MessageBloc>>();
		Set<MessageBloc> types = propertyMessages.get(method);
		if (types == null) {
			// HashSet drops a message bloc equal to one already stored for this getter and keeps
			// no order.
			types = new HashSet<MessageBloc>();
			propertyMessages.put(method, types);
		}
		types.add(message);
	}

	/**
	 * Empties the getter's message set but keeps its key. Does nothing when no message was ever
	 * added for that getter.
	 */
	public void clearPropertyMessage(String method) {
		if (propertyMessages == null)
			return;
		Set<MessageBloc> types = propertyMessages.get(method);
		if (types == null) {
			return;
		}
		types.clear();		
	}
	/**
	 * Ajoute un message spécifique à une vue
	 */
	public void addViewMessage(String view, MessageBloc message) {
		if (viewMessages == null)
			viewMessages = new HashMap<String, Set<MessageBloc>>();
		// Same per-key set pattern as property messages, but keyed by view name.
		Set<MessageBloc> types = viewMessages.get(view);
		if (types == null) {
			types = new HashSet<MessageBloc>();
			viewMessages.put(view, types);
		}
		types.add(message);
	}

	/**
	 * Ajoute un style a une propriété
	 */
	public void addPropertyStyle(MethodNameInterface method, Style... stls) {
		addPropertyStyle(method.getMethodName(), stls);
	}
	
	/**
	 * Ajoute un style a une propriété
	 */
	public void addPropertyStyle(MethodWithFinderNameInterface method, Style... stls) {
		addPropertyStyle(method.getMethodName(), stls);
	}
	
	/**
	 * Ajoute un style a une propriété
	 */
	public void addPropertyStyle(String method, Style... stls) {
		if (styles == null)
			styles = new HashMap<String, Set<Style>>(1);
		Set<Style> types = styles.get(method);
		if (types == null) {
			// Set sized to the first batch of styles; later calls for the same getter reuse and
			// grow it.
			types = new HashSet<Style>(stls.length);
			styles.put(method, types);
		}
		for (Style s : stls)
			types.add(s);
	}

	/**
	 * Ajoute un processeur de composant a une propriété
	 */
	public void addPropertyComponentProcessor(MethodNameInterface method, ComponentProcessor... processors) {
		addPropertyComponentProcessor(method.getMethodName(), processors);
	}
	
	/**
	 * Ajoute un processeur de composant a une propriété
	 */
	public void addPropertyComponentProcessor(String method, ComponentProcessor... processors) {
		if (propertyComponentProcessor == null)
			propertyComponentProcessor = new HashMap<String, Set<ComponentProcessor>>(1);
		Set<ComponentProcessor> types = propertyComponentProcessor.get(method);
		if (types == null) {
			types = new HashSet<ComponentProcessor>(processors.length);
			propertyComponentProcessor.put(method, types);
		}
		for (ComponentProcessor s : processors) {
			types.add(s);
		}
	}

	/**
	 * Ajoute un builder a une propriété
	 */
	public void setPropertyBuilder(String method, Builder builder) {
		if (propertyBuilder == null)
			propertyBuilder = new HashMap<String, Builder>(1);
		// One builder per getter; a later call replaces the earlier builder.
		propertyBuilder.put(method, builder);
	}

	/**
	 * Ajoute un style vide a une propriété
	 */
	public void addPropertyEmptyStyle(MethodNameInterface method, Style... stls) {
		addPropertyEmptyStyle(method.getMethodName(), stls);
	}
	
	/**
	 * Ajoute un style vide a une propriété
	 */
	public void addPropertyEmptyStyle(String method, Style... stls) {
		if (emptyStyles == null)
			emptyStyles = new HashMap<String, Set<Style>>(1);
		// Empty styles live in their own map, apart from the regular styles that
		// removePropertyStyle clears.
		Set<Style> types = emptyStyles.get(method);
		if (types == null) {
			types = new HashSet<Style>(stls.length);
			emptyStyles.put(method, types);
		}
		for (Style s : stls)
			types.add(s);
	}

	/**
	 * Supprime les styles associé à une propriété.
	 */
	public void removePropertyStyle(MethodNameInterface method) {
		removePropertyStyle(method.getMethodName());
	}
	
	/**
	 * Supprime les styles associé à une propriété.
	 */
	public void removePropertyStyle(MethodWithFinderNameInterface method) {
		removePropertyStyle(method.getMethodName());
	}
	
	/**
	 * Supprime les styles associé à une propriété.
	 */
	public void removePropertyStyle(String method) {
		// Only the regular style set is emptied; the key stays, and empty styles for the getter
		// are left untouched.
		if (styles == null)
			return;
		Set<Style> types = styles.get(method);
		if (types == null) {
			return;
		}
		types.clear();
	}

	/**
	 * Ajoute une option pour tout le bean.
	 */
	public void addBaseHint(BaseHint... types) {
		if (baseHints == null) {
			// EnumSet, so each base option is held once and iterated in declaration order.
			baseHints = EnumSet.noneOf(BaseHint.class);
		}
		for (BaseHint type : types)
			baseHints.add(type);
	}

	/**
	 * Supprime une option pour tout le bean.
	 */
	public void removeBaseHint(BaseHint... types) {
		// Removing options from hints that never had any is a no-op.
		if (baseHints != null) {
			for (BaseHint type : types)
				baseHints.remove(type);
		}
	}

	/**
	 * Ajoute un message spécifique.
	 */
	public void addBaseMessage(String type) {
		if (baseMessage == null) {
			// LinkedHashSet keeps messages in insertion order and drops a repeated string.
			baseMessage = new LinkedHashSet<String>(1);
		}
		baseMessage.add(type);
	}

	/**
	 * Ajoute un message spécifique.
	 */
	public void addBaseMessageBloc(MessageBloc message) {
		if (baseMessageBloc == null) {
			baseMessageBloc = new LinkedHashSet<MessageBloc>(1);
		}
		baseMessageBloc.add(message);
	}

	/**
	 * Ajoute un style général.
	 */
	public void addBaseStyle(Style... type) {
		if (baseStyle == null) {
			// A plain HashSet, unlike baseMessage, so style order is not kept.
			baseStyle = new HashSet<Style>(type.length);
		}
		for (Style t : type)
			baseStyle.add(t);
	}

	public Set<BaseHint> getBaseHints() {
		return CollectionUtils.nonNull(baseHints);
	}

	public Set<String> getBaseMessages() {
		return CollectionUtils.nonNull(baseMessage);
	}

	public Set<Style> getBaseStyle() {
		return CollectionUtils.nonNull(baseStyle);
	}

	public Set<PropertyHint> getPropertyHints(MethodNameInterface method) {
		return getPropertyHints(method.getMethodName());
	}
	
	public Set<PropertyHint> getPropertyHints(MethodWithFinderNameInterface method) {
		return getPropertyHints(method.getMethodName());
	}
	
	public Set<PropertyHint> getPropertyHints(String method) {
		// Two-level lookup: the getter map and then its set both go through
		// CollectionUtils.nonNull, since either may be absent.
		Set<PropertyHint> types = CollectionUtils.nonNull(propertyHints).get(method);
		return  CollectionUtils.nonNull(types);
	}

	public Set<PropertyHint> getPropertyHints(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyHints(method);
	}

	public Set<PropertyHint> getPropertyHints(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyHints(method);
	}

	public Collection<Annotation> getPropertyAnnotations(MethodNameInterface method) {
		return getPropertyAnnotations(method.getMethodName());
	}

	public Collection<Annotation> getPropertyAnnotations(MethodWithFinderNameInterface method) {
		return getPropertyAnnotations(method.getMethodName());
	}
	
	public Collection<Annotation> getPropertyAnnotations(String method) {
		Map<Class<? extends Annotation>,Annotation> annotations = CollectionUtils.nonNull(propertyAnnotations).get(method);
		// Returns the values of the per-type map, one annotation per type, in no defined order.
		return CollectionUtils.nonNull(annotations).values();
	}

	public Collection<Annotation> getPropertyAnnotations(BeanProperty property) {
		return getPropertyAnnotations("get"+property.getName());
	}

	public <TAnnotation extends Annotation> TAnnotation getPropertyAnnotation(MethodNameInterface method, Class<TAnnotation> annotationType) {
		return getPropertyAnnotation(method.getMethodName(), annotationType);
	}
	
	public <TAnnotation extends Annotation> TAnnotation getPropertyAnnotation(String method, Class<TAnnotation> annotationType) {
		Map<Class<? extends Annotation>,Annotation> annotations = CollectionUtils.nonNull(propertyAnnotations).get(method);
		Annotation annotation = CollectionUtils.nonNull(annotations).get(annotationType);
		// Class.cast returns null for a null argument, so a getter without this annotation type
		// yields null rather than an exception.
		return annotationType.cast(annotation);
	}
	
	public <TAnnotation extends Annotation> TAnnotation getPropertyAnnotation(BeanProperty property, Class<TAnnotation> annotationType) {
		return getPropertyAnnotation("get"+property.getName(), annotationType);
	}

	/**
	 * Scans every annotated getter and skips keys that do not start with "get", such as
	 * NULL_PROPERTY. For a match it returns the property part: a key "getCity" carrying the
	 * requested type contributes "City". Builds a new set on each call, or returns the immutable
	 * empty set when nothing was ever annotated.
	 */
	public Set<String> getPropertiesAnnotedWith(Class<? extends Annotation> annotationType) {
		if (null == propertyAnnotations) {
			return Collections.emptySet();
		}
		Set<String> properties = new HashSet<String>();
		for(Entry<String, Map<Class<? extends Annotation>, Annotation>> e : propertyAnnotations.entrySet()) {
			String method = e.getKey();
			if (! method.startsWith("get")) continue;
			String property = method.substring(3);
			if (e.getValue().containsKey(annotationType)) {
				properties.add(property);
			}
		}
		return properties;
	}
	
	public Iterable<MessageBloc> getViewMessages(String view) {
		Set<MessageBloc> types = CollectionUtils.nonNull(viewMessages).get(view);
		return CollectionUtils.nonNull(types);
	}
	
	public Iterable<MessageBloc> getPropertyMessages(MethodNameInterface method) {
		return getPropertyMessages(method.getMethodName());
	}
	
	public Iterable<MessageBloc> getPropertyMessages(String method) {
		Set<MessageBloc> types = CollectionUtils.nonNull(propertyMessages).get(method);
		return CollectionUtils.nonNull(types);
	}
	
	public Iterable<MessageBloc> getPropertyMessages(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyMessages(method);
	}
	
	public Iterable<MessageBloc> getPropertyMessages(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyMessages(method);
	}	
	
	public Iterable<Style> getPropertyStyle(MethodNameInterface method) {
		return getPropertyStyle(method.getMethodName());
	}
	
	public Iterable<Style> getPropertyStyle(String method) {
		Set<Style> types = CollectionUtils.nonNull(styles).get(method);
		return CollectionUtils.nonNull(types);
	}
	
	public Iterable<Style> getPropertyStyle(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyStyle(method);
	}
	
	public Iterable<Style> getPropertyStyle(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyStyle(method);
	}
	
	public Iterable<ComponentProcessor> getPropertyComponentProcessor(MethodNameInterface method) {
		return getPropertyComponentProcessor(method.getMethodName());
	}
	
	public Iterable<ComponentProcessor> getPropertyComponentProcessor(String method) {
		Set<ComponentProcessor> types = CollectionUtils.nonNull(propertyComponentProcessor).get(
				method);
		return CollectionUtils.nonNull(types);
	}
	
	public Iterable<ComponentProcessor> getPropertyComponentProcessor(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyComponentProcessor(method);
	}
	
	public Iterable<ComponentProcessor> getPropertyComponentProcessor(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyComponentProcessor(method);
	}
	
	public Builder getPropertyBuilder(MethodNameInterface method) {
		return getPropertyBuilder(method.getMethodName());
	}
	
	public Builder getPropertyBuilder(String method) {
		// Returns null when no builder was registered for the getter; no default is substituted.
		return CollectionUtils.nonNull(propertyBuilder).get(method);
	}
	
	public Builder getPropertyBuilder(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyBuilder(method);
	}
	
	public Builder getPropertyBuilder(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyBuilder(method);
	}
	
	public Iterable<Style> getPropertyEmptyStyle(MethodNameInterface method) {
		return getPropertyEmptyStyle(method.getMethodName());
	}
	
	public Iterable<Style> getPropertyEmptyStyle(String method) {
		Set<Style> types = CollectionUtils.nonNull(emptyStyles).get(method);
		return CollectionUtils.nonNull(types);
	}
	
	public Iterable<Style> getPropertyEmptyStyle(MetaProperty property) {
		String method = "get"+property.getName();
		return getPropertyEmptyStyle(method);
	}
	
	public Iterable<Style> getPropertyEmptyStyle(BeanProperty property) {
		String method = "get"+property.getName();
		return getPropertyEmptyStyle(method);
	}


	
	public DisplayProperties getDisplayProperties() {
		return displayProperties;
	}



	public void setDisplayProperties(DisplayProperties displayProperties) {
		this.displayProperties = displayProperties;
	}



	/**
	 * False when no display properties were set; otherwise DisplayProperties.hasCategory decides
	 * with the same arguments.
	 */
	public boolean hasCategory(String category, String ... categories) {
		DisplayProperties dp = getDisplayProperties();
		return ((null != dp) && dp.hasCategory(category, categories));
	}

	public WComponent getBaseComponent() {
		return baseComponent;
	}


	@Deprecated
	public void setBaseComponent(WComponent baseComponent) {
		this.baseComponent = baseComponent;
	}

	
	public WComponent getComponent(MethodNameInterface method) {
		return getComponent(method.getMethodName());
	}
	
	/**
	 * Looks in this object's components first, then in the parent's components map. The parent map
	 * is read directly rather than through its getComponent, so the search stops one level up.
	 */
	public WComponent getComponent(String method) {
		WComponent cmp = null;
		if (null != components) {
			cmp = components.get(method);
		}
		// lookup in parent hints if possible
		if ((null == cmp) && (null != parentHints) && (null != parentHints.components)) {
			cmp = parentHints.components.get(method);
		}
		return cmp;
	}

	public WComponent lookupComponentOrInBase(MethodNameInterface method) {
		return lookupComponentOrInBase(method.getMethodName());
	}
	
	/**
	 * Falls back to the base component when the direct and parent lookups fail. A panel is
	 * searched by property name, so "getCity" becomes "City", while a key without the "get" prefix
	 * is used as is. A PersistantSetField is searched through its own hints' getComponent with the
	 * key unchanged.
	 */
	public WComponent lookupComponentOrInBase(String method) {
		WComponent cmp = getComponent(method);
		
		// si non trouvé et la base component est un panel
		if ((null == cmp) && (baseComponent instanceof IPanel)) {
			String name = method.startsWith("get") ? method.substring(3) : method;
			cmp =  ((IPanel)baseComponent).get(name);
		}
		
		// si non trouvé et la base component est un set
		if ((null == cmp) && (baseComponent instanceof PersistantSetField)) {
			Hints psf =  ((PersistantSetField)baseComponent).getHints();
			if (null != psf) {
				cmp = psf.getComponent(method);
			}
		}
		return cmp;
	}


	/**
	 * Stores the caller's set itself, so later addBaseMessageBloc calls add into that same set.
	 */
	public void setBaseMessageBloc(Set<MessageBloc> baseMessagesBloc) {
		this.baseMessageBloc = baseMessagesBloc;
	}

	public Set<MessageBloc> getBaseMessageBloc() {
		return CollectionUtils.nonNull(baseMessageBloc);
	}
	
	/**
	 * Keyed by "get" plus the property name, matching the keys used by the MetaProperty and
	 * BeanProperty readers; a later component for the same property replaces the earlier one.
	 */
	@Deprecated
	final public void addComponent(MetaProperty property, WComponent component) {
		if (components == null)
			components = new HashMap<String, WComponent>();
		String methodName = "get" + property.getName();
		components.put(methodName, component);
	}
	
	@Deprecated
	final public void addComponent(BeanProperty property, WComponent component) {
		if (components == null)
			components = new HashMap<String, WComponent>();
		String methodName = "get" + property.getName();
		components.put(methodName, component);
	}

	
	final public void addActionClickOnEvent(MethodNameInterface method, JScriptEvent event, Action action) {
		addActionClickOnEvent(method.getMethodName(), event, action);
	}
	
	final public void addActionClickOnEvent(MethodWithFinderNameInterface method, JScriptEvent event, Action action) {
		addActionClickOnEvent(method.getMethodName(), event, action);
	}
	
	/**
	 * Wraps the action with JScriptActions.ClickButton for the event. A second registration of the
	 * same event on this getter overwrites the first.
	 */
	final public void addActionClickOnEvent(String methodName, JScriptEvent event, Action action) {
		if (jscriptActions == null)
			jscriptActions = new HashMap<String, Map<JScriptEvent,JScriptAction>>(1);
		Map<JScriptEvent, JScriptAction> map = jscriptActions.get(methodName);
		if (map == null) {
			map = new HashMap<JScriptEvent, JScriptAction>(1);
			jscriptActions.put(methodName, map);
		}
		map.put(event,JScriptActions.ClickButton(event, action));
	}

	
	final public void addAction(MethodNameInterface method, JScriptEvent event, Action action) {
		addAction(method.getMethodName(), event, action);
	}
	
	final public void addAction(MethodWithFinderNameInterface method, JScriptEvent event, Action action) {
		addAction(method.getMethodName(), event, action);
	}
	
	/**
	 * Registers the action in two places: in the getter's action list, which also runs the Ajax
	 * analysis, and as a click bound to the JavaScript event.
	 */
	final public void addAction(String methodName, JScriptEvent event, Action action) {
		addAction(methodName, action);
		addActionClickOnEvent(methodName, event, action);
	}
	
	/**
	 * Throws IllegalArgumentException when the command has no input methods. For each input method
	 * it builds a hidden action named "change" followed by the method name, e.g. "changegetCity"
	 * for "getCity". It then binds a click of that action to the field's OnChange event.
	 */
	final public void addActionChangeAjax(AbstractActionCommand_Ajax<?> ajaxCmd) {
		if (ObjectUtils.isNullOrEmpty(ajaxCmd.getInputMethods())){
			throw new IllegalArgumentException("Invalid ajax command, must have input methods");
		}
		for(String inputMethod : ajaxCmd.getInputMethods()) {
			Action action = new Action("change"+inputMethod, ajaxCmd)
				.addStyle(Styles.HIDDEN);
			addAction(inputMethod, JScriptEvent.OnChange, action);
		}		
	}
	

	@Deprecated
	final public Iterable<JScriptAction> getJScriptActions(MetaProperty property){
		String methodName = "get" + property.getName();
		// Reads the event map for "get" plus the property name and returns its actions, one per
		// registered event.
		Map<JScriptEvent, JScriptAction> map = CollectionUtils.nonNull(jscriptActions).get(methodName);
		return CollectionUtils.nonNull(map).values();
	}

	@Deprecated
	final public Iterable<JScriptAction> getJScriptActions(BeanProperty property){
		String methodName = "get" + property.getName();
		Map<JScriptEvent, JScriptAction> map = CollectionUtils.nonNull(jscriptActions).get(methodName);
		return CollectionUtils.nonNull(map).values();
	}
	
	/**
	 * False when no display properties are set; otherwise DisplayProperties decides.
	 */
	public boolean isInAdminMode() {
		DisplayProperties dp = getDisplayProperties();
		return ((dp != null) && dp.isAdministrationModeEnabled());
	}
	
	
	public void addAction(MethodNameInterface method, JScriptEvent event, BasicActions exit) {
		addAction(method.getMethodName(), event, exit);
	}
	
	public void addAction(MethodWithFinderNameInterface method, JScriptEvent event, BasicActions exit) {
		addAction(method.getMethodName(), event, exit);
	}
	
	/**
	 * Builds a hidden, unlabelled action whose command returns the given exit transition.
	 * ValidateBeforeOnChange selects the ValidateBefore operation, and any other event uses
	 * CrudCommand's default constructor. The action then takes the same path as addAction with an
	 * event: listed under the getter and bound as a click.
	 */
	public void addAction(String methodName, JScriptEvent event, BasicActions exit) {
		Action action = null;
		if (JScriptEvent.ValidateBeforeOnChange.equals(event)) {
			action = new Action("", new ExitCrudCommand(exit,Operation.ValidateBefore));
		}else {
			action = new Action("", new ExitCrudCommand(exit));
		}
		action.addStyle(Styles.HIDDEN);
		addAction(methodName, event, action);
	}
	
	/**
	 * Commande de retour.
	 */
	private static final class ExitCrudCommand extends CrudCommand {
		private final BasicActions exit;

		public ExitCrudCommand(BasicActions exit) {
			this.exit = exit;
		}

		public ExitCrudCommand(BasicActions exit, Operation operation) {
			super(operation);
			this.exit = exit;
		}

		@Override
		public Transition run(CrudEvent event) throws Exception {
				return exit;
		}
	}
	
	/**
	 * One validator per type; a later call for the same type replaces the earlier one.
	 */
	public void addValidator(ValidatorType type, Validator<?> validator) {
		if (validators == null) {
			validators = new HashMap<ValidatorType, Validator<?>>();
		}
		validators.put(type, validator);
	}

	/**
	 * Retourne le validateur pour le type de validation donné.
	 */
	@SuppressWarnings("unchecked")
	public <TData> Validator<TData> getValidator(ValidatorType type) {
		// Unchecked cast: the stored validator is returned as whatever data type the caller asks
		// for, so a mismatch only shows when the validator is used. Null when no validator map
		// exists or the type is absent.
		return null == validators ? null : (Validator<TData>) validators.get(type);
	}
	
	/**
	 * Ajoute le filtre de liste associé à la clef donnée.
	 */
	public void addListFilter(String key, Collection<Object> droits) {
		// The collection is stored by reference and replaces any earlier filter under the same
		// key.
		if (listFilter == null) {
			listFilter = new HashMap<String, Collection<Object>>();
		}
		listFilter.put(key, droits);
	}

	/**
	 * Retourne le filtre pour le type de données à filtrer.
	 */
	public Collection<Object> getListFilter(String key) {
		// Same two-level nonNull lookup as the other readers.
		Collection<Object> list = CollectionUtils.nonNull(listFilter).get(key);
		return CollectionUtils.nonNull(list);
	}

	public void setConversationMode(DisplayMode mode) {
		this.conversationMode = mode;
	}
	
	public DisplayMode getConversationMode() {
		return this.conversationMode;
	}
	
	
	/**
	 * Stores and returns the child for this object. Unlike getChildHints, a child created here
	 * gets no parent link, so its addParentPropertyHint does nothing.
	 */
	public Hints getOrCreateChildHints(Object object) {
		Hints childHints = this.childHints.get(object);
		if (null == childHints) {
			childHints = new Hints();
			this.childHints.put(object, childHints);
		}
		return childHints;
	}
	
	
	/**
	 * Replaces any child hints already stored for the object.
	 */
	public void setChildHints(Object object, Hints childHints) {
		this.childHints.put(object, childHints);
	}
	
	
	public Hints getOrCreateSharedHints(MethodNameInterface method) {
		return getOrCreateSharedHints(method.getMethodName());
	}
	

	public Hints getOrCreateSharedHints(MethodWithFinderNameInterface method) {
		return getOrCreateSharedHints(method.getMethodName());
	}
	

	/**
	 * Returns the stored shared hints for the getter, creating and storing an empty one on first
	 * call so later additions accumulate there.
	 */
	public Hints getOrCreateSharedHints(String method) {
		Hints sharedHints = this.sharedHints.get(method);
		if (null == sharedHints) {
			sharedHints = new Hints();
			this.sharedHints.put(method, sharedHints);
		}
		return sharedHints;
	}
	
	
	public void setSharedChildHints(MethodNameInterface method, Hints commonHints) {
		setSharedChildHints(method.getMethodName(), commonHints);
	}
	
	
	/**
	 * Replaces any shared hints already stored for the getter.
	 */
	public void setSharedChildHints(String method, Hints commonHints) {
		sharedHints.put(method, commonHints);
	}
	
	
	public Hints getChildHints(MethodNameInterface method, Object object) {
		return getChildHints(method.getMethodName(), object);
	}
	
	
	public Hints getChildHints(MethodWithFinderNameInterface method, Object object) {
		return getChildHints(method.getMethodName(), object);
	}
	
	
	/**
	 * Without shared hints for the getter, returns the stored child for the object as is, or else
	 * a new Hints linked to this one and the getter. That new object is not stored, so a later
	 * call returns another one. With shared hints, returns a clone of them with the object's child
	 * hints merged on top and a parent link set.
	 */
	public Hints getChildHints(String method, Object object) {
		Hints sharedHints = this.sharedHints.get(method);
		Hints childHints = this.childHints.get(object);

		if (null == sharedHints) {
			if (null == childHints) {
				childHints = new Hints();
				childHints.parentHints = this;
				childHints.parentProperty = method;
			}
			return childHints;
		}
		
		// Cloning first means applyHints writes into the copy, not into the shared hints held in
		// sharedHints.
		Hints computedHints = sharedHints.clone();
		if (null != childHints) {
			computedHints.applyHints(childHints);
		}
		// The parent link is set on every merged result, so addParentPropertyHint and getComponent
		// can reach this object.
		computedHints.parentHints = this;
		computedHints.parentProperty = method;
		return computedHints;
	}


	public Hints getParentHints() {
		return parentHints;
	}

	public String getParentProperty() {
		return parentProperty;
	}
	
	/**
	 * Adds the options to the parent under the getter this child was reached through. A no-op for
	 * hints without a parent, such as those from getOrCreateChildHints or a plain constructor.
	 */
	public void addParentPropertyHint(PropertyHint... propertyHints) {
		if (null == parentHints) return;
		parentHints.addPropertyHint(parentProperty, propertyHints);
	}

	
	/**
	 * Ajoute le contexte d'une faq sur l'écran. <br>
	 * Il est possible de mettre plusieurs FaqContext de type différent
	 * 
	 * @param screen
	 *            Le nom de l'écran.
	 * @param version
	 *            La version de l'écran.
	 * @param faqContexts
	 *            Liste des contexts.
	 */
	public void addFaqContexts(String screen, String version, FaqContext... faqContexts){
		// Copies the varargs into a list so both overloads share one path.
		List<FaqContext> contexts = new ArrayList<FaqContext>();
		for (FaqContext f : faqContexts) {
			contexts.add(f);
		}
		addFaqContexts(screen, version, contexts);
	}

	/**
	 * Ajoute le contexte d'une faq sur l'écran. <br>
	 * Il est possible de mettre plusieurs FaqContext de type différent
	 * 
	 * @param screen
	 *            Le nom de l'écran.
	 * @param version
	 *            La version de l'écran.
	 * @param faqContexts
	 *            Liste des contexts.
	 */
	public void addFaqContexts(String screen, String version, List<FaqContext> faqContexts){
		// Screen and version are used only when no parameter exists yet. With an existing
		// parameter they are ignored and the contexts are appended to its list.
		FaqApplicationParameter param = getFaqParameter();
		if(param == null){
			param = new FaqApplicationParameter(screen, version);
		}
		List<FaqContext> contexts = param.getFaqs();
		// A parameter without a list gets a new one, which is then set back on it.
		if(contexts == null){
			contexts = new ArrayList<FaqContext>();
		}
		contexts.addAll(faqContexts);
		param.setFaqs(contexts);
		setFaqParameter(param);
	}

	public FaqApplicationParameter getFaqParameter() {
		return faqParameter;
	}

	public void setFaqParameter(FaqApplicationParameter faqParameter) {
		this.faqParameter = faqParameter;
	}
	
	/**
	 * Object.clone copies every field by reference, then each collection field is replaced by
	 * CloneUtils.deepClone of the original. parentHints, parentProperty, faqParameter,
	 * displayProperties, baseComponent and conversationMode are not replaced, so the clone shares
	 * them with the original.
	 */
	@Override
	public Hints clone() {
		try {
			Hints clone = (Hints) super.clone();
			clone.actions = CloneUtils.deepClone(this.actions);
			clone.propertyMessages = CloneUtils.deepClone(this.propertyMessages);
			clone.viewMessages = CloneUtils.deepClone(this.viewMessages);
			clone.propertyHints = CloneUtils.deepClone(this.propertyHints);
			clone.propertyAnnotations = CloneUtils.deepClone(this.propertyAnnotations);
			clone.childHints = CloneUtils.deepClone(this.childHints);
			clone.sharedHints = CloneUtils.deepClone(this.sharedHints);
			clone.propertyComponentProcessor = CloneUtils.deepClone(this.propertyComponentProcessor);
			clone.propertyBuilder = CloneUtils.deepClone(this.propertyBuilder);
			clone.styles = CloneUtils.deepClone(this.styles);
			clone.emptyStyles = CloneUtils.deepClone(this.emptyStyles);
			clone.listFilter = CloneUtils.deepClone(this.listFilter);
			clone.baseHints = CloneUtils.deepClone(this.baseHints);
			clone.baseMessage = CloneUtils.deepClone(this.baseMessage);
			clone.baseStyle = CloneUtils.deepClone(this.baseStyle);
			clone.validators = CloneUtils.deepClone(this.validators);
			clone.baseMessageBloc = CloneUtils.deepClone(this.baseMessageBloc);
			clone.components = CloneUtils.deepClone(this.components);
			clone.jscriptActions = CloneUtils.deepClone(this.jscriptActions);
			return clone;
		} catch (CloneNotSupportedException e) {
			// Hints implements Cloneable, so super.clone does not throw here; the catch only
			// satisfies the checked exception.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Merges each collection field of the argument into this object through CollectionMerger,
	 * choosing list, set, map or nested-map merging per field. Child and shared hints use
	 * hintsMerger, so hints under the same key are themselves merged. Each result is assigned back
	 * to its field. The argument's faqParameter, displayProperties, baseComponent,
	 * conversationMode and parent link are not read, so this object keeps its own.
	 */
	public void applyHints(Hints hints) {
		this.actions = CollectionMerger.mergeMapList(this.actions, hints.actions);
		this.propertyMessages = CollectionMerger.mergeMapSet(this.propertyMessages, hints.propertyMessages);
		this.viewMessages = CollectionMerger.mergeMapSet(this.viewMessages, hints.viewMessages);
		this.propertyHints = CollectionMerger.mergeMapSet(this.propertyHints, hints.propertyHints);
		this.propertyAnnotations = CollectionMerger.mergeMapMap(this.propertyAnnotations, hints.propertyAnnotations);
		this.childHints = CollectionMerger.mergeMap(this.childHints, hints.childHints, hintsMerger);
		this.sharedHints = CollectionMerger.mergeMap(this.sharedHints, hints.sharedHints, hintsMerger);
		this.propertyComponentProcessor = CollectionMerger.mergeMapSet(this.propertyComponentProcessor, hints.propertyComponentProcessor);
		this.propertyBuilder = CollectionMerger.merge(this.propertyBuilder, hints.propertyBuilder);
		this.styles = CollectionMerger.mergeMapSet(this.styles, hints.styles);
		this.emptyStyles = CollectionMerger.mergeMapSet(this.emptyStyles, hints.emptyStyles);
		this.listFilter = CollectionMerger.mergeMapCollection(this.listFilter, hints.listFilter);
		this.baseHints = CollectionMerger.merge(this.baseHints, hints.baseHints);
		this.baseMessage = CollectionMerger.merge(this.baseMessage, hints.baseMessage);
		this.baseStyle = CollectionMerger.merge(this.baseStyle, hints.baseStyle);
		this.validators = CollectionMerger.merge(this.validators, hints.validators);
		this.baseMessageBloc = CollectionMerger.merge(this.baseMessageBloc, hints.baseMessageBloc);
		this.components = CollectionMerger.merge(this.components, hints.components);
		this.jscriptActions = CollectionMerger.mergeMapMap(this.jscriptActions, hints.jscriptActions);
	}
	
	/**
	 * Stateless, so one instance serves every applyHints call.
	 */
	private static final Merger<Hints> hintsMerger = new HintsMerger();

	private static final class HintsMerger implements Merger<Hints> {
		@Override
		public Hints merge(Hints o1, Hints o2) {
			if (null == o1) return o2;
			if (null == o2) return o1;
			o1.applyHints(o2);
			return o1;
		}
	}

}
