package multime.misc;

/**
 * The key handlers of a canvas that MultiME.globalKey* hand the keys on to.
 */
public interface PublicKeys {
  void __keyPressed(int keyCode);

  void __keyReleased(int keyCode);

  void __keyRepeated(int keyCode);
}
