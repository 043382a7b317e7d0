/*
 * Checks the HTML that the page renderer writes. orders() builds a fixture page. Two tests render
 * it or a nested panel through TestApp inside a Task, and check the form wrapper, hidden pid and
 * tid, fields, the list and buttons, and balanced fieldsets. The other two call BasicPageRenderer
 * directly with no task to check that no form is written, and to check the odd-row classes and the
 * breadcrumb.
 */
package net.sf.elvono.laf;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.security.Principal;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.engine.Process;
import net.sf.elvono.engine.Task;
import net.sf.elvono.engine.TestApp;
import net.sf.elvono.extensions.conversation.AbstractConversation.StringRendererWriter;
import net.sf.elvono.extensions.servlet.AbstractPresentationConfig.OddStyle;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderParameters;

class BasicPageRendererTest
{
	/**
	 * Fixture: one editable and one read-only text field, a list of two line panels, an enabled
	 * save button and a disabled delete button.
	 */
	static WPage orders()
	{
		WPage page = new WPage("orders");
		page.add(new WTextField("customer", "Ada").setEditable(true));
		page.add(new WTextField("status", "open"));
		WList lines = new WList("lines");
		for (String item : new String[] { "pen", "ink" }) {
			WPanel line = new WPanel("line");
			line.add(new WTextField("item", item));
			// Both rows carry 1234.5, so each must show the same French formatting with a narrow
			// space as thousands separator and a decimal comma.
			line.add(new WBigDecimalField("price", new BigDecimal("1234.5")));
			lines.add(line);
		}
		page.add(lines);
		page.addButton(new Button("save"));
		page.addButton(new Button("delete").setEnabled(false));
		return page;
	}

	@Test
	void pageWithFieldsAListAndButtonsIsAFormPostingBackToItsTask()
	{
		WPage page = orders();
		// A process with a null principal, so no user is logged in.
		Task task = new Task(new Process((Principal) null), page, false);
		String html = TestApp.render(task);

		// The output is a whole document that closes the form just before the body.
		assertTrue(html.trim().startsWith("<!DOCTYPE html>") && html.endsWith("</form>\n</body></html>"), html);
		assertTrue(html.contains("<form action=\"#focus\" method=\"post\" >"));
		assertTrue(html.contains("<input type=\"hidden\" name=\"pid\" value=\"" + task.getPid() + "\" />"));
		assertTrue(html.contains("<input type=\"hidden\" name=\"tid\" value=\"" + task.getTid() + "\" />"));
		assertTrue(html.contains("href=\"cache/1/styles/common.css\""));
		// an editable field is an input named after its oid, which the page remembers for the decoder
		String customer = TestApp.nameOf(html, "<label  for='(I\\w+)'>customer</label>");
		assertTrue(html.contains("<input type='text'  value=\"Ada\" name='" + customer + "'"));
		// Maps the rendered oid back to the same component object held by the page.
		assertSame(page.get("customer"), WComponentUI.getField(page, customer));
		// A read-only field is written as plain text in a cell and gets no input.
		assertTrue(html.contains("<label >status</label></th><td  colspan='2'>open</td>"));
		// the list: one header, one row per panel, numbers in the page's locale
		assertTrue(html.matches("(?s).*<th scope='col'>item</th><th scope='col'>price</th>.*"
				+ "<tr id=\"R\\w+\"><td>pen</td><td class='right' >1\u202f234,5</td>.*"
				+ "<tr id=\"R\\w+\"><td>ink</td><td class='right' >1\u202f234,5</td>.*"), html);
		// buttons submit their oid; a disabled one cannot be pressed
		assertTrue(html.matches("(?s).*<input type=\"submit\"  name=\"B\\w+\" id=\"B\\w+\" class='[^']*'  value='Sauver' />.*"));
		// Button names appear translated for Locale.FRANCE, and a disabled button carries the
		// disabled attribute.
		assertTrue(html.matches("(?s).*<input type=\"submit\"  name=\"B\\w+\" id=\"B\\w+\" disabled=\"disabled\" class='[^']*'  value='Supprimer' />.*"));
	}

	@Test
	void nestedPanelClosesTheFieldsetItsLabelOpens()
	{
		WPage page = new WPage("order");
		WPanel address = new WPanel("address");
		address.add(new WTextField("city", "Lyon"));
		page.add(address);
		String html = TestApp.render(new Task(new Process((Principal) null), page, false));

		assertTrue(html.contains("<fieldset"), html);
		// Counts by split: one opening and one closing fieldset give arrays of length 2 each, so
		// equal lengths mean every fieldset that is opened is also closed.
		assertEquals(html.split("<fieldset").length, html.split("</fieldset>").length, html);
	}

	@Test
	void pageWithoutTaskHasNoFormButKeepsTheConfiguredOddRows()
	{
		TestApp config = new TestApp();
		// With OddStyle.low, rows alternate the classes oddL and oddM, first row oddL.
		config.setOddStyle(OddStyle.low);
		StringRendererWriter out = new StringRendererWriter();
		// Rendered with no task and a null file loader, which is why there is no form and no pid
		// field.
		new BasicPageRenderer(config).render(orders(), Locale.FRANCE, out, new RenderParameters(RenderCompatibility.VERY_HIGHT), null);
		String html = out.getOut();

		assertFalse(html.contains("<form") || html.contains("name=\"pid\""), html);
		assertTrue(html.matches("(?s).*<tr class='oddL'  id=\"R\\w+\"><td>pen</td>.*<tr class='oddM'  id=\"R\\w+\"><td>ink</td>.*"), html);
	}

	@Test
	void pageWithoutTaskShowsTheBreadcrumbWhenAnIconIsConfigured()
	{
		// Setting an icon image is what makes the renderer write the breadcrumb list.
		TestApp config = new TestApp() {
			@Override
			public String getIconImage() {
				return "images/icon.png";
			}
		};
		StringRendererWriter out = new StringRendererWriter();
		new BasicPageRenderer(config).render(orders(), Locale.FRANCE, out, new RenderParameters(RenderCompatibility.VERY_HIGHT), null);

		assertTrue(out.getOut().contains("<ul id=\"breadcrumb\">"), out.getOut());
	}
}
