/*
 * Forwards a failure lookup to the source's own fast-path method and returns its result.
 */
package unnamed;

public final class FailureHelper {
    public static Throwable tryInternalFastPathGetFailure(FailureSource failureSource) {
        return failureSource.tryInternalFastPathGetFailure();
    }
}
