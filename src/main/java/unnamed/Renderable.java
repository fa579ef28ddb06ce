package unnamed;

/**
 * An object that can be drawn on the map.
 */
public interface Renderable {

	/**
	 * Render self to the painter.
	 */
	public abstract void render(Painter g, Rectangle clip, Camera camera);

	/**
	 * Render self to the painter, marked when selected; frame counts the paints since the last flush.
	 */
	public abstract void renderWithOptions(Painter g, Rectangle clip, Camera camera, boolean selected, int frame);

	/** @return bounds of the object */
	public abstract Rectangle getFilter();

	/** @return binary data */
	public abstract byte[] getBytes();

	/** @return center of the object bounds. */
	public abstract int getCenterX();

	/** @return center of the object bounds. */
	public abstract int getCenterY();

}
