/*
 * Holds a view, a map of values captured for it, and a list of transitions. Equality compares the
 * view by identity together with the values map, and the transitions list plays no part in
 * equality or hashing.
 */
package unnamed;

import android.transition.Transition;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TransitionValues {

    @Deprecated
    public TransitionValues() {
    }

    public View view;
    public final Map<String, Object> values = new HashMap();
    public final ArrayList<Transition> transitions = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransitionValues)) {
            return false;
        }
        return this.view == ((TransitionValues) obj).view && this.values.equals(((TransitionValues) obj).values);
    }

    @Override
    public int hashCode() {
        // Dereferences view, so both this method and toString, which calls it, throw
        // NullPointerException while view is null. That is the state left by the no-argument
        // constructor.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    public String toString() {
        String str = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        String m = str + "    view = " + this.view + "\n" + "    values:";
        // Appends one indented "key: value" line per map entry, in the HashMap's iteration order.
        for (String str2 : this.values.keySet()) {
            m = m + "    " + str2 + ": " + this.values.get(str2) + "\n";
        }
        return m;
    }

    public TransitionValues(View view) {
        this.view = view;
    }
}
