package net.sf.elvono.crud.conversation;

import java.util.Objects;
import java.util.function.Supplier;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Implement this interface to have the result of the chosen transition of View Conversation
 *
 * @param <TBean> The persistent bean type (used for CreateConversation,  UpdateConversation, ...)
 */
public interface ViewSelectListener<TBean> extends ConversationListener {
	
	/**
	 * Enum of the different actions from a ViewConversation
	 */
	public enum PersistCase {
		/**
		 * Result of ViewSaveListener.save: created for ADD, updated for UPDATE, ignored otherwise.
		 */
		created, updated, ignored
	}

	/**
	 * Follow the transition of the View Conversation from raw creation up to Deleting etc
	 * @param transaction
	 * @param persistantData
	 * @param persistOption
	 * @return
	 */
	public Transition select(DataAccessLayer transaction, TBean persistantData, PersistCase persistOption);
	
	/**
	 * Follow the transition of the ViewConversation if deleted
	 * @return
	 */
	default Transition delete() {
		// Without an override, deleting returns to the start of the conversation.
		return BasicActions.Start;
	}
	
	@Override
	default Transition exit() {
		return BasicActions.Start;
	}
	
	/**
	 * Builder class to define a ViewSelectListener with optional delete/exit
	 *
	 * @param <TBean> The bean type returned by ViewSelectListener
	 */
	class Builder<TBean>{
		private ViewSelectListener<TBean> select;
		private Supplier<Transition> delete, exit;
		
		public Builder(ViewSelectListener<TBean> select,
				Transition delete,
				Transition exit) {
			this.select = Objects.requireNonNull(select);
			// Wraps each transition in a constant supplier so both constructors share the
			// supplier-based fields.
			this.delete = () -> delete;
			this.exit = () -> exit;
		}

		public Builder(ViewSelectListener<TBean> select,
				Supplier<Transition> delete,
				Supplier<Transition> exit) {
			// The supplier form rejects null for every argument.
			this.select = Objects.requireNonNull(select);
			this.delete = Objects.requireNonNull(delete);
			this.exit = Objects.requireNonNull(exit);
		}

		/**
		 * The built listener reads the Builder fields on every call, so later with* calls also
		 * change listeners built earlier.
		 */
		public ViewSelectListener<TBean> build() {
			return new ViewSelectListener<TBean>(){
				@Override
				public Transition select(DataAccessLayer transaction, TBean persistantData, PersistCase persistOption) {
					return Builder.this.select.select(transaction, persistantData, persistOption);
				}
				@Override
				public Transition delete() {
					return Builder.this.delete.get();
				}
				@Override
				public Transition exit() {
					return Builder.this.exit.get();
				}};
		}
		
		public Builder<TBean> withSelect(ViewSelectListener<TBean> selectListener) {
			this.select = Objects.requireNonNull(selectListener);
			return this;
		}

		public Builder<TBean> withDelete(Supplier<Transition> deleteSupplier) {
			this.delete = Objects.requireNonNull(deleteSupplier);
			return this;
		}

		/**
		 * Rejects null at once rather than when delete() is called.
		 */
		public Builder<TBean> withDelete(Transition deleteTransition) {
			Objects.requireNonNull(deleteTransition);
			return withDelete(()-> deleteTransition);
		}

		public Builder<TBean> withExit(Supplier<Transition> exitSupplier) {
			this.exit = Objects.requireNonNull(exitSupplier);
			return this;
		}

		/**
		 * Rejects null at once rather than when exit() is called.
		 */
		public Builder<TBean> withExit(Transition exitTransition) {
			Objects.requireNonNull(exitTransition);
			return withExit(()-> exitTransition);
		}

		/**
		 * Every select, delete and exit of this listener returns BasicActions.Start.
		 */
		public static <TBean> Builder<TBean> empty(){
			ViewSelectListener<TBean> listener = (t, data, persistCase) -> BasicActions.Start;
			return new Builder<TBean>(listener, BasicActions.Start, BasicActions.Start);
		}

		/**
		 * Keeps the given select and sets both delete and exit to BasicActions.Start.
		 */
		public static <TBean> Builder<TBean> of(ViewSelectListener<TBean> listener){
			return new Builder<TBean>(listener, BasicActions.Start, BasicActions.Start);
		}
	}
	
}
