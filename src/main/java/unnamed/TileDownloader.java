/*
 * Fetches data on its own thread, which the constructor starts, along one of two paths. With
 * usePost it sends a POST to the url and, when the server gives a positive length, keeps the body
 * as the response string; on an exception it shows an error form whose Exit command ends the
 * MIDlet. Otherwise it downloads one PNG tile, decodes it, stores it in the canvas's current tile
 * slot with its position, and repaints. The status field, set to 1 on success, is what a waiting
 * screen polls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.io.FakeConnector;

/** Downloads map tiles, or posts a request and keeps its response */
public final class TileDownloader implements Runnable, CommandListener {

    /**
     * MultiME class loading hook
     */
    static {
	MultiME.classLoaded("cb");
    }
    /** Current url */
    String url;
    /**
     * 0 while running or after a failed tile download, 1 after success; other threads read it to
     * learn when the work is done.
     */
    public int status = 0;
    map2 midlet;
    MapCanvas2 canvas;
    FakeDisplay display;
    public String response;
    public boolean usePost = false;
    int tileIndex;
    int level;
    int tileX;
    int tileY;
    //Error displayer
    Form errorForm;
    Command mainMenuCommand;
    Command exitCommand;

    /**
     * Constructor
     */
    TileDownloader(map2 midlet,
	    MapCanvas2 canvas,
	    String url,
	    boolean usePost,
	    int tileIndex,
	    int level,
	    int tileX,
	    int tileY) {
	this.midlet = midlet;
	this.canvas = canvas;
	this.display = this.midlet.display;
	this.response = "";
	this.url = url;
	this.tileIndex = tileIndex;
	this.level = level;
	this.tileX = tileX;
	this.tileY = tileY;
	this.usePost = usePost;
	MultiME.out.println(this.url);
	// The thread starts last, after every field is set, so run sees the full state.
	new Thread(this).start();
    }

    /** Runs the thread */
    public final void run() {
	InputStream is = null;
	HttpConnection httpc = null;
	ContentConnection stream = null;
	byte data[] = null;
	if (this.usePost) {
	    try {
		int contentLength = 0;
		httpc = (HttpConnection) FakeConnector.open(this.url);
		// Method and headers are set before openInputStream, since that call sends the request and
		// no later setup is allowed.
		httpc.setRequestMethod(HttpConnection.POST);
		httpc.setRequestProperty("User-Agent",
			"Profile/MIDP-1.0 Configuration/CLDC-1.0");
		httpc.setRequestProperty("Content-Language",
			"en-US");
		is = httpc.openInputStream();
		contentLength = (int) httpc.getLength();
		MultiME.out.println("Length:" + contentLength);
		// getLength gives -1 when the server sends no length; then nothing is read, response stays
		// empty and status stays 0.
		if (contentLength > 0) {
		    data = new byte[contentLength];
		    // readFully blocks for exactly contentLength bytes and throws if the stream ends
		    // sooner, which leads to the error form.
		    new DataInputStream(is).readFully(data);
		    this.response = new String(data);
		    this.status = 1;
		    MultiME.out.println("Response:" + this.response);
		}
		if (is != null) {
		    is.close();
		}
		if (httpc != null) {
		    httpc.close();
		}
		// Returning here, and again at the end of the catch block, keeps a POST request from
		// falling through into the tile download.
		return;
	    } catch (Exception e) {
		// Status stays 0 on this path; the form's commands go to commandAction, which acts only on
		// Exit.
		this.errorForm = new Form("Error");
		this.mainMenuCommand = new Command("MainMenu",
			Command.OK,
			0);
		this.exitCommand = new Command("Exit",
			Command.EXIT,
			0);
		this.errorForm.addCommand(this.exitCommand);
		this.errorForm.addCommand(this.mainMenuCommand);
		this.errorForm.setCommandListener(this);
		this.errorForm.append("Sorry GPRS not available.");
		this.display.setCurrent(this.errorForm);
		MultiME.out.println(e);
		try {
		    if (is != null) {
			is.close();
		    }
		    if (httpc != null) {
			httpc.close();
		    }
		} catch (IOException closing) {
		}
	    }
	    return;
	}
	try {
	    // Example: level 3 and tileIndex 12 give url + "l3i12.png".
	    String tileUrl = url + "l" + level + "i" + tileIndex + ".png";
	    stream = (ContentConnection) FakeConnector.open(tileUrl);
	    MultiME.out.println("cooneected");
	    DataInputStream dis = stream.openDataInputStream();
	    is = dis;
	    int ch;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // Reads byte by byte until end of stream, so a tile needs no known length.
	    while ((ch = dis.read()) != -1) {
		bos.write(ch);
	    }
	    data = bos.toByteArray();
	    MultiME.out.println("read");
	    // The image goes into the current tile slot at index pendingLoads, which is then advanced;
	    // an index past either array, or bytes that do not decode, end in the catch block with
	    // status 0.
	    this.canvas.tiles[this.canvas.tileCount].images[this.canvas.pendingLoads++] = Image.createImage(data,
		    0,
		    data.length);
	    this.canvas.tiles[this.canvas.tileCount].pixelX = this.tileX;
	    this.canvas.tiles[this.canvas.tileCount].pixelY = this.tileY;
	    this.canvas.tiles[this.canvas.tileCount].level = this.level;
	    this.canvas.tiles[this.canvas.tileCount].index = this.tileIndex;
	    MultiME.out.println("in httpClient:"
		    + "arrCount" + this.canvas.tileCount
		    + ",x:" + this.canvas.tiles[this.canvas.tileCount].pixelX
		    + ",y:" + this.canvas.tiles[this.canvas.tileCount].pixelY
		    + ",level:" + this.canvas.tiles[this.canvas.tileCount].level
		    + ",index:" + this.canvas.tiles[this.canvas.tileCount].index);
	    // tileCount moves on only after the slot is filled, so the next download writes to a fresh
	    // slot.
	    this.canvas.tileCount++;
	    MultiME.out.println("made");
	    this.canvas.ready = true;
	    this.canvas.loading = false;
	    this.status = 1;
	    // serviceRepaints blocks until the queued repaint is painted, so the new tile shows before
	    // this thread goes on.
	    this.canvas.repaint();
	    this.canvas.serviceRepaints();
	} catch (Exception e) {
	    this.status = 0;
	    MultiME.out.println("exception is " + e.toString());
	}
	// Runs after both success and failure, so loading never stays true once a tile attempt ends,
	// and the tile's stream and connection are closed.
	this.canvas.loading = false;
	try {
	    if (is != null) {
		is.close();
	    }
	    if (stream != null) {
		stream.close();
	    }
	} catch (IOException e) {
	}
    }

    /**
     * Invoked by mobile device UI on a command action
     */
    public final void commandAction(Command source,
	    Displayable displayable) {
	if (!MultiME.previewCommandAction(this,
		source,
		displayable)) {
	    if (source == this.exitCommand) {
		this.midlet.notifyDestroyed();
	    }
	}
    }

    /** MultiME hook: repeats the static initialization */
    public static void staticClinitSuperClone() {
	MultiME.classLoaded("cb");
    }

    /** MultiME hook: clears static state */
    public static void staticSuperCleaningRoutine() {
    }
}
