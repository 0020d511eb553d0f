package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless phone, in this JVM's class loader so the
 * tests see the game's own classes, and drives it by keys the way a player does.
 */
final class Phone
{
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone()
    {
    }

    /** Starts the MIDlet once per JVM and waits until its loop runs. */
    static synchronized GameScreen start() throws InterruptedException
    {
        if (AppMidlet.instance == null)
        {
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                            "unnamed.GameMidlet", "--propertiesjad", "src/test/resources/test.jad" });
                }
            });
            t.setDaemon(true);
            t.start();
            long end = System.currentTimeMillis() + 20000;
            while ((AppMidlet.canvas == null || AppMidlet.canvas.getFrames() == 0 || current() == null)
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(20);
            }
        }
        return (GameScreen) AppMidlet.canvas;
    }

    static Displayable current()
    {
        return Display.getDisplay(AppMidlet.instance).getCurrent();
    }

    /** Waits until the loop has run n more frames. */
    static void frames(int n) throws InterruptedException
    {
        int target = AppMidlet.canvas.getFrames() + n;
        long end = System.currentTimeMillis() + 50L * n + 10000;
        while (AppMidlet.canvas.getFrames() < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }
    }

    /** Presses and releases a key, leaving the loop a few frames to see each. */
    static void key(int code) throws InterruptedException
    {
        AppMidlet.canvas.keyPressed(code);
        frames(2);
        AppMidlet.canvas.keyReleased(code);
        frames(2);
    }
}
