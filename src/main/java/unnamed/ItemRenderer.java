/*
 * Lays out, draws and handles keys for a text item kept as a record in a shared short array at an
 * offset, where slots 24, 25 and 28 hold WidgetTree handles for wrapped lines, label and font,
 * slot 26 the alignment and slot 27 the line spacing. wrapAndLayout wraps and sizes the item,
 * paging it when too tall, paintItem draws the visible rows with markers and chevrons, and
 * scrollBy moves the page window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ItemRenderer extends AnimationLookup
{
    public static void setFont(short[] store, int offset, GraphicalFont font)
    {
        // The slot's old handle goes into registerObject and the returned handle replaces it.
        store[offset + 28] = WidgetTree.registerObject(font, store[offset + 28]);
    }

    private static GraphicalFont getFont(short[] store, int offset)
    {
        return (GraphicalFont) WidgetTree.getObject(store[offset + 28]);
    }

    private static char[][] getItems(short[] store, int offset)
    {
        return (char[][]) (char[][]) WidgetTree.getObject(store[offset + 24]);
    }

    protected static void setItems(short[] store, int offset, char[][] items)
    {
        store[offset + 24] = WidgetTree.registerObject(items, store[offset + 24]);
    }

    public static char[] getLabel(short[] store, int offset)
    {
        return (char[]) (char[]) WidgetTree.getObject(store[offset + 25]);
    }

    public static void setLabel(short[] store, int offset, char[] label)
    {
        store[offset + 25] = WidgetTree.registerObject(label, store[offset + 25]);
    }

    public static int layoutItems(short[] store, int offset, int width, int minHeight, int maxHeight)
    {
        // Width and height bounds are reordered into wrapAndLayout's parameter order; layout
        // starts unpaged.
        return wrapAndLayout(store, offset, minHeight, maxHeight, width, false, getLabel(store, offset));
    }

    /**
     * Without an animation it returns 0 and sets no size.
     */
    protected static int wrapAndLayout(short[] store, int offset, int minHeight, int maxHeight, int width, boolean allowPaging, char[] text)
    {
        // Records whether this pass pages and scrolls back to the first line.
        setExpanded(store, offset, allowPaging);
        setOffset(store, offset, 0);

        int height = 0;

        if (hasAnimation(store, offset))
        {
            Animation anim = getAnimation(store, offset);

            TileMap layout = anim.getLayout();

            boolean hasChevrons = isFocusable(store, offset);
            // Room is kept for cells 17 and 18, plus chevron cells 40 and 41 when focusable;
            // nothing is reserved without a tile layout.
            int chevronW = layout == null ? 0 :
                (layout.getCellWidth(17) + layout.getCellWidth(18)
                 + (!hasChevrons ? 0 : (layout.getCellWidth(41) + layout.getCellWidth(40))));

            char[][] items = Storage.wrapLines(getFont(store, offset), text, width - chevronW);
            setItems(store, offset, items);

            GraphicalFont font = getFont(store, offset);
            // Cell width serves as line height and the last row has no gap: three lines, cell 10,
            // spacing 2 give 12*3-2 = 34.
            height = (font.getCellWidth() + store[offset + 27]) * items.length
                     - store[offset + 27];

            if (height > maxHeight)
            {
                // The first overflow retries once with paging, taking the heights of cells 43 and
                // 42 off both bounds; the retry cannot recurse since allowPaging is then true.
                if (!allowPaging)
                {
                    int usedH = layout == null ? 0 : layout.getCellHeight(43) + layout.getCellHeight(42);
                    minHeight -= usedH;
                    height = wrapAndLayout(store, offset, minHeight, maxHeight - usedH, width, true, text);
                }
                else
                {
                    height = maxHeight;
                    int rowH = store[offset + 27] + font.getCellWidth();
                    // Adding one spacing counts the gapless last row: maxHeight 50, cell 10,
                    // spacing 2 give 52/12 = 4 rows.
                    int vis = (maxHeight + store[offset + 27]) / rowH;
                    setCount(store, offset, vis);
                    setRange(store, offset, items.length);
                }
            }

            if (height < minHeight)
                height = minHeight;

            setSize(store, offset, width, height);
        }

        return height;
    }

    public static void setAlignment(short[] store, int offset, int align)
    {
        store[offset + 26] = (short) align;
    }

    public static void paintItem(short[] store, int offset, Graphics g, int w, int h)
    {
        short type = store[offset + 1];

        AnimationLookup.paint(store, offset, g, w, h);

        // Alignment uses Graphics anchor bits: LEFT 4 anchors x at 0, HCENTER 1 at w/2, else w;
        // TOP 16 anchors y at 0, VCENTER 2 at h/2, else h. The default 3 centres both.
        short alignment = store[offset + 26];
        // horizontal anchor
        int anchorH = 0;
        int hAlign = alignment & 0xd;
        if (hAlign != 4)
        {
            anchorH = w;
            if (hAlign == 1)
                anchorH /= 2;
        }
        // vertical anchor
        int anchorV = 0;
        int vAlign = alignment & 0x32;
        if (vAlign != 16)
        {
            anchorV = h;
            if (vAlign == 2)
                anchorV /= 2;
        }
        // Slots 12 and 13 are the colour's high and low halves; the mask keeps the low half's sign
        // bit out of the high half.
        g.setColor(store[offset + 2 + 10] << 16 | (store[offset + 2 + 11] & 0xFFFF));

        GraphicalFont font = getFont(store, offset);
        short spacing = store[offset + 27];

        char[][] items = getItems(store, offset);
        int start = 0;
        int count = items.length;
        // Scrollable items draw only slot 17 rows from slot 16; their label pad shift is undone
        // before each return.
        if (AnimationLookup.isScrollable(store, offset))
        {
            start = store[offset + 16];
            count = store[offset + 17];
        }

        Animation anim = getAnimation(store, offset);
        TileMap layout = (anim != null) ? anim.getLayout() : null;

        int itemW = TextLayout.maxWidth(items, font);

        int labelPad = 15;
        if (layout != null)
        {
            labelPad = layout.getCellHeight(42);
        }
        if (AnimationLookup.isScrollable(store, offset))
        {
            g.translate(0, labelPad);
        }

        int sId = WidgetTree.getLoadedId();

        int applied = 0;

        // Loaded screen 3 draws every line with no spacing in a white box, framed by tiles when a
        // layout exists, then returns before markers and chevrons.
        if (sId == 3)
        {
            g.translate(0, -2 * layout.getCellHeight(64));
            // The box is the widest line plus one 'a' wide and one cell per line tall.
            int tw = TextLayout.maxWidth(items, font) + font.stringWidth(new char[] { 'a' }, 0, 1);
            int th = font.getCellWidth() * items.length;
            // Bottom or centred text moves the anchor up to the box top for drawing the frame.
            if (vAlign == 32)
                anchorV -= th;
            else if (vAlign == 2)
                anchorV -= th / 2;

            if (layout != null)
            {
                // fill layout tiles
                g.setColor(0xFFFFFF);
                g.fillRect(anchorH - (tw / 2), anchorV, tw, th);

                // Sides step by cell 65's height, top and bottom by cell 63's width; corners are
                // cells 67, 69, 70 and 68.
                for (int ty3 = anchorV; ty3 < anchorV + th - (layout.getCellHeight(70) / 2); ty3 += layout.getCellHeight(65))
                {
                    layout.paintAt(g, 65, anchorH - tw / 2 - layout.getCellWidth(65), ty3, 0);
                    layout.paintAt(g, 66, anchorH + tw / 2 + layout.getCellWidth(66), ty3, 0);
                }

                for (int tx3 = anchorH - tw / 2; tx3 < anchorH + tw / 2; tx3 += layout.getCellWidth(63))
                {
                    layout.paintAt(g, 63, tx3, anchorV - layout.getCellHeight(63), 0);
                    layout.paintAt(g, 64, tx3, anchorV + th + layout.getCellHeight(63), 0);
                }

                layout.paintAt(g, 67, anchorH - layout.getCellWidth(65) - tw / 2, anchorV - layout.getCellHeight(63), 0);
                layout.paintAt(g, 69, anchorH + layout.getCellHeight(66) + tw / 2, anchorV - layout.getCellHeight(63), 0);
                layout.paintAt(g, 70, anchorH - layout.getCellWidth(65) - tw / 2, anchorV + th + layout.getCellHeight(64), 0);
                layout.paintAt(g, 68, anchorH + layout.getCellHeight(66) + tw / 2, anchorV + th + layout.getCellHeight(64), 0);

                // restore the anchor for the text
                if (vAlign == 32)
                    anchorV = anchorV + th;
                else if (vAlign == 2)
                    anchorV = anchorV + th / 2;
            }
            else
            {
                // only background fill
                g.setColor(0xFFFFFF);
                g.fillRect(anchorH - tw / 2, anchorV - th, tw, th);
            }
            TextLayout.drawLines(g, items, 0, items.length, font, anchorH, anchorV - 1, 0, alignment);
            g.translate(0, 2 * layout.getCellHeight(64));
            if (AnimationLookup.isScrollable(store, offset))
            {
                g.translate(0, -labelPad);
            }
            return;
        }

        // item types 47..60 map to levels 0..13
        int idx = -1;
        // Types 47 to 60 give index type minus 47; other types draw no marker.
        switch (type)
        {
            case 47:
                idx = 0;
                break;
            case 48:
                idx = 1;
                break;
            case 49:
                idx = 2;
                break;
            case 50:
                idx = 3;
                break;
            case 51:
                idx = 4;
                break;
            case 52:
                idx = 5;
                break;
            case 53:
                idx = 6;
                break;
            case 54:
                idx = 7;
                break;
            case 55:
                idx = 8;
                break;
            case 56:
                idx = 9;
                break;
            case 57:
                idx = 10;
                break;
            case 58:
                idx = 11;
                break;
            case 59:
                idx = 12;
                break;
            case 60:
                idx = 13;
                break;
            default:
                idx = -1;
                break;
        }

        // w + itemW >> 1 is (w + itemW) / 2, so w 100 and itemW 40 put the marker at 72, right of
        // the centred widest line; applied keeps its width for the right chevron.
        if (idx != -1)
        {
            if (layout != null)
            {
                if (PuzzleBoard.isLevelUnlocked(idx))
                {
                    applied = layout.getCellWidth(44) + 2;
                    layout.paintAt(g, 44, (w + itemW >> 1) + 2, 0, 0);
                }
                else
                {
                    applied = layout.getCellWidth(45) + 2;
                    layout.paintAt(g, 45, (w + itemW >> 1) + 2, 0, 0);
                }
            }
            else
            {
                if (PuzzleBoard.isLevelUnlocked(idx))
                {
                    applied = getFont(store, offset).stringWidth("(V)".toCharArray(), 0, 3);
                    getFont(store, offset).drawString(g, "(V)", (w + itemW >> 1) + 2, 0, 20);
                }
                else
                {
                    applied = getFont(store, offset).stringWidth("(X)".toCharArray(), 0, 3);
                    getFont(store, offset).drawString(g, "(X)", (w + itemW >> 1) + 2, 0, 20);
                }
            }
        }

        if (AnimationLookup.isFocusable(store, offset))
        {
            if (offset == WidgetTree.getCurrentNode())
            {
                if (layout != null)
                {
                    // Chevrons sit on the middle row beside the widest line: three rows of cell
                    // 10, spacing 2 give cy 12; w 100, itemW 40 give wx 29 and the right one at 71
                    // plus applied.
                    int cy = (items.length - 1) * (font.getCellWidth() + spacing) / 2;
                    int wx = (w - itemW >> 1) - 1;
                    layout.paintAt(g, 40, wx, cy, 0);
                    layout.paintAt(g, 41, w - wx + applied, cy, 0);
                }
            }
        }

        // drawLines clamps the end to the line count, so a window past the last line draws fewer
        // rows.
        TextLayout.drawLines(g, items, start, start + count, font, anchorH, anchorV, spacing, alignment);
        if (AnimationLookup.isScrollable(store, offset))
        {
            g.translate(0, -labelPad);
        }
    }

    public static boolean handleKeyPress(short[] store, int offset, int action)
    {
        int sId = WidgetTree.getLoadedId();

        // Action 17 always, and action 16 except on the listed screen ids, restart the animation
        // at sequence 0 and clear the redraw flag.
        if (action == 17
            || (action == 16
                && sId != 23
                && sId != 36
                && sId != 41
                    && sId != 43
                && sId != 28
                && sId != 29
                    && sId != 30
                && sId != 31
                && sId != 33
                && sId != 32
                    && sId != 34
                && sId != 35
                && sId != 8
                    && sId != 9
                && sId != 10
                && sId != 11
                    && sId != 12
                && sId != 13
                    && sId != 14
                && sId != 15
                    && sId != 16
                && sId != 17
                && sId != 18
                && sId != 19
                && sId != 20
                && sId != 21))
        {
            Animation anim = getAnimation(store, offset);
            anim.resume(true);
            anim.playSequence(0, 0, 0, true);
            WidgetTree.needsRedraw = false;
        }

        // forward to animation input handling
        boolean ret = handleKey(store, offset, action);
        // A consumed action 15 or 13 becomes a scroll of (action - 14) << 1, that is 2 or -2, an
        // even value meaning one line in scrollBy's encoding; the result becomes the negation of
        // WidgetTree.scroll's.
        if (ret && (action == 15 || action == 13))
        {
            ret = !WidgetTree.scroll(store, offset, action - 14 << 1);
        }

        return ret;
    }

    /**
     * The low bit picks the unit: odd amounts move amount pages of slot 17 rows, even ones
     * amount/2 lines, with -2 shifting to -1. Returns whether a move was allowed.
     */
    public static boolean scrollBy(short[] store, int offset, int amount)
    {
        boolean moved = false;
        int scroll   = store[offset + 16];
        int pageSize = store[offset + 17];
        int count    = getItems(store, offset).length;
        int d        = amount;
        if ((amount & 1) != 0)
        {
            d = pageSize * amount;
        }
        else
        {
            d >>= 1;
        }

        if (d > 0)
        {
            // Forward stops at count - pageSize: scroll 0, page 4, count 10, amount 3 give d 12,
            // clamped to 6.
            if (scroll + pageSize < count)
            {
                moved = true;
                scroll = Math.min(scroll + d, count - pageSize);
            }
        }
        else if (scroll > 0)
        {
            moved = true;
            // Backward stops at the first line.
            scroll = Math.max(scroll + d, 0);
        }

        setOffset(store, offset, scroll);
        return moved;
    }

    /**
     * Handles of -1 mark items, label and font as unset; alignment 3 is HCENTER | VCENTER.
     */
    public static void resetState(short[] store, int offset, int type, int x, int y)
    {
        AnimationLookup.initNode(store, offset, type, x, y);
        store[offset + 24] = -1;
        store[offset + 25] = -1;
        store[offset + 26] = 3;
        store[offset + 28] = -1;
    }
}
