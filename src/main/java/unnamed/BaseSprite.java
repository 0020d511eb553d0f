/*
 * Decodes packed cell references against the table from getTable. Bits 12–15 pick a row and the
 * low 12 bits a column, and bits 16–23 equal to 255 mark a direct reference. resolveIndex feeds
 * lookupIndex and describe, while getCellData reads raw cell records.
 */
package unnamed;

/**
 * Entity that resolves packed cell references against its tile table.
 */

public abstract class BaseSprite extends BaseEntity { 

    public final int resolveIndex(int tileIndex) {
        if (!isIndirect(tileIndex)) {
            TileMap map = getTable();
            return map.getTargetIndex((tileIndex & 0xF000) >> 12, (tileIndex & 4095));
        }
        TileMap map = getTable();
        int target = map.getTargetIndex((tileIndex & 0xF000) >> 12, (tileIndex & 4095));
        // An indirect reference takes one more hop through getTileAt at (0, 0).
        return getTable().getTileAt(target, 0, 0);
    }

    public final int[] getCellData(int tileIndex) {
        TileLayer map = getTable();
        int x = (tileIndex & 4095);
        int y = ((tileIndex & 0xF000) >> 12);

        if (x < 0 || y < 0) {
            return null;
        }

        short[] data = map.getData();

        // Word 6 of the row's 8-word record points at its 4-word cells
        int dataIndex = data[3 + (y << 3) + 6] + (x << 2);

        int t = data[dataIndex];

        // A first word above -2 means no data. From -16383 to -2 it names a record directly, so t
        // = -5 gives record 3 at 3 + 24 = 27; from -16384 down it encodes -16384 - t, resolved
        // through getTileAt.
        if (t > -2) {
            return null;
        } else {
            int[] ret = new int[4];
            ret[0] = data[dataIndex + 1];
            ret[1] = data[dataIndex + 2];
            if (t > -16384) {
                int ptr = 3 + ((-2 - t) << 3);
                ret[2] = data[ptr + 2];
                ret[3] = data[ptr + 3];

            } else {
                t = -16384 - t;
                t = map.getTileAt(t, 0, 0);
                
                int ptr = 3 + (t << 3);
                ret[2] = data[ptr + 2];
                ret[3] = data[ptr + 3];
            }
            return ret;
        }


    }

    public abstract TileLayer getTable();

    static int packCell(int t, int param, int mode, int tileIndex) {
        // Bit 24 is always set; param 255, mode 2 and index 5 pack to 0x01FF2005, which isIndirect
        // reports as direct.
        return ((1 << 24) & ~0xFFFFFF) | ((param << 16) & 16711680) | ((mode << 12) & 61440) | (tileIndex & 4095);

    }

    public static boolean isIndirect(int t) {
        if (((t >> 16) & 255) != 255) {
            return true;
        }
        return false;
    }

    public final int lookupIndex(int t) {
        return getTable().getCellFlags(resolveIndex(t));
    }

    public final String describe(int tileIndex) {
        int id = -1;
        int resolved = resolveIndex(tileIndex);
        if ((id = getTable().getCellFlags(resolved)) != -1) {
            return new String(Storage.getString(id));
        }

        // With no string id, falls back to a label built from the column part.
        return "Object " + (tileIndex & 4095);
    }
}
