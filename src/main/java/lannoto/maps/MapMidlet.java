package lannoto.maps;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
        J2ME MIDlet for viewing maps.

*/

public class MapMidlet extends FakeMIDlet implements CommandListener
{
    static
    {
        MultiME.classLoaded ("lannoto.maps.g");
    }

    /**
            MIDlet display.

    */

    FakeDisplay display;

    /**
            Map canvas.

    */

    MapCanvas2 canvas;

    /**
            Exit command.

    */

    Command exitCommand = new Command ("Exit", Command.EXIT, 1);

    /**
            Creates and run MIDlet.

    */

    public MapMidlet ()
    {
        display = FakeDisplay.getDisplay (this);
        canvas = new MapCanvas2 (this);
        canvas.addCommand (exitCommand);
        canvas.setCommandListener (this);
        
        // Set last, so shutdown only works once construction has finished. Before that, or after
        // the cleaning routine, instance is null.
        instance = this;
    }

    /**
            Called when app launches.

    */

    protected void startApp ()
    {
        // Showing the canvas loads no tiles. Loading starts only when the canvas starts its
        // loader.
        display.setCurrent (canvas);
    }
    
    /**
            Called on MIDlet pause.

    */

    protected void pauseApp ()
    {
    }
    
    /**
            Called before MIDlet shutdown.

            @param  unconditional           force destroy MIDlet?
    */

    protected void destroyApp (boolean unconditional)
    {
    }

    /**
            Quits the running MIDlet instance.

    */

    public static void shutdown ()
    {
        instance.quit ();
    }

    /**
            Quit MIDlet.

    */

    public void quit ()
    {
        // Runs the app's own teardown before signalling destruction.
        destroyApp (true);
        notifyDestroyed ();
    }
    
    /**
            Called when menu item is clicked.

            @param  command                 selected command
            @param  canvas                  canvas
    */

    public void commandAction (Command command, Displayable canvas)
    {
        // Exit is handled here only when MultiME.previewCommandAction returns false. The view is
        // saved before quitting.
        if (! MultiME.previewCommandAction (this, command, canvas) && command == exitCommand)
        {
            this.canvas.saveState ();
            quit ();
        }
    }

    public static void staticClinitSuperClone ()
    {
        MultiME.classLoaded ("lannoto.maps.g");
    }

    public static void staticSuperCleaningRoutine ()
    {
        instance = null;
    }
    
    static MapMidlet instance;
}
