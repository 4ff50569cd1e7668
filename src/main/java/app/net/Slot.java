package app.net;

/**
 * Holds one value, either in its own field or, when owner is set, as element index of owner.items;
 * get and set use whichever storage owner selects.
 */
public final class Slot {

    public ValueArray owner;
    public int index;
    public Object value;

    public final Object get() {
        if (this.owner == null) {
            return this.value;
        }
        return this.owner.items[this.index];
    }

    public final void set(final Object newValue) {
        if (this.owner == null) {
            this.value = newValue;
        } else {
            this.owner.items[this.index] = newValue;
        }
    }
}
