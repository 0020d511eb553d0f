/*
 * Plays the demo build from a first start, with record stores in memory. Its title moves on by
 * itself into a scene, and a menu code later ends the demo. Both tests share the static game and
 * run in name order, so test b starts at the pause menu that test a's resume left up.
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
 * Started with a JAD that sets UNITYDEMOMODE.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start("src/test/resources/demo.jad", null);
        Phone.tree(45);
        Phone.key(Phone.FIRE);
        Phone.tree(1);
        Phone.key(Phone.FIRE);
        Phone.tree(3);
    }

    @Test
    public void a_theTitleGoesIntoASceneAfterTenSecondsAndNothingIsSaved() throws Exception
    {
        assertTrue(game.isUpgradeAvailable());
        long title = System.currentTimeMillis();
        // No key is pressed here: screen 8 comes by itself, and the check only bounds the wait
        // from below at five seconds.
        Phone.screen(8);
        assertTrue(System.currentTimeMillis() - title > 5000);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(2, game.getMode());
        AppMidlet.instance.pauseApp();
        Phone.paused();
        AppMidlet.instance.startApp();
        // the save of the pause wrote an empty record
        assertEquals(null, MenuTest.record("a"));
    }

    @Test
    public void b_theMenuHidesItsItemsUntilTheCodeTurnsTheDemoOff() throws Exception
    {
        // Tree 40 is the pause menu brought back by the resume in test a.
        Phone.tree(40);
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        Phone.tree(41);
        Phone.key(Phone.LEFT_SOFT);
        Phone.screen(4);
        Phone.tree(5);
        assertFalse(Phone.visible(137));
        // While the demo is on, item 137 stays hidden. The code "#289" clears isUpgradeAvailable,
        // and after a round through the about tree 22 the menu shows the item.
        Phone.cheat("#289");
        assertFalse(game.isUpgradeAvailable());
        Phone.focus(-31);
        Phone.key(Phone.FIRE);
        Phone.tree(22);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        assertTrue(Phone.visible(137));
        // Only after "#3000" does record "a" hold data, unlike the pause save in test a.
        Phone.cheat("#3000");
        assertTrue(MenuTest.record("a").length > 0);
    }
}
