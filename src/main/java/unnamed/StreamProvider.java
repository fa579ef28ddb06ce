/*
 * Opens a named stream; StreamedLayer hands it to each child it creates.
 */
package unnamed;

import java.io.InputStream;

public interface StreamProvider {

    InputStream open(String name);
}
