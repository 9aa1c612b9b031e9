/*
 * Keeps a multipart body as a list of parts, each a prepared header plus a byte value or a File,
 * and writes them out in order on writeTo. getContentLength adds up exactly the pieces writeTo
 * writes, so the two must change together. getContent reuses writeTo through an in-memory buffer.
 */
package net.talvoria.framework.util.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Consts;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body of text and file parts. Its content type carries the boundary. File
 * contents are read when the body is written. The progress handler is not used.
 */
public class SimpleMultipartEntity extends AbstractHttpEntity
{
    private static final byte[] CRLF = "\r\n".getBytes(Consts.ASCII);

    private final String boundary;
    // Each part is its header bytes followed by either its value bytes or its File.
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public SimpleMultipartEntity(ResponseHandlerInterface progressHandler)
    {
        // The mask clears the sign bit so the hex text never has a minus sign; the boundary is ten
        // dashes and at most 16 hex digits.
        boundary = "----------" + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String key, String value)
    {
        if (value != null)
        {
            // A null value adds no part; the text is turned into UTF-8 bytes now, not when the
            // body is written.
            parts.add(new Object[] { partHeader("form-data; name=\"" + key + "\"", "text/plain; charset=UTF-8"), value.getBytes(Consts.UTF_8) });
        }
    }

    public void addPart(String key, File file)
    {
        // Only the File is kept: its length and bytes are read later, so it must still exist when
        // the body is sized and written.
        parts.add(new Object[] { partHeader("form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"", "application/octet-stream"), file });
    }

    private byte[] partHeader(String disposition, String type)
    {
        return ("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(Consts.UTF_8);
    }

    private byte[] closing()
    {
        return ("--" + boundary + "--\r\n").getBytes(Consts.ASCII);
    }

    @Override
    public boolean isRepeatable()
    {
        // The values are kept and files are opened again on each writeTo, so the body can be
        // produced more than once.
        return true;
    }

    @Override
    public long getContentLength()
    {
        long length = closing().length;
        for (Object[] part : parts)
        {
            // Each part costs its header, its value and one CRLF, and the closing line is counted
            // once: a text part "ab" with a 60-byte header adds 60 + 2 + 2.
            length += ((byte[]) part[0]).length + CRLF.length;
            // A file's length is read at this moment; if the file changes before writeTo, the
            // bytes sent no longer match the declared length.
            length += part[1] instanceof File ? ((File) part[1]).length() : ((byte[]) part[1]).length;
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        // The whole body, files included, is built in memory before the stream is returned.
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        for (Object[] part : parts)
        {
            out.write((byte[]) part[0]);
            if (part[1] instanceof File)
            {
                InputStream in = new FileInputStream((File) part[1]);
                try
                {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, n);
                    }
                }
                finally
                {
                    in.close();
                }
            }
            else
            {
                out.write((byte[]) part[1]);
            }
            // The CRLF ends the part's data, so the next "--" boundary line starts on its own
            // line.
            out.write(CRLF);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming()
    {
        // Not streaming, since the content can be produced again from the kept parts.
        return false;
    }
}
