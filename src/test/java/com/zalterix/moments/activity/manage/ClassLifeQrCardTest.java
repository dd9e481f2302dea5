/*
 * Opens ClassChangeQRCardActivity for one class, id and code 11, passed in a serialized list, and
 * checks the card two ways: by decoding the QR bitmap with ZXing, and by pressing share and
 * reading the chooser intent. openCard logs in, builds the bundle, makes the activity visible and
 * drains the main looper so the image is set before either test reads it.
 */
package com.zalterix.moments.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalterix.moments.ClassLifeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The class QR card encodes the change-class address of the class, which the change-class scanner accepts. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeQrCardTest {
    @Test
    public void qrCardCarriesTheChangeClassAddress() throws Exception {
        ClassChangeQRCardActivity card = openCard();
        ImageView qr = (ImageView) card.findViewById(R.id.img_qr);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One ARGB int per pixel; getPixels below uses the bitmap width as the row stride, so rows
        // sit back to back in this buffer.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the luminance of the pixels; if no code is found, decode throws and the test
        // fails there.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.contains("student/changebegin.do?classId="));
        // lastIndexOf(100) finds the last character whose code is 100, and +2 skips that character
        // and the one after it; what remains must be exactly 11, the class code.
        assertEquals("11", text.substring(text.lastIndexOf(100) + 2));   // what ResetGradeClassActivity takes from a scan
    }

    /** Sharing the card uploads a picture of it and hands the uploaded picture to the share sheet. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sharedCardGoesToTheShareSheet() throws Exception {
        ClassChangeQRCardActivity card = openCard();
        card.findViewById(R.id.btn_share).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        com.app.activity.chat.MessagingSessions.waitFor(() -> org.robolectric.Shadows.shadowOf(card).peekNextStartedActivity() != null);
        Intent chooser = org.robolectric.Shadows.shadowOf(card).getNextStartedActivity();
        assertTrue("no share sheet", chooser != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, and its text carries the
        // share message.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The .jpg name in the text is the picture the share step uploaded.
        assertTrue(text, text.contains("扫描二维码加入该班级") && text.contains(".jpg"));
    }

    /** The teacher opens the QR card of her class 一年级1班 (id and code 11). */
    private static ClassChangeQRCardActivity openCard() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        MyClass c = new MyClass();
        c.setId(11);
        c.setName("一年级1班");
        c.setCode("11");
        ArrayList<MyClass> classes = new ArrayList<>();
        classes.add(c);
        Bundle b = new Bundle();
        // The activity reads its classes from the itemClassQrList extra, here a one-element list.
        b.putSerializable("itemClassQrList", classes);
        Intent open = new Intent(MyApplication.getInstance(), ClassChangeQRCardActivity.class).putExtras(b);
        // visible() attaches the window so that views lay out and draw before the QR image is
        // read.
        ClassChangeQRCardActivity card = Robolectric.buildActivity(ClassChangeQRCardActivity.class, open).setup().visible().get();
        // Runs the tasks posted to the main looper during setup, so the card is ready when
        // openCard returns.
        ShadowLooper.idleMainLooper();
        return card;
    }
}
