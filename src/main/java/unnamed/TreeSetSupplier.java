/*
 * Gives Gson a new, empty, naturally ordered TreeSet on each construct call.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeSet;

public final class TreeSetSupplier
implements ObjectConstructor<Object> {
    @Override
    public Object construct() {
        return new TreeSet<>();
    }
}
