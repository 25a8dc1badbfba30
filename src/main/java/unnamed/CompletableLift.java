/*
 * Wraps a completable source so that each subscriber is first passed through an operator, whose
 * returned observer is the one actually subscribed to the source.
 */
package unnamed;

public final class CompletableLift
extends Completable {
    public final CompletableOperator operator;
    public final CompletableSource source;

    public CompletableLift(CompletableSource completableSource, CompletableOperator completableOperator) {
        this.source = completableSource;
        this.operator = completableOperator;
    }

    @Override
    public final void subscribeActual(CompletableObserver completableObserver) {
        try {
            CompletableObserver observer = this.operator.apply(completableObserver);
            this.source.subscribe(observer);
            return;
        }
        catch (NullPointerException nullPointerException) {
            throw nullPointerException;
        }
        catch (Throwable throwable) {
            // Null pointer errors reach the caller; the check rethrows fatal errors, and other
            // failures go to the global handler with no signal sent here.
            Exceptions.throwIfFatal(throwable);
            RxPlugins.onError(throwable);
            return;
        }
    }
}
