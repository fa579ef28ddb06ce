/*
 * Shows a running count in a StringItem: each setFoundCount call replaces the text, so 3 gives
 * "Found so far: 3".
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

import multime.MultiME;

public final class FoundCounter {
    public StringItem statusItem = null;

    public FoundCounter(StringItem item) {
        super();
        this.statusItem = item;
    }

    public final void setFoundCount(int count) {
        statusItem.setText(new StringBuffer().append("Found so far: ").append(count).toString());
    }

    static {
        MultiME.classLoaded("ah");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ah");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
