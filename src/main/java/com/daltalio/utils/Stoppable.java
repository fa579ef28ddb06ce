package com.daltalio.utils;

import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Base class for tasks that can be stopped.
 */
public abstract class Stoppable extends FakeMIDlet {
    static {
        MultiME.classLoaded("com.daltalio.utils.Stoppable");
    }

    /**
     * Stops the active tasks.
     */
    public abstract void stopTasks();

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("com.daltalio.utils.Stoppable");
    }
    public static void staticSuperCleaningRoutine()
    {
    }
}
