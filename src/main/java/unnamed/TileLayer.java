/*
 * Tile map built from tile data and sprite images only.
 */
package unnamed;

public final class TileLayer extends TileMap {

  TileLayer(short[] data, int[] animated, ImageSprite[] tiles) {
    super((short[])data, (int[]) null, (ImageSprite[])tiles);
  }
}
