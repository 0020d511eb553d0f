package unnamed;

/**
 * Multi-tap text entry. Repeated presses of the same key cycle through its
 * characters; pressing another key appends a new character.
 *
 * data[node+31] = maximum text length
 * data[node+29] = key layout: 1 = digits only, otherwise letters
 *
 * Tap states:
 *   -1    Not focused
 *   0     Idle (or max length reached)
 *   1     Cycling — a key was just tapped and may be tapped again
 *   3/4   Caret shown / hidden, toggled on each timer tick
 */
public abstract class MultiTapInput extends ItemRenderer {

  // -------------------------------------------------------------------------
  // Char tables
  // -------------------------------------------------------------------------

  // Digit-only set per key index
  private static char[][] numericChars;
  // Letter set per key index
  private static char[][] multiTapChars;

  // -------------------------------------------------------------------------
  // Re-tap cycle state
  // -------------------------------------------------------------------------
  private static int charIndex;  // current position in the key's char set
  private static int lastKey;    // which key is active
  private static int timeout;    // timer (ms remaining)
  private static int state;      // see header comment

  // -------------------------------------------------------------------------
  // Shift (uppercase) toggle
  // -------------------------------------------------------------------------
  private static boolean shiftOn = false;

  // -------------------------------------------------------------------------
  // growArray / setLastChar
  // -------------------------------------------------------------------------

  /** Copy buf into a new array longer (or shorter) by caretdelta. */
  private static char[] growArray(char[] buf, int caretdelta) {
    // A positive delta copies all of buf and leaves the new slots as '\0'. A negative delta keeps
    // only the first n.length chars. Example: "abc" with -1 gives "ab".
    char[] n = new char[buf.length + caretdelta];
    System.arraycopy(buf, 0, n, 0, caretdelta < 0 ? n.length : buf.length);
    return n;
  }

  /** Set last char in buf, upper-cased if shift is on. */
  private static void setLastChar(char[] buf, char caretdelta) {
    // buf must be non-empty. Callers only use this after appending a char or while cycling one.
    buf[buf.length - 1] = shiftOn ? Character.toUpperCase(caretdelta) : caretdelta;
  }

  // -------------------------------------------------------------------------
  // initTables
  // -------------------------------------------------------------------------

  public static void initTables() {
    // The table index is the key code. Slot 10 is null because key 10 toggles shift and is handled
    // before any lookup. Key 12 deletes and has no slot.
    multiTapChars = new char[][]{
      "0".toCharArray(),    // key 0
      "1".toCharArray(),    // key 1
      "abc2".toCharArray(), // key 2
      "def3".toCharArray(), // key 3
      "ghi4".toCharArray(), // key 4
      "jkl5".toCharArray(), // key 5
      "mno6".toCharArray(), // key 6
      "pqrs7".toCharArray(), // key 7
      "tuv8".toCharArray(), // key 8
      "wxyz9".toCharArray(), // key 9
      null,
      "_".toCharArray(),    // key 11
    };

    // Digit-only mode: each key gets a single digit char
    numericChars = new char[10][];
    // Every digit entry holds one char, so digit mode never enters cycling state 1.
    for (int i = 0; i <= 9; i++) {
      numericChars[i] = new char[]{(char) ('0' + i)};
    }

    // Input stays inactive until updateFocus focuses an input node.
    state = -1;
  }

  // -------------------------------------------------------------------------
  // initDefaults
  // -------------------------------------------------------------------------

  public static void initDefaults(short[] data, int no, int height) {
    data[no + 31] = 8; // maxlen
  }

  // -------------------------------------------------------------------------
  // layoutItems
  // -------------------------------------------------------------------------

  /**
   * Lays out the text, with a trailing '*' caret while the focused node is in state 3.
   */

  public static int layoutItems(short[] data, int no, int height,
          int x, int y) {
    char[] txt = getLabel(data, no);
    // The caret is an extra character, so it takes layout space. State 4 leaves it out, which
    // makes it blink.
    if (no == WidgetTree.getCurrentNode() && state == 3) {
      char[] s = growArray(txt, 1);
      s[s.length - 1] = '*';
      txt = s;
    }
    return ItemRenderer.wrapAndLayout(data, no, x, y, height, false, txt);
  }

  // -------------------------------------------------------------------------
  // handleKey
  //
  //   10 = toggle shift
  //   12 = delete last char
  //   0-9, 11 = char keys
  // -------------------------------------------------------------------------

