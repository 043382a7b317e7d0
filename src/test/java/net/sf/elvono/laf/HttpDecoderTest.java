/*
 * Tests HttpDecoder, which turns posted parameters back into field values. Each test renders a
 * page inside a Task to learn the oids, builds form maps keyed by them, and calls getTaskInfo and
 * decodeField. The checks cover French-locale parsing, parse errors that clear on the next decode,
 * and uploads accepted only with an allowed extension.
 */
package net.sf.elvono.laf;

import static net.sf.elvono.engine.TestApp.form;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.jupiter.api.Test;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.primitives.editable.WDateField;
import net.sf.elvono.components.primitives.editable.WFileUpload;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.engine.Process;
import net.sf.elvono.engine.Task;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.engine.TestApp;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sf.elvono.laf.servlet.ControllerServlet.ParamsInRequest;

class HttpDecoderTest
{
	private final HttpDecoder decoder = new HttpDecoder();

	@Test
	void postedFormFillsTheFieldsInThePageLocaleAndFlagsWhatDoesNotParse() throws Exception
	{
		WPage page = new WPage("order");
		WTextField customer = new WTextField("customer");
		WBigDecimalField price = new WBigDecimalField("price");
		WDateField due = new WDateField("due", (java.util.Date) null);
		page.add(customer.setEditable(true));
		page.add(price.setEditable(true));
		page.add(due.setEditable(true));
		Button save = new Button("save");
		page.addButton(save);
		Task task = new Task(new Process((Principal) null), page, false);
		// the oids the browser posts back are those the rendered page gave out
		String html = TestApp.render(task);
		// The oids come from the rendered labels and from the button whose translated name is
		// Sauver.
		String c = TestApp.nameOf(html, "for='(I\\w+)'>customer<"), p = TestApp.nameOf(html, "for='(I\\w+)'>price<"),
				d = TestApp.nameOf(html, "for='(I\\w+)'>due<"), b = TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='Sauver'");

		// an image button posts its click position as <oid>.x / <oid>.y
		Map<String, String[]> posted = form("pid", task.getPid(), "tid", task.getTid(), c, " Ada ", p, "1 234,5", d, "03/04/24", b + ".x", "7", b + ".y", "3");
		// getTaskInfo reads pid and tid and takes the button oid from the ".x" key; the assertions
		// below show it removes pid and tid from the map.
		TaskInfo info = decoder.getTaskInfo(posted);
		assertEquals(task.getPid(), info.getPid());
		assertEquals(task.getTid(), info.getTid());
		assertEquals(b, info.getButtonId());
		assertFalse(posted.containsKey("pid") || posted.containsKey("tid"));

		// The returned button is the same save object. Decoding trims " Ada ", reads "1 234,5" as
		// 1234.5, and reads "03/04/24" day first with a two-digit year as 3 April 2024.
		assertSame(save, decoder.decodeField(info.getButtonId(), page, new ParamsInRequest(posted, null), Locale.FRANCE));
		assertEquals("Ada", customer.getValue());
		assertEquals(0, new BigDecimal("1234.5").compareTo(price.getValue()));
		assertEquals("03/04/2024", new SimpleDateFormat("dd/MM/yyyy").format(due.getValue()));

		// "12x" does not parse, so price becomes null and both the field and the page report
		// errors.
		decoder.decodeField(b, page, new ParamsInRequest(form(c, "Grace", p, "12x"), null), Locale.FRANCE);
		assertEquals("Grace", customer.getValue());
		assertNull(price.getValue());
		assertTrue(price.hasParseErrors() && page.hasErrors());

		// the next press starts from a clean page
		decoder.decodeField(b, page, new ParamsInRequest(form(p, "12"), null), Locale.FRANCE);
		// The valid "12" clears the page's errors as well as setting the price.
		assertFalse(page.hasErrors());
		assertEquals(0, new BigDecimal(12).compareTo(price.getValue()));
	}

	@Test
	void postedFileGoesToItsUploadFieldWhenItsExtensionIsAllowed() throws Exception
	{
		WPage page = new WPage("documents");
		// The field allows only the pdf extension.
		WFileUpload upload = new WFileUpload("scan", new FileUpload(new String[] { "pdf" }, 1000L));
		page.add(upload);
		Button send = new Button("send");
		page.addButton(send);
		String html = TestApp.render(new Task(new Process((Principal) null), page, false));
		// An upload field makes the rendered form multipart.
		assertTrue(html.contains("enctype=\"multipart/form-data\""));
		String u = TestApp.nameOf(html, "for='(I\\w+)'>scan<"), b = TestApp.nameOf(html, "name=\"(B\\w+)\"[^>]*value='send'");

		// Files arrive in the second map of ParamsInRequest, keyed by the field oid; "scan.PDF" is
		// accepted, so the extension check ignores case.
		decoder.decodeField(b, page, new ParamsInRequest(form(), Map.of(u, file(u, "scan.PDF"))), Locale.FRANCE);
		assertFalse(page.hasErrors());
		assertEquals("scan.PDF", upload.getValue().getClientFileName());

		// The rejected file flags the field and leaves its value without a file.
		decoder.decodeField(b, page, new ParamsInRequest(form(), Map.of(u, file(u, "scan.exe"))), Locale.FRANCE);
		assertTrue(upload.hasErrors());
		assertFalse(upload.getValue().hasFile());
	}

	private static FileItem file(String field, String name) throws Exception
	{
		// Creates an item under the field oid with the given client file name.
		FileItem item = new DiskFileItemFactory().createItem(field, "application/octet-stream", false, name);
		try (OutputStream out = item.getOutputStream()) {
			// The bytes are the same PDF header for every name, so accepting or rejecting a file
			// depends only on its extension.
			out.write("%PDF-1.4".getBytes());
		}
		return item;
	}
}
