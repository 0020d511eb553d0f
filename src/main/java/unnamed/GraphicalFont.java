/*
 * Keeps a static list of bitmap fonts, each loaded from an id's .font metrics file and .png glyph
 * sheet and tagged with the numeric ids it serves. register must run before the constructor, which
 * binds the first registered font listing the requested id into objects[0] and throws if none
 * matches. drawText draws a character run by clipping the sheet to each glyph's slice. Given a
 * null Graphics it only measures, which stringWidth and centred, right-aligned or underlined
 * drawing rely on.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicalFont extends IndexedStore {
	/**
	 * Each element is the Object[] from loadFontData, with its ids stored in slot 3.
	 */
	private static Vector fonts; 
	
	public static void register (int[] ids, String id) {
		if (fonts == null) {
			fonts = new Vector();
		}
		
		Object[] o = loadFontData(id);
		o[3] = ids;
		fonts.addElement(o);
	}

	public GraphicalFont (int index) {
		super(1);

		int s = fonts.size();
		int i;
		int j;
		
		// If several fonts list the same id, the earliest registered one is used.
		for (i = 0; i < s; ++i) {
			Object[] o = (Object[]) fonts.elementAt(i);
			int[] ids = (int[]) o[3];
			for (j = 0; j < ids.length; ++j) {
				if (ids[j] == index) {
					objects[0] = o;
					return;					
				}
			}
		}
		
		throw new IllegalArgumentException("No overloaded graphical font found with id = " + index);
	}
	
	/**
	 * fontdata[] = {metrics, characters, prefix offsets, ids, image, row corrections}
	 * @param id
	 * @return
	 */
	private final static Object[] loadFontData (String id) {
		String fontName = id + ".font";
		String imageName = id + ".png";
		
		short[] xTraits;
		short[] xOffsets;
		String fontText;
		Image image;
			
		Object[] dat = null;
		
		System.gc();
		
		/* Failures to load the image are not caught here */
		image = ResourceLoader.loadImage(imageName);
		
		try {
			DataInputStream stream;
			
			stream = ResourceLoader.openStream(fontName);
			
			int cellWidth, cellHeight, spacing;
			byte xPadding;
						
			try {
				int version;
				
				int cellfix = 0;
					
				/* First row of binary font data */
				version = stream.readUnsignedByte();
				
				cellHeight = stream.readUnsignedByte();
				cellWidth = stream.readUnsignedByte();
				spacing = stream.readUnsignedByte();

				/* Second row of binary font data */
				xPadding = stream.readByte();
				
				/* Third row - text */
				fontText = stream.readUTF();
				
				/* Variable length of offset data */
				xTraits = new short[fontText.length() + 1];
											
				// One row-correction slot per row of glyphs in the image.
				xOffsets = new short[image.getHeight() / cellHeight];
				int rowWidth = image.getWidth();
				int i;
				// xTraits[i] ends up as the end of character i-1 and the start of character i, on
				// a strip where the image rows follow one another; xTraits[0] stays 0.
				for (i = 1; i < xTraits.length; ++i) {
					int xTrait = stream.readUnsignedByte();
					/* Create a prefix sum */
					xTraits[i] = (short) (xTraits[i-1] + xTrait);
					// A glyph that crosses the row's right edge is pushed to the start of the next
					// row. Its start and end both move by the gap left on the row, and that gap is
					// stored for the row. Example: in an image 100 wide, a glyph at 95 that is 10
					// wide ends at 105. cellfix is then 5, xOffsets[0] becomes 5, the glyph spans
					// 100–110 and rowWidth becomes 200.
					if (xTraits[i] > rowWidth) {
						cellfix = rowWidth - xTraits[i-1];
						xOffsets[ ((rowWidth - 1) / image.getWidth()) ] = (short) cellfix;
						rowWidth += image.getWidth();
						xTraits[i] += cellfix;
						xTraits[i -1] += cellfix;
					}
				}
			}
			finally {
				stream.close();
			}
			
			// Slot 3 is left for register to fill with the ids.
			dat = new Object[6];
			dat[0] = new int[] {cellHeight, cellWidth, xPadding, spacing};
			dat[1] = fontText;
			dat[2] = xTraits;
			dat[4] = image;
			dat[5] = xOffsets;
		}
		catch (Exception e) { }
		
		return dat;
	}
	
	public final int getCellWidth () {
		return ((int[])((Object[])objects[0])[0])[0];
    }

	/**
	 * Measures by drawing with a null Graphics.
	 */
	public final int stringWidth (char[] str, int offset, int length) {
        // With a null Graphics, drawText only adds up the advances.
        return drawText(
            null,
            str, offset, length,
            0, 0,
            0
            );
    }

	public final int getCellHeight () {
		return ((int[])((Object[])objects[0])[0])[1];
    }
	
	public final void drawString (Graphics g, String s, int x, int y, int anchor) {
		char[] str;
		str = s.toCharArray();
		drawChars(g, str, 0, str.length, x, y, anchor);
	}
	
	public final void drawChars (Graphics g, char[] c, int offset, int length, int x, int y, int anchor) {
		drawText(
			g, 
			c, offset, length,
			x, y,
			anchor);
	}
		
	private final int drawText (Graphics g, char[] c, int offset, int length, int x, int y, int anchor) {		
		
		/* flag bits come in on upper portion */
		boolean underline = (anchor & 0x80) != 0;
		boolean shadow = (anchor & 0x100) != 0;
		boolean strikethrough = (anchor & 0x200) != 0;
		// Masks out the underline, shadow and strikethrough bits 0x80, 0x100 and 0x200, leaving
		// the standard anchor bits.
		int rhs_anc = anchor & 0xFFFFFC7F;

		int[] ival =  ((int[])((Object[]) objects[0])[0]);

		final int tracking = ival[2];
		final int spacing = ival[3];
		final String fntText = (String)((Object[]) objects[0])[1];
		final short[] xTraits = (short[])((Object[])objects[0])[2];
		final Image iBackBank = (Image)((Object[]) objects[0])[4];
			
		int i, j;
		int xoffset = 0;
		int occupied;
        int imgWidth = iBackBank.getWidth();
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        int spriteHeight = 0;
			
		/* Graphics is null when the text is only measured */
		if (g != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			
			spriteHeight = ival[0];
				
			if ((rhs_anc & Graphics.BOTTOM) != 0) {
				y -= spriteHeight;
			}
			else if ((rhs_anc & Graphics.BASELINE) != 0) {
				y -= getCellHeight();
			}
			
			/* The width is not needed for plain left aligned text */
			int width = -1;
			// 0x0D covers HCENTER, LEFT and RIGHT. The width is measured first unless the text is
			// plain LEFT without underline, and the recursive call passes null so nothing is
			// drawn.
			if ( !( ((rhs_anc & 0x0000000D) == Graphics.LEFT) && !underline) ) {
				width = drawText(null, c, offset, length, x, y, Graphics.LEFT|Graphics.TOP);
			}
			
			if ((rhs_anc & 0x0000000D) == Graphics.HCENTER) {
				x -= width / 2;
			}
			else if ((rhs_anc & 0x0000000D) == Graphics.RIGHT) {
				x -= width;
			}
			
			// Underline
			if (underline) {
				int c1 = g.getColor();
				int oy = y + getCellHeight() + 1;
				
				if (shadow) {
					// The shadow is a line offset by one pixel, drawn in the colour with its RGB
					// inverted.
					g.setColor(c1 ^ 0xFFFFFF);
					g.fillRect(x + 1, oy + 1, width, 1);
					g.setColor(c1);
				}
				g.fillRect(x, oy, width, 1);
			}
		}
		
		int limit = offset + length;
		
		for (i = offset, occupied = 0; i < limit; ++i) {				
			// A glyph is located by the character's first occurrence in the font text. Missing
			// characters advance by spacing and draw nothing.
			j = fntText.indexOf( c[i], 0 );
			
			if (j >= 0) {
				/* Characters ending on a row boundary take the row correction */
				int end = xTraits[j+1];
				// Undoes the row correction for a glyph whose end was moved onto the row boundary.
				// In the loading example, the glyph before the pushed one now ends at 100, and 100
				// - xOffsets[0] = 95 restores its true end.
				if ( (end % imgWidth) == 0) {
					end -= ((short[])((Object[]) objects[0])[5])[(end - 1) / imgWidth];
				}
				occupied = (end - xTraits[j]) & 0x0000FFFF;
				
				if (g != null) {
					int drawX = x + xoffset;
					
					/* Clipping fix w/ nested wrapper clip */
					g.setClip(clipX, clipY, clipWidth, clipHeight);
					// Restores the caller's clip, then narrows it to one glyph cell so that only
					// this glyph of the sheet shows. The sheet is shifted left by the glyph's
					// column and up by its row times the cell height.
					g.clipRect(drawX, y, occupied, spriteHeight);
					g.drawImage(iBackBank, drawX - (xTraits[j] % imgWidth), y - ((xTraits[j] / imgWidth) * spriteHeight), Graphics.TOP|Graphics.LEFT);				
				}
			}
			else {
				occupied = spacing;
			}
			
			/* char position + advance */ 	
			xoffset += tracking + occupied;
		}
		
		/* No tracking after the last character */
		if (length > 0) {
			// Example: glyphs 5 and 6 wide with tracking 1 give 5 + 1 + 6 + 1 - 1 = 12.
			xoffset -= tracking;
		}
		
		// Do finishing stuff		
		if (g != null) {
			// Puts back the clip saved before drawing, since each glyph narrowed it.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			if (strikethrough) {
				g.fillRect(x, y + getCellHeight() / 2, xoffset, 1);
			}
		}
		
		return xoffset;
	}
}
