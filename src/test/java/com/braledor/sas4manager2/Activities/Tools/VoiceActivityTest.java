/*
 * Robolectric test of the voice screen. It grants microphone permission and registers a
 * recognition service, then feeds a recognition result for an activate command on user 1. It
 * checks the shown text, the spoken reply and the activation screen started with activate_balance.
 * Running that activation to RESULT_OK and handing the result back makes the voice screen speak
 * the success message.
 */
package com.braledor.sas4manager2.Activities.Tools;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.braledor.sas4manager2.Activities.UserService.ActivateActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VoiceActivityTest extends ScreenTest {

    @Test
    public void theSpokenActivateCommandActivatesTheUserAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.serviceInfo = new ServiceInfo();
        recogniser.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        recogniser.serviceInfo.name = "RecognitionService";
        // SpeechRecognizer looks for a service answering RecognitionService.SERVICE_INTERFACE, so
        // registering one makes recognition available in the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
        VoiceActivity activity = open(VoiceActivity.class);

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("تفعيل 1")));
        // triggerOnResults delivers the bundle to the listener the activity set on the latest
        // recognizer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("تفعيل 1", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The reply echoes the command with a prefix before the activation screen runs.
        assertEquals("جارى تفعيل 1", speech.getLastSpokenText());

        ShadowActivity.IntentForResult activate = shadowOf(activity).getNextStartedActivityForResult();
        // The number after the command becomes the id extra, and activate_balance is passed as the
        // string true.
        assertEquals("1", activate.intent.getStringExtra("id"));
        assertEquals("true", activate.intent.getStringExtra("activate_balance"));
        ActivateActivity activation = Robolectric.buildActivity(ActivateActivity.class, activate.intent).setup().get();
        // activate_balance makes the activation screen finish by itself once the server answers,
        // without a confirmation.
        idleUntil(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // The activities are built separately, so the activation result is routed back to the
        // voice screen by hand.
        shadowOf(activity).receiveResult(activate.intent, Activity.RESULT_OK, null);
        assertEquals("Activating User has been done successfully", speech.getLastSpokenText());
    }
}
