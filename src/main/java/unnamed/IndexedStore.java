/*
 * Pairs an object array, sized by the int constructor, with an int array that neither constructor
 * sets.
 */
package unnamed;

public abstract class IndexedStore
{
    public Object[] objects;
    public int[] ints;
    
    public IndexedStore() {
    }
    
    public IndexedStore(final int n) {
        this.objects = new Object[n];
    }
}
