/*
 * Draws a range of wrapped lines as one block, applying the block's vertical alignment itself and
 * skipping rows outside the clip, and measures the widest line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLayout
{

    public static final int drawLines(Graphics g, char[][] lines,
                                      int first, int last, GraphicalFont font,
                                      int x, int y, int lineSpacing, int align)
    {
        int clipTop = (g == null) ? 0 : g.getClipY();
        int clipHeight = (g == null) ? 0 : g.getClipHeight();
        int lineH = font.getCellWidth();

        if (last > lines.length)
            last = lines.length;

        // strip vertical bits, keep horizontal alignment only
        int hAlign = align & ~0x32;
        int vAlign = align & 0x32;

        // apply vertical alignment
        int height = (lineSpacing + lineH) * (last - first) - lineSpacing;
        switch (vAlign)
        {
        case 32:
            y -= height;
            break;
        case 2:
            y -= height / 2;
            break;
        }

        for (int row = first; row < last; row++, y += lineSpacing + lineH)
        {
            // Skips rows lying wholly above or below the clip rectangle.
            if (y <= clipTop - lineH || y >= clipTop + clipHeight)
                continue;

            // pass horizontal align plus TOP flag
            font.drawChars(g, lines[row], 0, lines[row].length, x, y,
                           hAlign | 0x10);
        }

        return height;
    }

    /**
     * Returns 0 for an empty paragraph.
     */
    public static final int maxWidth(char[][] paragraph, GraphicalFont font)
    {
        int width = 0;
        for (int i = 0; i < paragraph.length; i++)
        {
            int lineW = font.stringWidth(paragraph[i], 0, paragraph[i].length);
            if (width < lineW)
                width = lineW;
        }
        return width;
    }

}
