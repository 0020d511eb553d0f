/*
 * Tracks the keypad in 23 slots of bit flags shared by the key thread and the game loop: 1
 * pressed, 2 released, 4 already seen. keyPressed and keyReleased change the live pressedState
 * under keyLock; each frame updateKeyStates copies it into the lastState snapshot and then ages
 * it. Queries read the snapshot, or the live array when they ask to consume a press.
 */
package unnamed;

public abstract class KeyState
extends SpriteBase {
    private Object keyLock;
    private byte[] pressedState;
    private byte[] lastState;

    public final void initKeyState() {
        this.pressedState = new byte[23];
        this.lastState = new byte[23];
        this.keyLock = new Object();
    }

    /**
     * One press: live 1, snapshot 1 reports a fresh press; the update makes live 5, so the next
     * snapshot shows it held but not fresh; a release makes 7, seen once, then cleared.
     */
    public final boolean isKeyJustPressed(int keyCode) {
        // bit 0x8000000 asks for the live state and consumes the press
        boolean consume = (keyCode & 0x8000000) != 0;
        int index = keyCode & 0xF7FFFFFF;
        byte[] states = consume ? this.pressedState : this.lastState;
        // A press already present in this frame's snapshot is reported, and marked seen there,
        // before the live array is consulted.
        if (consume && this.isKeyJustPressed(index)) {
            this.lastState[index] |= 4;
            return true;
        }
        boolean pressed = (states[index] & 1) != 0 && (states[index] & 4) == 0;
        if (consume && pressed) {
            // Marking the press seen stops a second query from reporting it.
            synchronized (this.keyLock) {
                this.pressedState[index] |= 4;
            }
        }
        return pressed;
    }

    public final boolean isKeyHeld(int keyCode) {
        // A quick tap (3) counts as held for one frame, but 7 does not, so a key stops being held
        // in the frame its release appears.
        return this.lastState[keyCode] != 7 && ((this.lastState[keyCode] & 4) != 0 || (this.lastState[keyCode] & 1) != 0);
    }

    public final void keyPressed(int keyCode) {
        if (FullScreenCanvas.fullScreen) {
            return;
        }
        this.handleCheatKey(keyCode);
        System.currentTimeMillis();
        this.setKeyState(keyCode, 1);
    }

    public final void keyReleased(int keyCode) {
        if (FullScreenCanvas.fullScreen) {
            // While the notice is shown, only releasing '5' (53) dismisses it; every other key is
            // ignored.
            if (keyCode == 53) {
                FullScreenCanvas.fullScreen = false;
                this.showNotify();
            }
            return;
        }
        this.setKeyState(keyCode, 2);
    }

    private void setKeyState(int keyCode, int action) {
        int index;
        // Digits map to slots 0 to 9, '*' to 10 and '#' to 11, the listed negative codes to 14 to
        // 22; other codes are dropped and slots 12 and 13 are never set here.
        if (keyCode >= 48 && keyCode <= 57) {
            index = keyCode - 48;
        } else {
            switch (keyCode) {
                case -3: {
                    index = 17;
                    break;
                }
                case -5: {
                    index = 14;
                    break;
                }
                case -4: {
                    index = 18;
                    break;
                }
                case -1: {
                    index = 15;
                    break;
                }
                case -7: {
                    index = 22;
                    break;
                }
                case -6: {
                    index = 21;
                    break;
                }
                case -2: {
                    index = 16;
                    break;
                }
                case -8: {
                    index = 19;
                    break;
                }
                case -11: {
                    index = 20;
                    break;
                }
                case 35: {
                    index = 11;
                    break;
                }
                case 42: {
                    index = 10;
                    break;
                }
                default: {
                    index = -1;
                }
            }
        }
        synchronized (this.keyLock) {
            if (index != -1) {
                // A press overwrites the slot with 1, clearing old release and seen bits; a
                // release only marks a slot holding a press.
                if (action == 1) {
                    this.pressedState[index] = (byte)action;
                } else if (this.pressedState[index] != 0) {
                    this.pressedState[index] |= action;
                }
            }
        }
    }

    public final void markKeysHeld() {
        // Sets the release bit on each key that is down, so the next updateKeyStates clears it.
        for (int i = 0; i < 23; ++i) {
            if (this.pressedState[i] == 0) continue;
            this.pressedState[i] |= 2;
        }
    }

    public final void updateKeyStates() {
        synchronized (this.keyLock) {
            System.arraycopy(this.pressedState, 0, this.lastState, 0, 23);
            for (int i = 0; i < 23; ++i) {
                // Released slots are cleared only after the copy, so the snapshot still shows the
                // release for one frame.
                if (this.pressedState[i] == 7 || this.pressedState[i] == 3) {
                    this.pressedState[i] = 0;
                    continue;
                }
                if (this.pressedState[i] == 0) continue;
                this.pressedState[i] |= 4;
            }
        }
    }

    abstract void handleCheatKey(int keyCode);
}
