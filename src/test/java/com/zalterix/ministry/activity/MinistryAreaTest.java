/*
 * Covers the education-bureau camera screens. It lists sub-areas of an area, walks from a city
 * down to a district and returns the pick, and opens a bureau's schools from the home menu. It
 * also lists a school's cameras by section and starts a camera from its tile. Each test logs in
 * first, builds its screen from an explicit intent, and polls with waitFor until the screen's
 * asynchronous load shows the expected text before it asserts.
 */
package com.zalterix.ministry.activity;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.core.MyApplication;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bureau's camera pages: the areas under its own, and the schools of its area with their cameras. */
@RunWith(RobolectricTestRunner.class)
public class MinistryAreaTest {

    @Test
    public void areaPickListsTheSubAreas() throws Exception {
        // Logs in as role 101 so the area requests carry a valid session.
        ServicesSession.login("13800000001", "123456", "101");
        // the extras that MinistryEducationRecyclerActivity passes on from camera/checkRole
        Intent pick = new Intent(MyApplication.getInstance(), AreaSelectActivity.class).putExtra("areaId", "41").putExtra("areaType", "1").putExtra("child", "1");
        AreaSelectActivity areas = Robolectric.buildActivity(AreaSelectActivity.class, pick).setup().get();
        // The load is asynchronous; the following assert repeats the check but prints the whole
        // screen text if it fails.
        waitFor(() -> Screens.textOf(areas).contains("郑州市"));
        assertTrue(Screens.textOf(areas), Screens.textOf(areas).contains("郑州市"));
    }

    @Test
    public void bureauOpensTheSchoolsOfItsAreaFromTheHomeMenu() throws Exception {
        // loginAs logs in and returns the intent that starts the home screen for that role.
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000009", "123456", "106")).setup().get();
        Intent bureau = StartSession.tapHomeEntry(home, "校园直播");                // camera/checkRole: isMoe, the bureau's area ids
        assertEquals(MinistryEducationRecyclerActivity.class.getName(), bureau.getComponent().getClassName());
        // The bureau's own area id is passed on, not the province id 41 that the pick tests use.
        assertEquals("4101", bureau.getStringExtra("areaId"));
        MinistryEducationRecyclerActivity schools = Robolectric.buildActivity(MinistryEducationRecyclerActivity.class, bureau).setup().get();
        // The title bar shows the bureau's name, read straight from the TopNavigationBar's title
        // view.
        assertEquals("郑州市教育局", ((com.app.widget.TopNavigationBar) schools.findViewById(com.altavio.youxuetong.R.id.topNavigationBar)).getTitleTextView().getText().toString());
        // Waiting for 星河小学 alone is enough; the assertion then requires both schools in the same
        // loaded text.
        waitFor(() -> Screens.textOf(schools).contains("星河小学"));
        assertTrue(Screens.textOf(schools), Screens.textOf(schools).contains("阳光实验小学") && Screens.textOf(schools).contains("星河小学"));
    }

    @Test
    public void areaPickGoesDownToTheDistrict() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        // The same area extras as the first test, but with child "0" and AreaSelectUpdateActivity,
        // which steps down one level per pick.
        Intent pick = new Intent(MyApplication.getInstance(), AreaSelectUpdateActivity.class).putExtra("areaId", "41").putExtra("areaType", "1").putExtra("child", "0");
        AreaSelectUpdateActivity city = Robolectric.buildActivity(AreaSelectUpdateActivity.class, pick).setup().get();
        waitFor(() -> Screens.textOf(city).contains("郑州市"));
        // Drops earlier recorded starts so the next started activity is the one this click opens.
        ServicesSession.forgetStarted(city);
        click(city, "郑州市");
        Intent next = org.robolectric.Shadows.shadowOf(city).getNextStartedActivity();
        // The city pick starts the next level with num = 2.
        org.junit.Assert.assertEquals(2, next.getIntExtra("num", 0));
        AreaSelectUpdateActivity district = Robolectric.buildActivity(AreaSelectUpdateActivity.class, next).setup().get();
        // The district level is built from the captured intent, so it loads the city's districts.
        assertTrue(Screens.textOf(district), Screens.textOf(district).contains("中原区"));
        click(district, "中原区");
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(district);
        // Picking a district returns its areaId 410102 as the result and finishes the page instead
        // of opening another level.
        org.junit.Assert.assertEquals("410102", shadow.getResultIntent().getStringExtra("areaId"));
        assertTrue(district.isFinishing());
    }

    /**
     * Scans every adapter item as SubAreas and clicks each one whose name matches, using the
     * adapter index as both position and id. If nothing matches, nothing is clicked and the
     * caller's next assertion fails.
     */
    private static void click(AreaSelectUpdateActivity page, String name) {
        android.widget.ListView rows = (android.widget.ListView) page.findViewById(com.altavio.youxuetong.R.id.lv_area);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (name.equals(((com.zalterix.ministry.model.SubAreas) rows.getAdapter().getItem(i)).getName())) rows.performItemClick(null, i, i);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schoolManagerSeesTheSchoolsCameras() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        // the extras that the home menu's 校园直播 passes for a school manager (camera/checkRole isAdmin)
        Intent school = new Intent(MyApplication.getInstance(), CampusEducationRecyclerActivity.class).putExtra("schoolId", "1").putExtra("schoolName", "阳光实验小学")
                .putExtra("isSchool", true).putExtra("eduIsTalk", "0");
        CampusEducationRecyclerActivity list = Robolectric.buildActivity(CampusEducationRecyclerActivity.class, school).setup().get();
        // The private mSections list is read by reflection. f.get returns the activity's own list,
        // so the poll below sees it grow as sections load.
        java.lang.reflect.Field f = CampusEducationRecyclerActivity.class.getDeclaredField("mSections");
        f.setAccessible(true);
        java.util.List<com.zalterix.ministry.model.SchoolCameraBean> sections = (java.util.List<com.zalterix.ministry.model.SchoolCameraBean>) f.get(list);
        // Waits for at least two sections, here the grade section and the campus section.
        waitFor(() -> sections.size() >= 2);
        StringBuilder names = new StringBuilder();
        // Builds "section:camera " pairs, for example "一年级:一年级1班教室 ", so both the section and its
        // camera can be checked in one string.
        for (com.zalterix.ministry.model.SchoolCameraBean g : sections) for (com.zalterix.moments.activity.camera.CameraBean c : g.getCameraBeanList()) names.append(g.getName()).append(':').append(c.getName()).append(' ');
        assertTrue(names.toString(), names.toString().contains("一年级:一年级1班教室") && names.toString().contains("校园:操场"));
        ServicesSession.forgetStarted(list);
        // Calls the activity's child-click handler directly with section 0, child 0 and no view,
        // as a tap on that tile does.
        list.onChildItemClick(0, 0, sections.get(0).getCameraBeanList().get(0), null);   // a camera's tile
        Intent live = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        // The started intent carries the tapped CameraBean as a Serializable extra, and its serial
        // number identifies the camera.
        org.junit.Assert.assertEquals("DH0001", ((com.zalterix.moments.activity.camera.CameraBean) live.getSerializableExtra("CameraBean")).getSn());
    }
}
