package unnamed;

/**
 * An earlier life of the phone, run in a JVM of its own so that the next start begins with
 * nothing but the record stores: java unnamed.Life home scenario.
 */
public class Life
{
    /**
     * The arguments are the home of the record stores and the scenario, either "play" or "damage".
     */
    public static void main(String[] args) throws Exception
    {
        GameScreen game = Phone.start("src/test/resources/test.jad", args[0]);
        boolean play = args[1].equals("play");
        if (play)
        {
            // French
            Phone.tree(45);
            Phone.key(Phone.DOWN);
        }
        Phone.toMainMenu(play);
        if (play)
        {
            // a story played to its end from the last chapter, as the game's code reaches it,
            // enters its score in the table
            Phone.newGame(41);
            Phone.key(Phone.FIRE);
            Phone.screen(7);
            Phone.cheat("#46865");
            playTheChapter(game);
            Phone.key(Phone.FIRE);
            Phone.key(Phone.LEFT_SOFT);
            Phone.until("the story's end", () -> game.getMode() == 6);
            Phone.key(Phone.LEFT_SOFT);
            Phone.screen(4);
            Phone.tree(5);
        }
        // a new game whose first scene is won, saved when the menu comes back
        Phone.newGame(41);
        Phone.enterFirstScene();
        Phone.win();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.screen(4);
        Phone.tree(5);
        // The thread is taken before destroyApp, so the wait follows this loop to its end.
        Thread loop = game.thread;
        AppMidlet.instance.destroyApp(true);
        Phone.until("the loop's end", () -> !loop.isAlive());
        if (args[1].equals("damage"))
        {
            // after the game's last save: record "a" cut off after the player's name
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("a", false);
            byte[] saved = store.getRecord(1);
            // Only bytes 0 to 4 are kept; this runs after the loop ended, so no later save writes
            // the whole record back.
            store.setRecord(1, saved, 0, 5);
            store.closeRecordStore();
        }
        // Exit code 0 means the life ended with states loaded; run passes this value on to the
        // test.
        System.exit(game.states == null ? 1 : 0);
    }

    /** From the chapter's list up to its stats: wins a puzzle by its slots in turn, the other scenes by the game's code. */
    static void playTheChapter(GameScreen game) throws Exception
    {
        // The loop is capped at 200 steps so a stuck chapter cannot loop forever; the caller's
        // waits then fail.
        for (int step = 0; step < 200 && game.getMode() != 4; step++)
        {
            // These screens and states only wait for fire to go on.
            if (game.peek() == 8 || game.getMode() == 1 || game.getState() == 2 || game.getState() == 3)
            {
                Phone.key(Phone.FIRE);
                Phone.frames(10);
            }
            else if (game.getState() == 1 && game.getCurrentState() == 2)
            {
                for (int slot = 0; slot < game.indices.length; slot++)
                {
                    Phone.dismiss();
                    Phone.pointAt(game.indices[slot]);
                    Phone.key(Phone.FIRE);
                    Phone.frames(30);
                }
                // Boxes are dismissed inside the wait, because they would otherwise keep the
                // puzzle from reaching state 3.
                Phone.until("the puzzle's end", () -> {
                    Phone.dismiss();
                    return game.getState() == 3;
                });
            }
            else if (game.getState() == 1)
            {
                Phone.win();
            }
            else
            {
                Phone.frames(5);
            }
        }
    }

    /** Runs a life in another JVM and waits for it to end, five minutes at the most. */
    static int run(String home, String scenario) throws Exception
    {
        // This uses the same java and class path as this JVM; headless, no window opens.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "unnamed.Life", home, scenario);
        pb.redirectErrorStream(true);
        // Both output streams go to a log named after the scenario, next to the record stores.
        pb.redirectOutput(new java.io.File(home, scenario + ".log"));
        Process life = pb.start();
        // On timeout the process is killed and -1 is returned, so a hang is told apart from exit
        // code 1.
        if (!life.waitFor(5, java.util.concurrent.TimeUnit.MINUTES))
        {
            life.destroyForcibly();
            return -1;
        }
        return life.exitValue();
    }
}
