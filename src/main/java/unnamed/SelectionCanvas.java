package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SelectionCanvas extends TextPanel
{
    /**
     * Current state of this instance.
     * @see   setState
     */
    protected int state = 0;
    
    /**
     * Stores the indices into the frame table used for random selection.
     * @see pickRandomIndex
     */
    protected int[] indices;
    
    /**
     * Image loaded by setState and handed to drawEntry.
     */
    private ImageSprite font;
    
    int selected;
    
    private int[] bounds;
    
    private int depth = -1;
    
    private int[] xPositions;
    private int[] yPositions;
    
    {
        xPositions = new int[6];
        yPositions = new int[6];
    }
    
    /**
     * Sets the state of this instance and prepares the menu for it.
     * @param   newState   the new state
     * @see     getState
     */
    public final void setState(final int newState)
    {
        switch (newState)
        {
            case 3:
                resetCamera();

                // Mode 4 is used when the current item is selected, otherwise mode 5; the image is
                // loaded only when the current state is also 2.
                if (isCurrentSelected())
                {
                    setFlags(4);

                    if (getCurrentState() == 2)
                    {
                        // The image comes from the tile path of the first hotspot entry at the
                        // current row and column; it stays as it was when this branch is not
                        // taken.
                        font = new ImageSprite(PakLoader.readImage(
                                SceneData.tilePaths[SceneData.sceneHotspots[getRow()]
                                                                           [getCol()][0]]));
                    }
                }
                else
                {
                    setFlags(5);
                }

                primaryChars   = PuzzleBoard.getText(10);
                secondaryChars = PuzzleBoard.getText(8);
                
                WidgetTree.updateSoftkeys();
                break;

            case 1:
                if (isFrozen())
                {
                    resetCurrentTimer();
                }

                resetCamera();
                break;
        }
        
        // The state is stored for every value, including values the switch does not handle.
        state = newState;
    }

    /**
     * Gets the state of this instance.
     * @return   current state
     * @see      setState
     */
    public final int getState() { return state; }

    /**
     * Clears the text, the message queue and the selection.
     */
    protected final void resetMessages()
    {
        clearText();

        clearTrail();

        title = null;
        menu  = null;
        
        visible = false;

        queueSize = 0;
        queueHead = 0;
        
        // Queues hold one slot more than four entries; the head and size are reset to zero
        // alongside them.
        queueTexts  = new char[4 + 1][];
        queueTitles = new char[4 + 1][];
        
        queueFlags  = new boolean[4 + 1];

        resetFrozenState();
    }
    
    /**
     * Gets the indices stored in this instance.
     * @return   array of indices into the frame table
     */
    public final int[] getLevelData () { return indices; }
    
    /**
     * Sets the view to the screen width and the remaining screen height, then
     * centres the camera in it.
     */
    protected final void centerView()
    {
        // View size is stored in 12-bit fixed point, so pixel sizes are shifted left by 12 before
        // being passed on.
        final int palWidth = getWidth();
        
        setViewSize(0, 0, palWidth << 12,
                (getHeight() - 49 -
                 getMenuParts().getCellHeight(37)) << 12);

        setPosition(viewWidth  >> 1,
                                       viewHeight >> 1);
    }
    
    /**
     * Draws the overlay for the first unmarked cell of the current row whose
     * state is 1 or 2.
     * @param   g       the {@code Graphics} to be used for drawing
     * @param   width   passed on to drawDialog
     */
    protected final void drawSelection(final Graphics g, final int width)
    {
        // Stays -1 when no cell in the row qualifies, in which case nothing is drawn.
        int tempIndex = -1;
        
        for (int i = 0; i < SceneData.sceneHotspots[getRow()].length; ++i)
        {
            if (!isMarked(getRow(), i) &&
                    (getCellState(getRow(), i) == 1 ||
                     getCellState(getRow(), i) == 2))
            {
                tempIndex = i;
                break;
            }
        }
        
        if (tempIndex != -1)
        {
            // Column 3 is used when the first qualifying cell is the current column, otherwise
            // column 4.
            int temp = (tempIndex == getCol()) ? 3 : 4;

            // While frozen and the chosen cell has state 1, the overlay uses text id 131267
            // instead of the route value of that cell.
            drawDialog(g, width, ((isFrozen()) &&
                                   (getCellState(getRow(), tempIndex) ==
                                    1))
                    ? 131267 :
                      SceneData.sceneRoutes[getRow()][temp]);
        }
    }
    
    /**
     * Draws the menu dialog over a tiled background.
     * @param   g          the graphics context to be used for rendering this pane
     * @param   expanded   whether the extra texts are drawn
     * @param   ANIMATED   which of the extra layouts is drawn
     */
    protected final void drawMenu(final Graphics g, final boolean expanded, final int ANIMATED)
    {
        drawGrid(g, 0, 0, ((ScreenSizeBase) this).width, ((ScreenSizeBase) this).height, false);
        
        final int ITEM_HEIGHT = drawText(g, -1, null, 0, false, true);
        
        final TileMap IMAGE = getMenuParts();

        // Header and title are skipped only in the expanded layout 2, which draws its own title.
        if (!expanded || ANIMATED != 2)
        {
            IMAGE.paintAt(g, 12, ((ScreenSizeBase) this).width, 0, 0);
            IMAGE.paintAt(g, 4, 0, 0, 0);

            drawText(g, (ITEM_HEIGHT / 2),
                    new String(PuzzleBoard.getText(105)),
                    0, false, false);
        }

        final int BUFFER   = IMAGE.getCellHeight(34);

        final int TEXT_X   = IMAGE.getCellWidth (33);

        final int MARGIN_R = ((ScreenSizeBase) this).width  - TEXT_X;
        
        // Remainder of half the height modulo the cell height, used to align text to the tile rows
        // drawn by drawGrid.
        final int MARGIN_B = ((ScreenSizeBase) this).height / 2 %
                IMAGE.getCellHeight(34);
        
        if (expanded)
        {
            switch (ANIMATED)
            {
                case 0:
                case 1:
                PuzzleBoard.drawText(g, getMediumFont(),
                        PuzzleBoard.getText(131264),
                        MARGIN_R, TEXT_X + (MARGIN_R / 2),
                        (((ScreenSizeBase) this).height / 2) - MARGIN_B +
                        (getMediumFont().getCellWidth() / 2),
                        BUFFER - getMediumFont().getCellWidth(), 3);
                
                // The count text sits two tile rows above the last full row, centred vertically within
                // its row; the time text goes one row higher still.
                final int MARGIN_B2 = ((ScreenSizeBase) this).height - 
                        (((ScreenSizeBase) this).height % BUFFER) - (BUFFER * 2) +
                        ((BUFFER - getMediumFont().getCellWidth()) / 2);
                
                // Draws the number of found items.
                if (ANIMATED == 0)
                {
                    final char[] temp = (new StringBuffer().append(new String(PuzzleBoard.getText(109)))
                            .append(" ").append(getCurrentHitsByte())).toString().toCharArray();
                    
                    getMediumFont().drawChars(g, temp, 0, temp.length,
                            TEXT_X + MARGIN_R / 2, MARGIN_B2,
                            17);
                }
                
                if (!isPhaseTwo())
                {
                    final int MARGIN_B3 = MARGIN_B2 - BUFFER;
                    
                    // Draw the current time remaining.
                    final char[] temp = (new StringBuffer().append(new String(PuzzleBoard.getText(131261)))
                            .append(" ").append(PuzzleBoard.formatTime(getCurrentTimer())))
                            .toString().toCharArray();
                    
                    getMediumFont().drawChars(g, temp, 0, temp.length,
                            TEXT_X + (MARGIN_R / 2), MARGIN_B3,
                            17);
                }
                
                break;

                case 2:
                // Width of one character, passed on to drawEntry.
                final int GLYPH_MARGIN   =
                        getMediumFont().stringWidth(new char[] { 'a' }, 0, 1);

                final int TITLE_Y        = ITEM_HEIGHT / 2;

                final int TEXT_Y         = TITLE_Y +
                        drawText(g, TITLE_Y,
                        new String(PuzzleBoard.getText(105)),
                        0, false, false) + BUFFER;

                final int CENTER_TEXT    = TEXT_Y +
                        PuzzleBoard.drawText(g, getMediumFont(),
                        PuzzleBoard.getText(131265),
                        MARGIN_R, TEXT_X + (MARGIN_R / 2),
                        TEXT_Y - MARGIN_B +
                        (getMediumFont().getCellWidth() / 2),
                        BUFFER - getMediumFont().getCellWidth(), 17);
                
                // Draws the entry below the text.
                drawEntry(g, g, font, CENTER_TEXT, getRow(),
                        getCol(), GLYPH_MARGIN,
                        false, true);
                break;
            }
        }
        else
        {
            PuzzleBoard.drawText(g, getMediumFont(),
                    PuzzleBoard.getText(108),
                    MARGIN_R, TEXT_X + (MARGIN_R / 2),
                    ((ScreenSizeBase) this).height / 2 - MARGIN_B,
                    BUFFER - getMediumFont().getCellWidth(), 17);
        }
    }
    
    /**
    * Tiles the area up to the given width and height, using tile 33 at the
    * start of each row and tile 34 for the rest of it.
    */
    protected final void drawGrid(final Graphics g, final int X, final int Y,
            final int width, final int height, final boolean animating)
    {
        final TileMap IMAGE = getMenuParts();

        final int TILE_WIDTH  = IMAGE.getCellWidth (33);
        final int TILE_HEIGHT = IMAGE.getCellHeight(33);
        
        // The condition uses <= so a partial tile is also painted at the right and bottom edges;
        // one extra row or column may go past the given size.
        for (int y = 0; y <= height; y += TILE_HEIGHT)
        {
            IMAGE.paintAt(g, 33, 0, 0 + y, 0);
            for (int x = TILE_WIDTH; x <= width; x += IMAGE.getCellWidth(34))
            {
                IMAGE.paintAt(g, 34, 0 + x, 0 + y, 0);
            }
        }
    }
    
    public abstract void drawDialog(Graphics g, int width, int symbol);
    
    /**
     * Draws the trail of frames at the stored positions, offset by the scroll.
     */
    public final void paintOverlay(Graphics g, int scrollX, int scrollY)
    {
        // Only drawn once the trail has at least two points, and never while vibration is enabled.
        if (hasSelection() && (PuzzleBoard.vibrateEnabled == false) && (depth > 0))
        {
            // Painted from the oldest point to the newest so the head frame ends up on top; frame
            // index is offset by 3.
            for (int i = depth; i >= 0; --i)
            {
                animation.getLayout().paintFrame(g, i + 3, -1,
                        xPositions[i] + scrollX, yPositions[i] + scrollY, 0, 0);
            }
        }
    }
    
    protected abstract int drawEntry(Graphics g1, Graphics g, ImageSprite font, int width, int symbol,
            int entryY, int row, boolean selected, boolean animate);
    
    public final void updateCamera(final int displayAngle)
    {
        if (!hasSelection())
        {
            return;
        }
         // Determine if we need to scroll the view towards the selection.
         if (isLocked())
         {
             int camX = 0;
             
             // Each test compares the camera position, converted from 12-bit fixed point, with the
             // selection bounds widened by the camera scale and shifted by the scroll; the four
             // results are packed into bits 1, 2, 4 and 8.
             if (posX >> 12 > bounds[0] +
                     bounds[2] +
                     (scaleX >> 12) -
                     getScrollX())
             {
                 camX = 1;
             }
             
             if (posX >> 12 < bounds[0] -
                     bounds[2] -
                     (scaleX >> 12) -
                     getScrollX())
             {
                 camX |= 2;
             }

             if (posY >> 12 > bounds[1] +
                     bounds[3] +
                     (scaleY >> 12) -
                     getScrollY())
             {
                 camX |= 4;
             }
             if (posY >> 12 < bounds[1] -
                     bounds[3] -
                     (scaleY >> 12) -
                     getScrollY())
             {
                 camX |= 8;
             }
             
             setFlags(camX);
         }
         
         // Check if the selection is valid.
         if ((this).frameTable[selected] >> 24 != 0)
         {
             // Grow the trail until it fills the position buffers.
             if (depth < xPositions.length - 1)
             {
                 ++depth;
             }
             
             // Each trail point is placed on an ellipse around the selection centre, one frame
             // further back per index, so later indices lag behind the head.
             for (int i = 0; i <= depth; ++i)
             {
                 // Calculate the x-position.
                 xPositions[i] = bounds[0] +
                         ((bounds[2] * FixedTrig.cosFixed(
                                ((getFrames() - i) << 12) * displayAngle /
                                150) >> 12));

                 // Calculate the y-position.
                 yPositions[i] = bounds[1] +
                         ((bounds[3] * FixedTrig.sinFixed(
                                ((getFrames() - i) << 12) * displayAngle /
                                150) >> 12));
             }
             
             if (isCompact())
             {
                 return;
             }
         }
         else
         {
             clearTrail();
         }
    }
    
    public final boolean hasSelection()
    {
        return (selected >= 0);
    }
    
    public final int getCursorIndex()
    {
        return selected;
    }
    
    public final void select(final int index, final int scale)
    {
        // A negative index leaves the current selection and bounds unchanged.
        if (index < 0)
        {
            return;
        }
        
        // Store the selection and compute the bounds around its cell.
        selected = index;
        
        final int[] position = getCellData(this.frameTable[selected]);
        final int[] cell     = new int[4];
        
        shapeData.getCellBounds(resolveIndex(this.frameTable[selected]), cell);
        
        bounds = new int[4];
        
        // Centre of the cell and its half size times the given scale.
        bounds[0] = position[0] + cell[0] + (cell[2] / 2);
        bounds[1] = position[1] + cell[1] + (cell[3] / 2);
        // Scale is multiplied before halving so odd cell sizes keep their precision, for example 3
        // * 5 / 2 = 7 rather than 3 * 2 = 6.
        bounds[2] = scale * cell[2] / 2;
        bounds[3] = scale * cell[3] / 2;
        
        // Restart the trail.
        depth = 0;
        
        setFlags(1);
    }
    
    private void clearTrail()
    {
        // Clear the selection and reset the camera.
        depth    = -1;
        selected = -1;
        
        resetCamera();
    }
    
    /**
     * Picks random entries of the indices until one has frame type 2, 3 or 4
     * and is rejected by isMatchingType.
     * @return  the chosen index into the frame table, or -1 when no entry qualifies
     * @see     pickRandomIndex
     */
    public final int pickRandomIndex()
    {
        boolean any = false;
        for (int i = 0; i < indices.length; i++)
        {
            final int type = this.frameTable[indices[i]] >> 24;
            any |= (type == 2 || type == 3 || type == 4) && !isMatchingType(this.frameTable[indices[i]]);
        }
        // With no unfound listed entry left there is nothing to choose.
        if (!any)
        {
            return -1;
        }
        while (true)
        {
            // Loops until a random entry passes the type test.
            final int index = indices[MathUtil.randomInt(indices.length - 1)];
            // The top byte of a frame table entry holds its type; entries with a type of zero
            // count as no valid selection elsewhere in this class.
            final int type  = (this).frameTable[index] >> 24;

            if ((type == 2 || type == 3 || type == 4) &&
                    !isMatchingType(this.frameTable[index]))
            {
                return index;
            }
        }
    }
}
