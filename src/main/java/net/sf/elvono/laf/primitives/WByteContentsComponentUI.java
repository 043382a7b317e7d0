/*
 * Renders a WByteContentsStream as HTML. The component's ByteContents is registered with the
 * writer under a file name, and markup is then written that points at "toByte/<name>?name=<name>".
 * The ContentCategory picks an iframe with a fallback link, a plain link with an optional icon, an
 * img tag, or image-map markup followed by an img tag that uses it. Sizes come from the
 * ByteContents, then from the component's em size, or, for iframes only, from fixed defaults.
 * Input decoding is a no-op, so this field never reads a value back from a request.
 */
package net.sf.elvono.laf.primitives;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.sf.elvono.components.primitives.WByteContentsStream;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.primitives.ajax.WAjaxFieldUI;
import net.sf.elvono.laf.styles.Styles;

public class WByteContentsComponentUI extends WAjaxFieldUI<WByteContentsStream>{

	@Override
	public Class<WByteContentsStream> getComponent() {
		return WByteContentsStream.class;
	}

	@Override
	public void renderLabel(WByteContentsStream component, FuseOption fuseOption, TextWriter out,CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		// Either hide style suppresses both the label and the name tooltip; otherwise the tooltip
		// is written even when displayLabel is false.
		if(component.getStyles().contains(Styles.HIDE_LABEL) || component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)){
			return;
		}
		if(component.displayLabel()){
			out.write("\n <label>");
			renderLabel(out, component, bundle);
			out.write("</label>");
		}
		CommentHelper.renderTooltipForName(component, out, bundle, type, null);
	}

	@Override
	protected void _renderValue(WByteContentsStream component, boolean fused, TextWriter out,CascadingBundle bundle,
			RenderParameters type) throws PresentationException {

		WByteContentsStream primitiveField = component;
		renderContents(out, primitiveField,bundle,type);
		CommentHelper.renderTooltipForValue(component, out, bundle, type);
	}
	
	/**
	 * Does nothing when the component has no contents. The file name set on the ByteContents takes
	 * priority. Otherwise the component name gets the MIME extension appended unless it already
	 * ends with it, ignoring case: "report" with application/pdf gives "report.pdf", and
	 * "report.PDF" stays unchanged.
	 */
	protected void renderContents(TextWriter out, WByteContentsStream component, CascadingBundle bundle, RenderParameters type){
		ByteContents image =component.getContents();
		if(image==null) return;		
		String filename = component.getName();
		if(image.getFileName()!=null){
			filename=image.getFileName(); 
		}else{
			String extension = ByteContents.getExtension(image.getMimeType());
			if(extension!=null && !filename.toLowerCase().endsWith(extension.toLowerCase())){
			  filename += "." + extension;
			}
		} 
		// The file is registered under the unencoded name; only the URLs written below use the
		// encoded form.
		out.addFile(filename,image);
		// The URLs below carry the name URL-encoded, for example "a&b.pdf" as "a%26b.pdf".
		filename = URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20");
		// The contents type must be non-null, because a switch on a null enum throws
		// NullPointerException.
		switch(image.getContentsType()){
		case IFrameNoScrolling:
		case IFrame:{
			if(!image.getContentsType().equals(ByteContents.ContentCategory.IFrameNoScrolling)){
			  out.write("<IFRAME  ");
			}else{
				out.write("<IFRAME scrolling=no marginheight=0 marginwidth=0");
			}
			// Width uses the ByteContents width, then the component em width if it is non-zero,
			// else 800, written as a bare number such as "width=12.5". Height follows the same
			// order with 600 as the fallback.
			if(image.getWidth()!=null ) 
			  out.write(" width="+image.getWidth());
			else if( component.getWidthInEm()!=0.0)
			  out.write(" width="+component.getWidthInEm());
			else
			  out.write(" width=800");
			if(image.getHeight()!=null)
			  out.write(" height="+image.getHeight());
			else if(component.getHeightInEm()!=0.0)
			  out.write(" height="+component.getHeightInEm());
			else  
			  out.write(" height=600");
			String url = "toByte/"+filename+"?name="+filename+"";
			this.addJScriptAttributes(out, component);
			out.write(" id='iframe' src='"+url+"' "+">");
			// The link inside the iframe, with the component label, is shown only where the iframe
			// itself is not shown.
			out.write("<a target='_new' href='");
			out.write(url);
			out.write("' ");
			out.write("id='");
			out.write(this.generateFieldOid(component));
			out.write("'");
			
			out.write(">");
			this.renderLabel(out, component, bundle);
			out.write("</a>");
			out.write("</IFRAME>");
			break;
		}
		case Link:{
			String url = "toByte/"+filename+"?name="+filename+"";
			out.write("<a target='_new' href='");
			out.write(url);
			out.write("' ");
			out.write("id='");
			out.write(this.generateFieldOid(component));
			out.write("'");
			out.write(">");
			// An icon from the internationalized name replaces the text label when one is
			// available.
			String displayImage  = extractIconeToDisplay(component);
			if(null!=displayImage) {
				out.write(displayImage);
			}else {
				this.renderLabel(out, component, bundle);
			}
			out.write("</a>");
			break;
		}
		case Image:{
			out.write("<img ");
			// Unlike the iframe case, there are no default sizes, so missing dimensions are simply
			// left out.
			if(image.getWidth()!=null )
			  out.write(" width="+image.getWidth());
			if(image.getHeight()!=null)
			  out.write(" height="+image.getHeight());
			this.renderAttributes(component, out);
			out.write(" src='toByte/"+filename+"?name="+filename+"' />");
			break;
		}
		case ImageMap:{
			// The image-map markup is written as it is, before the img tag. If it is null, write
			// receives null.
			out.write(image.getImageMap());
			out.write("<img ");
			if(image.getWidth()!=null )
			  out.write(" width="+image.getWidth());
			if(image.getHeight()!=null)
			  out.write(" height="+image.getHeight());
			this.renderAttributes(component, out);
			// USEMAP refers to the map by name, which is "chart" unless another name was set.
			out.write(" src='toByte/"+filename+"?name="+filename+"' USEMAP=\"#"+image.getImageMapName()+"\"/>");
			break;
		}

		}
	}
	
	/**
	 * Returns an img tag only when the component name is an InternationalizedText whose language
	 * entry has an image. The language is chosen with the JVM default locale, and the source is
	 * resolved under the cache directory. In every other case it returns null, and the caller
	 * falls back to the label.
	 */
	private String extractIconeToDisplay(WByteContentsStream component) {
		String displayImage = null;
		if(component.getIName() instanceof InternationalizedText) {
			InternationalizedText iText =  (InternationalizedText) component.getIName();
			if (null != iText.getLangages()) {
				Langage langage = iText.getLangage(Locale.getDefault());
				if(null!=langage && null!=langage.getImage()) {
					displayImage = "<img width=\""+langage.getImageWidth()+"\"" +" height=\""+langage.getImageHeight()+"\""+ " border=\"0\" src=\""+WComponentUI.getCacheDirectory()+"/"+langage.getImage()+"\">"; 
				}
			}
		}
		return displayImage;
	}

	/**
	 * Left empty: this field takes no typed input, so no value is parsed or checked.
	 */
	@Override
	public void decodeInputText(IEditableAjaxField ajaxField, String text,
			Locale locale, boolean check) {
	}

}
