package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Cursor that moves over a scrolling view. posX, posY, scaleX and scaleY are in 20.12 fixed point,
 * and (posX >> 12) gives whole pixels.
 */
public abstract class Camera extends LayeredView {

    int posX;
    int posY;

    int scaleX;
    int scaleY;

    Animation animation;

    // Current animation sequence
    private int frame = 0;

    // Scratch buffer for the animation frame bounds
    private int[] outPos = new int[4];

    // Per-tick displacement, halved after each update
    private int driftX;
    private int driftY;

    // Velocity in fixed point, updated each tick in update
    private int velocityX = 0;
    private int velocityY = 0;

    // Input mode: 0 = derive from held keys, otherwise a bitmask:
    //   bit 0 (1) = left
    //   bit 1 (2) = right
    //   bit 2 (4) = up
    //   bit 3 (8) = down
    private int mode;

    // Whether the cursor is drawn
    private boolean visible = true;

    // -------------------------------------------------------------------------
    // setPosition
    // -------------------------------------------------------------------------
    public final void setPosition(int x, int y) {
        // Sequence 0 is started before the frame bounds are read, so width and height are measured
        // with it playing.
        moveCamera(0);
        Animation anim = animation;
        int[] out = outPos;
        anim.getLayout().getCellBounds(anim.ints[1], out);
        // x and y are stored as given, so callers pass 20.12 fixed point.
        posX = x;
        posY = y;
        // Frame width/height converted to 20.12 fixed point
        scaleX = (out[2] << 12);
        scaleY = (out[3] << 12);
        // Clears any forced mode left by setFlags, so a repositioned cursor goes back to following
        // the keys.
        resetCamera();
        visible = true;
    }

    // -------------------------------------------------------------------------
    // clampOffset
    //   Scales value by multiplier / divisor in fixed point.
    // -------------------------------------------------------------------------
    private static int clampOffset(int value, int divisor, int multiplier) {
        // Maps value from the range [0, divisor] onto [0, multiplier]. The divide and the multiply
        // cancel each other's fixed-point scaling. Example: value at half of divisor gives half of
        // multiplier.
        int t = FixedTrig.divFixed(value, divisor);
        return FixedTrig.mulFixed(multiplier, t);
    }

