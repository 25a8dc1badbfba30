/*
 * Disposable around a Future, kept in an atomic reference so that dispose cancels it at most once.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class FutureDisposable extends AtomicReference<Future<?>> implements Disposable {
    private static final long serialVersionUID = 6545242830671168775L;
    public final boolean allowInterrupt;

    public FutureDisposable(Future<?> future, boolean allowInterrupt) {
        super(future);
        this.allowInterrupt = allowInterrupt;
    }

    @Override
    public void dispose() {
        // getAndSet(null) lets only one caller receive the future, so cancel runs once and later
        // calls see null.
        Future<?> f = getAndSet(null);
        if (f != null) {
            f.cancel(this.allowInterrupt);
        }
    }

    @Override
    public boolean isDisposed() {
        Future<?> f = get();
        // Also counts as disposed once the future has finished by itself.
        return f == null || f.isDone();
    }
}
