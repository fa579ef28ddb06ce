package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Form shown over the current screen; goBack returns to nextScreen if set, else to the screen it
 * covered.
 */
public class TimedFormScreen {

    /**
     * MultiME class loading hook
     */
    static {
	MultiME.classLoaded("bz");
    }

    /** Next screen to show */
    public Displayable nextScreen;
    /** Previous screen */
    public Displayable previousScreen;
    /** Form */
    public final Form form = new Form("");
    /** Timeout */
    public int timeout;
    /** Timer */
    public final Timer timer = new Timer();

    /**
     * Display
     */
    public FakeDisplay display;

    /**
     * Creates the screen with the given title
     */
    public TimedFormScreen(String title) {
	this.form.setTitle(title);
	this.nextScreen = null;
	this.timeout = 0;
    }

    /** Shows the form, and dismisses it after the timeout if one is set */
    public final void showForm() {
	// Must run before setCurrent, or the form itself would be saved as the screen to return to.
	this.previousScreen = this.display.getCurrent();
	this.display.setCurrent(this.form);
	// A timeout of zero or less schedules nothing; the delay is in milliseconds.
	if (this.timeout > 0) {
	    this.timer.schedule(new DismissTask(this), this.timeout);
	}
    }

    /** Returns back */
    public final void goBack() {
	// previousScreen is null until showForm runs; display must be assigned before either call.
	if (this.nextScreen == null) {
	    this.display.setCurrent(this.previousScreen);
	} else {
	    this.display.setCurrent(this.nextScreen);
	}
    }

    /** MultiME hook: repeats the static initialization */
    public static void staticClinitSuperClone() {
	MultiME.classLoaded("bz");
    }

    /** MultiME hook: clears static state */
    public static void staticSuperCleaningRoutine() {
    }
}
