/*
 * Builds a sprite's frame table from a scene layout and drives the per-frame state kept in it.
 * loadAnimation reads the layout's short data and keeps entries that have a part with a negative
 * reference. It packs one frameTable cell per part whose reference is -2 or below, and gives each
 * solid part its own looping Animation. setFrame and update then activate one frame, count its
 * fixed-point timer down, clear its state byte and call incrementHit when isMatchingType rejects
 * the cell. findHit, drawBoxes and drawFrame read the same packed cells, so loadAnimation must
 * succeed before any of them runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite built from a scene layout. Each usable part of the layout gets a packed
 * entry in the frame table; parts that are solid also get their own animation.
 */
public abstract class AnimatedSprite extends BaseSprite {
	
/* ------------- */
	
	TileLayer shapeData;

	/**
	 * One Animation per solid part, in the same order as the solid cells in frameTable; update
	 * advances every non-null one on each call.
	 */
	Animation[] cells;
	
	/**
	 * Layout entry numbers that have at least one part with a negative reference, in ascending
	 * order.
	 */
	int[] activeIndices;
	
	/**
	 * One cell per collected part; its position is the frame index used by setFrame and setState
	 * and returned by findHit.
	 */
	int[] frameTable; // Packed entries, the state is kept in the top byte
		
	int currentAnim;
	
	/**
	 * -1 means no frame is active; isPlaying tests only this value.
	 */
	int currentFrame = -1;
	
	/**
	 * Fixed-point countdown for the active frame, started at 0xFF<<12 by setFrame.
	 */
	int frameTimer;

	/**
	 * Copy of isPlaying() taken at each update.
	 */
	private boolean running = false;
	
	/**
	 * Clears the layout cache and the active frame first. Returns true once the tables are
	 * rebuilt; on false, shapeData, cells and frameTable keep their previous contents.
	 */
	public final boolean loadAnimation (int index) {
		TileMap.clearCache();
		currentAnim = index;
		frameTimer = 0;
		currentFrame = -1;

		if (SceneData.sceneFiles[index][0] != "") {
			shapeData = TileMap.loadLayout(SceneData.sceneFiles[index][0], SceneData.sceneFiles[index][1]);
			short[] data = shapeData.getData();
			// data[1] is the entry count. Entries start at short 3 and take 8 shorts each, with
			// the first part's position at +6 and the part count at +7; each part takes 4 shorts,
			// the first being its reference. Example: entry 2 starts at 3 + 16 = 19, so its part
			// position is read from data[25].
			int s = data[1];
			int animStructNum = 0;
			int totalCells = 0;
			int totalLinked = 0;
			// Sized for every entry; only the first animStructNum slots are filled, and those are
			// then copied into activeIndices.
			int[] activeIndicesAux = new int[s];
			int i;
			
			for (i = 0; i < s; ++i) {
				/* An entry is active if any of its parts has a negative reference */
				int entry = 3 + (i << 3);
				short firstPart = data[entry + 6];
				short partCount = data[entry + 7];
				boolean hasSprites = false;
				for (int part = 0; part < partCount; ++part) {
					if (data[firstPart + (part << 2)] < 0) {
						hasSprites = true;
						break;
					}
				}
				
				if (hasSprites) {
					activeIndicesAux[animStructNum] = i;
					++animStructNum;
				}
			}
			
			// The first pass counts cells and solid parts so that frameTable and cells can be
			// allocated exactly, and the second pass fills them. An active entry whose parts are
			// all -1 adds no cells.
			int[][] partIndices = new int[animStructNum][];
			activeIndices = new int[animStructNum];
			
			for (i = 0; i < animStructNum; ++i) {
				/* Copy over the appropriate indices */
				activeIndices[i] = activeIndicesAux[i];
				
				int sprIndex = 0;
				int[] sprIndices;
				int sprCount = 0;
				
				/* Collect the parts whose reference is -2 or below */
				int entry = 3 + (activeIndices[i] << 3);
				short firstPart = data[entry + 6];
				int[] sprIndicesAux = new int[data[entry + 7]];
				
				for (sprIndex = 0; sprIndex < sprIndicesAux.length; ++sprIndex) {
					if (data[firstPart + (sprIndex << 2)] <= -2) {
						sprIndicesAux[sprCount] = sprIndex;
						++sprCount;
					}
				}
				
				if (sprCount > 0) {
					sprIndices = new int[sprCount];
					for (sprIndex = 0; sprIndex < sprCount; ++sprIndex) {
						sprIndices[sprIndex] = sprIndicesAux[sprIndex];
					}
				}
				else {
					sprIndices = new int[0];
				}
				
				partIndices[i] = sprIndices;
				
				for (sprIndex = 0; sprIndex < partIndices[i].length; ++sprIndex) {
					if (shapeData.isSolid(activeIndices[i], partIndices[i][sprIndex])) {
						++totalLinked;
					}
				}
				
				totalCells += partIndices[i].length;
			}
						
			frameTable = new int[totalCells];
			cells = new Animation[totalLinked];
			int j = 0;
			int k = 0;
			int ssIndex = 0;

			// k runs across all entries, so frameTable holds cells in entry order, then part
			// order. ssIndex advances only for solid parts, so it stays a dense index into cells.
			for (i = 0; i < animStructNum; ++i) {
				for (j = 0; j < partIndices[i].length; ++j, ++k) {					
					if (shapeData.isSolid(activeIndices[i], partIndices[i][j])) {
						cells[ssIndex] = new Animation(shapeData, 0, true);
						int targetIndex = shapeData.getTargetIndex(activeIndices[i], partIndices[i][j]);
						cells[ssIndex].playSequence(targetIndex, -1, 0, true);
						// The solid part's position in cells goes into the packed value.
						frameTable[k] = packCell(1, ssIndex, activeIndices[i], partIndices[i][j]);
						++ssIndex;
					}
					else {
						// 0xFF takes the place of the animation index for parts that have no
						// Animation.
						frameTable[k] = packCell(1, 0xFF, activeIndices[i], partIndices[i][j]);
					}					
				}
			}
			
			return true;
		}
		
		return false;
	}
	
/* ------------ */
	
