package com.app.activity.setting.messagesecurity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.StartSession;
import com.app.bean.MessageSecurityStuRecord;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The student's gate records (opened without extras, as the push jumper does): today's entry is listed with its time. */
@RunWith(RobolectricTestRunner.class)
public class MessageSecurityStuTest {

    @Test
    public void todaysEntryIsListed() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        MessageSecurityStuActivity stu = Robolectric.buildActivity(MessageSecurityStuActivity.class).setup().get();
        ListView list = stu.findViewById(R.id.list_view_record);
        StartSession.await(() -> list.getAdapter().getCount() > 0 ? list : null);
        assertEquals("李小红", ((TextView) stu.findViewById(R.id.txt_name)).getText().toString());
        MessageSecurityStuRecord r = (MessageSecurityStuRecord) list.getAdapter().getItem(0);
        assertEquals("07:50", r.getRecordTime());
        assertEquals("1", r.getRecordtype());
    }
}
