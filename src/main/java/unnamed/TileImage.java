/*
 * Supplies 16×16 tiles cut from one sheet image shared by all instances. The first constructor
 * call loads the sheet through HttpLoader and copies its pixels into a static int array. Each
 * instance then reports that array, the sheet width and an offset of frame × 16, so frame 3 starts
 * 48 pixels in.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class TileImage implements TileSheet
{
	static
	{
		MultiME.classLoaded("ac");
	}
	
	private static int[] sheetPixels = null;
	private static int sheetWidth = 0, sheetHeight = 0;
	private int frame = -1;
	
	public TileImage(int frame)
	{
		this.frame = frame;
		
		// the shared sheet is loaded once
		if (sheetPixels == null)
		{
			try
			{
				HttpLoader loader = new HttpLoader();
				Image img = Image.createImage(
					loader.open("p.png"));
				sheetWidth = img.getWidth();
				sheetHeight = img.getHeight();
				// One int per pixel, in rows of sheetWidth, which is the layout getRGB fills with
				// that scan length.
				sheetPixels = new int[sheetWidth * sheetHeight];
				img.getRGB(sheetPixels, 0, 
						sheetWidth, 0, 0, 
						sheetWidth, sheetHeight);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	
	public final int tileWidth()
	{
		return 16;
	}

	public final int tileHeight()
	{
		return 16;
	}

	public final int imageWidth()
	{
		return sheetWidth;
	}

	public final int[] pixels()
	{
		return sheetPixels;
	}

	public final int pixelOffset()
	{
		return frame * tileWidth();
	}

	public final int baseOffset()
	{
		return 0;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ac");
		sheetPixels = null;
		sheetWidth = 0;
		sheetHeight = 0;
	}

	public static void staticSuperCleaningRoutine()
	{
		sheetPixels = null;
		sheetWidth = 0;
		sheetHeight = 0;
	}
}
