/*
 * Puts the shadow ConnectivityManager into a Wi-Fi-only state, with no mobile network info and a
 * connected Wi-Fi network. It then runs the service's NetWorkTask once on the test thread and
 * checks that the connect-state callback received exactly one true.
 */
package com.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkDetecterServiceTest {

    /** A device without a mobile radio (a Wi-Fi tablet) is online while its Wi-Fi is. */
    @Test
    public void wifiOnlyDeviceIsOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry for the mobile type is what the task must handle on a device without a
        // radio.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetWorkDetecterService service = Robolectric.setupService(NetWorkDetecterService.class);
        final List<Boolean> states = new ArrayList<Boolean>();
        // The callback only records each reported state, so both the count and the values can be
        // checked.
        service.setOnGetConnectState(connect -> states.add(connect));

        // run is called directly on this thread, so the single callback is recorded before the
        // assertion runs.
        service.new NetWorkTask(app).run();

        // Comparing the printed list also fails if the callback fired twice or reported false.
        assertEquals("[true]", states.toString());
    }
}
