package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * A tile of the second tile viewer, also a place (longitude and latitude in millionths of a
 * degree). Its URLs are the first provider's, and the view/geo conversions Tile's.
 */
public final class Tile3 implements TileSource {
    static {
        MultiME.classLoaded("Tile3");
    }

    /** The first provider's settings, whose URL forms these tiles use. */
    private static final AppModel PROVIDER = new AppModel();

    public int x, y, zoom, layer;
    public Image image;
    public byte[] imageData;
    private Settings settings;

    public Tile3(int x, int y, int zoom, int layer) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.layer = layer;
    }

    public Tile3(Settings settings, int x, int y, int zoom, int layer) {
        this(x, y, zoom, layer);
        this.settings = settings;
    }

    /** Same position and zoom, whatever the layer. */
    public final boolean equals(Object other) {
        if (!(other instanceof Tile3)) {
            return false;
        }
        Tile3 tile = (Tile3) other;
        return x == tile.x && y == tile.y && zoom == tile.zoom;
    }

    public final String getUrl() {
        return new Tile(PROVIDER, x, y, zoom, layer).getUrl();
    }

    public final void onData(byte[] data) {
        if (settings.useRawImages) {
            imageData = data;
            return;
        }
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            MultiME.out.println("Invalid image data: " + e);
        }
    }

    public final void onError() {
        image = settings.errorImage;
    }

    /** The place at a view position (16-pixel steps). */
    public static Tile3 fromView(int viewX, int viewY, int zoom, int layer) {
        Tile place = Tile.tileAtMercator(viewX, viewY, zoom, layer, 0);
        return new Tile3(place.x, place.y, zoom, layer);
    }

    /** The view position of a place. */
    public static Tile3 fromGeo(int longitude, int latitude, int zoom, int layer) {
        Tile position = Tile.tileAtLatLon(longitude, latitude, zoom, layer, 0);
        return new Tile3(position.x, position.y, zoom, layer);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Tile3");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
