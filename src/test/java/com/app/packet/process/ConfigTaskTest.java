/*
 * Feeds ConfigTask a hand-built result IQ in the config namespace and checks that Configure then
 * reports the duration and version from its XML. UserServ.isinitconfig is a static flag, so it is
 * forced to false for the call and restored in finally; that keeps this test from changing it for
 * other tests in the same JVM.
 */
package com.app.packet.process;

import static org.junit.Assert.assertEquals;

import com.app.core.CommonIQ;
import com.app.core.Configure;
import com.app.core.UserServ;

import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config IQ's reply after login: its values are kept under config_<tag>, where Configure reads them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {

    @Test
    public void serverConfigIsKept() {
        boolean before = UserServ.isinitconfig;
        try {
            UserServ.isinitconfig = false;
            IQ reply = new CommonIQ("com:youxuetong:config", "<config><duration>30000</duration><version>3</version></config>");
            // The reply is marked RESULT, as a server's answer to the config query would be.
            reply.setType(IQ.Type.RESULT);
            ConfigTask.getInstance().processPacket(reply);
            assertEquals("30000", Configure.getMaxDurationTime());
            assertEquals("3", Configure.getConfigVer());
        } finally {
            UserServ.isinitconfig = before;
        }
    }
}
