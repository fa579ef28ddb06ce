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
        // The first instance creates the tile sheet and all later ones share it. After the statics
        // are reset to null, the next instance creates it anew.
        if (menu == null)
        {
            menu = new ImageTileSheet(2);
        }

        super.setSprite(menu);
    }

    private static TileSheet menu = null;

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("w");
        menu = null;
    }

    public static void staticSuperCleaningRoutine()
    {
        menu = null;
    }

    static { MultiME.classLoaded("w"); }
}
