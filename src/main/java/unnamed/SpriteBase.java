/*
 * Abstract ComponentBase subclass declaring only an empty public no-argument constructor.
 */
package unnamed;

public abstract class SpriteBase extends ComponentBase {

    public SpriteBase() {
    }
}
