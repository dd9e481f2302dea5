/*
 * Drives the fine-course screens end to end under Robolectric. Each test logs a role in through
 * ServicesSession, builds an activity from an intent and polls with waitFor until the screen or
 * the store holds the expected text; only then does it tap the next control. Results are checked
 * both on screen, through Screens.textOf, rowsOf and find, and in the store JSON that storeHas and
 * StandIn.get("/standin/store") read as raw text. Course details are opened through
 * FineCourseOrderTest.detail as a non-VIP role. The centre's pages are reached through the private
 * mPageList field, because the pager does not expose them.
 */
package com.belrador.activity;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.belrador.bean.Dicts;
import com.belrador.bean.ModuleData;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Fine courses from the home menu: the centre with its subject tabs; a comment and a favourite on a course, seen in the course centre; a course's cover, a chapter's study page with its introduction, and the next chapter; a lesson studied, seen on the course pages. */
@RunWith(RobolectricTestRunner.class)
public class FineCourseCentreTest {

    /**
     * Returns the dictionary as raw JSON text. The centre started from the home menu receives it
     * as a string extra, while CourseCenterActivity receives it wrapped in Dicts.
     */
    private static String dicts() throws Exception {
        return StandIn.get("/mobileservice/lessongroup/getDicts.do");   // what the home menu's lessongroup/getDicts hands over
    }

    @Test
    public void homeEntryOpensCentreWithRecommendedCourses() throws Exception {
        // Role 201 is also the roleId that the favourite row further down must carry.
        ServicesSession.login("13800000001", "123456", "201");
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();   // the home screen that hosts the menu
        // actionStart only starts an intent on the caller. The test takes that intent from the
        // caller's shadow and builds the centre from it, so the centre gets exactly the extras the
        // menu sends.
        BelraDorActivity.actionStart(caller, dicts(), false);
        Intent open = shadowOf(caller).getNextStartedActivity();
        BelraDorActivity centre = Robolectric.buildActivity(BelraDorActivity.class, open).setup().get();
        // The course list arrives after setup returns, so asserting straight away would race the
        // request.
        waitFor(() -> Screens.textOf(centre).contains("自然拼读入门"));
        String text = Screens.textOf(centre);
        assertTrue(text, text.contains("自然拼读入门"));
        // 推荐 and 数学 are tab titles, so the tabs were built from the dictionary.
        assertTrue(text, text.contains("推荐") && text.contains("数学"));
    }

