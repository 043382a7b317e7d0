/*
 * Renders and decodes an ajax file-upload widget. renderContents writes a drop zone with a file
 * input, the pending errors, the chosen file's name and size, and an optional image preview area,
 * then clears the errors so each one is shown once. decodeInputFile loads the uploaded FileItem
 * into the FileUpload and checks size, extension and, for images, pixel dimensions. Each failure
 * is stored as a localised message on the component through addError. The locale passed to
 * decodeInputFile is kept in a ThreadLocal, so addError on the same thread translates with it.
 */
package net.sf.elvono.laf2;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WFileUpload2;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sf.elvono.laf.primitives.ImageUpload;
import net.sf.elvono.laf.primitives.ajax.WAjaxFieldUI;

import org.apache.commons.fileupload.FileItem;

public class WFileUploadComponentUI2 extends WAjaxFieldUI<WFileUpload2> {

	/**
	 * Set by decodeInputFile and read by addError on the same thread; it is never cleared here, so
	 * a later call on that thread can see an earlier locale.
	 */
	private static final ThreadLocal<Locale> currentLocale = new ThreadLocal<Locale>();

	@Override
	public Class<WFileUpload2> getComponent() {
		return WFileUpload2.class;
	}
	
	@Override
	public boolean canRender(WComponent component) {
		// Only upload components flagged as needing ajax are rendered by this UI.
		return component instanceof WFileUpload2 && ((WFileUpload2) component).isNeeedAjax();
	}
	
	@Override
	protected void _renderValue(WFileUpload2 component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		renderContents(out, component, bundle, type);
	}
	
	/**
	 * Throws PresentationException when the component is not in ajax mode, has no FileUpload or
	 * has no action button. The button check runs after the HTML is written, and the errors are
	 * cleared only when it passes.
	 */
	protected void renderContents(TextWriter out, WFileUpload2 component, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		if (component.isNeeedAjax()) {
			FileUpload fileUpload = component.getFileUpload();
			
			if (fileUpload != null) {

				String fieldOid = generateFieldOid(component);

				out.write("<div class=\"upload refresh-upload\" >");
				
				// drop div
				out.write("<div class=\"drop\" >");
				out.write("Déposez ici <br /><a>Parcourir</a>");
				out.write("<input type=\"file\"");
				out.write(" name=\'" + fieldOid + "\'");
				out.write(" id=\'" + fieldOid + "\'");
				if (fileUpload.getMultiple()) {
				    out.write(" multiple ");
				}
				out.write(" /></div>");
				
				// errors div
				out.write("<div class=\"upload-error\">");
				if (component.hasErrors()) {
					for (MessageBloc msg: component.getErrors()) {
						// Each error line prints the message key.
						out.write("<p class=\"upload-error\">Erreur :"+msg.getKey()+"</p>");
					}
				}
				out.write("</div>");
				
				// ul
				out.write("<ul>");
				if (fileUpload.hasFile()) {
					// The client file name is escaped before it goes into the markup, and the size
					// is shown with formatFileSize, for example 1500000 bytes as "1.5000 MB".
					out.write("<li class=\"working\"><span></span><div style=\"display:inline;width:48px;height:48px;\"></div><p>" 
							+ escapeHtml(fileUpload.getClientFileName()) 
							+ "<i>"
							+ formatFileSize(new BigDecimal(fileUpload.getSize().longValue())) 
							+ "</i></p></li>");
				}
				out.write("</ul>");
				
				// display div
				if (fileUpload.hasFile() && !component.hasErrors() && fileUpload instanceof ImageUpload && ((ImageUpload)fileUpload).isDisplayImage()) {
					out.write("<div class=\"upload-image display-image\"></div>");
				}
				out.write("</div>");

				if (!component.hasButtons()) {
					throw new PresentationException("Need an action on the component");
				}
			    
			    component.clearErrors();
			} else {
				throw new PresentationException("fileUpload is null, you must initialize it");
			}
		} 
		else {
			throw new PresentationException("Component only available in ajax mode, missing ajax action on component");
		}
	}

	@Override
	public String[] getRequiredScripts(RenderParameters renderParameters) {
		// Returns an empty array whatever the options are.
		if (!renderParameters.hasOption(RenderOptions.IgnoreComplexJavascript) && !renderParameters.hasOption(RenderOptions.IgnoreAllJavascript)) {
			return new String[0];
		} 
		return new String[0];
	}
	
	@Override
	public String[] getRequiredCSS(RenderParameters renderParameters) {
		return new String[0];
	}

