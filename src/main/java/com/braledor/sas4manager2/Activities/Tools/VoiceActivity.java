/*
 * Runs Arabic speech recognition and turns a spoken activation command into a launch of
 * ActivateActivity. onCreate initialises the shared Speech singleton and at once calls
 * onButtonClick. That method toggles listening and requests the audio permission when it is
 * missing. Both the direct check and a granted permission result lead to
 * onRecordAudioPermissionGranted, which starts listening. Partial results stream into the text
 * view, onSpeechResult parses the final result, and a successful activation reported through
 * onActivityResult is announced aloud.
 */
package com.braledor.sas4manager2.Activities.Tools;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braledor.sas4manager2.Activities.UserService.ActivateActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

import java.util.List;
import java.util.Locale;

import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.SpeechRecognitionNotAvailable;
import net.gotev.speech.TextToSpeechCallback;
import net.gotev.speech.ui.SpeechProgressView;

public class VoiceActivity extends BaseActivity implements SpeechDelegate {
    /**
     * This request code lets onRequestPermissionsResult tell the microphone request apart from
     * other requests.
     */
    private final int PERMISSIONS_REQUEST = 1;

    private ImageView button;
    private LinearLayout linearLayout;
    private SpeechProgressView progress;
    private TextView text;
    private EditText textToSpeech;
    private Button speak;
    /**
     * Request code for the activation screen; onActivityResult speaks the success message only
     * when this code comes back with RESULT_OK.
     */
    public static int REQUEST_ACTIVE = 200;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.activity_voice);

        Locale locale = new Locale("ar");
        // Speech.init must come before every Speech.getInstance() call in this class, including
        // setLocale on the next line.
        Speech.init(this, getPackageName());
        Speech.getInstance().setLocale(locale);

        linearLayout = findViewById(R.id.linearLayout);
        button = findViewById(R.id.button);
        text = findViewById(R.id.text);
        progress = findViewById(R.id.progress);

        // Colours for the animated bars of the progress view, set before listening starts.
        final int[] colors = {
                ContextCompat.getColor(this, android.R.color.black),
                ContextCompat.getColor(this, android.R.color.darker_gray),
                ContextCompat.getColor(this, android.R.color.black),
                ContextCompat.getColor(this, android.R.color.holo_orange_dark),
                ContextCompat.getColor(this, android.R.color.holo_red_dark)
        };

        progress.setColors(colors);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
        // Starts listening, or asks for permission, as soon as the screen opens, without waiting
        // for a tap.
        onButtonClick();
    }

    private void onButtonClick() {
        // The same button both starts and stops recognition: a tap while listening only stops it.
        if (Speech.getInstance().isListening()) {
            Speech.getInstance().stopListening();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) {
                onRecordAudioPermissionGranted();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // An empty grantResults array happens when the request is cancelled, so it is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRecordAudioPermissionGranted();

                } else {
                    Toast.makeText(this, R.string.permission_required, Toast.LENGTH_LONG).show();
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    private void onRecordAudioPermissionGranted() {
        // Hides the button and shows the progress row while listening; onSpeechResult reverses
        // this.
        button.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);

        try {
            // Stops any text-to-speech output that is still playing before the microphone opens.
            Speech.getInstance().stopTextToSpeech();
            Speech.getInstance().startListening(progress, this);

        } catch (SpeechRecognitionNotAvailable exc) {
            showSpeechNotSupportedDialog();

        } catch (GoogleVoiceTypingDisabledException exc) {
            showEnableGoogleVoiceTyping();
        }
    }

    private void showSpeechNotSupportedDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        // Tries the store app through the market: scheme first; if no activity can
                        // handle it, the catch falls back to the web page for the same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.speech_not_available).setCancelable(false).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    private void showEnableGoogleVoiceTyping() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has only a positive button, and its listener does nothing, so the dialog only
        // informs; setCancelable(false) stops back presses and outside taps from closing it.
        builder.setMessage(R.string.enable_google_voice_typing).setCancelable(false).setPositiveButton(R.string.yes, dialogClickListener);
        builder.show();
    }

    @Override
    public void onSpeechRmsChanged(float value) {
    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        // Partial results replace the text rather than adding to it: the view is cleared and
        // refilled with each batch, joined by spaces.
        text.setText("");
        for (String partial : results) {
            text.append(partial + " ");
        }
    }

    @Override
    public void onSpeechResult(String result) {
        button.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        text.setText(result);
        // The text is split on single spaces, and only the first word selects a command; a result
        // whose first word matches no case is only displayed.
        String[] list = result.split(" ");
        switch (list[0]) {
            case "تفعيل":
                // The id is the recognized text with every occurrence of the keyword and every
                // space removed, so the keyword followed by "12 34" gives the id "1234".
                String id = text.getText().toString().replace(list[0], "").replace(" ", "");
                say("جارى تفعيل "+ id);
                Intent intent = new Intent(VoiceActivity.this, ActivateActivity.class);
                intent.putExtra("id", id);
                // The id and the string flag "true" go to ActivateActivity as extras;
                // startActivityForResult lets onActivityResult announce a successful activation.
                intent.putExtra("activate_balance", "true");
                startActivityForResult(intent, REQUEST_ACTIVE);
                break;
        }
    }

    private void say(String message) {
        Speech.getInstance().say(message, new TextToSpeechCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError() {
            }
        });
    }

    private void say_open(String message) {
        Speech.getInstance().say(message);
    }

    @Override
    public void onStartOfSpeech() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Speech singleton when the activity is destroyed; a later VoiceActivity
        // calls Speech.init again in its onCreate.
        Speech.getInstance().shutdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTIVE && resultCode == RESULT_OK) {
            // Unlike say(), this uses the say overload that takes no callback.
            say_open("Activating User has been done successfully");
        }
    }
}
