package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract base for full-screen game canvases.
 */
public abstract class FullScreenCanvas extends GameCanvas {

    /**
     * Not changed here; the constructor always requests full-screen mode.
     */
    public static boolean fullScreen = false;

    protected FullScreenCanvas() {
        // false keeps key events delivered to the usual key callbacks rather than suppressed.
        super(false);
        setFullScreenMode(true);
    }

    /** Requests a repaint and waits until it has been processed. */
    public final void flush() {
        repaint();
        // Blocks until the paint is done, so state changed after flush is not seen by that frame.
        serviceRepaints();
    }
}
