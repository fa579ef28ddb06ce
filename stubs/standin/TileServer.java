package standin;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for map2's tile server: /map/l<L>i<I>.png, a 200x200 PNG showing its level and index,
 * for L 0..3 and I 0..4^L-1; 404 for any other tile.
 */
class TileServer implements StandInServer.Handler {
  private static final Pattern TILE = Pattern.compile("/map/l(\\d+)i(\\d+)\\.png");

  public StandInServer.Response handle(StandInServer.Request request) throws Exception {
    Matcher tile = TILE.matcher(request.path);
    if (!tile.matches()) {
      return null;
    }
    int level = Integer.parseInt(tile.group(1));
    int index = Integer.parseInt(tile.group(2));
    if (level > 3 || index >= 1 << (2 * level)) {
      return StandInServer.Response.status(404);
    }
    Color color = new Color(60 * level, 255 - 3 * index, 40 + 3 * index);
    return new StandInServer.Response("image/png", StandInServer.image("png", 200, 200, color, "l" + level + "i" + index));
  }
}
