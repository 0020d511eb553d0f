/*
 * Plays a timed frame sequence from a TileLayer and draws the frame it has reached. All state
 * lives in the int array held at objects[0]. playSequence loads a sequence, start position and
 * mode into it, advance counts down each entry's duration and steps, wraps or turns the position,
 * and paintAt draws whichever frame was chosen last. Every path except the constructor's
 * still-frame case reads the layout, so one must be given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends IndexedStore {
	public Animation() {
	}

	public Animation(TileLayer mapInfo, int frameIndexStart, boolean playOnce) {
		// ints: [1] frame, [2] play mode, [3]/[5]/[7] queued sequence, [4] sequence,
		// [6] position in sequence, [8] timer, [9] step, [10] playing, [12] finished
		objects = new Object[2];
		ints = new int[13];
		objects[0] = ints;
		if (mapInfo != null) {
			objects[1] = mapInfo;
		}
		ints[10] = playOnce ? 1 : 0;
		ints[11] = 1;
		if (playOnce) {
			playSequence(frameIndexStart, 1, 0, true);
		} else {
			// Without playOnce only frameIndexStart is shown as a still frame; the playing flag
			// stays 0, so advance changes nothing until resume.
			ints[4] = -1;
			ints[1] = frameIndexStart;
		}
		ints[12] = 1;
	}

	public final TileLayer getLayout() {
		return ((TileLayer) objects[1]);
	}

	public final void playSequence(final int frameIndex, final int type, final int prevFrameIndex, final boolean repeat) {
		if (frameIndex < 0) {
			return;
		}
		setFinished(false);
		// The start position is wrapped into the sequence length, e.g. 5 in a 3-entry sequence
		// starts at entry 2; a sequence with no entries makes this division throw.
		final int sequenceIndex = prevFrameIndex % getLayout().getFrameDuration(frameIndex);
		ints[5] = -1;
		ints[4] = frameIndex;
		ints[6] = sequenceIndex;
		ints[8] = getLayout().getTileAt(ints[4], sequenceIndex, 1);
		ints[2] = type;
		// Modes 0-2 step forward and 3-4 backward; any other mode gets step 0, and advance then
		// treats every expiry as the end of a pass.
		switch (type) {
			case 0:
			case 1:
			case 2:
				ints[9] = 1;
				break;
			case 3:
			case 4:
				ints[9] = -1;
				break;
			default:
				ints[9] = 0;
		}
		ints[1] = getLayout().getTileAt(ints[4], sequenceIndex, 0);
	}

	/**
	 * Returns true when the latest step ended a pass (clamped, wrapped or turned) or when a queued
	 * sequence was started.
	 */
	public final boolean advance(int timeElapsed) {
		boolean animFinished = false;
		if (ints[10] != 0) {
			final int sequenceLength = getLayout().getFrameDuration(ints[4]);
			int currentIndex = ints[6];
			// An entry with duration 0 ends the loop at once, so that frame holds until another
			// sequence is played.
			while (getLayout().getTileAt(ints[4], currentIndex, 1) != 0) {
				if ((ints[8] -= timeElapsed) > 0) {
					break;
				} else {
					currentIndex += ints[9];
					animFinished = false;
					// Mode 0 clamps at the last entry and finishes, 1 wraps to entry 0, 2 turns at
					// either end, 3 clamps at entry 0 and finishes, 4 wraps to the last entry;
					// e.g. mode 1 at entry 2 of 3 steps to 3 and wraps to 0.
					switch (ints[2]) {
					case 0:
						if (currentIndex >= sequenceLength) {
							currentIndex = sequenceLength - 1;
							setFinished(true);
							animFinished = true;
						}
						break;
					case 1:
						if (currentIndex >= sequenceLength) {
							currentIndex = 0;
							animFinished = true;
						}
						break;
					case 2:
						if (currentIndex <= 0) {
							currentIndex = 0;
							ints[9] = 1;
							animFinished = true;
							break;
						}
						if (currentIndex >= sequenceLength - 1) {
							currentIndex = sequenceLength - 1;
							ints[9] = -1;
							animFinished = true;
						}
						break;
					case 3:
						if (currentIndex < 0) {
							currentIndex = 0;
							setFinished(true);
							animFinished = true;
						}
						break;
					case 4:
						if (currentIndex < 0) {
							currentIndex = sequenceLength - 1;
							animFinished = true;
						}
						break;
					default:
						animFinished = true;
						break;
					}
					// The next entry's duration is added to the leftover time, so time that ran
					// past the old entry's end counts against the new one.
					ints[8] = getLayout().getTileAt(ints[4], currentIndex, 1) + ints[8];
					if (animFinished) {
						// A queued sequence takes over only at the end of a pass; playSequence
						// empties the queue slot again.
						if (ints[5] != -1) {
							playSequence(ints[5], ints[3], ints[7], true);
							return true;
						}
					}
				}
			}
			ints[6] = currentIndex;
			ints[1] = getLayout().getTileAt(ints[4], currentIndex, 0);
		}
		return animFinished;
	}

	public final void resume(boolean withAudio) {
		ints[10] = 1;
	}

	private final void setFinished(boolean f) {
		ints[12] = f ? 1 : 0;
	}

	public final boolean isFinished() {
		return (ints[12] == 0) ? false : true;
	}

	public final void paint(final Graphics g, final int x, final int y, final int transparentClor) {
		paintAt(g, x, y, 0, 0);
	}

	public final void paintAt(final Graphics g, final int x, final int y, final int dir, final int transparentClor) {
		getLayout().paintFrame(g, ints[1], -1, x, y, dir, transparentClor);
	}
}
