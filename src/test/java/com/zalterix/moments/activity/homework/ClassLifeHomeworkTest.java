/*
 * Runs the homework flow end to end, switching sessions between teacher role "101" and pupil role
 * "201" on one phone with ClassLifeSession.login, and checks each step against the store JSON.
 * Each screen is built with Robolectric from the intent the screen before it started, and chooser
 * results are fed back with receiveResult. The lists sit inside pages and fragments, so first
 * walks the view tree depth-first for the first view of a type that passes a test. row then finds
 * a homework, a published entry or a pupil row by id through MessagingSessions.rows. The store
 * lookups return null, an empty object or -1 when nothing matches, so they can be polled with
 * waitFor.
 */
package com.zalterix.moments.activity.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.bean.GradeClass;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.activity.publish.ChooseReceiverActivity;
import com.zalterix.moments.activity.publish.PublishHomeworkFragmentActivity;
import com.zalterix.moments.activity.publish.PublishHomeworkOnFragment;
import com.zalterix.moments.bean.HomeWork;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.bean.ItemStu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Homework: the teacher of classes 11 and 12 sets a spoken homework with a photo and a voice note for both classes; the
 * pupil of class 11 records the answer (and the parent a message) and hands it in; the teacher sees who handed in and who not, reminds the others,
 * gives stars and shares the work to the class moments.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeHomeworkTest {
    @Test
    public void teacherSetsPupilAnswersTeacherMarks() throws Exception {
        // The nanoTime suffix makes the content unique, so homework(text) finds this run's entry
        // even when the store already holds others.
        String text = "朗读课文第" + System.nanoTime() + "段";
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // Writes a 40 by 30 PNG into DCIM so the gallery picker has an image to offer.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dcim, "homework_page.png"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ClassLifeSession.login("13800000001", "123456", "101");
        // Camera and microphone permissions are granted before any screen asks for them, so the
        // photo and recording steps are not stopped by a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeWorkPublishedFragmentActivity sent = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class,
                new Intent(MyApplication.getInstance(), HomeWorkPublishedFragmentActivity.class).putExtra("Left", 0).putExtra("Right", 0)).setup().get();
        sent.findViewById(R.id.img_publish).performClick();
        Intent publishIntent = shadowOf(sent).getNextStartedActivity();
        // The publish button must start the publish screen in homework mode, shown by the
        // IS_HOMEWORK extra.
        assertTrue(publishIntent.getBooleanExtra("IS_HOMEWORK", false));
        PublishHomeworkFragmentActivity publish = Robolectric.buildActivity(PublishHomeworkFragmentActivity.class, publishIntent).setup().get();
        // Selecting rb_left brings up the homework form that publishForm then finds among the
        // fragments.
        publish.findViewById(R.id.rb_left).performClick();
        View form = publishForm(publish).getView();
        TextView subject = (TextView) form.findViewById(R.id.txt_choose_subject);
        MessagingSessions.waitFor(() -> "语文".contentEquals(subject.getText()));   // the subject the teacher teaches

        ((EditText) form.findViewById(R.id.homework_send_content)).setText(text);
        form.findViewById(R.id.switch_audio).performClick();                         // to be answered by voice
        form.findViewById(R.id.img_photo).performClick();                            // a photo from the gallery
        // The photo dialog's "打开相册" entry opens a list dialog; its first item is chosen and
        // confirmed with the positive button.
        ClassLifeSession.click(ShadowDialog.getLatestDialog(), "打开相册");
        AlertDialog gallery = (AlertDialog) ShadowDialog.getLatestDialog();
        gallery.getListView().performItemClick(null, 0, 0);
        gallery.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.img_voice).performClick();                            // a voice note
        // The recorder is the latest popup window; the predicate always passes, so its first
        // ImageView serves as the record button.
        View recorder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ImageView record = first(recorder, android.widget.ImageView.class, v -> true);
        record.performClick();
        // The 300 ms pause between the two clicks keeps the recording open for some time before it
        // stops.
        Thread.sleep(300);
        record.performClick();

        TopNavigationBar publishBar = (TopNavigationBar) publish.findViewById(R.id.topbar);
        publishBar.getRightButton().performClick();
        // Publishing without receivers is refused on the screen, before any request, so the toast
        // is asserted straight after the click.
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        chooseClasses(publish, form, "一年级1班", "一年级2班");
        publishBar.getRightButton().performClick();
        MessagingSessions.waitFor(() -> homework(text) != null);
        JSONObject hw = homework(text);
        assertNotNull(hw);
        assertEquals("1", hw.getString("speaking"));
        assertEquals("语文", hw.getString("subject"));
        // Both chosen classes must be stored in the order 11, 12, along with one picture and one
        // voice clip.
        assertEquals("[\"11\",\"12\"]", hw.getJSONArray("classIds").toString());
        assertEquals(1, hw.getJSONArray("pictures").length());
        assertEquals(1, hw.getJSONArray("voices").length());
        // The voice name held in the homework must also appear as a stored upload "name", showing
        // the file itself was sent.
        assertTrue(ClassLifeSession.storeHas("\"name\":\"" + hw.getJSONArray("voices").getString(0) + "\""));   // the uploaded voice
        int id = hw.getInt("id");

        // The same phone now logs in with role "201", the pupil of class 11.
        ClassLifeSession.login("13800000001", "123456", "201");
        HomeWorkStuFragmentActivity mine = Robolectric.buildActivity(HomeWorkStuFragmentActivity.class,
                new Intent(MyApplication.getInstance(), HomeWorkStuFragmentActivity.class).putExtra("Left", 1).putExtra("Right", 0)).setup().get();
        // Polls until some ListView in the window holds this homework's row; the list is then
        // looked up again because the predicate's match is not kept.
        MessagingSessions.waitFor(() -> first(mine.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0) != null);
        ListView list = first(mine.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0);
        HomeWork work = (HomeWork) MessagingSessions.rows(list).getItem(row(list, id));
        // Finished is "0" because the pupil has not answered yet.
        assertEquals("0", work.getFinished());
        assertEquals(1, work.getPictureList().size());
        View item = MessagingSessions.rows(list).getView(row(list, id), null, list);
        TextView toAnswer = (TextView) item.findViewById(R.id.txt_is_post);
        assertEquals("点击答题", toAnswer.getText().toString());
        toAnswer.performClick();
        Intent doIntent = shadowOf(mine).getNextStartedActivity();
        // The answer screen receives the homework's id in the "HomeWorkId" extra.
        assertEquals(id, doIntent.getIntExtra("HomeWorkId", 0));
        HomeWorkStuDoActivity doIt = Robolectric.buildActivity(HomeWorkStuDoActivity.class, doIntent).setup().get();
        TopNavigationBar bar = (TopNavigationBar) doIt.findViewById(R.id.topNavigationBar);
        bar.getRightButton().performClick();
        // Submitting with no recording is refused on the screen with the "请录音" toast.
        assertEquals("请录音", ShadowToast.getTextOfLatestToast());
        doIt.findViewById(R.id.txt_stu_record).performClick();          // start, then stop the recording
        Thread.sleep(300);
        doIt.findViewById(R.id.txt_stu_record).performClick();
        doIt.findViewById(R.id.txt_parent_record).performClick();       // and the parent's message
        Thread.sleep(300);
        doIt.findViewById(R.id.txt_parent_record).performClick();
        bar.getRightButton().performClick();
        // The answer screen finishing is taken as the end of the submission, after which the
        // success toast is checked.
        MessagingSessions.waitFor(doIt::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject handedIn = submission(id, "201");
        String answer = handedIn.getString("answer");
        int handId = handedIn.getInt("id");
        // The answer file name ends with the homework id: for id 7 it ends in "_7.mp3", and the
        // parent's message in "message7.mp3".
        assertTrue(answer, answer.endsWith("_" + id + ".mp3"));
        assertTrue(handedIn.getString("parentMsg").endsWith("message" + id + ".mp3"));

        ClassLifeSession.login("13800000001", "123456", "101");
        sent = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class,
                new Intent(MyApplication.getInstance(), HomeWorkPublishedFragmentActivity.class).putExtra("Left", 1).putExtra("Right", 0)).setup().get();
        // sent is assigned twice and so cannot be used in a lambda; this copy is what the
        // predicate below reads.
        HomeWorkPublishedFragmentActivity sentNow = sent;
        MessagingSessions.waitFor(() -> first(sentNow.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0) != null);
        ListView sentList = first(sent.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0);
        // Unchecked is "1" because one hand-in awaits marking.
        assertEquals("1", ((HomeWorkPublishedBean) MessagingSessions.rows(sentList).getItem(row(sentList, id))).getUnchecked());
        sentList.performItemClick(null, row(sentList, id), 0);
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get();
        // The hand-in row is found by the submission's own id, handId, not by the homework id.
        MessagingSessions.waitFor(() -> poster(detail, handId) != null);
        assertNotNull(poster(detail, handId));
        // Pupils who have not handed in carry id 0, so poster(detail, 0) returns such a pupil's
        // row.
        assertEquals("0", poster(detail, 0).getFinished());   // the pupil of class 12 has not

        ((TopNavigationBar) detail.findViewById(R.id.topNavigationBar)).getRightButton().performClick();   // remind the others
        // Reminders are stored with kind "homework" and this homework's id; the asserts below
        // require one for "202" and none for "201", who has handed in.
        MessagingSessions.waitFor(() -> ClassLifeSession.storeHas("\"kind\":\"homework\",\"homeworkId\":\"" + id + "\""));
        String store = StandIn.get("/standin/store");
        assertTrue(store.contains("\"kind\":\"homework\",\"homeworkId\":\"" + id + "\",\"roleId\":\"202\""));
        assertTrue(!store.contains("\"kind\":\"homework\",\"homeworkId\":\"" + id + "\",\"roleId\":\"201\""));

        // Picks the list_poster list that holds the hand-in row, since the detail screen can hold
        // more than one such list.
        ListView posted = first(detail.getWindow().getDecorView(), ListView.class, l -> l.getId() == R.id.list_poster && row(l, handId) >= 0);
        posted.performItemClick(null, row(posted, handId), 0);
        HomeWorkCheckActivity check = Robolectric.buildActivity(HomeWorkCheckActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MessagingSessions.waitFor(() -> ((TextView) check.findViewById(R.id.tv_class)).length() > 0);   // the hand-in has loaded
        check.findViewById(R.id.txt_complete).performClick();
        // Completing the check without stars is refused with the "请评分" toast.
        assertEquals("请评分", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.img_star_3).performClick();                           // four stars: 8 points
        check.findViewById(R.id.txt_complete).performClick();
        MessagingSessions.waitFor(() -> "1".equals(submission(id, "201").optString("checked")));
        // The stored score must be "8" once the check is saved.
        assertEquals("8", submission(id, "201").getString("score"));
        MessagingSessions.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()   // the share question, not the reminder's late answer
                && com.pelviza.Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您想要分享该语音作业到班级圈么？") != null);
        // Confirming the share question posts the pupil's voice answer to the class moments.
        ClassLifeSession.click(ShadowDialog.getLatestDialog(), "确定");               // share it to the class moments
        // The polled text requires the answer file to be the last voice, directly followed by the
        // "likes" field.
        MessagingSessions.waitFor(() -> ClassLifeSession.storeHas(answer + "\"],\"likes\""));
        assertTrue(ClassLifeSession.storeHas("同学的语音作业获得4颗星\",\"pictures\":[],\"voices\":[\"" + answer + "\"]"));
    }

    @Test
    public void aHomeworkWithFourVoiceClipsOpens() throws Exception {
        // The unique content lets homework(text) read back the id of the homework posted just
        // below.
        String text = "四段录音的作业" + System.nanoTime();
        ClassLifeSession.login("13800000001", "123456", "101");
        // The homework is posted straight to the store with four voice clips, without going
        // through the publish screen.
        StandIn.post("HomeWork/send", "{'roleId':'101','roleType':'1','classIds':'11','content':'" + text + "','voices':'v1.mp3,v2.mp3,v3.mp3,v4.mp3'}");
        int id = homework(text).getInt("id");
        ClassLifeSession.login("13800000001", "123456", "201");
        HomeWorkStuFragmentActivity mine = Robolectric.buildActivity(HomeWorkStuFragmentActivity.class,
                new Intent(MyApplication.getInstance(), HomeWorkStuFragmentActivity.class).putExtra("Left", 1).putExtra("Right", 0)).setup().get();
        MessagingSessions.waitFor(() -> first(mine.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0) != null);
        ListView list = first(mine.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0);
        assertEquals(4, ((HomeWork) MessagingSessions.rows(list).getItem(row(list, id))).getVoiceList().size());
        // Building the row is the check itself: the test passes if the view for a homework with
        // four clips is created without an exception.
        MessagingSessions.rows(list).getView(row(list, id), null, list);       // three bars take the first three

        ClassLifeSession.login("13800000001", "123456", "101");
        HomeWorkPublishedFragmentActivity sent = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class,
                new Intent(MyApplication.getInstance(), HomeWorkPublishedFragmentActivity.class).putExtra("Left", 1).putExtra("Right", 0)).setup().get();
        MessagingSessions.waitFor(() -> first(sent.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0) != null);
        ListView sentList = first(sent.getWindow().getDecorView(), ListView.class, l -> row(l, id) >= 0);
        sentList.performItemClick(null, row(sentList, id), 0);
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get();
        // The detail screen must show the posted text, which shows it opens for a four-clip
        // homework.
        assertEquals(text, ((TextView) detail.findViewById(R.id.tv_content_detail)).getText().toString());
    }

    @Test
    public void publishingNeedsSubjectTextAndALaterDeadline() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        PublishHomeworkFragmentActivity publish = Robolectric.buildActivity(PublishHomeworkFragmentActivity.class,
                new Intent(MyApplication.getInstance(), PublishHomeworkFragmentActivity.class).putExtra("IS_HOMEWORK", true)).setup().get();
        publish.findViewById(R.id.rb_left).performClick();
        View form = publishForm(publish).getView();
        MessagingSessions.waitFor(() -> "语文".contentEquals(((TextView) form.findViewById(R.id.txt_choose_subject)).getText()));
        TopNavigationBar bar = (TopNavigationBar) publish.findViewById(R.id.topbar);
        // With no text entered, publishing is refused with "请添加内容".
        bar.getRightButton().performClick();
        assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.homework_send_content)).setText("预习第三课");
        chooseClasses(publish, form, "一年级1班");
        // The end date is set 30 minutes ahead, in the form's "yyyy年MM月dd日 HH:mm" format, which is
        // short of the 60 minutes the screen requires.
        form.findViewById(R.id.switch_audio).performClick();
        ((EditText) form.findViewById(R.id.edt_enddate)).setText(new java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                .format(new java.util.Date(System.currentTimeMillis() + 30 * 60 * 1000)));
        bar.getRightButton().performClick();
        assertEquals("截止日期需要比当前日期至少晚60分钟", ShadowToast.getTextOfLatestToast());
        // Nothing may be stored for the refused homework.
        assertTrue(!ClassLifeSession.storeHas("预习第三课"));
    }

    private static void grant(String... permissions) {
        // Grants the permissions to the application's shadow.
        shadowOf((Application) MyApplication.getInstance()).grantPermissions(permissions);
    }

    /** Picks the classes in the receiver chooser that the form's "send to" row opens, and hands the choice back. */
    private static void chooseClasses(Activity publish, View form, String... names) throws Exception {
        // The form's send row starts the chooser, whose intent is kept so the result can be
        // returned against the same request.
        form.findViewById(R.id.rl_send).performClick();
        Intent chooseIntent = shadowOf(publish).getNextStartedActivity();
        ChooseReceiverActivity choose = Robolectric.buildActivity(ChooseReceiverActivity.class, chooseIntent).setup().get();
        ExpandableListView classes = first(choose.getWindow().getDecorView(), ExpandableListView.class, v -> true);
        // Waits for the last named class to be listed, on the assumption that the earlier names
        // are then present too.
        MessagingSessions.waitFor(() -> group(classes, names[names.length - 1]) >= 0);
        for (String c : names)
            ((CheckBox) classes.getExpandableListAdapter().getGroupView(group(classes, c), false, null, classes).findViewById(R.id.chbGroup)).performClick();
        ((TopNavigationBar) choose.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        // The chooser must finish with RESULT_OK; its result intent is then handed back to the
        // publish screen, as it would be on return.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        shadowOf(publish).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    private static PublishHomeworkOnFragment publishForm(Activity a) {
        // Returns the first PublishHomeworkOnFragment in the fragment manager and throws
        // AssertionError if there is none.
        for (android.app.Fragment f : a.getFragmentManager().getFragments())
            if (f instanceof PublishHomeworkOnFragment) return (PublishHomeworkOnFragment) f;
        throw new AssertionError("no homework form");
    }

    /**
     * Finds the homework whose "content" matches exactly; null when there is none, so it can be
     * polled.
     */
    private static JSONObject homework(String content) {
        try {
            JSONArray a = new JSONObject(StandIn.get("/standin/store")).getJSONArray("homeworks");
            for (int i = 0; i < a.length(); i++) if (content.equals(a.getJSONObject(i).optString("content"))) return a.getJSONObject(i);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * Matches on both homework id and student id as strings; an empty JSONObject when nothing
     * matches keeps optString("checked") at "" during polling.
     */
    private static JSONObject submission(int homeworkId, String studentId) {
        try {
            JSONArray a = new JSONObject(StandIn.get("/standin/store")).getJSONArray("homeworkSubmissions");
            for (int i = 0; i < a.length(); i++) {
                JSONObject s = a.getJSONObject(i);
                if (String.valueOf(homeworkId).equals(s.optString("homeworkId")) && studentId.equals(s.optString("studentId"))) return s;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new JSONObject();
    }

    /** The row of the homework (by id) or of the pupil's hand-in (by its id), -1 if the list has none. */
    private static int row(ListView list, int id) {
        // rows may be null before the list has an adapter, which the loop condition allows for by
        // returning -1.
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object o = rows.getItem(i);
            // One id serves three row types, homework, published entry and pupil hand-in, so the
            // same helper works on all three screens.
            if (o instanceof HomeWork && ((HomeWork) o).getId() == id || o instanceof HomeWorkPublishedBean && ((HomeWorkPublishedBean) o).getId() == id
                    || o instanceof ItemStu && ((ItemStu) o).getId() == id) return i;
        }
        return -1;
    }

    /** The pupil row (of the handed-in or not-yet page) whose hand-in id is given (0 for those who have not). */
    private static ItemStu poster(HomeWorkDetailActivity detail, int id) {
        // Returns null while no list_poster list holds the row, which makes it usable as a waitFor
        // condition.
        ListView l = first(detail.getWindow().getDecorView(), ListView.class, v -> v.getId() == R.id.list_poster && row(v, id) >= 0);
        return l == null ? null : (ItemStu) MessagingSessions.rows(l).getItem(row(l, id));
    }

    private static int group(ExpandableListView list, String name) {
        // The adapter may still be null before the classes load; then -1 is returned, matching on
        // the class's getGradeClass name.
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (name.equals(((GradeClass) list.getExpandableListAdapter().getGroup(i)).getGradeClass())) return i;
        return -1;
    }

    private static <T extends View> T first(View v, Class<T> type, Predicate<T> test) {
        // The view itself is tested before its children, so the search is depth-first in child
        // order and returns the outermost first match, or null if none passes.
        if (type.isInstance(v) && test.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type, test);
                if (f != null) return f;
            }
        return null;
    }
}
