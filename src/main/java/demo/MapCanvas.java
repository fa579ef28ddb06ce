package demo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Handles the actual painting and user interaction for the map.
 */
class MapCanvas extends Canvas implements PublicKeys {

    /** The MIDlet that owns this Canvas. */
    DemoMidLet midlet;

    static {
        MultiME.classLoaded("demo.d");
    }

    /** Called when the MIDlet is destroyed; does nothing. */
    void refresh() {
    }

    /** Creates the Canvas for the given MIDlet. */
    MapCanvas(DemoMidLet midlet) {
        this.midlet = midlet;
    }

    /** Paints the map. */
    protected void paint(Graphics g) {
        midlet.mapEngine.paint(g);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("demo.d");
    }

    /**
     * Called when a key is pressed by the user. Responds to the navigation
     * pad, the game keys and the '#', '*' and '0' keys.
     */
    public void __keyPressed(int keyCode) {
        int action;
        int drawn = 1;

        // Map the key to its game action
        action = getGameAction(keyCode);

        // If the jump flag is set, the direction keys act as game keys once
        if (RouteMap.jumpPending == 1) {
            RouteMap.jumpPending = 0;
            switch (action) {
                case UP:
                    action = GAME_B;
                    break;
                case DOWN:
                    action = GAME_C;
                    break;
                case LEFT:
                    action = GAME_A;
                    break;
                case RIGHT:
                    action = GAME_D;
                    break;
            }
        }

        switch (action) {
            case FIRE:
                midlet.mapEngine.zoomLevel = (midlet.mapEngine.zoomLevel == 1) ? 4 : (midlet.mapEngine.zoomLevel < 8 ? midlet.mapEngine.zoomLevel * 2 : 1);
                drawn = 0;
                break;
            case GAME_B:
                drawn = midlet.mapEngine.moveToNearest(3);
                break;
            case GAME_C:
                drawn = midlet.mapEngine.moveToNearest(2);
                break;
            case GAME_A:
                drawn = midlet.mapEngine.moveToNearest(1);
                break;
            case GAME_D:
                drawn = midlet.mapEngine.moveToNearest(4);
                break;

            case UP:
                drawn = midlet.mapEngine.moveAlongPath(4);
                break;
            case RIGHT:
                drawn = midlet.mapEngine.moveAlongPath(3);
                break;
            case LEFT:
                drawn = midlet.mapEngine.moveAlongPath(1);
                break;
            case DOWN:
                drawn = midlet.mapEngine.moveAlongPath(2);
                break;


            case 0:
                // No game action, so check the plain keys instead
                switch (keyCode) {
                    case '#':
                       drawn = 0;
                       break;
                    case '*':
                    drawn = 0;
                    midlet.mapEngine.solved=1;
                        break;
                    case '0':
                    drawn = 0;
                    midlet.mapEngine.saveStart();
                        break;
                }
                break;

            default:
                return;
        }
        
        if (drawn == 0)
            repaint();
            
   }


    public void __keyRepeated(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
            __keyPressed(keyCode);
                break;
        }

    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
