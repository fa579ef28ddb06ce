/*
 * Canvas that shows a 10×10 grid of map tile images, starting from a scroll origin (matrixX,
 * matrixY). __keyPressed moves the origin one tile per arrow game action and repaints only when
 * the origin moved. paint fills the canvas and lays tiles from the origin to the right and
 * downward, naming each one through getMapSlice. Exit ends the MIDlet, and About shows an About
 * screen that returns here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;
import multime.misc.PublicKeys;

public class Map extends Canvas implements CommandListener, PublicKeys
{
	static
	{
        MultiME.classLoaded("Map");
	}

	private FakeMIDlet midlet;
	private FakeDisplay display;
	
	/**
	 * Grid bounds: tile columns and rows each run from 0 to 9.
	 */
	private final int MAX_X = 10;
	private final int MAX_Y = 10;
	
	private int matrixX = 0;
	private int matrixY = 0;
	
	
	private static Command CMD_EXIT = new Command("Exit",Command.EXIT,1);
	private static Command CMD_ABOUT = new Command("About",Command.SCREEN,1);
	
	Map (FakeMIDlet m, FakeDisplay d)
	{
		midlet = m;
		display = d;
		addCommand(CMD_ABOUT);
		addCommand(CMD_EXIT);
		setCommandListener(this);
	}
	
	public void __keyPressed(int keyCode) 
	{
		int gameAction = getGameAction(keyCode);
		// A press at an edge leaves needPaint false, so nothing is repainted. Game actions other
		// than the four arrows fall through the switch and still repaint.
		boolean needPaint = true;
		
		switch(gameAction)
		{
		case UP:
			if (matrixY > 0)
				matrixY--;
			else
				needPaint = false;
			break;
		case DOWN:
			// matrixY stays within 0..MAX_Y-1, the last row paint draws.
			if (matrixY < MAX_Y - 1)
				matrixY++;
			else
				needPaint = false;
			break;
		case LEFT:
			if (matrixX > 0)
				matrixX--;
			else
				needPaint = false;
			break;
		case RIGHT:
			if (matrixX < MAX_X - 1)
				matrixX++;
			else
				needPaint = false;
			break;
		}
		if (needPaint)
			repaint();	
	}
	
	protected void paint(Graphics gc) 
	{
		try
		{
			Image img = null;
			int x = 0, y = 0;
			gc.fillRect(0, 0, getWidth(), getHeight());
			// Draws from the origin tile down and to the right, reloading each tile image on every
			// paint.
			for(int row = matrixY; row < MAX_Y ; row++)
			{
				for (int c = matrixX; c < MAX_X ; c++)
				{
					img = MultiME.createImage("/images/"+getMapSlice(row,c),"Map");
					gc.drawImage(img, x, y, Graphics.TOP|Graphics.LEFT);
					// The width check comes after the draw, so drawing stops only after a tile is
					// placed at an x at or past the width. With a 176-wide canvas and 64-wide
					// tiles, tiles go at 0, 64, 128 and 192.
					if (x >= getWidth()) break;
					x += img.getWidth();
				}
				x = 0;
				if (y >= getHeight()) break;
				// The row height is taken from the last tile drawn in that row.
				y += img.getHeight();
			}
			
		}
		catch (Exception e) 
		{
			// Any failure, such as a missing tile, ends the whole paint and leaves the later tiles
			// undrawn.
			e.printStackTrace();
		}
	}
	
	// tiles are numbered from 1, the row and column digits joined
	private String getMapSlice(int row, int column)
	{
		// Row 0, column 5 gives "05", which parses as 5, so the result is "6.png"; row 3, column 7
		// gives "38.png".
		int x = Integer.parseInt(String.valueOf(row)+String.valueOf(column));
		x++;
		return (String.valueOf(x) + ".png");
	}

	public void keyRepeated(int keyCode) 
	{
		MultiME.globalKeyRepeated(this,keyCode);
	}

	public void __keyRepeated(int k)
	{
	}
	
	public void keyPressed(int keyCode) 
	{
		MultiME.globalKeyPressed(this,keyCode);
	}
	
	public void commandAction(Command cmd, Displayable d) 
	{
		if (MultiME.previewCommandAction(this,cmd,d)) return;
		if (cmd == CMD_EXIT)
			midlet.notifyDestroyed();
		else if (cmd == CMD_ABOUT)
			display.setCurrent(new About(display, this));
	}

	public void keyReleased(int keyCode) 
	{
		MultiME.globalKeyReleased(this,keyCode);
	}

	public void __keyReleased(int k)
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("Map");
		CMD_EXIT = new Command("Exit",Command.EXIT,1);
		CMD_ABOUT = new Command("About",Command.SCREEN,1);
	}

	public static void staticSuperCleaningRoutine()
	{
	}
	
}