	public final TileLayer getTable () {
		return shapeData;
	}
	
	/**
	 * Returns the cell width of entry 0 in fixed point.
	 */
	public final int getStartX () {
		return shapeData.getCellWidth(0) << 12;
	}
	
	/**
	 * Entry 0's cell height, in the same <<12 fixed point as getStartX.
	 */
	public final int getStartY () {
		return shapeData.getCellHeight(0) << 12;
	}

	/* ----------- */
		
	public final void update (int delta) {
		// Static animation
		if (cells != null) {
			for (int aIndex = 0; aIndex < cells.length; ++aIndex) {
				if (cells[aIndex] != null) {
					cells[aIndex].advance(delta);
				}				
			}
		}
		
		// Dynamic deactivation mechanism
		running = isPlaying();
		
		if (isPlaying()) {
			if (frameTimer > 0) {
				// At the start value 0xFF<<12 the ratio's numerator is zero, so the first step
				// removes just 1<<12. As the timer falls the ratio grows, and the delta term
				// speeds the countdown up.
				frameTimer -= (1 << 12) + 
								delta * FixedTrig.divFixed((0xFF << 12) - frameTimer, frameTimer) / 2;
			}
			
			// When the timer runs out, the frame ends exactly as in setFrame: its state byte is
			// cleared and incrementHit fires if isMatchingType rejects the cell.
			if (frameTimer <=  0) {
				frameTimer = 0;
				/* Reset the state of the current frame */
				setState(currentFrame, 0);
				if (!isMatchingType(frameTable[currentFrame])) {
					incrementHit();
				}
				currentFrame = -1;
			}
		}
	}
	
