/*
 * Runs one request on its own thread: run() calls buildRequest(), which fills the URL and body
 * from the midlet's fields through initRequest(), addParam() and urlEncode(), then POSTs the body
 * and reads the reply. The data goes to midlet.handleResponse() on success, or an error text to
 * midlet.showError() on failure. The state field is shared between this thread and the caller
 * polling getRequestState(); it leaves 0 only once, so the first of success, failure or timeout
 * wins. A session cookie is kept in a static field shared by all requests.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

import multime.MultiME;
import multime.io.FakeConnector;

/**
 * Background thread that posts one form-encoded request, reads the whole response and passes it to
 * the midlet. The caller polls getRequestState() to see whether the request succeeded, failed or timed
 * out.
 */
public class ServerRequest extends Thread {
    static {
        MultiME.classLoaded("dc");
    }
    
    /**
     * Incremented by each constructor call; both static routines reset it to 0.
     */
    static int instances = 0;
    /**
     * Only the name=value part of the last Set-Cookie header; shared by every request and sent
     * with the next one.
     */
    static String cookie = null;

    MicroSkyMidlet midlet;

    StringBuffer body;
    StringBuffer url;

    HttpConnection connection;
    InputStream input;
    OutputStream output;

    /**
     * Set at construction and again when run() starts, so once running the 30 s timeout counts
     * from thread start.
     */
    long startTime;

    short state = 0; // 0-performing, 1-success, 2-failure, 3-timeout

    public ServerRequest(MicroSkyMidlet midlet) {
        instances++;
        this.midlet = midlet;
        startTime = System.currentTimeMillis();
    }

    /**
     * The timeout is only detected when polled: with state still 0 and more than 30000 ms elapsed,
     * the state becomes 3 and the reading loops in run() stop at their next check.
     */
    public short getRequestState() {
        // timeout
        if ((state == 0) && (System.currentTimeMillis() - startTime > 30000)) {
            // did not finished yet && it has been some time
            state = 3;
        }
        return state;
    }

    public void run() {
        // Progress marker: 0 while building, 1 from connecting through the response code, 2 while
        // reading; only stage 1 adds the server URL to an error message.
        int stage = 0;
        try {
            startTime = System.currentTimeMillis();

            buildRequest();

            stage = 1;
            connection = (HttpConnection) FakeConnector.open(url.toString());

            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }

            // the request body is written before the response is read
            output = connection.openOutputStream();
            // The body starts with '&' since addParam puts one before every pair.
            output.write(body.toString().getBytes());

            int rc = connection.getResponseCode();
            // Any other code fails the request; since stage is still 1, a 404 is shown as "Could
            // not connect <server>; RC=404".
            if (rc != 200) {
                throw new IOException("RC=" + Integer.toString(rc));
            }

            stage = 2;
            input = connection.openDataInputStream();

            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // keep only the name=value part of the cookie
                int semicolon = setCookie.indexOf(';');
                // For "id=42; Path=/" the stored cookie is "id=42".
                cookie = semicolon < 0 ? setCookie : setCookie.substring(0, semicolon);
            }

            // -1 when the server sends no length
            int contentLength = (int) connection.getLength();

            byte[] data;

            if (contentLength == -1) {
                // unknown content length
                ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
                int ch;
                // The state check lets a timeout set by getRequestState() end the read at the next byte.
                while (state == 0 && (ch = input.read()) != -1) {
                    tempOutput.write(ch);
                }
                data = tempOutput.toByteArray();
            } else {
                // Known length: reads chunks into a buffer of exactly that size; a stream that
                // ends early leaves readBytes short, which is reported as "Wrong transfer size".
                data = new byte[contentLength];
                int readBytes = 0;
                while (readBytes != contentLength && state == 0) {
                    int newBytes = input.read(data, readBytes, contentLength - readBytes);
                    if (newBytes == -1) {
                        break;
                    }
                    readBytes += newBytes;
                }
                if (state == 0 && readBytes != contentLength) {
                    throw new RuntimeException("Wrong transfer size");
                }
            }

