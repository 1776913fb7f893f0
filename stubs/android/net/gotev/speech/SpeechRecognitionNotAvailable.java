// Stand-in for gotev's Android Speech library (not served by any registry here): the device has no speech recogniser.
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {
    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }
}
