/*
 * Runs one scene a tick at a time. updateDifferences advances a four-value state field, and
 * paintState draws whatever that same field selects, so both see the same state on any frame.
 * Setup (0) lays out the board and view, then goes straight to play (1) when the scene is frozen,
 * or to a confirmation wait (2) otherwise. Play turns confirm presses into hits or misses that
 * move a combo counter, score and timer. exitState records the outcome and, unless isReady()
 * holds, moves to the result screen (3), from which the player leaves or restarts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract game scene driven by a four-state machine: setup, play,
 * a screen that waits for confirmation, and the round result.
 */
public abstract class GameState extends BattleScreen {
    /**
     * Manages the state machine for currently active scene state.
     * Handles timer updates, input processing, and state transitions.
     */
    public final void updateDifferences(int keyCode) {
        // Called once per tick. Every case ends with break, so a state changed mid-case takes
        // effect only from the next call.
        switch (this.state) {
            case 0: // setup
                resetMessages();
                // An earlier selection is refreshed only when the scene is not frozen; otherwise a
                // fresh 3 by 4 layout replaces it.
                if (getSelection() != null && !isFrozen()) {
                    refreshSelection();
                } else {
                    arrangeItems(3, 4);
                }
                sizeView();

                if (isFrozen()) {
                    setState(1);
                    setLabelsDefault();
                } else {
                    setState(2);
                    this.primaryChars = getText(13);
                    this.secondaryChars = null;
                }
                WidgetTree.updateSoftkeys();

                // The reset and combo clear run after either state is chosen, so each round begins
                // with a zero combo.
                reset();
                clearCombo();
                break;

            case 1: // play
                showNextMessage();
                if (isActive()) {
                    updateMessage(keyCode);
                    // In urgent mode only key 21 or pending widget 0 ends the round. Otherwise the
                    // round needs a confirm press or readiness, an empty queue and the selected
                    // flag all at once.
                    if (this.urgent) {
                        if (!isKeyJustPressed(21) && !WidgetTree.isPending(0)) break;
                        exitState();
                        break;
                    }
                    if (!((anyPressed(KeyInput.confirmKeys) || isReady())
                            && isQueueEmpty() && isSelectedFlag())) break;
                    exitState();
                    break;
                }
                updateCamera(keyCode);
                update(keyCode, 0, 0);
                advanceStatus(18);

                if (!isPhaseTwo()) {
                    tickTimers();
                }

                if (anyPressed(KeyInput.confirmKeys)) {
                    int[] targets = getPosition();

                    int cellIndex = findHit(targets, false);
                    // Hitting the cell already shown as the current frame counts as a miss.
                    if (cellIndex >= 0 && cellIndex != this.currentFrame) {
                        incrementCombo();
                        setFrame(cellIndex);
                        select(cellIndex, 1);

                        if (isMatchingType(this.frameTable[cellIndex])) {
                            advanceStatus(20);
                            onMove();
                            addPendingSteps(0);
                        } else {
                            advanceStatus(19);
                            // The combo was just incremented. A combo of 1 to 5 adds five per
                            // point to the base five: combo 3 gives 5 + 15 = 20. A combo of zero,
                            // below zero or above five gives 5.
                            addPendingSteps(5 + 5 * (getCombo() > 0 && getCombo() <= 5 ? getCombo() : 0));
                            updateAchievements();
                        }
                        showHint(7);
                    } else {
                        decrementCombo();
                        resetCell(13);

                        // Once misses push the combo to -5 or lower, the timer loses 5000 for each
                        // step below -4; -7 costs 15000. Phase two is exempt, as its timers do not
                        // tick either.
                        if (!isPhaseTwo() && getCombo() + 4 < 0) {
                            subtractTimer(5000L * Math.abs(getCombo() + 4));
                            advanceStatus(14);
                        }
                        showHint(8);
                    }
                }

                update(keyCode);
                if (isFinished() || isDepleted()) {
                    exitState();
                }

                if (isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    addMessage(null, getText(131624), true);
                    this.primaryChars = getText(5);
                    this.secondaryChars = getText(6);
                    WidgetTree.updateSoftkeys();
                }

                handleInput();
                break;

            case 2: // waiting for confirmation before play
                if (anyPressed(KeyInput.confirmKeys) || isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    setState(1);
                    setLabelsDefault();
                    WidgetTree.updateSoftkeys();
                }
                break;

            case 3: // round over
                // The two key groups are checked separately, so one tick may both switch to mode 3
                // and restart.
                if (isKeyJustPressed(21) || isKeyJustPressed(14) || WidgetTree.isPending(0) || anyPressed(KeyInput.confirmKeys)) {
                    clearSelection();
                    setMode(3);
                    resetChoice();
                }

                if (isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    clearSelection();
                    reset();
                    autoFillRow();
                    resetChoice();
                    replaceTop(2);
                }
                break;
        }
    }

    /**
     * Finishing gives result 1, one life and 100 pending steps per cell rank, so rank 3 gives 300.
     * Any other end gives -1. The result screen opens only while isReady() is false.
     */
    private void exitState() {
        if (isFinished()) {
            setCurrentState(1);
            addLives(1);
            addPendingSteps(100 * getCellRank());
        } else {
            setCurrentState(-1);
        }
        this.primaryChars = getText(13);
        this.secondaryChars = getText(11);
        WidgetTree.updateSoftkeys();
        if (!isReady()) {
            setState(3);
        }
    }

    /**
     * Renders the current state's visuals: board content, selection overlay, or state effects.
     */
    public final void paintState(Graphics g) {
        switch (this.state) {
            case 0:
                break;
            case 1: {
                paintLayers(g, 0, 0, 3);
                // viewHeight is kept scaled by 4096 (see sizeView), so shifting back gives pixels.
                // The lower layers start below the top view plus the cell-39 margin.
                int splitY = (this.viewHeight >> 12) + getMenuParts().getCellHeight(39);
                paintStripe(g, splitY);
                paintLayers(g, 0, splitY, 4);
                paintStatus(g, true, false);
                paintMessage(g);
                break;
            }
            case 2:
                drawSelection(g, 35);
                break;
            case 3:
                drawMenu(g, isCurrentSelected(), 1);
                break;
        }
    }

    /**
     * Sizes the view to the full width and half of the height left after
     * the two screen margins, and centres the position in it.
     */
    protected final void sizeView() {
        int screenW = getWidth() << 12;
        // The division runs before the shift. Height 320 with both margin cells 20 high gives (320
        // - 40) / 2 = 140, stored as 140 << 12 = 573440.
        int screenH = (this.height - (getMenuParts().getCellHeight(37) + getMenuParts().getCellHeight(39))) / 2 << 12;
        setViewSize(0, 0, screenW, screenH);
        setPosition(this.viewWidth >> 1, this.viewHeight >> 1);
    }
}
