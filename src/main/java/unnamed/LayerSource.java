/*
 * Returns a cursor over the entries inside a rectangle, or null for none.
 */
package unnamed;

public interface LayerSource {

    EntryCursor query(Rectangle rectangle);
}
