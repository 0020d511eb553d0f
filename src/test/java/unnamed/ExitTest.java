package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitSoftkeyEndsTheLoopAndTheMidlet() throws Exception
    {
        GameScreen game = Phone.start();
        Phone.toMainMenu();
        Thread loop = game.thread;
        AppMidlet.canvas.keyPressed(Phone.RIGHT_SOFT);
        loop.join(10000);
        assertFalse(loop.isAlive());
        assertFalse(((GameLoop) game).running);
        assertTrue(WidgetTree.getLoadedId() == 5);
    }
}
