package unnamed;

import multime.MultiME;

/**
 * Query only the data the cursor requests.
 */
public final class LazySource implements LayerSource {

	/** Data. */
	public FilteredCursor source = null;

	/** Data provider. */
	public StreamProvider loader = null;

	/** Path of the data. */
	public String path = null;

	/** Bounding box of all data. */
	public Rectangle filter = null;

	static {
		MultiME.classLoaded("f");
	}

	/**
	 * Create a view of data in path that takes data from the loader.
	 * @param loader data provider
	 * @param path path of the data
	 * @param box bounding box of all data
	 */
	public LazySource(StreamProvider loader, String path, Rectangle box) {
		super();
		this.loader = loader;
		this.path = path;
		filter = box;
	}

	/** Load the data when needed. */
	private void createSource() {
		EntryReader reader = new EntryReader(loader, path);
		source = new FilteredCursor(reader.length);
		source.addAll(reader);
	}

	/** 
	 * Create new data only when needed, and dispose when not.
	 **/
	public final EntryCursor query(Rectangle box) {
		if (filter==null || filter.overlaps(box)) {
			if (source==null) {
				createSource();
			}
			return source.query(box);
		}
		else if (source!=null){
			source = null;
			System.gc();
		}
		return null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("f");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
