/*
 * Ties the MIDlet lifecycle to one shared canvas game loop: the constructor publishes both
 * statically and shows the canvas, while pause and destroy forward to the loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet
{
    public static AppMidlet instance;
    public static GameCanvas2 canvas;

    public AppMidlet(GameCanvas2 c)
    {
        instance = this;

        canvas = c;
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void startApp()
    {
        GameLoop loop = canvas;
        synchronized (loop.lock)
        {
            // Under the lock, a first start spawns the loop thread in the inactive phase; later
            // starts only wake it.
            if (loop.thread == null && loop.running)
            {
                loop.phase  = GameLoop.PHASE_INACTIVE;
                loop.thread = new Thread(loop);
                loop.thread.start();
            }
            else
            {
                loop.wake();
            }
        }
    }

    protected void pauseApp()
    {
        canvas.pause();
    }

    protected void destroyApp(boolean force)
    {
        canvas.stop(true);
    }
}
