// Stand-in for the speech recognition SDK's init listener (the SDK cannot be had): told once
// whether the recognizer could start (0) or not (an error code).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
