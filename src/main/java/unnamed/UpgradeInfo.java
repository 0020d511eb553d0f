/*
 * Reports an upgrade as available only when the entry is upgraded and not locked.
 */
package unnamed;

public abstract class UpgradeInfo
extends TextHolder {
    public char[] label;
    public int count;
    public boolean upgraded;
    public boolean locked;

    public final boolean isUpgradeAvailable() {
        if (this.locked) {
            return false;
        }
        if (this.upgraded) {
            String key = "bce_isUpgraded";
            key.length();
            return true;
        }
        return false;
    }
}
