/*
 * Checks that FaceConvertUtil.replaceFace2Img returns text unchanged, in its original order, when
 * its square brackets are unmatched or nested and enclose no face name.
 */
package com.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceConvertUtilTest {

    /** Text with brackets that are no faces comes back as it was, in its order. */
    @Test
    public void bracketsThatAreNoFacesKeepTheirPlace() {
        assertEquals("a[b[c]d", FaceConvertUtil.replaceFace2Img("a[b[c]d"));
        assertEquals("[a]b]c", FaceConvertUtil.replaceFace2Img("[a]b]c"));
    }
}
