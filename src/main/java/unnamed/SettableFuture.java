package unnamed;

import java.util.Objects;

/**
 * A future whose result is completed explicitly through its setters.
 */
public final class SettableFuture<V> extends BaseFuture<V> {

    /**
     * Creates a new {@code SettableFuture} in the default state.
     */
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<V>();
    }

    /**
     * Completes this future with the given value; {@code null} is stored as a sentinel.
     *
     * @return {@code true} if the value was set, {@code false} if this future was already set
     */
    public boolean set(V value) {
        // A null value field means the future has not been set yet. A null result therefore has to
        // be stored as NULL_VALUE.
        Object valueToSet = value == null ? BaseFuture.NULL_VALUE : value;
        // Only the first completion wins. Later calls return false, even if they pass the same
        // value.
        if (BaseFuture.STATE_HELPER.casValue(this, null, valueToSet)) {
            BaseFuture.complete(this);
            return true;
        }
        return false;
    }

    /**
     * Completes this future with the given failure.
     *
     * @return {@code true} if the failure was set, {@code false} if this future was already set
     */
    public boolean setException(Throwable throwable) {
        Object valueToSet = new Failure(Objects.requireNonNull(throwable));
        if (BaseFuture.STATE_HELPER.casValue(this, null, valueToSet)) {
            BaseFuture.complete(this);
            return true;
        }
        return false;
    }

    /**
     * Completes this future with the outcome of the given future. If the given future is not
     * done yet, this future follows it once it completes. If this future was already cancelled,
     * the given future is cancelled as well.
     *
     * @return This method returns {@code true} if the state of this future was set successfully
     *     It will return {@code false} otherwise.
     */
    public boolean setFuture(CallbackFuture<? extends V> future) {
        // A null future fails here with NullPointerException, before any state changes.
        future.getClass(); 
        Object localValue = this.value;
        if (localValue == null) {
            if (future.isDone()) {
                // An already finished future has its outcome copied at once, and no listener is
                // registered.
                Object obj = BaseFuture.getFutureValue(future);
                if (BaseFuture.STATE_HELPER.casValue(this, null, obj)) {
                    BaseFuture.complete(this);
                    return true;
                }
                return false;
            }
            // Storing the listener as the value marks this future as set, so other setters now
            // fail. The listener completes it once the given future finishes.
            ForwardingListener valueToSet = new BaseFuture.ForwardingListener<>(this, future);

            if (BaseFuture.STATE_HELPER.casValue(this, null, valueToSet)) {
                try {
                    // If registration throws, the listener is swapped for a Failure. The swap only
                    // happens if the listener is still the stored value.
                    future.addListener(valueToSet, SameThreadExecutor.INSTANCE);
                } catch (Throwable t) {
                    Failure failure;
                    try {
                        failure = new Failure(t);
                    } catch (Throwable t2) {
                        // Used when building a Failure for the error itself throws.
                        failure = Failure.FALLBACK_INSTANCE;
                    }
                    BaseFuture.STATE_HELPER.casValue(this, valueToSet, failure);
                }
                // Returns true even when registration failed, because the state was already taken
                // by the listener.
                return true;
            }
            // Lost the race, so read the value again to see whether it is a cancellation.
            localValue = this.value;
        }
        // Only a cancellation is passed on to the given future. Any other existing value leaves
        // that future alone.
        if (localValue instanceof Cancellation) {
            future.cancel(((Cancellation) localValue).mayInterrupt);
        }
        return false;
    }
}
