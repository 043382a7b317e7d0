/*
 * Component that shows a single MessageBloc; the value may be supplied, built from an Identifier,
 * or left null by the name-only constructors and set later.
 */
package net.sf.elvono.components.primitives;

import net.sourceforge.renrorex.model.Identifier;

public class WMessageBloc extends WPrimitiveComponent {

	static final long serialVersionUID = 3258134635044288306L;
	
	protected MessageBloc value;

	public WMessageBloc(String name, MessageBloc value) {
		super(name);
		this.value = value;
	}

	public WMessageBloc(String name, Identifier value){
		super(name);
		// The Identifier's name becomes the message key, with the default comment type and no
		// arguments.
		this.value = new MessageBloc(value.name()); //directly i18ns
	}

	public WMessageBloc(String name) {
		super(name);
	}

	public WMessageBloc(Identifier name, MessageBloc value) {
		super(name);
		this.value = value;
	}

	public WMessageBloc(Identifier name) {
		super(name);
	}
	
	public MessageBloc getValue() {
		return this.value;
	}
	
	public void setValue(MessageBloc value){
		this.value = value;
	}

}
