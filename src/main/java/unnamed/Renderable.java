package unnamed;

/**
 * An object that can be drawn on the map.
 */
public interface Renderable {

	/**
	 * Render self to the painter.
	 */
	public abstract void render(Painter g, Rectangle use, Camera customCamera);

	/**
	 * Render self to the painter.
	 */
	public abstract void renderWithOptions(Painter g, Rectangle use, Camera customCamera, boolean shadow, int depth);

	/** @return bounds of the object */
	public abstract Rectangle getFilter();

	/** @return binary data */
	public abstract byte[] getBytes();

	/** @return center of the object bounds. */
	public abstract int getCenterX();

	/** @return center of the object bounds. */
	public abstract int getCenterY();

}
