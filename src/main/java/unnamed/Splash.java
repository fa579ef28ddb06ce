/*
 * Canvas that fills itself white and centres the splash image on it, reloading the image on every
 * paint; if loading or drawing throws, only the white fill shows. run is empty, key events go to
 * MultiME's global handlers, and the __key methods do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class Splash extends Canvas implements Runnable, PublicKeys 
{

	static
	{
		MultiME.classLoaded("Splash");
	}

	
	protected void paint(Graphics gc) 
	{
		gc.setColor(0xFFFFFF);
		gc.fillRect(0, 0, getWidth(), getHeight());
		try
		{
			Image logo = MultiME.createImage("/splash.png","Splash");
			gc.drawImage(logo, 
					(getWidth() / 2) - (logo.getWidth() / 2), 
					(getHeight() / 2) - (logo.getHeight() / 2),
					Graphics.TOP|Graphics.LEFT);
		}
		catch (Exception e)
		{
		}
	}
	
	public void run() 
	{
		
	}

	/**
	 * Repeats the static initializer's registration call.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("Splash");
	}

	public void keyPressed(int keyCode)
	{
		MultiME.globalKeyPressed(this,keyCode);
	}

	public void __keyPressed(int k)
	{
	}

	public void keyRepeated(int keyCode)
	{
		MultiME.globalKeyRepeated(this,keyCode);
	}

	public void __keyRepeated(int k)
	{
	}

	public void keyReleased(int keyCode)
	{
		MultiME.globalKeyReleased(this,keyCode);
	}

	public void __keyReleased(int k)
	{
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
