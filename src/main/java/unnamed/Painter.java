/*
 * The drawing calls that map entries make; RasterCanvas implements them on an int pixel array.
 */
package unnamed;

public interface Painter {

    void setColor(int color);

    void drawLine(int x1, int y1, int x2, int y2);

    void fillPolygon(int xs[], int ys[], int count);

    void drawImage(TileSheet sheet, int x, int y);

    void drawText(byte text[], int x, int y, int dirX, int dirY);
}
