/*
 * Takes the camp ability test by fetching its page, answering every question with its first
 * choice, and posting that to the submit endpoint. The right and wrong counts are parsed from the
 * reply. The record activity's newest row must carry those counts, and the WebView in its details
 * popup must show them in the histogram page.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.bean.TrainingCampTestRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A student takes the camp's ability test (参与测试); the test records (测试记录) list it, and its details show the scores. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CampTestRecordTest {

    /** The page's form answered with the first choice of each question, as a form body. */
    static String firstChoices(String page) throws Exception {
        // Insertion order keeps the page's field order, and putIfAbsent keeps only the first value
        // per name, which for a radio group is its first choice. For example, q1=A, q1=B, q2=C
        // gives "q1=A&q2=C".
        Map<String, String> a = new LinkedHashMap<>();
        // The pattern requires name before value, both double-quoted; inputs written with the
        // attributes in another order are skipped.
        Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find()) a.putIfAbsent(m.group(1), m.group(2));
        StringBuilder b = new StringBuilder();
        // Each pair is prefixed with '&' and substring(1) drops the first one; only values are
        // encoded. A page with no matching fields leaves the builder empty, and substring(1) then
        // throws.
        for (Map.Entry<String, String> e : a.entrySet()) b.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        return b.substring(1);
    }

    @Test
    public void abilityTestIsRecorded() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampTestActivity test = Robolectric.buildActivity(TrainingCampTestActivity.class).setup().get();   // the camp screen's first tile
        String url = shadowOf((WebView) test.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = EnglishSession.fetch(url, null);
        assertTrue(page, page.contains("action=\"../../record/submit.do\""));
        // The form's action is relative, so the submit URL is built from the part of the page URL
        // before camp/private/test.do.
        String sent = EnglishSession.fetch(url.substring(0, url.indexOf("camp/private/test.do")) + "record/submit.do", firstChoices(page));
        // Group 1 holds the right count and group 2 the wrong count; find() must succeed before
        // the groups are read below.
        Matcher score = Pattern.compile("答对 (\\d+) 题，答错 (\\d+) 题").matcher(sent);
        assertTrue(sent, score.find());

        TrainingCampTestRecordActivity records = Robolectric.buildActivity(TrainingCampTestRecordActivity.class).setup().get();   // the second tile
        ListView list = records.findViewById(R.id.pullListView);
        // Waits until row 0 is a record rather than some other row type.
        EnglishSession.waitFor(() -> list.getAdapter().getItem(0) instanceof TrainingCampTestRecord);
        TrainingCampTestRecord newest = (TrainingCampTestRecord) list.getAdapter().getItem(0);
        // The counts are compared as strings with the regex groups.
        assertEquals(score.group(1), newest.getT1());
        assertEquals(score.group(2), newest.getF1());

        // A row view is built outside the list and its details text is clicked, and the popup this
        // opens is read from the application shadow.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_see_details).performClick();
        WebView result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.web_view_test_result);
        String histogram = EnglishSession.fetch(shadowOf(result).getLastLoadedUrl(), null);
        assertTrue(histogram, histogram.contains("词汇 " + score.group(1) + "/" + score.group(2)));
    }
}
