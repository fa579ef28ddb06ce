/*
 * Stores renderables in a chain of 32-slot Blocks, each block carrying its items' bounds, and
 * serves them back through itself as the cursor. query resets the walk, and advance moves current
 * to the next match. With a filter, items whose bounds miss it are skipped, and later blocks whose
 * bounds miss it are passed over whole. The walk state lives in the object, so a new query
 * restarts any walk in progress.
 */
package unnamed;

import multime.MultiME;

public final class FilteredCursor implements LayerSource, EntryCursor {
    public Block first = null;
    public Block last = null;
    public Renderable current = null;
    public Rectangle filter = null;
    public Block block = null;
    public byte index = 0;

    public FilteredCursor(int unused) {
    }

    public FilteredCursor() {
    }

    public final void addAll(LayerSource source) {
        EntryCursor cursor = source.query(null);
        while (cursor.hasNext()) {
            appendElement(cursor.next());
        }
    }

    public final EntryCursor query(Rectangle filt) {
        this.filter = filt;
        this.block = this.first;
        this.index = 0;
        advance();
        return this;
    }

    /**
     * A new block is chained only when slot 31 is filled. The block's bounds start as a copy of
     * its first item's bounds and grow with include for each later item.
     */
    private void appendElement(Renderable elem) {
        if (this.first == null) {
            this.first = this.last = new Block();
        } else if (this.last.items[31] != null) {
            this.last = this.last.next = new Block();
        }
        int slot = 0;
        while (this.last.items[slot] != null) {
            slot++;
        }
        this.last.items[slot] = elem;
        if (slot == 0) {
            Rectangle lastBounds = elem.getFilter();
            this.last.xMin = lastBounds.xMin;
            this.last.yMin = lastBounds.yMin;
            this.last.xMax = lastBounds.xMax;
            this.last.yMax = lastBounds.yMax;
        } else {
            this.last.include(elem.getFilter());
        }
    }

    public final boolean hasNext() {
        if (this.current != null) {
            return true;
        }
        return false;
    }

    public final Renderable next() {
        Renderable result = this.current;
        advance();
        return result;
    }

    /**
     * An empty slot yields null, which ends the walk because hasNext tests current; appendElement
     * fills slots in order, so gaps only follow the last item.
     */
    private final void advance() {
        this.current = null;
        if (this.filter == null) {
            while (this.block != null) {
                if (this.index < 32) {
                    this.current = this.block.items[this.index++];
                    return;
                } else {
                    this.block = this.block.next;
                    this.index = 0;
                }
            }
        } else {
            while (this.block != null) {
                while (this.index < 32) {
                    this.current = this.block.items[this.index++];
                    if (this.current == null || this.filter.overlaps(this.current.getFilter())) {
                        return;
                    }
                }
                // After a block is used up, the loop skips every following block whose bounds miss
                // the filter. Running off the chain leaves current null.
                do {
                    this.block = this.block.next;
                    if (this.block == null) {
                        this.current = null;
                        return;
                    }
                } while (!this.filter.overlaps(this.block));
                this.index = 0;
            }
        }
    }

    static {
        MultiME.classLoaded("ai");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ai");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
