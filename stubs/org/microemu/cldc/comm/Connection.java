package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for a serial GPS device: MicroEmulator has no comm: protocol and finds this class by
 * its name. "comm:<port>;baudrate=<b>" reads the NMEA sentences shipped as
 * stubs/org/microemu/cldc/comm/<port>.nmea; a port without such a file is not found.
 */
public class Connection implements ConnectionImplementation, StreamConnection {
  private InputStream sentences;

  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
    String port = name.substring("comm:".length()).split(";")[0];
    sentences = Connection.class.getResourceAsStream(port + ".nmea");
    if (sentences == null) {
      throw new ConnectionNotFoundException("no GPS at " + port);
    }
    return this;
  }

  public InputStream openInputStream() {
    return sentences;
  }

  public DataInputStream openDataInputStream() {
    return new DataInputStream(sentences);
  }

  public OutputStream openOutputStream() throws IOException {
    throw new IOException("the GPS only sends");
  }

  public DataOutputStream openDataOutputStream() throws IOException {
    throw new IOException("the GPS only sends");
  }

  public void close() throws IOException {
    sentences.close();
  }
}
