/*
 * A Polyline subclass that adds nothing; both constructors delegate to Polyline, and the static
 * hooks only call MultiME.classLoaded.
 */
package unnamed;

import multime.MultiME;

public final class SimpleItem extends Polyline
{
	static
	{
		MultiME.classLoaded("a");
	}
	
	public SimpleItem(ChunkBuffer buffer)
	{
		super(buffer);
	}

	public SimpleItem()
	{
	  super();
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("a");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
