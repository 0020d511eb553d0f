/*
 * Sizes a widget's children by the type code in widgs[no+24], then records the width and resulting
 * size on the widget. Type 1 gives every child the full max, types 3 and 4 split max between two
 * children, and any other type runs layoutChildren, which measures the run and offsets each child
 * along it.
 */
package unnamed;

/**
 * Lays out a widget's children: all at the same size, as a pair split by a
 * fixed gap, or side by side and centred.
 */

public abstract class ItemBase extends MenuScreen2 {

    /**
     * Places children side by side, centred when they fit. When they overflow
     * and stretch is off, lays them out again leaving room for cells 42 and 43
     * of the widget's map.
     */
    private int layoutChildren(short[] widgs, int no, int width, int startX, int y,
            boolean stretch) {
        // Sets the expanded flag before measuring; the overflow retry passes true.
        AnimationLookup.setExpanded(widgs, no, stretch);
        short count = widgs[no + 25];
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += WidgetTree.measureNode(widgs, ItemLayout.readChildIndex(widgs, no, i), width, 0, y);
        }
        int size;
        int offset;
        // On overflow, the retry takes the heights of cells 42 and 43 off both limits; if it still
        // overflows, it returns its reduced limit.
        if (total > y) {
            if (!stretch) {
                TileMap map = AnimationLookup.getAnimation(widgs, no).getLayout();
                int margin = map.getCellHeight(43) + map.getCellHeight(42);
                size = layoutChildren(widgs, no, width, startX - margin, y - margin, true);
            } else {
                size = y;
            }
            offset = 0;
        } else {
            // When they fit, size is at least startX and the run is centred: startX 100 and total
            // 60 give size 100 and offset 20.
            offset = ((size = Math.max(startX, total)) - total) / 2;
        }
        for (int i = 0; i < count; i++) {
            int child = ItemLayout.readChildIndex(widgs, no, i);
            AnimationLookup.setPosition(widgs, child, 0, offset);
            // Each child starts where the previous one ends, advancing by the child's word 6.
            offset += widgs[child + 6];
        }
        return size;
    }

    public final int drawItem(short[] widgs, int no, int width, int min, int max) {
        try {
            short type = widgs[no + 24];
            int h;
            switch (type) {
                case 1:
                    {
                        short count = widgs[no + 25];
                        for (int i = 0; i < count; i++) {
                            WidgetTree.measureNode(widgs, ItemLayout.readChildIndex(widgs, no, i), width, max, max);
                        }
                        h = max;
                        break;
                    }
                case 3:
                case 4:
                    {
                        // Type 3 gives side 0 and type 4 side 1; side picks the child measured
                        // first, and side ^ 1 the other.
                        int side = type - 3;
                        int first = ItemLayout.readChildIndex(widgs, no, side);
                        // The first child's extent plus a 20-unit gap fixes the split, and the
                        // other child fills the rest of max: max 200 with an extent of 40 gives
                        // split 60 and leaves 140.
                        int split = 20 + WidgetTree.measureNode(widgs, first, width, 0, max);
                        int second = ItemLayout.readChildIndex(widgs, no, side ^ 1);
                        WidgetTree.measureNode(widgs, second, width, max - split, max - split);
                        // Only one child moves: type 3 puts the second child at split, type 4 puts
                        // the first at max - split.
                        AnimationLookup.setPosition(widgs, side == 0 ? second : first, 0, side == 0 ? split : max - split);
                        h = max;
                        break;
                    }
                default:
                    h = layoutChildren(widgs, no, width, min, max, false);
            }
            AnimationLookup.setSize(widgs, no, width, h);
            return h;
        } catch (RuntimeException t) {
            String err =
                    "Failed laying out " + widgs[no + 1];
            System.out.println(err);
            throw t;
        }
    }
}
