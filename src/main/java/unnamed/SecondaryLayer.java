/*
 * A polyline with a fixed colour value; the ChunkBuffer constructor passes the data to Polyline,
 * and the no-argument one relies on the superclass default constructor.
 */
package unnamed;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  SecondaryLayer  --  A polyline drawn in a fixed colour.
//
///////////////////////////////////////////////////////////////////////////////

public final class SecondaryLayer extends Polyline
{
    public SecondaryLayer(ChunkBuffer data)
    {
        super(data);
    }

    public SecondaryLayer()
    {
    }

    /**
     * Only this colour getter is overridden here.
     */
    public final int getColor()
    {
        return 0x009A948A;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("s");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static { MultiME.classLoaded("s"); }
}
