package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * Wraps one layer so that query returns it only while camera.zoom lies in the inclusive range
 * [startRange, endRange]. Otherwise query returns null, and callers must accept that.
 */
public final class SceneLoader implements LayerSource {
    private LayerSource source;
    private long endRange;
    private long startRange;
    private Camera camera;

    // Used by readEntry() for each entry of the scene file
    private SceneLoader(LayerSource src, long maxZoom, long minZoom, Camera cam) {
        this.source = src;
        this.endRange = maxZoom;
        this.startRange = minZoom;
        this.camera = cam;
    }

    public final EntryCursor query(Rectangle bounds) {
        // Only return the source layer if the current zoom is within
        // the range [startRange, endRange]
        if (camera.zoom >= startRange && camera.zoom <= endRange) {
            return source.query(bounds);
        }
        return null;
    }

    /**
     * File layout is header bounds, one unused short, then entries until the end of the stream.
     * Reaching the end is the normal exit. Any other IOException is printed, and the entries read
     * so far are still returned.
     */
    public static LayerSource load(StreamProvider base, String filename, Camera cam) {
        CompositeIterator composite = new CompositeIterator();

        InputStream raw = null;
        try {
            raw = base.open(filename);
            DataInputStream dis = new DataInputStream(raw);

            // Read bounds header
            Rectangle headerBounds = new Rectangle();
            headerBounds.read(dis);

            // Read a short and discard it
            dis.readShort();

            // Set the filter on the composite
            composite.filter = headerBounds;

            // Read entries until EOF
            while (true) {
                SceneLoader entry = readEntry(base, dis, cam);
                composite.addChild(entry);
            }
        } catch (EOFException eof) {
            // Normal end of stream
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raw != null) raw.close();
            } catch (IOException e) {
            }
        }

        return composite;
    }

    private static SceneLoader readEntry(StreamProvider source, DataInputStream dis, Camera camera) throws IOException {
        // Each entry is two longs, the highest zoom then the lowest, followed by a filename. An
        // entry cut short by the end of the stream is dropped.
        long endRng = dis.readLong();
        long startRng = dis.readLong();
        String filename = EntryReader.readString(dis);

        StreamedLayer loader = new StreamedLayer(source, filename, null);
        return new SceneLoader(loader, endRng, startRng, camera);
    }

    static {
        MultiME.classLoaded("ag");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ag");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
