package unnamed;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  MapConfig  --  Special configuration variables for different
//   versions of this app.
//
///////////////////////////////////////////////////////////////////////////////

public final class MapConfig
{
    /**
     * Get a configuration value by key; empty for unknown keys.
     */

    public static String getConfigValue(String key)
    {
        // key must not be null. Keys match exactly and case-sensitively, and an unknown key yields
        // an empty string, never null.
        if (key.equals("mapfile")) { return "l.map"; }
        if (key.equals("publicity")) { return "p.map"; }
        if (key.equals("homeURL")) { return "http://www.mapviewer.example/v1/london/"; }
        if (key.equals("splashMap")) { return "s.map"; }
        return "";
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("x");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static { MultiME.classLoaded("x"); }
}
