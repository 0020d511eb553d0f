/*
 * Plays into the first scene of a new timed game. The tests then drive the MIDlet's pause, hide
 * and show, and destroy calls in name order on the one shared game, checking the loop and the
 * scene timer.
 */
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
        Phone.toMainMenu(false);
        Phone.newGame(41);
        Phone.enterFirstScene();
        // Award and tip boxes are closed so the scene is in play, in state 1, for test a.
        Phone.dismiss();
    }

    @Test
    public void a_pausedTheLoopWaitsAndTheSceneComesBackUnderThePauseMenu() throws Exception
    {
        assertEquals(1, game.getState());
        AppMidlet.instance.pauseApp();
        Phone.paused();
        // The timer is read once the loop waits. For example, if 1,800 ms pass until the check,
        // the bound is 800 ms, so a timer that ran through the 1.5-second sleep would fail.
        int timer = game.getCurrentTimer();
        long paused = System.currentTimeMillis();
        Thread.sleep(1500);
        AppMidlet.instance.startApp();
        Phone.tree(40);
        // The resume puts the pause menu, screen 6, on top of the scene; item 217 takes it back to
        // screen 7.
        assertEquals(6, game.peek());
        Phone.focus(217);
        Phone.key(Phone.FIRE);
        Phone.frames(3);
        assertEquals(7, game.peek());
        // the scene timer does not count the paused time
        assertTrue(timer - game.getCurrentTimer() < System.currentTimeMillis() - paused - 1000);
    }

    @Test
    public void b_anInterruptionShowsPressFiveAndOnlyReleasingFiveGoesOn() throws Exception
    {
        // A hide then a show, with no pauseApp, stands for an interruption; the loop still goes on
        // to wait as in a pause.
        game.hideNotify();
        game.showNotify();
        Phone.paused();
        // A key other than 5 leaves the fullScreen flag set and the loop waiting. Only pressing
        // and releasing '5' clears the flag and lets frames run again.
        game.keyPressed('1');
        game.keyReleased('1');
        assertTrue(FullScreenCanvas.fullScreen);
        int frames = game.getFrames();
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
        // Runs last: destroying the MIDlet ends the shared loop, so no later test could use this
        // game.
        AppMidlet.instance.destroyApp(true);
        Phone.until("the loop's end", () -> !loop.isAlive());
        assertFalse(((GameLoop) game).running);
    }
}
