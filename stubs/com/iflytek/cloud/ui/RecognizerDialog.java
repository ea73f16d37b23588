// Stand-in for the speech recognition SDK's listening dialog (the SDK and its engine cannot be
// had): with no recognition engine, showing it reports that error to the listener.
package com.iflytek.cloud.ui;

import android.content.Context;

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
        if (listener != null) {
            listener.onError(new SpeechError(SpeechRecognizer.ERROR_ENGINE_NOT_INSTALLED, "语音识别不可用"));
        }
    }
}
