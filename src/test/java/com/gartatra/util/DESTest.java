/*
 * Pins DES.encryptDES to a fixed openssl vector and checks that decryptDES reverses it. It also
 * round-trips a JSON string through EncryptUtil.encode and decode. Decrypting with another key
 * must not give the text back.
 */
package com.gartatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.app.util.encryption.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESTest {

    /** Vector from openssl: enc -des-cbc -K 4348414e47454d45 -iv 4348414e47454d45 | base64 ("CHANGEME" as key and IV). */
    @Test
    public void encryptsAsDesCbcWithTheKeyAsIvAndDecryptsBack() {
        assertEquals("32PW/URWT3fj+/dQD+SMXwAMYkRaiFsX", DES.encryptDES("hello youxuetong", "CHANGEME"));
        assertEquals("hello youxuetong", DES.decryptDES("32PW/URWT3fj+/dQD+SMXwAMYkRaiFsX", "CHANGEME"));

        String json = "{'roleId':'42','text':'作业已布置'}";
        // EncryptUtil is only round-tripped, so its cipher and output text are not fixed by this
        // test.
        assertEquals(json, EncryptUtil.decode(EncryptUtil.encode(json)));
        assertNotEquals(json, DES.decryptDES(DES.encryptDES(json, "CHANGEME"), "OTHERKEY"));
    }
}
