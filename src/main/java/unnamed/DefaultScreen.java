/*
 * A map point whose sprite is a tile sheet shared by every instance and created lazily by the
 * first constructor call.
 */
package unnamed;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  DefaultScreen  --  A map point drawn with a shared tile sheet.
//
///////////////////////////////////////////////////////////////////////////////

public final class DefaultScreen extends MapPoint
{
    public DefaultScreen()
    {
        // Later instances reuse the existing sheet; both reset routines set it to null, so the
        // next construction builds a fresh one.
        if (sheet == null)
        {
            sheet = new ImageTileSheet(2);
        }

        super.setSprite(sheet);
    }

    private static TileSheet sheet = null;

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("w");
        sheet = null;
    }

    public static void staticSuperCleaningRoutine()
    {
        sheet = null;
    }

    static { MultiME.classLoaded("w"); }
}