	/**
	 * Determines if the sprite is currently animating.
	 */
	public final boolean isPlaying () {
		if (currentFrame >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Switching to a different frame first ends the current one as update would, then restarts the
	 * timer. Passing the frame already active does nothing. The new cell's state byte is left to
	 * the caller.
	 */
	final void setFrame (int frameIndex) {
		if (frameIndex != currentFrame) {
			// Deactivate
			if (isPlaying()) {
				setState(currentFrame, 0);

				/* And check the associated ending stuff */
				if (!isMatchingType(frameTable[currentFrame])) {
					incrementHit();
				}
			}
			// Activate
			currentFrame = frameIndex;
			frameTimer = 0xFF << 12;
		}
	}
	
	public final int findHit (int[] shape, boolean abilityCheck) {
		int frameIndex;
		int i;
		int j;
		
		// Scans from the last cell down, so later cells win when several overlap.
		for (frameIndex = frameTable.length - 1; frameIndex >= 0; --frameIndex) {
			i = frameTable[frameIndex];
			// States 2 to 4 are always tested, any other non-zero state only with abilityCheck
			if (i >> 24 == 2
					|| i >> 24 == 3
					|| i >> 24 == 4
					|| (abilityCheck && (j = frameTable[frameIndex]) >> 24 != 0)) {
				int packed = frameTable[frameIndex];
				// getCellData's first two values are the cell origin, and the query shape is moved
				// into that frame. Example: shape {10, 20, 4, 4} at origin {8, 16} becomes {2, 4,
				// 4, 4}.
				int[] bounds = getCellData(packed);
				/* Shape relative to the entry */
				int[] local = {shape[0] - bounds[0], shape[1] - bounds[1], shape[2], shape[3]};
				TileMap map = getTable();
				int shapeIndex = resolveIndex(packed);
				boolean hit = false;
				
				if (shapeIndex >= 0) {
					short[] data = map.getData();
					int entry = 3 + (shapeIndex << 3);
					short firstPart = data[entry + 6];
					short partCount = data[entry + 7];
					int frameOffset = TileMap.rulesStart(data);
					int[] rect = new int[4];
					
					for (int part = 0; part < partCount; ++part) {
						int partPos = firstPart + (part << 2);
						short ref = data[partPos];
						// Each rule takes 5 shorts, with its width and height at +3 and +4.
						int framePos = frameOffset + ref * 5;
						// Parts with a negative reference are skipped. Their rule position would
						// index before the rule table.
						if (ref >= 0) {
							rect[0] = data[partPos + 1];
							rect[1] = data[partPos + 2];
							rect[2] = data[framePos + 3];
							rect[3] = data[framePos + 4];
							// Zero-sized rectangles never hit. Otherwise overlap is inclusive, so
							// touching edges count: a 2x2 part at (0, 2) hits the local shape {2,
							// 4, 4, 4}, because 2 >= 2 on x and 4 >= 4 on y.
							if (rect[2] > 0 && rect[3] > 0 && local[2] > 0 && local[3] > 0
									&& rect[0] <= local[0] + local[2] && rect[0] + rect[2] >= local[0]
									&& rect[1] <= local[1] + local[3] && rect[1] + rect[3] >= local[1]) {
								hit = true;
								break;
							}
						}
					}
				}
				
				if (hit) {
					return frameIndex;
				}
			}
		}
	
		return -1;
	}
	
	public abstract boolean isMatchingType(int tile);
	
	public abstract void incrementHit();

/* -------------- */
	
	public final void drawBoxes (Graphics g, int packed, boolean whitelistOnly) {	
		// Draws every cell whose state is not 1, or every cell at all when whitelistOnly is set.
		if (whitelistOnly || packed >> 24 != 1) {
			int[] bounds = getCellData(packed);
			TileMap map = getTable();
			int shapeIndex = resolveIndex(packed);
			int[][] shape;
			
			if (shapeIndex < 0) {
				shape = null;
			}
			else {
				short[] data = map.getData();
				int entry = 3 + (shapeIndex << 3);
				short firstPart = data[entry + 6];
				short partCount = data[entry + 7];
				shape = new int[partCount][4];
				int frameOffset = TileMap.rulesStart(data);
				
				for (int part = 0; part < partCount; ++part) {
					int partPos = firstPart + (part << 2);
					// Parts with a negative reference keep their zeros and are drawn as empty
					// rectangles at the cell origin.
					int framePos = frameOffset + data[partPos] * 5;
					if (data[partPos] < 0) {
						continue;
					}
					shape[part][0] = data[partPos + 1];
					shape[part][1] = data[partPos + 2];
					shape[part][2] = data[framePos + 3];
					shape[part][3] = data[framePos + 4];
				}
			}
			
			// Hitbox
			g.setColor(0xFF0000);
			// The red label appears only for state 2 outside whitelist mode; the part boxes are
			// green.
			if (packed >> 24 == 2 && !whitelistOnly) {
				g.drawString(describe(packed), bounds[0], bounds[1], 0);
			}
			
			for (int i = 0; shape != null && i < shape.length; ++i) {
				g.setColor(0x00FF00);
				g.drawRect(
					bounds[0] + shape[i][0],
					bounds[1] + shape[i][1],
					shape[i][2],
					shape[i][3]);
			}	
		}
	}

	public final void drawFrame (Graphics g, int frameIndex, int x, int y, int anchor) {		
		// Bits 12–15 and 0–11 of the packed value go to paintLinked. Indirect cells also pass the
		// Animation chosen by bits 16–23.
		if (isIndirect(frameIndex)) {
			shapeData.paintLinked(g,
				(frameIndex &  0x0000F000) >> 12,
				frameIndex & 0x00000FFF,
				cells[ (frameIndex >> 16) & 0x000000FF ],
				x, y, anchor);
		}
		else {
		
			shapeData.paintLinked(g,
				(frameIndex &  0x0000F000) >> 12,
				frameIndex & 0x00000FFF,
				null,
				x, y, anchor);	
		}
	}
	
/* --- */
	
	public final void setState (int frameIndex, int state) {
		// Keeps the low 24 bits and replaces the top byte. Example: 0x01ABCDEF with state 2
		// becomes 0x02ABCDEF.
		frameTable[frameIndex] = (frameTable[frameIndex] & 0x00FFFFFF) | (state << 24);
	}
}
