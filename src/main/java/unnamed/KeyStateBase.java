/*
 * Adds nothing to KeyState; GameCanvas2 extends it.
 */
package unnamed;

public abstract class KeyStateBase
extends KeyState {
}
