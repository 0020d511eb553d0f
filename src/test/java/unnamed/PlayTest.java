/*
 * Plays the first chapter through the Phone helper by pressing keys, stepping frames, and reading
 * the game's fields and screen pixels. All tests share one static game, started once, and run in
 * name order. Each test begins where the previous one stopped, so the list index, the scene
 * entered, lives and saved progress carry over. Test ia puts back the row of states it alters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chapter 1 played from a new game with sound, in order: intro, scene list, loading, a
 * hidden-object scene with its hints, hits and misses, and its result.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    /**
     * Shared by every test; nothing resets it between them.
     */
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        // Boots the phone, reaches the main menu with the argument true and starts a new game with
        // 41; every later test builds on this.
        game = Phone.start();
        Phone.toMainMenu(true);
        Phone.newGame(41);
    }

    /**
     * Reads element i of a raw Vector, such as the ones Phone.entries returns, as an int; a
     * non-Integer element throws ClassCastException.
     */
    static int entry(java.util.Vector v, int i)
    {
        return ((Integer) v.elementAt(i)).intValue();
    }

    @Test
    public void a_introLeadsToTheSceneListWhereOnlyFreeScenesAreChosen() throws Exception
    {
        // Mode is 0 before the first FIRE; once screen 7 appears, the mode is 1 and flags[1] is
        // set.
        assertEquals(0, game.getMode());
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(1, game.getMode());
        assertTrue(game.flags[1]);
        // the chapter's title sits on its banner, with no stripe through its letters
        assertEquals(1, Phone.behindFirstLine().size());
        // Each RIGHT steps the index by one: 0, then 1, then 2.
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.field(BaseView.class, "index"));
        Phone.key(Phone.RIGHT);
        assertEquals(2, Phone.field(BaseView.class, "index"));
        // scene 3 of chapter 1 is not a free choice, so the list wraps to the first
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.field(BaseView.class, "index"));
        // LEFT from 0 wraps back to 2, and the RIGHT after it leaves the index at 0 for the next
        // test.
        Phone.key(Phone.LEFT);
        assertEquals(2, Phone.field(BaseView.class, "index"));
        Phone.key(Phone.RIGHT);
    }

    @Test
    public void b_loadingShowsAPromptAndFireEntersTheScene() throws Exception
    {
        // The first FIRE shows screen 8 at column 0; a second FIRE enters the scene in mode 2, and
        // five frames later its state is 1.
        Phone.key(Phone.FIRE);
        Phone.screen(8);
        assertEquals(0, game.getCol());
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(2, game.getMode());
        assertEquals(0, game.getCurrentState());
        assertTrue(game.flags[2]);
        Phone.frames(5);
        assertEquals(1, game.getState());
        // Eight entries answer false and two answer true; test e clicks the first true one.
        assertEquals(8, Phone.entries(2, false).size());
        assertEquals(2, Phone.entries(2, true).size());
        // the opened tutorial box shows its whole prompt above the ribbon, and its title on the ribbon under the box
        Phone.until("the opened box", () -> Phone.field(MessageDialog.class, "countdown") <= 0);
        int ribbon = Phone.field(MessageDialog.class, "messageY"), band = game.panel.getCellHeight(2);
        // boxEnd lies one band above the end of the message area that starts at ribbon.
        int boxEnd = ribbon + Phone.field(MessageDialog.class, "messageHeight") - band;
        // The box's bottom, less half a medium-font cell width, may not pass whichever of ribbon
        // and boxEnd is higher on screen.
        assertTrue(Phone.field(MessageDialog.class, "scrollY") + Phone.field(MessageDialog.class, "boxHeight")
                - game.getMediumFont().getCellWidth() / 2 <= Math.min(ribbon, boxEnd));
        int[] title = Phone.pixels(0, boxEnd, game.getWidth(), ribbon + band - boxEnd);
        // The full-width strip from boxEnd down to the band's foot must hold a pure black pixel;
        // the mask drops alpha.
        assertTrue(java.util.stream.IntStream.of(title).anyMatch(c -> (c & 0xFFFFFF) == 0));
    }

    @Test
    public void c_missesCostTheComboAndThenTimeAndTheMusicGoesOn() throws Exception
    {
        Phone.dismiss();
        // With the pointer at -1, one FIRE costs exactly one combo.
        Phone.pointAt(-1);
        int combo = game.getCombo();
        Phone.key(Phone.FIRE);
        assertEquals(combo - 1, game.getCombo());
        // the miss's effect plays over the music
        assertTrue(game.flags[2]);
        // Four more misses go unchecked; the sixth, after them, must take more than 4000 off the
        // current timer.
        for (int i = 0; i < 4; i++)
        {
            Phone.dismiss();
            Phone.key(Phone.FIRE);
        }
        int timer = game.getCurrentTimer();
        Phone.dismiss();
        Phone.key(Phone.FIRE);
        assertTrue(game.getCurrentTimer() < timer - 4000);
    }

    @Test
    public void d_hintHighlightsAnUnfoundListedItemAndCostsOne() throws Exception
    {
        Phone.dismiss();
        assertEquals(2, game.getLives());
        // The scene starts with two hints; LEFT_SOFT spends one.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, game.getLives());
        // The cursor lands on the hinted object, whose frameTable entry has 2 in its top byte.
        int e = game.getCursorIndex();
        assertEquals(2, game.frameTable[e] >> 24);
        assertFalse(game.isMatchingType(game.frameTable[e]));
    }

    @Test
    public void e_findingAListedItemCountsAndSpecialObjectsCountToHints() throws Exception
    {
        int e = game.getCursorIndex();
        Phone.dismiss();
        Phone.pointAt(e);
        // Steps and corner pixels are taken before FIRE, so the hit can be seen to add steps and
        // redraw the corner.
        int steps = game.getPendingSteps();
        // the number left of the list, in the top bar's corner
        int[] left = Phone.pixels(0, 0, 48, 48);
        Phone.key(Phone.FIRE);
        assertTrue(game.getPendingSteps() > steps);
        // Sixty frames let the hit finish: the entry's top byte drops from 2 to 0 and the hit byte
        // reads 1.
        Phone.frames(60);
        assertEquals(0, game.frameTable[e] >> 24);
        assertEquals(1, game.getCurrentHitsByte());
        assertFalse(java.util.Arrays.equals(left, Phone.pixels(0, 0, 48, 48)));

        // The first true entry is a special object; finding it raises getCurrentHits to 1.
        int special = entry(Phone.entries(2, true), 0);
        Phone.dismiss();
        Phone.pointAt(special);
        Phone.key(Phone.FIRE);
        Phone.frames(60);
        assertEquals(1, game.getCurrentHits());
    }

    @Test
    public void f_findingTheWholeListWinsTheScene() throws Exception
    {
        Phone.findAll(2);
        // State 3 ends the scene, and states[0][0] holds 1 for scene 0 of row 0.
        assertEquals(3, game.getState());
        assertEquals(1, game.states[0][0]);
    }

    @Test
    public void g_resultLeadsBackToTheListWhereAPlayedSceneCannotBeChosen() throws Exception
    {
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(1, game.getMode());
        // The list now opens at index 1, the scene after the one won.
        assertEquals(1, Phone.field(BaseView.class, "index"));
        Phone.key(Phone.LEFT);
        assertEquals(0, Phone.field(BaseView.class, "index"));
        // FIRE on the played scene 0 does nothing: ten frames later, screen 7 is still on top in
        // mode 1.
        Phone.key(Phone.FIRE);
        Phone.frames(10);
        assertEquals(7, game.peek());
        assertEquals(1, game.getMode());
    }

    @Test
    public void h_pauseMenuGoesBackToTheListAndTheTimerRunningOutFailsTheScene() throws Exception
    {
        // RIGHT from 0 selects scene 1; in it, RIGHT_SOFT opens tree 40, whose node 218 leads back
        // to the list.
        Phone.key(Phone.RIGHT);
        Phone.enterScene();
        Phone.dismiss();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(40);
        assertTrue(Phone.visible(218));
        Phone.focus(218);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(1, game.getMode());
        Phone.enterScene();
        Phone.dismiss();
        // with no hint left the hint key does nothing
        int lives = game.getLives();
        assertTrue(lives > 0);
        game.setLives(0);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(game.hasSelection());
        // with every listed item found and the scene not yet won, it shows and costs nothing
        game.setLives(lives);
        java.util.Vector listed = Phone.entries(2, false);
        for (int i = 0; i < listed.size(); i++)
        {
            // State 0 for every listed entry, as test e saw after a hit, leaves nothing to hint.
            game.setState(entry(listed, i), 0);
        }
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(game.hasSelection());
        assertEquals(lives, game.getLives());
        // With 100 left on timers[0], twenty frames run it out: state 3 with states[0][1] at 0
        // marks scene 1 failed, and the timer is above 100 again.
        game.timers[0] = 100;
        Phone.frames(20);
        assertEquals(3, game.getState());
        assertEquals(0, game.states[0][1]);
        assertTrue(game.timers[0] > 100);
    }

    @Test
    public void i_aSceneResultCanGoBackToTheMenuAndSaves() throws Exception
    {
        // Deleting store a first means the record compared below can only come from this save.
        javax.microedition.rms.RecordStore.deleteRecordStore("a");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.screen(4);
        Phone.tree(5);
        assertTrue(Phone.visible(28));
        // The bytes of writeSlotA must equal record a byte for byte.
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        game.writeSlotA(new java.io.DataOutputStream(saved));
        assertArrayEquals(saved.toByteArray(), MenuTest.record("a"));
    }

    @Test
    public void ia_theRandomSceneKeepsItsDrawUntilReset() throws Exception
    {
        // two played scenes of the first row can stand in for its random cell
        int[] states = game.states[0].clone();
        game.states[0][0] = game.states[0][1] = 1;
        // The same pick must come back twenty more times; resetChoice drops the kept draw after
        // the row is restored.
        int pick = game.chooseValue(0, 3);
        for (int n = 0; n < 20; n++)
        {
            assertEquals(pick, game.chooseValue(0, 3));
        }
        game.states[0] = states;
        PuzzleBoard.resetChoice();
    }

    @Test
    public void j_aWrappedLineIsNeverWiderThanItsWidth() throws Exception
    {
        // narrow letters first, so that lines measured from the start would take too many wide ones
        char[] text = "ii ii ii ii ii ii WW WW WW WW WW WW".toCharArray();
        // At width 40 the text needs more than two lines, and no line may measure wider than 40 in
        // the medium font.
        char[][] lines = PuzzleBoard.wrapText(game.getMediumFont(), text, 40);
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++)
        {
            assertTrue(game.getMediumFont().stringWidth(lines[i], 0, lines[i].length) <= 40);
        }
    }
}
