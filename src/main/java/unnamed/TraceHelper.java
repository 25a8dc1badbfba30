package unnamed;

import android.os.Trace;

public final class TraceHelper {

    /**
     * A begin and its end pair up only when both pass the same name and cookie.
     */
    public static void beginAsyncSection(String methodName, int cookie) {
        Trace.beginAsyncSection(methodName, cookie);
    }

    public static void endAsyncSection(String methodName, int cookie) {
        Trace.endAsyncSection(methodName, cookie);
    }

    public static void setCounter(String counterName, int counterValue) {
        Trace.setCounter(counterName, counterValue);
    }

}
