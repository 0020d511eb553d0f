/*
 * Paints a scrollable view of layered tile and frame data inherited from AnimatedSprite, clipped
 * to a rectangle on screen. Scroll and view size are fixed-point with 12 fraction bits and are
 * shifted down to pixels when used. paintLayers saves the caller's clip, draws each background
 * layer with its frame entries, then the playing frame, the selection overlay and the cursor, and
 * restores the clip. Subclasses supply the selection and cursor parts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayeredView extends AnimatedSprite {
    int scrollX;
    int scrollY;
    int viewWidth;
    int viewHeight;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    
    /**
     * Resets scrolling to the origin; w and h are stored as fixed-point, so 240 pixels is passed
     * as 240 << 12.
     */
    public final void setViewSize(int x, int y, int w, int h) {
        this.scrollX = 0;
        this.scrollY = 0;
        this.viewWidth = w;
        this.viewHeight = h;
    }
    
    public final void paintLayers(Graphics g, int screenX, int screenY, int playLayer) {
        this.saveClip(g);
        g.setClip(screenX, screenY, this.viewWidth >> 12, this.viewHeight >> 12);
        // Screen position of the content origin: the screen position minus the scroll in whole
        // pixels.
        int relX = screenX - (this.scrollX >> 12);
        int relY = screenY - (this.scrollY >> 12);
        if (this.shapeData != null) {
            // entry is not reset per layer, so frameTable must be ordered by its layer bits, and
            // each entry is visited at most once per paint.
            int entry = 0;
            for (int layer = 0; layer < this.activeIndices.length; layer++) {
                this.shapeData.paintAt(g, this.activeIndices[layer], relX, relY, 0);
                // draw the entries whose layer (bits 12-15) is not above this one
                for (; entry < this.frameTable.length && (this.frameTable[entry] & 0xf000) >> 12 <= this.activeIndices[layer]; entry++) {
                    if (PuzzleBoard.vibrateEnabled && entry == this.getSelectedIndex()) {
                        // drawBoxes works in content coordinates, so the origin moves to the
                        // scrolled position and moves back after.
                        g.translate(relX, relY);
                        this.drawBoxes(g, this.frameTable[entry], true);
                        g.translate(-relX, -relY);
                    }
                    // the top byte holds the play layer; 1 and 2 are drawn on every pass
                    if (this.frameTable[entry] >> 24 == 1 || this.frameTable[entry] >> 24 == 2 || this.frameTable[entry] >> 24 == playLayer) {
                        this.drawFrame(g, this.frameTable[entry], relX, relY, 0);
                        if (PuzzleBoard.musicEnabled) {
                            g.translate(relX, relY);
                            this.drawBoxes(g, this.frameTable[entry], false);
                            g.translate(-relX, -relY);
                        }
                    }
                }
            }
        }
        g.setClip(screenX, screenY, this.viewWidth >> 12, this.viewHeight >> 12);
        if (this.isPlaying() && (this.frameTable[this.currentFrame] >> 24 == playLayer || this.frameTable[this.currentFrame] >> 24 == 2)) {
            int current = this.frameTable[this.currentFrame];
            int timer = this.frameTimer >> 12;
            int part = current & 0xfff;
            int frame = (current & 0xf000) >> 12;
            if (frame >= 0) {
                short[] data = this.shapeData.getData();
                // Frame headers are 8 shorts after a 3-short prefix, with the part list start at
                // slot 6; parts take 4 shorts each (module, x, y, ...), so part 2 of a list
                // starting at 100 is read at 108.
                int pos = data[3 + (frame << 3) + 6] + (part << 2);
                short module = data[pos];
                // values of -2 and below refer to a module drawn before the frame itself
                if (module <= -2) {
                    // Module -5 paints cell 3; values from -16384 down go through getTileAt first,
                    // so -16386 looks up tile 2.
                    if (module > -16384) {
                        this.shapeData.paintAt(g, -2 - module, relX + data[pos + 1], relY + data[pos + 2], timer);
                    } else {
                        this.shapeData.paintAt(g, this.shapeData.getTileAt(-16384 - module, 0, 0), relX + data[pos + 1], relY + data[pos + 2], timer);
                    }
                }
            }
            this.drawFrame(g, this.frameTable[this.currentFrame], relX, relY, this.frameTimer >> 12);
        }
        if (this.hasSelection() && (this.frameTable[this.getCursorIndex()] >> 24 == playLayer || this.frameTable[this.getCursorIndex()] >> 24 == 2)) {
            int scrollOffX = this.scrollX >> 12;
            int scrollOffY = this.scrollY >> 12;
            this.paintOverlay(g, screenX - scrollOffX, screenY - scrollOffY);
        }
        this.paintCursor(g, screenX, screenY);
        this.restoreClip(g);
    }
    
    public final void paint(Graphics g, int screenX, int screenY) {
        // With play layer 2, only entries whose top byte is 1 or 2 are drawn, and the playing
        // frame and overlay need top byte 2.
        this.paintLayers(g, screenX, screenY, 2);
    }
    
    public final int getScrollX() {
        return this.scrollX >> 12;
    }
    
    public final int getScrollY() {
        return this.scrollY >> 12;
    }
    
    /**
     * Pairs with restoreClip; a nested save would overwrite the single stored rectangle.
     */
    public final void saveClip(Graphics g) {
        this.savedClipX = g.getClipX();
        this.savedClipY = g.getClipY();
        this.savedClipWidth = g.getClipWidth();
        this.savedClipHeight = g.getClipHeight();
    }
    
    public final void restoreClip(Graphics g) {
        g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
    
    public abstract boolean hasSelection();
    
    public abstract int getCursorIndex();
    
    public abstract void paintOverlay(Graphics g, int scrollX, int scrollY);
    
    public abstract void paintCursor(Graphics g, int x, int y);
}
