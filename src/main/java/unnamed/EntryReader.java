package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  EntryReader  --  The entry reader is a layer source.
//
//  The entry reader simply iterates through all the items saved in the
//   file--it doesn't perform any query to restrict top-down.
//
//  That is, the query object that EntryReader::query returns will only
//   stop reading when every object has been returned.
//
///////////////////////////////////////////////////////////////////////////////

public final class EntryReader implements LayerSource, EntryCursor
{
    public StreamProvider source;  // The resource provider.
    public String path = null;
    public int length = -1;
    public InputStream stream = null;
    public ChunkBuffer buffer = new ChunkBuffer();
    public Renderable pending = null;  // Not-yet-returned object, if any
    public boolean eof = false;  // End of Stream flag

    /**
     * Create a new reader to read every object on a fixed map layer.
     *
     * @param source  The stream provider used for opening the layer.
     * @param path  The resource path of the layer.
     */

    public EntryReader(StreamProvider source, String path)
    {
        this.path = path;
        this.source = source;
    }

	/**
	 * Read every object on the layer.
	 *
	 * @return An object for accessing query results, null
	 *  if the layer cannot be opened.
	 */

    public final EntryCursor query(Rectangle rect)
    {
        // The rectangle is ignored. Every query restarts at the beginning of the layer and closes
        // any stream left from an earlier query.
        try
        {
            if (stream != null)
            {
                stream.close();
            }

            InputStream opened;

            if ((opened = source.open(path)) == null)
            {
                return null;
            }

            stream = opened;

            // Layer layout is a 4-byte big-endian length, then the text and index chunks read by
            // ChunkBuffer, then the encoded objects.
            byte[] lengthBytes = new byte[4];

            stream.read(lengthBytes, 0, 4);

            length = readInt(lengthBytes, 0);

            // eof is reset only after the header is read, so a new query can list objects again
            // after an earlier one ran out.
            buffer.readChunks(stream); eof = false;
        }
        catch (IOException x) { x.printStackTrace(); }

        // An IOException while opening is only printed, and the reader is still returned.
        return this;
    }

	/**
	 * @return True if the query has not yet returned all results.
	 */

    public final boolean hasNext()
    {
        // Any IOException from the decoder, end of stream included, ends the listing, so a read
        // error shows up as a shorter list.
        while (pending == null && !eof)
        {
            try
            {
                pending = ItemReader.read(stream, buffer);
            }
            catch (IOException x) { eof = true; }
        }

        if (eof)
        {
            try
            {
                stream.close();
            }
            catch (IOException x) { x.printStackTrace(); }
        }

        return !eof;
    }

	/**
	 * Return the object at the head of the set.
	 *
	 * @return The object, or null if none is left.  Should an error occur,
	 *  a truncated listing will be seen by the caller.
	 */

    public final Renderable next()
    {
        // next decodes on its own if hasNext was not called first. It returns null once the stream
        // is exhausted.
        while (pending == null && !eof)
        {
            try
            {
                pending = ItemReader.read(stream, buffer);
            }
            catch (IOException x) { eof = true; }
        }

        // Taking pending and clearing it means each object is returned once.
        Renderable item = pending;

        pending = null;

        return item;
    }

	/**
	 * Read a length-prefixed byte array.
	 *
	 * @return The byte array.  Throws EOFException if EOF was reached
	 *  at the start of reading.
	 */

    private static byte[] readLengthPrefixed(InputStream stream)
        throws IOException
    {
        int length;

        // The length is a single unsigned byte, so strings hold at most 255 bytes. EOF before the
        // length throws EOFException.
        if ((length = stream.read()) < 0)
        {
            throw new EOFException();
        }

        byte[] array = new byte[length];

        new DataInputStream(stream).readFully(array, 0, length);

        return array;
    }

	/**
	 * Read an integer from a byte buffer (big-endian).
	 *
	 * @param buf  The byte buffer.
	 * @param offset  The index of the buffer at which to begin reading.
	 *
	 * @return The int read.
	 */

    public static int readInt(byte[] buf, int offset)
    {
          // Bytes combine big-endian, so 00 00 01 02 gives 258. The shifted parts never overlap,
          // so + acts as |.
          return ((buf[offset++] & 0xff) << 24)
               + ((buf[offset++] & 0xff) << 16)
               + ((buf[offset++] & 0xff) << 8)
               + (buf[offset] & 0xff);
    }

	/**
	 * Read a length-prefixed string from a byte stream.
	 *
	 * @return The string as before.
	 */

    public static String readString(InputStream stream)
        throws IOException
    {
        byte[] bytes = readLengthPrefixed(stream);

        if (bytes == null)
        {
            return "";
        }

        // The bytes are decoded with the platform's default character encoding.
        return new String(bytes);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("p");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static { MultiME.classLoaded("p"); }
}
