/*
 * Holds a sprite layout as one packed short table in objects[0] and the images its cells draw in
 * objects[2], and draws, measures and steps through frames from it. parseLayout builds that table
 * from a packed or plain resource: three counts, an 8-slot record per frame, a 2-slot record per
 * sequence, 5-slot tile rules, then 4-slot cell entries per frame and 3-slot entries per sequence.
 * paintFrame walks a frame's cell entries through the tile rules to draw image regions or coloured
 * rectangles. getTileAt and getFrameDuration read the sequence entries by position and field.
 * Images are shared through a static cache that clearCache must create first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class TileMap extends IndexedStore {

	/**
	 * Maps image file names to loaded sprites so layouts naming the same file share one
	 * ImageSprite; it stays null until clearCache runs.
	 */
	private static Hashtable cache;

	/** The transform of a cell drawn in a frame mirrored left to right, by the cell's own transform. */
	private static final short[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };

	TileMap(short data[], int images[], ImageSprite[] spr) {
		super(3);
		setData(data);
		objects[1] = images;
		setImages(spr);
	}

	/**
	 * Returns the start of the sequence table: three header slots plus 8 per frame, e.g. 10 frames
	 * give 83.
	 */
	private static int cellsStart(short data[]) {
		return (3 + (data[1] << 3));
	}

	/**
	 * Start of the tile rules, after the 2-slot sequence records, e.g. 10 frames and 4 sequences
	 * give 91.
	 */
	public static int rulesStart(short data[]) {
		return (3 + (data[1] << 3) + (data[2] << 1));
	}

	public final short[] getData() {
		return ((short[]) objects[0]);
	}

	private void setData(short s[]) {
		objects[0] = s;
	}

	private ImageSprite[] getImages() {
		return ((ImageSprite[]) objects[2]);
	}

	private void setImages(ImageSprite image[]) {
		objects[2] = image;
	}

	/**
	 * Copies a frame's bounds (slots 0-3 of its record) into cellRegion, allocating one when null;
	 * an index outside the frame count returns a new all-zero array and leaves cellRegion
	 * untouched.
	 */
	public final int[] getCellBounds(int index, int[] cellRegion) {
		if (cellRegion == null) {
			cellRegion = new int[4];
		}
		final short data[] = getData();
		if (index < 0 || index >= data[1]) {
			return new int[] { 0, 0, 0, 0 };
		}
		int cellsStart = 3 + (index << 3);
		cellRegion[0] = data[cellsStart];
		cellRegion[1] = data[cellsStart + 1];
		cellRegion[2] = data[cellsStart + 2];
		cellRegion[3] = data[cellsStart + 3];
		return cellRegion;
	}

	/**
	 * Frame width from slot 2 of the frame record, or 0 for an index outside the frame count.
	 */
	public final int getCellWidth(int index) {
		final short data[] = getData();
		if (index < 0 || index >= data[1]) {
			return 0;
		}
		int cellsStart = 3 + (index << 3);
		return data[cellsStart + 2];
	}

	/**
	 * Frame height from slot 3 of the frame record, with the same range check as the width.
	 */
	public final int getCellHeight(int index) {
		final short data[] = getData();
		if (index < 0 || index >= data[1]) {
			return 0;
		}
		int cellsStart = 3 + (index << 3);
		short s = data[(cellsStart + 3)];
		return s;
	}

	/**
	 * Reads slot 5 of a frame record with bit 0x20000 always set, so the result is never 0; unlike
	 * the getters above it does not check the index.
	 */
	public final int getCellFlags(int index) {
		return (getData()[(3 + (index << 3) + 5)] | 0x20000);
	}

	/**
	 * Returns bit 1 if any image region was drawn and bit 2 if a cell named a missing image; a
	 * negative frame returns 2 at once.
	 */
	public final int paintFrame(Graphics g, int frameIndex, int loopIndex, int offsetX, int offsetY, int flipOp, int transparentColor) {
		if (frameIndex < 0) {
			return 2;
		}
		final short data[] = getData();
		int err = 0;
		if (loopIndex == -1) loopIndex = frameIndex;
		int framesStart = 3 + (frameIndex << 3);
		short linkFrameIndex;
		// A linked frame is drawn first with the same offset and transform, so this frame's cells
		// land on top of it.
		if ((linkFrameIndex = data[(framesStart + 4)]) != -1) {
			err |= paintFrame(g, linkFrameIndex, loopIndex, offsetX, offsetY, flipOp, transparentColor);
		}
		final short cellStart = data[(framesStart + 6)];
		final short cellsCount = data[(framesStart + 7)];
		final ImageSprite spr[] = getImages();
		int rulesStart = rulesStart(data);
		// Cell entries are 4 slots each: rule index, x, y and transform. Entries with a negative
		// rule index are markers read by paintLinked, getTargetIndex and isSolid, and draw nothing
		// here.
		for (int cellIndex = 0; cellIndex < cellsCount; ++cellIndex) {
			int cellsStart = cellStart + (cellIndex << 2);
			short animFlipOp = data[cellsStart + 3];
			int rulesIndex = data[cellsStart];
			int rulesStart2 = rulesStart + rulesIndex * 5;
			if (rulesIndex < 0) {
				continue;
			}
			// Rule slots after the image index hold source x, y, width and height; the
			// pre-increments leave rulesStart2 on the height, so stepping back 4 reaches the image
			// index.
			short frameX = data[++rulesStart2];
			short frameY = data[++rulesStart2];
			short frameW = data[++rulesStart2];
			short frameH = data[++rulesStart2];
			short rulesOp = data[rulesStart2 - 4];
			int targetXCoord;
			int targetYCoord;
			// For these transforms the cell's x offset is reflected around offsetX and its width
			// subtracted, e.g. offsetX 100, cell x 10, width 20 draws at 70, covering 70-90
			// instead of 110-130; y is unchanged.
			if (flipOp == 2 || flipOp == 3 || flipOp == 7 || flipOp == 4) {
				targetXCoord = offsetX - data[++cellsStart];
				targetXCoord -= frameW;
				targetYCoord = data[++cellsStart] + offsetY;
				animFlipOp = MIRRORED[animFlipOp];
			} else {
				targetXCoord = offsetX + data[++cellsStart];
				targetYCoord = offsetY + data[++cellsStart];
			}
			// Image indices from 240 up are drawing commands: 254 outlines and 253 fills a
			// rectangle in a colour whose low 16 bits come from the x slot and high bits from the
			// y slot; other such values draw nothing.
			if (rulesOp >= 240) {
				if (rulesOp == 254) {
					g.setColor(frameX & 0xFFFF | (frameY << 16));
					g.drawRect(targetXCoord, targetYCoord, frameW, frameH);
				} else if (rulesOp == 253) {
					g.setColor(frameX & 0xFFFF | (frameY << 16));
					g.fillRect(targetXCoord, targetYCoord, frameW, frameH);
				}
				continue;
			}
			// An image index past the sprite array stops all remaining cells of this frame, not
			// just this one.
			if (rulesOp >= spr.length) {
				break;
			}
			ImageSprite sprite = spr[rulesOp];
			if (sprite != null) {
				err |= 1;
				// A positive transparentColor switches to drawTinted, which is passed no
				// transform.
				if (transparentColor > 0) {
					sprite.drawTinted(g, frameX, frameY, frameW, frameH, targetXCoord, targetYCoord, transparentColor);
				} else {
					sprite.drawRegion(g, frameX, frameY, frameW, frameH, animFlipOp, targetXCoord, targetYCoord);
				}
			} else {
				err |= 2;
			}
		}
		return err;
	}

	public final int paintAt(Graphics g, int frameIndex, int x, int y, int transparentColor) {
		return paintFrame(g, frameIndex, -1, x, y, 0, transparentColor);
	}

	/**
	 * Walks cells like paintFrame but without mirroring, drawing each region with drawHighlights
	 * in colorHighlight; the linked frame goes through paintFrame and so is drawn without the
	 * highlight.
	 */
	public final int paintScaled(Graphics g, int frameIndex, int x, int y, int colorHighlight) {
		if (frameIndex < 0) {
			return 2;
		}
		final short data[] = getData();
		int err = 0;
		int framesStart = 3 + (frameIndex << 3);
		short linkFrameIndex;
		if ((linkFrameIndex = data[(framesStart + 4)]) != -1) {
			err |= paintFrame(g, linkFrameIndex, frameIndex, x, y, 0, 0);
		}
		final short cellStart = data[(framesStart + 6)];
		final short cellsCount = data[(framesStart + 7)];
		final ImageSprite spr[] = getImages();
		int rulesStart = rulesStart(data);
		for (int cellIndex = 0; cellIndex < cellsCount; ++cellIndex) {
			int cellsStart = cellStart + (cellIndex << 2);
			int rulesIndex = data[cellsStart];
			int rulesStart2 = rulesStart + rulesIndex * 5;
			if (rulesIndex < 0) {
				continue;
			}
			short frameX = data[++rulesStart2];
			short frameY = data[++rulesStart2];
			short frameW = data[++rulesStart2];
			short frameH = data[++rulesStart2];
			short rulesOp = data[rulesStart2 - 4];
			int targetXCoord = x + data[++cellsStart];
			int targetYCoord = y + data[++cellsStart];
			if (rulesOp >= 240) {
				if (rulesOp == 254) {
					g.setColor(frameX & 0xFFFF | (frameY << 16));
					g.drawRect(targetXCoord, targetYCoord, frameW, frameH);
				} else if (rulesOp == 253) {
					g.setColor(frameX & 0xFFFF | (frameY << 16));
					g.fillRect(targetXCoord, targetYCoord, frameW, frameH);
				}
				continue;
			}
			if (rulesOp >= spr.length) {
				break;
			}
			ImageSprite sprite = spr[rulesOp];
			if (sprite != null) {
				err |= 1;
				sprite.drawHighlights(g, frameX, frameY, frameW, frameH, targetXCoord, targetYCoord, colorHighlight);
			} else {
				err |= 2;
			}
		}
		return err;
	}

	/**
	 * Creates the cache on the first call; later calls empty it, so sprites loaded earlier are
	 * read again on next use. It must run before any layout loads, since otherwise each image
	 * lookup throws inside loadImages and its slot stays null.
	 */
	public static final void clearCache() {
		if (cache != null) {
			cache.clear();
		} else {
			cache = new Hashtable();
		}
	}

	/**
	 * Loads a layout by resource name with images from a comma-separated list; returns null if any
	 * step of reading fails.
	 */
	public static final TileLayer loadLayout(String fileName, String imagePaths) {
		return parseLayout(fileName, imagePaths, null, null, 0, 0, 0, 0, 0, null, 0);
	}

	private static TileLayer parseLayout(String layoutfilePath, String imagePaths, byte[][] tilesetByteArray, ImageSprite[] spr, int readFlags, int compressedTileset, int compressedFrameBounds, int compressedFrameOffsets, int compressedFrameMapping, short[] buffer, int sharedOffsets) {
		int imageCount = 0;
		// Counts entries as commas plus one, e.g. "a.png,b.png" gives 2 and ",," gives 3 empty
		// names; a null or empty list gives none, and loadImages then returns a null array.
		if (imagePaths != null && imagePaths.length() != 0) {
			imageCount++;
			int j = -1;
			while ((j = imagePaths.indexOf(',', j + 1)) != -1) {
				imageCount++;
			}
		}
		String[] imageList = new String[imageCount];
		int startIndex = 0;
		for (int i = 0; i < imageCount; i++) {
			int endIndex = imagePaths.indexOf(',', startIndex);
			if (endIndex == -1) {
				endIndex = imagePaths.length();
			}
			imageList[i] = imagePaths.substring(startIndex, endIndex);
			startIndex = endIndex + 1;
		}
		spr = loadImages(imageList, null, null);
		TileLayer sharedLayout = null;
		try {
			DataInputStream dis;
			// An offset of -1 means the layout is not in the pack index; that case, or a null pack
			// read, falls back to opening the resource by name.
			int tileOffset = PakLoader.parseSignature(PakLoader.findSignature(layoutfilePath, "/location6.png?12?/location2.png?14?/scene9Obj2.png?38?/theme.mid?70?/clickfailed.wav?78?/scene5Obj3.png?47?/founditem.wav?77?/chapterdeco.uspac?16?/scene8obj2.png?68?/scene1.uspac?24?/scene3obj5.png?31?/scene7Obj2.png?62?/scene4.uspac?43?/chapter1.mid?72?/scene1bkg.png?20?/scene3.uspac?36?/scene6.uspac?53?/scene2.uspac?28?/scene5.uspac?49?/scene8.uspac?69?/cursor.uspac?04?/scene7.uspac?65?/location5.png?11?/scene9.uspac?39?/scene6obj2.png?52?/scene2bkg.png?25?/menuparts.png?05?/scene5obj4.png?48?/cursoranim.png?03?/location1.png?01?/scene9Obj1.png?37?/scene3bkg.png?30?/scene5Obj2.png?46?/scene1Obj3.png?23?/scene4bkg.png?40?/scene8obj1.png?67?/scene4obj2.png?42?/scenecompleted.mid?74?/scene7Obj1.png?61?/location4.png?10?/scene3Obj2.png?33?/scenefailed.mid?75?/scene5bkg.png?44?/scene6obj1.png?51?/storycomplete.mid?76?/scene2obj2.png?27?/scene6bkg.png?50?/scene5Ob1.png?45?/location0.png?00?/scene1Obj2.png?22?/scene7Obj4.png?64?/scene7bkg.png?60?/location7.png?13?/scene4obj1.png?41?/sceneselect.mid?71?/scene8bkg.png?66?/location3.png?02?/scene3Obj1.png?32?/scene9Obj3.png?35?/menuparts.uspac?06?/combineitems.wav?79?/scene2obj1.png?26?/arrow.png?15?/scene1Obj1.png?21?/scene3obj6.png?34?/chapter2.mid?73?/scene7Obj3.png?63?"));
			if (tileOffset != -1) {
				byte[] buf = PakLoader.readPak(tileOffset);
				if (buf != null) {
					dis = new DataInputStream(new ByteArrayInputStream(buf));
				} else {
					dis = ResourceLoader.openStream(layoutfilePath);
				}
			} else {
				dis = ResourceLoader.openStream(layoutfilePath);
			}
			try {
				// buffer layout: 3 header values, 8 values per frame, 2 per sequence,
				// then 5 per tile rule, followed by the hotspot and sequence entries
				int flags = PrimitiveReader.readValue(dis, 1);
				// Without a caller buffer, the first value read sets its size beyond the three
				// header slots.
				if (buffer == null) {
					buffer = new short[3 + flags];
				}
				int[] tileLoaderFlags = null;
				if (spr != null) {
					tileLoaderFlags = spr.length != 0 ? new int[spr.length] : null;
				}
				// This value is a format word: each 2-bit field picks the read width for a group,
				// bits 0-1 tile ids, 2-3 rule coordinates, 4-5 rule sizes, 6-7 frame ids, 8-9 and
				// 10-11 frame bounds position and size, 12-13 cell counts, 14-15 cell coordinates.
				int framesCount = PrimitiveReader.readValue(dis, 1);
				int readTileFlags = (framesCount & 3);
				int tilesCount = PrimitiveReader.readValue(dis, readTileFlags);
				buffer[0] = (short) tilesCount;
				int readFrameFlags = ((framesCount >>> 6) & 3);
				int framesCount2 = PrimitiveReader.readValue(dis, readFrameFlags);
				buffer[1] = (short) framesCount2;
				int cellsCount = PrimitiveReader.readValue(dis, 1);
				buffer[2] = (short) cellsCount;
				int readCoordFlags = ((framesCount >>> 2) & 3);
				int readCellFlags = ((framesCount >>> 4) & 3);
				int bufferPos = 3;
				// Tile rules are written after room left for the frame and sequence tables, which
				// tablePos fills later; this gap must match rulesStart.
				int cellsOffset = bufferPos + framesCount2 * 8 + cellsCount * 2;
				bufferPos = cellsOffset;
				for (int i = 0; i < tilesCount; i++) {
					int bufAdvance = 0;
					int tileId = PrimitiveReader.readValue(dis, bufAdvance);
					buffer[bufferPos++] = (short) tileId;
					// Ids below 240 are followed by two source coordinates; command ids store a
					// 32-bit colour split into low and high halves instead.
					if (tileId < 240) {
						if (spr != null && tileId < spr.length && spr[tileId] != null) {
							spr[tileId].getWidth();
							spr[tileId].getHeight();
						}
						short frameX = (short) PrimitiveReader.readValue(dis, readCoordFlags);
						buffer[bufferPos++] = frameX;
						short frameY = (short) PrimitiveReader.readValue(dis, readCoordFlags);
						buffer[bufferPos++] = frameY;
					} else {
						int rgb = PrimitiveReader.readValue(dis, 4);
						buffer[bufferPos++] = (short) rgb;
						buffer[bufferPos++] = (short) (rgb >> 16);
					}
					short relativeX = (short) PrimitiveReader.readValue(dis, readCellFlags);
					buffer[bufferPos++] = relativeX;
					short relativeY = (short) PrimitiveReader.readValue(dis, readCellFlags);
					buffer[bufferPos++] = relativeY;
				}
				int readHotspotCountFlags = ((framesCount >>> 12) & 3);
				int readBoundsPosFlags = ((framesCount >>> 8) & 3);
				int readBoundsSizeFlags = ((framesCount >>> 10) & 3);
				int readHotspotCoordFlags = ((framesCount >>> 14) & 3);
				int tablePos = 3;
				// Frame records fill from slot 3; slot 6 points to where this frame's cell entries
				// begin, appended after the tile rules, and slot 7 holds their count.
				for (int i = 0; i < framesCount2; i++) {
					short hotspotCount = (short) PrimitiveReader.readValue(dis, readHotspotCountFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, readBoundsPosFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, readBoundsPosFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, readBoundsSizeFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, readBoundsSizeFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, readFrameFlags);
					buffer[tablePos++] = (short) PrimitiveReader.readValue(dis, 1);
					buffer[tablePos++] = (short) bufferPos;
					buffer[tablePos++] = hotspotCount;
					for (short k = 0; k < hotspotCount; k++) {
						short index_ = (short) PrimitiveReader.readValue(dis, readTileFlags);
						buffer[bufferPos++] = index_;
						short frameTargetTile = (short) PrimitiveReader.readValue(dis, readHotspotCoordFlags);
						buffer[bufferPos++] = frameTargetTile;
						short frameTargetTileAlpha = (short) PrimitiveReader.readValue(dis, readHotspotCoordFlags);
						buffer[bufferPos++] = frameTargetTileAlpha;
						// The raw flag is stored only after decodeFlagBits turns it into the
						// transform code 0-7 that paintFrame and MIRRORED use.
						short frameFlipOp = (short) PrimitiveReader.readValue(dis, 0);
						short zOrderPri = index_ > 0 ? buffer[cellsOffset + index_ * 5] : 0;
						if (tileLoaderFlags != null && zOrderPri < tileLoaderFlags.length) {
							tileLoaderFlags[zOrderPri] |= frameFlipOp;
						}
						buffer[bufferPos++] = (short) decodeFlagBits(frameFlipOp);
					}
				}
				// tablePos now stands at 3 plus 8 per frame, the address cellsStart computes, so
				// sequence records land where getTileAt reads them; each entry is frame id,
				// duration and decoded flags.
				for (int i = 0; i < cellsCount; i++) {
					short tilesCount2 = (short) PrimitiveReader.readValue(dis, 1);
					buffer[tablePos++] = (short) bufferPos;
					buffer[tablePos++] = tilesCount2;
					for (short k = 0; k < tilesCount2; k++) {
						short id = (short) PrimitiveReader.readValue(dis, readFrameFlags);
						buffer[bufferPos++] = id;
						short duration = (short) PrimitiveReader.readValue(dis, 1);
						buffer[bufferPos++] = duration;
						short flags2 = (short) decodeFlagBits(PrimitiveReader.readValue(dis, 0));
						buffer[bufferPos++] = flags2;
					}
				}
				sharedLayout = new TileLayer(buffer, null, spr);
			} finally {
				dis.close();
			}
		} catch (Exception e) {
		}
		// Any exception, including a failed read, is swallowed and null is returned; the inner
		// finally still closes the stream.
		return sharedLayout;
	}

	/**
	 * Turns a single set bit into a transform code, e.g. 16 gives 2, which paintFrame treats as
	 * mirrored; 0, 1, combined bits and any other value give 0.
	 */
	private static int decodeFlagBits(int flagsIndex) {
		switch (flagsIndex) {
		case 2:
			return 5;

		case 4:
			return 3;

		case 8:
			return 6;

		case 16:
			return 2;

		case 32:
			return 7;

		case 64:
			return 1;

		case 128:
			return 4;
		}
		return 0;
	}

	/**
	 * With specialGroups given, its sprites are used as they are and the cache is skipped.
	 * Otherwise each name is looked up in the cache and, on a miss, built from a copy of
	 * specialImages[i] or bytes read by name, then cached. A failure is printed and leaves that
	 * slot null; an empty name list returns null.
	 */
	private static ImageSprite[] loadImages(String[] fileNames, ImageSprite[] specialGroups, byte[][] specialImages) {
		ImageSprite[] spr = fileNames.length != 0 ? new ImageSprite[fileNames.length] : null;
		for (int i = 0; i < fileNames.length; i++) {
			if (specialGroups != null) {
				spr[i] = specialGroups[i];
			} else
				try {
					spr[i] = (ImageSprite) cache.get(fileNames[i]);
					if (spr[i] == null) {
						byte[] b = null;
						if (specialImages != null && specialImages[i] != null) {
							b = new byte[specialImages[i].length];
							System.arraycopy(specialImages[i], 0, b, 0, specialImages[i].length);
						} else {
							b = PakLoader.readResource(fileNames[i]);
						}
						spr[i] = new ImageSprite(b);
						cache.put(fileNames[i], spr[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("xxx=" + e);
				}
		}
		return spr;
	}

	/**
	 * Reads field tilesId (0 frame id, 1 duration, 2 flags) of entry frameParam in sequence
	 * frameIndex, e.g. a sequence whose entries start at 500, entry 1, field 1 reads slot 504.
	 */
	public final int getTileAt(int frameIndex, int frameParam, int tilesId) {
		final short data[] = getData();
		int tilesStart = cellsStart(data);
		final short tilet[] = data;
		return (tilet[(tilet[(tilesStart + (frameIndex << 1))] + frameParam * 3 + tilesId)]);
	}

	/**
	 * Returns slot 1 of the sequence record, the number of entries, not a time.
	 */
	public final int getFrameDuration(int sequence) {
		final short data[] = getData();
		int tilesStart = cellsStart(data);
		final short tilet[] = data;
		return (tilet[(tilesStart + (sequence << 1) + 1)]);
	}

	/**
	 * x is a frame index and y a cell entry in it; true when that entry's rule index is -16384 or
	 * lower, the same encoding paintLinked uses to place an animation.
	 */
	public final boolean isSolid(int x, int y) {
		if (x < 0 || y < 0) {
			return false;
		}
		final short data[] = getData();
		int framesStart = 3 + (x << 3);
		int hotspotIndex = data[(framesStart + 6)];
		final short hotspott[] = data;
		if (hotspott[(hotspotIndex + (y << 2))] <= -16384) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Treats entry frameIndex of frame loopIndex as a marker: a rule index from -16383 to -2 draws
	 * frame -2 minus it at the entry's offset (-5 draws frame 3), -16384 or lower draws gplayer's
	 * current frame there, and -1 or above draws nothing.
	 */
	public final void paintLinked(Graphics g, int loopIndex, int frameIndex, Animation gplayer, int x, int y, int transparanetClor) {
		if (loopIndex < 0 || frameIndex < 0) {
			return;
		}
		final short data[] = getData();
		int framesStart = 3 + (loopIndex << 3);
		int hotspotIndex = data[(framesStart + 6)];
		final short hotspott[] = data;
		int hotspotStart = hotspotIndex + (frameIndex << 2);
		int targetIndex = hotspott[hotspotStart];
		if (targetIndex <= -2) {
			if (targetIndex > -16384) {
				paintAt(g, -2 - targetIndex, x + data[hotspotStart + 1], y + data[hotspotStart + 2], transparanetClor);
			} else {
				if (gplayer != null) {
					gplayer.paintAt(g, x + data[hotspotStart + 1], y + data[hotspotStart + 2], 0, transparanetClor);
				}
			}
		}
	}

	/**
	 * Decodes the same marker: values above -2 come back unchanged, -16383 to -2 give -2 minus the
	 * value (-7 gives 5), and -16384 or lower give -16384 minus it (-16390 gives 6).
	 */
	public final int getTargetIndex(int loopIndex, int frameIndex) {
		if (loopIndex < 0 || frameIndex < 0) {
			return -1;
		}
		final short data[] = getData();
		int framesStart = 3 + (loopIndex << 3);
		int hotspotIndex = data[(framesStart + 6)];
		final short hotspott[] = data;
		int targetIndex = hotspott[(hotspotIndex + (frameIndex << 2))];
		if (targetIndex > -2) {
			return targetIndex;
		} else if (targetIndex > -16384) {
			return -2 - targetIndex;
		} else {
			return -16384 - targetIndex;
		}
	}
}
