package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  ChunkBuffer  --  A block of text data and an index block, read from
//   a layer stream.
//
//  Slices of the text data are addressed by packed ints: the offset in
//   the upper 24 bits and the length in the low 8 bits.
//
///////////////////////////////////////////////////////////////////////////////

public final class ChunkBuffer
{
    private byte[] data = new byte[0];
    public byte[] buffer = new byte[0];

    public static byte[] scratch = new byte[20];

	/**
	 * Return the indexed substring.  For efficiency, the
	 * return array MAY HAVE LENGTH > size required.
	 *
	 * @param index  The piece of data to return.
	 *
	 * @return The indexed substring.
	 */

    public final byte[] slice(int index)
    {
        // The index packs offset and length, so 0x00012305 means offset 0x123 (291) and length 5.
        // scratch grows to length + 1 so the terminating zero fits, and it never shrinks.
        if (ChunkBuffer.scratch.length <= (index & 0xff))
        {
            ChunkBuffer.scratch = new byte[(index & 0xff) + 1];
        }

        System.arraycopy(data, (index >> 8) & 0x00ffffff,
                               ChunkBuffer.scratch, 0, index & 0xff);
        ChunkBuffer.scratch[index & 0xff] = 0;

        // This array is shared and overwritten by the next call, so callers must copy what they
        // need first.
        return ChunkBuffer.scratch;
    }

	/**
	 * Read the size-prefixed text data and the size-prefixed index block.
	 *
	 * @param stream  The input pipe.
	 */

    public final void readChunks(InputStream stream)
        throws IOException
    {
        // Order matters here. The 4-byte buffer holds both size headers and is replaced by the
        // index block only after the second header is read.
        DataInputStream in = new DataInputStream(stream);
        buffer = new byte[4];
        in.readFully(buffer, 0, 4);

        int size = EntryReader.readInt(buffer, 0);

        data = new byte[size];

        in.readFully(data, 0, size);

        in.readFully(buffer, 0, 4);

        int indexSize = EntryReader.readInt(buffer, 0);

        buffer = new byte[indexSize];
        in.readFully(buffer, 0, indexSize);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("t");
        scratch = new byte[20];
    }

    public static void staticSuperCleaningRoutine()
    {
        // slice needs scratch, so it throws NullPointerException after this until
        // staticClinitSuperClone allocates it again.
        scratch = null;
    }

    static
    {
        MultiME.classLoaded("t");
    }
}
