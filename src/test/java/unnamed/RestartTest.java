/*
 * Plays a game through Life.run in a fresh home folder, then starts the phone again from test.jad
 * on that folder. It checks that the language, flag 1, the name, the score, progress and the
 * continue entry all come back from storage.
 */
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
        Phone.tree(1);
        assertEquals(1, Storage.getStatus());
        assertEquals("Chargement...", new String(Storage.getString(0)));
        assertEquals(178, WidgetTree.getCurrentNode());
        Phone.key(Phone.FIRE);
        Phone.tree(3);
        Phone.key(Phone.FIRE);
        Phone.tree(5);
        assertTrue(game.isFlagSet(1));
        assertEquals("a", new String(game.getPlayerName()));
        // the played story's score is in the table, above the lowest default
        int row = 0;
        // Scans at most nine rows; if none names a, row stops at 9 and the assert below checks the
        // tenth.
        while (row < 9 && !new String(game.values[row]).equals("a"))
        {
            row++;
        }
        assertEquals("a", new String(game.values[row]));
        assertTrue(game.keys[row] > 1000);
        assertEquals(1, game.states[0][0]);
        assertTrue(Phone.visible(28));
        Phone.focus(28);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(1, game.getMode());
        // Continue opens the scene list at index 1, past the scene won before.
        assertEquals(1, Phone.field(BaseView.class, "index"));
    }
}
