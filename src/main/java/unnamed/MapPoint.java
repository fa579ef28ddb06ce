/*
 * A map point that serves as its own bounding rectangle and as a renderable. It keeps a cell
 * position, and setSprite and setCell both rebuild the inherited xMin..yMax box as one tile
 * centred on that cell; getFilter returns the point itself as that box. render draws the sprite
 * centred on the camera-transformed cell. renderWithOptions draws optional animated arrows and
 * then imageData as text at the same spot.
 */
package unnamed;

import multime.MultiME;

public class MapPoint extends Rectangle implements Renderable
{
	static
	{
		MultiME.classLoaded("aa");
	}
	
	private int cellX, cellY;

	private TileSheet sprite = null;
	public byte[] imageData = null; 
	
	public final void setSprite(TileSheet s)
	{
		sprite = s;
		
		// Example: a cell at (100, 50) with a 16×16 tile gives the box 92..108 by 42..58.
		this.xMin = (cellX - sprite.tileWidth() / 2);
		this.yMin = (cellY - sprite.tileHeight() / 2);
		this.xMax = (cellX + sprite.tileWidth() / 2);
		this.yMax = (cellY + sprite.tileHeight() / 2);
	}
	
	public boolean equals(Object other)
	{
		// Two points are equal only when they have the exact same class and the same cell; sprite
		// and imageData are ignored.
		if (other != null && other.getClass() == this.getClass())
		{
			MapPoint amo = (MapPoint)other;
			if (cellX == amo.cellX
				&& cellY == amo.cellY)
				return true;
			
			else
				return false;
		}
		else
			return false;
	}
	
	public final void setCell(int x, int y)
	{
		cellX = x;
		cellY = y;

		// Reads the sprite, so setSprite must have run first.
		this.xMin = cellX - sprite.tileWidth() / 2;
		this.yMin = cellY - sprite.tileHeight() / 2;
		this.xMax = cellX + sprite.tileWidth() / 2;
		this.yMax = cellY + sprite.tileHeight() / 2;
	}

	public final void render(Painter RP, Rectangle clipBox, Camera cam)
	{
		RP.drawImage(sprite, 
				cam.transformX(cellX, cellY) - sprite.tileWidth() / 2, 
				cam.transformY(cellX, cellY) - sprite.tileHeight() / 2);
	}

	public final Rectangle getFilter()
	{
		return this;
	}

	public final byte[] getBytes()
	{
		return imageData;
	}
	
	public final void renderWithOptions(
			  Painter RP, 
			  Rectangle clipBox, 
			  Camera cam,
			  boolean selected,
			  int frame)
	{
		
		if (selected)
		{
			// animated arrows around the point
			int offset = 18 - (frame % 10);
			RP.setColor(0xfd7d32);
			// Each pair of lines forms an arrowhead with its tip offset pixels from the point and
			// arms 6 pixels further out, 3 to either side. The four pairs sit to the right, left,
			// below and above the point.
			RP.drawLine(cam.transformX(cellX,cellY)+offset, cam.transformY(cellX,cellY), cam.transformX(cellX,cellY)+6+offset, cam.transformY(cellX,cellY)+3);
			RP.drawLine(cam.transformX(cellX,cellY)+offset, cam.transformY(cellX,cellY), cam.transformX(cellX,cellY)+6+offset, cam.transformY(cellX,cellY)-3);
			
			RP.drawLine(cam.transformX(cellX,cellY)-offset, cam.transformY(cellX,cellY), cam.transformX(cellX,cellY)-6-offset, cam.transformY(cellX,cellY)+3);
			RP.drawLine(cam.transformX(cellX,cellY)-offset, cam.transformY(cellX,cellY), cam.transformX(cellX,cellY)-6-offset, cam.transformY(cellX,cellY)-3);
			
			RP.drawLine(cam.transformX(cellX,cellY), cam.transformY(cellX,cellY)+offset, cam.transformX(cellX,cellY)+3, cam.transformY(cellX,cellY)+6+offset);
			RP.drawLine(cam.transformX(cellX,cellY), cam.transformY(cellX,cellY)+offset, cam.transformX(cellX,cellY)-3, cam.transformY(cellX,cellY)+6+offset);
			
			RP.drawLine(cam.transformX(cellX,cellY), cam.transformY(cellX,cellY)-offset, cam.transformX(cellX,cellY)+3, cam.transformY(cellX,cellY)-6-offset);
			RP.drawLine(cam.transformX(cellX,cellY), cam.transformY(cellX,cellY)-offset, cam.transformX(cellX,cellY)-3, cam.transformY(cellX,cellY)-6-offset);
		}
			// Runs in both modes, at the point's screen position.
			RP.drawText(imageData, cam.transformX(cellX,cellY), cam.transformY(cellX,cellY), 1, 0);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("aa");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
