/*
 * Logs in as a given role, opens the main screen's contacts tab, finds the contact list that holds
 * a nickname, clicks that row and builds the profile activity from the intent the click started.
 * The tests then poll the profile's views until text from the server shows up. Two tests first set
 * the teacher account's profile fields through a separate messaging peer, so the values are on the
 * server before the other role opens the profile. Session.fresh() runs before that peer logs in.
 */
package com.app.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.Session;
import com.app.testsupport.StandIn;
import com.app.activity.chat.MessagingSessions;
import com.zalterix.moments.entity.User;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's profile, tapped in the contacts tab: the name, signature and area come from the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @Test
    public void contactOpensWithItsName() throws Exception {
        NewProfileActivity profile = openContact("13800000001", "101", "王小明");
        TextView name = profile.findViewById(R.id.txt_username);
        // The lambda hands await the view only once it shows the expected name and null before
        // that, so the assert below runs after the server's data has been rendered.
        StartSession.await(() -> "王小明".equals(name.getText().toString()) ? name : null);
        assertEquals("王小明", name.getText().toString());
    }

    @Test
    public void contactsSignatureAndAreaAreShown() throws Exception {
        Session.fresh();   // no connection of an earlier test left for the teacher's own login below to end
        // A suffix built from the clock makes the signature differ between runs, so a value left
        // on the server by an earlier run cannot satisfy the check.
        String text = "好好学习" + System.currentTimeMillis() % 100000;
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {   // set on the teacher's own phone
            // One set query writes signature, province and city for uid 10001; its id sign1 is
            // what the await below looks for in the reply.
            teacher.send("<iq type=\"set\" id=\"sign1\"><query xmlns=\"com:youxuetong:userinfo\"><uid>10001</uid><update>"
                    + "<field label=\"signature\"><value>" + text + "</value></field><field label=\"province\"><value>河南</value></field>"
                    + "<field label=\"city\"><value>郑州</value></field></update></query></iq>");
            // The try block closes the peer before the other role's session is started.
            teacher.await("id=\"sign1\"");
        }
        NewProfileActivity profile = openContact("13800000002", "202", "王芳");   // the pupil's teacher
        TextView shown = profile.findViewById(R.id.signature);
        StartSession.await(() -> text.equals(shown.getText().toString()) ? shown : null);
        assertEquals(text, shown.getText().toString());
        // The area is province and city joined by a hyphen, the two fields set above.
        assertEquals("河南-郑州", ((TextView) profile.findViewById(R.id.area)).getText().toString());
    }

    /** A contact whose profile names a homepage picture: the screen shows the picture. */
    @Test
    public void contactsHomepagePictureIsShown() throws Exception {
        Session.fresh();
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            teacher.send("<iq type=\"set\" id=\"page1\"><query xmlns=\"com:youxuetong:userinfo\"><uid>10001</uid><update>"
                    + "<field label=\"homepage\"><value>http://image.example/homepage/back_gd.png</value></field></update></query></iq>");
            teacher.await("id=\"page1\"");
        }
        NewProfileActivity profile = openContact("13800000002", "202", "王芳");
        ImageView homepage = profile.findViewById(R.id.homepage);
        // The wait ends once StartSession.picture reports a nonzero value for the image view; a
        // non-null result from await means the picture appeared.
        assertTrue(StartSession.await(() -> StartSession.picture(homepage) != 0 ? homepage : null) != null);
    }

    /** The contacts tab of the role, the contact with this name tapped: its profile screen. */
    private static NewProfileActivity openContact(String phone, String roleId, String nick) throws Exception {
        // The login intent for this phone, password and role id starts the main activity below.
        Intent start = StartSession.loginAs(phone, "123456", roleId);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, start).setup().get();
        // Clicking the contact radio button switches the main screen to the contacts tab.
        main.findViewById(R.id.rb_contact).performClick();
        // The contact list fills asynchronously, so the layout and search are repeated until a
        // list holding the nickname exists.
        ListView list = StartSession.await(() -> find(main.getWindow().getDecorView(), nick));
        assertEquals(true, list != null);
        // Drains the started-activity queue so the intent read after the click is the one the
        // click produced, not one started while the main screen set up.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before the tap
        }
        // The list carries header views, so items are read from the wrapped adapter, whose indexes
        // start at the first contact.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof User && nick.equals(((User) rows.getItem(i)).getNick())) {
                // performItemClick takes a position that counts headers, so the data index is
                // shifted; with one header, the third contact (i = 2) is clicked at position 3.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                break;
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewProfileActivity.class, next).setup().get();
    }

    /** The contact list (lst_contacter) that lists the name, after laying the screen out as a phone would. */
    private static ListView find(View root, String nick) {
        // The tree gets an exact 1080 by 1920 size and is laid out as on a phone screen before the
        // search runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return search(root, nick);
    }

    /**
     * Depth-first search: a lst_contacter list that has a parent and whose adapter holds a User
     * with this nickname is returned; any other view group is searched child by child; the first
     * match wins, otherwise null.
     */
    private static ListView search(View v, String nick) {
        if (v instanceof ListView && v.getId() == R.id.lst_contacter && v.getParent() != null) {
            ListAdapter a = ((ListView) v).getAdapter();
            // Headers wrap the data adapter; unwrapping keeps the index loop on contacts only.
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof User && nick.equals(((User) a.getItem(i)).getNick())) return (ListView) v;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = search(((ViewGroup) v).getChildAt(i), nick);
                if (l != null) return l;
            }
        }
        return null;
    }
}
