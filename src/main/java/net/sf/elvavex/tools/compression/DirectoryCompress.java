/*
 * Mirrors a source directory tree into a destination tree. Instead of compressing inline, it
 * queues one FileCompress task per regular file in the TaskManager. Subdirectories are handled by
 * recursion, and those whose path matches one of the exception files are skipped.
 */
package net.sf.elvavex.tools.compression;

import java.io.File;

import net.sf.elvavex.tools.tasks.TaskManager;
import net.sf.elvavex.tools.text.Message;

public class DirectoryCompress {
	public static void compress(TaskManager mgr,File sourceDirectory,File destDirectory,int compressionLevel,Message message,File ...directoryExceptions) {
		
		if (!sourceDirectory.isDirectory())
			throw new RuntimeException(sourceDirectory+" not a directory");
		
		if (destDirectory.isFile())
			throw new RuntimeException(destDirectory+" not a directory");
		
		// mkdirs reports failure only through its return value, so the next check catches a
		// destination that could not be created.
		destDirectory.mkdirs();
		
		if (!destDirectory.isDirectory())
			throw new RuntimeException(destDirectory+" not accessible");
		
		File[] childs=sourceDirectory.listFiles();
		
		for(File sourceChild:childs){
			if (sourceChild.isDirectory()){
				compressSubDirectory(mgr, destDirectory, compressionLevel, sourceChild,message,directoryExceptions);
			}else{
				// For example, source/a.txt is queued as dest/a.txt.zip.
				File destChild=new File(destDirectory,sourceChild.getName()+".zip");
				message.info("Add file "+sourceChild.getAbsolutePath()+" to "+destChild.getAbsolutePath());
				
				mgr.add(new FileCompress(sourceChild, destChild, compressionLevel,message));
			}
		}
	}

	private static void compressSubDirectory(TaskManager mgr, File destDirectory, int compressionLevel, File sourceChild,
			Message message, File... directoryExceptions) {
		File destChild=new File(destDirectory,sourceChild.getName());
		
		//case exceptions
		for(File f:directoryExceptions){
			//if sourceChild is a exception directory
			if (f.getPath().equals(sourceChild.getPath())){
				message.info("Ignore directory "+f.getName());
				return;
			}
		}
		
		// The same exception list is passed down, so it applies at every depth.
		compress(mgr, sourceChild, destChild,compressionLevel,message,directoryExceptions);
	}
}
