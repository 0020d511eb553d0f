package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A new start of the phone finds what the game saved in its record stores.
 */
public class RestartTest
{
    @Test
    public void settingsNameScoresAndProgressAreKeptAndContinueResumes() throws Exception
    {
        File home = java.nio.file.Files.createTempDirectory("restart").toFile();
        assertEquals(0, Life.run(home.getAbsolutePath(), "play"));

        GameScreen game = Phone.start("src/test/resources/test.jad", home.getAbsolutePath());
        assertTrue(Phone.tree(1));
        assertEquals(1, Storage.getStatus());
        assertEquals("Chargement...", new String(Storage.getString(0)));
        assertEquals(178, WidgetTree.getCurrentNode());
        Phone.key(Phone.FIRE);
        Phone.tree(3);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(5));
        assertTrue(game.isFlagSet(1));
        assertEquals("a", new String(game.getPlayerName()));
        assertEquals("ZED", new String(game.values[0]));
        assertEquals(20000, game.keys[0]);
        assertEquals("ALF", new String(game.values[1]));
        assertEquals(1, game.states[0][0]);
        assertTrue(Phone.visible(28));
        Phone.focus(28);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen(7));
        assertEquals(1, game.getMode());
        assertEquals(1, Phone.field(BaseView.class, "index"));
    }
}
