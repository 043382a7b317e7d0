/*
 * Component exposing a FileUpload through the ajax editable-field contract: reads return the held
 * FileUpload, while ajax writes are dropped, so the value changes only through the constructor or
 * setFileUpload.
 */
package net.sf.elvono.components.primitives;

import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sourceforge.renrorex.model.Identifier;

/** Custom file upload */
public class WFileUpload2 extends WPrimitiveComponent implements IEditableAjaxField {
	private static final long serialVersionUID = 1L;

	public WFileUpload2(Identifier name, FileUpload fileUpload) {
		super(name);
		this.setFileUpload(fileUpload);
	}

	@Override
	public void setAjaxValue(Object value, ActionListener_Ajax listener) {
		/* The ajax value is ignored */
	}

	@Override
	public Object getAjaxValue() {
		return fileUpload;
	}
	
	private FileUpload fileUpload;

	public FileUpload getFileUpload() {
		return fileUpload;
	}

	public void setFileUpload(FileUpload fileUpload) {
		this.fileUpload = fileUpload;
	}
}
