/*
 * Resolves a resource name to bytes or an image, trying pak archives first and then ordinary
 * resource loading. The name is looked up in an embedded table of "name?digits?" pairs, and
 * findSignature cuts out the "?digits?" part. parseSignature packs that part into an int holding
 * an archive number and a record number. readPak then walks that archive's length-prefixed records
 * to the wanted one. Any miss or read failure along the way falls back to ResourceLoader under the
 * original name.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource loader with .pak archive support.
 * Verifies resource names against a signature table before loading.
 */
public final class PakLoader {
    /**
     * Reads a resource as a byte array.
     * Checks signature to determine if resource is in a .pak archive.
     */
    public static byte[] readResource(String name) {
        // When the name is absent, findSignature hands back the name itself. Its first character
        // is not '?', so parseSignature yields -1 and the archive is skipped.
        int sig = parseSignature(findSignature(name,
            "/location6.png?12?/location2.png?14?/scene9Obj2.png?38?/theme.mid?70?/clickfailed.wav?78?/scene5Obj3.png?47?/founditem.wav?77?/chapterdeco.uspac?16?/scene8obj2.png?68?/scene1.uspac?24?/scene3obj5.png?31?/scene7Obj2.png?62?/scene4.uspac?43?/chapter1.mid?72?/scene1bkg.png?20?/scene3.uspac?36?/scene6.uspac?53?/scene2.uspac?28?/scene5.uspac?49?/scene8.uspac?69?/cursor.uspac?04?/scene7.uspac?65?/location5.png?11?/scene9.uspac?39?/scene6obj2.png?52?/scene2bkg.png?25?/menuparts.png?05?/scene5obj4.png?48?/cursoranim.png?03?/location1.png?01?/scene9Obj1.png?37?/scene3bkg.png?30?/scene5Obj2.png?46?/scene1Obj3.png?23?/scene4bkg.png?40?/scene8obj1.png?67?/scene4obj2.png?42?/scenecompleted.mid?74?/scene7Obj1.png?61?/location4.png?10?/scene3Obj2.png?33?/scenefailed.mid?75?/scene5bkg.png?44?/scene6obj1.png?51?/storycomplete.mid?76?/scene2obj2.png?27?/scene6bkg.png?50?/scene5Ob1.png?45?/location0.png?00?/scene1Obj2.png?22?/scene7Obj4.png?64?/scene7bkg.png?60?/location7.png?13?/scene4obj1.png?41?/sceneselect.mid?71?/scene8bkg.png?66?/location3.png?02?/scene3Obj1.png?32?/scene9Obj3.png?35?/menuparts.uspac?06?/combineitems.wav?79?/scene2obj1.png?26?/arrow.png?15?/scene1Obj1.png?21?/scene3obj6.png?34?/chapter2.mid?73?/scene7Obj3.png?63?"));
        if (sig != -1) {
            // readPak returns null on any read error, which also routes to the plain loader below.
            byte[] result = readPak(sig);
            if (result != null) {
                return result;
            }
        }
        return ResourceLoader.readBytes(name);
    }

    /**
     * Loads an image resource.
     * Checks signature to determine if resource is in a .pak archive.
     */
    public static Image readImage(String name) {
        int sig = parseSignature(findSignature(name,
            "/location6.png?12?/location2.png?14?/scene9Obj2.png?38?/theme.mid?70?/clickfailed.wav?78?/scene5Obj3.png?47?/founditem.wav?77?/chapterdeco.uspac?16?/scene8obj2.png?68?/scene1.uspac?24?/scene3obj5.png?31?/scene7Obj2.png?62?/scene4.uspac?43?/chapter1.mid?72?/scene1bkg.png?20?/scene3.uspac?36?/scene6.uspac?53?/scene2.uspac?28?/scene5.uspac?49?/scene8.uspac?69?/cursor.uspac?04?/scene7.uspac?65?/location5.png?11?/scene9.uspac?39?/scene6obj2.png?52?/scene2bkg.png?25?/menuparts.png?05?/scene5obj4.png?48?/cursoranim.png?03?/location1.png?01?/scene9Obj1.png?37?/scene3bkg.png?30?/scene5Obj2.png?46?/scene1Obj3.png?23?/scene4bkg.png?40?/scene8obj1.png?67?/scene4obj2.png?42?/scenecompleted.mid?74?/scene7Obj1.png?61?/location4.png?10?/scene3Obj2.png?33?/scenefailed.mid?75?/scene5bkg.png?44?/scene6obj1.png?51?/storycomplete.mid?76?/scene2obj2.png?27?/scene6bkg.png?50?/scene5Ob1.png?45?/location0.png?00?/scene1Obj2.png?22?/scene7Obj4.png?64?/scene7bkg.png?60?/location7.png?13?/scene4obj1.png?41?/sceneselect.mid?71?/scene8bkg.png?66?/location3.png?02?/scene3Obj1.png?32?/scene9Obj3.png?35?/menuparts.uspac?06?/combineitems.wav?79?/scene2obj1.png?26?/arrow.png?15?/scene1Obj1.png?21?/scene3obj6.png?34?/chapter2.mid?73?/scene7Obj3.png?63?"));
        if (sig != -1) {
            byte[] data = readPak(sig);
            if (data != null) {
                // Archive bytes are decoded as an image in full, and a decoding failure is not
                // caught here.
                return Image.createImage(data, 0, data.length);
            }
        }
        return ResourceLoader.loadImage(name);
    }

