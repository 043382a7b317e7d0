/*
 * Renders a monitoring view of the processes reached through ProcessManager.getCurrentProcess(),
 * as nested panels added to a caller's panel. The public builder walks the processes twice with
 * one shared timestamp: first one summary row per process for a user list, then one detailed panel
 * per process with its call trace. Both helpers apply the same TraceType filter through
 * isOlderThan and return null for a process to skip. Summary rows link to detailed panels through
 * a per-PID HTML anchor, and client-supplied strings are escaped before going into that markup.
 */
package net.sf.elvono.components.factories;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WDateTimeField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.trace.TraceItem;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.engine.ProcessView;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;

public final class Tracer {

	/**
	 * Filter modes: active keeps processes accessed within the last 30 minutes, last2min within 2
	 * minutes, and all keeps every process.
	 */
	public static enum TraceType {
		active, all, last2min
	}

	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all callers, so every use
	 * is synchronized on it.
	 */
	private static DateFormat dateTimeFormater = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss");

	public static void buildTraceField(Conversation conversation,
			WPanel mainField, TraceType traceType) {
		// Taken once so both passes and every filter compare against the same instant.
		Date currentDate = new Date();
		WPanel field = new WPanel("User List");

		WList users = new WList("");
		// Counts every process, filtered or not, so row numbers follow process order and the title
		// reads shown/total, for example "User List (nb:3/10)".
		int cpt = 0;
		for (ProcessView process : ProcessManager.getCurrentProcess()
				.getProcessManager()) {
			cpt++;
			WPanel ligne = buildTraceList(currentDate, process, traceType, cpt);
			if (ligne != null) {
				users.add(ligne);
			}

		}
		// The summary panel is added only when at least one row passed the filter.
		if (users.size() > 0) {
			field = new WPanel("User List (nb:" + users.size() + "/" + cpt
					+ ")");
			field.add(users);
			mainField.add(field);
		}

		for (ProcessView process : ProcessManager.getCurrentProcess()
				.getProcessManager()) {
			WPanel ligne = buildTraceField(currentDate, process, traceType);
			if (ligne != null) {
				mainField.add(ligne);
			}
		}

	}

	protected static WPanel buildTraceList(Date currentDate,
			ProcessView process, TraceType traceType, int cpt) {
		// A process is flagged active if accessed within 15 minutes, while the active filter keeps
		// it up to 30 minutes, so a process idle for 20 minutes is listed but not flagged.
		int timeoutMinActive = 15;

		WDateTimeField lastAcess = new WDateTimeField("lastAccess", process
				.getTraces().getLastAccess());
		WBooleanField active = new WBooleanField("active");
		if (!isOlderThan(currentDate, process.getTraces().getLastAccess(),
				timeoutMinActive /* minutes */)) {
			active.setValue(true);
			active.addStyle(Styles.WARNING);
			lastAcess.addStyle(Styles.WARNING);
		} else {
			active.setValue(false);
		}

		switch (traceType) {
		case active: {
			if (isOlderThan(currentDate, process.getTraces().getLastAccess(),
					timeoutMinActive * 2)) {
				return null;
			}
			break;
		}

		case last2min: {
			if (isOlderThan(currentDate, process.getTraces().getLastAccess(), 2)) {
				return null;
			}
			break;
		}
		case all: {
			break;
		}

		}
		UserPrincipal principal = (UserPrincipal) process.getPrincipal();
		WPanel methods = new WPanel("");
		methods.add(new WTextField("N\u00b0", String.valueOf(cpt)));
		// The #pid link target matches the anchor that buildTraceField writes into the detailed
		// panel's title.
		methods.add(new WTextField("remoteUser", "<a href=#"
				+ process.getPid() + ">" + escapeHtml(process.getClientUser())
				+ "</a>"));
		methods.add(new WTextField("remoteAdress", escapeHtml(process
				.getClientAdress())));
		// A process without a principal gets no identity rows.
		if (principal != null) {
			methods.add(new WTextField("fullname", principal.getFullName()));
			methods.add(new WBooleanField("isAdmin", principal.isAdmin()));
			methods.add(new WTextField("roles", "" + principal.getRoles()));

		}
		methods.add(lastAcess);
		methods.add(active);

		return methods;
	}

