package unnamed;

import multime.MultiME;

/**
 * Watcher thread that sleeps intervalMs, then polls the target until its state leaves 0. With a
 * null target it drives progress until progressState is nonzero.
 */
public class TimeoutWatcher
  extends Thread
{
  MicroSkyMidlet midlet;
  Thread target;
  int intervalMs;

  static {
    MultiME.classLoaded("da");
  }

  public TimeoutWatcher(Thread t, MicroSkyMidlet m, int i)
  {
    super();
    target = t;
    midlet = m;
    intervalMs = i;
  }

  public void run() {
    short state=0;
    while (state==0) {
        try{Thread.sleep(intervalMs);}catch(InterruptedException ex){}
        if (target instanceof GpsReader) {
            GpsReader t = (GpsReader) target;
            // getReadState itself turns a stale connection into state 3, which is reported here only
            // once because the loop then ends.
            state = t.getReadState(); // Calls timeout itself
            if (state == 3) { // Timeout
                // the reader is blocked on the port; closing it frees the port and the reader
                try {
                    if (t.connection != null) t.connection.close();
                } catch (Exception ex) {
                }
                midlet.applyCoordinates("error", "Timout for Conn "+ t.connectionUrl + "\nConnect GPS and try again", null);
            }
        } else if (target instanceof ServerRequest) {
            ServerRequest t = (ServerRequest) target;
            state = t.getRequestState(); // Calls already timeout itself
            if (state == 3) { // Timeout
                t.connection = null;
                midlet.showError(midlet.screenId, "Timout for Host " + midlet.buildServerUrl() + "\ncheck MainSettings and your Web Profile");
            }
        } else if (target == null) {
            midlet.advanceProgress();
            state = midlet.progressState;
        }
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("da");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
