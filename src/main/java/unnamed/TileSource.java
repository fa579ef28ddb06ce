package unnamed;

// запрос на загрузку данных
public interface TileSource {
    // адрес для загрузки
    String getUrl();
    void onData(byte[] data);
    /**
     * Called when loading fails. Tile shows the error image, and search results show an error
     * line.
     */
    void onError();
}