	/**
	 * Same active flag and filter as buildTraceList, but builds the full trace list for one
	 * process.
	 */
	protected static WPanel buildTraceField(Date currentDate,
			ProcessView process, TraceType traceType) {
		int timeoutMinActive = 15;

		WDateTimeField lastAcess = new WDateTimeField("lastAccess", process
				.getTraces().getLastAccess());
		WBooleanField active = new WBooleanField("active");
		if (!isOlderThan(currentDate, process.getTraces().getLastAccess(),
				timeoutMinActive /* minutes */)) {
			active.setValue(true);
			active.addStyle(Styles.WARNING);
			lastAcess.addStyle(Styles.WARNING);
		} else {
			active.setValue(false);
		}

		switch (traceType) {
		case active: {
			if (isOlderThan(currentDate, process.getTraces().getLastAccess(),
					timeoutMinActive * 2)) {
				return null;
			}
			break;
		}

		case last2min: {
			if (isOlderThan(currentDate, process.getTraces().getLastAccess(), 2)) {
				return null;
			}
			break;
		}
		case all: {
			break;
		}

		}

		WList list = new WList("trace");
		for (TraceItem trace : process.getTraces()) {
			WPanel methods = new WPanel("");
			String date;
			synchronized (dateTimeFormater) {
				date = dateTimeFormater.format(trace.getDate());
			}
			methods.add(new WTextField("date", date));
			StringBuffer depth = new StringBuffer();
			// Indents four non-breaking spaces per depth level; depth 2 gives eight, followed by "
			// Name (field)".
			for (int i = 0; i < trace.getDepth(); i++) {
				depth.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			depth.append(" ");
			depth.append(trace.getConversatioName());
			String fname = trace.getFieldName();

			depth.append(" (");
			depth.append(fname);
			depth.append(")");
			methods.add(new WTextField("conversation", depth.toString()));
			methods.add(new WTextField("method", trace.getMethod()));
			list.add(methods);
		}

		UserPrincipal principal = (UserPrincipal) process.getPrincipal();
		String id = getRefTrace(principal, process);
		// An empty anchor named by the PID, target of the summary row's link, followed by the
		// reference text such as "admin (PID:7)".
		String nom = "<a name='" + process.getPid() + "'/>" + id;
		WPanel field = new WPanel(nom);

		field.add(new WTextField("remoteAdress", escapeHtml(process
				.getClientAdress())));
		field.add(new WTextField("remoteInfo", escapeHtml(process
				.getClientInfo())));
		field.add(new WTextField("remoteUser", escapeHtml(process
				.getClientUser())));

		if (principal != null) {
			field.add(new WTextField("fullname", principal.getFullName()));
			field.add(new WBooleanField("isAdmin", principal.isAdmin()));
			field.add(new WTextField("roles", "" + principal.getRoles()));

		}

		field.add(lastAcess);
		field.add(active);
		field.add(list);
		return field;
	}

	/**
	 * Escapes the five HTML-special characters, and null stays null. For example, "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Floors the gap to whole minutes before comparing: 14 min 59 s counts as 14, so it is not
	 * older than 15, while exactly 15 minutes is. A last access in the future gives a negative gap
	 * and never counts as older.
	 */
	private static boolean isOlderThan(Date currentDate, Date lastAccess,
			int durationInMinutes) {
		long duration = currentDate.getTime() - lastAccess.getTime();
		duration = ((duration / 1000) / 60);
		if (duration < durationInMinutes) {
			return false;
		}
		return true;
	}

	/**
	 * Gives, for example, "admin (PID:7)", or " Principal Undefined (PID:7)" when no principal is
	 * set.
	 */
	private static String getRefTrace(UserPrincipal principal,
			ProcessView process) {

		String id = "";
		if (principal != null) {
			id = id + principal.getName();
		} else {
			id = id + " Principal Undefined";
		}
		if (process != null) {
			id = id + " (PID:" + process.getPid() + ")";
		} else {
			id = id + " PID Undefined";
		}
		return id;
	}
}
