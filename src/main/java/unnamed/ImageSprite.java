/*
 * Wraps a single Image, held as the only element of the inherited objects array, and draws it
 * whole, as a region, with one alpha for all visible pixels, or with soft white glow spots along
 * its edges. The glow spots come from 64 shared 20x20 ARGB tables that buildAlphaTables fills and
 * releaseAlphaTables drops, so drawHighlights needs them built first. extractPixels reads pixels
 * into pixelBuffer, which drawHighlights then scans.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ImageSprite extends IndexedStore {
    private static int[][] alphaTables;
    private int[] pixelBuffer;
    
    /**
     * Each table holds white rings of radius 0 to 9 around (10,10) in a 20x20 grid; step s has
     * peak alpha 255*s/64 (s = 32 gives 127), falling by a tenth per ring in 12-bit fixed point,
     * and cells no ring touches stay 0, fully transparent.
     */
    public static void buildAlphaTables() {
        alphaTables = new int[64][400];
        for (int step = 0; step < alphaTables.length; ++step) {
            int sat = 255 * step / alphaTables.length;
            int fade = (sat << 12) / 10;
            for (int t = 0; t < 10; ++t) {
                int alpha = sat - (fade * t >> 12);
                for (int angle = 0; angle < 51470 / 2; angle += 201) {
                    int x = 10 + (t * FixedTrig.sinFixed(angle) >> 12);
                    int y = 10 + (t * FixedTrig.cosFixed(angle) >> 12);
                    alphaTables[step][x + y * 20] = 0xFFFFFF | (alpha & 255) << 24;
                }
            }
        }
    }
    
    public static void releaseAlphaTables() {
        alphaTables = null;
    }
    
    public ImageSprite(byte[] buf) {
        this.setImage(Image.createImage(buf, 0, buf.length));
    }
    
    private void setImage(Image img) {
        this.objects = new Object[1];
        this.objects[0] = img;
    }
    
    private Image getImage() {
        return (Image)this.objects[0];
    }
    
    public ImageSprite(Image img) {
        this.setImage(img);
    }
    
    final public int getWidth() {
        return this.getImage().getWidth();
    }
    
    final public int getHeight() {
        return this.getImage().getHeight();
    }
    
    /**
     * Exceptions from drawRegion, such as a source area outside the image, are swallowed so
     * painting goes on.
     */
    final public void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int transform, int destX, int destY) {
        try {
            g.drawRegion(this.getImage(), srcX, srcY, width, height, transform, destX, destY, 20);
        } catch(Exception ex) {
        }
    }
    
    final public void drawImage(Graphics g, int x, int y) {
        g.drawImage(this.getImage(), x, y, 20);
    }
    
    private static void drawPixels(Graphics g, Object data, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        g.drawRGB((int[])data, 0, scanlength, x, y, width, height, true);
    }
    
    /**
     * Allocates a new width*height array on each call and keeps it in pixelBuffer; the scan length
     * equals width, so rows are packed.
     */
    private int[] extractPixels(int x, int y, int width, int height) {
        this.pixelBuffer = new int[width * height];
        this.getImage().getRGB(this.pixelBuffer, 0, width, x, y, width, height);
        return this.pixelBuffer;
    }
    
    final public void drawTinted(Graphics g, int xOffset, int yOffset, int width, int height, int targetX, int targetY, int alpha) {
        // A negative target is clipped by moving the source start and shrinking the size: targetX
        // -3 with xOffset 10 and width 20 gives xOffset 13, width 17, targetX 0.
        if (targetX < 0) {
            xOffset -= targetX;
            width += targetX;
            targetX = 0;
        }
        if (targetY < 0) {
            yOffset -= targetY;
            height += targetY;
            targetY = 0;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = this.extractPixels(xOffset, yOffset, width, height);
        int alpha255 = alpha << 24;
        for (int i = 0; i < pixels.length; ++i) {
            // Pixels with alpha 0 stay invisible; every other pixel keeps its RGB and takes the
            // given alpha, which is shifted unmasked, so only 0-255 leaves the colour intact.
            if ((pixels[i] & -16777216) == 0) {
                continue;
            }
            pixels[i] = pixels[i] & 16777215 | alpha255;
        }
        ImageSprite.drawPixels(g, pixels, 0, width, targetX, targetY, width, height, true);
    }
    
    final public void drawHighlights(Graphics g, int xOffset, int yOffset, int width, int height, int targetX, int targetY, int intensity) {
        // Maps intensity 0-255 to a table index 0-63; buildAlphaTables must have run first.
        int alpha = MathUtil.lerp(0, alphaTables.length - 1, 0, intensity, 255);
        this.extractPixels(xOffset, yOffset, width, height);
        // a 5x5 block lies on an edge when it holds both opaque (1) and transparent (2) pixels
        for (int x = 0; x < width; x += 5) {
            for (int y = 0; y < height; y += 5) {
                int blocksFound = 0;
                int maxY = y + 5 > height ? height : y + 5;
                int maxX = x + 5 > width ? width : x + 5;
                scan:
                for (int row = y * width; row < maxY * width; row += width) {
                    for (int bx = x; bx < maxX; ++bx) {
                        // The sign shift makes a pixel with alpha 128 or more -1 and any other 0,
                        // so adding 2 yields 1 or 2.
                        blocksFound |= ((this.pixelBuffer[bx + row] & -16777216) >> 31) + 2;
                        if (blocksFound == (1 | 2)) {
                            break scan;
                        }
                    }
                }
                if (blocksFound != (1 | 2)) {
                    continue;
                }
                // The 20x20 glow is placed so its centre lands at offset (2,2) inside the 5x5
                // block.
                ImageSprite.drawPixels(g, alphaTables[alpha], 0, 20, targetX + x - 10 + 2, targetY + y - 10 + 2, 20, 20, true);
            }
        }
    }
}
