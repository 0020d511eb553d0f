/*
 * Reads a packed binary file into a static table of short arrays, one per entry, each holding
 * variable-sized nodes laid back to back. Each node's 24-slot head is filled through
 * AnimationLookup. Its type flags then pick which extra fields follow and how far to advance to
 * the next node. Failures are swallowed, which leaves the table in whatever state parsing had
 * reached. unload clears the table together with the widget tree state.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Static class that parses binary .uspac resource files into
 * a table of packed short entries.
 */
public final class ObjectTable {

    private ObjectTable() {
    }
    /**
     * Holds the first byte of the last file loaded.
     */
    static int version;
    static short[][] table;

    /**
     * Loads and parses a .uspac resource file into the table.
     * The file begins with a version byte followed by the entry count.
     */
    public static void load(String path) {
        try {
            DataInputStream in = ResourceLoader.openStream(path);
            try {
                ObjectTable.version = in.read();
                // The count comes from read(), a single unsigned byte, so a file holds at most 255
                // entries.
                ObjectTable.table = new short[in.read()][];

                for (int i = 0; i < ObjectTable.table.length; i++) {
                    // A short ahead of each entry's length is read and dropped.
                    in.readShort();
                    short[] entry = ObjectTable.table[i] = new short[in.readShort()];
                    int pos = 0;

                    entry[8] = -1;

                    do {
                        short rawFlags = in.readShort();
                        AnimationLookup.initNode(entry, pos, rawFlags, in.readShort(), (short) in.read());
                        entry[pos + 23] = (short) in.readByte();

                        byte valueKind = in.readByte();
                        char[] text = null;
                        // Kinds 0 and -3 carry no string id. Every other kind is followed by a
                        // four-byte id that Storage resolves.
                        if (valueKind != 0 && valueKind != -3) {
                            text = Storage.getString(in.readInt());
                        }
                        AnimationLookup.setAttr(entry, pos, text, valueKind);

                        valueKind = in.readByte();
                        char[] secondaryText = null;
                        if (valueKind != 0 && valueKind != -3) {
                            secondaryText = Storage.getString(in.readInt());
                        }
                        AnimationLookup.setAux(entry, pos, secondaryText, valueKind);

                        // A node whose flags match none of the cases advances by the bare 24-slot
                        // head.
                        int entrySize = 24;
                        // Walk rawFlags from its highest 3-bit group down; each step
                        // switches on all bits above the current position.
                        int flagBit = 0;
                        while (rawFlags >>> flagBit != 0) {
                            flagBit += 3;
                        }
                        flagBit -= 3;
                        // Example with rawFlags 25 (binary 11001): the search above stops at
                        // flagBit 6. The loop first switches on 25 >>> 3 = 3, a labelled node of
                        // size 29. It then switches on 25 itself, which stores one byte at slot 29
                        // and makes the size 32. The last matching case wins.
                        do {
                            switch (rawFlags >>> flagBit) {
                                case 1:
                                    // Here the node size comes from the file rather than from a
                                    // fixed layout.
                                    entrySize = in.readShort();
                                    break;
                                case 25: {
                                    int byteVal = in.read();
                                    ObjectTable.table[i][pos + 29] = (short) byteVal;
                                    entrySize = 32;
                                    break;
                                }
                                case 2: {
                                    ObjectTable.table[i][pos + 24] = (short) in.read();
                                    int count = in.read();
                                    ObjectTable.table[i][pos + 25] = (short) count;
                                    for (int j = 0; j < count; j++) {
                                        ItemLayout.setChildIndex(ObjectTable.table[i], pos, j, in.readShort());
                                    }
                                    // The node grows by one slot per child read, so count 3 gives
                                    // 32.
                                    entrySize = 29 + count;
                                    break;
                                }
                                case 4: {
                                    int low = in.read();
                                    int high = in.read();
                                    // The two bytes combine low byte first: 0x34 then 0x12 gives
                                    // 0x1234. The cast to short makes values above 32767 negative.
                                    ObjectTable.table[i][pos + 25] = (short) (low | high << 8);
                                    ObjectTable.table[i][pos + 24] = -1;
                                    entrySize = 26;
                                    break;
                                }
                                case 3: {
                                    entrySize = 29;
                                    ObjectTable.table[i][pos + 28] = -1;
                                    ObjectTable.table[i][pos + 24] = -1;
                                    ObjectTable.table[i][pos + 25] = -1;
                                    ItemRenderer.setLabel(ObjectTable.table[i], pos, Storage.getString(in.readInt()));
                                    ItemRenderer.setAlignment(ObjectTable.table[i], pos, in.readShort());
                                    break;
                                }
                            }
                            flagBit -= 3;
                        } while (flagBit >= 0);

                        // Nodes repeat until pos reaches or passes the entry length.
                        pos += entrySize;
                    } while (pos < ObjectTable.table[i].length);
                }
            } finally {
                // The stream closes on success and on failure alike.
                in.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unloads the table and resets the widget tree state.
     */
    public static void unload() {
        // The widget tree is unloaded before the table is dropped, and reset after.
        WidgetTree.unload();
        ObjectTable.table = null;
        WidgetTree.reset();
    }
}
