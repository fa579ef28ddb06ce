/*
 * A layer source backed by an index file, which is read on the first overlapping query and freed
 * when a query falls outside its bounds. The file holds a skipped short, then records made of a
 * type byte, a name and four-int bounds. Type 3 records become LazySource children and type 4
 * records become nested StreamedLayer children. All children go into one CompositeIterator
 * filtered by bounds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class StreamedLayer
        implements LayerSource {

    public StreamProvider provider = null;
    public String fileName = null;
    /**
     * With null bounds, the layer never rejects a query and never frees its children.
     */
    public Rectangle bounds = null;
    public CompositeIterator layerList = null;

    static {
        MultiME.classLoaded("au");
    }

    public StreamedLayer(StreamProvider provider, String fileName, Rectangle bounds) {
        this.provider = provider;
        this.fileName = fileName;
        this.bounds = bounds;
    }

    public final EntryCursor query(Rectangle area) {
        if (bounds != null && !bounds.overlaps(area)) {
            if (layerList != null) {
                layerList = null;
                // Dropping the list and requesting collection frees the children. The next
                // overlapping query reads the file again.
                System.gc();
            }
            return null;
        }
        if (layerList == null) {
            load();
        }
        // load catches IOException, so after a read failure layerList holds the children read up
        // to that point.
        return layerList.query(area);
    }

    // Reads child entries until the end of the stream is reached.
    private void load() {
        layerList = new CompositeIterator();
        layerList.filter = bounds;
        InputStream in = null;
        try {
            in = provider.open(fileName);
            DataInputStream data = new DataInputStream(in);
            data.readShort();
            do {
                byte type = data.readByte();
                String name = EntryReader.readString(data);
                Rectangle rectangle = new Rectangle();
                rectangle.read(data);
                // Other type values are ignored. Their name and bounds have already been consumed,
                // so the next record still starts in the right place.
                switch (type) {
                    case 3:
                        layerList.addChild(new LazySource(provider, name, rectangle));
                        break;

                    case 4:
                        layerList.addChild(new StreamedLayer(provider, name, rectangle));
                        break;
                }
            } while (true);
        }
        catch (EOFException e) {
            // The end of the stream is the only way out of the loop. Returning here still runs the
            // finally block, which closes the stream.
            return;
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("au");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
