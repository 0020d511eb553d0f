import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the binary data files of src/main/resources: fonts, placeholder images, .uspac layouts
 * and .twe widget trees, in the formats the game parses. Run from the project root:
 * java tools/MakeData.java
 */
public class MakeData
{
    /**
     * The path is relative, so the tool must be run from the project root.
     */
    static final File OUT = new File("src/main/resources");
    /**
     * The order of these characters is the glyph order in the strip image and in the advance table
     * of each .font file.
     */
    static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "àâäçéèêëîïôöùûüÿœæÀÂÄÇÉÈÊËÎÏÔÖÙÛÜŒÆ«»’“”…°ßñÑìíòóúáÌÍÒÓÚÁ¿¡€";
    /**
     * Font.createFont throws if this file does not exist, and then no files are written.
     */
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    public static void main(String[] args) throws Exception
    {
        font("fontMedium", 11f, 0x000000);
        font("fontLarge", 14f, 0x000000);
        png("iplay.png", 176, 220, 0x30407A);
        png("splash.png", 176, 220, 0x5A3A20);
        png("splash2.png", 220, 176, 0x5A3A20);
        write("MainMenuGraph.twe", mainMenu());
        write("PauseMenuGraph.twe", pauseMenu());
        // Entries put in packed are written only by paks(), which must therefore run after every
        // put.
        packed.put("/menuparts.uspac", menuParts());
        packed.put("/chapterdeco.uspac", chapterDeco());
        packed.put("/menuparts.png", pngBytes(8, 8, 0x808080));
        packed.put("/arrow.png", pngBytes(8, 8, 0x404040));
        packed.put("/cursor.uspac", cursor());
        packed.put("/cursoranim.png", pngBytes(9, 9, 0xFFFFFF));
        for (int i = 0; i < 8; i++)
            packed.put("/location" + i + ".png", pngBytes(96, 64, COLOURS[i]));
        for (int i = 0; i < 9; i++)
            scene(i);
        String[] music = { "theme", "sceneselect", "chapter1", "chapter2", "scenecompleted", "scenefailed", "storycomplete" };
        for (int i = 0; i < music.length; i++)
            packed.put("/" + music[i] + ".mid", silentMidi());
        for (String effect : new String[] { "founditem", "clickfailed", "combineitems" })
            packed.put("/" + effect + ".wav", silentWav());
        // Written as a loose file in resources, not put in a pak.
        write("combineitems.mid", silentMidi());
        paks();
    }

    /** Resources that ship inside the numbered paks, by name. */
    static final java.util.Map<String, byte[]> packed = new java.util.HashMap<>();

    /** Distinct colours, green kept below 0x80 for colour rules. */
    static final int[] COLOURS = { 0xC03030, 0x3030C0, 0x30A030, 0xC07000, 0x8000A0, 0x007070, 0xA06040, 0x404040,
            0xE04080, 0x70407F, 0x00307F, 0xB03000, 0x507000, 0x2050A0, 0x903060, 0xF07010, 0x10107F, 0x6F6F00,
            0xD02050, 0x5F005F, 0x206000, 0x00007F, 0x7F3F00, 0x3F003F, 0xAF2F6F, 0x1F5F3F, 0x7F001F, 0x004F4F };

    /** A standard MIDI file, format 0, one track that holds one silent beat. */
    static byte[] silentMidi() throws IOException
    {
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The track is 4 bytes: a delta of 0x60 = 96 ticks (one beat), then the end-of-track meta
        // event FF 2F 00.
        out.writeInt(4);
        out.write(new byte[] { 0x60, (byte) 0xFF, 0x2F, 0x00 });
        return bytes.toByteArray();
    }

