package unnamed;

import multime.MultiME;

/**
 * Combines the results of several layer sources.
 */
public final class CompositeIterator implements LayerSource, EntryCursor {
	
	/** Child sources. */
	private LayerSource[] children = null;
	/** Results of the last query, non-null ones first. */
	public EntryCursor[] results = null;
	/** Area outside of which the children are not queried. */
	public Rectangle filter = null;
	/** Index of the current result. */
	public int cursor = 0;

	static {
		MultiME.classLoaded("i");
	}

	/**
	 * Adds a child source.
	 */
	public final void addChild(LayerSource child) {
		LayerSource[] tmp = null;
		if (children!=null) {
			tmp = new LayerSource[children.length+1];
			results = new EntryCursor[children.length+1];
			for (int i=0; i<children.length; i++) {
				tmp[i] = children[i];
			}
		}
		else {
			tmp = new LayerSource[1];
			results = new EntryCursor[1];
		}
		children = tmp;
		children[children.length-1] = child;
	}

	/** 
	 * Query each child and store the results.
	 */
	public final EntryCursor query(Rectangle box) {
		if (filter!=null && children!=null && !filter.overlaps(box)) {
			// a missed query lets each child drop what it has loaded
			for (int i=0; i<children.length; i++) {
				children[i].query(box);
			}
			return null;
		}

		int found = 0;
		
		if (children==null) {
			return null;
		}

		for (int i=0; i<children.length; i++) {
			results[found] = children[i].query(box);
			if (results[found]!=null) {
				found += 1;
			}
		}

		for (int i=found; i<children.length; i++) {
			results[i] = null;
		}
		
		cursor = 0;
		return this;
	}

	/** 
	 * @return true while any result has more entries
	 **/
	public final boolean hasNext() {
		if (cursor==results.length) {
			return false;
		}
		if (results[cursor]==null) {
			return false;
		}
		else if (results[cursor].hasNext()) {
			return true;
		}
		else {
			cursor += 1;
			return hasNext();
		}
	}

	/** 
	 * @return next entry of the current result
	 **/
	public final Renderable next() {
		return results[cursor].next();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("i");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
