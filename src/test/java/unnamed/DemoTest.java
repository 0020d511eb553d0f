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
        game = Phone.start("src/test/resources/demo.jad");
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
        Thread.sleep(10500);
        assertTrue(Phone.screen(8));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen(7));
        assertEquals(2, game.getMode());
        AppMidlet.instance.pauseApp();
        Phone.frames(1);
        AppMidlet.instance.startApp();
        // the save of the pause wrote an empty record
        assertEquals(null, MenuTest.record("a"));
    }

    @Test
    public void b_theMenuHidesItsItemsUntilTheCodeTurnsTheDemoOff() throws Exception
    {
        assertTrue(Phone.tree(40));
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        Phone.tree(41);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.screen(4));
        assertTrue(Phone.tree(5));
        assertFalse(Phone.visible(137));
        Phone.cheat("#289");
        assertFalse(game.isUpgradeAvailable());
        Phone.focus(-31);
        Phone.key(Phone.FIRE);
        Phone.tree(22);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
        assertTrue(Phone.visible(137));
        game.saveSlotA(-1);
        assertTrue(MenuTest.record("a").length > 0);
    }
}