	/**
	 * The size and extension checks both run, so one upload can collect several errors. The image
	 * dimensions are checked only when an allowed-extension set exists and the extension passes
	 * it; with no extension limits, images are never measured.
	 */
	public void decodeInputFile(WFileUpload2 primitive, FileItem fileItem, Locale locale, boolean check) {
		// basics
		currentLocale.set(locale);
		FileUpload fileUpload = primitive.getFileUpload();
		fileUpload.initFileItem(fileItem);
		if (fileUpload.hasFile()) 
		 {
			// size
			if (fileUpload.getSizeMax() != null && fileUpload.getSize() > fileUpload.getSizeMax()) {
				addError(primitive, ElvoNoBundle.uploadMaxSizeExceeded
						,fileUpload.getSize() ,fileUpload.getSizeMax()
					);
			}
			// extensions
			Set<String> allowedExt = fileUpload.getListAllowedExtensions();
			if (!ObjectUtils.isNullOrEmpty(allowedExt)) {
				if (checkExtension(primitive, fileUpload, allowedExt)) {
					// size img
					if (fileUpload instanceof ImageUpload) {
						checkImage(primitive, fileItem, (ImageUpload)fileUpload);
					}
				}
			}
		}
	}
	
	/**
	 * ImageIO.read returns null for formats it cannot decode, and in that case no dimension check
	 * is made. Height and width are passed to the checks and to the messages in that order.
	 */
	private void checkImage(WFileUpload2 primitive, FileItem fileItem, ImageUpload imageUpload) {
		try (InputStream in = fileItem.getInputStream()) {
			BufferedImage image = ImageIO.read(in);
			if (image != null) {
				// min
				if ((!imageUpload.checkMinDimensions(image.getHeight(), image.getWidth()))) {
					addError(primitive, ElvoNoBundle.uploadMinSizeImageExceeded
							,image.getHeight(), image.getWidth(), imageUpload.getMinHeight(), imageUpload.getMinWidth()
						);
				}
				// max
				if (!imageUpload.checkMaxDimensions(image.getHeight(), image.getWidth())) {
					addError(primitive, ElvoNoBundle.uploadMaxSizeImageExceeded
							,image.getHeight(), image.getWidth(), imageUpload.getMaxHeight(), imageUpload.getMaxWidth()
						);
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * The extension is the text after the last dot, upper-cased before the lookup, so the allowed
	 * set must hold upper-case entries. For example "photo.jpg" gives "JPG" and "a.tar.gz" gives
	 * "GZ". A name with no dot fails at once.
	 */
	private boolean checkExtension(WFileUpload2 primitive, FileUpload fileUpload, Set<String> allowedExt) {
		boolean result = true;
		String filename = fileUpload.getClientFileName();
		int index =fileUpload.getClientFileName().lastIndexOf(".");
		if (index == -1) {
			addError(primitive, ElvoNoBundle.upAllowedExtensions
					, Arrays.toString(fileUpload.getAllowedExtensions())
				);
			result = false;
		} else {
			String extension = filename.substring(index +1 );
			if (!allowedExt.contains(extension.toUpperCase())) {
				addError(primitive, ElvoNoBundle.upAllowedExtensions
						, Arrays.toString(fileUpload.getAllowedExtensions())
					);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Uses the locale saved for this thread, or the JVM default, to format the bundle text with
	 * the given arguments.
	 */
	private void addError(WFileUpload2 primitive,ElvoNoBundle elvoNoBundle, Object... arguments) {
		Locale locale = currentLocale.get() != null ? currentLocale.get() : Locale.getDefault();
		Langage langage = elvoNoBundle.getLangage(locale);
		primitive.addError(langage.getText(arguments));
	}
	
	/**
	 * Replaces the five characters that are special in HTML text and attributes; null in gives
	 * null out.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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
	 * Uses decimal units and 4 decimal places. The comparisons are strict, so exactly 1000000
	 * bytes shows as "1000.0000 KB" and 0 shows as "0.0000 KB".
	 */
	private String formatFileSize(BigDecimal bytes) {
		if (new java.math.BigDecimal(1000000000).compareTo(bytes) < 0) {
			BigDecimal l =  bytes.divide(new java.math.BigDecimal(1000000000), 4, RoundingMode.HALF_UP);
			return l.toString() + " GB";
	    } 
		else if (new java.math.BigDecimal(1000000).compareTo(bytes) < 0) {
	    	BigDecimal l =  bytes.divide( new java.math.BigDecimal(1000000), 4, RoundingMode.HALF_UP);
			return l.toString() + " MB";	   	
	    } else  {
	    	BigDecimal l =  bytes.divide( new java.math.BigDecimal(1000), 4, RoundingMode.HALF_UP);
			return l.toString()+ " KB";
	    }
	}

	/**
	 * Intentionally empty: this field takes only file input, through decodeInputFile.
	 */
	@Override
	public void decodeInputText(IEditableAjaxField ajaxField, String text, Locale locale, boolean check) {
	}
}
