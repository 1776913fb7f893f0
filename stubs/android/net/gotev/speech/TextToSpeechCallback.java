// Stand-in for gotev's Android Speech library (not served by any registry here): what speaking a text calls back.
package net.gotev.speech;

public interface TextToSpeechCallback {
    void onStart();

    void onCompleted();

    void onError();
}
