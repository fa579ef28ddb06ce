/*
 * Finds map objects whose name words sound like a query. The index stream is scanned for the
 * record whose key equals the query's phonetic key; that record lists layer paths, each layer is
 * read in full through an EntryReader, and every match is stored under consecutive integer ids
 * from zero. getResult then looks objects up by those ids, so it is only meaningful after a
 * search.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  MapSearcher  --  Search the map's index for objects whose names
//   match a query.
//
///////////////////////////////////////////////////////////////////////////////

public final class MapSearcher
{
    public StreamProvider source = null;  // The resource provider
    public Hashtable results = new Hashtable();

    public MapSearcher(StreamProvider source)
    {
        this.source = source;
    }

    /**
     * Search through the layer set for names matching those in the given query.
     */

    public final int search(String query, FoundCounter counter)
    {
        // Clearing first means ids from an earlier search no longer resolve.
        results.clear();

        System.gc();

        int id = 0;

        String phrase = Phonetics.phoneticKey(query);
        String[] layerPaths = null;
        DataInputStream stream = new DataInputStream(source.open("index"));

        for (;;)
        {
            try
            {
                // Each record is a length-prefixed key, a short count, then that many
                // length-prefixed layer paths; the whole record is read even when the key differs
                // so the stream stays aligned. The loop ends at the first matching key or at an
                // IOException such as end of stream, which leaves layerPaths null.
                String key = EntryReader.readString(stream);

                short length =  stream.readShort();
                String[] paths = new String[length];

                for (int j = 0; j < length; j++)
                {
                    paths[j] = EntryReader.readString(stream);
                }

                if (key.equals(phrase))
                {
                    layerPaths = paths;
                    break;
                }
            }
            catch (IOException x) { break; }
        }

        try
        {
            stream.close();
        }
        catch (IOException x) { x.printStackTrace(); }

        if (counter != null) { counter.setFoundCount(0); }  // Set the number of results to zero

        if (layerPaths == null) { return 0; }

        for (int j = 0; j < layerPaths.length; ++j)
        {
            EntryReader reader = new EntryReader(source, layerPaths[j]);
            EntryCursor cursor = reader.query(null);

            while (cursor.hasNext())
            {
                Renderable block = cursor.next();
                String[] tokens = Phonetics.splitSpaces(block.getBytes());

                for (int k = 0; k < tokens.length; k++)
                {
                    String part = tokens[k];

                    // A block is stored once per matching token, so a name with two matching words
                    // takes two ids, for example 4 and 5.
                    if ((part != null) && phrase.equals(Phonetics.phoneticKey(part)))
                    {
                        results.put(new Integer(id++), block);
                        if (counter != null) { counter.setFoundCount(id); }
                    }
                }
            }

            System.gc();  // Invoke the garbage collector b/w layers
        }

        return id;
    }

    /**
     * @return The object representing the n-th result.
     */

    public final Renderable getResult(int index)
    {
        // Hashtable yields null for any index the last search did not produce.
        return (Renderable) results.get(new Integer(index));
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("r");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static { MultiME.classLoaded("r"); }
}