    // -------------------------------------------------------------------------
    // update
    // -------------------------------------------------------------------------
    public final void update(int dt, int x, int y) {
        int keyMask;
        // Each axis takes at most one direction, and the first held key group wins. Bits from the
        // two axes combine into diagonals.
        if (mode == 0) {
            // Derive movement direction from held keys
            if (anyHeld(rightKeys)) {
                keyMask = 1;
            } else if (anyHeld(specialKeys)) {
                keyMask = 2;
            } else {
                keyMask = 0;
            }
            if (anyHeld(fireKeys)) {
                keyMask |= 4;
            } else if (anyHeld(downKeys)) {
                keyMask |= 8;
            }
        } else {
            keyMask = mode;
        }

        // Max velocity: doubled while the mode is forced
        int maxVel = isLocked() ? 700 : 350;
        int accel  = 25;

        // Horizontal movement
        if ((keyMask & 1) != 0) {           // left
            // Reversing direction drops the opposite velocity at once instead of braking through
            // zero.
            if (velocityX > 0) velocityX = 0;
            // This adds the velocity from before acceleration. The shared step after both axes
            // adds the updated velocity again, so a held key counts twice per tick.
            driftX += velocityX * dt;
            velocityX -= accel;
            // At 25 per tick the speed reaches 350 after 14 ticks, or 700 after 28.
            if (velocityX <= -maxVel) velocityX = -maxVel;
        } else if ((keyMask & 2) != 0) {    // right
            if (velocityX < 0) velocityX = 0;
            driftX += velocityX * dt;
            velocityX += accel;
            if (velocityX >= maxVel) velocityX = maxVel;
        } else {
            // Releasing both keys of an axis stops it at once. Leftover drift still decays below.
            velocityX = 0;
        }

        // Vertical movement
        if ((keyMask & 4) != 0) {           // up
            if (velocityY > 0) velocityY = 0;
            driftY += velocityY * dt;
            velocityY -= accel;
            if (velocityY <= -maxVel) velocityY = -maxVel;
        } else if ((keyMask & 8) != 0) {    // down
            if (velocityY < 0) velocityY = 0;
            driftY += velocityY * dt;
            velocityY += accel;
            if (velocityY >= maxVel) velocityY = maxVel;
        } else {
            velocityY = 0;
        }

        driftX += velocityX * dt;
        driftY += velocityY * dt;

        // Position takes the whole accumulated drift, not only this tick's velocity.
        posX  += driftX;
        posY  += driftY;

        // Clamp cursor position to the view
        posX = Math.max(posX, 0);
        posY = Math.max(posY, 0);
        posX = Math.min(posX, viewWidth - scaleX / 2);
        posY = Math.min(posY, viewHeight - scaleY / 2);

        // Scroll in proportion to the cursor position
        int scrollTargetX = clampOffset(posX, viewWidth - scaleX / 2, getStartX() - viewWidth);
        int scrollTargetY = clampOffset(posY, viewHeight - scaleY / 2, getStartY() - viewHeight);

        int dScrollX = scrollTargetX - scrollX;
        int dScrollY = scrollTargetY - scrollY;

        // Scroll jumps to its target in one tick, with no easing.
        scrollX += dScrollX;
        scrollY += dScrollY;

        // Clamp scroll to the map extent
        scrollX = Math.max(scrollX, 0);
        scrollY = Math.max(scrollY, 0);
        scrollX = Math.min(scrollX, getStartX() - viewWidth);
        scrollY = Math.min(scrollY, getStartY() - viewHeight);

        // Apply friction
        driftY /= 2;
        driftX /= 2;

        // Play the next sequence on confirm key press
        if (anyPressed(confirmKeys)) {
            // The confirm animation is always the sequence numbered one after the base sequence.
            int next = frame + 1;
            if (animation != null) {
                animation.playSequence(next, 0, 0, true);
            }
        }

        // Once that sequence ends, return to the current one
        boolean advanced = animation.advance(dt);
        if (advanced) {
            Animation anim = animation;
            // The base sequence is restarted only when data[4] equals the confirm sequence number.
            if (anim.ints[4] == frame + 1) {
                animation.playSequence(frame, 1, 0, true);
            }
        }
    }

    // -------------------------------------------------------------------------
    // getPosition
    //   Frame bounds offset by scroll and cursor position, in pixels.
    // -------------------------------------------------------------------------
    public final int[] getPosition() {
        // Returns the shared outPos buffer. The next getPosition or setPosition call overwrites
        // it, so callers must copy values they keep.
        Animation anim = animation;
        int[] out = outPos;
        anim.getLayout().getCellBounds(anim.ints[1], out);
        out[0] += (getScrollX() + (posX >> 12));
        out[1] += (getScrollY() + (posY >> 12));
        return out;
    }

    // -------------------------------------------------------------------------
    // paintCursor
    // -------------------------------------------------------------------------
    public final void paintCursor(Graphics g, int x, int y) {
        if (visible) {
            // posX and posY are clamped to at least 0 by update, so the shift is a plain
            // truncation to pixels.
            animation.paint(g, x + (posX >> 12), y + (posY >> 12), 0);
        }
    }

    // -------------------------------------------------------------------------
    // isLocked
    //   False = mode 0 = derive from input keys.
    // -------------------------------------------------------------------------
    public final boolean isLocked() {
        return mode != 0;
    }

    // -------------------------------------------------------------------------
    // moveCamera
    //   Play the given animation sequence.
    // -------------------------------------------------------------------------
    public final void moveCamera(int frame) {
        // The frame is stored even without an animation, so update's confirm logic uses it later.
        this.frame = frame;
        if (animation != null) {
            animation.playSequence(this.frame, 1, 0, true);
        }
    }

    // -------------------------------------------------------------------------
    // setFlags
    //   A non-zero mode forces the movement mask and hides the cursor.
    // -------------------------------------------------------------------------
    public final void setFlags(int cex) {
        // Any non-zero mode hides the cursor. Mode 0 shows it, the same as resetCamera().
        if (cex != 0) {
            visible = false;
        } else {
            visible = true;
        }
        mode = cex;
    }

    // -------------------------------------------------------------------------
    // resetCamera
    //   Return to key-driven movement and show the cursor.
    // -------------------------------------------------------------------------
    public final void resetCamera() {
        visible  = true;
        mode = 0;
    }
}