    /**
     * Reads a specific entry from a .pak archive.
     * Signature encodes: high 16 bits = entry index, low 16 bits = pak file index.
     */
    public static byte[] readPak(int sig) {
        int pakIndex = sig & 0xFFFF;
        int recordOffset = sig >>> 16;

        byte[] result = null;
        try {
            DataInputStream stream = ResourceLoader.openStream(
                new StringBuffer().append("/").append(pakIndex).append(".pak").toString());
            try {
                int recordNum = -1;
                int recordSize = 0;
                // Each record is an int length followed by that many bytes. skip may cover fewer
                // bytes than asked, so the loop keeps skipping until nothing remains before
                // reading the next length. For record 2, records 0 and 1 are skipped and record 2
                // is read whole. Running past the end throws EOFException, which is caught and
                // leaves null.
                do {
                    if (recordSize > 0) {
                        recordSize -= (int) stream.skip(recordSize);
                        continue;
                    }
                    recordNum++;
                    recordSize = stream.readInt();
                    if (recordOffset == recordNum) {
                        result = new byte[recordSize];
                        stream.readFully(result);
                        break;
                    }
                } while (true);
            } finally {
                stream.close();
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Parses a signature string and returns an encoded integer.
     * Format: "?XY?" where X=pak file index, Y=entry offset.
     * Returns -1 if no signature found.
     */
    public static int parseSignature(String s) {
        // Only a string starting with '?' is parsed; a plain resource name gives -1.
        if (s.charAt(0) != '?') {
            return -1;
        }
        // Only one character is taken for the archive, so archive numbers run 0 to 9. All
        // remaining digits up to the last '?' form the record number. "?12?" gives archive 1 and
        // record 2, packed as 1 | 2 << 16 = 131073.
        int pakIndex = s.charAt(1) - '0';
        int secondQuestion = s.lastIndexOf('?');
        int entryOffset = Integer.parseInt(s.substring(2, secondQuestion));
        // Digits after the last '?' would be added to the record number. findSignature's result
        // ends in '?', so it never carries any.
        if (secondQuestion + 1 < s.length()) {
            entryOffset += Integer.parseInt(s.substring(secondQuestion + 1));
        }
        return pakIndex | (entryOffset << 16);
    }

    /**
     * Extracts a signature from the table string for the given resource name.
     * If the name has no signature, returns the name unchanged.
     */
    public static String findSignature(String name, String table) {
        // Matching is by plain substring, and the first occurrence wins. The result runs from the
        // '?' after the name through the next '?', inclusive.
        int idx = table.indexOf(name);
        if (idx < 0) {
            return name;
        }
        int afterName = idx + name.length();
        // A match not directly followed by '?' returns the name unchanged. An example is
        // "/scene1", which only begins "/scene1.uspac".
        if (table.charAt(afterName) != '?') {
            System.out.println("Error pack signature!");
            return name;
        }
        int secondQ = table.indexOf("?", afterName + 1);
        if (secondQ < 0) {
            System.out.println("Error pack signature! No end for signature!");
        }
        return table.substring(afterName, secondQ + 1);
    }
}
