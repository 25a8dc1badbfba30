/*
 * Runs an array of completable sources one after another, subscribing to the next only when the
 * previous completes, and completes downstream after the last. One observer drives the sequence
 * and receives every source's signals. Its atomic counter serves as a work-in-progress guard, so
 * synchronous completions loop rather than recurse.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class CompletableConcatArray
extends Completable {
    public final CompletableSource[] sources;

    public CompletableConcatArray(CompletableSource[] completableSourceArray) {
        this.sources = completableSourceArray;
    }

    @Override
    public void subscribeActual(CompletableObserver completableObserver) {
        ConcatObserver parent = new ConcatObserver(completableObserver, this.sources);
        completableObserver.onSubscribe(parent.disposables);
        parent.drain();
    }

    public static final class ConcatObserver
    extends AtomicInteger
    implements CompletableObserver {
        private static final long serialVersionUID = -7965400327305809232L;
        public final CompletableObserver downstream;
        public int index;
        public final SequentialDisposable disposables;
        public final CompletableSource[] sources;

        public ConcatObserver(CompletableObserver completableObserver, CompletableSource[] completableSourceArray) {
            this.downstream = completableObserver;
            this.sources = completableSourceArray;
            this.disposables = new SequentialDisposable();
        }

        public final void drain() {
            SequentialDisposable sequentialDisposable = this.disposables;
            if (sequentialDisposable.isDisposed()) {
                return;
            }
            // Only the call that lifts the counter from zero runs the loop; a completion arriving
            // mid-subscribe just bumps the counter, and the while check then runs another round.
            if (this.getAndIncrement() != 0) {
                return;
            }
            do {
                if (sequentialDisposable.isDisposed()) {
                    return;
                }
                int n = this.index;
                this.index = n + 1;
                CompletableSource[] completableSourceArray = this.sources;
                // With two sources, rounds use indices 0 and 1, and the third round sees 2 equal
                // to length; an empty array completes on the first round.
                if (n == completableSourceArray.length) {
                    this.downstream.onComplete();
                    return;
                }
                completableSourceArray[n].subscribe(this);
            } while (this.decrementAndGet() != 0);
        }

        @Override
        public void onComplete() {
            this.drain();
        }

        @Override
        public void onError(Throwable throwable) {
            // No further drain happens after an error, so later sources are never subscribed.
            this.downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.disposables.replace(disposable);
        }
    }
}
