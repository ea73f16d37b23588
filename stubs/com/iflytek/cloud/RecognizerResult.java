// Stand-in for the speech recognition SDK's result (the SDK cannot be had): the JSON text of one
// part of a dictation.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
