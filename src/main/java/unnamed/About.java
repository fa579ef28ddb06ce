/*
 * Image screen that hands control back. The constructor stores the display and the screen to
 * return to, paint fills the canvas and draws the image again on every call, and commandAction
 * puts the stored screen back on OK. Key events go to MultiME's global handlers, and the __key
 * methods do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Canvas that draws a centred logo on white. OK returns to the screen it was given.
 */
public class About extends Canvas implements CommandListener, PublicKeys
{
	static
	{
		MultiME.classLoaded("About");
	}

	/**
	 * commandAction matches by reference, so it recognises OK only while this static still holds
	 * the same object that the constructor added.
	 */
	private static Command CMD_OK = new Command("Ok",Command.OK,1);
	private Displayable prevScreen;
	private FakeDisplay display;
	
	public About (FakeDisplay display, Displayable previous)
	{
		prevScreen = previous;
		this.display = display;
		addCommand(CMD_OK);
		setCommandListener(this);
	}
	
	protected void paint(Graphics gc) 
	{
		gc.setColor(0xFFFFFF);
		gc.fillRect(0, 0, getWidth(), getHeight());
		try
		{
			// The image is reloaded on every paint, and any exception leaves only the white fill.
			// Centring example: a 176-pixel-wide canvas and an 80-pixel-wide logo give x = 88 - 40
			// = 48.
			Image logo = MultiME.createImage("/about.png","About");
			gc.drawImage(logo, 
					(getWidth() / 2) - (logo.getWidth() / 2), 
					(getHeight() / 2) - (logo.getHeight() / 2),
					Graphics.TOP|Graphics.LEFT);
		}
		catch (Exception e)
		{
		}
	}
	
	public void commandAction(Command c, Displayable d) 
	{
		// When MultiME reports the command as handled, the OK check is skipped.
		if (MultiME.previewCommandAction(this,c,d)) return;
		if (c == CMD_OK)
			display.setCurrent(prevScreen);
	}

	/**
	 * Repeats the static initializer's registration and recreates CMD_OK with the same label, type
	 * and priority.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("About");
		CMD_OK = new Command("Ok",Command.OK,1);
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