  public static boolean handleKey(short[] data, int no, int cap) {
    // b stays true only when the key is not consumed. j marks that the text must be laid out
    // again.
    boolean b = true;
    int j = 0;

    char[] stText = getLabel(data, no);
    char[][] keymap = data[no + 29] != 1 ? multiTapChars : numericChars;
    if (cap == 10) {
      // toggle shift / uppercase
      b = false;
      shiftOn = !shiftOn;
      // A pending cycling char is re-cased at once. Later chars take shiftOn when they are
      // written.
      if (state == 1) {
        setLastChar(stText, keymap[lastKey][charIndex]);
        j = 1;
      }
    } else if (cap == 12) {
      // delete last char
      if (stText.length > 0) {
        b = false;
        stText = growArray(stText, -1);
        j = 1;
        state = 3;
        timeout = 500;
      }
    } else if (cap >= 0 && cap < keymap.length) {
      // A re-tap counts only while state is 1, which lasts until the timer commits the char. It
      // replaces the last char, so the length check is not needed.
      if (lastKey == cap && state == 1) {
        // same key re-tapped — cycle char
        b = false;
        // Wraps around. Example: key 7 tapped six times gives p, q, r, s, 7, p.
        charIndex = (charIndex + 1) % keymap[cap].length;
        setLastChar(stText, keymap[cap][charIndex]);
        timeout = 1000;
        j = 1;
      } else if (stText.length < data[no + 31]) {
        // new key press
        lastKey = cap;
        charIndex = 0;
        b = false;
        j = 1;
        stText = growArray(stText, 1);
        setLastChar(stText, keymap[cap][charIndex]);
        // Single-char keys commit immediately. The caret shows only if more text still fits, and
        // state 0 hides it.
        if (keymap[cap].length > 1) {
          state = 1;
          timeout = 1000;
        } else if (stText.length < data[no + 31]) {
          state = 3;
          timeout = 500;
        } else {
          state = 0;
        }
      } else {
        // Max length reached
        state = 0;
        // The key is consumed at max length, so it is not passed on.
        b = false;
      }
    }

    setLabel(data, no, stText);

    if (j != 0) {
      getItems(data, no);
    }

    return b;
  }

  // -------------------------------------------------------------------------
  // handleKeyPress / getItems
  // -------------------------------------------------------------------------

  public static boolean handleKeyPress(short[] data, int no, int i) {
    boolean b;
    // The key goes to ItemRenderer only when handleKey left it unconsumed.
    if ((b = handleKey(data, no, i))) {
      b = ItemRenderer.handleKeyPress(data, no, i);
    }
    return b;
  }

  private static void getItems(short[] data, int no) {
    short v = data[no + 6];
    layoutItems(data, no, data[no + 5], v, v);
  }

  // -------------------------------------------------------------------------
  // updateFocus
  // -------------------------------------------------------------------------

  /**
   * Stops input on the node losing focus and starts it on the node gaining focus.
   */
  public static void updateFocus(short[] data,
          int focused, int previous) {
    // The node losing focus drops input. It is laid out again only in state 3, so its visible
    // caret disappears.
    if (previous != -1 && AnimationLookup.hasFlag(data, previous, 25)) {
      int pstate = state;
      state = -1;
      if (pstate == 3) {
        getItems(data, previous);
      }
    }
    // Input starts only once no node holds it. lastKey -1 keeps the first tap from counting as a
    // re-tap.
    if ((state == -1) && (focused != -1 && AnimationLookup.hasFlag(data, focused, 25))) {
      lastKey = -1;
      // Full text gets state 0, which has no caret and no timer.
      if (getLabel(data, focused).length < data[focused + 31]) {
        state = 3;
        timeout = 500;
        getItems(data, focused);
      } else {
        state = 0;
      }
    }
  }

  // -------------------------------------------------------------------------
  // Timer tick
  // -------------------------------------------------------------------------

  /**
   * Timer tick, 50 ms per call, on the focused node when the timer runs out:
   *   state=1 → state=3 if more text fits, else state=0
   *   state=3 → state=4 (caret off)
   *   state=4 → state=3 (caret on)
   */

  public static void getFont(short[] data, int no) {
    // States -1 and 0 never tick.
    if (no == WidgetTree.getCurrentNode() && state > 0) {
      // At 50 per call, 500 expires on the 11th call and 1000 on the 21st.
      if ((timeout -= 50) < 0) {
        if (state == 3 || state == 4) {
          // 3 ^ 7 = 4 and 4 ^ 7 = 3, which toggles the caret.
          state ^= 7;
          timeout = 500;
        } else if (getLabel(data, no).length < data[no + 31]) {
          state = 3;
          timeout = 500;
        } else {
          state = 0;
        }
        getItems(data, no);
      }
    }
  }
}
