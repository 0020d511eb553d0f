/*
 * Keeps a fixed-size score table in descending key order, with values parallel to keys; an insert
 * shifts lower entries down, dropping the last, and records the new row in lastIndex.
 */
package unnamed;

public abstract class SortedKeyTable extends BaseView
{
    public int[] keys;
    public char[][] values;
    public int lastIndex;

    protected final void insertHighScore(char[] value, int key)
    {
        int i = 0;
        int index = -1;
        if (value == null || value.length == 0)
            value = "DEFAULT".toCharArray();

    keys: 
        {
            for (i = 0; i < keys.length; i++)
            {
                // A new key goes before the first strictly smaller one, so ties rank after
                // existing scores: keys 50,30,10 plus 30 become 50,30,30 with index 2; a key above
                // no entry is not stored or saved.
                if (key <= keys[i])
                    continue;
                System.arraycopy(values, i, values, i + 1, values.length - i - 1);
                System.arraycopy(keys,   i, keys,   i + 1, keys.length   - i - 1);
                values[i] = value;
                keys[i]   = key;
                index = i;
                break keys;
            }
        }

        lastIndex = index;

        if (lastIndex != -1)
        {
            saveSlotA(-1);
        }
    }

    public final void setKeys(int[] keys)
    {
        this.keys = keys;
        lastIndex = -1;
    }
}
