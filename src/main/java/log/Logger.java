package log;

import android.util.Log;

/**
 * Writes the library's messages to Android's log.
 */
public class Logger {

    private static final String TAG = "PaymentWebClient";

    public static void log(String message) {
        Log.d(TAG, message);
    }

}
