package unnamed;

import android.os.Trace;

public final class TraceHelper {

    /**
     * Calls are forwarded with cookie first; a begin and its end pair up only when both pass the
     * same name and cookie.
     */
    public static void beginAsyncSection(String methodName, int cookie) {
        AsyncTraceSections.begin(cookie, methodName);
    }

    public static void endAsyncSection(String methodName, int cookie) {
        AsyncTraceSections.end(cookie, methodName);
    }

    public static void setCounter(String counterName, int counterValue) {
        Trace.setCounter(counterName, counterValue);
    }

}
