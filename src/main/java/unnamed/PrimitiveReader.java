package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Utility for reading primitive values from a DataInputStream
 * based on a type code.
 */
public final class PrimitiveReader {

    private PrimitiveReader() {
    }

    /**
     * Reads a value from the stream according to the given type code.
     *
     * @param in the input stream
     * @param type type code: 0=unsigned byte, 1=unsigned short,
     *             2=signed byte, 3=signed short, 4=int
     * @return the read value, or 0 for unknown types
     * @throws IOException if an I/O error occurs
     */
    public static final int readValue(DataInputStream in, int type)
            throws IOException {
        switch (type) {
            // Unsigned reads give 0..255 and 0..65535; the signed ones keep their sign when
            // widened to int.
            case 0: return in.readUnsignedByte();
            case 1: return in.readUnsignedShort();
            case 2: return in.readByte();
            case 3: return in.readShort();
            case 4: return in.readInt();
            // An unknown code reads nothing, so the stream is not advanced.
            default: return 0;
        }
    }
}
