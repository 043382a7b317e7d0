/*
 * Builds an information page with links that switch the renderer and the theme, and the text of a
 * version.html resource. For admin users only, it adds a tabbed panel with the main attributes of
 * each manifest found on the class path. start delegates to showVersion, and back leaves the
 * conversation through its exit listener. appendManifestInfo(WPanel) finds the manifests and
 * passes each parsed one to the three-argument overload, which adds one tab per manifest.
 */
package net.sf.elvono.extensions.conversation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.Theme;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.security.UserPrincipal;

public class VersionConversation extends AbstractConversation implements SecureConversation {

	public VersionConversation(ConversationListener conversationListener)
	{
		setExitListener(conversationListener);
	}

	@Override
	public final Transition start()
	{
		return showVersion();
	}

	public final Transition showVersion()
	{
		WPanel menu = new WPanel("menu");
		WPanel info = new WPanel("info");
		StringBuilder sb = new StringBuilder();
		for (RenderCompatibility c : RenderCompatibility
				.values())
		{
			// Each link reloads the page with an rc parameter carrying the renderer's code.
			sb.append("<a href=\"?rc=" + c.getCode() + "\">" + c.name()
					+ " </a>" + c.getComment() + "<br>");
		}
		info.add(new WTextField("Renderers", "").addComment(sb.toString()));
		String pid = "";
		net.sf.elvono.engine.Process process = ProcessManager.getCurrentProcess();
		// Only theme links carry the current process id, as pid, and only when a process exists;
		// renderer links carry rc alone.
		if (null != process)
			pid = "&pid=" + process.getPid();
		sb = new StringBuilder();
		for( Theme c : Theme.values() )
		{
			// Example: with pid 42, a theme X links to ?tm=X&pid=42 and shows X.png from
			// jquery/themes under the cache directory as its image.
			sb.append("<a href=\"?tm=" + c.name() + pid + "\"><img src='"+WComponentUI.getCacheDirectory() + "jquery/themes/"
					+ c.name() + ".png' title = '" + c.name() + "'</img></a><br>");
		}
		info.add(new WTextField("Theme", "").addComment(sb.toString()));

		sb = new StringBuilder();

		try
		{
			InputStream versionHtml = getStreamLoader().getLocalResourceAsStream(
					"/version.html");
			// version.html is looked up at the resource root first; the cache directory copy is
			// tried only when that lookup returns null.
			if (null == versionHtml)
				versionHtml = getStreamLoader().getLocalResourceAsStream( WComponentUI.getCacheDirectory() +
						"version.html");

			if (null != versionHtml)
			{
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(versionHtml)))
				{
					// Lines are joined without separators; try-with-resources closes the reader
					// and, through it, the stream.
					for (String line = null; (line = reader.readLine()) != null;)
						sb.append(line);
				}
			}
		}
		catch (Exception e1)
		{
			// A read failure is logged and the page shows whatever text was read before it.
			ElvoNoLogger.error("", e1);
		}
		// The version text becomes the value of a field with an empty label.
		info.add(new WTextField("", sb.toString()));
		menu.add(info);
		UserPrincipal ppal = getUserPrincipal();
		// The manifest tabs are built only for an admin principal; other users see the info panel
		// alone.
		if (null != ppal && ppal.isAdmin())
		{
			WPanel manifest = new WPanel("Manifest");
			manifest.setLayout(Layout.Tabbed);
			appendManifestInfo(manifest);
			menu.add(manifest);
		}
		menu.addButton(new Button( CrudBundle.back));
		return menu;
	}

	public Transition back() throws Exception
	{
		return exitConversationAndInvoke().exit();
	}

	private void appendManifestInfo(WPanel panel)
	{
		Enumeration<URL> list = null;
		try
		{
			// The context class loader is tried first; the class's own loader is used only when
			// that call fails or finds no manifest.
			list = Thread.currentThread().getContextClassLoader()
					.getResources("META-INF/MANIFEST.MF");
		} catch (IOException e1)
		{
			list = null;
		}
		if (null == list || !list.hasMoreElements())
		{
			try
			{
				list = VersionConversation.class.getClassLoader()
						.getResources("META-INF/MANIFEST.MF");
			} catch (IOException e1)
			{
				list = null;
			}
		}
		// When both lookups fail, the panel gets no tabs.
		if (null == list)
			return;
		while (list.hasMoreElements())
		{
			URL url = list.nextElement();
			// try-with-resources closes each manifest stream after parsing, including when parsing
			// throws.
			try (InputStream is = url.openStream())
			{
				if (is != null)
				{
					Manifest manifest = new Manifest(is);
					appendManifestInfo(panel, url, manifest);
				}
			} catch (Exception e)
			{
				// unreadable manifests are skipped
			}
		}
	}

	private void appendManifestInfo(WPanel panel, final URL url,
			final Manifest man)
	{
		// A manifest without main attributes adds no tab.
		if (null == man || null == man.getMainAttributes())
			return;
		String label = url.toString();
		// Example: jar:file:/app/lib/core.jar!/META-INF/MANIFEST.MF becomes
		// jar:file:/app/lib/core.jar!/ before the jar check.
		label = label.substring(0, label.lastIndexOf("META-INF/MANIFEST.MF"));
		if ("jar".equals(url.getProtocol()) || "jar:file".equals(url.getProtocol()) )
		{
			// keep only the jar file name
			String pattern = "\\/([^\\/]+.jar)";
			// For jar:file:/app/lib/core.jar!/, the first match is /core.jar, so the tab is
			// labelled core.jar; a file URL keeps the full directory path as its label.
			Matcher matcher = Pattern.compile(pattern).matcher(label);
			if (matcher.find())
				label = matcher.group(1);
		}
		WPanel info = new WPanel(label);
		// Adds one text field per main attribute, labelled with the attribute name and holding its
		// value.
		for (Map.Entry<Object, Object> e : man.getMainAttributes()
				.entrySet())
		{
			info.add(new WTextField(e.getKey().toString(),
					e.getValue().toString()));
		}
		panel.add(info);
	}
}
