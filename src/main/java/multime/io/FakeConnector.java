package multime.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The apps' Connector: opens the connection through the host's own Connector.
 */
public class FakeConnector {
  public static Connection open(String name) throws IOException {
    return Connector.open(name);
  }
}
