/*
 * Writes a component's messages and tooltips as HTML. renderComments groups the component's
 * MessageBlocs by type in a fixed order (comment, info, success, warning, error, help) and writes
 * one div per non-empty type, with each text taken from the bundle. The tooltip methods write
 * either an anchor pointing to a hidden div holding the bundle text, or a remote tooltip anchor
 * whose rel carries a request command. The IgnoreComplexToolTip option suppresses both.
 * Progress-bar markers split one tooltip around other content: ProgressBarBF opens the anchor, and
 * ProgressBarAF closes it and writes the hidden container.
 */
package net.sf.elvono.laf.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.number.WProgressBar;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sourceforge.renrorex.model.Identifier;

public class CommentHelper {
    /**
     * Affiche les différents types de commentaire
     *
     * @param component Component
     * @param out       TextWriter
     * @param bundle    CascadingBundle
     * @return true if there is something displayed
     */
    public static boolean renderComments(final WComponent component, final TextWriter out, final CascadingBundle bundle, RenderParameters compatibility) {
        // Delegates using the class dc, which applies only to messages of type comment.
        return renderComments(component, out, bundle, "dc");
    }

    /**
     * Affiche les différents types de commentaire
     *
     * @param component    Component
     * @param out          TextWriter
     * @param bundle       CascadingBundle
     * @param commentClass css class to be used for comments
     * @return true if there is something displayed
     */
    public static boolean renderComments(final WComponent component, final TextWriter out, final CascadingBundle bundle, final String commentClass) {
        // All six types are tried in turn even after one writes output; render only records
        // whether any did.
        boolean render = false;
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.comment)) {
            render = true;
        }
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.info)) {
            render = true;
        }
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.success)) {
            render = true;
        }
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.warning)) {
            render = true;
        }
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.error)) {
            render = true;
        }
        if (renderComments(component, out, bundle, commentClass, MessageBloc.MessageType.help)) {
            render = true;
        }
        return render;
    }

    private static boolean renderComments(final WComponent component, final TextWriter out, final CascadingBundle bundle, final String commentClass,
                                          final MessageBloc.MessageType type) {
        Collection<MessageBloc> comments = getComments(component, type);
        if (comments.size() > 0) {
            // Only the comment type uses the caller's class, and every other type has a fixed
            // class, so commentClass has no effect on them.
            String className = commentClass;
            switch (type) {
                case comment:
                    break;
                case error:
                    className = "error_msg";
                    break;
                case help:
                    className = "help_msg";
                    break;
                case info:
                    className = "info_msg";
                    break;
                case success:
                    className = "success_msg";
                    break;
                case warning:
                    className = "warning_msg";
                    break;
                default:
                    break;
            }
            out.write("<div class='" + className + "'>");
            Iterator<MessageBloc> it = comments.iterator();
            while (it.hasNext()) {
                MessageBloc key = it.next();
                // Each message is looked up through the bundle, with <br /> between messages but
                // not after the last. For example, two warnings give text1<br />text2 inside one
                // warning_msg div.
                out.write(bundle.getString(key));
                if (it.hasNext()) {
                    out.write("<br />");
                }
            }
            out.write("</div>");
            return true;
        }
        return false;
    }

    private static Collection<MessageBloc> getComments(final WComponent component, final MessageBloc.MessageType comment) {
        // When nothing matches, callers get the unmodifiable shared empty list, so they must not
        // add to the result; the real list is created only on the first match.
        if (component.getComments().size() == 0) return Collections.emptyList();
        Collection<MessageBloc> found = null;
        for (MessageBloc b : component.getComments()) {
            if (b.getType().equals(comment)) {
                if (found == null) {
                    found = new ArrayList<MessageBloc>();
                }
                found.add(b);
            }
        }
        if (found == null) {
            return Collections.emptyList();
        }
        return found;
    }

    /**
     * Display the contextual help.
     */
    public static void renderTooltipForValue(final WComponent component, final TextWriter out, final CascadingBundle bundle, final RenderParameters compatibility) {
        final Identifier tt = component.getTooltipForValue();
        // Progress bars pass ProgressBarAF, so only the closing anchor and the hidden container
        // are written here; other components get the default help icon.
        renderTooltip(out, bundle, compatibility, tt, component instanceof WProgressBar ? "ProgressBarAF" : null);
        // appel remote tool tip
        renderHrefTooltip(out, bundle, compatibility, component);
    }

    /**
     * @param out            TextWriter
     * @param bundle         CascadingBundle
     * @param compatibility  RenderParameters
     * @param tt             Identifier
     * @param ProgressBarArg text to display, or progress bar delimiter
     * @return true Tooltip ok
     */
    public static boolean renderTooltip(final TextWriter out, final CascadingBundle bundle, final RenderParameters compatibility, final Identifier tt,
                                        final String ProgressBarArg) {
        if (!compatibility.hasOneOption(RenderOptions.IgnoreComplexToolTip) && tt != null) {
            // The anchor and hidden div share an id built from the identifier's hash code, so
            // equal identifiers on one page give the same id.
            final String id = "t" + tt.hashCode();
            if (null == ProgressBarArg || !ProgressBarArg.equals("ProgressBarAF")) {
                out.write("<a class=\"lttp\" href=\"#" + id + "\" rel=\"#" + id + "\" tabindex=\"-1\">");
            }
            // default help icon
            if (ProgressBarArg == null) {
                // A null argument shows the default help icon as the anchor's content.
                out.write("<img  width=16 height=10 BORDER=0 src=\"" + WComponentUI.getCacheDirectory() + "images/help.gif\" />");
            }
            // text contents, unless it is a progress bar delimiter
            else if (!ObjectUtils.equalsAny(ProgressBarArg, new String[]{"ProgressBarBF", "ProgressBarAF"})) {
                out.write(ProgressBarArg);
            }
            if (null == ProgressBarArg || !ProgressBarArg.equals("ProgressBarBF")) {
                out.write("</a>");
                // tooltip container
                out.write("<div style=\"display:none\" id=\"" + id + "\">");
                // The hidden div holds the bundle text for the identifier, shown through the
                // matching anchor's href and rel.
                out.write(bundle.getString(tt));
                out.write("</div>");
            }
            return true;
        }
        return false;
    }

    /**
     * @param out           TextWriter
     * @param bundle        CascadingBundle
     * @param compatibility RenderParameters
     * @param component     WComponent
     */
    public static void renderHrefTooltip(final TextWriter out, final CascadingBundle bundle, final RenderParameters compatibility, final WComponent component) {
        if (!compatibility.hasOneOption(RenderOptions.IgnoreComplexToolTip) && component != null && component.isAllowTooltipAction()) {
            // Retrieves / build commande
            String cmd = "tooltip?id=" + WComponentUI.generateFieldOid(component) + "X" + out.getPid() + "X" + out.getTid();
            // build request
            out.write("<a class=\"rttp\" rel=\"" + cmd + "\">");
            out.write("<img  width=16 height=10 BORDER=0 src=\"" + WComponentUI.getCacheDirectory() + "images/help.gif\" />");
            out.write("</a>");
        }
    }

    /**
     * The contents can get as well the text. or the delimiter of the progressBar
     *
     * @param component     WComponent
     * @param out           TextWriter
     * @param bundle        CascadingBundle
     * @param compatibility RenderParameters
     * @param contents      String content
     */
    public static boolean renderTooltipForName(final WComponent component, final TextWriter out, final CascadingBundle bundle,
                                               final RenderParameters compatibility, final String contents) {
        final Identifier tt = component.getTooltipForName();
        // contents becomes the progress-bar argument: null shows the icon, a marker writes only
        // half the tooltip, and any other text becomes the anchor content.
        return renderTooltip(out, bundle, compatibility, tt, contents);
    }
}
