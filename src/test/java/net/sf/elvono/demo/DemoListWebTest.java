/*
 * Drives the demo's record lists through Browser sessions from DemoWebTest. The class setup
 * installs DemoTestFactory, so the Stock table is listed, and starts a GreenMail SMTP server whose
 * port goes into the demo.support.server property. It also stores profiles, functions, the account
 * marie, an address for admin and one Stock row, which the tests find by their text on the pages.
 * list opens an entity's full list from the Paramètres screen, download fetches generated content
 * with the session's cookies, and box finds a checkbox's field name. Tests share one database and
 * application, so each works on its own records.
 */
package net.sf.elvono.demo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.crud.passport.PassportFonction;
import net.sf.elvono.crud.passport.PassportProfil;
import net.sf.elvono.demo.DemoWebTest.Browser;

/**
 * The demo's record lists over HTTP (sub-records, column choice, Excel exports, export
 * by mail to an in-process SMTP server, every parameter table).
 */
class DemoListWebTest {

	/**
	 * Started once for the class; w8ExportByMail waits on it for the exported mail.
	 */
	private static GreenMail smtp;

	@BeforeAll
	static void start() throws Exception {
		// dynamicPort picks a free port, read back for the demo.support.server property.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		System.setProperty("demo.support.server", "localhost:" + smtp.getSmtp().getPort());
		// Starts the application if needed and puts DemoTestFactory in place, so the Stock table
		// exists before a row is added to it below.
		DemoTestFactory.install();
		DemoConfig.getFactory().execute(false, t -> {
			PassportProfil siege = new PassportProfil("S1", "Siege");
			t.add(siege);
			// S1.C is the profile w5SubRecords expects to remain the one child line of Siege.
			t.add(new PassportProfil("S1.C", "Compta"));
			t.add(new PassportFonction("FX"));
			t.add(new PassportFonction("FY"));
			PassportCompte marie = new PassportCompte(PassportCompte.Etat.Actif);
			marie.setLogin("marie");
			marie.setPrenom("Marie");
			marie.setNom("Curie");
			t.add(marie);
			// The admin account already exists in the database; its address is where the mail
			// export goes.
			t.findUnique(new PassportCompte("admin")).setCourriel("admin@localhost");
			// Stock A1, quantity 5, in E1: w6ChooseColumns looks for E1 under the Entrepot column.
			t.add(new Stock("A1", 5, "E1"));
		});
	}

	static Browser list(String entity) throws Exception {
		// The entity name must be followed by </td>, so Choisir is pressed on that table's row;
		// Afficher tout then lists every record.
		return DemoWebTest.logon().click("Paramètres", null).click("Choisir", entity + "</td>").click("Afficher tout", null);
	}

