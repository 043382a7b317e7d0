package net.sf.elvono.crud.actions.ajax;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.sf.elvono.components.AbstractActionCommand_Ajax;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WTextField;

class ActionCommand_AjaxTest
{
	@Test
	void removedOutputMethodsAreNoLongerReturned()
	{
		WTextField direct = new WTextField("direct"), total = new WTextField("total");
		Map<String, WComponent> fields = Map.of("getTotal", total);
		AbstractActionCommand_Ajax<Object> command = new AbstractActionCommand_Ajax<Object>(Object.class) {
			@Override public WComponent getComponent(String methodName) { return fields.get(methodName); }
			@Override public WComponent getBaseComponent() { return null; }
			@Override public void actionPerformed(ActionEvent event, Object data) { }
			@Override public IProxyFactory<Object> getProxyFactory() { return null; }
			@Override public void actionPerformed() { }
		};
		command.addOutputComponent(direct);
		command.withOutputMethods("getTotal");
		assertEquals(Set.of(direct, total), command.getOutputComponents());

		command.removeOutputMethods("getTotal");
		assertEquals(Set.of(direct), command.getOutputComponents());
	}
}
