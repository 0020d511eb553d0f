/*
 * Paints with the game's drawing classes straight onto offscreen images and reads the pixels back.
 * It covers a tile map's fill and mirrored picture frames, the highlight around an opaque block,
 * and a font's width of a character range. The MIDlet is started first, up to the language list,
 * so the game's classes run inside the phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.tree(45);
    }

    @Test
    public void framesPaintTheirColourAndMirroredCellsAndSkipLinkParts()
    {
        // A 2x1 picture, red on the left and blue on the right, so a mirror shows up as the order
        // of the two colours.
        Image art = Image.createImage(2, 1);
        Graphics g = art.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        g.setColor(0x0000FF);
        g.fillRect(1, 0, 1, 1);
        short[] data = {
            2, 2, 0,
            // frame 0: a link part (-1), then a 2x2 fill; frame 1: the picture
            0, 0, 2, 2, -1, 0, 29, 2,
            0, 0, 2, 1, -1, 0, 37, 1,
            // rule 0 fills with 0x40C080, rule 1 is the picture
            253, (short) 0xC080, 0x40, 2, 2,
            0, 0, 0, 2, 1,
            -1, 5, 5, 0, 0, 0, 0, 0,
            1, 0, 0, 0 };
        TileMap map = new TileMap(data, null, new ImageSprite[] { new ImageSprite(art) });
        Image screen = Image.createImage(12, 4);
        g = screen.getGraphics();
        map.paintAt(g, 0, 0, 0, 0);
        map.paintScaled(g, 0, 2, 0, 255);
        map.paintFrame(g, 1, -1, 10, 0, Sprite.TRANS_MIRROR, 0);
        int[] p = new int[12];
        screen.getRGB(p, 0, 12, 0, 0, 12, 1);
        // getRGB returns ARGB, so the alpha byte is masked off before each colour is compared.
        assertEquals(0x40C080, p[0] & 0xFFFFFF);
        assertEquals(0x40C080, p[3] & 0xFFFFFF);
        // drawn from the right edge leftwards, the picture shows blue, then red
        assertEquals(0x0000FF, p[8] & 0xFFFFFF);
        assertEquals(0xFF0000, p[9] & 0xFFFFFF);
    }

    @Test
    public void aFullHighlightGlowsAroundABlockWithAnEdge()
    {
        // A 5x5 opaque black block whose last pixel, the bottom right corner, is fully
        // transparent.
        int[] rgb = new int[25];
        java.util.Arrays.fill(rgb, 0xFF000000);
        rgb[24] = 0;
        Image screen = Image.createImage(30, 30);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 30, 30);
        ImageSprite.buildAlphaTables();
        new ImageSprite(Image.createRGBImage(rgb, 5, 5, true)).drawHighlights(g, 0, 0, 5, 5, 10, 10, 255);
        int[] p = new int[1];
        // Pixel 12,12 lies inside the block drawn at 10,10. On the black background, a blue byte
        // above 0x80 shows that the glow reached it.
        screen.getRGB(p, 0, 1, 12, 12, 1, 1);
        assertTrue((p[0] & 0xFF) > 0x80);
    }

    @Test
    public void textFromAnOffsetMeasuresOnlyThoseCharacters()
    {
        GraphicalFont font = new GraphicalFont(72);
        // 'i' and 'W' must differ in width, or the next check could not tell whether the 'W' at
        // offset 0 was counted.
        assertNotEquals(font.stringWidth("i".toCharArray(), 0, 1), font.stringWidth("W".toCharArray(), 0, 1));
        assertEquals(font.stringWidth("i".toCharArray(), 0, 1), font.stringWidth("Wi".toCharArray(), 1, 1));
    }
}
