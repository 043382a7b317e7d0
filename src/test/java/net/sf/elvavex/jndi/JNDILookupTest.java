/*
 * Starts an embedded Jetty on a free port with a web application whose Env and Plus configurations
 * bind an environment entry, then calls a servlet that resolves a name through JNDILookup. A GET
 * with the bound name returns its value as the body; an unbound name makes the lookup throw
 * NamingException, which the servlet answers with 404.
 */
package net.sf.elvavex.jndi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import javax.naming.NamingException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.plus.jndi.EnvEntry;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In a web application of Jetty, JNDILookup finds what the container bound under java:comp/env. */
class JNDILookupTest {

	static class LookupServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				response.getWriter().print(JNDILookup.lookup(request.getParameter("name")));
			} catch (NamingException e) {
				response.sendError(404, e.toString());
			}
		}
	}

	@Test
	void entryOfTheWebApplicationFound(@TempDir Path dir) throws Exception {
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext(dir.toString(), "/");
		// EnvConfiguration gives the web application its java:comp/env context and
		// PlusConfiguration binds the EnvEntry into it.
		webapp.setConfigurations(new Configuration[] { new EnvConfiguration(), new PlusConfiguration() });
		// Parent-first loading makes the web application use the test's JNDILookup class rather
		// than load its own.
		webapp.setParentLoaderPriority(true);
		webapp.addServlet(new ServletHolder(new LookupServlet()), "/lookup");
		// The entry is scoped to this web application; false means it does not override a web.xml
		// entry of the same name.
		new EnvEntry(webapp, "mail/host", "smtp.site.test", false);
		server.setHandler(webapp);
		server.start();
		try {
			// Port 0 asked for any free port, so the real one is read from the started connector.
			String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/lookup?name=";
			HttpClient http = HttpClient.newHttpClient();
			assertEquals("smtp.site.test",
					http.send(HttpRequest.newBuilder(URI.create(url + "mail/host")).build(), HttpResponse.BodyHandlers.ofString()).body());
			assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(url + "mail/port")).build(), HttpResponse.BodyHandlers.ofString())
					.statusCode());
		} finally {
			server.stop();
		}
	}
}
