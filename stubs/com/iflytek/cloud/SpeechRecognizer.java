// Stand-in for the speech recognition SDK's recognizer (the SDK and its engine cannot be had):
// keeps the parameters the screen sets; creating it tells the init listener (later, on the main
// thread, as the SDK does) that it started (0). That this build has no recognition engine is
// reported by the listening dialog (RecognizerDialog) when it is shown.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** The error code of the listening dialog: no recognition engine installed. */
    public static final int ERROR_ENGINE_NOT_INSTALLED = 21001;

    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** A null key "params" or a null value clears (all) parameters. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }
}
