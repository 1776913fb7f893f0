// Stand-in for gotev's Android Speech library (not served by any registry here): what the recognition calls back.
package net.gotev.speech;

import java.util.List;

public interface SpeechDelegate {
    void onStartOfSpeech();

    void onSpeechRmsChanged(float value);

    void onSpeechPartialResults(List<String> results);

    /** The recognised text ("" when nothing was recognised). */
    void onSpeechResult(String result);
}
