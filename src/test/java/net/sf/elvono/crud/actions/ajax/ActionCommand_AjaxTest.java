/*
 * Two tests of ajax action commands. The first checks that components named through getter names
 * join the output set alongside directly added components, and leave it again when the name is
 * removed. The second checks that a command created with true as its flag still runs its runnable
 * in a conversation that offers no transaction.
 */
package net.sf.elvono.crud.actions.ajax;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Multimap;

import net.sf.elvono.components.AbstractActionCommand_Ajax;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.conversation.ViewSelectListener;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.MetaProperty;

class ActionCommand_AjaxTest
{
	@Test
	void removedOutputMethodsAreNoLongerReturned()
	{
		WTextField direct = new WTextField("direct"), total = new WTextField("total");
		Map<String, WComponent> fields = Map.of("getTotal", total);
		// The anonymous subclass implements only the abstract members. getComponent resolves names
		// through the map, so "getTotal" gives total and any other name gives null.
		AbstractActionCommand_Ajax<Object> command = new AbstractActionCommand_Ajax<Object>(Object.class) {
			@Override public WComponent getComponent(String methodName) { return fields.get(methodName); }
			@Override public WComponent getBaseComponent() { return null; }
			@Override public void actionPerformed(ActionEvent event, Object data) { }
			@Override public IProxyFactory<Object> getProxyFactory() { return null; }
			@Override public void actionPerformed() { }
		};
		// direct is added as a component, while total is added by method name and resolved through
		// getComponent; both appear in the output set.
		command.addOutputComponent(direct);
		command.withOutputMethods("getTotal");
		assertEquals(Set.of(direct, total), command.getOutputComponents());

		// Removing the name drops only total, and the component added directly stays.
		command.removeOutputMethods("getTotal");
		assertEquals(Set.of(direct), command.getOutputComponents());
	}

	@Test
	void transactionalCommandRunsInAConversationWithoutTransaction() throws Exception
	{
		StringBuilder ran = new StringBuilder();
		// The runnable appends "ran" to the bean, so the StringBuilder shows whether, and how
		// often, the command ran.
		ActionCommand_Ajax<StringBuilder> command = ActionCommand_Ajax.createFor(ran, true, new String[0])
				.withRunnable((c, bean) -> bean.append("ran"));
		ActionEvent event = new ActionEvent();
		// Every override of the stub conversation returns null or false or does nothing; in
		// particular getCurrentTransaction gives null.
		event.setCurrentConversation(new CrudConversation<StringBuilder>(null, null) {
			@Override public Transition start() { return null; }
			@Override public Transition main() { return null; }
			@Override public PersistantSetField getPersistantField() { return null; }
			@Override protected Multimap<Object, MetaProperty> updateRecordFromField(PersistantSetField subField, boolean permissionForNull) { return null; }
			@Override public DataAccessLayer getCurrentTransaction() { return null; }
			@Override protected void resetPersistantField() { }
			@Override protected ViewSelectListener getListenerReturnFromEdit() { return null; }
			@Override protected boolean isEditMode() { return false; }
		});
		// The result is exactly "ran", so the runnable ran once on the bean passed as data.
		command.actionPerformed(event, ran);
		assertEquals("ran", ran.toString());
	}
}
