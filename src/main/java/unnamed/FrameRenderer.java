/*
 * Paints and sets up widget records kept in a short array from a start index, where the value at
 * offset 1 picks the drawing path. Type 1 fills a panel and draws edge cells from the animation's
 * tile layer, and type 0 draws one whole image at the origin. Every other type lets
 * AnimationLookup paint first, then places the record's image using the alignment and tiling flags
 * at offset 25. The image is the object whose id sits at offset 24.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FrameRenderer extends AnimationLookup {
    /**
     * Resolves the object id at offset 24 through WidgetTree; initWidget leaves it at -1 until it
     * is set.
     */
    public static Image getTileImage(short[] arrs, int index) {
        return (Image)WidgetTree.getObject(arrs[index + 24]);
    }
    
    public static void paintWidget(short[] arrs, int index, Graphics g, int containerWidth, int containerHeight) {
        int drawX;
        int startX;
        int startY;
        boolean horizontalTile;
        boolean verticalTile;
        switch(arrs[index + 1]) {
            case 1: {
                TileLayer panel = AnimationLookup.getAnimation(arrs, index).getLayout();
                int drawWidth = arrs[index + 5];
                int drawHeight = arrs[index + 6];
                Animation animRight = AnimationLookup.getAnimation(arrs, index);
                TileLayer panelRight = animRight.getLayout();
                short panelWidth = arrs[index + 5];
                short panelHeight = arrs[index + 6];
                g.setClip(0, 0, panelWidth, panelHeight);
                g.setColor(14609644);
                g.fillRect(0, 0, panelWidth, panelHeight);
                int startY2 = 0;
                // Stacks cell 17 down the left side and cell 18 at x = panelWidth until past the
                // bottom, stepping by cell 17's height.
                while(startY2 <= panelHeight) {
                    panelRight.paintAt(g, 17, 0, startY2, 0);
                    panelRight.paintAt(g, 18, panelWidth, startY2, 0);
                    startY2 += panelRight.getCellHeight(17);
                }
                int clipX2 = g.getClipX();
                int clipY2 = g.getClipY();
                int clipWidth2 = g.getClipWidth();
                int clipHeight2 = g.getClipHeight();
                int startX2 = 0;
                // Narrows the clip to the span between the left and right edge cells, so the cells
                // drawn next are cut to it; the clip is put back afterwards.
                g.setClip(startX2 + panel.getCellWidth(17), startX2, drawWidth - 2 * (startX2 + panel.getCellWidth(17)), drawHeight);
                panel.paintAt(g, 8, startX2 + panel.getCellWidth(17), drawHeight, 0);
                panel.paintAt(g, 7, drawWidth - panel.getCellWidth(17), startX2, 0);
                panel.paintAt(g, 9, drawWidth - panel.getCellWidth(17), drawHeight, 0);
                g.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
                return;
            }
            case 0: {
                Image surface;
                if (GameScreen.isLandscape() && MenuScreen2.splashImage2 != null) {
                    surface = MenuScreen2.splashImage2;
                } else {
                    Image image = FrameRenderer.getTileImage(arrs, index);
                    surface = image;
                }
                // Anchor 20 is Graphics.TOP | LEFT, so the image's corner sits at the origin.
                g.drawImage(surface, 0, 0, 20);
                return;
            }
            default: {
                AnimationLookup.paint(arrs, index, g, containerWidth, containerHeight);
                Image img2 = FrameRenderer.getTileImage(arrs, index);
                startX = 0;
                int tileType;
                // Masked value 4 keeps x at 0, 1 centres and anything else right-aligns; the
                // default flags 3 mask to 1, so a 40-wide image in a 100-wide container starts at
                // (100-40)/2 = 30.
                if (4 != (tileType = arrs[index + 25] & 13)) {
                    startX += containerWidth - img2.getWidth();
                    if (tileType == 1) {
                        startX /= 2;
                    }
                }
                startY = 0;
                // Vertical placement works the same way with mask 50: 16 keeps the top, 2 centres
                // and anything else aligns to the bottom.
                if (16 != (tileType = arrs[index + 25] & 50)) {
                    startY += containerHeight - img2.getHeight();
                    if (tileType == 2) {
                        startY /= 2;
                    }
                }
                horizontalTile = (arrs[index + 25] & 256) != 0;
                // With tiling, the start steps back one image at a time until it is at or before
                // 0, so tiles reach the container edge; 30 with width 40 becomes -10.
                if (horizontalTile) {
                    while (startX > 0) {
                        startX -= img2.getWidth();
                    }
                }
                verticalTile = (arrs[index + 25] & 512) != 0;
                if (verticalTile) {
                    while (startY > 0) {
                        startY -= img2.getHeight();
                    }
                }
                // The do-while loops draw once even without tiling; each flag repeats its axis
                // only while the next tile still starts inside the container.
                do {
                    drawX = startX;
                    do {
                        g.drawImage(img2, drawX, startY, 20);
                    } while (horizontalTile && (drawX += img2.getWidth()) < containerWidth);
                } while (verticalTile && (startY += img2.getHeight()) < containerHeight);
                return;
            }
        }
    }
    
    public static boolean isActive(short[] arrs, int index, int targetIndex) {
        return AnimationLookup.handleKey(arrs, index, targetIndex);
    }
    
    public static void initWidget(short[] arrs, int index, int alignment, int offsetX, int offsetY) {
        AnimationLookup.initNode(arrs, index, alignment, offsetX, offsetY);
        // Id -1 means no image yet, and flags 3 centre on both axes with no tiling.
        arrs[index + 24] = -1;
        arrs[index + 25] = 3;
    }
}
