/*
 * A Task that writes one source file into a zip holding a single entry named after it. The
 * constructor checks that the source is readable and creates the destination's parent directories,
 * throwing RuntimeException otherwise. compute creates the destination file if needed and streams
 * the source in 2048-byte chunks. It counts the bytes read for getProgression and deletes the
 * partial zip when a stop is requested or writing fails.
 */
package net.sf.elvavex.tools.compression;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.tasks.Task;
import net.sf.elvavex.tools.tasks.TaskId;
import net.sf.elvavex.tools.text.Message;

public class FileCompress extends Task {
	private File sourceFile;
	private File destFile;

	private long currentReadCount=0;
	private long totalReadCount=0;
	private final int bufferSize=2048;
	/**
	 * The constructor always overwrites this default with the level it is given.
	 */
	private int compressionLevel=7;
	private final Message message;
	private ZipOutputStream zos;
	private BufferedInputStream bis;
	
	public FileCompress(File sourceFile, File destFile, int compressionLevel,Message message) {
		super();
		// The task is keyed by the source path, with this object's hashCode as its identifier.
		TaskId taskId=new TaskId(sourceFile.toString(), "Compression", "Compression fichier", hashCode()+"", this.getClass());
		this.setTaskId(taskId);
		this.message=message;
		this.compressionLevel = compressionLevel;
		this.setSourceFile(sourceFile);
		this.setDestFile(destFile);
		
		try {
			this.checkSource(sourceFile);
		} catch (IOException e) {
			Log.getCurrent().error(sourceFile.getName()+" not found", e);
			throw new RuntimeException(e);
		}
		try {
			this.checkDestDirectory(destFile);
		} catch (IOException e) {
			Log.getCurrent().error(destFile.getName()+" not found", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void compute(){
		Log.setCurrent(sourceFile.getName(), "SAVE");
		
		try {
			this.checkDestFile(destFile);
		} catch (IOException e) {
			Log.getCurrent().error(destFile.getName()+" not found", e);
			throw new RuntimeException(e);
		}
		try {
			zos=new ZipOutputStream(new FileOutputStream(destFile));
			// The level is passed to the Deflater, whose valid range is 0 to 9.
			zos.setLevel(compressionLevel);
			bis=new BufferedInputStream(new FileInputStream(sourceFile));
			totalReadCount=sourceFile.length();

			message.info("Compress "+getTaskId().getId());
			
			//java.util.zip.ZipEntry
			ZipEntry fileEntry = new ZipEntry(sourceFile.getName());
			zos.putNextEntry(fileEntry);

		    byte[] buffer = new byte[bufferSize];
		    int readCount=0;
		    while ( (readCount=bis.read(buffer)) != -1) {
		    	// A stop is checked once per chunk; the partial zip is closed and deleted before
		    	// the exception is thrown.
		    	if (isStopRequired()){
		    		try { zos.close(); }catch(Exception e){}
		    		try { bis.close(); }catch(Exception e){}
		    		destFile.delete();
		    		throw new RuntimeException("Stop required");
		    	}
		        zos.write(buffer,0,readCount);
		        currentReadCount+=readCount;
		        // Progress is logged only when the running count is an exact multiple of
		        // 209,715,200 bytes (200 MiB), which is 102,400 full 2048-byte reads. A shorter
		        // read shifts the count off those multiples.
		        if (currentReadCount%(100*1024*1024*2)==0){
		        	Log.getCurrent().info(getTaskId().getId()+": "+getStatusInformation());
		        }
		    }
			zos.close();
			// Nulling the streams makes the closes in the finally block throw
			// NullPointerException, which is swallowed, so the streams are not closed twice.
			zos=null;
		    bis.close();
		    bis=null;
			message.info("Compress done "+getTaskId().getId()+" - "+getDurationString());
		} catch (IOException e) {
			Log.getCurrent().critical("Unable to build "+destFile.getName()+" for "+getTaskId().getId(), e);
			try{
				destFile.delete();
			}catch(Exception ee){
			}
			throw new RuntimeException(e);
		} finally{
			try { zos.close(); }catch(Exception e){}
			try { bis.close(); }catch(Exception e){}
		}
	}

	private void checkSource(File file) throws IOException{
		if (!file.canRead()){
			throw new FileNotFoundException(file.getName());
		}
	}
	private void checkDestDirectory(File file) throws IOException{
		// An existing destination file needs no directories; otherwise only its parent chain is
		// created, and the file itself is created later in compute.
		if (file.isFile())
			return;
		
		//creates dest required directories
		file.getParentFile().mkdirs();

	}
	private void checkDestFile(File file) throws IOException{
		if (file.isFile())
			return;
		
		// createNewFile returns false when something already exists at the path but is not a
		// regular file, such as a directory, which then fails here.
		if (file.createNewFile()){
			return;
		}
		
		throw new FileNotFoundException(file.getName());
	}

	@Override
	public String getStatusInformation(){
		return "Compress "+sourceFile.getName()+" ("+getProgression()+")";
	}
	
	public String getProgression() {
		String percent="";
		// The percentage stays empty while the total is 0, as for an empty source or before
		// compute starts. For example, 50 MiB read of 200 MiB gives "50mo on 200mo - 25%". Integer
		// division truncates the megabyte figures, so 1.5 MiB shows as 1mo.
		if (this.totalReadCount!=0)
			percent="" + (int)(currentReadCount*100/ ((double) totalReadCount));
		return (currentReadCount/1024/1024)+"mo on "+(totalReadCount/1024/1024)+"mo - "+percent+"%";
	}
	
	public File getDestFile() {
		return destFile;
	}

	public void setDestFile(File destFile) {
		this.destFile = destFile;
	}

	public File getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

}
