/*
 * Draws the heads-up display around the game view: a tiled status bar along the bottom edge with
 * timer, lives and a hit counter, and a framed message bar at the top holding wrapped text.
 * showText accepts a message only if its priority is at least the current one, or if more than
 * 5000 ms on timer 1 have passed since the last accepted message; it then wraps the text through
 * layoutLines. updateText runs once per frame to switch compact mode and advance the scroll
 * offset, which paintContent and paintText read when drawing. Timer 1 drives blinking and message
 * age, and timer 2 delays the start of scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextPanel extends MessageDialog {

  /**
   * Height in pixels of the laid out text.
   */
  private int textHeight;

  /**
   * Vertical scroll position in fixed point with 12 fraction bits, so scrollOffset>>12 is pixels;
   * it only decreases, and returns to 0 once the text has scrolled fully past.
   */
  private int scrollOffset;

  /**
   * List of lines
   */
  private char[][] lines;

  /**
   * Text last laid out, in plain character form.
   */
  private char[] text;

  /**
   * Set if the message bar should blink.
   */
  private boolean blinking;

  /**
   * Priority at which the current notice was accepted.
   */
  private int priority;

  /**
   * Timestamp of the last new message.
   */
  private long lastTime;

  /**
   * Bit value 1 centres the text horizontally and bit value 2 vertically in paintText; the flags
   * are also passed on to drawTextBlock.
   */
  private int alignFlags;

  /**
   * Set by updateText while the panel is inactive and key 10 is held; the top bar then grows to
   * fit every line instead of scrolling.
   */
  private boolean compact = false;

  /**
   * Paints the status bar at the bottom of the screen.
   * @param g The graphics object to draw too
   * @param showLives Sets if the status bar shows the timer
   * @param showCoins Indicates if the status bar shows the lives display
   */
  protected final void paintStatus(final Graphics g, final boolean showLives, final boolean showCoins) {
    // Tile 37 is repeated from x 0, stepping by its own width, so the last copy may overhang the
    // right edge.
    TileMap screen = getMenuParts();
    for(int x = 0;x < (((ScreenSizeBase) this)).width;x += screen.getCellWidth(37)) {
      screen.paintAt(g, 37, x, (((ScreenSizeBase) this)).height, 0);
    }
    
    if(!isPhaseTwo() && showLives) {
      screen.paintAt(g, 15, (((ScreenSizeBase) this)).width/2, (((ScreenSizeBase) this)).height, 0);
    }

    if(!isPhaseTwo() && showLives && !isFinished()) {
      // The colon width plus one pixel; minutes and seconds sit half of that plus one pixel either
      // side of the centre, e.g. a 5-pixel colon gives width 6 and offsets of 4.
      int width = getMediumFont().stringWidth(new char[] {
      ':'}, 0, 1) + 1;
      getMediumFont().drawChars(g, new char[] {
      ':'}, 0, 1, (((ScreenSizeBase) this)).width/2, (((ScreenSizeBase) this)).height, 33);

      int first2 = minutesOf(getCurrentTimer());
      int second = secondsOf(getCurrentTimer());
      getMediumFont().drawString(g, first2+"", (((ScreenSizeBase) this)).width/2-(width/2+1), (((ScreenSizeBase) this)).height, 40);
      getMediumFont().drawString(g, twoDigits(second), (((ScreenSizeBase) this)).width/2+(width/2+1), (((ScreenSizeBase) this)).height, 36);
    }

    if(showCoins) {
      int y = (((ScreenSizeBase) this)).height;
      // Lives icons advance by half an icon width minus one pixel, so they overlap.
      int inc = screen.getCellWidth(16)/2;
      int x;
      if(isPhaseTwo()) {
        char arr[] = getText(103);
        int width = getMediumFont().stringWidth(arr, 0, arr.length)+screen.getCellWidth(16);
        // In phase two the icons start after label text 103 plus one icon width.
        x = 0+width;
      } else {
        x = ((((ScreenSizeBase) this)).width+inc)/2+screen.getCellWidth(15)/2;
      }
      y -= screen.getCellHeight(37)/2;
      int end = WidgetTree.getRightSoftkeyX(2);
      // If the icon row would pass the right softkey's x, the count is drawn as a number followed
      // by a single icon; e.g. inc 8 and 10 lives from x 100 reach 180, past an end of 170.
      if(x+(inc*getLives())>end) {
        char arr[] = (getLives()+"").toCharArray();
        getMediumFont().drawChars(g, arr, 0, arr.length, x, y-getMediumFont().getCellWidth()/2, 20);
        x = x+getMediumFont().stringWidth(arr, 0, arr.length);
        screen.paintAt(g, 16, x+(screen.getCellWidth(16)/2+2), y, 0);
      } else {
        for(int i = 0;i < getLives();i++) {
          screen.paintAt(g, 16, x, y, 0);
          x += inc-1;
        }
      }
    }

    if(getCurrentState() == 1) {
      int offset = (getMediumFont().getCellWidth()-getMediumFont().getCellHeight())/2;
      int x = ((((ScreenSizeBase) this)).width-screen.getCellWidth(15))/3;
      int y = (((ScreenSizeBase) this)).height-(screen.getCellHeight(37)-getMediumFont().getCellWidth()+offset)/2;
      getMediumFont().drawString(g, getCurrentHitsByte()+"/"+getCurrentType(), x, y, 33);
    }
  }

  /**
   * Paints a horizontal stripe across the screen.
   * @param g The graphics object to draw too
   * @param y The vertical position of the stripe
   */
  protected final void paintStripe(Graphics g, int y) {
    TileMap screen = getMenuParts();
    for(int x = 0;x < (((ScreenSizeBase) this)).width;x += screen.getCellWidth(39)) {
      screen.paintAt(g, 39, x, y, 0);
    }
  }

  /**
   * Paints the message text bar and background at the top of the screen.
   * @param g the graphics object to draw too
   * @param showLives True if the left side displays the lives cost
   */
  protected final void paintContent(Graphics g, boolean showLives) {
    TileMap screen = getMenuParts();
    // Compact mode sizes the bar to the full text height plus top and bottom border tiles and
    // draws the text unscrolled and centred both ways, restoring the caller's flags afterwards.
    if(compact) {
      int x = screen.getCellWidth(29);
      int y = screen.getCellHeight(23);
      int width = (((ScreenSizeBase) this)).width - x - screen.getCellWidth(38);
      int height = (textHeight) + screen.getCellHeight(23) + screen.getCellHeight(24);
      
      paintBar(g, false, height, 49);
      
      g.setClip(x, y, width, height);

      scrollOffset = 0;
      int flags = alignFlags;
      alignFlags = 3;
      paintText(g, x, y, width, textHeight);
      alignFlags = flags;
    } else {
      // Otherwise the bar is fixed at 49 pixels; with lives shown the text starts right of the
      // divider at x 49.
      paintBar(g, showLives, 49, 49);

      int x = (showLives ? 49+screen.getCellWidth(28)/2: screen.getCellWidth(29));
      int y = screen.getCellHeight(23);
      int width = (((ScreenSizeBase) this)).width - x - screen.getCellWidth(38);
      int height = 49-screen.getCellHeight(23)-screen.getCellHeight(24);

      g.setClip(x, y, width, height);
      paintText(g, x, y, width, height);
    }

    // Restores a full-screen clip so later painting is not cut to the bar.
    g.setClip(0, 0, (((ScreenSizeBase) this)).width, (((ScreenSizeBase) this)).height);
  }

  /**
   * Fills the bar background, tiles its edges and adds corners; in landscape with widget flags 11
   * and not compact, the right end gets a divider 24 pixels from the edge. With showLives, cost
   * minus hits is drawn centred at x 24 left of the divider at x 49.
   */
  private void paintBar(Graphics g, boolean showLives, int textHeight, int contentHeight) {
    g.setClip(0, 0, (((ScreenSizeBase) this)).width, textHeight);
    g.setColor(0xe2eaed);
    g.fillRect(0, 0, (((ScreenSizeBase) this)).width, textHeight);

    TileMap screen = getMenuParts();
    for(int x = 0;x <= (((ScreenSizeBase) this)).width;x += screen.getCellWidth(23)) {
      screen.paintAt(g, 23, x, 0, 0);
      screen.paintAt(g, 24, x, textHeight, 0);
    }

    for(int y = 0;y <= textHeight;y += screen.getCellHeight(29)) {
      screen.paintAt(g, 29, 0, y, 0);

      if(showLives) {
        screen.paintAt(g, 28, 49, y, 0);
      }

      if(GameScreen.isLandscape() && WidgetTree.getFlags() == 11 && !compact) {
        screen.paintAt(g, 28, (((ScreenSizeBase) this)).width-24, y, 0);
      } else {
        screen.paintAt(g, 38, (((ScreenSizeBase) this)).width, y, 0);
      }
    }

    screen.paintAt(g, 19, 0, 0, 0);
    screen.paintAt(g, 20, 0, textHeight, 0);

    if(GameScreen.isLandscape() && WidgetTree.getFlags() == 11 && !compact) {
      screen.paintAt(g, 23, (((ScreenSizeBase) this)).width, 0, 0);
      screen.paintAt(g, 24, (((ScreenSizeBase) this)).width, textHeight, 0);
    } else {
      screen.paintAt(g, 21, (((ScreenSizeBase) this)).width, 0, 0);
      screen.paintAt(g, 22, (((ScreenSizeBase) this)).width, textHeight, 0);
    }

    if(showLives) {
      screen.paintAt(g, 26, 49, 0, 0);
      screen.paintAt(g, 27, 49, textHeight, 0);
    }

    if(GameScreen.isLandscape() && WidgetTree.getFlags() == 11 && !compact) {
      screen.paintAt(g, 26, (((ScreenSizeBase) this)).width-24, 0, 0);
      screen.paintAt(g, 27, (((ScreenSizeBase) this)).width-24, textHeight, 0);
    }

    if(showLives) {
      getMediumFont().drawString(g, (getCurrentCost()-getCurrentHitsByte())+"", 24, (textHeight/2)+getMediumFont().getCellWidth()/2, 33);
    }
  }

  public final void setText(String text, int align, boolean blinking, boolean queued, int priority) {
    showText(text.toCharArray(), align, blinking, queued, priority);
  }

  /**
   * Calls reset first, so priority is zeroed and timer 2 restarts on every layout. Non-compact
   * width also excludes the lives column and, in landscape with flags 11, the right-hand column.
   */
  private void layoutLines(char[] text, boolean compact) {
    reset();

    TileMap screen = getMenuParts();
    int x1 = 49+screen.getCellWidth(28)/2+1;
    int x2 = GameScreen.isLandscape() && WidgetTree.getFlags() == 11
        ? 24+(screen.getCellWidth(28))/2+1 : 0;
    int width = compact ? (((ScreenSizeBase) this)).width-screen.getCellWidth(38)-screen.getCellWidth(29)
        : (((ScreenSizeBase) this)).width-x1-x2-screen.getCellWidth(38)-1;
    this.text = text;
    lines = wrapText(getMediumFont(), text, width);
    // Height is at least two lines; with a line height of 12, one line gives 24 and three give 36.
    textHeight = (Math.max(2, lines.length)*getMediumFont().getCellWidth());
  }

  public final void showText(char text[], int align, boolean blinking, boolean queued, int priority) {
    if(priority < this.priority && !(Clock.elapsed(1)-lastTime > 5000)) {
      return;
    }
    reset();
    alignFlags = align;
    this.blinking = blinking;
    // Priority is stored after layoutLines because layout calls reset, which zeroes it.
    layoutLines(text, queued);
    this.priority = priority;
    // Restarting timer 1 starts the blink in its visible phase; lastTime is then read from that
    // same timer.
    if(blinking) {
      Clock.start(1);
    }
    lastTime = Clock.elapsed(1);
  }

  private void paintText(Graphics g, int x, int y, int width, int height) {
    if(lines == null) {
      return;
    }

    // (elapsed % 1000) / 2 < 333 shows the text for the first 666 ms of each second.
    if(!blinking || Clock.elapsed(1)%1000/2 < 333) {
      // Bit 1: center horizontally
      if((alignFlags&1) != 0) {
        x += width/2;
      }

      // Scrolling text ignores the passed y and uses the scroll position in pixels.
      if(textHeight > 49) {
        y = (scrollOffset>>12);
      }

      // Bit 2: center vertically
      if((alignFlags&2) != 0) {
        y += height/2;
      }

      drawTextBlock(g, lines, getMediumFont(), x, y, 0, alignFlags);
      int offset = getMediumFont().getCellWidth()/2;

      // Once the text moves above the top, a second copy is drawn one text height plus half a line
      // below, so the scroll wraps without a gap.
      if(y < 0) {
        drawTextBlock(g, lines, getMediumFont(), x, y+textHeight+offset, 0, alignFlags);
      }
    }
  }

  /**
   * frameCount must be non-zero. Example: textHeight 60 and lineHeight 12 give scrollSpeed 6250;
   * at frameCount 50 the divisor is 125 before the 12-bit shift.
   */
  public final void updateText(int frameCount) {
    boolean compact = !isActive() && isKeyHeld(10);
    if(this.compact != compact) {
      layoutLines(text, compact);
    }

    this.compact = compact;

    if(textHeight > 49) {
      int lineHeight = getMediumFont().getCellWidth();
      int scrollSpeed = 1250*textHeight/lineHeight;

      // Scrolling waits until timer 2, restarted by reset, passes 1000 ms.
      if(Clock.elapsed(2) > 1000) {
        scrollOffset -= FixedTrig.divFixed(textHeight<<12, (scrollSpeed/frameCount)<<12);
      }

      // Wraps once the text is a full height plus half a line above; for 60 and 12 that is -66
      // pixels.
      if((scrollOffset>>12) <= -textHeight-lineHeight/2) {
        scrollOffset = 0;
      }
    } else {
      scrollOffset = 0;
    }
  }

  /**
   * Setting lines to null makes paintText draw nothing.
   */
  public final void clearText() {
    // Clear text unless a prioritized message is shown
    if(priority == 0) {
      lines = null;
    }
  }

  public final void reset() {
    // Reset scrolling, priority and timer
    scrollOffset = 0;
    // A height of 1 keeps the text under the 49-pixel scrolling threshold until layout sets the
    // real height.
    textHeight = 1;
    priority = 0;
    Clock.start(2);
  }

  protected final boolean isCompact() {
    return compact;
  }
}
