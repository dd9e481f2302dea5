/*
 * Robolectric tests that drive an avatar upload end to end, from the profile editor's first row
 * and from the avatar screen a login leads to when the account has no head. Each test opens the
 * "PhotoObtainDialog" sheet and chooses a local photo. It answers the gallery request with a JPEG
 * written by photo, then answers the crop request by writing another JPEG where the crop intent
 * asked for its output, and waits for the success toast. head reads the account's head from the
 * StandIn store, so the tests can check that the server really changed it.
 */
package com.app.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.activity.setting.SettingsTab;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The avatar (settings tab, edit profile): a picked and cropped photo is uploaded and becomes the account's head. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void croppedPhotoBecomesTheHead() throws Exception {
        // External storage is marked mounted before any screen is built, so code that checks the
        // storage state sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        // The head is taken before the upload, so the final assertNotEquals proves the upload
        // replaced it. It is null when no account has this phone.
        String before = head("13800000002");
        Intent edit = SettingsTab.click(main, R.id.setting_set);
        assertEquals(ProfileEditNewActivity.class.getName(), edit.getComponent().getClassName());
        ProfileEditNewActivity profile = Robolectric.buildActivity(ProfileEditNewActivity.class, edit).setup().get();
        ((ListView) profile.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The sheet appears after the row click, so the lookup by tag is polled until the fragment
        // exists.
        DialogFragment sheet = StartSession.await(() -> (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("PhotoObtainDialog"));
        sheet.requireView().findViewById(R.id.btnChooseFromLocal).performClick();
        // The local button started an activity for result; its intent is kept so that exactly that
        // request can be answered.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery answer is RESULT_OK with a file Uri to a fresh 64×64 JPEG in the cache
        // directory.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(profile.getCacheDir(), "picked.jpg")))));
        // Accepting the picked photo makes the profile start a second request for result, the
        // crop.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // No cropper runs here, and the crop answer below carries no intent, so the cropped image
        // has to be written beforehand at the path the crop intent named in EXTRA_OUTPUT.
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload ends asynchronously, so the toast is awaited before it is asserted.
        StartSession.awaitToast("头像修改成功");
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, head("13800000002"));
    }

    @Test
    public void firstLoginWithoutHeadAsksForOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = "13800000011";                                   // the seed's account with no avatar yet
        // The login returns the intent of the screen that comes next; for an account with no head
        // it must be AvatarEditAcitvity rather than the main screen.
        Intent next = StartSession.login(phone, "123456");
        assertEquals(AvatarEditAcitvity.class.getName(), next.getComponent().getClassName());
        AvatarEditAcitvity edit = Robolectric.buildActivity(AvatarEditAcitvity.class, next).setup().get();
        // leaving is refused until a head is uploaded
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals(edit.getString(R.string.please_avatar), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        // Tapping the header image opens the same photo sheet as the profile row does.
        edit.findViewById(R.id.imageViewHeader).performClick();
        DialogFragment sheet = StartSession.await(() -> (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("PhotoObtainDialog"));
        sheet.requireView().findViewById(R.id.btnChooseFromLocal).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(edit.getCacheDir(), "first.jpg")))));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        StartSession.awaitToast("头像修改成功");
        // head gives "" when the account has no head field, so a non-empty value shows the upload
        // reached the server.
        assertTrue(!head(phone).isEmpty());
        edit.findViewById(R.id.btnOk).performClick();
        // Once a head exists the same OK button succeeds: it starts the main activity and finishes
        // this screen.
        assertEquals(AppMainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /**
     * Creates the parent directories first, because the crop output path may sit in a directory
     * that does not exist yet. It then writes a blank 64×64 ARGB_8888 bitmap as a JPEG at quality
     * 90 and returns the same file, so a call can sit inline inside Uri.fromFile.
     */
    private static File photo(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Fetches the whole store from StandIn and scans its accounts for the phone. It returns that
     * account's head, "" when the account has no head field, and null when no account matches.
     */
    private static String head(String phone) throws Exception {
        for (JsonElement a : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("accounts")) {
            if (phone.equals(a.getAsJsonObject().get("phone").getAsString())) {
                return a.getAsJsonObject().has("head") ? a.getAsJsonObject().get("head").getAsString() : "";
            }
        }
        return null;
    }
}
