/*
 * Drives shared-key registration and protected signing requests through the app's URI entry point,
 * with a SharedKeyService answering on the local HTTP server. Each test registers a service by
 * opening its registration URI and confirming the code through callAPI_app.onOK. It then opens
 * signing-request URIs and checks what processData returns: the message for an intact request,
 * null for a tampered one.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.eldelor.wizsign.app.callAPI_app;
import com.eldelor.wizsign.app.uri.URIHandler;
import com.eldelor.wizsign.others.callAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.sharedkey.SharedKeyService;

/** W11: shared-key registration from a URI and a protected signing request; wrong code and forged MAC refused. */
@RunWith(RobolectricTestRunner.class)
public class SharedKeyTest {
    Activity activity;

    /**
     * The device id set here is what registration is expected to report; the first test compares
     * it with svc.deviceId, and READ_PHONE_STATE is granted so the app can read it.
     */
    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        JCEUtil.initProvider();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    URIHandler open(String uri) {
        // Wraps the URI in a VIEW intent, the way an opened link reaches the app, and returns the
        // handler the parser builds from it.
        return callAPI.getInstance().parsingData(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), activity);
    }

    SharedKeyService register(String service, boolean wrongCode) {
        SharedKeyService svc = new SharedKeyService(service);
        StandInServers.handle("/wznet/sharedkey/" + service, svc);
        open(svc.registrationUri("https://" + service + "/wznet/sharedkey/" + service));
        // The wrong code is the real one plus one, wrapped and zero-padded to five digits: "00123"
        // gives "00124" and "99999" gives "00000", so it never equals a five-digit code.
        new callAPI_app().onOK(wrongCode ? String.format("%05d", (Integer.parseInt(svc.code) + 1) % 100000) : svc.code, activity);
        return svc;
    }

    @Test
    public void registersAndReadsProtectedRequest() throws Exception {
        SharedKeyService svc = register("svc-one.example.com", false);
        assertNotNull("registration refused", svc.z);
        assertEquals("358240051111110", svc.deviceId);
        URIHandler h = open(svc.signingRequestUri("pay 1000 won to Hong", "https://svc-one.example.com/done"));
        assertEquals("pay 1000 won to Hong", callAPI.getInstance().processData(h, activity));
    }

    @Test
    public void wrongCodeAndForgedRequestRefused() throws Exception {
        SharedKeyService svc = register("svc-two.example.com", true);
        assertNull(svc.z);
        SharedKeyService good = register("svc-three.example.com", false);
        String uri = good.signingRequestUri("original", "https://svc-three.example.com/done");
        int bar = uri.indexOf('|') + 1;
        // Swaps the character just after the first '|' between '0' and '1' (any other character
        // becomes '0'), e.g. "...|0..." becomes "...|1...", so the request no longer matches its
        // MAC.
        String forged = uri.substring(0, bar) + (uri.charAt(bar) == '0' ? '1' : '0') + uri.substring(bar + 1);
        assertNull(callAPI.getInstance().processData(open(forged), activity));

        // without a device id the registration fails, and the user is told
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        register("svc-four.example.com", false);
        assertEquals("Register Fail..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
