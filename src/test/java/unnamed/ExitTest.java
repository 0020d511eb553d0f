/*
 * Brings a first start to the main menu and presses the right softkey there. It then waits for the
 * game loop's thread to stop and for the emulator to drop the MIDlet's context.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitSoftkeyEndsTheLoopAndTheMidlet() throws Exception
    {
        GameScreen game = Phone.start();
        Phone.toMainMenu(false);
        Thread loop = game.thread;
        AppMidlet.canvas.keyPressed(Phone.RIGHT_SOFT);
        Phone.until("the loop's end", () -> !loop.isAlive());
        assertFalse(((GameLoop) game).running);
        // the phone took the MIDlet's end: its context is gone
        Phone.until("the MIDlet's end", () -> org.microemu.MIDletBridge.getMIDletContext(AppMidlet.instance) == null);
    }
}
