/*
 * Draws cells 42 and 43 of an item's animation layout as left and right markers. They slide 0 to 4
 * pixels outward and back over each second of system time, lowered by half their combined heights.
 * Example: 250 ms into a second gives lerp(0, 4, 0, 250, 500) = 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PulseRenderer extends ItemBase {

	public final void paintItem (short[] impData, int index, Graphics g, boolean leftInv, boolean rightInv) {
		TileMap map = AnimationLookup.getAnimation(impData, index).getLayout();
		
		/** Fetch anikey dimensions */
		int dY = map.getCellHeight(43) + map.getCellHeight(42);				
		
		int offset = impData[index + 6];
		
		int alt = (int) (System.currentTimeMillis() % 1000);
		
		int x;
		
		if (alt < 500) {
			x = MathUtil.lerp(0, 4, 0, alt, 500);
		}
		else {
			x = MathUtil.lerp(4, 0, 500, alt, 1000);
		}
		
		int dYhalved = dY / 2;
		
		/* Draw anikeys 42 and 43 at the sprite offset */
		g.translate(0, dYhalved);

		if (leftInv) {
			map.paintAt(g, 42, 
				0,
				-x,
				0);
		}

		if (rightInv) {
			map.paintAt(g, 43, 
				0,
				x + offset,
				0);
		}

		g.translate(0, -dYhalved);
	}
}
