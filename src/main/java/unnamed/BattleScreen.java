/*
 * Runs one puzzle stage as a state machine: updatePuzzle is called each frame with delta and
 * paintPuzzle draws, both switching on the same state field. State 0 binds every row of the
 * stage's slot table to a frameTable index in indices and then moves to state 2. State 2 waits for
 * a key before play. State 1 handles hover text, confirm presses on slots and a timed wait. State
 * 3 shows a menu. The slot table is picked by currentAnim, and focusIndex, when not -1, limits
 * which slot findSlot may return.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BattleScreen extends MenuScreen {
    /**
     * Frame whose hover text was last shown, or -1; it keeps the same hover text from being shown
     * again every frame while the pointer rests on one frame.
     */
    private int lastSelected;
    private int focusIndex;
    private boolean waiting;
    private long startTime;
    private boolean needHint;
    /**
     * True only while the text on screen came from hovering, so moving off a frame clears hover
     * text but leaves text shown by a confirm.
     */
    private boolean messageShown;

    public BattleScreen() {
        this.lastSelected = -1;
        this.focusIndex = -1;
        this.needHint = true;
        this.messageShown = false;
    }

    /**
     * The value is a slot number that findSlot alone may match; -1 lets any slot match.
     */
    public final void setFocus(int slot) {
        this.focusIndex = slot;
    }

    public final void updatePuzzle(int delta) {
        switch (this.state) {
            case 0: {
                // Every index starts at -1 so the binding loops below can tell which slots are
                // still free.
                this.resetMessages();
                this.waiting = false;
                int[][] data = this.getSlotTable();
                this.indices = new int[data.length];
                for (int i = 0; i < this.indices.length; ++i) {
                    this.indices[i] = -1;
                }
                this.clearHit();
                // Each frame goes to the first free slot whose kind (column 0) equals the frame's
                // lookupIndex, and gets that slot's column 2 as its state. The break lets a frame
                // fill at most one slot, so two kind-5 slots and kind-5 frames 3 and 7 bind as 3
                // and 7.
                for (int j = 0; j < this.frameTable.length; ++j) {
                    for (int k = 0; k < this.getSlotTable().length; ++k) {
                        if (this.lookupIndex(this.frameTable[j]) == this.getSlotKind(k) && this.indices[k] == -1) {
                            this.indices[k] = j;
                            this.setState(j, this.getSlotTable()[k][2]);
                            break;
                        }
                    }
                    // Frames where isMatchingType is true end at state 0, overriding any state set
                    // just above.
                    if (this.isMatchingType(this.frameTable[j])) {
                        this.setState(j, 0);
                    }
                }
                // A slot left free (more slots of a kind than frames) takes the last matching
                // frame, because this loop has no break. With three kind-5 slots and frames 3 and
                // 7, the third slot also gets 7, so one frame can back several slots; a slot with
                // no matching frame stays -1.
                for (int slot = 0; slot < this.getSlotTable().length; ++slot) {
                    if (this.indices[slot] == -1) {
                        for (int frame = 0; frame < this.frameTable.length; ++frame) {
                            if (this.lookupIndex(this.frameTable[frame]) == this.getSlotKind(slot)) {
                                this.indices[slot] = frame;
                            }
                        }
                    }
                }
                this.centerView();
                this.reset();
                this.focusIndex = -1;
                this.messageShown = false;
                this.primaryChars = PuzzleBoard.getText(13);
                this.secondaryChars = null;
                WidgetTree.updateSoftkeys();
                this.setState(2);
                break;
            }
            // While isActive holds, only the message advances and the break skips hover, clicks
            // and the timed wait.
            case 1: {
                this.showNextMessage();
                this.updateText(delta);
                if (this.isActive()) {
                    this.updateMessage(delta);
                    if (this.isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                        if (!this.isCurrentSelected()) {
                            this.setCurrentState(-1);
                        }
                        // The round then goes to state 3 unless isReady.
                        this.resetCell(8);
                        if (!this.isReady()) {
                            this.setState(3);
                        }
                        PuzzleBoard.resetChoice();
                    }
                    break;
                }
                this.updateCamera(delta);
                this.update(delta, 0, 0);
                int hovered = this.findHit(this.getPosition(), true);
                // The top byte of a frame value must be nonzero for hover text, but exactly 2 for
                // a confirm to act on a slot; column 1 is the hover text id, with -1 meaning none.
                if (hovered >= 0 && hovered != this.lastSelected && this.frameTable[hovered] >> 24 != 0) {
                    this.lastSelected = hovered;
                    final int hoveredSlot = this.findSlot(hovered);
                    if (hoveredSlot >= 0 && this.getSlotHoverText(hoveredSlot) != -1) {
                        this.showMessage(PuzzleBoard.getText(this.getSlotHoverText(hoveredSlot)), true, 0);
                    }
                }
                else if (this.lastSelected != -1 && hovered != this.lastSelected && this.messageShown) {
                    this.clearText();
                    this.lastSelected = -1;
                }
                if (this.anyPressed(KeyInput.confirmKeys)) {
                    final int[] hitBox = this.getPosition();
                    final int target = this.findHit(hitBox, false);
                    if (target >= 0) {
                        final int slot = this.findSlot(target);
                        // Columns of a slot row used here are 3 (flags), 4 (group position), 5
                        // (text), 6 (camera target, below 0 for none), 7 (state on click), 8
                        // (option bits) and 9 (hint, below 0 for none).
                        if (slot >= 0 && this.frameTable[target] >> 24 == 2) {
                            // An existing focus moves on to the next slot number; flag 0x8 below
                            // does this even when no focus is set.
                            if (this.focusIndex != -1) {
                                this.focusIndex = slot + 1;
                            }
                            if (this.getSlotTable()[slot][9] >= 0) {
                                this.showHint(this.getSlotTable()[slot][9]);
                            }
                            if (0x2 == (this.getSlotTable()[slot][8] & 0x2)) {
                                this.setFrame(this.indices[slot]);
                            }
                            else {
                                this.setState(this.indices[slot], this.getSlotTable()[slot][7]);
                            }
                            final int flags = this.getSlotTable()[slot][3];
                            final int count = this.getSlotTable()[slot][4];
                            // Flag 0x10 puts the slot in a run of four: column 4 gives its place 1
                            // to 3, first and second become the other two of those places and
                            // linked the fourth. For slot 5 with count 2 this gives first 4,
                            // second 6 and linked 7. For any other count all three stay equal to
                            // slot.
                            if ((flags & 0x10) != 0x0) {
                                int first = slot;
                                int second = slot;
                                int linked = slot;
                                switch (count) {
                                    case 1: {
                                        ++first;
                                        second += 2;
                                        linked += 3;
                                        break;
                                    }
                                    case 2: {
                                        --first;
                                        ++second;
                                        linked += 2;
                                        break;
                                    }
                                    case 3: {
                                        first -= 2;
                                        --second;
                                        ++linked;
                                        break;
                                    }
                                }
                                boolean free = false;
                                // The linked slot opens (state 2) only when both other members'
                                // frames have top byte 0 or are the current frame.
                                if ((this.frameTable[this.indices[first]] >> 24 == 0 || this.indices[first] == this.currentFrame) && (this.frameTable[this.indices[second]] >> 24 == 0 || this.indices[second] == this.currentFrame)) {
                                    free = true;
                                }
                                if (free) {
                                    this.setState(this.indices[linked], 2);
                                    this.moveCamera(0);
                                }
                                if (0x4 == (this.getSlotTable()[linked][8] & 0x4)) {
                                    // move the linked tile to the centre of this cell's bounds
                                    final int[] bounds = this.getCellData(this.frameTable[this.indices[slot]]);
                                    final int linkedCell = this.frameTable[this.indices[linked]];
                                    final int centerX = bounds[0] + bounds[2] / 2;
                                    final int centerY = bounds[1] + bounds[3] / 2;
                                    final TileMap tileMap = this.getTable();
                                    // A frame value packs the column in bits 0 to 11 and the row
                                    // in bits 12 to 15; bits 16 to 23 pick the entry of cells used
                                    // further down.
                                    final int column = linkedCell & 0xFFF;
                                    final int row = (linkedCell & 0xF000) >> 12;
                                    if (row >= 0 && column >= 0) {
                                        final short[] data = tileMap.getData();
                                        // The row's base offset is read at data[9 + row * 8]. Each
                                        // column then takes four shorts, with x and y at offsets 1
                                        // and 2, written only when the first short is below -2.
                                        // The casts keep only the low 16 bits of each centre
                                        // value.
                                        final short base = data[3 + (row << 3) + 6];
                                        final int entry = base + (column << 2);
                                        if (data[entry] < -2) {
                                            final short posX = (short)centerX;
                                            data[entry + 1] = posX;
                                            final short posY = (short)centerY;
                                            data[entry + 2] = posY;
                                        }
                                    }
                                }
                                if (0x1 == (this.getSlotTable()[linked][8] & 0x1)) {
                                    this.select(this.indices[linked], 1);
                                }
                            }
                            // Flag 0x4 plays, on the cell picked by bits 16 to 23, the frame that
                            // shapeData gives for this row and column.
                            if ((flags & 0x4) != 0x0 && isIndirect(this.frameTable[this.indices[slot]])) {
                                final int cell = this.frameTable[this.indices[slot]];
                                final int frame = this.shapeData.getTargetIndex((cell & 0xF000) >> 12, cell & 0xFFF);
                                this.cells[cell >> 16 & 0xFF].playSequence(frame, 0, 0, true);
                            }
                            if ((flags & 0x8) != 0x0) {
                                this.focusIndex = slot + 1;
                            }
                            // Flag 0x1 opens the next count slots. The guard checks only slot + 1,
                            // so the table must keep slot + count within indices.
                            if ((flags & 0x1) != 0x0 && slot + 1 < this.indices.length) {
                                for (int next = slot + 1; next < slot + 1 + count; ++next) {
                                    this.setState(this.indices[next], 2);
                                }
                            }
                            if ((flags & 0x20) != 0x0) {
                                this.setCurrentState(1);
                                this.addMessage(null, PuzzleBoard.getText(131271), true);
                            }
                            // Flag 0x2 starts the timed wait handled after update, queueing 100
                            // pending steps per cell rank.
                            if ((flags & 0x2) != 0x0) {
                                this.waiting = true;
                                this.startTime = Clock.elapsed(1);
                                this.addPendingSteps(100 * this.getCellRank());
                            }
                            if (this.getSlotTable()[slot][6] >= 0) {
                                this.moveCamera(this.getSlotTable()[slot][6]);
                            }
                            // The slot's column 5 text is shown as non-hover text, so it stays
                            // after the pointer leaves; slot + 1 is passed on to showText.
                            this.showMessage(PuzzleBoard.getText(this.getSlotTable()[slot][5]), false, slot + 1);
                        }
                        else if (this.isMatchingType(this.frameTable[target])) {
                            this.setFrame(target);
                            this.onMove();
                        }
                    }
                    else {
                        // A confirm that hits no frame gives a message and hint 8. resetCell(13)
                        // also runs outside phase two once the combo is below -4; a combo of -5
                        // gives -1, which triggers it.
                        this.showMessage(PuzzleBoard.getText(131269), false, 0);
                        if (!this.isPhaseTwo() && this.getCombo() + 4 < 0) {
                            this.resetCell(13);
                        }
                        this.showHint(8);
                    }
                }
                this.update(delta);
                // Level statuses advance once per wait; needHint re-arms only after 5000 ms of
                // clock time, which also ends the wait, and the round if not ready.
                if (this.waiting) {
                    this.setCurrentState(1);
                    if (this.needHint) {
                        if (!PuzzleBoard.isLevelUnlocked(8) && PuzzleBoard.isLevelActive(8)) {
                            this.advanceStatus(8);
                        }
                        else if (!PuzzleBoard.isLevelUnlocked(12)) {
                            this.advanceStatus(12);
                        }
                        if (!PuzzleBoard.isLevelUnlocked(11) && this.isSolved()) {
                            this.advanceStatus(11);
                        }
                        this.needHint = false;
                    }
                    if (Clock.elapsed(1) - this.startTime > 5000L) {
                        if (!this.isReady()) {
                            this.setState(3);
                        }
                        this.waiting = false;
                        this.needHint = true;
                    }
                }
                // Reached only when isActive was false at the top of this case.
                if (this.isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    this.addMessage(null, PuzzleBoard.getText(131624), true);
                }
                this.handleInput();
                break;
            }
            // Leaving this state shows the scene's opening text, taken from sceneLinks for
            // currentAnim.
            case 2: {
                if (this.anyPressed(KeyInput.confirmKeys) || this.isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    this.setState(1);
                    this.showMessage(PuzzleBoard.getText(SceneData.sceneLinks[this.currentAnim]), false, 0);
                    this.setLabelsAlt();
                    WidgetTree.updateSoftkeys();
                    break;
                }
                break;
            }
            case 3: {
                if (this.isKeyJustPressed(21) || this.isKeyJustPressed(14) || WidgetTree.isPending(0) || this.anyPressed(KeyInput.confirmKeys)) {
                    this.clearSelection();
                    this.setMode(3);
                }
                // Key 22 or pending widget 2 fills a row and replaces the top state with 2.
                if (this.isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    this.clearSelection();
                    this.autoFillRow();
                    this.replaceTop(2);
                    break;
                }
                break;
            }
        }
    }

    /**
     * State 0 draws nothing because updatePuzzle leaves it in the same call that enters it.
     */
    public final void paintPuzzle(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 2: {
                this.drawSelection(graphics, 36);
                break;
            }
            case 3: {
                this.drawMenu(graphics, this.isCurrentSelected(), 2);
                break;
            }
            case 1: {
                this.paint(graphics, 0, 49);
                this.paintStatus(graphics, false, false);
                this.paintContent(graphics, false);
                this.paintMessage(graphics);
                break;
            }
        }
    }

    /**
     * Returns the lowest slot bound to frame n, or -1. Since several slots can share a frame, a
     * set focusIndex is what lets a later slot be found.
     */
    private int findSlot(final int n) {
        int i = 0;
        while (i < this.indices.length) {
            if (this.indices[i] == n && (this.focusIndex == -1 || i == this.focusIndex)) {
                return i;
            }
            else {
                ++i;
            }
        }
        return -1;
    }

    private int getSlotKind(final int n) {
        return this.getSlotTable()[n][0];
    }

    private int getSlotHoverText(final int n) {
        return this.getSlotTable()[n][1];
    }

    /**
     * The row read for a slot is re-fetched on every call, so a change of currentAnim changes the
     * table at once.
     */
    private int[][] getSlotTable() {
        return SceneData.stageTables[this.currentAnim];
    }

    /**
     * b records whether the text is hover text, which decides whether moving off the frame clears
     * it.
     */
    private void showMessage(final char[] primaryChars, final boolean b, final int n) {
        this.messageShown = b;
        this.showText(primaryChars, 17, false, true, n);
    }
}
