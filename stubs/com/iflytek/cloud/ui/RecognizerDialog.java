// Stand-in for the speech recognition SDK's listening dialog (the SDK and its engine cannot be
// had): with no recognition engine, showing it reports that error to the listener (later, on the
// main thread, as the SDK's dialog does).
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RecognizerDialogListener shown = listener;
        if (shown != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shown.onError(new SpeechError(SpeechRecognizer.ERROR_ENGINE_NOT_INSTALLED, "语音识别不可用"));
                }
            });
        }
    }
}
