/*
 * Starts the application. startApp loads the splash image, wraps it in an info alert with a 2000
 * ms timeout, and asks the display to show that alert and then a new Map canvas. If the image
 * fails to load, the exception is swallowed and the alert gets a null image.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class CityMap extends FakeMIDlet 
{
	static
	{
		MultiME.classLoaded("CityMap");
	}

	private FakeDisplay display = FakeDisplay.getDisplay(this);
	private Alert splash;
	
	public void startApp() 
	{
		Image image = null;
		try
		{
			image = MultiME.createImage("/splash.png","CityMap");
		} catch (Exception e) {}
		splash = new Alert("", "", image, AlertType.INFO);
		splash.setTimeout(2000);
		display.setCurrent(splash, new Map(this,display));
	}

	public void pauseApp() 
	{
	}

	public void destroyApp(boolean unconditional) 
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("CityMap");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
