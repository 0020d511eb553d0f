/*
 * Holds the play state of a grid puzzle level laid over the SceneData.sceneHotspots table, whose
 * per-cell entries are read at indices 0 to 7 (type, scene state, value, cost, field, unlocked
 * flag, minutes, rank). A cursor of row and column picks the cell that most methods act on.
 * Per-cell arrays hits, moves and states, per-row timers and selections indexed by column record
 * play. A frozen flag sends several getters and setters to the scratch fields frozenMoves and
 * frozenState and blocks many counter updates. Static levelStatus counters raise one-time
 * messages, and readProgress and writeProgress move the whole state through one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class PuzzleBoard extends GameBase {

    /**
     * Number of entries the latest collectSelections call wrote into cellData; each entry is four
     * ints, so the 40-int array holds ten.
     */
    int listCount;
    /**
     * Random type picked by chooseValue for type-10 cells, shared by every board; it starts at 0
     * until resetChoice sets it to -1.
     */
    private static int cachedChoice;

    public TileLayer panel;
    public Animation primaryCursor;
    public Animation secondaryCursor;

    /**
     * Steps gathered by addPendingSteps until commitSteps folds them into totalSteps;
     * resetCurrentCell also drops them when it clears an unlocked run.
     */
    private int pendingSteps = 0;
    private int totalSteps = 0;

    /**
     * While true, getCellState, getCurrentHits and the three flag getters read scratch fields,
     * setCurrentState writes one, and steps, status counters, lives, moves, selections and
     * achievements stay unchanged.
     */
    private boolean frozen;

    /**
     * 0 makes isPhaseActive false and sends showStatusMessage to widget copy 6; isPhaseTwo checks
     * for exactly 2.
     */
    private int phase;
    /**
     * Starts at 2 and resetGrid restores 2; advanceRow adds 2, every third move adds 1, and
     * useLife spends 1.
     */
    private int lives = 2;

    /**
     * Makes collectSelections list cells whether or not they are unlocked or revealed; saved as
     * the last field.
     */
    private boolean showAll;

    // Status counters by id; -1 disables a counter, the first increment from 0 shows its message
    private static int[] levelStatus;

    public static boolean musicEnabled = false;
    public static boolean vibrateEnabled = false;
    /**
     * Stops tickTimers from lowering the row timer, while the combo interval still accumulates.
     */
    public static boolean timersPaused = false;
    /**
     * Lets useLife succeed without spending a life or touching status counter 9.
     */
    public static boolean skipAllowed = false;
    public static boolean saved = false;
    public static boolean hintShown = false;
    /**
     * Makes collectSelections scan every row instead of stopping at maxRow, and list cells without
     * the unlock or reveal test.
     */
    public static boolean allUnlocked = false;
    /**
     * Ten rows of per-index lock flags read against frameTable; a null row has no locks,
     * markLocked leaves it null and getAvailableIndices returns null for it.
     */
    public static boolean[][] locked = new boolean[10][];

    // Current cursor position
    private int currentRow;
    private int currentCol;
    /**
     * Highest row reached through setRow, never lowered by it; collectSelections scans rows 0 to
     * this row, and it is saved as one byte and read back in the range 0 to 255.
     */
    private int maxRow;

    private int elapsed;
    /**
     * Move count kept while frozen in place of the moves array; cleared by resetCurrentCell and
     * resetGrid.
     */
    private byte frozenMoves;
    /**
     * Stands in for the current cell's states entry while frozen: isSelectedFlag tests non-zero,
     * isCurrentSelected tests -1, isCurrentSelectedFlag tests 1.
     */
    private int frozenState;
    /**
     * Positive values count a streak of incrementCombo calls, negative values a streak of
     * decrementCombo calls.
     */
    private int combo;
    /**
     * Time gathered by tickTimers toward the next 5000 ms step that moves a negative combo up by
     * one.
     */
    private long elapsedMillis;

    /**
     * One label per key, in keypad order 1 to 9 then star and hash.
     */
    public final char[][] keyLabels = {
        {'1'}, {'2'}, {'3'},
        {'4'}, {'5'}, {'6'},
        {'7'}, {'8'}, {'9'},
        {'*'}, {'#'}
    };

    /**
     * Per-cell byte counters indexed [row][col]; resetGrid gives each row the length of the
     * matching sceneHotspots row.
     */
    public byte[][] hits;
    /**
     * Per-cell move counts raised by onMove; sumMoves totals the whole grid.
     */
    public byte[][] moves;
    /**
     * One countdown per row in milliseconds, read and changed through the cursor row.
     */
    public int[] timers;
    /**
     * Every accessor here uses the cursor column as the outer index; a null entry means no
     * selection and is saved as length 0.
     */
    public int[][] selections;
    /**
     * Per-cell state: 0 untouched, 1 selected, -1 locked, 2 marked; isRevealed counts 1, -1 and 2.
     */
    public int[][] states;

    // Four ints per listed cell: row, column, type, extra
    private int[] cellData = new int[40];

    public final void enableShowAll() {
        this.showAll = true;
    }

    public final void disableShowAll() {
        this.showAll = false;
    }

    public final int getPendingSteps() {
        return this.pendingSteps;
    }

    public final int getTotalSteps() {
        return this.totalSteps;
    }

    /**
     * Ignored while frozen; the amount is not bounded, so a negative value lowers the pending
     * total.
     */
    public final void addPendingSteps(int steps) {
        if (this.frozen) {
            return;
        }
        this.pendingSteps += steps;
    }

    /**
     * For example, total 100 and pending 30 become total 130 and pending 0.
     */
    public final void commitSteps() {
        this.totalSteps += this.pendingSteps;
        this.pendingSteps = 0;
    }

    public final void setPendingSteps(int steps) {
        this.pendingSteps = steps;
    }

    public final void setTotalSteps(int steps) {
        this.totalSteps = steps;
    }

    public final void resetMaxRow(int row) {
        this.maxRow = 0;
    }

    public final void resetFrozenState() {
        this.frozenState = 0;
    }

    /**
     * Counter -1 is disabled. For idx 3 the first call shows title text 42 and body text 63 and
     * moves the counter from 0 to 1; later calls only raise it.
     */
    public final void advanceStatus(int idx) {
        if (this.frozen) {
            return;
        }
        if (levelStatus[idx] != -1) {
            if (levelStatus[idx] == 0) {
                addMessage(getText(idx + 39), getText(idx + 60), false);
            }
            levelStatus[idx]++;
        }
    }

    /**
     * Must run before any status method or before readProgress and writeProgress, which all index
     * levelStatus directly; the 21 counters start at 0, so all are enabled.
     */
    public static void initLevelStatus() {
        levelStatus = new int[21];
    }

    /**
     * False only after resetCell or useLife has set the counter to -1.
     */
    public static boolean isLevelActive(int row) {
        if (levelStatus[row] != -1) {
            return true;
        }
        return false;
    }

    /**
     * Each cell whose scene state is 2 needs states entry 1; a table with no such cell counts as
     * solved. While frozen, getCellState gives the same value for every cell.
     */
    public final boolean isSolved() {
        for (int r = 0; r < SceneData.sceneHotspots.length; r++) {
            for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                if (getCellState(r, c) == 2 && this.states[r][c] != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * While frozen, slot 3 of cellData is read, which collectSelections fills with its type
     * argument, so every cell reports that value.
     */
    public final int getCellState(int row, int col) {
        if (this.frozen) {
            return this.cellData[3];
        }
        return SceneData.sceneHotspots[row][col][1];
    }

    /**
     * Disables status counter idx, so advanceStatus stops counting it and isLevelActive turns
     * false; ignored while frozen.
     */
    public final void resetCell(int idx) {
        if (this.frozen) {
            return;
        }
        levelStatus[idx] = -1;
    }

    /**
     * Needs at least one counted advance; both 0 (untouched) and -1 (disabled) give false.
     */
    public static final boolean isLevelUnlocked(int row) {
        if (levelStatus[row] > 0) {
            return true;
        }
        return false;
    }

    public final int getLives() {
        return this.lives;
    }

    public final void setLives(int lives) {
        this.lives = lives;
    }

    /**
     * Ignored while frozen; when the cursor cell's state is 0, the inherited primaryChars label
     * becomes text 103 and the soft keys are redrawn.
     */
    public final void addLives(int amount) {
        if (this.frozen) {
            return;
        }
        this.lives += amount;
        if (getCurrentState() == 0) {
            char[] t = getText(103);
            primaryChars = t;
            WidgetTree.updateSoftkeys();
        }
    }

    /**
     * skipAllowed is checked first, so no life is spent; with zero lives it returns false and
     * changes nothing.
     */
    public final boolean useLife() {
        if (skipAllowed) {
            return true;
        }
        if (this.lives > 0) {
            this.lives--;
            if (!this.frozen) {
                levelStatus[9] = -1;
            }
            return true;
        }
        return false;
    }

    public final boolean isPhaseTwo() {
        if (this.phase == 2) {
            return true;
        }
        return false;
    }

    public final boolean isPhaseActive() {
        if (this.phase != 0) {
            return true;
        }
        return false;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final boolean isFrozen() {
        return this.frozen;
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Entry i starts at index i*4; entry 2 keeps its row at cellData[8], column at 9 and type at
     * 10.
     */
    public final int getCellRow(int scrollOffset) {
        return this.cellData[scrollOffset * 4];
    }

    public final int getCellCol(int scrollOffset) {
        return this.cellData[(scrollOffset * 4) + 1];
    }

    public final int getCellSub(int scrollOffset) {
        return this.cellData[(scrollOffset * 4) + 2];
    }

    /**
     * Every entry written by one collectSelections call shares the same extra value, so slot 3 of
     * the first entry yields it.
     */
    public final int getCellExtra(int scrollOffset) {
        return this.cellData[3];
    }

    /**
     * Walks rows 0 to scanRow in row-major order and keeps only the first eligible cell of each
     * type, so each type appears once. Eligible cells have a scene state other than 2 and pass the
     * unlock, reveal, showAll or allUnlocked test, and type 10 is never listed. Example: eligible
     * types 3, 3, 10, 5 in row 0 give the entries (0,0,3) and (0,3,5), each with extra set to
     * type. listCount is reset but earlier slots beyond the new count keep old values.
     */
    public final void collectSelections(int type) {
        int scanRow = allUnlocked ? SceneData.sceneHotspots.length - 1 : this.maxRow;
        this.listCount = 0;
        for (int r = 0; r <= scanRow; r++) {
            for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                if (SceneData.sceneHotspots[r][c][1] != 2 && (allUnlocked || isUnlockedCell(r, c) || isRevealed(r, c) || this.showAll)) {
                    byte size = SceneData.sceneHotspots[r][c][0];
                    boolean listed = false;
                    // Dedupe compares against the type slot of entries already listed in this
                    // call.
                    for (int k = 0; k < this.listCount; k++) {
                        if (this.cellData[(k * 4) + 2] == size) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed && SceneData.sceneHotspots[r][c][0] != 10) {
                        this.cellData[(this.listCount * 4) + 2] = SceneData.sceneHotspots[r][c][0];
                        this.cellData[this.listCount * 4] = r;
                        this.cellData[(this.listCount * 4) + 1] = c;
                        this.cellData[(this.listCount * 4) + 3] = type;
                        this.listCount++;
                    }
                }
            }
        }
    }

    public final void addElapsed(int delta) {
        this.elapsed += delta;
    }

    public final int getRow() {
        return this.currentRow;
    }

    /**
     * maxRow only grows, so moving the cursor back never shrinks the range collectSelections
     * scans.
     */
    public final void setRow(int value) {
        this.currentRow = value;
        this.maxRow = Math.max(this.maxRow, this.currentRow);
    }

    public final int getCol() {
        return this.currentCol;
    }

    public final void setCol(int value) {
        this.currentCol = value;
    }

    /**
     * Counts cells whose scene state is 0 and which are not marked. Revealed, unlocked and
     * unmarked together mean states entry 1, which adds the value at index 2; any other state adds
     * the hit count. Example: a states-1 cell of value 4 and a states-0 cell with 2 hits give 6.
     */
    public final int countHiddenCells(int row) {
        int total = 0;
        for (int c = 0; c < SceneData.sceneHotspots[row].length; c++) {
            if (getCellState(row, c) == 0 && !isMarked(row, c)) {
                if (isRevealed(row, c) && !isLocked(row, c)) {
                    total += getCellValue(row, c);
                } else {
                    total += getHits(row, c);
                }
            }
        }
        return total;
    }

    /**
     * Same sum as countHiddenCells, but cells are chosen by the unlocked flag instead of by scene
     * state.
     */
    public final int countRevealedCells(int row) {
        int total = 0;
        for (int c = 0; c < SceneData.sceneHotspots[row].length; c++) {
            if (isUnlockedCell(row, c) && !isMarked(row, c)) {
                if (isRevealed(row, c) && !isLocked(row, c)) {
                    total += getCellValue(row, c);
                } else {
                    total += getHits(row, c);
                }
            }
        }
        return total;
    }

    /**
     * Adds the cost at index 3 over unlocked, unmarked cells of the row.
     */
    public final int sumCostInRow(int row) {
        int total = 0;
        for (int c = 0; c < SceneData.sceneHotspots[row].length; c++) {
            if (!isMarked(row, c) && isUnlockedCell(row, c)) {
                total += SceneData.sceneHotspots[row][c][3];
            }
        }
        return total;
    }

    /**
     * Needs every column in a revealed state (1, -1 or 2); a row with no columns counts as
     * complete.
     */
    private boolean isRowComplete(int row) {
        for (int c = 0; c < SceneData.sceneHotspots[row].length; c++) {
            if (!isRevealed(row, c)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isCurrentRowComplete() {
        return isRowComplete(this.currentRow);
    }

    public final boolean isBoardComplete() {
        for (int r = 0; r < SceneData.sceneHotspots.length; r++) {
            if (!isRowComplete(r)) {
                return false;
            }
        }
        return true;
    }

    public final int getCurrentState() {
        return getCellState(this.currentRow, this.currentCol);
    }

    private boolean isCurrentSelectable() {
        return isUnlockedCell(this.currentRow, this.currentCol);
    }

    public final byte getCurrentType() {
        return SceneData.sceneHotspots[this.currentRow][this.currentCol][2];
    }

    /**
     * Reads index 2, the same slot getCurrentType reads for the cursor cell.
     */
    private static byte getCellValue(int row, int col) {
        return SceneData.sceneHotspots[row][col][2];
    }

    public final int getCurrentCost() {
        return SceneData.sceneHotspots[this.currentRow][this.currentCol][3];
    }

    public final void setCurrentHits(byte value) {
        this.hits[this.currentRow][this.currentCol] = value;
    }

    /**
     * While frozen only frozenMoves grows. Otherwise the grid total is taken after the increment:
     * each time it reaches a multiple of 3 (3, 6, 9) a life is added, and totals of at least 3, 10
     * and 20 advance status counters 3, 4 and 5 on every move from then on. The selection is then
     * refreshed from getLevelData.
     */
    public final void onMove() {
        if (this.frozen) {
            this.frozenMoves++;
            return;
        }
        this.moves[this.currentRow][this.currentCol]++;
        if (sumMoves() % 3 == 0) {
            addLives(1);
        }
        if (sumMoves() >= 3) {
            advanceStatus(3);
        }
        if (sumMoves() >= 10) {
            advanceStatus(4);
        }
        if (sumMoves() >= 20) {
            advanceStatus(5);
        }
        applySelection(getLevelData());
    }

    /**
     * Acts only when not frozen and the cursor cell's scene state is 0. A cell that is not
     * unlocked is cleared alone. For an unlocked cell, the contiguous run of unlocked cells around
     * it is cleared: with flags 0,1,1,1,0 and column 2, the run starts at column 1 and columns 1
     * to 3 lose moves, states, hits and selections. The cursor then moves to the run start and the
     * row timer restarts from that cell's duration.
     */
    public final void resetCurrentCell() {
        int row = this.currentRow;
        int col = this.currentCol;
        if (this.frozen || getCellState(row, col) != 0) {
            return;
        }
        int sc = col;
        if (!isUnlockedCell(row, col)) {
            this.moves[row][col] = 0;
            this.states[row][col] = 0;
            this.hits[row][col] = 0;
        } else {
            this.pendingSteps = 0;
            while (sc > 0 && isUnlockedCell(row, sc - 1)) {
                sc--;
            }
            int c = sc;
            while (c < SceneData.sceneHotspots[row].length && isUnlockedCell(row, c)) {
                this.moves[row][c] = 0;
                this.states[row][c] = 0;
                this.hits[row][c] = 0;
                this.selections[c] = null;
                c++;
            }
        }
        this.currentCol = sc;
        this.timers[row] = getCellDuration(row, sc);
        this.frozenMoves = 0;
        setFocus(-1);
    }

    /**
     * Returns the move count of the cursor cell, or frozenMoves while frozen.
     */
    public final byte getCurrentHits() {
        if (this.frozen) {
            return this.frozenMoves;
        }
        return this.moves[this.currentRow][this.currentCol];
    }

    private int sumMoves() {
        int total = 0;
        for (int r = 0; r < SceneData.sceneHotspots.length; r++) {
            for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                total += this.moves[r][c];
            }
        }
        return total;
    }

    public final int getCurrentField() {
        return SceneData.sceneHotspots[this.currentRow][this.currentCol][4];
    }

    /**
     * Adds moves of revealed cells whose scene state is 0 in the cursor row.
     */
    public final int countMovesInRow() {
        int total = 0;
        for (int c = 0; c < SceneData.sceneHotspots[this.currentRow].length; c++) {
            if (getCellState(this.currentRow, c) == 0 && isRevealed(this.currentRow, c)) {
                total += this.moves[this.currentRow][c];
            }
        }
        return total;
    }

    /**
     * The hit is counted even while frozen; only the status advance and the selection refresh are
     * skipped then.
     */
    public final void incrementHit() {
        this.hits[this.currentRow][this.currentCol]++;
        advanceStatus(0);
        applySelection(getLevelData());
    }

    public final void clearHit() {
        this.hits[this.currentRow][this.currentCol] = 0;
    }

    public final byte getCurrentHitsByte() {
        return getHits(this.currentRow, this.currentCol);
    }

    private byte getHits(int row, int col) {
        return this.hits[row][col];
    }

    public final int getCurrentTimer() {
        return this.timers[this.currentRow];
    }

    /**
     * Subtracts Clock slot 0's elapsed value from the row timer unless paused, then calls
     * Clock.start(0) for slot 0. Once more than 5000 ms have gathered, a negative combo rises by
     * one and the accumulator restarts at 0, dropping the excess; a combo of -3 needs three such
     * steps to reach 0. A positive combo is left alone.
     */
    public final void tickTimers() {
        if (!timersPaused) {
            this.timers[this.currentRow] = (int) (this.timers[this.currentRow] - Clock.elapsed(0));
        }
        this.elapsedMillis += Clock.elapsed(0);
        if (this.elapsedMillis > 5000) {
            if (this.combo < 0) {
                this.combo++;
            }
            this.elapsedMillis = 0L;
        }
        Clock.start(0);
    }

    /**
     * No clamp is applied, so the timer can go below 0.
     */
    public final void subtractTimer(long delta) {
        this.timers[this.currentRow] = (int) (this.timers[this.currentRow] - delta);
    }

    /**
     * Minutes at index 6 become milliseconds: 3 gives 180000, shown as 3:00 by formatTime.
     */
    public final void resetCurrentTimer() {
        this.timers[this.currentRow] = SceneData.sceneHotspots[this.currentRow][this.currentCol][6] * 60000;
    }

    /**
     * Any revealed state (1, -1 or 2) counts; while frozen, any non-zero frozenState counts.
     */
    public final boolean isSelectedFlag() {
        if (this.frozen) {
            if (this.frozenState != 0) {
                return true;
            }
            return false;
        }
        return isRevealed(this.currentRow, this.currentCol);
    }

    public final boolean isCurrentSelected() {
        if (this.frozen) {
            if (this.frozenState == -1) {
                return true;
            }
            return false;
        }
        return isLocked(this.currentRow, this.currentCol);
    }

    public final boolean isRevealed(int row, int col) {
        if (this.states[row][col] == 1 || this.states[row][col] == -1 || this.states[row][col] == 2) {
            return true;
        }
        return false;
    }

    public final boolean isMarked(int row, int col) {
        if (this.states[row][col] == 2) {
            return true;
        }
        return false;
    }

    private boolean isUnmarked(int row, int col) {
        if (this.states[row][col] == 0) {
            return true;
        }
        return false;
    }

    public final boolean isCurrentSelectedFlag() {
        if (this.frozen) {
            if (this.frozenState == 1) {
                return true;
            }
            return false;
        }
        if (this.states[this.currentRow][this.currentCol] == 1) {
            return true;
        }
        return false;
    }

    private boolean isLocked(int row, int col) {
        if (this.states[row][col] == -1) {
            return true;
        }
        return false;
    }

    /**
     * While frozen only frozenState changes, leaving the states grid untouched.
     */
    public final void setCurrentState(int state) {
        if (this.frozen) {
            this.frozenState = state;
            return;
        }
        this.states[this.currentRow][this.currentCol] = state;
    }

    public final int[] getSelection() {
        return this.selections[this.currentCol];
    }

    public final void clearSelection() {
        this.selections[this.currentCol] = null;
    }

    /**
     * A null argument or a type-10 cursor cell clears the entry. Otherwise a zero-filled array of
     * the same length is set, and during play the current frame is recorded, counting a hit when
     * its frameTable value does not match exit entry 0. That hit runs applySelection first, which
     * may swap in a new array if getLevelData has a different length; the copy loop then fills
     * whichever array is current. Positions holding -1, or whose frameTable value has top byte 1,
     * stay 0.
     */
    public final void setSelection(int[] sel) {
        if (sel == null || SceneData.sceneHotspots[this.currentRow][this.currentCol][0] == 10) {
            this.selections[this.currentCol] = null;
            return;
        }
        this.selections[this.currentCol] = new int[sel.length];
        if (isPlaying()) {
            int state = currentFrame;
            setState(state, 0);
            if (!isMatchingType(frameTable[state])) {
                incrementHit();
            }
        }
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] != -1 && frameTable[sel[i]] >> 24 != 1) {
                this.selections[this.currentCol][i] = frameTable[sel[i]];
            }
        }
    }

    /**
     * Skipped while frozen or for type-10 cells. An array of the same length is reused, so skipped
     * positions keep their earlier values, unlike setSelection's fresh array.
     */
    private void applySelection(int[] sel) {
        if (sel == null || this.frozen || SceneData.sceneHotspots[this.currentRow][this.currentCol][0] == 10) {
            return;
        }
        if (this.selections[this.currentCol] == null || this.selections[this.currentCol].length != sel.length) {
            this.selections[this.currentCol] = new int[sel.length];
        }
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] != -1 && frameTable[sel[i]] >> 24 != 1) {
                this.selections[this.currentCol][i] = frameTable[sel[i]];
            }
        }
    }

    /**
     * Compares the tile's looked-up index with entry 0 of the current animation's exit list.
     */
    public final boolean isMatchingType(int tile) {
        if (lookupIndex(tile) == SceneData.sceneExits[currentAnim][0]) {
            return true;
        }
        return false;
    }

    /**
     * Starts at index 3, so entries 0 to 2 of the exit list never match here.
     */
    public final boolean hasMatch(int tile) {
        for (int i = 3; i < SceneData.sceneExits[currentAnim].length; i++) {
            if (lookupIndex(tile) == SceneData.sceneExits[currentAnim][i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks frameTable indices up to the length of the lock row and keeps those that are not
     * locked and whose tile matches no exit entry from index 0 up. Example: a lock row of length 4
     * with index 1 locked and index 3 matching an exit gives [0, 2]. The result is a trimmed copy;
     * a null row or no survivors gives null, never an empty array.
     */
    public final int[] getAvailableIndices(int row) {
        if (locked[row] == null) {
            return null;
        }
        int[] count = new int[locked[row].length];
        int index = 0;
        for (int i = 0; i < count.length; i++) {
            if (!locked[row][i] && !isMatchingType(frameTable[i])) {
                boolean matched = false;
                int tile = frameTable[i];
                for (int j = 1; j < SceneData.sceneExits[currentAnim].length; j++) {
                    if (lookupIndex(tile) == SceneData.sceneExits[currentAnim][j]) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    count[index] = i;
                    index++;
                }
            }
        }
        if (index > 0) {
            int[] result = new int[index];
            for (int i = 0; i < index; i++) {
                result[i] = count[i];
            }
            return result;
        }
        return null;
    }

    /**
     * Maps the null result of getAvailableIndices to 0.
     */
    public final int countAvailable(int row) {
        int[] indices = getAvailableIndices(row);
        if (indices != null) {
            return indices.length;
        }
        return 0;
    }

    public static void markLocked(int row, int col) {
        if (locked[row] != null) {
            locked[row][col] = true;
        }
    }

    /**
     * Fresh zero-filled selection rows are made for each scene row, and hits and moves rows are
     * swapped for zeroed ones; the hits and moves outer arrays must already have a slot per scene
     * row. States and timers are left as they are.
     */
    public final void resetGrid() {
        this.frozenMoves = 0;
        this.lives = 2;
        this.selections = new int[SceneData.sceneHotspots.length][];
        for (int r = 0; r < SceneData.sceneHotspots.length; r++) {
            this.selections[r] = new int[SceneData.sceneHotspots[r].length];
            this.hits[r] = new byte[SceneData.sceneHotspots[r].length];
            this.moves[r] = new byte[SceneData.sceneHotspots[r].length];
        }
    }

    /**
     * A negative id gives an empty array without a Storage lookup.
     */
    public static char[] getText(int id) {
        if (id >= 0) {
            return Storage.getString(id);
        }
        return new char[0];
    }

    public static char[] formatText(char[] text, char[][] params) {
        return Storage.format(text, params);
    }

    public static char[][] wrapText(GraphicalFont textFont, char[] text, int width) {
        return Storage.wrapLines(textFont, text, width);
    }

    public static final int drawLines(Graphics g, char[][] lines, int fromIndex, int cnt, GraphicalFont font, int x, int y, int lineSpacing, int align) {
        return TextLayout.drawLines(g, lines, 0, cnt, font, x, y, lineSpacing, align);
    }

    /**
     * The lineSpacing argument is ignored; lines are drawn with no space between them.
     */
    public static final int drawTextBlock(Graphics g, char[][] lines, GraphicalFont font, int x, int y, int lineSpacing, int align) {
        return drawLines(g, lines, 0, lines.length, font, x, y, 0, align);
    }

    public static final int drawText(Graphics g, GraphicalFont font, char[] text, int wrap, int x, int y, int lineSpacing, int align) {
        char[][] lines = Storage.wrapLines(font, text, wrap);
        return drawLines(g, lines, 0, lines.length, font, x, y, lineSpacing, align);
    }

    /**
     * The argument is milliseconds: 125000 gives 2.
     */
    public static final int minutesOf(int millis) {
        return millis / 60000;
    }

    /**
     * 125000 ms gives 125000 % 60000 = 5000, so 5 seconds.
     */
    public static final int secondsOf(int millis) {
        return (millis % 60000) / 1000;
    }

    /**
     * 7 gives "07" and 42 gives "42".
     */
    public static final String twoDigits(int dig) {
        if (dig < 10) {
            return new StringBuffer().append("0").append(dig).toString();
        }
        return new StringBuffer().append("").append(dig).toString();
    }

    /**
     * Minutes are not padded: 125000 gives "2:05" and 600000 gives "10:00".
     */
    public static final String formatTime(int millis) {
        int seconds = secondsOf(millis);
        return new StringBuffer().append(millis / 60000).append(":").append(twoDigits(seconds)).toString();
    }

    public final void resetCombo() {
        this.combo = 0;
    }

    public final int getCombo() {
        return this.combo;
    }

    public final void clearCombo() {
        this.combo = 0;
    }

    /**
     * A positive streak breaks to 0, otherwise the negative streak grows: 3 becomes 0, 0 becomes
     * -1, -1 becomes -2.
     */
    public final void decrementCombo() {
        if (this.combo > 0) {
            this.combo = 0;
        } else {
            this.combo--;
        }
    }

    /**
     * A positive streak grows, otherwise it restarts at 1: -2 becomes 1, 2 becomes 3.
     */
    public final void incrementCombo() {
        if (this.combo > 0) {
            this.combo++;
        } else {
            this.combo = 1;
        }
    }

    /**
     * Over rows 0 to the cursor row, cells with scene state 1 add their value at index 2, except
     * the cursor cell, which adds its current hits. Totals of 9 and 19 advance counters 6 and 7,
     * each only until it has counted once; for example, earlier values 4 and 5 give 9 and trigger
     * counter 6.
     */
    protected final void updateAchievements() {
        if (this.frozen) {
            return;
        }
        int count = 0;
        for (int r = 0; r <= this.currentRow; r++) {
            for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                if (getCellState(r, c) == 1) {
                    if (r == this.currentRow && c == this.currentCol) {
                        count += getHits(r, c);
                    } else {
                        count += getCellValue(r, c);
                    }
                }
            }
        }
        int count2 = count;
        if (!isLevelUnlocked(6) && count2 >= 9) {
            advanceStatus(6);
        }
        if (!isLevelUnlocked(7) && count2 >= 19) {
            advanceStatus(7);
        }
    }

    /**
     * Fields must be read in exactly the order writeProgress writes them: row, column, phase, lives,
     * timers, selections, steps, status counters, hits, moves, states, locked rows, maxRow,
     * showAll. Any failure is rethrown unwrapped.
     */
    public final void readProgress(DataInputStream dis) {
        try {
            // setRow raises maxRow to the loaded row, but the saved maxRow read at the end
            // overwrites it.
            setRow(dis.readInt());
            this.currentCol = dis.readInt();
            this.phase = dis.readInt();
            this.lives = dis.readInt();
            // Only the counts of selections and locked rows are stored, so timers, hits, moves and
            // states must already be allocated in the shape they had when saved.
            for (int i = 0; i < this.timers.length; i++) {
                this.timers[i] = dis.readInt();
            }
            // A saved length of 0 restores a null entry, matching how writeProgress encodes null.
            this.selections = new int[dis.readInt()][];
            for (int i2 = 0; i2 < this.selections.length; i2++) {
                int cnt = dis.readInt();
                if (cnt == 0) {
                    this.selections[i2] = null;
                } else {
                    this.selections[i2] = new int[cnt];
                    for (int j = 0; j < this.selections[i2].length; j++) {
                        this.selections[i2][j] = dis.readInt();
                    }
                }
            }
            this.pendingSteps = dis.readInt();
            this.totalSteps = dis.readInt();
            for (int i3 = 0; i3 < levelStatus.length; i3++) {
                levelStatus[i3] = dis.readInt();
            }
            for (int k = 0; k < this.hits.length; k++) {
                dis.read(this.hits[k]);
            }
            for (int k2 = 0; k2 < this.moves.length; k2++) {
                dis.read(this.moves[k2]);
            }
            for (int i4 = 0; i4 < this.states.length; i4++) {
                for (int j2 = 0; j2 < this.states[i4].length; j2++) {
                    this.states[i4][j2] = dis.readInt();
                }
            }
            // A count of 0 or less restores a null lock row, matching how writeProgress writes
            // null.
            for (int i5 = 0; i5 < locked.length; i5++) {
                int lcount = dis.readInt();
                if (lcount <= 0) {
                    locked[i5] = null;
                } else {
                    locked[i5] = new boolean[lcount];
                    for (int j3 = 0; j3 < lcount; j3++) {
                        locked[i5][j3] = dis.readBoolean();
                    }
                }
            }
            this.maxRow = dis.readByte() & 255;
            this.showAll = dis.readBoolean();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Layout must mirror readProgress field for field; null selections and null locked rows are
     * written as a length of 0.
     */
    public final void writeProgress(DataOutputStream dos) {
        try {
            // Any change to the order or width of a field here needs the same change in
            // readProgress, or older saves load into the wrong fields.
            dos.writeInt(this.currentRow);
            dos.writeInt(this.currentCol);
            dos.writeInt(this.phase);
            dos.writeInt(this.lives);
            for (int t : this.timers) {
                dos.writeInt(t);
            }
            dos.writeInt(this.selections.length);
            for (int i2 = 0; i2 < this.selections.length; i2++) {
                if (this.selections[i2] == null) {
                    dos.writeInt(0);
                } else {
                    dos.writeInt(this.selections[i2].length);
                    for (int j : this.selections[i2]) {
                        dos.writeInt(j);
                    }
                }
            }
            dos.writeInt(this.pendingSteps);
            dos.writeInt(this.totalSteps);
            for (int lv : levelStatus) {
                dos.writeInt(lv);
            }
            // Hit and move rows go out as raw bytes with no length prefix; the reader sizes them
            // from its own arrays.
            for (byte[] hv : this.hits) {
                dos.write(hv);
            }
            for (byte[] mv : this.moves) {
                dos.write(mv);
            }
            for (int[] sv : this.states) {
                for (int s : sv) {
                    dos.writeInt(s);
                }
            }
            for (boolean[] field : locked) {
                if (field == null) {
                    dos.writeInt(0);
                } else {
                    dos.writeInt(field.length);
                    for (boolean value : field) {
                        dos.writeBoolean(value);
                    }
                }
            }
            // writeByte keeps the low 8 bits, which readProgress reads back as 0 to 255.
            dos.writeByte(this.maxRow);
            dos.writeBoolean(this.showAll);
        } catch (Throwable th3) {
            throw rethrow(th3);
        }
    }

    /**
     * A route at index 0 of the cursor row picks message 12; otherwise an unlocked column 0 picks
     * 11, and anything else picks 8.
     */
    private final void showHintMessage() {
        boolean showMsg = SceneData.sceneRoutes[this.currentRow][0] != -1;
        if (showMsg) {
            replaceTop(12);
        } else if (isUnlockedCell(this.currentRow, 0)) {
            replaceTop(11);
        } else {
            replaceTop(8);
        }
    }

    /**
     * Phase 0 loads widget copy 6; otherwise a complete row gives 12, an unlocked cursor cell 11,
     * and anything else 8.
     */
    public final void showStatusMessage() {
        if (this.phase == 0) {
            WidgetTree.loadCopy(6);
        } else if (isCurrentRowComplete()) {
            replaceTop(12);
        } else if (isCurrentSelectable()) {
            replaceTop(11);
        } else {
            replaceTop(8);
        }
    }

    /**
     * Freezing before listing means that, once at least one cell is listed, getCellState returns
     * arg for every cell, since arg fills slot 3 of the first entry.
     */
    public final void startLevel(int arg) {
        this.currentCol = 0;
        this.frozen = true;
        collectSelections(arg);
        replaceTop(11);
    }

    /**
     * setRow(0) leaves maxRow at its highest value, so earlier rows stay listable.
     */
    public final void resetLevel() {
        setRow(0);
        showHintMessage();
    }

    /**
     * The two bonus lives are not added while frozen.
     */
    public final void advanceRow() {
        setRow(this.currentRow + 1);
        this.currentCol = 0;
        addLives(2);
        showHintMessage();
    }

    /**
     * A complete row turns the remaining timer and lives into pending steps: 45000 ms and 2 lives
     * give 45 + 40 = 85. Otherwise, from a revealed cursor cell, the cursor moves to the first
     * unrevealed column and then on to a cell whose state is 0. That cell's duration is added to
     * the row timer when its scene state is 1 (past column 0) or when it is a state-0 cell that is
     * not unlocked.
     */
    public final void autoFillRow() {
        if (isCurrentRowComplete()) {
            addPendingSteps(this.timers[this.currentRow] / 1000);
            addPendingSteps(20 * this.lives);
        } else if (isRevealed(this.currentRow, this.currentCol)) {
            int fillCol = 0;
            int bc = 0;
            while (true) {
                if (bc >= SceneData.sceneHotspots[this.currentRow].length) {
                    break;
                }
                if (!isRevealed(this.currentRow, bc)) {
                    fillCol = bc;
                    break;
                }
                bc++;
            }
            while (!isUnmarked(this.currentRow, fillCol)) {
                fillCol++;
            }
            this.currentCol = fillCol;
            if ((getCurrentState() == 1 && this.currentCol != 0) || (getCurrentState() == 0 && !isCurrentSelectable())) {
                int[] iArr = this.timers;
                int i = this.currentRow;
                iArr[i] = iArr[i] + getCellDuration(this.currentRow, this.currentCol);
            }
            boolean allRevealed = true;
            // When the cursor starts a run of unlocked cells and none of the run is revealed yet,
            // the timer is set, not added, to the run's duration.
            if (this.currentCol > 0 && isCurrentSelectable() && !isUnlockedCell(this.currentRow, this.currentCol - 1)) {
                int rc = this.currentCol;
                while (true) {
                    if (rc >= SceneData.sceneHotspots[this.currentRow].length || !isUnlockedCell(this.currentRow, rc)) {
                        break;
                    }
                    if (isRevealed(this.currentRow, rc)) {
                        allRevealed = false;
                        break;
                    }
                    rc++;
                }
                if (allRevealed) {
                    this.timers[this.currentRow] = getCellDuration(this.currentRow, this.currentCol);
                }
            }
        }
    }

    /**
     * Completeness is read before autoFillRow moves the cursor, so mode 4 follows only a row that
     * was already complete; otherwise the message depends on the new cursor cell.
     */
    public final void tryFillCurrent() {
        boolean wasComplete = isCurrentRowComplete();
        autoFillRow();
        if (wasComplete) {
            setMode(4);
        } else {
            replaceTop(isUnlockedCell(this.currentRow, this.currentCol) ? 11 : 8);
        }
    }

    /**
     * Returns the first unmarked unlocked column not yet revealed; if every such column is
     * revealed it returns the last one, and 0 if there is none or while frozen. With unlocked
     * columns holding states 1, -1 and 0 the result is 2.
     */
    public final int findFirstSelectable() {
        if (this.frozen) {
            return 0;
        }
        int first = 0;
        for (int c = 0; c < SceneData.sceneHotspots[this.currentRow].length; c++) {
            if (!isMarked(this.currentRow, c) && isUnlockedCell(this.currentRow, c)) {
                if (!isRevealed(this.currentRow, c)) {
                    return c;
                }
                first = c;
            }
        }
        return first;
    }

    /**
     * Index 5 must be exactly 1.
     */
    public static boolean isUnlockedCell(int row, int col) {
        if (SceneData.sceneHotspots[row][col][5] == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the cursor row has a route at index 1.
     */
    public final boolean isRowSecondary() {
        if (SceneData.sceneRoutes[this.currentRow][1] != -1) {
            return true;
        }
        return false;
    }

    /**
     * A cell with scene state 1, or a state-0 cell that is not unlocked, lasts its own minutes.
     * Any other cell takes the sum over all unlocked state-0 cells in the row: unlocked cells of 2
     * and 3 minutes both give 300000.
     */
    public final int getCellDuration(int row, int col) {
        if (getCellState(row, col) == 1 || (getCellState(row, col) == 0 && !isUnlockedCell(row, col))) {
            return SceneData.sceneHotspots[row][col][6] * 60000;
        }
        int total = 0;
        for (int i = 0; i < SceneData.sceneHotspots[row].length; i++) {
            if (getCellState(row, i) == 0 && isUnlockedCell(row, i)) {
                total += SceneData.sceneHotspots[row][i][6] * 60000;
            }
        }
        return total;
    }

    /**
     * Cells with scene state 2 add nothing.
     */
    public final int sumDurationInRow(int row) {
        int total = 0;
        for (int c = 0; c < SceneData.sceneHotspots[row].length; c++) {
            if (getCellState(row, c) == 0 || getCellState(row, c) == 1) {
                total += SceneData.sceneHotspots[row][c][6] * 60000;
            }
        }
        return total;
    }

    public static final void resetChoice() {
        cachedChoice = -1;
    }

    /**
     * Type 10 stands for a random choice. With no cached choice, random types 0..9 are drawn until
     * one matches a cell up to this row whose state is 0 and whose states entry is non-zero, and
     * that type is kept until resetChoice. The loop does not end if no such cell exists.
     */
    public final int chooseValue(int row, int col) {
        // Before the first resetChoice the cache holds 0, so a type-10 cell returns 0 without
        // drawing.
        if (SceneData.sceneHotspots[row][col][0] == 10) {
            if (cachedChoice == -1) {
                // Draw random types until one occurs in a pending cell up to this row
                while (true) {
                    int target = MathUtil.randomInt(10);
                    boolean found = false;
                    for (int r = 0; r <= row && !found; r++) {
                        for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                            if (SceneData.sceneHotspots[r][c][0] == target && getCellState(r, c) == 0 && !isUnmarked(r, c)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        return cachedChoice = target;
                    }
                }
            }
            return cachedChoice;
        }
        return SceneData.sceneHotspots[row][col][0];
    }

    /**
     * Counts cells with scene state 2 across the table: kinds 8 and 11 need one such cell, kind 12
     * needs two, and any other kind gives false.
     */
    public static final boolean hasTargetType(int kind) {
        boolean foundLast = false;
        for (int r = 0; r < SceneData.sceneHotspots.length; r++) {
            for (int c = 0; c < SceneData.sceneHotspots[r].length; c++) {
                if (SceneData.sceneHotspots[r][c][1] == 2) {
                    if (kind == 8 || kind == 11) {
                        return true;
                    }
                    if (foundLast) {
                        if (kind == 12) {
                            return true;
                        }
                    } else {
                        foundLast = true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads index 7 of the cursor cell.
     */
    final int getCellRank() {
        return SceneData.sceneHotspots[this.currentRow][this.currentCol][7];
    }
    public abstract TileLayer getMenuParts();

    /**
     * tryFillCurrent calls this with 4 when the row was already complete.
     */
    public abstract void setMode(int messageId);


    protected abstract void onExit();

    protected abstract GraphicalFont getMediumFont();

    /**
     * advanceStatus passes false for halt with its title and body texts.
     */
    public abstract void addMessage(char[] title, char[] body, boolean halt);


    /**
     * Source array copied into the cursor column's selection after each move and hit; a null
     * result leaves the selection unchanged.
     */
    public abstract int[] getLevelData();

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable pass unchanged, and the RuntimeException return
        // type lets callers write throw rethrow(th) so the compiler sees the block end.
        throw (T) thrown;
    }
}
