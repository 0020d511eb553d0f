package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseView extends GameState {
    protected boolean actionPending = false;
    private int mode;
    private ImageSprite[] sprites;
    public static boolean started = false;
    private char[] footerText;
    private int index;

    protected final boolean handleLoad(int stage) {
        boolean handled = true;
        switch (stage) {
            case 23:
                break;
            case 19:
                ImageSprite.buildAlphaTables();
                break;
            case 18:
                sprites = new ImageSprite[10];
                if (((PuzzleBoard) this).isFrozen()) {
                    for (int i = 0; i < ((PuzzleBoard) this).listCount; i++) {
                        Image img = PakLoader.readImage(SceneData.tilePaths[((PuzzleBoard) this).getCellSub(i)]);
                        if (img != null) {
                            sprites[((PuzzleBoard) this).getCellSub(i)] = new ImageSprite(img);
                        }
                    }
                } else {
                    for (int j = 0; j < SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length; j++) {
                        if (PuzzleBoard.isUnlockedCell(((PuzzleBoard) this).getRow(), j) && SceneData.sceneHotspots[((PuzzleBoard) this).getRow()][j][0] != 10) {
                            Image img = PakLoader.readImage(SceneData.tilePaths[SceneData.sceneHotspots[((PuzzleBoard) this).getRow()][j][0]]);
                            if (img != null) {
                                sprites[SceneData.sceneHotspots[((PuzzleBoard) this).getRow()][j][0]] = new ImageSprite(img);
                            }
                        }
                    }
                }
                break;
            case 17:
                if (((PuzzleBoard) this).isFrozen()) {
                    ((AnimatedSprite) this).loadAnimation(((PuzzleBoard) this).chooseValue(((PuzzleBoard) this).getCellRow(index), ((PuzzleBoard) this).getCellCol(index)));
                } else {
                    ((AnimatedSprite) this).loadAnimation(((PuzzleBoard) this).chooseValue(((PuzzleBoard) this).getRow(), ((PuzzleBoard) this).getCol()));
                }
                TileLayer cursorLayout;
                if ((cursorLayout = TileMap.loadLayout("/cursor.uspac", "/cursoranim.png")) != null) {
                    ((Camera) this).animation = new Animation(cursorLayout, 0, true);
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

    public final void exitState() {
        if (mode == 2) {
            switch (((PuzzleBoard) this).getCurrentState()) {
                case 0:
                case 2:
                    ((SelectionCanvas) this).centerView();
                    break;
                case 1:
                    isCountdownDone();
                    break;
            }
            ((MessageDialog) this).layout();
        }
    }

    protected final void handleInput(int i) {
        switch (mode) {
            case 0:
                if (((KeyState) this).isKeyJustPressed(21) || ((KeyInput) this).anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    if (PuzzleBoard.isUnlockedCell(((PuzzleBoard) this).getRow(), 0)) {
                        ((StateStack) this).replaceTop(11);
                    } else {
                        ((StateStack) this).replaceTop(8);
                    }
                }
                break;
            case 1:
                ((PuzzleBoard) this).addElapsed(i);
                if (((KeyInput) this).anyPressed(KeyInput.leftKeys)) {
                    if (!((PuzzleBoard) this).isFrozen()) {
                        index = ++index % SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length;
                        // skip cells that are locked or already marked
                        while (!PuzzleBoard.isUnlockedCell(((PuzzleBoard) this).getRow(), index) || ((PuzzleBoard) this).isMarked(((PuzzleBoard) this).getRow(), index)) {
                            index = ++index % SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length;
                        }
                    } else {
                        index = ++index % ((PuzzleBoard) this).listCount;
                    }
                    if (((PuzzleBoard) this).secondaryCursor != null) {
                        ((PuzzleBoard) this).secondaryCursor.playSequence(3, 0, 0, true);
                    }
                }
                if (((KeyInput) this).anyPressed(KeyInput.cancelKeys)) {
                    if (!((PuzzleBoard) this).isFrozen()) {
                        index = (--index + SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length) % SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length;
                        while (!PuzzleBoard.isUnlockedCell(((PuzzleBoard) this).getRow(), index) || ((PuzzleBoard) this).isMarked(((PuzzleBoard) this).getRow(), index)) {
                            index = (--index + SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length) % SceneData.sceneHotspots[((PuzzleBoard) this).getRow()].length;
                        }
                    } else {
                        index = (--index + ((PuzzleBoard) this).listCount) % ((PuzzleBoard) this).listCount;
                    }
                    ((PuzzleBoard) this).primaryCursor.playSequence(2, 0, 0, true);
                }
                if (((KeyState) this).isKeyJustPressed(21) || ((KeyInput) this).anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    if (((PuzzleBoard) this).isFrozen()) {
                        ((PuzzleBoard) this).resetGrid();
                        ((PuzzleBoard) this).setCol(((PuzzleBoard) this).getCellCol(index));
                        ((PuzzleBoard) this).setRow(((PuzzleBoard) this).getCellRow(index));
                        ((StateStack) this).replaceTop(8);
                    } else if (!((PuzzleBoard) this).isRevealed(((PuzzleBoard) this).getRow(), index)) {
                        ((PuzzleBoard) this).setCol(index);
                        ((StateStack) this).replaceTop(8);
                    }
                }
                if (((KeyState) this).isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    setMode(7);
                    ((StateStack) this).replaceTop(2);
                    actionPending = true;
                }
                if (!((PuzzleBoard) this).isFrozen() && ((PuzzleBoard) this).isRevealed(((PuzzleBoard) this).getRow(), index)) {
                    char[] text = null;
                    ((TextHolder) this).primaryChars = text;
                } else {
                    char[] text2 = PuzzleBoard.getText(10);
                    ((TextHolder) this).primaryChars = text2;
                }
                if (((PuzzleBoard) this).primaryCursor.isFinished()) {
                    ((PuzzleBoard) this).primaryCursor.playSequence(0, 1, 0, true);
                }
                ((PuzzleBoard) this).primaryCursor.advance(i);
                if (((PuzzleBoard) this).secondaryCursor.isFinished()) {
                    ((PuzzleBoard) this).secondaryCursor.playSequence(1, 1, 0, true);
                }
                ((PuzzleBoard) this).secondaryCursor.advance(i);
                WidgetTree.updateSoftkeys();
                break;
            case 2:
                ((PuzzleBoard) this).addElapsed(i);
                switch (((PuzzleBoard) this).getCurrentState()) {
                    case 0:
                        ((MenuScreen) this).updateBoard(i);
                        break;
                    case 1:
                        findSlot(i);
                        break;
                    case 2:
                        ((BattleScreen) this).update3(i);
                        break;
                }
                break;
            case 4:
                if (((KeyState) this).isKeyJustPressed(21) || ((KeyInput) this).anyPressed(KeyInput.confirmKeys) || WidgetTree.isPending(0)) {
                    ((PuzzleBoard) this).commitSteps();
                    setMode(5);
                }
                if (((KeyState) this).isKeyJustPressed(22) || WidgetTree.isPending(2)) {
                    ((StateStack) this).replaceTop(2);
                    break;
                }
                break;
            case 5:
                if (!((PuzzleBoard) this).isRowSecondary() || ((KeyState) this).isKeyJustPressed(21) || WidgetTree.isPending(0)) {
                    if (!((PuzzleBoard) this).isBoardComplete()) {
                        ((PuzzleBoard) this).advanceRow();
                    } else {
                        setMode(6);
                    }
                }
                break;
            case 6:
                if (((KeyState) this).isKeyJustPressed(21) || ((KeyState) this).isKeyJustPressed(14) || WidgetTree.isPending(0)) {
                    setMode(7);
                    ((StateStack) this).replaceTop(2);
                    ((PuzzleBoard) this).commitSteps();
                    if (!((PuzzleBoard) this).isPhaseTwo()) {
                        showMessage(getPlayerName(), ((PuzzleBoard) this).getTotalSteps());
                    }
                    ((PuzzleBoard) this).enableShowAll();
                    ((PuzzleBoard) this).onExit();
                    ((PersistentState) this).saveSlotA(-1);
                }
                break;
        }
        WidgetTree.takePendingId();
    }

    protected final void paintScreen(Graphics g) {
        switch (mode) {
            case 0:
                drawDialog(g, 85 + ((PuzzleBoard) this).getRow(), SceneData.sceneRoutes[((PuzzleBoard) this).getRow()][0]);
                break;
            case 1: {
                int singleIndex = ((PuzzleBoard) this).isFrozen() ? ((PuzzleBoard) this).getCellCol(index) : index;
                int i = ((PuzzleBoard) this).isFrozen() ? ((PuzzleBoard) this).getCellRow(index) : ((PuzzleBoard) this).getRow();
                int i2 = getFont().stringWidth(new char[] { 'a' }, 0, 1);
                ((SelectionCanvas) this).drawGrid(g, 0, 0, width, height, false);
                int lineHeight = getFont().getCellWidth();
                int maxHeight = lineHeight * 3 + i2;
                int infoY = height - getFont().getCellHeight() / 2 - maxHeight;
                if (((PuzzleBoard) this).isFrozen()) {
                    int i3;
                    if (((PuzzleBoard) this).getCellExtra(0) == 0) {
                        i3 = 34;
                    } else {
                        i3 = 35;
                    }
                    int i4 = i3;
                    new String(PuzzleBoard.getText(i4));
                    PuzzleBoard.drawText(g, getFont(), PuzzleBoard.getText(i4), width, width / 2, infoY, 0, 17);
                } else if (((PuzzleBoard) this).isRevealed(i, singleIndex)) {
                    getFont().drawString(g, new String(PuzzleBoard.getText(131260)), width / 2, infoY, 3);
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    char[] text2 = PuzzleBoard.getText(131259);
                    StringBuffer stringBuffer2 = stringBuffer.append(new String(text2)).append(" ");
                    int i5 = SceneData.sceneHotspots[i][singleIndex][2];
                    getFont().drawString(g, stringBuffer2.append(i5 - ((PuzzleBoard) this).hits[i][singleIndex]).toString(), width / 2, infoY, 3);
                    infoY += lineHeight;
                    if (!((PuzzleBoard) this).isPhaseTwo()) {
                        StringBuffer stringBuffer3 = new StringBuffer();
                        char[] text3 = PuzzleBoard.getText(131261);
                        getFont().drawString(g, stringBuffer3.append(new String(text3)).append(" ").append(PuzzleBoard.formatTime(((PuzzleBoard) this).timers[i])).toString(), width / 2, infoY, 3);
                    }
                    infoY += lineHeight;
                    StringBuffer stringBuffer4 = new StringBuffer();
                    char[] text4 = PuzzleBoard.getText(131262);
                    getFont().drawString(g, stringBuffer4.append(new String(text4)).append(" ").append(((PuzzleBoard) this).sumCostInRow(i) - ((PuzzleBoard) this).countRevealedCells(i)).toString(), width / 2, infoY, 3);
                }
                int maxHeight2 = maxHeight + getFont().getCellHeight() / 2;
                int availableHeight = height - maxHeight2;
                int bannerHeight = drawText(g, -1, null, i2, false, true);
                int embedHeight = drawEntry(g, g, sprites[SceneData.sceneHotspots[i][singleIndex][0]], -1, i, singleIndex, i2, true, false);
                int gap;
                int entryY;
                // when the entry does not fit below the banner, it is pinned to the bottom
                if (availableHeight - bannerHeight - embedHeight <= 0) {
                    gap = 0;
                    entryY = availableHeight - embedHeight;
                } else {
                    gap = (availableHeight - bannerHeight - i2 - embedHeight) / 2;
                    entryY = gap + bannerHeight + i2;
                }
                drawEntry(g, g, sprites[SceneData.sceneHotspots[i][singleIndex][0]], entryY, i, singleIndex, i2, false, false);
                drawText(g, gap, ((PuzzleBoard) this).isFrozen() ? new String(PuzzleBoard.getText(33)) : new String(PuzzleBoard.getText(85 + i)), 0, false, false);
                break;
            }
            case 2:
                switch (((PuzzleBoard) this).getCurrentState()) {
                    case 0:
                        ((MenuScreen) this).paintBoard(g);
                        break;
                    case 1:
                        paintState(g);
                        break;
                    case 2:
                        ((BattleScreen) this).paint2(g);
                        break;
                }
                break;
            case 4:
                drawStats(g);
                break;
            case 5:
                if (((PuzzleBoard) this).isRowSecondary()) {
                    drawDialog(g, 85 + ((PuzzleBoard) this).getRow(), SceneData.sceneRoutes[((PuzzleBoard) this).getRow()][1]);
                }
                break;
            case 6:
                drawDialog(g, 85 + ((PuzzleBoard) this).getRow(), 102);
                break;
        }
        WidgetTree.paintSoftkeys(g);
    }

    public final void drawDialog(Graphics g, int i, int i2) {
        TileMap screen = ((PuzzleBoard) this).getScreen();
        int padding = getTextFont().stringWidth(new char[] { 'a' }, 0, 1);
        int cellWidth = screen.getCellWidth(33);
        int cellHeight = screen.getCellHeight(33);
        ((SelectionCanvas) this).drawGrid(g, 0, 0, width, height, false);
        char[][] textWrapped = PuzzleBoard.wrapText(getTextFont(), PuzzleBoard.getText(i), (width - 2) - cellWidth - (screen.getCellWidth(30) + screen.getCellWidth(31) + screen.getCellWidth(11)));
        int i3 = 0;
        for (int i4 = 0; i4 < textWrapped.length; i4++) {
            int stringWidth = getTextFont().stringWidth(textWrapped[i4], 0, textWrapped[i4].length);
            if (i3 < stringWidth) {
                i3 = stringWidth;
            }
        }
        screen.paintAt(g, 30, (width / 2) - padding - (i3 / 2), cellHeight + ((cellHeight * textWrapped.length) / 2), 0);
        screen.paintAt(g, 31, (width / 2) + padding + (i3 / 2), cellHeight + ((cellHeight * textWrapped.length) / 2), 0);
        int cellHeight2 = cellHeight + ((cellHeight - getTextFont().getCellWidth()) / 2);
        PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getTextFont(), width / 2, cellHeight2, cellHeight - getTextFont().getCellWidth(), 17);
        int length = cellHeight2 + (cellHeight * (textWrapped.length + 1));
        if (i2 != -1) {
            char[] text2 = PuzzleBoard.getText(i2);
            char[][] cArr2 = new char[][]{getPlayerName()};
            PuzzleBoard.drawText(g, getFont(), PuzzleBoard.formatText(text2, cArr2), width - cellWidth - (padding * 2), (width + cellWidth) / 2, length, cellHeight - getFont().getCellWidth(), 17);
        }
        screen.paintAt(g, 11, width, 0, 0);
    }

    private void drawStats(Graphics g) {
        g.setClip(0, 0, width, height);
        TileMap screen = ((PuzzleBoard) this).getScreen();
        int i = screen.getCellHeight(34);
        int cellWidth = width - screen.getCellWidth(33);
        int cellWidth2 = i - getFont().getCellWidth();
        int cellWidth3 = (cellWidth / 2) + screen.getCellWidth(33);
        ((SelectionCanvas) this).drawGrid(g, 0, 0, width, height, false);
        int drawBanner = drawText(g, -1, null, 0, false, true);
        screen.paintAt(g, 13, 0, 0, 0);
        screen.paintAt(g, 14, width, 0, 0);
        drawText(g, drawBanner / 2, new String(PuzzleBoard.getText(110)), 0, false, false);
        int i2 = drawBanner + (drawBanner / 2) + i + i;
        int i3 = i2 - (i2 % i);
        int i4 = height - (i * 2);
        int i5 = i4 - (i4 % i - (i - getFont().getCellWidth()) / 2);
        while (i3 > i5 - (i * 6)) {
            i3 -= i;
        }
        char[][] textWrapped = PuzzleBoard.wrapText(getFont(), PuzzleBoard.getText(131266), cellWidth);
        PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getFont(), cellWidth3, i3, cellWidth2, 17);
        // the stat lines are drawn bottom-up
        int i7 = i5;
        if (!((PuzzleBoard) this).isPhaseTwo()) {
            char[] cArr = new StringBuffer().append(new String(PuzzleBoard.getText(112))).append(" ").append(((PuzzleBoard) this).getTotalSteps() + ((PuzzleBoard) this).getPendingSteps()).toString().toCharArray();
            getFont().drawChars(g, cArr, 0, cArr.length, cellWidth3, i7, 17);
            i7 -= i;
            char[] cArr2 = new StringBuffer().append(new String(PuzzleBoard.getText(111))).append(" ").append(((PuzzleBoard) this).getPendingSteps()).toString().toCharArray();
            getFont().drawChars(g, cArr2, 0, cArr2.length, cellWidth3, i7, 17);
            i7 -= i;
        }
        int countMovesInRow = ((PuzzleBoard) this).getCurrentState() == 1 && ((PuzzleBoard) this).isCurrentSelected() ? 1 + ((PuzzleBoard) this).countMovesInRow() / 3 : ((PuzzleBoard) this).countMovesInRow() / 3;
        char[] cArr3 = new StringBuffer().append(new String(PuzzleBoard.getText(113))).append(" ").append(countMovesInRow).toString().toCharArray();
        getFont().drawChars(g, cArr3, 0, cArr3.length, cellWidth3, i7, 17);
        int i9 = i7 - i;
        char[] cArr4 = new StringBuffer().append(new String(PuzzleBoard.getText(114))).append(" ").append(((PuzzleBoard) this).getLives()).toString().toCharArray();
        getFont().drawChars(g, cArr4, 0, cArr4.length, cellWidth3, i9, 17);
        int i10 = i9 - i;
        if (!((PuzzleBoard) this).isPhaseTwo()) {
            char[] cArr5 = new StringBuffer().append(new String(PuzzleBoard.getText(115))).append(" ").append(PuzzleBoard.formatTime(((PuzzleBoard) this).sumDurationInRow(((PuzzleBoard) this).getRow()) - ((PuzzleBoard) this).timers[((PuzzleBoard) this).getRow()])).toString().toCharArray();
            getFont().drawChars(g, cArr5, 0, cArr5.length, cellWidth3, i10, 17);
            i10 -= i;
        }
        char[] cArr6 = new StringBuffer().append(new String(PuzzleBoard.getText(116))).append(" ").append(((PuzzleBoard) this).countHiddenCells(((PuzzleBoard) this).getRow())).toString().toCharArray();
        getFont().drawChars(g, cArr6, 0, cArr6.length, cellWidth3, i10, 17);
    }

    public final int drawText(Graphics g, int yPosition, String message, int startX, boolean flag, boolean flag2) {
        int tileStart = flag ? 5 : 0;
        int tileEnd = flag ? 6 : 1;
        if (!flag2) {
            for (int i = startX + ((PuzzleBoard) this).panel.getCellWidth(tileStart); i <= width - ((PuzzleBoard) this).panel.getCellWidth(tileEnd) - startX; i += ((PuzzleBoard) this).panel.getCellWidth(2)) {
                ((PuzzleBoard) this).panel.paintAt(g, 2, i, yPosition, 0);
            }
            ((PuzzleBoard) this).panel.paintAt(g, tileStart, startX, yPosition, 0);
            ((PuzzleBoard) this).panel.paintAt(g, tileEnd, width - startX, yPosition, 0);
            int cellHeight = ((PuzzleBoard) this).panel.getCellHeight(2);
            getTextFont().drawString(g, message, width / 2, yPosition + (cellHeight - getTextFont().getCellWidth()) / 2, 17);
        }
        return ((PuzzleBoard) this).panel.getCellHeight(tileEnd);
    }

    protected final int drawEntry(Graphics graphics, Graphics panel, ImageSprite pic, int yOffset, int row, int col, int textHeight, boolean measureOnly, boolean altLayout) {
        int cellIndex = SceneData.sceneIds[SceneData.sceneHotspots[row][col][0]];
        int maxWidth = 0;
        int maxHeight = 0;
        if (pic != null) {
            maxHeight = pic.getHeight2();
        }
        if (pic != null) {
            maxWidth = pic.getWidth2();
        }
        int totalHeight = maxWidth + (textHeight * 2) + 4;
        char[][] textWrapped = PuzzleBoard.wrapText(getFont(), PuzzleBoard.getText(cellIndex), (maxWidth == 0 ? width : maxWidth) + textHeight);
        int textHeightTotal = maxHeight + (textHeight * 2) + 4 + (textWrapped.length * getFont().getCellWidth());
        if (!measureOnly) {
            int xPos = (width - totalHeight) / 2;
            if (!altLayout && (!((PuzzleBoard) this).isRevealed(row, col) || ((PuzzleBoard) this).isFrozen())) {
                if (pic != null) {
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 0, ((width - maxWidth) / 2) - textHeight - 2, yOffset, 0);
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 1, ((width + maxWidth) / 2) + textHeight + 2, yOffset, 0);
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 2, ((width + maxWidth) / 2) + textHeight + 2, yOffset + textHeightTotal, 0);
                }
            }
            graphics.setColor(16777215);
            graphics.fillRect(xPos, yOffset, totalHeight, textHeightTotal);
            graphics.setColor(9211791);
            graphics.fillRect(xPos, yOffset, 2, textHeightTotal - 2);
            graphics.fillRect((xPos + totalHeight) - 2, yOffset, 2, textHeightTotal - 2);
            graphics.fillRect(xPos, yOffset, totalHeight, 2);
            graphics.fillRect(xPos, (yOffset + textHeightTotal) - 2, totalHeight, 2);
            if (pic != null) {
                pic.drawImage(graphics, (width - pic.getWidth2()) / 2, yOffset + textHeight + 2);
            }
            PuzzleBoard.drawLines(graphics, textWrapped, 0, textWrapped.length, getFont(), width / 2, yOffset + textHeight + 2 + maxHeight, 0, 17);
            if (!altLayout) {
                if (!((PuzzleBoard) this).isFrozen() && ((PuzzleBoard) this).isRevealed(row, col)) {
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 0, ((width - maxWidth) / 2) - textHeight - 2, yOffset, 0);
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 1, ((width + maxWidth) / 2) + textHeight + 2, yOffset, 0);
                    ((PuzzleBoard) this).getScreen().paintAt(graphics, 2, ((width + maxWidth) / 2) + textHeight + 2, yOffset + textHeightTotal, 0);
                }
                ((PuzzleBoard) this).primaryCursor.paint(panel, ((width - totalHeight) / 2) - textHeight, yOffset + textHeight + 2 + (textHeightTotal / 2), 0);
                ((PuzzleBoard) this).secondaryCursor.paint(panel, ((width + totalHeight) / 2) + textHeight, yOffset + textHeight + 2 + (textHeightTotal / 2), 0);
            } else {
                ((PuzzleBoard) this).getScreen().paintAt(graphics, 5, ((width - maxWidth) / 2) - textHeight - 2, yOffset + (textHeightTotal / 2), 0);
                ((PuzzleBoard) this).getScreen().paintAt(graphics, 6, ((width + maxWidth) / 2) + textHeight + 2, yOffset + (textHeightTotal / 2), 0);
            }
        }
        return textHeightTotal;
    }

    protected final void releaseResources() {
        ((AnimatedSprite) this).shapeData = null;
        ((AnimatedSprite) this).frameTable = null;
        ((AnimatedSprite) this).activeIndices = null;
        ((AnimatedSprite) this).cells = null;
        TileMap.clearCache();
        ((Camera) this).animation = null;
        sprites = null;
        ImageSprite.releaseAlphaTables();
        ObjectTable.unload();
        Storage.unloadText(2);
        ((Hint) this).releaseHint();
        mode = -1;
    }

    protected final void resetState() {
        ((Hint) this).resetHint();
        Clock.start(0);
        setMode(2);
    }

    public final void setMode(int i) {
        int i2 = mode;
        mode = i;
        if (mode == 2) {
            WidgetTree.setPadding(2, (((PuzzleBoard) this).getScreen().getCellHeight(37) - getFont().getCellWidth()) / 2);
        } else if (i2 == 2) {
            WidgetTree.setPadding(2, 2);
        }
        switch (mode) {
            case 0:
                char[] text = PuzzleBoard.getText(10);
                ((TextHolder) this).primaryChars = text;
                char[] text2 = null;
                ((TextHolder) this).secondaryChars = text2;
                WidgetTree.updateSoftkeys();
                return;
            case 1:
                if (i2 == 2 && !((PuzzleBoard) this).isFrozen()) {
                    ((PuzzleBoard) this).setSelection(((SelectionCanvas) this).indices);
                }
                index = ((PuzzleBoard) this).findFirstSelectable();
                char[] text3 = PuzzleBoard.getText(10);
                ((TextHolder) this).primaryChars = text3;
                char[] text4 = PuzzleBoard.getText(8);
                ((TextHolder) this).secondaryChars = text4;
                WidgetTree.updateSoftkeys();
                ((PuzzleBoard) this).primaryCursor.playSequence(0, 1, 0, true);
                ((PuzzleBoard) this).secondaryCursor.playSequence(1, 1, 0, true);
                ((Hint) this).showHint(1);
                return;
            case 2:
                if (((SelectionCanvas) this).state == 3 || ((SelectionCanvas) this).state == 2) {
                    char[] text5 = PuzzleBoard.getText(13);
                    ((TextHolder) this).primaryChars = text5;
                    char[] text6 = null;
                    ((TextHolder) this).secondaryChars = text6;
                } else if (((SelectionCanvas) this).state == 1) {
                    ((MessageDialog) this).refreshLabels();
                }
                WidgetTree.updateSoftkeys();
                return;
            case 3:
                if (((PuzzleBoard) this).isFrozen()) {
                    ((StateStack) this).replaceTop(11);
                } else {
                    ((PuzzleBoard) this).tryFillCurrent();
                }
                return;
            case 4:
            case 5:
                break;
            case 6:
                ((Hint) this).showHint(6);
                break;
            case 7:
                if (i2 == 2 && !((PuzzleBoard) this).isFrozen()) {
                    ((PuzzleBoard) this).setSelection(((SelectionCanvas) this).indices);
                }
                return;
            default:
                return;
        }
        char[] text7 = PuzzleBoard.getText(10);
        ((TextHolder) this).primaryChars = text7;
        char[] text8 = i == 4 ? PuzzleBoard.getText(8) : null;
        ((TextHolder) this).secondaryChars = text8;
        if (i == 6) {
            ((Hint) this).resetHint();
        }
        WidgetTree.updateSoftkeys();
    }

    protected final int getMode() {
        return mode;
    }

    protected final void resumeState() {
        ((GameLoop) this).wake();
        if (Clock.startTimes != null && Clock.startTimes[0] == 0L) {
            Clock.startTimes[0] = Clock.now();
        }
    }

    public final void paintOverlay(Graphics g) {
        int peek = ((StateStack) this).peek();
        if (peek != 1) {
            g.setClip(0, 0, width, height);
            g.setColor(14609644);
            g.fillRect(0, 0, width, height);
            int i = 0;
            while (i <= getHeight()) {
                ((PuzzleBoard) this).getScreen().paintAt(g, 17, 0, i, 0);
                ((PuzzleBoard) this).getScreen().paintAt(g, 18, getWidth(), i, 0);
                i += ((PuzzleBoard) this).getScreen().getCellHeight(17);
            }
        } else {
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            if (getBackground() != null) {
                g.drawImage(getBackground(), width / 2, height / 2, 3);
            }
        }
        int progress = PlaybackQueue.getProgress();
        if (progress != -4096 || ((StateStack) this).peek() == 8) {
            int i2 = (height * 1000) / 100;
            int i3 = (i2 * 85) / 1000;
            if (((StateStack) this).peek() != 1 && Storage.hasText(0) && (((StateStack) this).peek() != 8 || (((StateStack) this).peek() == 8 && progress != -4096))) {
                char[] text = Storage.getString(0);
                g.setColor(0);
                getFont().drawChars(g, text, 0, text.length, (width / 2) - (getFont().stringWidth(text, 0, text.length) / 2), i3 - getFont().getCellWidth(), 20);
            }
            if (((StateStack) this).peek() == 1) {
                int i4 = (width * 1000) / 100;
                int i5 = i3 + 1;
                int i6 = (i4 * 15) / 1000;
                int i7 = (i4 * 70) / 1000;
                int i8 = (i2 << 2) / 1000;
                g.setColor(0);
                g.drawRect(i6, i5, i7, i8);
                g.setColor(11206665);
                g.fillRect(i6 + 2, i5 + 2, FixedTrig.mulFixed((i7 - 3) << 12, progress) >> 12, i8 - 3);
                return;
            }
            int cellWidth = ((PuzzleBoard) this).getScreen().getCellWidth(36) / 3;
            int cellWidth2 = ((PuzzleBoard) this).getScreen().getCellWidth(17);
            int height2 = getWidth() - (cellWidth2 * 2);
            int i9 = (8 * (((PuzzleBoard) this).getScreen().getCellWidth(36) + cellWidth)) - cellWidth;
            int height4 = (width - i9) / 2;
            int height3 = i3 + 2;
            // -4096: loading is done; blink the prompt and show a full bar
            if (progress == -4096) {
                if (System.currentTimeMillis() % 1000 < 500) {
                    char[][] textWrapped = PuzzleBoard.wrapText(getFont(), PuzzleBoard.formatText(Storage.getString(1), ((PuzzleBoard) this).keyLabels), height2);
                    int i10 = textWrapped.length * getFont().getCellWidth();
                    PuzzleBoard.drawLines(g, textWrapped, 0, textWrapped.length, getFont(), cellWidth2 + (height2 / 2), i3 - i10, 0, 17);
                }
                progress = 4096;
            }
            for (int i11 = 0; i11 < 8; i11++) {
                ((PuzzleBoard) this).getScreen().paintAt(g, (FixedTrig.mulFixed(32768, progress) >> 12) >= i11 ? 35 : 36, height4, height3, 0);
                height4 += ((PuzzleBoard) this).getScreen().getCellWidth(36) + cellWidth;
            }
            if (footerText != null) {
                PuzzleBoard.drawText(g, getFont(), footerText, height2, width / 2, (i3 - (getFont().getCellWidth() * 2)) / 2, 0, 3);
            }
        }
    }

    public final char[] getRandomMessage() {
        return PuzzleBoard.formatText(PuzzleBoard.getText(118 + MathUtil.randomInt(4)), ((PuzzleBoard) this).keyLabels);
    }

    public final boolean applyUnlocks() {
        if (((PuzzleBoard) this).isFrozen()) {
            return false;
        }
        boolean unlocked = false;
        if (((PuzzleBoard) this).isCurrentRowComplete()) {
            if (!PuzzleBoard.isLevelUnlocked(2)) {
                ((PuzzleBoard) this).advanceStatus(2);
                unlocked = true;
            }
            if (((PuzzleBoard) this).isBoardComplete()) {
                if (!PuzzleBoard.isLevelUnlocked(10)) {
                    ((PuzzleBoard) this).advanceStatus(10);
                    unlocked = true;
                }
                if (PuzzleBoard.isLevelActive(13) && !PuzzleBoard.isLevelUnlocked(13)) {
                    ((PuzzleBoard) this).advanceStatus(13);
                    unlocked = true;
                }
                if (PuzzleBoard.isLevelActive(9) && !PuzzleBoard.isLevelUnlocked(9)) {
                    ((PuzzleBoard) this).advanceStatus(9);
                    unlocked = true;
                }
            }
        }
        return unlocked;
    }

    public final void setFooterText(char[] chars) {
        footerText = chars;
    }

    public final void loadDecorations() {
        ((PuzzleBoard) this).panel = TileMap.loadLayout("/chapterdeco.uspac", "/arrow.png");
        ((PuzzleBoard) this).primaryCursor = new Animation(((PuzzleBoard) this).panel, 0, true);
        ((PuzzleBoard) this).secondaryCursor = new Animation(((PuzzleBoard) this).panel, 0, true);
    }

    public final void handleEvent(int i) {
        if (i == 12) {
            if (((PuzzleBoard) this).isCurrentRowComplete()) {
                setMode(4);
            } else {
                setMode(0);
            }
        } else if (i == 11) {
            setMode(1);
        } else if (i == 8) {
            BaseView view = this;
            Clock.allocate(3);
            Clock.start(0);
            setMode(2);
            ((SelectionCanvas) view).setState(0);
        } else {
            System.out.println("ERROR: come from wrong loading state!!!");
        }
    }

    protected abstract char[] getPlayerName();

    protected abstract GraphicalFont getTextFont();

    protected final GraphicalFont getFont() { return getView(); }

    protected abstract Image getBackground();

    protected abstract void showMessage(char[] chars, int i);
}