    @Test
    public void commentAndFavouriteReachTheCourseCentre() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CourseDetailActivity detail = FineCourseOrderTest.detail("701");
        waitFor(() -> Screens.textOf(detail).contains("自然拼读入门"));
        // The suffix is 0 to 9999. It keeps this run's comment distinct from comments that earlier
        // runs left in the store, so storeHas matches the row written now.
        String words = "字母课很有趣" + System.nanoTime() % 10000;
        ((EditText) detail.findViewById(R.id.commentEdit)).setText(words);
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> storeHas(words) && Screens.rowsOf(detail).contains(words));   // the list's row (the text field shows words until the reply)
        assertTrue(Screens.rowsOf(detail).contains(words));

        detail.findViewById(R.id.img_collect).performClick();
        // storeHas matches plain text, so this fragment depends on the store writing roleId,
        // groupId, lessonId and id in this order.
        waitFor(() -> storeHas("\"roleId\":\"201\",\"groupId\":\"701\",\"lessonId\":\"0\",\"id\""));   // the favourite row (a claim row has roleType)
        ModuleData data = new ModuleData();
        data.isVip = "0";
        // The course centre needs both extras: the dictionary wrapped in Dicts, and a ModuleData
        // whose isVip is "0".
        Intent centreIntent = new Intent(detail, CourseCenterActivity.class).putExtra("INTENT_EXTRA_DICTS", new Dicts(dicts())).putExtra("INTENT_EXTRA_MODULE_DATA", data);
        CourseCenterActivity centre = Robolectric.buildActivity(CourseCenterActivity.class, centreIntent).setup().get();
        centre.findViewById(R.id.txt_myFavorite).performClick();
        // mPageList is private. Page 1 is the page that txt_myFavorite brings forward.
        java.lang.reflect.Field pages = CourseCenterActivity.class.getDeclaredField("mPageList");
        pages.setAccessible(true);
        android.view.View favourites = ((java.util.List<com.belrador.page.coursecenter.CourseCenterBasePage>) pages.get(centre)).get(1).getView();   // not 我的课程, which has the course once claimed
        // The search is limited to the favourites page's view. Finding the title anywhere else in
        // the centre must not pass this check.
        waitFor(() -> Screens.find(favourites, "自然拼读入门") != null);
        assertTrue(Screens.textOf(centre), Screens.find(favourites, "自然拼读入门") != null);
    }

    @Test
    public void studyPageShowsTheChapterAndItsVideos() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CourseDetailActivity detail = FineCourseOrderTest.detail("701");
        waitFor(() -> Screens.textOf(detail).contains("第1课 字母A"));
        android.widget.ImageView cover = detail.findViewById(R.id.img_image);
        // picture reports the colour drawn in the cover ImageView. Polling until that colour
        // appears waits for the image load to finish.
        waitFor(() -> com.app.activity.StartSession.picture(cover) == 0xFF9013FE);
        assertEquals(0xFF9013FE, com.app.activity.StartSession.picture(cover));   // the seed's image.example/course/701.png (files/course.png, purple)
        // This has to happen before the cover tap, because the study page reads the connection
        // when it starts.
        onWifi(detail);
        // Clears earlier started activities, so the getNextStartedActivity call below returns the
        // activity that the cover tap starts.
        ServicesSession.forgetStarted(detail);
        // Baseline view count for video 7011. It is -1 when the store has no count yet, and the
        // later "> seen" check still works from -1.
        int seen = scans("7011");
        detail.findViewById(R.id.img_image).performClick();
        Intent study = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseStudyActivity.class.getName(), study.getComponent().getClassName());
        CourseStudyActivity page = Robolectric.buildActivity(CourseStudyActivity.class, study).setup().get();
        waitFor(() -> Screens.textOf(page).contains("第1课 字母A"));
        // 共2课时 and the two adapter items agree: course 701 has two lessons.
        assertTrue(Screens.textOf(page), Screens.textOf(page).contains("共2课时"));
        androidx.recyclerview.widget.RecyclerView chapters = (androidx.recyclerview.widget.RecyclerView) page.findViewById(R.id.recyclerView_isGroup);
        assertEquals(2, chapters.getAdapter().getItemCount());
        android.webkit.WebView intro = page.findViewById(R.id.webview);   // the lesson's introduction page
        assertTrue(com.tortator.EnglishSession.fetch(shadowOf(intro).getLastLoadedUrl(), null).contains("认识字母A"));
        waitFor(() -> scans("7011") > seen);   // the page has reported the view (the stand-in counts it on the video)

        int seen2 = scans("7012");
        // The adapter is driven by hand. Creating and binding a holder for position 1 yields a
        // clickable row for chapter 2 whether or not the RecyclerView has laid that row out.
        androidx.recyclerview.widget.RecyclerView.Adapter a = chapters.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder second = a.createViewHolder(chapters, a.getItemViewType(1));
        a.bindViewHolder(second, 1);
        second.itemView.findViewById(R.id.rl_container).performClick();        // chapter 2: chapter 1's progress is weighed first
        // Both the view report for 7012 and the new title arrive asynchronously, so the test waits
        // for both before reading txt_videoTitle.
        waitFor(() -> scans("7012") > seen2 && Screens.textOf(page).contains("第2课 字母B"));
        assertEquals("第2课 字母B", ((android.widget.TextView) page.findViewById(R.id.txt_videoTitle)).getText().toString());
    }

    @Test
    public void studiedLessonShowsOnTheCoursePages() throws Exception {
        // A second role, so the claim and progress rows matched below cannot be confused with role
        // 201's rows from the other tests.
        ServicesSession.login("13800000002", "123456", "202");
        CourseDetailActivity detail = FineCourseOrderTest.detail("701");
        android.widget.TextView get = (android.widget.TextView) detail.findViewById(R.id.txt_getCourse);
        // The button gets its text only once the course has loaded. Clicking earlier would act on
        // a course that is not there yet.
        waitFor(() -> get.getText().length() > 0);
        get.performClick();                                                      // the free course becomes the role's (我的课程)
        // A claim row carries roleType, which a favourite row lacks, so this fragment matches the
        // claim alone.
        waitFor(() -> storeHas("\"roleId\":\"202\",\"roleType\":\"2\",\"groupId\":\"701\",\"lessonId\":\"0\""));
        onWifi(detail);
        ServicesSession.forgetStarted(detail);
        detail.findViewById(R.id.img_image).performClick();
        org.robolectric.android.controller.ActivityController<CourseStudyActivity> study = Robolectric.buildActivity(CourseStudyActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        waitFor(() -> Screens.textOf(study.get()).contains("第1课 字母A"));
        ((android.widget.SeekBar) study.get().findViewById(R.id.seekBar1)).setProgress(100);   // watched to the end, then left
        // Tearing the page down through pause, stop and destroy is what is followed by the
        // progress row that has percentage 100.
        study.pause().stop().destroy();
        waitFor(() -> storeHas("\"roleId\":\"202\",\"groupId\":\"701\",\"lessonId\":\"7011\",\"percentage\":\"100\""));

        // A new detail activity, so the 最近学习 line comes from a fresh load after the study progress
        // was stored.
        CourseDetailActivity again = FineCourseOrderTest.detail("701");
        waitFor(() -> Screens.textOf(again).contains("第1课 字母A"));
        assertEquals("最近学习：第1课 字母A", ((android.widget.TextView) again.findViewById(R.id.txt_preTimeStudyTitle)).getText().toString());
        ModuleData data = new ModuleData();
        data.isVip = "0";
        CourseCenterActivity mine = Robolectric.buildActivity(CourseCenterActivity.class, new Intent(again, CourseCenterActivity.class)
                .putExtra("INTENT_EXTRA_DICTS", new Dicts(dicts())).putExtra("INTENT_EXTRA_MODULE_DATA", data)).setup().get();   // opens on 我的课程
        // 1/2 means one of the course's two lessons has been studied, namely the 7011 row at 100
        // percent.
        waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "已学习：1/2") != null);
        assertTrue(Screens.textOf(mine), Screens.find(mine.getWindow().getDecorView(), "已学习：1/2") != null);
        // Built straight from an intent that carries the dictionary string under the same key that
        // actionStart's intent uses.
        BelraDorActivity centre = Robolectric.buildActivity(BelraDorActivity.class, new Intent(MyApplication.getInstance(), BelraDorActivity.class)
                .putExtra("INTENT_EXTRA_STRING_DICTS", dicts())).setup().get();
        waitFor(() -> centre.findViewById(R.id.tv_snackBarTitle) != null && centre.findViewById(R.id.tv_snackBarTitle).isShown());   // the pager lays its pages out on the looper
        android.widget.TextView last = (android.widget.TextView) centre.findViewById(R.id.tv_snackBarTitle);
        assertEquals("第1课 字母A", last.getText().toString());               // 上次学到
    }

    /** How often the store counts a course video as seen. */
    private static int scans(String videoId) {
        // A failed fetch or a failed parse returns -1, just like a missing row, so waitFor simply
        // polls again.
        try {
            // [^}]* keeps the match inside one JSON object, so the scanCount found is the one
            // belonging to that id. For example, {"id":"7011",…,"scanCount":"3"} gives 3. This
            // only works when id is written before scanCount.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":\"" + videoId + "\"[^}]*\"scanCount\":\"(\\d+)\"").matcher(StandIn.get("/standin/store"));
            // No matching row gives -1.
            return m.find() ? Integer.parseInt(m.group(1)) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void subjectTabAndGradeFilterNarrowTheCourses() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        Intent open = new Intent(MyApplication.getInstance(), BelraDorActivity.class).putExtra("INTENT_EXTRA_STRING_DICTS", dicts());
        BelraDorActivity centre = Robolectric.buildActivity(BelraDorActivity.class, open).setup().get();
        waitFor(() -> Screens.textOf(centre).contains("自然拼读入门"));
        ((androidx.viewpager.widget.ViewPager) centre.findViewById(R.id.vp_page)).setCurrentItem(2);   // the 数学 tab
        waitFor(() -> pageText(centre, 2).contains("小学数学思维训练"));
        assertTrue(pageText(centre, 2), pageText(centre, 2).contains("小学数学思维训练"));
        // Opens the grade filter. 一年级 is looked up only inside ll_filterContainer, so the tap
        // lands on the filter option.
        centre.findViewById(R.id.ll_grade).performClick();
        android.view.View first = Screens.find(centre.findViewById(R.id.ll_filterContainer), "一年级");
        first.performClick();
        // The filtered list is reloaded asynchronously, so the test waits for the course to drop
        // out before checking tv_grade.
        waitFor(() -> !pageText(centre, 2).contains("小学数学思维训练"));
        assertEquals("一年级", ((android.widget.TextView) centre.findViewById(R.id.tv_grade)).getText().toString());
        assertTrue(pageText(centre, 2), !pageText(centre, 2).contains("小学数学思维训练"));
    }

    /** The course titles that a subject page of the centre lists (1 英语, 2 数学). */
    private static String pageText(BelraDorActivity centre, int index) {
        // Reads the page's model list, mCourseList, rather than its views, so titles count even
        // when they are not laid out or are scrolled away.
        try {
            java.lang.reflect.Field f = BelraDorActivity.class.getDeclaredField("mPageList");
            f.setAccessible(true);
            Object page = ((java.util.List<?>) f.get(centre)).get(index);
            java.lang.reflect.Field l = com.belrador.page.belrador.CoursePage.class.getDeclaredField("mCourseList");
            l.setAccessible(true);
            StringBuilder b = new StringBuilder();
            // Every entry is cast to Course. A page whose list holds anything else ends in the
            // IllegalStateException below.
            for (Object c : (java.util.List<?>) l.get(page)) b.append(((com.belrador.bean.Course) c).getTitle()).append('\n');
            return b.toString();
        } catch (Exception e) {
            // Wrapping the error keeps pageText free of checked exceptions, so the waitFor lambdas
            // can call it directly.
            throw new IllegalStateException(e);
        }
    }

    /** The phone is on wifi: the study page plays without the mobile-data prompt. */
    private static void onWifi(android.app.Activity a) {
        // Makes Robolectric's connectivity shadow report a connected wifi network as the active
        // network.
        shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }
}
