/*
 * Shows a "Connecting" form with a gauge as soon as it is built. When run, it waits on the
 * downloader's status field, which the download thread writes. While status is 0 the gauge keeps
 * moving. Status 1 either returns the display to the map canvas (modes 0 and 1) or hands the
 * downloaded response to the canvas's navigateTo (mode 2). Any other value turns the gauge label
 * into an error message.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import multime.FakeDisplay;
import multime.MultiME;

/** Shows a progress form until the downloader has finished */
final class ConnectWaiter implements Runnable {

    /**
     * MultiME class loading hook
     */
    static {
	MultiME.classLoaded("ca");
    }
    /** Connector */
    TileDownloader connector;
    int page = 0;
    int index = 0;
    int next = 0;
    int mode;
    MapCanvas2 listener;
    map2 map;
    FakeDisplay display;
    Gauge progressGauge;
    Form progressForm;

    /** Constructor */
    ConnectWaiter(TileDownloader connector,
	    MapCanvas2 listener,
	    int mode, map2 map, int unusedIndex, Displayable displayable, int page, int index, int next) {
	this.connector = connector;
	this.map = map;
	this.listener = listener;
	this.mode = mode;
	// The display is taken from the map, so map must be non-null or construction fails.
	this.display = this.map.display;
	this.index = index;
	this.page = page;
	this.next = next;

	this.progressForm = new Form("Connecting to Web");
	this.progressGauge = new Gauge("Connecting...",
		false,
		100,
		0);
	this.progressForm.append(this.progressGauge);
	this.display.setCurrent(this.progressForm);

	MultiME.out.println("*** Current Page:" + page + "*"
		+ " Current Index :" + index + "*"
		+ " Current Next:" + next);


    }

    /** runs the thread */
    public final void run() {
	try {
	    // Polls every 100 ms; the loop ends only after another thread moves status off 0.
	    while (this.connector.status == 0) {
		Thread.sleep(100L);
		this.progressGauge.setValue(this.progressGauge.getValue() + 1);
		// The gauge cycles rather than filling: with max 100, a value of 99 steps to 100 and is
		// reset to 1.
		if (this.progressGauge.getValue() >= this.progressGauge.getMaxValue()) {
		    this.progressGauge.setValue(1);
		}
	    }
	    if (this.connector.status == 1) {
		this.progressGauge.setLabel("Process Completed..");
		if (this.mode == 0 || this.mode == 1) {
		    this.display.setCurrent(this.listener);
		} else if (this.mode == 2)
		{
		    this.listener.navigateTo(this.connector.response);
		}
	    } else {
		this.progressGauge.setLabel("ERROR!!Cannot connect to server..");
	    }
	} catch (Exception e) {
	    MultiME.out.println(e);
	}
    }

    /** MultiME hook: repeats the static initialization */
    public static void staticClinitSuperClone() {
	MultiME.classLoaded("ca");
    }

    /** MultiME hook: clears static state */
    public static void staticSuperCleaningRoutine() {
    }
}
