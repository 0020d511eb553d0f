package unnamed;

/**
 * Utility class used to replay a previously set event sequence.
 *
 */
public final class PlaybackQueue {

  /**
   * Pending event sequence.
   */
  private static int sequence[];

  /**
   * Index of the next event to handle.
   */
  private static int index;

  private static GameScreen player;

  private static boolean signal = false;

  private PlaybackQueue() {
  }

  public static void setPlayer(GameScreen canvas) {
    player = canvas;
  }

  /**
   * Handles pending events for up to 100 milliseconds, continuing where the previous call stopped.
   */
  public static void play() {
    if(sequence != null) {
      if(index < sequence.length) {
        long start = System.currentTimeMillis();

        do {
          player.handleAction(sequence[index]);
          index++;
        } while(index < sequence.length && System.currentTimeMillis()-start < 100);
      } else {
        sequence = null;
      }
    }
  }

  /**
   * Sets the sequence of events to handle. Events are handled upon updating to produce additional changes of state.
   * Playback restarts from the first event.
   * @param program sequence to replay
   */
  public static void setSequence(int program[]) {
    sequence = program;
    index = 0;
  }

  public static int getProgress() {
    if(sequence == null) {
      return -4096;
    }

    return (index<<12)/(sequence.length);
  }

  public static boolean consumeSignal() {
    boolean x = signal;
    signal = false;
    return x;
  }

  public static void signal() {
    signal = true;
  }
}
