/*
 * A polygon shape that reports one fixed colour value; the ChunkBuffer constructor hands the
 * buffer to PolygonShape, while the no-argument constructor relies on the superclass default
 * constructor.
 */
package unnamed;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  FixedIdLayer  --  A polygon shape drawn in a fixed colour.
//
///////////////////////////////////////////////////////////////////////////////

public final class FixedIdLayer extends PolygonShape
{
    public FixedIdLayer(ChunkBuffer buffer)
    {
        super(buffer);
    }

    public FixedIdLayer()
    {
    }

    /**
     * Returns the same value as getColor, so both colour lookups draw the shape alike.
     */
    public final int getColor2()
    {
        return 0x00A7CC95;
    }

    public final int getColor()
    {
        return 0x00A7CC95;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("o");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static { MultiME.classLoaded("o"); }
}
