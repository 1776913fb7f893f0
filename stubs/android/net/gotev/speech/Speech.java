// Stand-in for gotev's Android Speech library (not served by any registry here): hands on to Android's
// SpeechRecognizer (listening, partial and final results) and TextToSpeech (say). Written from the app's uses.
package net.gotev.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import net.gotev.speech.ui.SpeechProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one shared instance that wraps Android's SpeechRecognizer for one-shot listening and
 * TextToSpeech for queued speech. init shuts down any earlier instance first, and getInstance
 * throws until init has run. Each say gets the id "utterance" plus a running count, and a callback
 * given with it is kept under that id until the engine reports the utterance done or failed.
 */
public class Speech {

    private static Speech instance;

    private final Context context;
    private final String callingPackage;
    private final TextToSpeech textToSpeech;
    private final Map<String, TextToSpeechCallback> callbacks = new ConcurrentHashMap<>();
    private SpeechRecognizer recognizer;
    private Locale locale = Locale.getDefault();
    private boolean listening;
    private int utterances;

    private Speech(Context context, String callingPackage) {
        this.context = context;
        this.callingPackage = callingPackage;
        textToSpeech = new TextToSpeech(context, status -> textToSpeech().setLanguage(locale));
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                TextToSpeechCallback callback = callbacks.get(id);
                if (callback != null) callback.onStart();
            }

            @Override
            public void onDone(String id) {
                TextToSpeechCallback callback = callbacks.remove(id);
                if (callback != null) callback.onCompleted();
            }

            @Override
            public void onError(String id) {
                TextToSpeechCallback callback = callbacks.remove(id);
                if (callback != null) callback.onError();
            }
        });
    }

    private TextToSpeech textToSpeech() {
        return textToSpeech;
    }

    /** Starts the speech services (again, after shutdown) for the app of that package. */
    public static Speech init(Context context, String callingPackage) {
        if (instance != null) instance.shutdown();
        instance = new Speech(context, callingPackage);
        return instance;
    }

    public static Speech getInstance() {
        if (instance == null) throw new IllegalStateException("Speech recognition has not been initialized! call init method first!");
        return instance;
    }

    /** The language listened to and spoken. */
    public Speech setLocale(Locale locale) {
        this.locale = locale;
        textToSpeech.setLanguage(locale);
        return this;
    }

    public boolean isListening() {
        return listening;
    }

    /** Listens once; the delegate gets the partial results and then the text, the progress view the loudness. */
    public void startListening(SpeechProgressView progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) throw new SpeechRecognitionNotAvailable();
        if (recognizer != null) recognizer.destroy();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                delegate.onStartOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (progressView != null) progressView.onRmsChanged(rmsdB);
                delegate.onSpeechRmsChanged(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                listening = false;
                delegate.onSpeechResult("");
            }

            @Override
            public void onResults(Bundle results) {
                listening = false;
                List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                delegate.onSpeechResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                List<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) delegate.onSpeechPartialResults(new ArrayList<>(texts));
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag())
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
        recognizer.startListening(intent);
        listening = true;
    }

    public void stopListening() {
        if (recognizer != null) recognizer.stopListening();
        listening = false;
    }

    public void say(String message) {
        say(message, null);
    }

    public void say(String message, TextToSpeechCallback callback) {
        String id = "utterance" + (++utterances);
        if (callback != null) callbacks.put(id, callback);
        textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, id);
    }

    public void stopTextToSpeech() {
        textToSpeech.stop();
    }

    /** Frees the recogniser and the speech engine; init starts them again. */
    public void shutdown() {
        if (recognizer != null) recognizer.destroy();
        recognizer = null;
        listening = false;
        textToSpeech.shutdown();
        if (instance == this) instance = null;
    }
}
