/*
 * Runs the top-level game screen on top of PulseRenderer. onFrame tracks portrait and landscape
 * flips, advances the playback queue and then acts on the screen id returned by peek, while
 * drawStatus paints the matching layer for the same id. onStop, onPause and tick save the two
 * slots and shift timer stamps, and tick also stamps resumeTime so a later frame can reset the
 * hint state once. handleAction runs numbered setup steps such as reading records "a" and "b"
 * through readSlotA and readSlotB, registering fonts and the codes later matched by onCommand, and
 * preparing audio arrays. onSlotChanged and onSlotSwapped pick playback sequences and load widget
 * trees as screens change, and onCommand toggles flags or edits progress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends PulseRenderer {
    /**
     * Kept as a char array that writeSlotA wraps in a String; onExit resets it to an empty array,
     * not null.
     */
    private char[] playerName;
    private GraphicalFont mediumFont;
    private GraphicalFont largeFont;
    private Image splashImage;
    /**
     * Static so isLandscape can report it without an instance; onFrame flips it when width and
     * height cross over.
     */
    private static boolean landscape = false;
    /**
     * True for exactly one onFrame call after a flip, because the next call without a flip clears
     * it before the screen switch, so screens 4, 6 and 7 react only once.
     */
    private boolean orientationChanged = false;
    /**
     * Countdown of frames in which screens 4 and 6 still relayout the widget tree after a flip; it
     * is decremented once per such frame.
     */
    private int orientationFrames = 0;
    /**
     * Wall-clock stamp set by tick; -1 means no check is pending.
     */
    private long resumeTime = -1L;

    /**
     * Reads fields in exactly the order writeSlotA writes them: name, entry count, that many text
     * and int pairs, label, count, then readProgress. Any change to one side must be mirrored on
     * the other, and any stream failure is rethrown unchecked.
     */
    public final void readSlotA(DataInputStream stream) {
        try {
            this.playerName = stream.readUTF().toCharArray();
            int count = stream.readInt();
            // values and the key array passed to setKeys are both sized by the stored count and
            // filled pairwise, so a stored count of 0 leaves both empty.
            this.values = new char[count][];
            this.setKeys(new int[count]);
            for (int i = 0; i < count; i++) {
                this.values[i] = stream.readUTF().toCharArray();
                this.keys[i] = stream.readInt();
            }
            this.label = stream.readUTF().toCharArray();
            this.count = stream.readInt();
            this.readProgress(stream);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the flag and then the status int, the same order writeSlotB uses.
     */
    public final void readSlotB(DataInputStream stream) {
        try {
            this.setFlag(stream.readBoolean());
            // The status is held in Storage rather than in this object.
            Storage.setStatus(stream.readInt());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean writeSlotA(DataOutputStream stream) {
        try {
            // While frozen or while an upgrade is available nothing is written, yet true is
            // returned either way.
            if (!this.isFrozen() && !this.isUpgradeAvailable()) {
                stream.writeUTF(new String(this.playerName));
                // A null key array is written as count 0 so the reader allocates empty arrays.
                stream.writeInt(this.keys == null ? 0 : this.keys.length);
                for (int i = 0; i < (this.keys == null ? 0 : this.keys.length); i++) {
                    stream.writeUTF(new String(this.values[i]));
                    stream.writeInt(this.keys[i]);
                }
                // A null label, which one onCommand code sets, becomes an empty array so writeUTF
                // gets a String and the stored label is empty.
                if (this.label == null) {
                    this.label = new char[0];
                }
                stream.writeUTF(new String(this.label));
                stream.writeInt(this.count);
                this.writeProgress(stream);
                return true;
            }
            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean writeSlotB(DataOutputStream stream) {
        try {
            // Writes isFlagSet(1) and then the Storage status, the order readSlotB expects.
            stream.writeBoolean(this.isFlagSet(1));
            stream.writeInt(Storage.getStatus());
            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final boolean isLandscape() {
        return landscape;
    }

    /**
     * Orientation is checked first so the screen handlers below see this frame's
     * orientationChanged; playback, the one-shot hint reset and the dispatch on the top screen id
     * follow. Any Throwable is printed and swallowed so one failing frame does not stop later
     * ones.
     */
    public final void onFrame(int deltaMs) {
        try {
            // The current mode is reapplied every frame before the flip check; a flip reapplies it
            // with the new value.
            WidgetTree.setWideMode(landscape);
            // A square screen with equal width and height matches neither branch and keeps the
            // previous orientation.
            if (!landscape && this.getWidth() > this.getHeight()) {
                landscape = true;
                this.orientationChanged = true;
                WidgetTree.setWideMode(landscape);
            } else if (landscape && this.getWidth() < this.getHeight()) {
                landscape = false;
                this.orientationChanged = true;
                WidgetTree.setWideMode(landscape);
            } else if (this.orientationChanged) {
                this.orientationChanged = false;
            }

            // Runs every frame whatever screen is on top.
            PlaybackQueue.play();
            // Fires only once, on the first update more than 500 ms after tick stamped
            // resumeTime, then resets the stamp to -1 so the hint reset is not repeated every
            // frame.
            if (this.resumeTime != -1L && System.currentTimeMillis() - this.resumeTime > 500L) {
                // Hint state 0 is chosen only on screen 4 while the loaded tree id is neither 2
                // nor 3.
                if (this.peek() == 4 && WidgetTree.getLoadedId() != 3 && WidgetTree.getLoadedId() != 2) {
                    this.setHintState(0);
                }

                if (this.peek() == 7 && this.getMode() == 1) {
                    this.setHintState(1);
                }

                this.resumeTime = -1L;
            }

            int screen = this.peek();
            // Screen 0 moves straight to 1; screens 1 to 3, 9 and 10 wait until
            // PlaybackQueue.getProgress reports -4096 and then replace themselves with 4, and
            // screens 11 and 12 do the same toward 7.
            switch(screen) {
                case 0:
                    this.replaceTop(1);
                    break;
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                    if (PlaybackQueue.getProgress() == -4096) {
                        this.replaceTop(4);
                    }
                    break;
                case 4:
                case 6:
                    // A flip restarts the countdown at 10, so the tree is relaid out on this frame
                    // and the next nine.
                    if (this.orientationChanged) {
                        this.orientationFrames = 10;
                    }

                    if (this.orientationFrames > 0) {
                        // Relayout failures are ignored so the countdown and WidgetTree.update
                        // still run; on screen 6 exitState also runs on each relayout frame.
                        try {
                            WidgetTree.relayout();
                            if (screen == 6) {
                                this.exitState();
                            }
                        } catch (Exception e) {
                        }

                        --this.orientationFrames;
                    }

                    WidgetTree.update(deltaMs);
                    break;
                case 7:
                    // On screen 7 a flip exits the current state and recomputes the padding from
                    // menu cell 37 before input is handled.
                    if (this.orientationChanged) {
                        this.exitState();
                        int offsetHeight = this.getMenuParts().getCellHeight(37);
                        // Centres the medium font cell inside the menu part, e.g. a part height of
                        // 40 and a cell width of 10 gives padding 15.
                        WidgetTree.setPadding(2, (offsetHeight - this.mediumFont.getCellWidth()) / 2);
                    }

                    this.handleInput(deltaMs);
                    break;
                case 8:
                    // Screen 8 waits for progress -4096, then on a confirm key or isActive it
                    // pushes 6 when consumeSignal returns true or else replaces itself with 7;
                    // until then key states are held and refreshed.
                    if (PlaybackQueue.getProgress() == -4096) {
                        if (this.anyPressed(KeyInput.confirmKeys) || this.isActive()) {
                            if (PlaybackQueue.consumeSignal()) {
                                this.push(6);
                            } else {
                                this.replaceTop(7);
                            }
                        }
                    } else {
                        this.markKeysHeld();
                        this.updateKeyStates();
                    }
                    break;
                case 11:
                case 12:
                    if (PlaybackQueue.getProgress() == -4096) {
                        this.replaceTop(7);
                    }
            }
        } catch (Throwable e) {
            // Exceptions are printed only, so the caller keeps calling onFrame.
            e.printStackTrace();
        }

    }

    /**
     * Paints by the same screen id onFrame dispatches on: the overlay for screens 1 to 3 and 8 to
     * 12, the widget tree for 4 and 6, the full screen for 7, and nothing for 0 or unknown ids.
     */
    public final void drawStatus(Graphics painter) {
        try {
            switch(this.peek()) {
                case 0:
                default:
                    break;
                case 1:
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    this.paintOverlay(painter);
                    break;
                case 4:
                case 6:
                    WidgetTree.paint(painter);
                    break;
                case 7:
                    this.paintScreen(painter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Screen 1 signals the playback queue, screen 7 in mode 2 and state 1 pushes screen 6, and any
     * other screen saves pending data; flush follows in every case.
     */
    public final void onStop() {
        switch(this.peek()) {
            case 1:
                PlaybackQueue.signal();
                break;
            case 7:
                if (this.getMode() == 2 && this.getState() == 1) {
                    this.push(6);
                }
                break;
            default:
                this.savePending();
        }

        this.flush();
    }

    /**
     * Adds deltaMs to every start time. Non-zero end times later than cutoffMs are clamped to
     * cutoffMs + deltaMs, others are shifted by deltaMs: with cutoff 800 and delta 200, an end of
     * 1500 becomes 1000 and an end of 700 becomes 900.
     */
    public final void tick(long cutoffMs, long deltaMs) {
        // startTimes and endTimes are indexed together, so endTimes must be at least as long as
        // startTimes.
        if (Clock.startTimes != null) {
            for(int i = 0; i < Clock.startTimes.length; ++i) {
                Clock.startTimes[i] += deltaMs;
                if (Clock.endTimes[i] != 0L) {
                    if (cutoffMs < Clock.endTimes[i]) {
                        Clock.endTimes[i] = cutoffMs + deltaMs;
                    } else {
                        Clock.endTimes[i] += deltaMs;
                    }
                }
            }
        }

        // Arms the one-shot check in onFrame, which fires once more than 500 ms have passed since
        // this stamp.
        this.resumeTime = System.currentTimeMillis();
        this.flush();
    }

    /**
     * Slot A is saved only while not frozen, and on screen 7 in mode 2 and state 3 the row is
     * auto-filled first so the save includes it; slot B is saved in every case.
     */
    public final void onPause() {
        if (!this.isFrozen()) {
            if (this.peek() == 7 && this.getMode() == 2 && this.getState() == 3) {
                this.autoFillRow();
            }

            this.saveSlotA(-1);
        }

        this.saveSlotB(-1);
    }

    /**
     * Matches the codes registered in handleAction step 1 by exact text, except the level code,
     * which carries a trailing digit; a code with no branch here does nothing.
     */
    public final void onCommand(String cheatCode) {
        if (cheatCode.equals("#3000")) {
            // The label is cleared before the save; writeSlotA turns a null label into an empty
            // one.
            this.label = null;
            this.saveSlotA(-1);
        } else if (cheatCode.equals("#6736")) {
            // Acts only while frozen; in mode 1 it also rebuilds the grid selections and replaces
            // the top screen with 11.
            if (this.isFrozen()) {
                allUnlocked = !allUnlocked;
                if (this.getMode() == 1) {
                    System.out.println(allUnlocked ? "regenerate qp list with cheat ..." : "regenerate qp list  ...");
                    this.setCol(0);
                    this.setFrozen(true);
                    this.resetGrid();
                    this.collectSelections(this.getCellExtra(0));
                    this.setMode(1);
                    this.replaceTop(11);
                }
            }
        } else if (cheatCode.equals("#289")) {
            if (WidgetTree.getLoadedId() == 5) {
                ((UpgradeInfo) this).locked = true;
            }
        } else if (cheatCode.equals("#1000")) {
            musicEnabled = !musicEnabled;
        } else if (cheatCode.equals("#4747")) {
            vibrateEnabled = !vibrateEnabled;
            currentIndex = 0;
        } else if (cheatCode.equals("#4444")) {
            this.loadDefaults();
            this.saveSlotA(-1);
        } else if (cheatCode.equals("#7172")) {
            timersPaused = !timersPaused;
        } else if (cheatCode.equals("#3738")) {
            this.applyDefault();
        } else if (cheatCode.equals("#3739")) {
            // Zeroes the timer of the current row and sets state 3.
            this.timers[this.getRow()] = 0;
            this.setState(3);
        } else if (cheatCode.startsWith("#4686")) {
            // Reads the single character after the prefix as an ASCII digit: for "#46863" the
            // character '3' is 51, and 51 - 48 gives 3, so rows 0 to 2 get state 1 in every
            // hotspot and row 3 becomes current.
            int levelIndex = cheatCode.charAt("#4686".length()) - 48;
            this.setRow(levelIndex);
            this.setCol(this.findFirstSelectable());

            for(int row = 0; row < levelIndex; ++row) {
                for(int col = 0; col < SceneData.sceneHotspots[row].length; ++col) {
                    this.states[row][col] = 1;
                }
            }
        } else if (cheatCode.equals("#6679")) {
            saved = !saved;
            currentIndex = 0;
        } else if (cheatCode.equals("#3939")) {
            hintShown = !hintShown;
            currentIndex = 0;
        } else if (cheatCode.equals("#4646")) {
            // Acts only on screen 7 in state 1 and mode 2; current state 0 arranges with arguments
            // (2, 2), and current state 1 with (3, 4).
            if (this.peek() == 7 && this.getState() == 1 && this.getMode() == 2) {
                if (this.getCurrentState() == 0) {
                    this.arrangeItems(2, 2);
                } else if (this.getCurrentState() == 1) {
                    this.arrangeItems(3, 4);
                }
            }
        } else if (cheatCode.equals("#4545")) {
            skipAllowed = !skipAllowed;
        }

    }

    /**
     * Per commandId, chooses the index list handed to PlaybackQueue.setSequence and does a little
     * setup; id 5 and unknown ids do nothing.
     */
    public final void onSlotChanged(int commandId, int extraArg) {
        switch(commandId) {
            case 1:
                // Only command 1 registers this instance with setPlayer.
                PlaybackQueue.setPlayer(this);
                PlaybackQueue.setSequence(new int[]{14, 12, 13, 9, 1, 11, 10, 15, 0, 5, 2, 3, 4});
                break;
            case 2:
            case 3:
                this.primaryChars = null;
                this.secondaryChars = null;
                PlaybackQueue.setSequence(new int[]{8, 10, 3, 4, 20});
                break;
            case 4:
                this.setFrozen(false);
                break;
            case 5:
            default:
                break;
            case 6:
                WidgetTree.loadCopy(40);
                break;
            case 7:
                this.handleEvent(extraArg);
                break;
            case 8:
                PlaybackQueue.setSequence(new int[]{8, 17, 6, 7, 19, 22, 23});
                this.setFooterText(this.getRandomMessage());
                break;
            case 9:
            case 10:
                Storage.unloadText(0);
                PlaybackQueue.setSequence(new int[]{0, 3, 4});
                break;
            case 11:
                PlaybackQueue.setSequence(new int[]{6, 18, 21});
                break;
            case 12:
                PlaybackQueue.setSequence(new int[]{6});
        }

    }

    /**
     * Per tag, loads or unloads widget trees and clears state for the screen; tag 5 and unknown
     * tags do nothing.
     */
    public final void onSlotSwapped(int tag, int context) {
        switch(tag) {
            case 1:
                this.splashImage = null;
                // When the Storage status is -1 the menu tree is built fresh under id 45,
                // otherwise copy 1 is loaded; a pending signal then triggers savePending.
                if (Storage.getStatus() == -1) {
                    WidgetTree.loadTree(45, buildMenu(false));
                } else {
                    WidgetTree.loadCopy(1);
                }

                if (PlaybackQueue.consumeSignal()) {
                    this.savePending();
                }
                break;
            case 2:
                this.setHintState(0);
                this.isUpgradeAvailable();
                // A frozen game with a pending action loads copy 4 once and clears actionPending,
                // so later visits load copy 5.
                if (this.isFrozen() && this.actionPending) {
                    WidgetTree.loadCopy(4);
                    this.actionPending = false;
                } else {
                    WidgetTree.loadCopy(5);
                }
                break;
            case 3:
                WidgetTree.loadCopy(5);
                break;
            case 4:
                this.closeAndStart();
                break;
            case 5:
            default:
                break;
            case 6:
                WidgetTree.unload();
                break;
            case 7:
                // Resources are released unless the context is 7 itself.
                if (context != 7) {
                    this.releaseResources();
                }
                break;
            case 8:
                this.setFooterText((char[])null);
                this.setState(0);
                break;
            case 9:
                this.setHintState(0);
                WidgetTree.loadCopy(22);
                break;
            case 10:
                WidgetTree.loadCopy(1);
        }

    }

    /**
     * Only 7 triggers resumeState; every other value does nothing.
     */
    public final void onPushed(int resumeState) {
        switch(resumeState) {
            case 7:
                this.resumeState();
            default:
        }
    }

    /**
     * Same shape as onPushed: only 7 calls resetState.
     */
    public final void onPopped(int resumeState) {
        switch(resumeState) {
            case 7:
                this.resetState();
            default:
        }
    }

    /**
     * Runs one numbered setup or load step and returns whether it was handled. Steps without their
     * own case go to handleLoad and onLoad, joined with a non-short-circuit | so both always run.
     */
    public final boolean handleAction(int action) {
        boolean handled = true;
        switch(action) {
            case 0:
                Storage.loadText(0, "/text_.utf8");
                break;
            case 1:
                this.setFlag(false);
                this.addCode("#3000");
                this.addCode("#6736");
                this.addCode("#289");
                this.addCode("#1000");
                this.addCode("#4747");
                this.addCode("#3738");
                this.addCode("#3739");
                this.addCode("#4545");
                this.addCode("#4444");
                this.addCode("#7172");

                // Adds one level code per scene, "#4686" followed by the index, which onCommand
                // reads back as a single digit.
                for(int i = 0; i < SceneData.sceneHotspots.length; ++i) {
                    this.addCode("#4686" + i);
                }

                this.addCode("#4646");
                this.addCode("#6679");
                this.addCode("#3939");
                this.addCode("#7324");
                MultiTapInput.initTables();
                this.loadDefaults();
                break;
            case 2:
                // Eleven tracks, each starting at volume 1 with its flag false; counts and flags
                // are sized from players so all four arrays have the same length.
                int numTracks = 11;
                this.players = new Player[numTracks];
                this.volumes = new int[numTracks];

                for(int i = 0; i < numTracks; ++i) {
                    this.volumes[i] = 1;
                }

                this.counts = new int[this.players.length];
                this.flags = new boolean[this.players.length];

                for(int i = 0; i < this.players.length; ++i) {
                    this.flags[i] = false;
                }

                // A fresh lock object is created before initHints runs.
                this.lock = new Object();
                this.initHints();
                break;
            case 3:
                Storage.loadText(1, "/text_.utf8");
                break;
            case 4:
                if (Storage.getStatus() != -1) {
                    loadMainMenu();
                }
                break;
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
            case 18:
            case 19:
            default:
                handled = this.handleLoad(action) | this.onLoad(action);
                break;
            case 8:
                if (!this.isFrozen()) {
                    this.saveSlotA(-1);
                }
                break;
            case 9:
                // upgraded becomes true when the MIDlet descriptor defines this property, whatever
                // its value.
                this.upgraded = ((MIDlet) AppMidlet.instance).getAppProperty("UNITYDEMOMODE") != null;
                break;
            case 10: {
                this.resetCombo();
                // Outside an active phase and off screen 1, the levels are reset instead of
                // reading record "a", and hasSlotA is left as it was.
                if (!this.isPhaseActive() && this.peek() != 1) {
                    this.initLevels();
                    break;
                }
                byte[] data = readRecord("a");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Read errors are swallowed once the stream is closed, which keeps whatever
                    // readSlotA set before failing, and hasSlotA is still marked true.
                    try {
                        try {
                            this.readSlotA(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                    }
                }
                this.hasSlotA = true;
                break;
            }
            case 11: {
                // Same pattern as step 10, for record "b" and hasSlotB, but with no phase check.
                byte[] data = readRecord("b");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    try {
                        try {
                            this.readSlotB(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                    }
                }
                this.hasSlotB = true;
                break;
            }
            case 12:
                Storage.reset();
                break;
            case 13:
                // Registers the two font resources under ids 72 and 64; id 72 also becomes the
                // renderer and the medium font.
                GraphicalFont.register(new int[]{72}, "/fontMedium");
                GraphicalFont.register(new int[]{64}, "/fontLarge");
                this.setRenderer(new GraphicalFont(72));
                this.mediumFont = new GraphicalFont(72);
                this.largeFont = new GraphicalFont(64);
                break;
            case 14:
                this.splashImage = ResourceLoader.loadImage("/iplay.png");
                TileMap.clearCache();
                this.loadDecorations();
                PuzzleBoard.resetChoice();
                break;
            case 15:
                if (!this.isMultiItem()) {
                    Storage.setStatus(0);
                }
                break;
            case 20:
                this.initHints();
                break;
            case 21:
                super.playSound(AudioResources.resourceTable, 2);
                break;
            case 22:
                int targetIndex = -1;
                // Even rows select bit 2 and odd rows bit 3, e.g. row 5 gives 1 << 3 = 8.
                if (this.getRow() % 2 != 0) {
                    targetIndex = 3;
                }

                if (this.getRow() % 2 == 0) {
                    targetIndex = 2;
                }

                if (targetIndex == -1) {
                    targetIndex = 3;
                }

                int maskToStart = 1 << targetIndex;
                // 0x780 sets bits 7 to 10 and is ORed with the chosen bit, so row 4 plays mask
                // 0x784.
                int loopMask = 0x780;
                super.playSound(AudioResources.resourceTable, loopMask | maskToStart);
                break;
        }

        return handled;
    }

    /**
     * Resets to a ten-entry table of three-letter names paired with values falling from 12000 to
     * 1000, then clears the name and levels through onExit and resets the level status.
     */
    protected final void loadDefaults() {
        char[][] playerNameList = new char[][]{"ALF".toCharArray(), "BEA".toCharArray(), "CAL".toCharArray(), "DOT".toCharArray(), "EVE".toCharArray(), "FAY".toCharArray(), "GUS".toCharArray(), "HAL".toCharArray(), "IVY".toCharArray(), "JAY".toCharArray()};
        this.values = playerNameList;
        this.setKeys(new int[]{12000, 11000, 10000, 9000, 8000, 7000, 5000, 3000, 2000, 1000});
        this.onExit();
        initLevelStatus();
        this.disableShowAll();
        this.resetMaxRow(0);
    }

    protected final void onExit() {
        this.playerName = new char[0];
        this.initLevels();
    }

    /**
     * Sizes every per-scene array from SceneData.sceneHotspots: timers gets one starting duration
     * per scene, while hits, moves and states get one slot per hotspot; selection rows stay null.
     */
    private void initLevels() {
        // A fresh run starts with 2 lives at row 0, column 0 and phase 0.
        this.setLives(2);
        this.setRow(0);
        this.setCol(0);
        this.resetCombo();
        this.setPhase(0);
        this.timers = new int[SceneData.sceneHotspots.length];

        int i;
        for(i = 0; i < this.timers.length; ++i) {
            this.timers[i] = this.getCellDuration(i, 0);
        }

        this.selections = new int[SceneData.sceneHotspots.length][];
        this.hits = new byte[SceneData.sceneHotspots.length][];
        this.moves = new byte[SceneData.sceneHotspots.length][];
        this.states = new int[SceneData.sceneHotspots.length][];

        for(i = 0; i < SceneData.sceneHotspots.length; ++i) {
            this.hits[i] = new byte[SceneData.sceneHotspots[i].length];
            this.moves[i] = new byte[SceneData.sceneHotspots[i].length];
            this.states[i] = new int[SceneData.sceneHotspots[i].length];
        }

        this.setPendingSteps(0);
        this.setTotalSteps(0);
    }

    protected final GraphicalFont getMediumFont() {
        return this.mediumFont;
    }

    protected final GraphicalFont getLargeFont() {
        // Falls back to the medium font while largeFont is null.
        return this.largeFont != null ? this.largeFont : this.mediumFont;
    }

    protected final char[] getPlayerName() {
        return this.playerName;
    }

    protected final void setPlayerName(char[] newName) {
        this.playerName = newName;
    }

    protected final Image getSplashImage() {
        return this.splashImage;
    }

    // Rethrows checked stream exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast checks nothing and the original exception, checked or
        // not, leaves unchanged; callers put throw before the call only so the compiler treats
        // their path as ending there.
        throw (T) thrown;
    }
}
