package unnamed;

/**
 * Base class that tracks canvas dimensions.
 * Extends BaseLayer and provides width/height fields
 * updated automatically via sizeChanged.
 */
public abstract class ScreenSizeBase extends BaseLayer {
    /**
     * Taken from the canvas at construction; later changes arrive through sizeChanged.
     */
    public int width = getWidth();
    public int height = getHeight();

    /**
     * Updates cached width and height when canvas size changes.
     */
    public final void sizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
