/*
 * Shows queued messages one at a time in a centred box that slides upward into place. addMessage
 * keeps up to five entries in a ring; showNextMessage takes the oldest when nothing is active and
 * sets the box geometry; updateMessage, called each frame, plays the opening animation, slides the
 * box, closes it on the right input and opens the next; paintMessage draws the box, border tiles,
 * texts and animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MessageDialog extends Hint {
    boolean visible;
    boolean urgent;
    private boolean scrolling;
    private boolean needsReset;
    private int countdown;
    private int titleHeight;
    private int iconHeight;
    private int boxHeight;
    private int boxWidth;
    private int boxX;
    private int boxY;
    private int scrollY;
    private int messageY;
    private int messageHeight;
    public char[] title;
    private char[] message;
    Animation menu;
    public char[][] queueTexts;
    public char[][] queueTitles;
    public boolean[] queueFlags;
    int queueSize;
    int queueHead;

    /**
     * The head moves before writing, so it marks the newest entry; with five queued the oldest is
     * overwritten and the size stays 5.
     */
    public final void addMessage(char[] queuedTitle, char[] queuedText, boolean queuedUrgent) {
        this.queueHead = (this.queueHead + 1) % 5;
        this.queueTexts[this.queueHead] = queuedText;
        this.queueTitles[this.queueHead] = queuedTitle;
        this.queueFlags[this.queueHead] = queuedUrgent;
        this.queueSize = Math.min(this.queueSize + 1, 5);
    }

    public final void showNextMessage() {
        if (!this.isActive() && !this.isQueueEmpty()) {
        // Oldest entry, e.g. head 3 and size 2 give (5 + 3 - 1) % 5 = 2.
        int msgIndex = (5 + this.queueHead - (this.queueSize - 1)) % 5;
        char[] queuedTitle = this.queueTitles[msgIndex];
        char[] queuedText = this.queueTexts[msgIndex];
        boolean queuedUrgent = this.queueFlags[msgIndex];
        // The queued text is wrapped into title, drawn at the top; the queued title, or a space
        // when null, becomes message, drawn by drawText.
        this.title = PuzzleBoard.formatText(queuedText, this.keyLabels);
        this.message = queuedTitle != null ? queuedTitle : " ".toCharArray();
        this.visible = true;
        this.scrolling = false;
        this.needsReset = true;
        this.urgent = queuedUrgent;
        // countdown is only ever set to 6 or 0 here, so it marks whether the slide has finished.
        this.countdown = 6;
        this.boxWidth = this.width - 10 - 10;
        // With null Graphics these calls serve only for the heights they return; the wrap width
        // leaves a border tile on each side.
        this.titleHeight = PuzzleBoard.drawText(null, this.getMediumFont(), this.title, this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), 0, 0, 0, 17);
        this.iconHeight = PuzzleBoard.drawText(null, this.getMediumFont(), PuzzleBoard.formatText(Storage.getString(1), this.keyLabels), this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), 0, 0, 0, 3);
        this.messageHeight = this.drawText(null, this.boxY, String.valueOf(this.message), 0, true, true);
        // Rounded down to whole border tiles, e.g. 40 + 12 + 2 * 8 + 60 / 2 = 98 with 10-pixel
        // tiles gives 90.
        this.boxHeight = this.titleHeight + this.iconHeight + 2 * this.getMediumFont().getCellWidth() + this.messageHeight / 2;
        this.boxHeight -= this.boxHeight % this.getMenuParts().getCellHeight(34);
        // scrollY, the drawn top, starts near the bottom and updateMessage moves it up; messageY
        // stays fixed from this start.
        this.boxX = 10;                this.boxY = (this.height - this.boxHeight) / 2;                this.scrollY = this.boxY + this.boxHeight - (this.getCurrentState() == 1 ? this.messageHeight / 2 : 1);
        this.messageY = this.scrollY - this.messageHeight + this.panel.getCellHeight(2);
        this.menu = new Animation(this.getMenuParts(), 0, true);
        // The head is unchanged, so the next oldest entry lies one slot further on.
        this.queueSize = Math.max(0, this.queueSize - 1);
    }
    }

    public final boolean isQueueEmpty() {
        return this.queueSize <= 0;
    }

    /**
     * Recomputes the box for the current size and restarts the slide without taking a new entry.
     */
    public final void layout() {
        this.countdown = 6;
        this.needsReset = true;
        this.scrolling = false;
        if (this.menu != null) {
            this.menu.playSequence(0, 0, 0, true);
        }
        this.boxWidth = this.width - 10 - 10;
        this.titleHeight = PuzzleBoard.drawText(null, this.getMediumFont(), this.title, this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), 0, 0, 0, 17);
        this.iconHeight = PuzzleBoard.drawText(null, this.getMediumFont(), PuzzleBoard.formatText(Storage.getString(1), this.keyLabels), this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), 0, 0, 0, 3);
        this.messageHeight = this.drawText(null, this.boxY, String.valueOf(this.message), 0, true, true);
        this.boxHeight = this.titleHeight + this.iconHeight + 2 * this.getMediumFont().getCellWidth() + this.messageHeight / 2;
        this.boxHeight -= this.boxHeight % this.getMenuParts().getCellHeight(34);
        this.boxY = (this.height - this.boxHeight) / 2;        this.scrollY = this.boxY + this.boxHeight - (this.getCurrentState() == 1 ? this.messageHeight / 2 : 1);
        this.messageY = this.scrollY - this.messageHeight + this.panel.getCellHeight(2);
    }

    public final boolean isActive() {
        return this.visible && !this.isPlaying() && (!this.hasSelection() || this.getCurrentState() == 2);
    }

    private boolean isCountdownDone() {
        return this.countdown <= 0;
    }

    public final void paintMessage(Graphics graphics) {
        int i;
        if (!this.isActive()) {
            return;
        }
        // The clip spans from the current top down to the fixed message area, so only the part
        // slid in so far is drawn.
        this.saveClip(graphics);        graphics.setClip(this.boxX, this.scrollY, this.boxWidth, this.messageY - this.scrollY + this.messageHeight - this.panel.getCellHeight(2));
        // horizontal gradient: edge colour at both sides, blending to the centre colour in the middle
        for (i = 0; i <= this.boxWidth / 2; i += 2) {
            // Masking with 0xff00ff packs two 8-bit channels per word with room to multiply by up
            // to 256; e.g. i = 50 in a 200-wide box gives blend 128, halfway.
            int edgeHigh = 13680816 >> 8 & 0xff00ff;
            int edgeLow = 13680816 & 0xff00ff;
            int centreHigh = 15724511 >> 8 & 0xff00ff;
            int centreLow = 15724511 & 0xff00ff;
            int blend = 256 * i / (this.boxWidth / 2);
            graphics.setColor((edgeHigh + ((centreHigh - edgeHigh) * blend >> 8) & 0xff00ff) << 8
                    | edgeLow + ((centreLow - edgeLow) * blend >> 8) & 0xff00ff);
            graphics.fillRect(this.boxX + i, this.scrollY, 2, this.boxHeight);
            graphics.fillRect(this.boxX + this.boxWidth - i, this.scrollY, 2, this.boxHeight);
        }
        // Tile 46 sits at top left, 48 repeats across, 49 at top right, then 47 and 51 run down
        // the left and right sides.
        this.getMenuParts().paintAt(graphics, 46, this.boxX, this.scrollY, 0);        for (i = this.getMenuParts().getCellWidth(46); i <= this.boxWidth; i += this.getMenuParts().getCellWidth(48)) {
            this.getMenuParts().paintAt(graphics, 48, this.boxX + i, this.scrollY, 0);
        }
        this.getMenuParts().paintAt(graphics, 49, this.boxX + this.boxWidth, this.scrollY, 0);        for (i = this.getMenuParts().getCellHeight(46); i < this.boxHeight; i += this.getMenuParts().getCellHeight(47)) {
            this.getMenuParts().paintAt(graphics, 47, this.boxX, this.scrollY + i, 0);
            this.getMenuParts().paintAt(graphics, 51, this.boxX + this.boxWidth, this.scrollY + i, 0);
        }
        if (this.title != null) {
            this.titleHeight = PuzzleBoard.drawText(graphics, this.getMediumFont(), this.title, this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), this.boxX + this.boxWidth / 2, this.scrollY + this.getMediumFont().getCellWidth() / 2, 0, 17);
        } else {
            this.titleHeight = 0;
        }
        // The prompt blinks, drawn in the first half of each second, only for a non-urgent message
        // whose slide is done.
        if (!this.urgent && this.isCountdownDone() && System.currentTimeMillis() % 1000L < 500L) {
            PuzzleBoard.drawText(graphics, this.getMediumFont(), PuzzleBoard.formatText(Storage.getString(1), this.keyLabels), this.boxWidth - 2 * this.getMenuParts().getCellHeight(47), this.boxX + this.boxWidth / 2, this.scrollY + this.boxHeight - this.iconHeight - this.getMediumFont().getCellWidth() / 2, 0, 17);
        }
        // The message text is drawn once menu.ints[6] exceeds half of
        // getFrameDuration(menu.ints[4]).
        this.restoreClip(graphics);        if (this.menu.ints[6] > this.getMenuParts().getFrameDuration(this.menu.ints[4]) / 2) {            this.drawText(graphics, this.messageY, String.valueOf(this.message), 0, true, false);
        }
        if (!this.scrolling) {
            this.menu.paint(graphics, this.boxX + this.boxWidth / 2, this.messageY, 0);
        }
    }

    private void loadButtonLabels() {
        // Urgent messages get two captions, others only a secondary one.
        if (this.urgent) {
            this.primaryChars = PuzzleBoard.getText(5);
            this.secondaryChars = PuzzleBoard.getText(6);
        } else {
            this.primaryChars = null;
            this.secondaryChars = PuzzleBoard.getText(11);
        }
    }

    public final void updateMessage(int deltaMs) {
        boolean shouldAdvance;
        // First frame after showing or laying out: restart the animation, set captions and update
        // the soft keys.
        if (this.needsReset) {
            if (this.menu != null) {
                this.menu.playSequence(0, 0, 0, true);
            }
            this.loadButtonLabels();
            WidgetTree.updateSoftkeys();
            this.needsReset = false;
        }
        // Moves up a sixth of the box per frame, e.g. 15 px for a 90-pixel box, until the top
        // clears the title and prompt above messageY.
        if (!this.isCountdownDone() && this.scrolling) {            this.scrollY -= this.boxHeight / 6;
            if (this.scrollY < this.messageY - this.titleHeight - this.iconHeight - this.getMediumFont().getCellWidth()) {
                this.countdown = 0;
            }
        }
        // scrolling turns true once the animation's advance returns true, or at once without one;
        // the slide waits for it.
        if (this.menu != null && !this.scrolling) {
            this.scrolling = this.menu.advance(deltaMs);
        } else {
            this.scrolling = true;
        }
        // Urgent messages close only via key slots 22 or 21 or pending widget 0 or 2; others via
        // any confirm key or isReady.
        if (this.urgent) {
            shouldAdvance = this.isKeyJustPressed(22) || this.isKeyJustPressed(21) || WidgetTree.isPending(0) || WidgetTree.isPending(2);
        } else {
            shouldAdvance = this.anyPressed(KeyInput.confirmKeys) || this.isReady();
            this.handleInput();
        }
        // Closing also needs the slide finished; the next queued message, if any, opens at once.
        if (shouldAdvance && this.isCountdownDone() && this.scrolling) {
            this.visible = false;
            Clock.start(0);            this.showNextMessage();
            this.refreshLabels();
            WidgetTree.updateSoftkeys();
        }
    }

    public final void handleInput() {
        if (!this.isKeyJustPressed(22)) {
            this.isKeyJustPressed(20);
            this.isKeyJustPressed(19);
            if (!WidgetTree.isPending(2)) {
                return;
            }
        }
        this.push(6);
    }

    public final void setLabelsWithCount() {
        // The primary caption appears only while getLives() is above 0.
        this.primaryChars = this.getLives() > 0 ? PuzzleBoard.getText(103) : null;
        this.secondaryChars = PuzzleBoard.getText(11);
    }

    public final void setLabelsDefault() {
        this.primaryChars = PuzzleBoard.getText(20);
        this.secondaryChars = PuzzleBoard.getText(11);
    }

    public final void setLabelsAlt() {
        this.primaryChars = PuzzleBoard.getText(20);
        this.secondaryChars = PuzzleBoard.getText(11);
    }

    /**
     * With nothing active, states other than 0, 1 and 2 leave the captions unchanged.
     */
    public final void refreshLabels() {
        if (this.isActive()) {
            this.loadButtonLabels();
        } else if (this.getCurrentState() == 0) {
            this.setLabelsWithCount();
        } else if (this.getCurrentState() == 2) {
            this.setLabelsAlt();
        } else if (this.getCurrentState() == 1) {
            this.setLabelsDefault();
        }
    }

    public abstract int drawText(Graphics graphics, int y, String text, int offset, boolean arrowEnds, boolean measureOnly);
}
