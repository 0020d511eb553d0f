/*
 * Drives a chapter screen through a small set of numbered modes. Each mode decides what
 * handleInput reacts to and what paintScreen draws: an intro dialog, a browser over scene cells,
 * gameplay in mode 2 (delegated by getCurrentState), a stats page, and closing dialogs. setMode is
 * the single place where the mode changes. It also updates softkey labels, padding, hints and the
 * saved selection, so callers switch modes through it rather than by writing the field. handleLoad
 * builds resources stage by stage, releaseResources drops them, and paintOverlay draws the loading
 * screen shown in between.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseView extends GameState {
    /**
     * Set to true when the cancel softkey in mode 1 leaves the screen through replaceTop(2).
     */
    protected boolean actionPending = false;
    /**
     * Current screen mode, read by handleInput, paintScreen and exitState; releaseResources sets
     * it to -1, which no switch handles.
     */
    private int mode;
    /**
     * Sprites indexed by the tile id stored in slot 0 of a hotspot entry; slots whose image failed
     * to load stay null, and drawEntry accepts a null picture.
     */
    private ImageSprite[] sprites;
    public static boolean started = false;
    /**
     * Optional text drawn above the loading dots in paintOverlay; null draws nothing.
     */
    private char[] footerText;
    /**
     * Position of the highlighted entry in mode 1: a hotspot column of the current row normally,
     * or a list position below listCount when frozen.
     */
    private int index;

    /**
     * Runs one numbered loading stage and returns false for stage numbers it does not own, so the
     * caller can pass those on; stage 23 is owned but does nothing.
     */
    protected final boolean handleLoad(int stage) {
        boolean handled = true;
        switch (stage) {
            case 23:
                break;
            case 19:
                ImageSprite.buildAlphaTables();
                break;
            case 18:
                // Ten slots, indexed directly by tile id, which is why the unfrozen branch below
                // skips hotspots whose tile id is 10.
                sprites = new ImageSprite[10];
                if (isFrozen()) {
                    // When frozen, one image is loaded for each listed cell; otherwise only the
                    // unlocked hotspots of the current row are loaded.
                    for (int i = 0; i < listCount; i++) {
                        Image img = PakLoader.readImage(SceneData.tilePaths[getCellSub(i)]);
                        if (img != null) {
                            sprites[getCellSub(i)] = new ImageSprite(img);
                        }
                    }
                } else {
                    for (int j = 0; j < SceneData.sceneHotspots[getRow()].length; j++) {
                        if (PuzzleBoard.isUnlockedCell(getRow(), j) && SceneData.sceneHotspots[getRow()][j][0] != 10) {
                            Image img = PakLoader.readImage(SceneData.tilePaths[SceneData.sceneHotspots[getRow()][j][0]]);
                            if (img != null) {
                                sprites[SceneData.sceneHotspots[getRow()][j][0]] = new ImageSprite(img);
                            }
                        }
                    }
                }
                break;
            case 17:
                if (isFrozen()) {
                    // The animation is chosen from the highlighted cell's row and column when
                    // frozen, and from the current row and column otherwise.
                    loadAnimation(chooseValue(getCellRow(index), getCellCol(index)));
                } else {
                    loadAnimation(chooseValue(getRow(), getCol()));
                }
                TileLayer cursorLayout;
                // The cursor animation is created only if its layout loads; a null layout leaves
                // the animation field unchanged.
                if ((cursorLayout = TileMap.loadLayout("/cursor.uspac", "/cursoranim.png")) != null) {
                    animation = new Animation(cursorLayout, 0, true);
                    break;
                } else {
                    break;
                }
            case 7:
                ObjectTable.load("/PauseMenuGraph.twe");
                break;
            case 6:
                Storage.loadText(2, "/text_.utf8");
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Only in gameplay mode, re-centres or resizes the view according to the current sub-state,
     * then lays it out again.
     */
    public final void exitState() {
        if (mode == 2) {
            switch (getCurrentState()) {
                case 0:
                case 2:
                    centerView();
                    break;
                case 1:
                    sizeView();
                    break;
            }
            layout();
        }
    }

    /**
     * Per-frame input and update step for the current mode, where i is the elapsed time passed on
     * to timers and animations.
     */
    protected final void handleInput(int i) {
        switch (mode) {
            case 0:
                // Key 21, a confirm key, or pending softkey 0 all count as confirm here and in the
                // later modes.
                if (isKeyJustPressed(21) || anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    // The intro moves on to state 11 when the row's first cell is unlocked,
                    // otherwise to state 8.
                    if (PuzzleBoard.isUnlockedCell(getRow(), 0)) {
                        replaceTop(11);
                    } else {
                        replaceTop(8);
                    }
                }
                break;
            case 1:
                addElapsed(i);
                // leftKeys moves the index forward and cancelKeys moves it back, each wrapping
                // around.
                if (anyPressed(KeyInput.leftKeys)) {
                    if (!isFrozen()) {
                        // For example, with 5 hotspots and index 4, the next index is 0.
                        index = ++index % SceneData.sceneHotspots[getRow()].length;
                        // skip cells that are locked or already marked
                        while (!PuzzleBoard.isUnlockedCell(getRow(), index) || isMarked(getRow(), index)) {
                            index = ++index % SceneData.sceneHotspots[getRow()].length;
                        }
                    } else {
                        // When frozen, the index cycles over listCount entries with no skipping.
                        index = ++index % listCount;
                    }
                    if (secondaryCursor != null) {
                        secondaryCursor.playSequence(3, 0, 0, true);
                    }
                }
                if (anyPressed(KeyInput.cancelKeys)) {
                    if (!isFrozen()) {
                        // Adding the length before the modulo keeps the result non-negative; index
                        // 0 with 5 hotspots becomes (-1 + 5) % 5 = 4.
                        index = (--index + SceneData.sceneHotspots[getRow()].length) % SceneData.sceneHotspots[getRow()].length;
                        while (!PuzzleBoard.isUnlockedCell(getRow(), index) || isMarked(getRow(), index)) {
                            index = (--index + SceneData.sceneHotspots[getRow()].length) % SceneData.sceneHotspots[getRow()].length;
                        }
                    } else {
                        index = (--index + listCount) % listCount;
                    }
                    primaryCursor.playSequence(2, 0, 0, true);
                }
                if (isKeyJustPressed(21) || anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    // When frozen, confirming copies the highlighted cell's row and column into
                    // the board before switching; otherwise confirming does nothing on a cell that
                    // is already revealed.
                    if (isFrozen()) {
                        resetGrid();
                        setCol(getCellCol(index));
                        setRow(getCellRow(index));
                        replaceTop(8);
                    } else if (!isRevealed(getRow(), index)) {
                        setCol(index);
                        replaceTop(8);
                    }
                }
                if (isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    setMode(7);
                    replaceTop(2);
                    actionPending = true;
                }
                // A revealed cell cannot be entered, so its confirm label is cleared.
                if (!isFrozen() && isRevealed(getRow(), index)) {
                    primaryChars = null;
                } else {
                    primaryChars = PuzzleBoard.getText(10);
                }
                // Once a one-off arrow sequence ends, the cursor goes back to its looping idle
                // sequence.
                if (primaryCursor.isFinished()) {
                    primaryCursor.playSequence(0, 1, 0, true);
                }
                primaryCursor.advance(i);
                if (secondaryCursor.isFinished()) {
                    secondaryCursor.playSequence(1, 1, 0, true);
                }
                secondaryCursor.advance(i);
                // Refreshes the softkeys after primaryChars may have changed above.
                WidgetTree.updateSoftkeys();
                break;
            case 2:
                addElapsed(i);
                switch (getCurrentState()) {
                    case 0:
                        updateBoard(i);
                        break;
                    case 1:
                        updateDifferences(i);
                        break;
                    case 2:
                        updatePuzzle(i);
                        break;
                }
                break;
            case 4:
                // Confirm commits the pending steps and moves to the row-end mode.
                if (isKeyJustPressed(21) || anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    commitSteps();
                    setMode(5);
                }
                if (isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    replaceTop(2);
                    break;
                }
                break;
            case 5:
                // Rows that are not secondary advance at once with no input; secondary rows wait
                // for confirm while their dialog is painted.
                if (!isRowSecondary() || isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    if (!isBoardComplete()) {
                        advanceRow();
                    } else {
                        setMode(6);
                    }
                }
                break;
            case 6:
                // Finishing the chapter: commits steps, records a high score outside phase two,
                // and saves with slot argument -1.
                if (isKeyJustPressed(21) || isKeyJustPressed(14) || WidgetTree.isPending(0)) {
                    setMode(7);
                    replaceTop(2);
                    commitSteps();
                    if (!isPhaseTwo()) {
                        insertHighScore(getPlayerName(), getTotalSteps());
                    }
                    enableShowAll();
                    onExit();
                    saveSlotA(-1);
                }
                break;
        }
        // Runs after every mode so the pending softkey id is taken once per input pass.
        WidgetTree.takePendingId();
    }

    /**
     * Draws the current mode, then the softkeys on top.
     */
    protected final void paintScreen(Graphics g) {
        switch (mode) {
            case 0:
                // The title text id is 85 plus the row, and the subtext comes from the row's first
                // route entry.
                drawDialog(g, 85 + getRow(), SceneData.sceneRoutes[getRow()][0]);
                break;
            case 1: {
                int col = isFrozen() ? getCellCol(index) : index;
                int row = isFrozen() ? getCellRow(index) : getRow();
                // Width of one 'a' in the medium font, used as a small spacing unit for the layout
                // below.
                int charWidth = getMediumFont().stringWidth(new char[] { 'a' }, 0, 1);
                drawGrid(g, 0, 0, width, height, false);
                int lineHeight = getMediumFont().getCellWidth();
                // Space reserved at the bottom for three info lines plus one spacing unit.
                int maxHeight = lineHeight * 3 + charWidth;
                int infoY = height - getMediumFont().getCellHeight() / 2 - maxHeight;
                if (isFrozen()) {
                    int textId;
                    // When frozen, one of two instruction texts is picked according to the first
                    // cell's extra value.
                    if (getCellExtra(0) == 0) {
                        textId = 34;
                    } else {
                        textId = 35;
                    }
                    PuzzleBoard.drawText(g, getMediumFont(), PuzzleBoard.getText(textId), width, width / 2, infoY, 0, 17);
                } else if (isRevealed(row, col)) {
                    getMediumFont().drawString(g, new String(PuzzleBoard.getText(131260)), width / 2, infoY, 3);
                } else {
                    // Remaining count is hotspot slot 2 minus the hits already recorded for that
                    // cell.
                    getMediumFont().drawString(g, new StringBuffer().append(new String(PuzzleBoard.getText(131259))).append(" ").append(SceneData.sceneHotspots[row][col][2] - hits[row][col]).toString(), width / 2, infoY, 3);
                    infoY += lineHeight;
                    if (!isPhaseTwo()) {
                        getMediumFont().drawString(g, new StringBuffer().append(new String(PuzzleBoard.getText(131261))).append(" ").append(PuzzleBoard.formatTime(timers[row])).toString(), width / 2, infoY, 3);
                    }
                    infoY += lineHeight;
                    // Shows the row's summed cost minus the cells already revealed in it.
                    getMediumFont().drawString(g, new StringBuffer().append(new String(PuzzleBoard.getText(131262))).append(" ").append(sumCostInRow(row) - countRevealedCells(row)).toString(), width / 2, infoY, 3);
                }
                // Measuring passes first: the banner and entry heights are taken without drawing,
                // so the entry can be centred in the space above the info lines.
                int availableHeight = height - (maxHeight + getMediumFont().getCellHeight() / 2);
                int bannerHeight = drawText(g, -1, null, charWidth, false, true);
                int embedHeight = drawEntry(g, g, sprites[SceneData.sceneHotspots[row][col][0]], -1, row, col, charWidth, true, false);
                int gap;
                int entryY;
                // when the entry does not fit below the banner, it is pinned to the bottom
                if (availableHeight - bannerHeight - embedHeight <= 0) {
                    gap = 0;
                    entryY = availableHeight - embedHeight;
                } else {
                    // For example, availableHeight 200, banner 30, charWidth 6 and entry 120 give
                    // gap (200-30-6-120)/2 = 22 and entryY 22+30+6 = 58.
                    gap = (availableHeight - bannerHeight - charWidth - embedHeight) / 2;
                    entryY = gap + bannerHeight + charWidth;
                }
                drawEntry(g, g, sprites[SceneData.sceneHotspots[row][col][0]], entryY, row, col, charWidth, false, false);
                drawText(g, gap, isFrozen() ? new String(PuzzleBoard.getText(33)) : new String(PuzzleBoard.getText(85 + row)), 0, false, false);
                break;
            }
            case 2:
                switch (getCurrentState()) {
                    case 0:
                        paintBoard(g);
                        break;
                    case 1:
                        paintState(g);
                        break;
                    case 2:
                        paintPuzzle(g);
                        break;
                }
                break;
            case 4:
                drawStats(g);
                break;
            case 5:
                if (isRowSecondary()) {
                    drawDialog(g, 85 + getRow(), SceneData.sceneRoutes[getRow()][1]);
                }
                break;
            case 6:
                drawDialog(g, 85 + getRow(), 102);
                break;
        }
        WidgetTree.paintSoftkeys(g);
    }

    /**
     * Draws a framed dialog: the title wrapped between two bracket tiles, an optional subtext with
     * the player name substituted in, and a corner tile; pass -1 as subtextId to omit the subtext.
     */
    public final void drawDialog(Graphics g, int textId, int subtextId) {
        TileMap screen = getMenuParts();
        int padding = getLargeFont().stringWidth(new char[] { 'a' }, 0, 1);
        int cellWidth = screen.getCellWidth(33);
        int cellHeight = screen.getCellHeight(33);
        drawGrid(g, 0, 0, width, height, false);
        // The wrap width leaves room for the side tile and for the two bracket tiles plus the
        // corner tile.
        char[][] textWrapped = PuzzleBoard.wrapText(getLargeFont(), PuzzleBoard.getText(textId), (width - 2) - cellWidth - (screen.getCellWidth(30) + screen.getCellWidth(31) + screen.getCellWidth(11)));
        int maxWidth = 0;
        for (int line = 0; line < textWrapped.length; line++) {
            int stringWidth = getLargeFont().stringWidth(textWrapped[line], 0, textWrapped[line].length);
            if (maxWidth < stringWidth) {
                maxWidth = stringWidth;
            }
        }
        // The brackets sit one padding unit outside the widest wrapped line, vertically centred on
        // the text block.
        screen.paintAt(g, 30, (width / 2) - padding - (maxWidth / 2), cellHeight + ((cellHeight * textWrapped.length) / 2), 0);
        screen.paintAt(g, 31, (width / 2) + padding + (maxWidth / 2), cellHeight + ((cellHeight * textWrapped.length) / 2), 0);
        int textY = cellHeight + ((cellHeight - getLargeFont().getCellWidth()) / 2);
        PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getLargeFont(), width / 2, textY, cellHeight - getLargeFont().getCellWidth(), 17);
        // The subtext starts one cell height below the last title line.
        int subtextY = textY + (cellHeight * (textWrapped.length + 1));
        if (subtextId != -1) {
            PuzzleBoard.drawText(g, getMediumFont(), PuzzleBoard.formatText(PuzzleBoard.getText(subtextId), new char[][]{getPlayerName()}), width - cellWidth - (padding * 2), (width + cellWidth) / 2, subtextY, cellHeight - getMediumFont().getCellWidth(), 17);
        }
        screen.paintAt(g, 11, width, 0, 0);
    }

    /**
     * Stats page shown in mode 4: a heading banner, a wrapped description, and up to six stat
     * lines stacked upward from a line near the bottom.
     */
    private void drawStats(Graphics g) {
        g.setClip(0, 0, width, height);
        TileMap screen = getMenuParts();
        int rowHeight = screen.getCellHeight(34);
        int textWidth = width - screen.getCellWidth(33);
        int lineSpacing = rowHeight - getMediumFont().getCellWidth();
        int textX = (textWidth / 2) + screen.getCellWidth(33);
        drawGrid(g, 0, 0, width, height, false);
        int bannerHeight = drawText(g, -1, null, 0, false, true);
        screen.paintAt(g, 13, 0, 0, 0);
        screen.paintAt(g, 14, width, 0, 0);
        drawText(g, bannerHeight / 2, new String(PuzzleBoard.getText(110)), 0, false, false);
        // The description's start is snapped down to a multiple of rowHeight; for example, banner
        // 30 and rowHeight 20 give top 30+15+40 = 85 and textY 80.
        int top = bannerHeight + (bannerHeight / 2) + rowHeight + rowHeight;
        int textY = top - (top % rowHeight);
        int bottom = height - (rowHeight * 2);
        // The last line is aligned to the row grid and centred within its row; for example, bottom
        // 280, rowHeight 20 and a font cell of 14 give 280 - (0 - 3) = 283.
        int lastLineY = bottom - (bottom % rowHeight - (rowHeight - getMediumFont().getCellWidth()) / 2);
        // Moves the description up until it starts no lower than six rows above the last stat
        // line, the most lines that can be drawn below it.
        while (textY > lastLineY - (rowHeight * 6)) {
            textY -= rowHeight;
        }
        char[][] textWrapped = PuzzleBoard.wrapText(getMediumFont(), PuzzleBoard.getText(131266), textWidth);
        PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getMediumFont(), textX, textY, lineSpacing, 17);
        // the stat lines are drawn bottom-up
        int lineY = lastLineY;
        // Outside phase two, the total and pending step lines are added; otherwise only four lines
        // are drawn.
        if (!isPhaseTwo()) {
            char[] totalLine = new StringBuffer().append(new String(PuzzleBoard.getText(112))).append(" ").append(getTotalSteps() + getPendingSteps()).toString().toCharArray();
            getMediumFont().drawChars(g, totalLine, 0, totalLine.length, textX, lineY, 17);
            lineY -= rowHeight;
            char[] pendingLine = new StringBuffer().append(new String(PuzzleBoard.getText(111))).append(" ").append(getPendingSteps()).toString().toCharArray();
            getMediumFont().drawChars(g, pendingLine, 0, pendingLine.length, textX, lineY, 17);
            lineY -= rowHeight;
        }
        // One earned point per three moves in the row, plus one while sub-state 1 has its current
        // item selected; for example, 7 moves give 2, or 3 in that case.
        int hintsEarned = getCurrentState() == 1 && isCurrentSelected() ? 1 + countMovesInRow() / 3 : countMovesInRow() / 3;
        char[] earnedLine = new StringBuffer().append(new String(PuzzleBoard.getText(113))).append(" ").append(hintsEarned).toString().toCharArray();
        getMediumFont().drawChars(g, earnedLine, 0, earnedLine.length, textX, lineY, 17);
        lineY -= rowHeight;
        char[] livesLine = new StringBuffer().append(new String(PuzzleBoard.getText(114))).append(" ").append(getLives()).toString().toCharArray();
        getMediumFont().drawChars(g, livesLine, 0, livesLine.length, textX, lineY, 17);
        lineY -= rowHeight;
        if (!isPhaseTwo()) {
            // The time line shows the row's summed duration minus the row's timer.
            char[] timeLine = new StringBuffer().append(new String(PuzzleBoard.getText(115))).append(" ").append(PuzzleBoard.formatTime(sumDurationInRow(getRow()) - timers[getRow()])).toString().toCharArray();
            getMediumFont().drawChars(g, timeLine, 0, timeLine.length, textX, lineY, 17);
            lineY -= rowHeight;
        }
        char[] foundLine = new StringBuffer().append(new String(PuzzleBoard.getText(116))).append(" ").append(countHiddenCells(getRow())).toString().toCharArray();
        getMediumFont().drawChars(g, foundLine, 0, foundLine.length, textX, lineY, 17);
    }

    /**
     * Draws a horizontal banner of panel tiles with the message centred, or only measures it; the
     * return value is always the end tile's height. arrowEnds picks end tiles 5 and 6 instead of 0
     * and 1.
     */
    public final int drawText(Graphics g, int yPosition, String message, int startX, boolean arrowEnds, boolean measureOnly) {
        int tileStart = arrowEnds ? 5 : 0;
        int tileEnd = arrowEnds ? 6 : 1;
        if (!measureOnly) {
            // Fills the span between the two end tiles with repeated tile 2, stepping by its
            // width, with startX inset from both sides.
            for (int i = startX + panel.getCellWidth(tileStart); i <= width - panel.getCellWidth(tileEnd) - startX; i += panel.getCellWidth(2)) {
                panel.paintAt(g, 2, i, yPosition, 0);
            }
            panel.paintAt(g, tileStart, startX, yPosition, 0);
            panel.paintAt(g, tileEnd, width - startX, yPosition, 0);
            int cellHeight = panel.getCellHeight(2);
            getLargeFont().drawString(g, message, width / 2, yPosition + (cellHeight - getLargeFont().getCellWidth()) / 2, 17);
        }
        return panel.getCellHeight(tileEnd);
    }

    /**
     * Draws a boxed card with an optional picture and the cell's wrapped name, and returns the
     * card height; with measureOnly set it only measures. In the normal layout, cursors are placed
     * on either side; altLayout uses menu tiles 5 and 6 instead.
     */
    protected final int drawEntry(Graphics graphics, Graphics panel, ImageSprite pic, int yOffset, int row, int col, int textHeight, boolean measureOnly, boolean altLayout) {
        int cellIndex = SceneData.sceneIds[SceneData.sceneHotspots[row][col][0]];
        int maxWidth = 0;
        int maxHeight = 0;
        if (pic != null) {
            maxHeight = pic.getHeight();
        }
        if (pic != null) {
            maxWidth = pic.getWidth();
        }
        // Despite its name, totalHeight is the card width: picture width plus two text-height
        // margins and 4 pixels of border; for example, a 100-wide picture with textHeight 6 gives
        // 116.
        int totalHeight = maxWidth + (textHeight * 2) + 4;
        char[][] textWrapped = PuzzleBoard.wrapText(getMediumFont(), PuzzleBoard.getText(cellIndex), (maxWidth == 0 ? width : maxWidth) + textHeight);
        // Card height is picture height plus the same margins plus one font cell for each wrapped
        // line.
        int textHeightTotal = maxHeight + (textHeight * 2) + 4 + (textWrapped.length * getMediumFont().getCellWidth());
        if (!measureOnly) {
            int xPos = (width - totalHeight) / 2;
            // Painted before the card fill, these corner tiles end up partly covered by it; for
            // revealed cells (when not frozen) the same tiles are painted after the fill below, so
            // they sit on top.
            if (!altLayout && (!isRevealed(row, col) || isFrozen())) {
                if (pic != null) {
                    getMenuParts().paintAt(graphics, 0, ((width - maxWidth) / 2) - textHeight - 2, yOffset, 0);
                    getMenuParts().paintAt(graphics, 1, ((width + maxWidth) / 2) + textHeight + 2, yOffset, 0);
                    getMenuParts().paintAt(graphics, 2, ((width + maxWidth) / 2) + textHeight + 2, yOffset + textHeightTotal, 0);
                }
            }
            graphics.setColor(16777215);
            // Fills the card, then draws a 2-pixel frame along all four edges.
            graphics.fillRect(xPos, yOffset, totalHeight, textHeightTotal);
            graphics.setColor(9211791);
            graphics.fillRect(xPos, yOffset, 2, textHeightTotal - 2);
            graphics.fillRect((xPos + totalHeight) - 2, yOffset, 2, textHeightTotal - 2);
            graphics.fillRect(xPos, yOffset, totalHeight, 2);
            graphics.fillRect(xPos, (yOffset + textHeightTotal) - 2, totalHeight, 2);
            if (pic != null) {
                pic.drawImage(graphics, (width - pic.getWidth()) / 2, yOffset + textHeight + 2);
            }
            PuzzleBoard.drawLines(graphics, textWrapped, 0, textWrapped.length, getMediumFont(), width / 2, yOffset + textHeight + 2 + maxHeight, 0, 17);
            if (!altLayout) {
                if (!isFrozen() && isRevealed(row, col)) {
                    getMenuParts().paintAt(graphics, 0, ((width - maxWidth) / 2) - textHeight - 2, yOffset, 0);
                    getMenuParts().paintAt(graphics, 1, ((width + maxWidth) / 2) + textHeight + 2, yOffset, 0);
                    getMenuParts().paintAt(graphics, 2, ((width + maxWidth) / 2) + textHeight + 2, yOffset + textHeightTotal, 0);
                }
                // The arrows are placed one textHeight outside the card edges, at mid-height, on
                // the second Graphics argument.
                primaryCursor.paint(panel, ((width - totalHeight) / 2) - textHeight, yOffset + textHeight + 2 + (textHeightTotal / 2), 0);
                secondaryCursor.paint(panel, ((width + totalHeight) / 2) + textHeight, yOffset + textHeight + 2 + (textHeightTotal / 2), 0);
            } else {
                getMenuParts().paintAt(graphics, 5, ((width - maxWidth) / 2) - textHeight - 2, yOffset + (textHeightTotal / 2), 0);
                getMenuParts().paintAt(graphics, 6, ((width + maxWidth) / 2) + textHeight + 2, yOffset + (textHeightTotal / 2), 0);
            }
        }
        return textHeightTotal;
    }

    /**
     * Drops every loaded resource and shared table, then sets mode to -1 so no mode branch runs
     * until setMode is called again.
     */
    protected final void releaseResources() {
        shapeData = null;
        frameTable = null;
        activeIndices = null;
        cells = null;
        TileMap.clearCache();
        animation = null;
        sprites = null;
        ImageSprite.releaseAlphaTables();
        ObjectTable.unload();
        Storage.unloadText(2);
        releaseHint();
        mode = -1;
    }

    /**
     * Restarts the hint and clock 0 before entering gameplay mode.
     */
    protected final void resetState() {
        resetHint();
        Clock.start(0);
        setMode(2);
    }

    /**
     * Changes the mode and applies its entry effects. Gameplay mode gets custom softkey padding,
     * restored to 2 when leaving it. Modes 4, 5 and 6 share the common label setup at the end; the
     * others return early.
     */
    public final void setMode(int newMode) {
        int oldMode = mode;
        mode = newMode;
        if (mode == 2) {
            WidgetTree.setPadding(2, (getMenuParts().getCellHeight(37) - getMediumFont().getCellWidth()) / 2);
        } else if (oldMode == 2) {
            WidgetTree.setPadding(2, 2);
        }
        switch (mode) {
            case 0:
                primaryChars = PuzzleBoard.getText(10);
                secondaryChars = null;
                WidgetTree.updateSoftkeys();
                return;
            case 1:
                if (oldMode == 2 && !isFrozen()) {
                    // Coming back from gameplay, the saved indices restore the selection before
                    // the first selectable entry is looked up.
                    setSelection(indices);
                }
                index = findFirstSelectable();
                primaryChars = PuzzleBoard.getText(10);
                secondaryChars = PuzzleBoard.getText(8);
                WidgetTree.updateSoftkeys();
                primaryCursor.playSequence(0, 1, 0, true);
                secondaryCursor.playSequence(1, 1, 0, true);
                showHint(1);
                return;
            case 2:
                // In gameplay, the labels depend on the sub-state: states 2 and 3 show one fixed
                // label, and state 1 rebuilds its own labels.
                if (state == 3 || state == 2) {
                    primaryChars = PuzzleBoard.getText(13);
                    secondaryChars = null;
                } else if (state == 1) {
                    refreshLabels();
                }
                WidgetTree.updateSoftkeys();
                return;
            case 3:
                // Mode 3 is never stored for long: it immediately either switches to state 11 or
                // tries to fill the current cell.
                if (isFrozen()) {
                    replaceTop(11);
                } else {
                    tryFillCurrent();
                }
                return;
            case 4:
            case 5:
                break;
            case 6:
                showHint(6);
                break;
            case 7:
                if (oldMode == 2 && !isFrozen()) {
                    setSelection(indices);
                }
                return;
            default:
                return;
        }
        primaryChars = PuzzleBoard.getText(10);
        // Only the stats mode gets a second softkey label; mode 6 resets the hint after
        // showHint(6) has run above.
        secondaryChars = newMode == 4 ? PuzzleBoard.getText(8) : null;
        if (newMode == 6) {
            resetHint();
        }
        WidgetTree.updateSoftkeys();
    }

    protected final int getMode() {
        return mode;
    }

    /**
     * On resume, a clock-0 start time of zero is replaced with the current time, so elapsed time
     * is not measured from zero.
     */
    protected final void resumeState() {
        wake();
        if (Clock.startTimes != null && Clock.startTimes[0] == 0L) {
            Clock.startTimes[0] = Clock.now();
        }
    }

    /**
     * Loading overlay: either side tiles on a flat background or the splash image on white (when
     * peek is 1), then progress as a bar or as eight dots.
     */
    public final void paintOverlay(Graphics g) {
        int peek = peek();
        if (peek != 1) {
            g.setClip(0, 0, width, height);
            g.setColor(14609644);
            g.fillRect(0, 0, width, height);
            int i = 0;
            // Tiles 17 and 18 are repeated down the left and right edges until the screen height
            // is covered.
            while (i <= getHeight()) {
                getMenuParts().paintAt(g, 17, 0, i, 0);
                getMenuParts().paintAt(g, 18, getWidth(), i, 0);
                i += getMenuParts().getCellHeight(17);
            }
        } else {
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            if (getSplashImage() != null) {
                g.drawImage(getSplashImage(), width / 2, height / 2, 3);
            }
        }
        int progress = PlaybackQueue.getProgress();
        // Progress -4096 marks finished loading; in that case the progress area is only drawn for
        // state 8.
        if (progress != -4096 || peek() == 8) {
            // heightTenths is ten times the height, so barY lands at 85% of it; height 320 gives
            // 3200 and 272.
            int heightTenths = (height * 1000) / 100;
            int barY = (heightTenths * 85) / 1000;
            // The status text is skipped on the splash and, in state 8, once loading is finished.
            if (peek() != 1 && Storage.hasText(0) && (peek() != 8 || (peek() == 8 && progress != -4096))) {
                char[] text = Storage.getString(0);
                g.setColor(0);
                getMediumFont().drawChars(g, text, 0, text.length, (width / 2) - (getMediumFont().stringWidth(text, 0, text.length) / 2), barY - getMediumFont().getCellWidth(), 20);
            }
            if (peek() == 1) {
                // The bar starts at 15% of the width, spans 70% of it and is 4% of the height
                // tall; width 240 gives x 36 and width 168.
                int widthTenths = (width * 1000) / 100;
                int barTop = barY + 1;
                int barX = (widthTenths * 15) / 1000;
                int barWidth = (widthTenths * 70) / 1000;
                int barHeight = (heightTenths << 2) / 1000;
                g.setColor(0);
                g.drawRect(barX, barTop, barWidth, barHeight);
                g.setColor(11206665);
                // The fill width is the inner bar width scaled by progress in 12-bit fixed point,
                // which is why it is shifted left and right by 12.
                g.fillRect(barX + 2, barTop + 2, FixedTrig.mulFixed((barWidth - 3) << 12, progress) >> 12, barHeight - 3);
                return;
            }
            int dotGap = getMenuParts().getCellWidth(36) / 3;
            int sideWidth = getMenuParts().getCellWidth(17);
            int textWidth = getWidth() - (sideWidth * 2);
            // The dot row is eight tile-36 widths plus seven gaps of a third of a tile, centred
            // horizontally.
            int dotsWidth = (8 * (getMenuParts().getCellWidth(36) + dotGap)) - dotGap;
            int dotX = (width - dotsWidth) / 2;
            int dotY = barY + 2;
            // -4096: loading is done; blink the prompt and show a full bar
            if (progress == -4096) {
                // Blinks the wrapped prompt, visible for the first 500 ms of each second.
                if (System.currentTimeMillis() % 1000 < 500) {
                    char[][] textWrapped = PuzzleBoard.wrapText(getMediumFont(), PuzzleBoard.formatText(Storage.getString(1), keyLabels), textWidth);
                    int textHeight = textWrapped.length * getMediumFont().getCellWidth();
                    PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getMediumFont(), sideWidth + (textWidth / 2), barY - textHeight, 0, 17);
                }
                // Treats finished loading as full progress, so the dot loop below uses this value.
                progress = 4096;
            }
            for (int dot = 0; dot < 8; dot++) {
                // Tile 35 is drawn for each dot whose index is at most the scaled progress, and
                // tile 36 for the rest.
                getMenuParts().paintAt(g, (FixedTrig.mulFixed(32768, progress) >> 12) >= dot ? 35 : 36, dotX, dotY, 0);
                dotX += getMenuParts().getCellWidth(36) + dotGap;
            }
            if (footerText != null) {
                PuzzleBoard.drawText(g, getMediumFont(), footerText, textWidth, width / 2, (barY - (getMediumFont().getCellWidth() * 2)) / 2, 0, 3);
            }
        }
    }

    public final char[] getRandomMessage() {
        // Picks one of four text ids starting at 118 and fills in the key labels.
        return PuzzleBoard.formatText(PuzzleBoard.getText(118 + MathUtil.randomInt(4)), keyLabels);
    }

    /**
     * Advances unlock statuses earned by the current progress and returns true if at least one
     * advanced; it always returns false when frozen.
     */
    public final boolean applyUnlocks() {
        if (isFrozen()) {
            return false;
        }
        boolean unlocked = false;
        // Status 2 needs only the current row to be complete; statuses 10, 13 and 9 also need the
        // whole board, and 13 and 9 must be active as well.
        if (isCurrentRowComplete()) {
            if (!PuzzleBoard.isLevelUnlocked(2)) {
                advanceStatus(2);
                unlocked = true;
            }
            if (isBoardComplete()) {
                if (!PuzzleBoard.isLevelUnlocked(10)) {
                    advanceStatus(10);
                    unlocked = true;
                }
                if (PuzzleBoard.isLevelActive(13) && !PuzzleBoard.isLevelUnlocked(13)) {
                    advanceStatus(13);
                    unlocked = true;
                }
                if (PuzzleBoard.isLevelActive(9) && !PuzzleBoard.isLevelUnlocked(9)) {
                    advanceStatus(9);
                    unlocked = true;
                }
            }
        }
        return unlocked;
    }

    public final void setFooterText(char[] chars) {
        footerText = chars;
    }

    /**
     * The banner tiles and both arrow cursors share one layout; drawText, drawEntry and mode 1
     * input use these fields.
     */
    public final void loadDecorations() {
        panel = TileMap.loadLayout("/chapterdeco.uspac", "/arrow.png");
        primaryCursor = new Animation(panel, 0, true);
        secondaryCursor = new Animation(panel, 0, true);
    }

    /**
     * Entry point after a loading transition, where i identifies the state that finished. Event 12
     * opens stats or the intro depending on row completion, 11 opens the cell browser, and 8
     * starts gameplay.
     */
    public final void handleEvent(int i) {
        if (i == 12) {
            if (isCurrentRowComplete()) {
                setMode(4);
            } else {
                setMode(0);
            }
        } else if (i == 11) {
            setMode(1);
        } else if (i == 8) {
            BaseView view = this;
            // Gameplay needs three clocks, with clock 0 running, before mode 2 is set.
            Clock.allocate(3);
            Clock.start(0);
            setMode(2);
            ((SelectionCanvas) view).setState(0);
        } else {
            System.out.println("ERROR: come from wrong loading state!!!");
        }
    }

    /**
     * Name substituted into dialog subtexts and recorded with high scores.
     */
    protected abstract char[] getPlayerName();

    protected abstract GraphicalFont getLargeFont();

    protected abstract Image getSplashImage();

    /**
     * Receives the player name and total step count at chapter end, outside phase two.
     */
    protected abstract void insertHighScore(char[] chars, int i);
}
