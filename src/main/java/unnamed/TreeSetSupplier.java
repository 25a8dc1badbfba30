package unnamed;

import java.util.TreeSet;

public final class TreeSetSupplier
implements Supplier<Object> {
    /**
     * Each call returns a new empty TreeSet. Elements need natural ordering, or adding them
     * throws.
     */
    @Override
    public Object construct() {
        return new TreeSet<>();
    }
}
