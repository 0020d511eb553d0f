/*
 * Starts the phone, checks that its current display is the game, and checks that five stepped
 * frames raise the frame count by at least five.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletShowsItsCanvasAndTheLoopRuns() throws Exception
    {
        GameScreen game = Phone.start();
        assertSame(game, Phone.current());
        int before = game.getFrames();
        Phone.frames(5);
        assertTrue(game.getFrames() >= before + 5);
    }
}