	static byte[] download(Browser b, String path) throws Exception {
		// Sent with the browser's own client so its session cookie goes with the request.
		HttpResponse<byte[]> r = b.http.send(HttpRequest.newBuilder(URI.create(DemoWebTest.root + path)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, r.statusCode(), path);
		return r.body();
	}

	/** The checkbox of the row showing text, and the hidden "false" a browser posts when it is unticked. */
	static String box(Browser b, String text) {
		// Captures the I-prefixed name of the first checkbox after the cell holding text.
		String box = b.find("(?s)>" + text + "<.*?type=\"checkbox\" name=\"(I\\w+)\"", 0);
		// The hidden input of the same name must follow right after the checkbox, so an unticked
		// box posts false.
		assertTrue(b.page.matches("(?s).*name=\"" + box + "\"[^>]*/><input type=\"hidden\" name=\"" + box + "\" value=\"false\"/>.*"));
		return box;
	}

	@Test
	void w5SubRecords() throws Exception {
		// a new profile, then child profiles chosen from the list, one taken away again
		Browser b = list("passport.PassportProfil").click("Nouveau", null);
		// The new record form must open without validation errors.
		assertFalse(b.shows("Veuillez contrôler"), b.page);
		// Reference and Libellé are label texts, turned into field names by Browser.click.
		assertTrue(b.click("Enregistrer", null, "Reference", "S1.V", "Libellé", "Ventes").shows("Enregistrement Modifié"), b.page);
		b.click("Modif", ">Siege<").click("Choisir", null);
		// Compta and Ventes are ticked, then the Choisir after >Ventes< is pressed to confirm the
		// choice.
		b.click("Choisir", ">Ventes<", box(b, "Compta"), "true", box(b, "Ventes"), "true");
		assertTrue(b.shows(">Compta<") && b.shows(">Ventes<"), b.page);
		// Removing Ventes before saving leaves only Compta as a child line of S1.
		b.click("Enlever", ">Ventes<").click("Enregistrer", null);
		// Read back in its own transaction and compared as the toString of the line list.
		assertEquals("[S1.C Compta]", DemoConfig.getFactory().executeAndReturn(true,
				t -> t.findUnique(new PassportProfil("S1", null)).getLignes().toString()));
		// a line of an account added, edited, then removed
		b = list("passport.PassportCompte").click("Modif", ">marie<").click("Ajouter", null);
		// The line form has one select; its field name and the option value shown as FX are read
		// from the page and posted.
		b.click("Enregistrer", null, b.find("<select name=\"(I\\w+)\"", 0), b.find("value=\"(\\w+)\" >FX<", 0));
		b.click("Modif", ">FX<");
		// Modif on FX reopens that line and the same select is set to FY.
		b.click("Enregistrer", null, b.find("<select name=\"(I\\w+)\"", 0), b.find("value=\"(\\w+)\" >FY<", 0));
		// The outer save commits the account with its edited line.
		b.click("Enregistrer", null);
		assertEquals("FY", lines("marie"));
		list("passport.PassportCompte").click("Modif", ">marie<").click("Enlever", ">FY<").click("Enregistrer", null);
		assertEquals("", lines("marie"));
	}

	static String lines(String login) {
		// Concatenates the function references of the account's lines in list order; an account
		// without lines gives the empty string.
		return DemoConfig.getFactory().executeAndReturn(true, t -> t.findUnique(new PassportCompte(login)).getLignes().stream()
				.map(l -> l.getFonction().getReference()).reduce("", String::concat));
	}

	@Test
	void w6ChooseColumns() throws Exception {
		Browser b = list("demo.Stock").click("Choisir Colonnes", null);
		// Unticking Entrepot must hide both its header and its values, here E1.
		b.click("Choisir", ">Entrepot<", box(b, "Entrepot"), "false").click("Afficher tout", null);
		assertTrue(b.shows(">Quantite<") && !b.shows(">Entrepot<") && !b.shows(">E1<"), b.page);
		b.click("Choisir Colonnes", null);
		b.click("Choisir", ">Entrepot<", box(b, "Entrepot"), "true").click("Afficher tout", null);
		assertTrue(b.shows(">Entrepot<") && b.shows(">E1<"), b.page);
	}

	@Test
	void w7ExportToExcel() throws Exception {
		// the whole result, an Excel file from ByteContentsServlet
		Browser b = list("passport.PassportFonction").click("excel", null);
		// The excel button renders a page with a toByte link; the bytes behind it are read as an
		// HSSF workbook.
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(download(b, b.find("href='(toByte/[^']+)'", 0))))) {
			Sheet sheet = book.getSheetAt(0);
			assertEquals("Reference", sheet.getRow(0).getCell(0).getStringCellValue());
			// Row 0 holds the header; rows 1 and 2 must hold FX and FY in that order.
			assertEquals("FXFY", sheet.getRow(1).getCell(0).getStringCellValue() + sheet.getRow(2).getCell(0).getStringCellValue());
		}
		// a record's page through ExcelConversation and ToExcelServlet
		b.click("Ok", null).click("Voir", ">FY<").click("excel", null);
		// The toExcel link is read as text: its body is an HTML table with an Excel content type.
		HttpResponse<String> page = b.http.send(HttpRequest.newBuilder(URI.create(DemoWebTest.root + b.find("href='(toExcel/[^']+)'", 0))).build(),
				HttpResponse.BodyHandlers.ofString());
		assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
		assertTrue(page.body().contains("<label >Reference</label></th><td  colspan='2'>FY</td>"), page.body());
		// Retour leaves the export page and returns to the record showing FY.
		assertTrue(b.click("Retour", null).shows("FY"), b.page);
	}

	@Test
	void w8ExportByMail() throws Exception {
		Browser b = list("passport.PassportFonction").click("..par mail", null);
		// The mail export page shows the admin address set up in start before it is confirmed.
		assertTrue(b.shows("admin@localhost"), b.page);
		b.click("Ok", null);
		// Waits up to 30 seconds for one message to arrive.
		assertTrue(smtp.waitForIncomingEmail(30000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());
		Multipart parts = (Multipart) mail.getContent();
		// Body part 1 is the attachment, a zip whose first entry is file.xls.
		assertEquals("extraction.zip", parts.getBodyPart(1).getFileName());
		try (ZipInputStream zip = new ZipInputStream(parts.getBodyPart(1).getInputStream())) {
			assertEquals("file.xls", zip.getNextEntry().getName());
			try (HSSFWorkbook book = new HSSFWorkbook(zip)) {
				// Three rows: the header plus one per function.
				assertEquals(3, book.getSheetAt(0).getPhysicalNumberOfRows());
			}
		}
	}

	@Test
	void w10EveryParameterTable() throws Exception {
		Browser b = DemoWebTest.logon().click("Paramètres", null);
		// Each name is found after a dot and before </td> in the Paramètres list; demo.Stock is
		// there through DemoTestFactory.
		String[] tables = { "PassApplication", "PassApplicationRole", "PassApplicationRoleLine", "PassportCompte",
				"PassportCompteLignes", "PassportFonction", "PassportProfil", "demo.Stock" };
		for (String table : tables) {
			b.click("Choisir", "." + table + "</td>").click("Afficher tout", null);
			// Each list page must show its title, a search button and no error message.
			assertTrue(b.shows("." + table + "</h1>") && b.shows("Rechercher") && !b.shows("Veuillez contrôler"), b.page);
			// Retour goes back to the table choice so the next table can be picked.
			b.click("Retour", null);
		}
	}
}
