/*
 * Holds a binary payload together with its MIME type, a ContentCategory that decides how
 * WByteContentsComponentUI renders it, optional pixel size, image-map markup and a cleaned file
 * name. The bytes are held through a soft reference, so they can disappear under memory pressure;
 * custom writeObject and readObject carry the array across serialization as a plain object after
 * the default fields. Objects built from a ContentSupplier carry a writer instead of bytes. Two
 * static lookups translate between the MIME constants and file extensions in both directions, and
 * the renderer uses them to complete file names.
 */
package net.sf.elvono.laf.primitives;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import net.sf.elvavex.tools.text.LabelCleaner;
import net.sf.elvavex.tools.text.StreamUtils;

public class ByteContents implements Serializable{
	static final long serialVersionUID = 1L;

	public final static String MIME_PDF = "application/pdf";
	public final static String MIME_PNG = "image/png";
	public final static String MIME_JPG = "image/jpeg";
	public final static String MIME_XLS = "application/vnd.ms-excel";
	public final static String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public final static String MIME_CSV = "text/csv";
	public final static String MIME_TXT = "text/plain";
	public final static String MIME_SVG = "image/svg+xml";
	public final static String MIME_XML = "application/xml";
	public final static String MIME_ZIP = "application/zip";

	/**
	 * Lower-cases before matching, so "IMAGE/PNG" gives "png". Both "image/jpeg" and "image/jpg"
	 * give "jpg". Matching is exact, so a value with parameters such as "text/plain;
	 * charset=UTF-8" falls through to null, as do null and unknown types.
	 */
	public static String getExtension(String mimeType){
		if (mimeType==null) return null;
		mimeType =  mimeType.toLowerCase();
		switch(mimeType){
		case MIME_PDF : return "pdf";
		case MIME_PNG : return "png";
		case MIME_JPG :
		case "image/jpg" : return "jpg";
		case MIME_XLS : return "xls";
		case MIME_XLSX : return "xlsx";
		case MIME_CSV : return "csv";
		case MIME_TXT : return "txt";
		case MIME_SVG : return "svg";
		case MIME_ZIP : return "zip";
		case MIME_XML : return "xml";
		}
		return null;
	}
	
	/**
	 * Every dot is removed, not only a leading one, so ".PDF" becomes "pdf" and returns MIME_PDF,
	 * while "tar.gz" becomes "targz" and returns null. Only "jpg" maps to MIME_JPG; "jpeg" returns
	 * null.
	 */
	public static String getTypeMimeFromExtension(String extension){
		if (extension==null) return null;
		extension = extension.toLowerCase();
		if(extension.contains(".")){
			extension = extension.replace(".", "");
		}
		switch(extension){
		case "pdf" : return MIME_PDF;
		case "png" : return MIME_PNG;
		case "jpg" : return MIME_JPG;
		case "xls" : return MIME_XLS;
		case "xlsx" : return MIME_XLSX;
		case "csv" : return MIME_CSV;
		case "txt" : return MIME_TXT;
		case "zip" : return MIME_ZIP;
		case "svg" : return MIME_SVG;
		case "xml" : return MIME_XML;
		}
		return null;
	}

	/**
	 * Link, Image, IFrame, IFrameNoScrolling and ImageMap each select a separate branch of
	 * WByteContentsComponentUI.renderContents.
	 */
	public enum ContentCategory{ Link, Image, IFrame, IFrameNoScrolling, ImageMap};
	
	private String fileName;
	// held softly so the bytes may be reclaimed under memory pressure; written out as a plain array when serialized
	private transient Reference<byte[]> contents;
	/**
	 * The supplier constructors never set a byte array, so getContents returns null for those
	 * objects. The supplier is not kept across serialization.
	 */
	private transient ContentSupplier contentSupplier;
	private ContentCategory contentsType;
	private Integer width;
	private Integer height;
	private String mimeType;
	private String imageMap;
	@FunctionalInterface
	public static interface ContentSupplier{
		void writeContentTo(OutputStream os) throws IOException;
	}
	/**
	 * Used as the USEMAP target when the ImageMap constructors are not given a name.
	 */
	private String imageMapName="chart";
	private Boolean displayLabel = false;

