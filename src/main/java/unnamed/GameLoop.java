/*
 * Base for a game loop run on its own thread, whose phase, guarded by the lock array, is inactive,
 * paused, running or shutdown. pause and hideNotify request paused, wake moves the phase on and
 * notifies the lock, and stop clears the running flag, wakes the loop and joins its thread.
 * Subclasses supply run and the lifecycle hooks.
 */
package unnamed;

public abstract class GameLoop extends PersistentState implements Runnable
{
    static final int PHASE_INACTIVE = 0;
    static final int PHASE_PAUSED   = 1;
    static final int PHASE_SHUTDOWN = 2;
    static final int PHASE_RUNNING  = 3;

    volatile boolean running;
    Thread thread;
    byte[] lock = new byte[0];
    private boolean destroyed;
    public long  pausedAt = -1;
    volatile int phase    = PHASE_INACTIVE;

    protected GameLoop()
    {
    }

    public abstract void onInit();

    public abstract void tick(long timestampMs, long deltaMs);

    public abstract void onReset();

    public abstract void onPause();

    public abstract void onStop();
    

    public abstract void run();

    public abstract void markKeysHeld();

    public final void wake()
    {
        synchronized (lock)
        {
            // A paused loop goes straight to running; any phase but running becomes inactive and
            // waiters on the lock are notified.
            if (phase == PHASE_PAUSED)
            {
                phase = PHASE_RUNNING;
            }
            else if (phase != PHASE_RUNNING)
            {
                phase = PHASE_INACTIVE;
                lock.notifyAll();
            }
        }
    }

    public final void showNotify()
    {

        if (FullScreenCanvas.fullScreen)
        {
            return;
        }
        wake();
    }

    public final void hideNotify()
    {
        FullScreenCanvas.fullScreen = true;
        pause();
    }

    public final void pause()
    {
        synchronized (lock)
        {
            // pausedAt keeps the first pause time; -1 marks none recorded.
            if (pausedAt == -1L)
            {
                pausedAt = System.currentTimeMillis();
            }
            onPause();
            if (!running || phase == PHASE_SHUTDOWN)
                return;
            phase = PHASE_PAUSED;
        }
    }

    public final void stop(boolean destroyed)
    {
        this.destroyed = destroyed;
        running = false;
        wake();
        // Joining from the loop thread itself would never return, so that case skips the wait.
        if (Thread.currentThread() != thread)

            try
            {
                thread.join();
                return;
            }
            catch (Exception e)
            {
                return;
            }
    }

}
