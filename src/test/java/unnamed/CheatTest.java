/*
 * Drives one emulated game through keypad codes typed by Phone.cheat and checks what each code
 * changes: debug status lines, the save record, four static PuzzleBoard flags, the timer, hints,
 * the scene's entries, the scene's end, the chapter and the unlocked scenes. The tests run in name
 * order and share one GameScreen, so each starts where the one before left the game; renaming or
 * reordering them breaks the later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The codes typed on the keypad after '#', each where the code lets it act.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.toMainMenu(false);
    }

    /**
     * The tests read a null entry as a status line that is not shown.
     */
    static char[][] status() throws Exception
    {
        return (char[][]) Phone.get(GameCanvas2.class, "statusLines");
    }

    @Test
    public void a_debugLinesToggleAndAWrongDigitOrACodeWithoutBranchDoNothing() throws Exception
    {
        Phone.cheat("#7377");
        assertNotNull(status()[0]);
        Phone.cheat("#2006");
        assertNotNull(status()[1]);
        assertNotNull(status()[2]);
        // Typing each code again turns its lines back off, so both codes are toggles.
        Phone.cheat("#7377");
        Phone.cheat("#2006");
        assertNull(status()[0]);
        assertNull(status()[2]);
        Phone.cheat("#7378");
        Phone.cheat("#3767");
        Phone.cheat("#7324");
        assertNull(status()[0]);
        Phone.tree(5);
    }

    @Test
    public void b_menuCodesSaveAndResetTheSave() throws Exception
    {
        // a first start has saved no game yet; the code saves one
        assertFalse(java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).contains("a"));
        // The code writes record store "a" from the menu, before any game has been played.
        Phone.cheat("#3000");
        assertNotNull(MenuTest.record("a"));
        Phone.newGame(41);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        assertEquals("a", new String(game.getPlayerName()));
        // The code empties the player name and zeroes element 1 of record "a".
        Phone.cheat("#4444");
        assertEquals(0, game.getPlayerName().length);
        assertEquals(0, MenuTest.record("a")[1]);
    }

    @Test
    public void c_debugViewsToggle() throws Exception
    {
        // The start values are read rather than assumed, so each code only has to invert its own
        // flag.
        boolean markers = PuzzleBoard.musicEnabled, browser = PuzzleBoard.vibrateEnabled;
        boolean texts = PuzzleBoard.saved, awards = PuzzleBoard.hintShown;
        Phone.cheat("#1000");
        Phone.cheat("#4747");
        Phone.cheat("#6679");
        Phone.cheat("#3939");
        assertEquals(!markers, PuzzleBoard.musicEnabled);
        assertEquals(!browser, PuzzleBoard.vibrateEnabled);
        assertEquals(!texts, PuzzleBoard.saved);
        assertEquals(!awards, PuzzleBoard.hintShown);
    }

    @Test
    public void d_sceneCodesStopTheTimerGiveFreeHintsRearrangeAndEndTheScene() throws Exception
    {
        Phone.newGame(41);
        Phone.enterFirstScene();
        Phone.dismiss();
        // Forty frames later the timer reads the same; typing the code again restarts it for the
        // rest of the test.
        Phone.cheat("#7172");
        int timer = game.getCurrentTimer();
        Phone.frames(40);
        assertEquals(timer, game.getCurrentTimer());
        Phone.cheat("#7172");

        // While this code is on, the left softkey selects a hint and the lives stay the same.
        Phone.cheat("#4545");
        int lives = game.getLives();
        Phone.dismiss();
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(game.hasSelection());
        assertEquals(lives, game.getLives());
        Phone.cheat("#4545");

        java.util.Vector before = Phone.entries(2, false);
        // The code is typed up to five times, and the loop stops at the first change in the
        // entries of kind 2.
        for (int i = 0; i < 5; i++)
        {
            Phone.cheat("#4646");
            if (!before.equals(Phone.entries(2, false)))
            {
                break;
            }
        }
        // After the change the number of entries still equals getCurrentCost.
        assertEquals(game.getCurrentCost(), Phone.entries(2, false).size());
        assertFalse(before.equals(Phone.entries(2, false)));

        // Award boxes hold the play, so up to ten rounds of dismissing and three frames are tried
        // before state 3 is expected.
        Phone.cheat("#3738");
        // the win is seen once no award box holds the play
        for (int i = 0; i < 10 && game.getState() == 1; i++)
        {
            Phone.dismiss();
            Phone.frames(3);
        }
        assertEquals(3, game.getState());
        assertEquals(1, game.states[0][0]);

        Phone.enterFirstScene();
        Phone.dismiss();
        // This code ends the scene at once, with the timer at zero.
        Phone.cheat("#3739");
        assertEquals(0, game.getCurrentTimer());
        assertEquals(3, game.getState());
    }

    @Test
    public void e_chapterCodesJumpToAChapter() throws Exception
    {
        // The code moves to row 3, marks scene 0 of rows 0 to 2 with 1 and leaves row 3 at 0.
        Phone.cheat("#46863");
        assertEquals(3, game.getRow());
        for (int r = 0; r < 3; r++)
        {
            assertEquals(1, game.states[r][0]);
        }
        assertEquals(0, game.states[3][0]);
    }

    @Test
    public void f_quickPlayListsTheScenesOfOneKindAndItsCodeOpensEveryScene() throws Exception
    {
        // Item 137 of the main menu, then item 22 of tree 23, opens a scene list on which isFrozen
        // holds.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.screen(4);
        Phone.tree(5);
        Phone.focus(137);
        Phone.key(Phone.FIRE);
        Phone.tree(23);
        Phone.focus(22);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertTrue(game.isFrozen());
        int scenes = game.listCount;
        // The code sets allUnlocked, and the list comes back with more scenes than before.
        Phone.cheat("#6736");
        assertTrue(PuzzleBoard.allUnlocked);
        Phone.screen(7);
        assertTrue(game.listCount > scenes);
        Phone.enterScene();
        // A scene entered from this list runs in mode 2 with current state 0 and reaches play,
        // state 1, with no key pressed.
        assertEquals(2, game.getMode());
        assertEquals(0, game.getCurrentState());
        Phone.until("the play", () -> game.getState() == 1);
    }
}