	/**
	 * Reads the whole file into memory and takes the file name from the file. An IOException from
	 * opening or reading the file is thrown from the constructor.
	 */
	public ByteContents(ContentCategory contentsType, String mimeType, File file) throws IOException{
		setContentsType(contentsType);
		setMimeType(mimeType);
		setFile(file);
	}     

	/**
	 * No file name is set here, so the renderer builds one from the component name plus the
	 * extension of the MIME type.
	 */
	public ByteContents(ContentCategory contentsType, String mimeType, byte[] byteArray) {
		setContents(byteArray);
		setContentsType(contentsType);
		setMimeType(mimeType);
	}

	public ByteContents(String fileName, ContentCategory contentsType, String mimeType, byte[] byteArray) {
		setFileName(fileName);
		setContents(byteArray);
		setContentsType(contentsType);
		setMimeType(mimeType);
	}

	public ByteContents(ContentCategory contentsType, String mimeType, byte[] byteArray, String imageMap) {
		this(contentsType, mimeType, byteArray);
		setImageMap(imageMap);
	}

	public ByteContents(ContentCategory contentsType, String mimeType, byte[] byteArray, String imageMap, String imageMapName) {
		this(contentsType,mimeType, byteArray,imageMap);
		setImageMapName(imageMapName);
	}

	public ByteContents(ContentCategory contentsType, String mimeType, ContentSupplier contentWriter) {
		setContentsType(contentsType);
		setMimeType(mimeType);
		setContentSupplier(contentWriter);
	}

	public ByteContents(String fileName, ContentCategory contentsType, String mimeType, ContentSupplier contentWriter) {
		setFileName(fileName);
		setContentsType(contentsType);
		setMimeType(mimeType);
		setContentSupplier(contentWriter);
	}

	/**
	 * The stream is closed by try-with-resources before the name is set. If reading fails, the
	 * exception is thrown and the previous file name is left unchanged.
	 */
	public void setFile(File file) throws IOException {
		try(InputStream is = new FileInputStream(file)){
			setContents(StreamUtils.read(is));
		}
		setFileName(file.getName());
	}

	/**
	 * Returns null when no array was set, when null was set, or after the garbage collector has
	 * cleared the soft reference, so callers must handle null even after construction with bytes.
	 */
	public byte[] getContents() {
		if(contents==null) return null;
		return contents.get();
	}

	/**
	 * Always replaces the reference, even with null, which wraps null so that getContents returns
	 * null.
	 */
	public void setContents(byte[] contents) {
		this.contents = new SoftReference<>(contents);
	}

	/**
	 * contents is transient, so the array is written explicitly after the default fields; if it
	 * was already reclaimed, null is written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(getContents());
	}

	/**
	 * Reads in the same order as writeObject. A null array leaves contents unset, so getContents
	 * returns null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		if(bytes!=null) setContents(bytes);
	}

	public ContentSupplier getContentSupplier() {
		return contentSupplier;
	}

	public void setContentSupplier(ContentSupplier contentSupplier) {
		this.contentSupplier = contentSupplier;
	}

	public ContentCategory getContentsType() {
		return contentsType;
	}

	public void setContentsType(ContentCategory contentsType) {
		this.contentsType = contentsType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The name goes through LabelCleaner.clean and is then trimmed; a null result is stored as
	 * null.
	 */
	public void setFileName(String fileName) {
		String cleanName = LabelCleaner.clean(fileName);
		if(null!=cleanName) {
			cleanName = cleanName.trim();
		}
		this.fileName = cleanName;
	}

	public void setImageMap(String imageMap) {
		this.imageMap = imageMap;
	}

	public String getImageMap() {
		return imageMap;
	}

	public void setImageMapName(String imageMapName) {
		this.imageMapName = imageMapName;
	}

	public String getImageMapName() {
		return imageMapName;
	}

	public Boolean getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(Boolean displayLabel) {
		this.displayLabel = displayLabel;
	}

}
