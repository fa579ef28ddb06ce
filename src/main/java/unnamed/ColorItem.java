/*
 * A Polyline whose getColor returns the fixed colour 0x99B3CC; both constructors pass straight
 * through to Polyline.
 */
package unnamed;

import multime.MultiME;

public final class ColorItem extends Polyline
{
	static
	{
		MultiME.classLoaded("ab");
	}
	
	public ColorItem(ChunkBuffer buffer)
	{
		super(buffer);
	}

	public ColorItem()
	{
	  super();
	}
	
	public final int getColor()
	{
		return 0x99B3CC;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ab");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
