package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base accessors of a widget node: a record in a short array, named by its start offset. Slot 0
 * is the type chain in 3-bit groups, 1 the id, 2 the flags, 3-6 the bounds, 7 the animation
 * handle, 8 and 9 the parent and the index in it, 10-15 three colours, 16-18 the scroll window,
 * 19-22 the softkey labels and events and 23 the FIRE action.
 */
public abstract class AnimationLookup
{
	/**
	 * Writes type, id and flags and marks the object handles empty. Parent and index (8, 9) are
	 * left alone, since a child can be linked before its own record is read.
	 */
	public static void initNode(short[] d, int n, int type, int id, int flags)
	{
		d[n] = (short) type;
		d[n + 1] = (short) id;
		d[n + 2] = (short) flags;
		// -1 marks an empty object handle. Slots 19 and 21 are also handed back to registerObject
		// as the previous handle.
		d[n + 7] = -1;
		d[n + 19] = -1;
		d[n + 21] = -1;
	}

	/**
	 * True when t is one of the groups of the type chain, so 25 is also a 3.
	 */
	public static boolean hasFlag(short[] d, int n, int t)
	{
		// The whole remaining chain is compared, not only its low group, so 25 matches 25 and 3
		// but not 1. A zero chain matches nothing.
		for (int x = d[n]; x != 0; x >>>= 3)
		{
			if (x == t)
				return true;
		}
		return false;
	}

	private static boolean isSet(short[] d, int n, int bit)
	{
		return (d[n + 2] & bit) != 0;
	}

	private static void set(short[] d, int n, int bit, boolean on)
	{
		d[n + 2] = (short) (on ? d[n + 2] | bit : d[n + 2] & ~bit);
	}

	public static boolean isVisible(short[] d, int n)
	{
		return isSet(d, n, 1);
	}

	public static void setVisible(short[] d, int n, boolean visible)
	{
		set(d, n, 1, visible);
	}

	public static boolean isSelectable(short[] d, int n)
	{
		return isSet(d, n, 8);
	}

	/** Cyclic focus, chevrons and scroll arrows always shown. */
	public static boolean isFocusable(short[] d, int n)
	{
		return isSet(d, n, 16);
	}

	public static boolean isScrollable(short[] d, int n)
	{
		return isSet(d, n, 64);
	}

	public static void setExpanded(short[] d, int n, boolean scrollable)
	{
		set(d, n, 64, scrollable);
	}

	/** UP and DOWN scroll the window of this container instead of moving the focus. */
	public static boolean isGroup(short[] d, int n)
	{
		return isSet(d, n, 128);
	}

	public static void setPosition(short[] d, int n, int x, int y)
	{
		d[n + 3] = (short) x;
		d[n + 4] = (short) y;
	}

	public static void setSize(short[] d, int n, int w, int h)
	{
		d[n + 5] = (short) w;
		d[n + 6] = (short) h;
	}

	public static void setBounds(short[] d, int n, int x, int y, int w, int h)
	{
		setPosition(d, n, x, y);
		setSize(d, n, w, h);
	}

	/** First line or child of the scroll window. */
	public static void setOffset(short[] d, int n, int first)
	{
		d[n + 16] = (short) first;
	}

	public static void setCount(short[] d, int n, int visible)
	{
		d[n + 17] = (short) visible;
	}

	public static void setRange(short[] d, int n, int total)
	{
		d[n + 18] = (short) total;
	}

	/**
	 * Moves the scroll window as ItemRenderer.scrollBy does: an odd delta by pages, an even one by
	 * delta/2 rows. Returns whether the window moved.
	 */
	public static boolean moveFocus(short[] d, int n, int delta)
	{
		int first = d[n + 16];
		// Delta 1 or -1 moves one page of d[n+17] rows; delta 2 or -2 moves one row, since the
		// shift keeps the sign.
		int step = (delta & 1) != 0 ? d[n + 17] * delta : delta >> 1;
		// The window is clamped to 0..total-visible. With total 10, visible 4 and first 5, a page
		// step gives 9, which is held at 6. The max is applied last, so a total below visible
		// gives 0.
		int moved = Math.max(0, Math.min(first + step, d[n + 18] - d[n + 17]));
		setOffset(d, n, moved);
		return moved != first;
	}

