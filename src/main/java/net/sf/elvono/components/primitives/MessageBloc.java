/*
 * Holds a message to show the user: a key (a plain string, or the name of an
 * InternationalizedText), optional format arguments and a MessageType whose description is a
 * French label that toString returns. Constructors without a type default to comment. Both typed
 * constructors turn an empty argument array into null, so callers see either null or a non-empty
 * array.
 */
package net.sf.elvono.components.primitives;

import java.io.Serializable;

import net.sf.elvono.laf.lang.InternationalizedText;

public class MessageBloc implements Serializable{
	static final long serialVersionUID = 1L;
	
	private InternationalizedText identifier;
	private String key;
	private Object[] arguments;
	private MessageType type;

	public InternationalizedText getIdentifier() {
		return identifier;
	}

	public void setIdentifier(InternationalizedText identifier) {
		this.identifier = identifier;
	}
	
	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public static enum MessageType {
		comment("Commentaire"),
		info("Info"), 
		success("Succès"),
		warning("Alerte"),
		error("Erreur"),
		help("Aide");
		
		private MessageType(String desc){
			setDescription(desc);
		}
		
		private String description;

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}		
		public String toString() {
			return getDescription();
		}		
	}
	
	public MessageBloc(String key, Object... arguments) {
		this(MessageType.comment, key, arguments);
	}
	
	public MessageBloc(MessageType type, String key, Object... arguments) {
		this.key = key;
		setType(type);
		// An empty varargs call, such as new MessageBloc("k"), stores null rather than a
		// zero-length array.
		if (arguments != null && arguments.length == 0)
			arguments = null;
		this.arguments = arguments;
	}
	public MessageBloc(InternationalizedText key, Object... arguments) {
		this(MessageType.comment, key, arguments);
	}
	
	public MessageBloc(MessageType type, InternationalizedText key, Object... arguments) {
		this.identifier = key;
		// The key string is taken from key.name(), so a null key throws a NullPointerException
		// here.
		setKey(key.name());
		setType(type);
		if (arguments != null && arguments.length == 0)
			arguments = null;
		this.arguments = arguments;
	}
	
	public Object[] getArguments() {
		return arguments;
	}
	
	public String getKey() {
		return key;
	}

	/**
	 * Unlike the constructors, this keeps an empty array as given.
	 */
	public void setArguments(Object... objects) {
		this.arguments = objects;
	}
	public void setKey(String string) {
		this.key = string;
	}
}
