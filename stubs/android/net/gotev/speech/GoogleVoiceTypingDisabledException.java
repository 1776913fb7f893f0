// Stand-in for gotev's Android Speech library (not served by any registry here): Google voice typing is off. This
// stand-in has no way to read that setting and never throws it; startListening declares it as the library does.
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {
    public GoogleVoiceTypingDisabledException() {
        super("Google voice typing must be enabled");
    }
}