	/** Left softkey label and event. */
	public static void setAttr(short[] d, int n, char[] text, int event)
	{
		d[n + 19] = WidgetTree.registerObject(text, d[n + 19]);
		d[n + 20] = (short) event;
	}

	/** Right softkey label and event. */
	public static void setAux(short[] d, int n, char[] text, int event)
	{
		d[n + 21] = WidgetTree.registerObject(text, d[n + 21]);
		d[n + 22] = (short) event;
	}

	/** FIRE action: -1 asks the renderer, a positive value opens that tree. */
	public static void setIndex(short[] d, int n, int action)
	{
		d[n + 23] = (short) action;
	}

	public static void setColor(short[] d, int n, int argb, int idx)
	{
		// A colour takes two slots, high half first, so idx steps by 2: 0, 2 and 4.
		d[n + 10 + idx] = (short) (argb >> 16);
		d[n + 11 + idx] = (short) argb;
	}

	private static int getColor(short[] d, int n, int idx)
	{
		// The low half is masked because a short sign-extends. Without the mask, a low half with
		// its top bit set would fill the high bits with ones.
		return d[n + 10 + idx] << 16 | (d[n + 11 + idx] & 0xFFFF);
	}

	/**
	 * The FIRE action of a node; returns true when the key was not used, like every handler.
	 */
	public static boolean handleKey(short[] d, int n, int key)
	{
		short action = d[n + 23];
		// Only key 16 is handled. Action 0 means the node has none.
		if (key != 16 || action == 0)
			return true;
		if (action == -1)
			WidgetTree.getRenderer().handleCommand(d, n);
		else
			WidgetTree.loadCopy(action);
		return false;
	}

	/**
	 * Offset of the next visible child after position from (-1: from the end that delta points
	 * away from) whose flags hold all of mask, looking into containers depth first; -1 if none.
	 */
	public static int findIndex(short[] d, int container, int from, int delta, int mask)
	{
		// The child count is read from slot 25, past the base slots.
		int count = d[container + 25];
		// Starting from -1 or count puts the first step on index 0 or count-1.
		int i = from != -1 ? from : delta > 0 ? -1 : count;
		for (i += delta; i >= 0 && i < count; i += delta)
		{
			int child = ItemLayout.readChildIndex(d, container, i);
			if (!isVisible(d, child))
				continue;
			// A type-2 node is searched inside and is never returned itself. When nothing inside
			// matches, the search goes on after it.
			if (hasFlag(d, child, 2))
			{
				int inner = findIndex(d, child, -1, delta, mask);
				if (inner != -1)
					return inner;
			}
			else if ((d[child + 2] & mask) == mask)
			{
				return child;
			}
		}
		return -1;
	}

	public static boolean hasAnimation(short[] d, int n)
	{
		return d[n + 7] != -1;
	}

	public static Animation getAnimation(short[] d, int n)
	{
		return (Animation) WidgetTree.getObject(d[n + 7]);
	}

	/**
	 * Background of a node: colour 4 behind the focused node, else colour 0; a colour with alpha
	 * 0 draws nothing.
	 */
	public static void paint(short[] d, int n, Graphics g, int w, int h)
	{
		int color = getColor(d, n, 4);
		// Colour 4 applies only to the current node, and only when its alpha is non-zero.
		if (n != WidgetTree.getCurrentNode() || (color >>> 24) == 0)
			color = getColor(d, n, 0);
		if ((color >>> 24) != 0)
		{
			g.setColor(color);
			g.fillRect(0, 0, w, h);
		}
	}
}
