/*
 * Immutable value type whose implementation and builder AutoValue generates from the abstract
 * accessors. It holds a backend name, extras bytes and a priority.
 */
package unnamed;

import android.util.Base64;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TransportContext {

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract TransportContext build();

        public abstract Builder setBackendName(String backendName);

        public abstract Builder setExtras(byte[] extras);

        public abstract Builder setPriority(Priority priority);
    }

    public static Builder builder() {
        // New builders start at Priority.DEFAULT, so callers that never set a priority still get a
        // valid value.
        return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
    }

    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public TransportContext withPriority(Priority priority) {
        // Builds a fresh copy with the same name and extras and only the priority replaced; this
        // instance is unchanged.
        return builder().setBackendName(getBackendName()).setPriority(priority).setExtras(getExtras()).build();
    }

    @Override
    public final String toString() {
        Object[] args = new Object[3];
        args[0] = getBackendName();
        args[1] = getPriority();
        // Base64 flag 2 is NO_WRAP, which keeps the encoded extras on one line; null extras print
        // as an empty string.
        args[2] = getExtras() == null ? "" : Base64.encodeToString(getExtras(), 2);
        return String.format("TransportContext(%s, %s, %s)", args);
    }
}
