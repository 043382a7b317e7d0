/*
 * Wraps an uploaded commons-fileupload FileItem together with the allowed extensions, a maximum
 * size, the client file name and the target path. initFileItem must be called first: it keeps only
 * a non-empty item and records its name and size. write stores the item on disk, deletes the
 * temporary item and records the absolute path; afterwards hasFile is false. uploadToServer builds
 * the target under a fixed relative directory, checks the extension and checks that the target
 * stays inside that directory before calling write.
 */
package net.sf.elvono.laf.primitives;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.exceptions.IException;
import net.sf.elvono.laf.lang.ElvoNoBundle;

import org.apache.commons.fileupload.FileItem;

public class FileUpload {
	
	/**
	 * This path is relative to the working directory of the process, and path and file name are
	 * concatenated onto it with no separator added. For example, path "docs/" and file name
	 * "a.pdf" give "webapps/ROOT/docs/a.pdf".
	 */
	private static final String PATH_TOMCAT = "webapps/ROOT/" ; 
	
	private FileItem fileItem; 
	/**
	 * Stored and returned only; no method of this class compares it with the file size.
	 */
	private Long sizeMax;
	private boolean multiple = false;
	private String [] allowedExtensions;
	private String uploadedFilePath;
	private String clientFileName; 
	private Long size;

	public FileUpload() {
	}

	public FileUpload(String[] allowedExtensions, Long sizeMax) {
		this.allowedExtensions = allowedExtensions;
		this.sizeMax=sizeMax;
	}
	
	public String getClientFileName() {
		return clientFileName;
	}
	
	public Long getSize() {
		return size;
	}

	public String getUploadedFilePath() {
		return uploadedFilePath;
	}

	public void setUploadedFilePath(String uploadedFilePath) {
		this.uploadedFilePath = uploadedFilePath;
	}

	public Long getSizeMax() {
		return sizeMax;
	}

	public void setSizeMax(Long sizeMax) {
		this.sizeMax = sizeMax;
	}
	
	public boolean getMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String[] getAllowedExtensions() {
		return allowedExtensions;
	}

	/**
	 * @return the allowed extensions in upper case
	 */
	public Set<String> getListAllowedExtensions() {
		// Builds a new set on each call, for example {"pdf", "Png"} gives {"PDF", "PNG"}. When no
		// extensions are set, the set is empty.
		Set<String> allowedExts = new HashSet<>();
		if(allowedExtensions!=null) {
			for(String s : allowedExtensions) {
				allowedExts.add(s.toUpperCase());
			}
		}
		return allowedExts;
	}

	public void setAllowedExtensions(String ... allowedExtensions) {
		this.allowedExtensions = allowedExtensions;
	}

	public boolean hasFile(){
		return fileItem!=null ;
	}

	/**
	 * Does nothing when no file is held. When a file is held, uploadedFilePath must already be
	 * set, or an IException is thrown.
	 */
	public void write() throws IException{
		if(fileItem==null) return;
		if(getUploadedFilePath()==null){
			throw new IException(ElvoNoBundle.uploadFilePathNotSpecified);
		}
		write(new File(getUploadedFilePath()));
	}

	/**
	 * On success fileItem becomes null, so a second write does nothing. Any Throwable is caught: a
	 * detailed message with size, name and target is logged, and a generic IException is thrown.
	 */
	public void write(File f) throws IException{
		if(fileItem==null) return;
		try{
			fileItem.write(f);
			fileItem.delete();
			fileItem=null;
			uploadedFilePath=f.getAbsolutePath();
		}catch(Throwable t){
			IException emoreInfos = new IException(ElvoNoBundle.uploadWriteFailedMoreInfos,
					fileItem.getSize(),fileItem.getName(), f.getAbsolutePath());
			ElvoNoLogger.error(emoreInfos.getMessage(),t);
			throw new IException(ElvoNoBundle.uploadWriteFailed);
		}
	}

	/**
	 * A null item or one with a size of 0 or less clears all three fields, as if nothing had been
	 * uploaded. new File(name).getName() keeps only the last path element of the client name, for
	 * example "dir/report.pdf" gives "report.pdf".
	 */
	public void initFileItem(FileItem fileItem) {
		if (fileItem == null || fileItem.getSize()<=0) {
			this.fileItem = null;
			this.clientFileName =null;
			this.size = null;
		} else {
			this.fileItem = fileItem;
			this.clientFileName = new File(fileItem.getName()).getName(); 
			this.size = fileItem.getSize();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		fileItem.delete();
		super.finalize();
	}

	/**
	 * Requires a held file item; after a successful write, fileItem is null.
	 */
	public byte[] getByte() {
		return fileItem.get();
	}

	public InputStream getStream() throws IOException {
		return fileItem.getInputStream();
	}

	/**
	 * upload file on server
	 * @param path
	 * @return
	 * @throws IException 
	 */
	public File uploadToServer(String path) throws IException {
		String filename = this.getClientFileName();
		return uploadToServer(path, filename);
	}
	
	/**
	 * The directory is created with mkdir, so only its last level is created, and the outcome is
	 * printed to standard output. Both checks run after that, and failing either throws the
	 * generic upload failure without writing anything.
	 */
	public File uploadToServer(String path, String filename) throws IException {
		
		File folder = new File(PATH_TOMCAT + path);
		if (!folder.exists()) {
			if (folder.mkdir()) {
				System.out.println("Directory is created!");
			} else {
				System.out.println("Failed to create directory!");
			}
		}
		File f = new File(PATH_TOMCAT + path + filename);
		if (!hasAllowedExtension(filename) || !isInside(new File(PATH_TOMCAT + path), f)) {
			throw new IException(ElvoNoBundle.uploadWriteFailed);
		}
		this.write(f);
		return f;
	}

	/**
	 * An empty allowed set or a null name accepts any file. The extension is the text after the
	 * last dot, trimmed and upper-cased, or "" when there is no dot. It matches with or without a
	 * leading dot, for example "Report.Pdf" gives "PDF", which matches "PDF" or ".PDF".
	 */
	private boolean hasAllowedExtension(String filename) {
		Set<String> allowed = getListAllowedExtensions();
		if (allowed.isEmpty() || filename == null) return true;
		int dot = filename.lastIndexOf('.');
		String ext = dot < 0 ? "" : filename.substring(dot + 1).trim().toUpperCase();
		return allowed.contains(ext) || allowed.contains("." + ext);
	}

	/**
	 * Compares canonical paths as string prefixes, so ".." segments are resolved before the check.
	 * An IOException while resolving returns false, which makes uploadToServer reject the file.
	 */
	private static boolean isInside(File base, File f) {
		try {
			return f.getCanonicalPath().startsWith(base.getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}

}
