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

  public TimeoutWatcher(Thread target, MicroSkyMidlet midlet, int intervalMs)
  {
    super();
    this.target = target;
    this.midlet = midlet;
    this.intervalMs = intervalMs;
  }

  public void run() {
    short state=0;
    while (state==0) {
        try{Thread.sleep(intervalMs);}catch(InterruptedException ex){}
        if (target instanceof GpsReader) {
            GpsReader reader = (GpsReader) target;
            // getReadState itself turns a stale connection into state 3, which is reported here only
            // once because the loop then ends.
            state = reader.getReadState(); // Calls timeout itself
            if (state == 3) { // Timeout
                // the reader is blocked on the port; closing it frees the port and the reader
                try {
                    if (reader.connection != null) reader.connection.close();
                } catch (Exception ex) {
                }
                midlet.applyCoordinates("error", "Timout for Conn "+ reader.connectionUrl + "\nConnect GPS and try again", null);
            }
        } else if (target instanceof ServerRequest) {
            ServerRequest request = (ServerRequest) target;
            state = request.getRequestState(); // Calls already timeout itself
            if (state == 3) { // Timeout
                request.connection = null;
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
