package com.braledor.sas4manager2;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.braledor.sas4manager2.Services.ApiUtils;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SubscriberServer;
import server.VendorServer;

/** A screen test: both stand-ins running, the admin logged in behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected SubscriberServer server;
    protected VendorServer vendor;

    @Before
    public void startServers() throws Exception {
        server = SubscriberServer.start(0);
        vendor = TestSupport.startVendor();
        TestSupport.loginAs(server, "admin", "admin123");
    }

    @After
    public void stopServers() throws ReflectiveOperationException, InterruptedException {
        TestSupport.settle();
        server.stop();
        vendor.stop();
        ApiUtils.PAYLOAD_MAP.clear();
        // FileProvider keeps each authority's roots (this test's app folders) for good; the next test has others
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Picasso's instance is static and holds the Application it was built on; the next test's Application builds its own
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso used = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (used != null) used.shutdown();
    }

    /** Starts a screen with the extras its caller in the app puts (pairs of name and value). */
    protected <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) value);
            else if (value instanceof Float) intent.putExtra((String) extras[i], (Float) value);
            else intent.putExtra((String) extras[i], (String) value);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
