/*
 * Covers class moments end to end: a parent (role 202) posts through SendMomentsActivity, the
 * teacher (role 101) praises, comments and shares in ClassMomentsActivity, a gallery photo is
 * picked and uploaded, and a post is deleted from the main screen's tab. Every outcome is checked
 * against the JSON that StandIn.get returns for /standin/store, through storeHas and likes. row,
 * feed and shows find a moment in a list, the list holding it inside a view tree, and a tile's
 * first pixel; row returns -1 and feed null when nothing matches, which the waits read as not
 * loaded yet.
 */
package com.zalterix.moments.activity.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.entity.ItemMomentsEntity;
import com.zalterix.moments.widget.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Class moments: a parent posts with a theme; the teacher of the class sees it, praises it and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeMomentsTest {
    @Test
    public void postedMomentIsSeenPraisedAndCommentedByTheTeacher() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000002", "123456", "202");
        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class).setup().get();
        TopNavigationBar bar = (TopNavigationBar) send.findViewById(R.id.topNavigationBar);
        // Sending with no theme stops at the first check, so only the theme toast appears.
        bar.getRightButton().performClick();
        assertEquals("请添加主题", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.cv_choose_label).performClick();       // themes: 德育 > 助人为乐
        ListView themes = (ListView) send.findViewById(R.id.list_view_label);
        // The adapter builds the first theme group's row directly, and position 1 of its label
        // grid is clicked.
        View theme = themes.getAdapter().getView(0, null, themes);
        MyGridView labels = (MyGridView) theme.findViewById(R.id.grid_view_label);
        labels.performItemClick(null, 1, 1);
        bar.getRightButton().performClick();
        // With the theme set, the same button now stops at the content check.
        assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.growth_send_content)).setText("今天帮奶奶拖地了");
        bar.getRightButton().performClick();
        // A successful post finishes the activity, which is the signal waited on.
        MessagingSessions.waitFor(send::isFinishing);
        assertTrue(send.isFinishing());
        // The label picked becomes both the title and the tags of the stored moment.
        assertTrue(storeHas("\"title\":\"助人为乐\",\"tags\":\"助人为乐\",\"content\":\"今天帮奶奶拖地了\""));

        // The teacher logs in afterwards, and the feed must show the parent's post from the store
        // written above.
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        ClassMomentsActivity moments = Robolectric.buildActivity(ClassMomentsActivity.class).setup().get();
        ListView list = (ListView) moments.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> row(list, "今天帮奶奶拖地了") >= 0);
        int pos = row(list, "今天帮奶奶拖地了");
        assertTrue(pos >= 0);
        ListAdapter rows = MessagingSessions.rows(list);
        // A fresh row view is built for the found position; its praise, comment and share icons
        // act on that moment.
        View item = rows.getView(pos, null, list);
        item.findViewById(R.id.img_praise).performClick();
        MessagingSessions.waitFor(() -> likes("今天帮奶奶拖地了").contains("{\"roleId\":\"101\",\"roleType\":\"1\"}"));
        // Exactly one like, the teacher's role 101 with role type 1.
        assertEquals("[{\"roleId\":\"101\",\"roleType\":\"1\"}]", likes("今天帮奶奶拖地了"));

        item.findViewById(R.id.img_comment).performClick();
        // Lets the posted tasks of the comment click run so the comment box is shown before text
        // is typed into it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) moments.findViewById(R.id.commentEdit)).setText("真棒，继续加油");
        moments.findViewById(R.id.btn_send).performClick();
        MessagingSessions.waitFor(() -> storeHas("真棒，继续加油"));
        // A comment made straight on the moment is stored with parentId 0 and the teacher's role.
        assertTrue(storeHas("\"parentId\":\"0\",\"roleId\":\"101\",\"roleType\":\"1\",\"content\":\"真棒，继续加油\""));

        item.findViewById(R.id.img_share).performClick();                 // sharing goes to the system share sheet
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Sharing starts a chooser whose wrapped intent must carry the moment's text.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(moments).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent shared = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("今天帮奶奶拖地了"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start command draws
    public void momentWithAPhotoFromTheGalleryUploadsIt() throws Exception {
        // The photo is written into the public DCIM folder before the activity opens, so the
        // gallery can list it.
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A 40 by 30 solid red image lets shows tell the picked photo apart by its pixel (0,0).
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dcim, "spring_trip.png"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.zalterix.moments.ClassLifeSession.login("13800000002", "123456", "202");
        // CAMERA is granted before the activity is built.
        org.robolectric.Shadows.shadowOf((android.app.Application) com.app.core.MyApplication.getInstance())
                .grantPermissions(android.Manifest.permission.CAMERA);
        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class).setup().get();
        // Label 1 of theme group 5 is picked so that the theme check does not block the post.
        ListView themes = (ListView) send.findViewById(R.id.list_view_label);
        ((MyGridView) themes.getAdapter().getView(5, null, themes).findViewById(R.id.grid_view_label)).performItemClick(null, 1, 1);
        MyGridView wall = (MyGridView) send.findViewById(R.id.photo_wall);
        wall.performItemClick(null, 0, 0);                                 // the add tile: action sheet, then the gallery
        // The action sheet item is picked by its text 打开相册, which opens the gallery dialog.
        com.zalterix.moments.ClassLifeSession.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "打开相册");
        android.app.AlertDialog gallery = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Row 0 of the gallery list is selected, then the positive button confirms the pick.
        gallery.getListView().performItemClick(null, 0, 0);
        gallery.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, wall.getAdapter().getCount());                      // the photo and the add tile
        android.widget.ImageView tile = (android.widget.ImageView) wall.getAdapter().getView(0, null, wall).findViewById(R.id.photo);
        // Waits until the tile's drawable is a bitmap whose first pixel is red.
        MessagingSessions.waitFor(() -> shows(tile, android.graphics.Color.RED));
        assertTrue(shows(tile, android.graphics.Color.RED));                // the picked photo itself, not the placeholder

        ((EditText) send.findViewById(R.id.growth_send_content)).setText("春游合影");
        ((TopNavigationBar) send.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        MessagingSessions.waitFor(() -> storeHas("春游合影"));
        // The newest moment is the last element of the stored moments array.
        org.json.JSONArray moments = new org.json.JSONObject(StandIn.get("/standin/store")).getJSONArray("moments");
        org.json.JSONObject posted = moments.getJSONObject(moments.length() - 1);
        assertEquals("春游合影", posted.getString("content"));
        String picture = posted.getJSONArray("pictures").getString(0);
        // The stored picture name keeps the .png extension of the picked file.
        assertTrue(picture, picture.endsWith(".png"));
        assertTrue(storeHas("\"name\":\"" + picture + "\""));                 // the uploaded file the post names
    }

    /** On the main screen's 班级圈 tab the parent deletes her newest post and, before the reply, taps her other post's comment: the deleted one leaves the feed, the other stays. */
    @Test
    public void deletedPostLeavesTheFeedThoughAnotherWasTappedMeanwhile() throws Exception {
        // The nanoTime suffix keeps both texts unique, so row cannot match posts left in the store
        // by earlier tests.
        String mine = "今天自己整理了书包" + System.nanoTime();
        String other = "今天自己洗了袜子" + System.nanoTime();
        // loginAs returns the intent that starts AppMainActivity as the logged-in parent.
        android.content.Intent main = com.app.activity.StartSession.loginAs("13800000002", "123456", "202");
        // other is posted first and mine second, so mine is the newest post.
        for (String text : new String[]{other, mine})
            StandIn.post("moments/new", "{'roleId':'202','roleType':'2','title':'德育','content':'" + text + "','pictures':'','voices':'','tags':'德育'}");
        com.app.activity.AppMainActivity home = Robolectric.buildActivity(com.app.activity.AppMainActivity.class, main).setup().get();
        // The moments tab has to be chosen before its feed list exists in the view tree.
        home.findViewById(R.id.rb_moments).performClick();
        View screen = home.getWindow().getDecorView();
        // feed finds the list that shows mine; the wait also needs other in that same list.
        MessagingSessions.waitFor(() -> feed(screen, mine) != null && row(feed(screen, mine), other) >= 0);
        ListView list = feed(screen, mine);
        ListAdapter rows = MessagingSessions.rows(list);
        // Taps the delete icon on mine's row, and the looper is idled so the confirmation dialog
        // appears.
        rows.getView(row(list, mine), null, list).findViewById(R.id.img_del_moments).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.zalterix.moments.ClassLifeSession.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "确定");
        // other's comment icon is tapped right after confirming, before the delete's reply is
        // waited on.
        rows.getView(row(list, other), null, list).findViewById(R.id.img_comment).performClick();
        MessagingSessions.waitFor(() -> row(list, mine) < 0);
        assertEquals(-1, row(list, mine));
        assertTrue(row(list, other) >= 0);
    }

    /** The list under v that shows a moment with the content. */
    private static ListView feed(View v, String content) {
        if (v instanceof ListView && row((ListView) v, content) >= 0) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView f = feed(((android.view.ViewGroup) v).getChildAt(i), content);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Only pixel (0,0) is compared, and any drawable that is not a BitmapDrawable gives false.
     */
    private static boolean shows(android.widget.ImageView view, int color) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(0, 0) == color;
    }

    /**
     * The first row whose ItemMomentsEntity content equals the text exactly, or -1; rows of other
     * types are skipped.
     */
    private static int row(ListView list, String content) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object o = rows.getItem(i);
            if (o instanceof ItemMomentsEntity && content.equals(((ItemMomentsEntity) o).getContent())) return i;
        }
        return -1;
    }

    /** The likes of the newest moment with the content, as stored. */
    private static String likes(String content) {
        try {
            org.json.JSONArray a = new org.json.JSONObject(StandIn.get("/standin/store")).getJSONArray("moments");
            for (int i = a.length() - 1; i >= 0; i--) if (content.equals(a.getJSONObject(i).optString("content"))) return a.getJSONObject(i).getJSONArray("likes").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return "";
    }

    /**
     * Any exception while reading the store gives false, so a failed read counts the same as text
     * not found.
     */
    static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
