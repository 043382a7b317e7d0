/*
 * Renders a byte-contents field. The label honours the hide-label styles and the component's
 * display flag. The value registers the bytes with out.addFile under a chosen file name and writes
 * an iframe, a link, an image, or an image map with its image. Every URL has the form
 * toByte/name?name=name. The name is first URL-encoded by encodeUrlPart and then escaped by
 * escapeAttribute for the single-quoted attributes. Ajax text decoding leaves this field
 * unchanged.
 */
package net.sf.elvono.laf2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.sf.elvono.components.primitives.WByteContentsStream;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.primitives.ajax.WAjaxFieldUI;
import net.sf.elvono.laf.styles.Styles;

public class WByteContentsComponentUI2 extends WAjaxFieldUI<WByteContentsStream> {

	@Override
	public Class<WByteContentsStream> getComponent() {
		return WByteContentsStream.class;
	}
	
	@Override
	public void renderLabel(WByteContentsStream component, FuseOption fuseOption,
			TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		// Either hide-label style returns before the name tooltip too, so both the label and its
		// tooltip disappear.
		if (component.getStyles().contains(Styles.HIDE_LABEL)
				|| component.getStyles().contains(
						Styles.HIDE_LABEL_PRESERVE_FIELDSET))
			return;

		if (component.displayLabel()) {
			out.write("\n <label>");

			renderLabel(out, component, bundle);
			out.write("</label>");
		}
		
		CommentHelper.renderTooltipForName(component, out, bundle, type , null);
	}
	
	@Override
	protected void _renderValue(WByteContentsStream component, boolean fused,
			TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		WByteContentsStream primitiveField = component;
		renderContents(out, primitiveField, bundle , type);
		CommentHelper.renderTooltipForValue(component, out, bundle, type );
	}
	
    protected void renderContents(final TextWriter out, final WByteContentsStream component, 
            CascadingBundle bundle, RenderParameters type) {
        final ByteContents image = component.getContents();
        // Without contents nothing is written and no file is registered.
        if (image == null) {
            return;
        }
        // An explicit file name from the contents is used as-is. Only the fallback component name
        // gets an extension from the MIME type.
        String filename = component.getName();
        String extension = null;
        if (image.getFileName() != null) {
            filename = image.getFileName();
        } else {
            extension = ByteContents.getExtension(image.getMimeType());
            // The extension is appended unless the name already ends with it, ignoring case:
            // report with pdf becomes report.pdf, while REPORT.PDF is kept.
            if (extension != null && !filename.toLowerCase().endsWith(extension.toLowerCase())) {
                filename += "." + extension;
            }
        }
        // Registers the bytes under the same name that the toByte URLs below carry.
        out.addFile(filename, image);
        String encodedName = encodeUrlPart(filename);

        // Both iframe categories share this branch; only the opening tag and its scrolling and
        // margin attributes differ.
        switch (image.getContentsType()) {
        case IFrameNoScrolling:
        case IFrame:
            if (image.getContentsType().equals(ByteContents.ContentCategory.IFrameNoScrolling)) {
                out.write("<IFRAME scrolling=no marginheight=0 marginwidth=0");
            } else {
                out.write("<IFRAME  ");
            }
            // Width precedence is the contents' width, then the component's em width written as a
            // plain number such as 12.5, then 800. Height follows the same order with 600.
            if (image.getWidth() != null) {
                out.write(" width=" + image.getWidth());
            } else if (component.getWidthInEm() != 0) {
                out.write(" width=" + component.getWidthInEm());
            } else {
                // If width is not provided, a default width of 800 is used
                out.write(" width=800");
            }
            if (image.getHeight() != null) {
            	out.write(" height=" + image.getHeight());
            } else if (component.getHeightInEm() != 0) {
            	out.write(" height=" + component.getHeightInEm());
            } else {
                // If height is not provided, a default height of 600 is used
                out.write(" height=600");
            }
            // The file name is URL-encoded and the URL is escaped because it goes into
            // single-quoted attributes. For example, a&b.pdf becomes toByte/a%26b.pdf?name=a%26b.pdf.
            String url = escapeAttribute("toByte/" + encodedName + "?name=" + encodedName + "");
            addJScriptAttributes(out, component);
            // The iframe gets the literal id iframe; its body repeats the link markup, with the
            // field oid on the anchor.
            out.write(" id='iframe' src='" + url + "' >");
            out.write("<a target='_new' href='");
	    	out.write(url);
	    	out.write("' ");
	        out.write("id='");
	        out.write(generateFieldOid(component));
	        out.write("'");
	        out.write(">");
	        renderLabel(out, component, bundle);
	        out.write("</a>");
	        out.write("</IFRAME>");
            break;
        case Link:
            // Reuses the url variable declared in the iframe case, which shares the switch's
            // scope.
            url = escapeAttribute("toByte/" + encodedName + "?name=" + encodedName + "");
            out.write("<a target='_new' href='");
	    	out.write(url);
	    	out.write("' ");
	        out.write("id='");
	        out.write(generateFieldOid(component));
	        out.write("'");
	        out.write(">");
	        renderLabel(out, component, bundle);
	        out.write("</a>");
            break;
        case Image:
            // Plain images take width and height only from the contents; the component's em sizes
            // are not used here.
            out.write("<img ");
            if (image.getWidth() != null) {
                out.write(" width=" + image.getWidth());
            }
            if (image.getHeight() != null) {
            	out.write(" height=" + image.getHeight());
            }
            renderAttributes(component, out);
            out.write(" src='" + escapeAttribute("toByte/" + encodedName + "?name=" + encodedName) + "' />");
            break;
        case ImageMap:
            // The contents' map markup is written verbatim before the image, and USEMAP refers to
            // it by name with a leading #.
            out.write(image.getImageMap());
            out.write("<img ");
            if (image.getWidth() != null) {
                out.write(" width=" + image.getWidth());
            }
            if (image.getHeight() != null) {
            	out.write(" height=" + image.getHeight());
            }
            renderAttributes(component, out);
            out.write(" src='" + escapeAttribute("toByte/" + encodedName + "?name=" + encodedName) + "' USEMAP=\"#" + image.getImageMapName()
                    + "\"/>");
            break;
        }
    }

	/**
	 * Replaces the five HTML-special characters with entities; for example, a'b becomes a&#39;b
	 * and x<y becomes x&lt;y.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * URL-encodes a value so it can be used both as a path segment and as a query value.
	 */
	private static String encodeUrlPart(String value) {
		// URLEncoder writes spaces as plus signs, which are turned into %20 so the value also
		// works as a path segment: my file.pdf becomes my%20file.pdf. UTF-8 is a required Java
		// charset, so the exception branch is not reached in practice.
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The empty body ignores the text, the locale and the check flag.
	 */
	@Override
	public void decodeInputText(IEditableAjaxField ajaxField, String text, Locale locale,
			boolean check) {
		
	}
}
