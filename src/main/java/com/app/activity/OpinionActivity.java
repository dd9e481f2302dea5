/*
 * Collects a feedback text of at least ten characters after trimming, caps typing at 200
 * characters with a live counter, and sends the text to the server as an XMPP IQ of type SET on a
 * background thread. The right bar button validates the input and starts SendOpinion, which wraps
 * the shared opinionStr field in an OpinionIQ and hands it to UserServ. Completion comes back
 * through the static suggestListener, whose handler onCreate sets to sendoutHandler. A message
 * with what 0 closes the screen and shows a thank-you toast.
 */
package com.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.connect.XMPPTool;
import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.SendSuggestListener;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class OpinionActivity extends BaseActivity {

    /**
     * Limit used by the counter and the truncation check; the initial counter text "0 / 200"
     * repeats this value.
     */
    private final static int MAX_TEXT_LENGTH = 200;
    private TopNavigationBar topBar;

    private EditText editText;

    private TextView textView;
    private String opinionStr;
    /**
     * Shared by all instances; each onCreate calls setHandler with that instance's sendoutHandler.
     */
    public static SendSuggestListener suggestListener= new SendSuggestListener() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);

        topBar=(TopNavigationBar)findViewById(R.id.opiniontopbar);

        editText = (EditText) findViewById(R.id.opinionedit);

        textView = (TextView) findViewById(R.id.opiniontext);

        textView.setText("0 / 200");

        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager manager = ((InputMethodManager) OpinionActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE));
                // Hides the soft keyboard only when the input method is active, then closes the
                // screen either way.
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                OpinionActivity.this.finish();
            }
        });
        topBar.getRightButton().setBackgroundResource(0);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty; the value is kept in a
                // field because SendOpinion reads it on its own thread.
                opinionStr=editText.getText().toString().trim();
                if (null==opinionStr|| "".equals(opinionStr)){
                    showToastCenter("内容不能为空");
                }else {
                    // Counts UTF-16 chars of the trimmed text, e.g. a 9-char entry is rejected and
                    // a 10-char entry is sent.
                    if (opinionStr.length()<10) {
                        showToastCenter("意见不能少于十个字");
                    }
                    else{
                        // Runs the network send off the UI thread; each valid tap starts a new
                        // thread.
                        new Thread(new SendOpinion()).start();
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int start;
            private int end;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the full current text for afterTextChanged to measure.
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Selection is read before any deletion so it points just past the newly typed
                // text.
                start = editText.getSelectionStart();
                end = editText.getSelectionEnd();

                textView.setText(temp.length() + " / " + MAX_TEXT_LENGTH);
                if (temp.length() > MAX_TEXT_LENGTH) {
                    showToastCenter("您输入的字数不能超过" + MAX_TEXT_LENGTH);

                    // Drops the char before the cursor, e.g. 200 chars with the cursor at 120:
                    // typing one char gives 201 and cursor 121, so range 120..121 is deleted,
                    // leaving 200.
                    s.delete(start - 1, end);
                    int tempSelection = start;
                    // setText fires this watcher again, but the text is now within the limit so
                    // this branch is skipped.
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
        suggestListener.setHandler(sendoutHandler);
    }

    private Handler sendoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; other codes are ignored.
            if (msg.what == 0) {
                // The toast uses the application context, so it still appears after this screen
                // finishes.
                OpinionActivity.this.finish();
                showToastCenter("意见发送成功，感谢您的参与");
            }
        }
    };

    private class SendOpinion implements Runnable {

        @Override
        public void run() {
            try {
                // Any exception is only printed; the user sees no message and the screen stays
                // open.
                UserServ.getInstance(getApplicationContext()).sendPacket(new OpinionIQ(opinionStr));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class OpinionIQ extends IQ {
        /**
         * The username is read once, when the packet object is created.
         */
        private String user = UserServ.getUsername();
        private String content;

        public OpinionIQ(String content) {
            this.setType(IQ.Type.SET);
            this.setFrom(user + "@server.example");
            this.setTo("server.example");
            // Packet id is taken from XMPPTool.uniqueId.
            this.setPacketID(XMPPTool.uniqueId);
            this.content = content;
        }

        @Override
        public void setType(Type type) {
            // Ignores the argument, so any later setType call still leaves the packet as SET.
            super.setType(IQ.Type.SET);
        }

        @Override
        public String getChildElementXML() {
            StringBuffer buffer = new StringBuffer();
            // Content is XML-escaped, e.g. "a<b" becomes "a&lt;b", so user text cannot break the
            // query element.
            buffer.append("<query xmlns=\"com:youxuetong:suggestion\">").append("<opinion>")
                    .append(StringUtils.escapeForXML(content))
                    .append("</opinion>").append("</query>");
            return buffer.toString();
        }
    }

    /**
     * Short toast centered on screen, using the application context.
     */
    private void showToastCenter(String str){
        Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