            // A timed-out request never delivers its data; the response is handled on this
            // background thread.
            if (state == 0) {
                state = 1;
                midlet.handleResponse(data);
            }
        } catch (Exception e) {
            // Errors after a timeout are dropped without a message.
            if (state == 0) {
                state = 2;
                String errorMessage = e.getMessage();
                if (stage == 1) {
                    errorMessage = "Could not connect " + midlet.buildServerUrl() + "; " + errorMessage;
                }
                midlet.showError(midlet.screenId, errorMessage);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Chooses parameters by midlet.lastScreenId: screen 1 sends the typed user name and password,
     * screen 2 only the stored user, any other screen the stored user, canvas size and redraw flag
     * plus screen-specific extras. initRequest() must run first because it creates body.
     */
    private void buildRequest() {
        if (midlet.lastScreenId == 1) {
            initRequest(midlet.userField.getString());
            addParam("u", urlEncode(midlet.userField.getString()));
            addParam("p", urlEncode(midlet.passwordField.getString()));
        } else if (midlet.lastScreenId == 2) {
            initRequest(RecordDb.getUser());
            addParam("u", urlEncode(RecordDb.getUser()));
        } else {
            // other screens
            initRequest(RecordDb.getUser());
            addParam("u", urlEncode(RecordDb.getUser()));
            addParam("w", urlEncode(Integer.toString(midlet.canvasWidth)));
            addParam("h", urlEncode(Integer.toString(midlet.canvasHeight)));

            addParam("f", urlEncode(String.valueOf(midlet.redrawNeeded)));

            // View settings are only sent when no redraw is flagged.
            if (!midlet.redrawNeeded) {
                addParam("z", urlEncode(Integer.toString(midlet.zoom)));
                addParam("HL", urlEncode(Integer.toString(midlet.hoursLater)));
                addParam("SL", urlEncode(Integer.toString(midlet.selectedLocation)));
                addParam("SV", urlEncode(Integer.toString(midlet.starMag)));
                // optionSelected is read with the same index, so it must be at least as long as
                // optionIndexes; index value 3 gives the key "SB3".
                for (int i = 0; i < midlet.optionIndexes.length; i++) {
                    addParam("SB" + midlet.optionIndexes[i], urlEncode(String.valueOf(midlet.optionSelected[i])));
                }
                addParam("cs", urlEncode(Integer.toString(midlet.colorScheme)));
                addParam("SM", urlEncode(Integer.toString(midlet.objectMagLimit)));
                addParam("GS", urlEncode(Integer.toString(midlet.greyScale)));
                addParam("SE", urlEncode(Integer.toString(midlet.selectedObjectId)));
                addParam("MI", urlEncode(Integer.toString(midlet.locationOffsets[3])));
                addParam("LT", urlEncode(midlet.formatCoordinate(midlet.latHemisphere, midlet.latParts)));
                addParam("LN", urlEncode(midlet.formatCoordinate(midlet.lonHemisphere, midlet.lonParts)));
                addParam("TZ", urlEncode(Integer.toString(midlet.timezone)));
            }

            // Screens 4 and 5 add the canvas position, 7 the selected object, 6 the selected item,
            // 9 the selected direction.
            if (midlet.lastScreenId == 5 || midlet.lastScreenId == 4) {
                addParam("x", urlEncode(Integer.toString(midlet.skyCanvas.posX)));
                addParam("y", urlEncode(Integer.toString(midlet.skyCanvas.posY)));
            } else if (midlet.lastScreenId == 7) {
                addParam("o", urlEncode(midlet.selectedObject));
            } else if (midlet.lastScreenId == 6) {
                addParam("c", urlEncode(midlet.selectedItem));
            } else if (midlet.lastScreenId == 9) {
                addParam("a", urlEncode(midlet.selectedDirection));
            }
        }
    }

    /**
     * Builds the URL from the server URL, a fixed path and the encoded user, so user "a b" gives
     * ".../image/a+b/Mobile_1.png". It replaces body, dropping pairs added before, then adds the
     * screen id, version and platform name.
     */
    void initRequest(String user) {
        url = new StringBuffer();
        url.append(midlet.buildServerUrl());
        url.append("/skyserver/midlet/image/");
        url.append(urlEncode(user));
        url.append('/');
        url.append("Mobile_1.png");

        body = new StringBuffer();
        addParam("s", urlEncode(Short.toString(midlet.lastScreenId)));
        addParam("v", urlEncode("2.1.0"));
        addParam("pf", urlEncode(midlet.platformName));
    }

    /**
     * Values are appended as given, so callers pass them through urlEncode first.
     */
    void addParam(String key, String value) {
        body.append('&');
        body.append(key);
        body.append('=');
        body.append(value);
    }

    /**
     * Marks by character code 0..255 which characters urlEncode copies unchanged.
     */
    static boolean[] unreservedChars = new boolean[256];

    static {
        for (int ch = 'a'; ch <= 'z'; ch++) {
            unreservedChars[ch] = true;
        }

        for (int ch = 'A'; ch <= 'Z'; ch++) {
            unreservedChars[ch] = true;
        }

        for (int ch = '0'; ch <= '9'; ch++) {
            unreservedChars[ch] = true;
        }

        unreservedChars[' '] = true;
        unreservedChars['-'] = true;
        unreservedChars['_'] = true;
        unreservedChars['.'] = true;
        unreservedChars['*'] = true;
    }

    /**
     * Encodes character by character; e.g. "a b&c" becomes "a+b%26c".
     */
    static String urlEncode(String in) {
        StringBuffer outBuffer = new StringBuffer(in.length() * 2);
        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);
            outBuffer.append(encodeChar(ch));
        }
        return outBuffer.toString();
    }

    static String encodeChar(char ch) {
        String retVal;
        if (unreservedChars[ch]) {
            if (ch == ' ') {
                retVal = "+";
            } else {
                retVal = "" + ch;
            }
        } else {
            // Shifting into the high byte of a char and back keeps only the low 8 bits, so '&'
            // stays 0x26 and becomes "%26".
            ch = (char) (((char) (ch << 8)) >>> 8);
            String hexString = Integer.toHexString(ch).toUpperCase();
            // Single hex digits are padded, so a newline (10) becomes "%0A".
            if (hexString.length() < 2) {
                retVal = "%0" + hexString;
            } else {
                retVal = "%" + hexString;
            }
        }
        return retVal;
    }

    /**
     * Restores every static field to what the static initializers produce, rebuilding the
     * character table the same way.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dc");
        instances = 0;
        cookie = null;
        unreservedChars = new boolean[256];
        for (int ch = 'a'; ch <= 'z'; ch++) {
            unreservedChars[ch] = true;
        }

        for (int ch = 'A'; ch <= 'Z'; ch++) {
            unreservedChars[ch] = true;
        }

        for (int ch = '0'; ch <= '9'; ch++) {
            unreservedChars[ch] = true;
        }

        unreservedChars[' '] = true;
        unreservedChars['-'] = true;
        unreservedChars['_'] = true;
        unreservedChars['.'] = true;
        unreservedChars['*'] = true;
    }

    /**
     * Leaves unreservedChars null, so urlEncode cannot run until staticClinitSuperClone() rebuilds
     * it.
     */
    public static void staticSuperCleaningRoutine() {
        instances = 0;
        cookie = null;
        unreservedChars = null;
    }
}
