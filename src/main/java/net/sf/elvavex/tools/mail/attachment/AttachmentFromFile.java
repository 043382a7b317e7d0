/*
 * Wraps a file as a mail attachment. The name is the file's own name, and the MIME type is looked
 * up from the file name through a shared MimetypesFileTypeMap. The bytes are read lazily on the
 * first getData call and kept in data, so every later call returns that same array without
 * touching the file again.
 */
package net.sf.elvavex.tools.mail.attachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.mail.IAttachment;

/**
 * Create an attachment from a file on the system
 *
 */
public class AttachmentFromFile implements IAttachment
{

    /**
     * Mime type builder
     */
    private static final FileTypeMap fileTypeMap = new MimetypesFileTypeMap();

    /**
     * The file with the content of the attachment
     */
    private final File file;

    /**
     * The content of the attachment
     */
    private byte[] data = null;

    /**
     * Create an attachment from the given file
     * 
     * @param pFile
     *            the file to read to extract the content
     */
    public AttachmentFromFile(final File pFile)
    {
        this.file = pFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return this.file.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMimeType()
    {
        // MimetypesFileTypeMap matches the file-name extension against its known types and falls
        // back to application/octet-stream when nothing matches.
        return fileTypeMap.getContentType(this.file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getData()
    {
        // Any outcome is cached, failures included, so once the file cannot be read, later calls
        // keep returning the empty array without retrying.
        if (this.data != null)
        {
            return this.data;
        }

        int size;
        try
        {
            long length = this.file.length();
            // A file larger than an int can index cannot fit in a byte array, so it is treated
            // like an unreadable file and yields an empty array.
            if (length > Integer.MAX_VALUE)
            {
                this.data = new byte[0];
                return this.data;
            }
            size = (int) length;
        }
        catch (Exception e)
        {
            // The size only sets the initial capacity of the buffer stream, so when the length
            // cannot be obtained any starting value works.
            size = 8192;
        }

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
            FileInputStream fis = new FileInputStream(this.file);)
        {

            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = fis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, count);
            }

            bos.flush();
            this.data = bos.toByteArray();

        }
        catch (FileNotFoundException e)
        {
            // A missing file is logged only at trace level, and callers receive an empty array
            // rather than an exception.
            Log.getCurrent().trace("The file does not exists " + this.file, e);
            this.data = new byte[0];
        }
        catch (IOException e)
        {
            Log.getCurrent().trace("File to read the file " + this.file, e);
            this.data = new byte[0];
        }

        return this.data;
    }

}