    /** A tenth of a second of silence: PCM WAV, 8000 Hz, 8 bits, mono. */
    static byte[] silentWav() throws IOException
    {
        // 8000 samples per second times 0.1 s gives 800 one-byte samples.
        int samples = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little-endian and DataOutputStream writes big-endian, hence reverseBytes.
        // 36 + 800 = 836 bytes follow this field: 4 for "WAVE", 24 for the fmt chunk, 8 for the
        // data header, and 800 samples.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), then one channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        // Byte rate = 8000 Hz x 1 channel x 1 byte; the block align that follows is 1 byte.
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++)
            out.write(0x80);
        return bytes.toByteArray();
    }

    static byte[] pngBytes(int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Packs every resource named in the game's pak table ("name?PE?": pak P, entry E) into /P.pak
     * as length-prefixed records in entry order. A pak is written only when all its entries exist.
     */
    static void paks() throws IOException
    {
        // The pak table is read from the game's source text, so paks change whenever that table
        // changes.
        String source = new String(java.nio.file.Files.readAllBytes(new File("src/main/java/unnamed/PakLoader.java").toPath()), "UTF-8");
        // "/scene1.uspac?312?" would give pak 3, entry 12. The pak number is a single digit, and
        // the entry number is all the digits that follow.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(/[A-Za-z0-9]+\\.[a-z]+)\\?([0-9])([0-9]+)\\?").matcher(source);
        java.util.Map<Integer, java.util.TreeMap<Integer, String>> paks = new java.util.TreeMap<>();
        while (m.find())
            paks.computeIfAbsent(Integer.parseInt(m.group(2)), k -> new java.util.TreeMap<>()).put(Integer.parseInt(m.group(3)), m.group(1));
        for (java.util.Map.Entry<Integer, java.util.TreeMap<Integer, String>> pak : paks.entrySet())
        {
            // If any name of the pak is missing from packed, the whole pak file is skipped.
            if (!packed.keySet().containsAll(pak.getValue().values()))
                continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (String name : pak.getValue().values())
            {
                // Each record is a big-endian int length followed by the resource's bytes.
                out.writeInt(packed.get(name).length);
                out.write(packed.get(name));
            }
            write(pak.getKey() + ".pak", bytes.toByteArray());
        }
    }

    static final int SCENE_W = 240, SCENE_H = 200, ITEM = 14;

    /** Kind ids (bank-2 text ids) the code compares scene objects with, by scene. */
    static final int[][] KINDS = {
        { 131341 }, { 131350 }, { 131438, 131390, 131397, 131394, 131393, 131396, 131390, 131390, 131397 }, {},
        { 131621, 131608, 131619, 131620, 131622, 131618, 131612, 131613 }, {}, {}, {},
        { 131438, 131439, 131433, 131428, 131411, 131429, 131411 } };

    static final String[] SCENE_IMAGES = {
        "/scene1bkg.png,/scene1Obj1.png,/scene1Obj2.png,/scene1Obj3.png", "/scene2bkg.png,/scene2obj1.png,/scene2obj2.png",
        "/scene3bkg.png,/scene3obj5.png,/scene3Obj1.png,/scene3Obj2.png,/scene3obj6.png,/scene9Obj3.png",
        "/scene4bkg.png,/scene4obj1.png,/scene4obj2.png", "/scene5bkg.png,/scene5Ob1.png,/scene5Obj2.png,/scene5Obj3.png,/scene5obj4.png",
        "/scene6bkg.png,/scene6obj1.png,/scene6obj2.png", "/scene7bkg.png,/scene7Obj1.png,/scene7Obj2.png,/scene7Obj3.png,/scene7Obj4.png",
        "/scene8bkg.png,/scene8obj1.png,/scene8obj2.png",
        "/scene3bkg.png,/scene3obj5.png,/scene3Obj1.png,/scene3Obj2.png,/scene9Obj1.png,/scene9Obj2.png,/scene9Obj3.png" };

    /**
     * Scene layout of location index: frame 0 is the whole scene (the background image and every
     * object as a sub-frame), frames 1.. the objects, each a box of its own colour. Objects are 16
     * listable items with names of their own, three special objects (241) and one object per kind
     * the scene's code tables name.
     */
    static void scene(int index) throws IOException
    {
        String[] images = SCENE_IMAGES[index].split(",");
        // Each scene is a shade darker: index 8 gives 0xE8DCC0 - 0x404040 = 0xA89C80. No channel
        // borrows, because each channel of the base is at least 0xC0.
        packed.put(images[0], pngBytes(SCENE_W, SCENE_H, 0xE8DCC0 - 0x080808 * index));
        for (int i = 1; i < images.length; i++)
            packed.put(images[i], pngBytes(8, 8, COLOURS[i]));
        List<Integer> names = new ArrayList<>();
        for (int j = 0; j < 16; j++)
            names.add(400 + (index * 3 + j) % 20);
        for (int j = 0; j < 3; j++)
            names.add(241);
        for (int kind : KINDS[index])
            names.add(kind - 0x20000);
        Layout l = new Layout();
        int[] parts = new int[3 + 3 * names.size()];
        // The first part triple is the background region, rule 0, placed at (0, 0).
        parts[0] = l.region(0, 0, 0, SCENE_W, SCENE_H);
        int columns = 6;
        for (int k = 0; k < names.size(); k++)
        {
            int frame = k + 1;
            l.frame(frame, 0, 0, ITEM, ITEM, names.get(k), l.rule(COLOURS[k % COLOURS.length], ITEM, ITEM), 0, 0);
            // A part naming a frame is written as -2 - frame (frame 1 gives -3), which keeps it
            // apart from rule indices, which are never negative.
            parts[3 + 3 * k] = -2 - frame;
            // Columns are 216 / 6 = 36 px apart, and odd rows shift 10 px right. For k = 7 (column
            // 1, row 1), x = 12 + 36 + 10 = 58.
            parts[4 + 3 * k] = 12 + (k % columns) * (SCENE_W - 24) / columns + (k / columns) % 2 * 10;
            // Rows share 176 px; their count is rounded up. For 20 objects there are 4 rows 44 px
            // apart, so k = 7 sits at y = 56.
            parts[5 + 3 * k] = 12 + (k / columns) * (SCENE_H - 24) / ((names.size() + columns - 1) / columns);
        }
        l.frame(0, 0, 0, SCENE_W, SCENE_H, 0xFFFF, parts);
        l.sequence(0, 0);
        packed.put("/scene" + (index + 1) + ".uspac", l.bytes());
    }

    /** The pointer: a small box, with the sequences the scenes play on it. */
    static byte[] cursor() throws IOException
    {
        Layout l = new Layout();
        int box = l.rule(0x7F0000, 9, 9);
        // The mask keeps green below 0x80, as for COLOURS: 0xFFFF00 & 0xFF7FFF = 0xFF7F00.
        int dot = l.rule(0xFFFF00 & 0xFF7FFF, 3, 3);
        // A 9 x 9 box from -4 to +4 around the pointer, with the 3 x 3 dot at its centre.
        l.frame(0, -4, -4, 9, 9, 0xFFFF, box, -4, -4, dot, -1, -1);
        // frames 3-8: the trail around a hinted object
        for (int i = 3; i <= 8; i++)
            l.frame(i, -2, -2, 5, 5, 0xFFFF, l.rule(0xFF7F00, 5, 5), -2, -2);
        // Sixteen sequences, all frame 0 for 100.
        for (int i = 0; i < 16; i++)
            l.sequence(0, 100);
        return l.bytes();
    }

    // ------------------------------------------------------------------ fonts and images

    static void font(String name, float size, int rgb) throws Exception
    {
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(f);
        int lineH = fm.getAscent() + fm.getDescent();
        int[] adv = new int[CHARS.length()];
        int width = 0;
        for (int i = 0; i < adv.length; i++)
        {
            // At least 1 px, so every glyph takes a column and the strip image is never 0 wide.
            adv[i] = Math.max(1, fm.charWidth(CHARS.charAt(i)));
            width += adv[i];
        }
        BufferedImage img = new BufferedImage(width, lineH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing is off, so glyph pixels are exactly rgb on transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        g.setColor(new Color(rgb));
        int x = 0;
        for (int i = 0; i < adv.length; i++)
        {
            // Each glyph is drawn at its own advance, with the baseline at the ascent.
            g.drawString(String.valueOf(CHARS.charAt(i)), x, fm.getAscent());
            x += adv[i];
        }
        ImageIO.write(img, "png", new File(OUT, name + ".png"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        // Header values are single bytes, so the line height, ascent and advances must stay below
        // 256.
        out.writeByte(lineH);
        out.writeByte(fm.getAscent());
        out.writeByte(fm.charWidth(' '));
        out.writeByte(0);
        out.writeUTF(CHARS);
        for (int a : adv)
        {
            out.writeByte(a);
        }
        write(name + ".font", bytes.toByteArray());
    }

    static void png(String name, int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", new File(OUT, name));
    }

    static void write(String name, byte[] data) throws IOException
    {
        FileOutputStream out = new FileOutputStream(new File(OUT, name));
        out.write(data);
        out.close();
    }

    // ------------------------------------------------------------------ .uspac layouts

    /** A layout: colour rules, frames (bounds, parts) and sequences, written with every field as s16. */
    static class Layout
    {
        /**
         * A rule's first value is its op: an image index below 240, or 253 for a colour box.
         */
        List<int[]> rules = new ArrayList<>();      // op, rgb or srcX and srcY, w, h
        List<int[]> frames = new ArrayList<>();     // x, y, w, h, name, then ref, px, py per part
        List<int[]> sequences = new ArrayList<>();  // frame, duration per step

        /** A colour rule: a w x h box filled with rgb. */
        int rule(int rgb, int w, int h)
        {
            rules.add(new int[] { 253, rgb, 0, w, h });
            return rules.size() - 1;
        }

        /** An image rule: the w x h region at (x, y) of image number image of the layout's list. */
        int region(int image, int x, int y, int w, int h)
        {
            rules.add(new int[] { image, x, y, w, h });
            return rules.size() - 1;
        }

        /** Sets frame i to its bounds, name (a bank-2 text index, 0xFFFF for none) and parts (ref, x, y). */
        void frame(int i, int x, int y, int w, int h, int name, int... parts)
        {
            // Frames missing up to i are filled with empty, unnamed frames, so frames can be set
            // in any order.
            while (frames.size() <= i)
            {
                frames.add(new int[] { 0, 0, 0, 0, 0xFFFF });
            }
            int[] f = new int[5 + parts.length];
            f[0] = x;
            f[1] = y;
            f[2] = w;
            f[3] = h;
            f[4] = name;
            System.arraycopy(parts, 0, f, 5, parts.length);
            frames.set(i, f);
        }

        /** Sets frame i to a w x h box; a rule index >= 0 fills it, -1 leaves it empty. */
        void frame(int i, int x, int y, int w, int h, int rule)
        {
            if (rule < 0)
                frame(i, x, y, w, h, 0xFFFF, new int[0]);
            else
                frame(i, x, y, w, h, 0xFFFF, rule, 0, 0);
        }

        void sequence(int... frameAndDuration)
        {
            sequences.add(frameAndDuration);
        }

        byte[] bytes() throws IOException
        {
            int parts = 0, steps = 0;
            for (int[] f : frames)
            {
                // Each part is three values after the five fixed fields.
                parts += (f.length - 5) / 3;
            }
            for (int[] s : sequences)
            {
                steps += s.length / 2;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A weighted total of the counts. For cursor(): 8 x 9 frames + 2 x 16 sequences + 5 x
            // 8 rules + 4 x 8 parts + 3 x 16 steps = 224.
            out.writeShort(8 * frames.size() + 2 * sequences.size() + 5 * rules.size() + 4 * parts + 3 * steps);
            out.writeShort(0xFFFF);
            out.writeShort(rules.size());
            out.writeShort(frames.size());
            out.writeShort(sequences.size());
            for (int[] r : rules)
            {
                out.writeByte(r[0]);
                // Image rules write srcX and srcY as two shorts, while colour rules write rgb as
                // one int; both take 4 bytes.
                if (r[0] < 240)
                {
                    out.writeShort(r[1]);
                    out.writeShort(r[2]);
                }
                else
                {
                    out.writeInt(r[1]);
                }
                out.writeShort(r[3]);
                out.writeShort(r[4]);
            }
            for (int[] f : frames)
            {
                out.writeShort((f.length - 5) / 3);
                out.writeShort(f[0]);
                out.writeShort(f[1]);
                out.writeShort(f[2]);
                out.writeShort(f[3]);
                out.writeShort(-1);
                out.writeShort(f[4]);
                for (int p = 5; p < f.length; p += 3)
                {
                    out.writeShort(f[p]);
                    out.writeShort(f[p + 1]);
                    out.writeShort(f[p + 2]);
                    // Each part ends with a 0 byte, as each sequence step does below.
                    out.writeByte(0);
                }
            }
            for (int[] s : sequences)
            {
                out.writeShort(s.length / 2);
                for (int i = 0; i < s.length; i += 2)
                {
                    out.writeShort(s[i]);
                    out.writeShort(s[i + 1]);
                    out.writeByte(0);
                }
            }
            return bytes.toByteArray();
        }
    }

    /** Menu and dialog parts. */
    static byte[] menuParts() throws IOException
    {
        Layout l = new Layout();
        int dark = l.rule(0x203050, 6, 4);
        int bar = l.rule(0x304070, 8, 20);
        int stripe = l.rule(0x304070, 8, 4);
        int edge = l.rule(0x603020, 4, 4);
        int side = l.rule(0x605040, 4, 16);
        int tick = l.rule(0x207020, 8, 8);
        int lock = l.rule(0x702020, 8, 8);
        int chevron = l.rule(0x203050, 4, 8);
        // Frames 0-70 exist as empty boxes, so any index up to 70 can be drawn; the frames set
        // below replace some of them.
        for (int i = 0; i <= 70; i++)
        {
            l.frame(i, 0, 0, 8, 8, -1);
        }
        int paper = l.rule(0xFFF4E0, 16, 16);
        int done = l.rule(0x304070, 12, 8);
        int todo = l.rule(0xFFC8A0, 12, 8);
        l.frame(2, 0, 0, 8, 20, bar);
        l.frame(33, 0, 0, 16, 16, paper);
        l.frame(34, 0, 0, 16, 16, paper);
        l.frame(35, 0, 0, 12, 8, done);
        l.frame(36, 0, 0, 12, 8, todo);
        l.frame(17, 0, 0, 4, 16, side);
        l.frame(18, -4, 0, 4, 16, 0xFFFF, side, -4, 0);
        // 37 and 39 are drawn at their lower edge: the bottom bar and the stripe between two pictures.
        l.frame(37, 0, -20, 8, 20, 0xFFFF, bar, 0, -20);
        l.frame(38, 0, 0, 8, 20, -1);
        l.frame(39, 0, -4, 8, 4, 0xFFFF, stripe, 0, -4);
        l.frame(40, -4, 0, 4, 8, 0xFFFF, chevron, -4, 0);
        l.frame(41, 0, 0, 4, 8, chevron);
        l.frame(42, -3, 0, 6, 4, 0xFFFF, dark, -3, 0);
        l.frame(43, -3, 0, 6, 4, 0xFFFF, dark, -3, 0);
        l.frame(44, 0, 0, 8, 8, tick);
        l.frame(45, 0, 0, 8, 8, lock);
        // The title box's frame. The right parts (66, 68, 69) are painted one cell right of the box and the lower ones
        // (64, 68, 70) one cell below it, so their art lies a cell left of or above their point. The sides stop half a
        // corner's height short of the box's bottom, so the corners are two cells tall and the lower ones reach up.
        int corner = l.rule(0x603020, 4, 8);
        for (int i = 63; i <= 70; i++)
        {
            int x = i == 66 || i == 68 || i == 69 ? -4 : 0;
            int y = i == 64 ? -4 : i == 68 || i == 70 ? -8 : 0;
            // For i = 68, x = -4 and y = -8: an 8-px corner whose art lies left of and above its
            // point.
            l.frame(i, x, y, 4, i < 67 ? 4 : 8, 0xFFFF, i < 67 ? edge : corner, x, y);
        }
        // Sequence 0 opens a message box; its title ribbon shows once more than half the steps have passed.
        l.sequence(0, 70, 0, 70, 0, 70);
        return l.bytes();
    }

    /** Chapter screen decorations: the title banner (ends 0 and 1, band 2), arrows and the cursors of the scene list. */
    static byte[] chapterDeco() throws IOException
    {
        Layout l = new Layout();
        int end = l.rule(0x603020, 4, 17);
        int band = l.rule(0xFFE0B0, 8, 17);
        int arrow = l.rule(0x203050, 6, 15);
        // Frames 0-40 start empty; only 0-2, 5 and 6 get art.
        for (int i = 0; i <= 40; i++)
        {
            l.frame(i, 0, 0, 8, 8, -1);
        }
        // The band is one large-font line tall. A message box's ribbon has band 2 and ends 5 and 6, and the box is
        // laid out from their heights: with 17 and 15 the box ends just above its ribbon and keeps its prompt.
        l.frame(0, 0, 0, 4, 17, end);
        l.frame(1, -4, 0, 4, 17, 0xFFFF, end, -4, 0);
        l.frame(2, 0, 0, 8, 17, band);
        l.frame(5, -6, -7, 6, 15, 0xFFFF, arrow, -6, -7);
        l.frame(6, 0, -7, 6, 15, 0xFFFF, arrow, 0, -7);
        // Sequences 0 and 1 hold the two arrows still; sequences 2 and 3 show the same frames for
        // 100.
        l.sequence(5, 0);
        l.sequence(6, 0);
        l.sequence(5, 100);
        l.sequence(6, 100);
        return l.bytes();
    }

    // ------------------------------------------------------------------ .twe widget trees

    /** Bank of the text ids that the trees being built name: 1 for the main menu, 2 for the pause menu. */
    static int bank = 1 << 16;

    /** One node record of a tree; its offset is fixed when the tree is laid out. */
    static class Node
    {
        int type, id, flags, action, leftKind, leftText, rightKind, rightText;
        int mode, text, align = 17, image, size;
        Node[] children = new Node[0];
        int offset;

        Node(int type, int id, int flags)
        {
            this.type = type;
            this.id = id;
            this.flags = flags;
        }

        Node action(int a)
        {
            action = a;
            return this;
        }

        Node left(int kind, int textIndex)
        {
            leftKind = kind;
            leftText = bank | textIndex;
            return this;
        }

        Node right(int kind, int textIndex)
        {
            rightKind = kind;
            rightText = bank | textIndex;
            return this;
        }

        /**
         * This is the step each node adds to the offsets of the nodes after it. Offsets are sums
         * of these lengths, not of the bytes tree() writes.
         */
        int length()
        {
            switch (type)
            {
            case 1: return size;
            case 2: return 29 + children.length;
            case 4: return 26;
            case 25: return 32;
            default: return 29;
            }
        }
    }

    static Node container(int id, int flags, int mode, Node... children)
    {
        Node n = new Node(2, id, flags);
        n.mode = mode;
        n.children = children;
        return n;
    }

    static Node text(int id, int flags, int textIndex)
    {
        Node n = new Node(3, id, flags);
        n.text = bank | textIndex;
        return n;
    }

    static Node item(int id, int textIndex)
    {
        return text(id, 11, textIndex).action(-1);
    }

    static Node pad(int size)
    {
        Node n = new Node(1, 0, 0);
        n.size = size;
        return n;
    }

    static Node panel()
    {
        return new Node(4, 1, 1);
    }

    /**
     * The common menu: a framed panel under a column of a title and a list. Ids 239-242 are the
     * ones the code's own language menu uses; id 0 is kept for the splash image.
     */
    static Node[] menu(int titleText, Node list)
    {
        Node title = text(241, 1, titleText);
        return new Node[] { container(239, 3, 1, panel(), container(240, 35, 3, title, list)) };
    }

    /**
     * Writes a tree: a lone root with all its nodes depth first, children after their parents,
     * or every node in the order given (to place nodes at offsets the code names).
     */
    static byte[] tree(Node... nodes) throws IOException
    {
        List<Node> order = new ArrayList<>();
        // A single node is walked depth first. A list is laid out as given, and a child left out
        // of it keeps offset 0.
        if (nodes.length == 1)
            walk(nodes[0], order);
        else
            for (Node n : nodes)
                order.add(n);
        int pos = 0;
        for (Node n : order)
        {
            n.offset = pos;
            pos += n.length();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        // The second short is the sum of all node lengths.
        out.writeShort(pos);
        for (Node n : order)
        {
            out.writeShort(n.type);
            out.writeShort(n.id);
            out.writeByte(n.flags);
            out.writeByte(n.action);
            out.writeByte(n.leftKind);
            // Softkey kinds 0 and -3 carry no text id.
            if (n.leftKind != 0 && n.leftKind != -3)
                out.writeInt(n.leftText);
            out.writeByte(n.rightKind);
            if (n.rightKind != 0 && n.rightKind != -3)
                out.writeInt(n.rightText);
            switch (n.type)
            {
            case 1:
                out.writeShort(n.size);
                break;
            case 2:
                out.writeByte(n.mode);
                out.writeByte(n.children.length);
                for (Node c : n.children)
                    out.writeShort(c.offset);
                break;
            case 4:
                out.writeByte(3);
                out.writeByte(0);
                break;
            default:
                out.writeInt(n.text);
                out.writeShort(n.align);
                if (n.type == 25)
                    out.writeByte(0);
            }
        }
        return bytes.toByteArray();
    }

    static void walk(Node n, List<Node> order)
    {
        order.add(n);
        for (Node c : n.children)
            walk(c, order);
    }

    static byte[] file(int version, byte[][] trees) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The version and the tree count are written as one byte each, so at most 255 trees fit.
        bytes.write(version);
        bytes.write(trees.length);
        for (byte[] t : trees)
            bytes.write(t);
        return bytes.toByteArray();
    }

    /** Trees 40 (pause) and 41 (quit confirmation); item 218 must sit at offset 180. */
    static byte[] pauseMenu() throws IOException
    {
        bank = 2 << 16;
        Node resume = item(217, 231), back = item(218, 232), sound = item(219, 231), quit = text(250, 11, 233).action(41);
        Node list = container(216, 3, 2, resume, back, sound, quit).left(-2, 235).right(-1, 231);
        Node title = text(241, 1, 230);
        Node column = container(240, 35, 3, title, list);
        Node root = container(239, 3, 1, panel(), column);
        byte[][] trees = new byte[2][];
        // Back is placed before resume to reach its offset: 31 + 26 + 31 + 29 + 33 + 30 = 180.
        trees[0] = tree(root, root.children[0], column, title, list, pad(30), back, resume, sound, quit);
        trees[1] = tree(menu(234, container(222, 3, 2, text(250, 11, 233)).left(-1, 236).right(40, 237)));
        bank = 1 << 16;
        return file(40, trees);
    }

    static byte[] mainMenu() throws IOException
    {
        // Tree N is trees[N - 1]. Every slot starts as a pad, so unused trees still exist.
        byte[][] trees = new byte[39][];
        for (int i = 0; i < trees.length; i++)
            trees[i] = tree(pad(29));

        // 1: the sound question; its answers must sit at offsets 178 (yes) and 207 (no).
        Node yes = item(7, 137), no = item(7, 138);
        Node[] sound = menu(136, container(242, 3, 2, yes, no).left(-2, 150));
        // 31 + 26 + 31 + 29 + 31 + 30 = 178 puts yes at 178, and no at 178 + 29 = 207.
        trees[0] = tree(sound[0], sound[0].children[0], sound[0].children[1], sound[0].children[1].children[0],
                sound[0].children[1].children[1], pad(30), yes, no);

        // 2: the game was interrupted; item 14 goes back to the title.
        trees[1] = tree(menu(158, container(242, 3, 2, item(14, 1)).left(-2, 150)));

        // 3: the title; item 15 moves on after 10 s or on FIRE, the text at offset 87 blinks.
        Node splash = new Node(4, 0, 1);
        Node name = text(15, 11, 139).action(5);
        name.align = 3;
        Node blink = text(250, 1, 140);
        blink.align = 33;
        // The container with three children (32), then the splash (26) and the name (29), puts the
        // blinking text at 87.
        trees[2] = tree(container(239, 3, 1, splash, name, blink));

        // 4: quick play is over; 39: saving failed.
        trees[3] = tree(menu(159, container(242, 3, 2, text(11, 11, 150).action(5)).left(-2, 150)));
        trees[38] = tree(menu(160, container(242, 3, 2, text(11, 11, 150).action(3)).left(-2, 150)));

        // 5: the main menu; the right softkey of the list (id 201) quits.
        trees[4] = tree(menu(141, container(201, 3, 2,
                item(28, 142), item(30, 143), text(137, 11, 148).action(23), item(-31, 144),
                text(161, 11, 145).action(26), item(33, 146), item(135, 147), item(136, 21))
                .left(-2, 150).right(-1, 149)));

        // 6: the game mode of a new game.
        trees[5] = tree(menu(152, container(242, 3, 2, item(41, 153), item(42, 154)).left(-2, 150).right(5, 151)));

        // 22: options.
        trees[21] = tree(menu(144, container(242, 3, 2, item(136, 21), item(135, 147), text(197, 11, 163))
                .left(-2, 150).right(5, 151)));

        // 23: quick play of one scene type.
        trees[22] = tree(menu(148, container(242, 3, 2, item(22, 161), item(23, 162)).left(-2, 150).right(5, 151)));

        // 24: more games; both softkeys of node 143 are handled in code.
        trees[23] = tree(menu(146, container(143, 3, 2, text(250, 11, 157)).left(-1, 137).right(-1, 138)));

        // 26: the high scores, ten rows of id 2.
        Node[] rows = new Node[10];
        for (int i = 0; i < rows.length; i++)
            rows[i] = text(2, 11, 145);
        trees[25] = tree(menu(145, container(242, 3, 2, rows).right(5, 151)));

        // 37: a saved game would be overwritten; 204 confirms.
        trees[36] = tree(menu(156, container(204, 3, 2, text(250, 11, 143)).left(-1, 137).right(5, 138)));

        // 38: the player's name, typed by multi-tap into node 209.
        Node field = new Node(25, 209, 11);
        field.text = bank | 155;
        trees[37] = tree(menu(155, container(242, 3, 2, field).right(5, 151)));

        return file(1, trees);
    }
}
