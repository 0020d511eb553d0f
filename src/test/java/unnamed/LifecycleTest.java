package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The phone pauses, hides and ends the MIDlet while a scene is played.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.toMainMenu();
        Phone.newGame(41);
        Phone.enterFirstScene();
        Phone.dismiss();
    }

    @Test
    public void a_pausedTheLoopWaitsAndTheSceneComesBackUnderThePauseMenu() throws Exception
    {
        assertEquals(1, game.getState());
        int timer = game.getCurrentTimer();
        AppMidlet.instance.pauseApp();
        Thread.sleep(300);
        int frames = game.getFrames();
        Thread.sleep(1500);
        assertEquals(frames, game.getFrames());
        AppMidlet.instance.startApp();
        Phone.frames(3);
        // the scene timer does not count the paused time
        assertTrue(timer - game.getCurrentTimer() < 1000);
        assertEquals(6, game.peek());
        assertTrue(Phone.tree(40));
        Phone.focus(217);
        Phone.key(Phone.FIRE);
        Phone.frames(3);
        assertEquals(7, game.peek());
    }

    @Test
    public void b_anInterruptionShowsPressFiveAndOnlyReleasingFiveGoesOn() throws Exception
    {
        game.hideNotify();
        assertTrue(FullScreenCanvas.fullScreen);
        Thread.sleep(300);
        int frames = game.getFrames();
        game.keyPressed('1');
        game.keyReleased('1');
        game.showNotify();
        Thread.sleep(500);
        assertEquals(frames, game.getFrames());
        game.keyPressed('5');
        game.keyReleased('5');
        assertFalse(FullScreenCanvas.fullScreen);
        Phone.frames(3);
        assertTrue(game.getFrames() > frames);
    }

    @Test
    public void c_destroyEndsTheLoopAndTheMidlet() throws Exception
    {
        Thread loop = game.thread;
        AppMidlet.instance.destroyApp(true);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertFalse(((GameLoop) game).running);
    }
}
