/*
 * Static helpers that read the signed-in user's role and login data, start server requests through
 * VolleyRequestToServer, and turn JSON replies into Handler messages. The role getters read the
 * RoleServ singleton, while getPwd and getRoleMobile scan the local "user" table through DBHelper.
 * Each request method builds a new VolleyRequestToServer and passes the caller's Handler,
 * handlerKey and listener straight through. The getJson* methods send a message with what equal to
 * handlerKey, carrying the listener's Bundle, and then 200. handleError sends 200 followed by 300
 * for "error" or 600 for "exception", and Toast maps 300 and 600 to short user messages. A single
 * static dialog is shared by every caller: showDialog and showPayDialog replace it, and disDialog
 * closes it.
 */
package com.tortator.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.util.DataBaseYxtUtil;
import com.gartatra.util.DialogFactory;
import com.zalterix.moments.server.VolleyRequestToServer;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {
    public static final String RESULT = "result";
    public static final String CODE = "code";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    /**
     * The one progress dialog shared by all screens. Showing a new dialog first dismisses the old
     * one, so two dialogs are never up at once through this class.
     */
    private static Dialog mDialog;

    /**
     * 得到角色id
     */
    public static String getRoleId() {
        // Reads the id from the RoleServ singleton each time it is called, so a role change
        // elsewhere is seen on the next call.
        String roleId = RoleServ.getInstance().getYxt().getRoleId();
        return roleId;
    }

    public static String getPwd(Context mContext) {
        // The loop has no break, so each matching row overwrites pwd and the last row with
        // loginflag "1" wins. The result is null when no row matches, and also when the read fails
        // before a match.
        String pwd = null;
        Cursor cursor = new DBHelper(mContext).query("user");
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1")) {
                    pwd = cursor.getString(cursor.getColumnIndex("password"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pwd;
    }

    public static String getPwd() {
        // Uses the context held by DataBaseYxtUtil; only getRoleMobile falls back to the
        // application when a context is null.
        return getPwd(DataBaseYxtUtil.getmCtx());
    }


    /**
     * 得到角色类型
     */
    public static String getRoleType() {
        // The value "1" here selects which part of the name getRoleName returns.
        String roleType = RoleServ.getInstance().getYxt().getRoleType();
        return roleType;
    }

    /**
     * 角色姓名
     */
    public static String getRoleName() {
        String roleName = RoleServ.getInstance().getYxt().getRoleName();
        // The stored name carries a bracketed part. For "abc[xyz]", type "1" returns the text
        // inside the last brackets, "xyz"; any other type returns the text before the last "[",
        // "abc". If there is no "[", lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        if (RoleServ.getInstance().getYxt().getRoleType().equals("1")) {
            roleName = roleName.substring(roleName.lastIndexOf("[") + 1, roleName.lastIndexOf("]"));
        } else {
            roleName = roleName.substring(0, roleName.lastIndexOf("["));
        }
        return roleName;
    }

    /**
     * 角色mobile
     */
    public static String getRoleMobile(Context context) {
        Context mContext = context;

        // A null context falls back to the application instance, so the no-argument overload still
        // works when DataBaseYxtUtil has no context.
        if (context == null) {
            mContext = MyApplication.getInstance();
        }

        Cursor cursor = new DBHelper(mContext).query("user");
        String mobile = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Needs both loginflag and logintype to be "1", and the break keeps the first such
                // row, unlike getPwd, which keeps the last. The result is "" when no row matches
                // or the cursor is null.
                if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1")
                        && cursor.getString(cursor.getColumnIndex("logintype")).equals("1")) {
                    mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    break;
                }
            }
            cursor.close();
        }
        return mobile;
    }

    /**
     * 角色mobile
     */
    public static String getRoleMobile() {
        Context mContext = DataBaseYxtUtil.getmCtx();
        return getRoleMobile(mContext);

    }


    /**
     * The jsonStr here fills the argument that getRequestData passes as null and
     * getRequestWithVersionErrorData fills with version.
     */
    public static void getRequestVersionData(Handler handler, String url, String mKey, String jsonStr,
                                             final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doPost(handler, url, mKey,
                jsonStr, handlerKey, listener);
    }

    public static void getRequestWithResponse(Handler handler, String url, String mKey,
                                              final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // The body argument is null, so only url and mKey describe the request.
        bookService.doPostWithResponse(handler, url, mKey,
                null, handlerKey, listener);
    }

    public static void getMicroEduRequestWithResponse(Handler handler, String url, String mKey,
                                                      final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // Same arguments as getRequestWithResponse, but sent through doGetWithResponse instead of
        // doPostWithResponse.
        bookService.doGetWithResponse(handler, url, mKey,
                null, handlerKey, listener);
    }

    public static void getRequestData(Handler handler, String url, String mkey,
                                      final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doPost(handler, url, mkey,
                null, handlerKey, listener);
    }

    public static void getRequestDataWeixinWithToken(Handler handler, String url, String mkey,
                                                     String token, String userId,
                                                     final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // token and userId are handed over as separate arguments; this method and
        // getRequestDataWithToken differ only in the VolleyRequestToServer method they call.
        bookService.doPostWeixinWithToken(handler, url, mkey,
                token, userId, handlerKey, listener);
    }

    public static void getRequestDataWithToken(Handler handler, String url, String mkey,
                                               String token, String userId,
                                               final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doPostWithErrorAndToken(handler, url, mkey,
                token, userId, handlerKey, listener);
    }

    /**
     * Accepts a reply only when its "result" field equals "success". If the text is not JSON or
     * has no "result", the JSONException is caught and no message is sent at all, so a screen that
     * waits for 200 to close its dialog gets nothing. Other exceptions from listener.onParse
     * propagate to the caller before any message is sent.
     */
    public static void getJsonList(Handler handler, String jsonStr,
                                   final int handlerKey, final ParseJsonInterfaceListener listener) throws Exception {

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String result = jsonObj.getString(RESULT);
            if (SUCCESS.equals(result)) {
                Message msg = Message.obtain();
                msg.what = handlerKey;
                // With a null listener the message still goes out with what set to handlerKey, but
                // with no data Bundle.
                if (listener != null) {
                    msg.setData(listener.onParse(jsonObj));
                }
                // The data message is queued before 200, so a handler that closes the dialog on
                // 200 has already received the parsed data.
                handler.sendMessage(msg);
                handler.sendEmptyMessage(200);
            } else {
                // A reply with any other result value gets 200 and then 300, the same pair
                // handleError sends for "error".
                handler.sendEmptyMessage(200);
                handler.sendEmptyMessage(300);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public static void getRequestWithErrorData(Handler handler, String url, String mKey,
                                               final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doPostWithError(handler, url, mKey,
                null, handlerKey, listener);
    }

    public static void getRequestWithVersionErrorData(Handler handler, String url, String mKey, String version,
                                                      final int handlerKey, final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // Same call as getRequestWithErrorData, except version fills the argument that is null
        // there.
        bookService.doPostWithError(handler, url, mKey,
                version, handlerKey, listener);
    }


    public static void getPostWithJsonObject(Handler handler, String url, String jsonObj, final int handlerKey,
                                             final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doOrionCorePostWithJsonObjectAndToken(handler, url, jsonObj,
                handlerKey, listener);
    }

    public static void getPostWithJson(Handler handler, String url, String json, final int handlerKey,
                                       final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // Delegates to doGetWithResponse with json in the mKey position and "" as the fourth
        // argument.
        bookService.doGetWithResponse(handler, url, json, "",
                handlerKey, listener);
    }

    public static void getPostWithJsonObjectByNewLive(Handler handler, String url, String jsonObj, final int handlerKey,
                                                      final ParseJsonInterfaceListener listener) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        bookService.doNewLivePostWithJsonObject(handler, url, jsonObj,
                handlerKey, listener);
    }

    public static void getRequestWithEncrypt(Handler handler, String url, String mKey, String jsonStr,
                                             final int handlerKey, final ParseJsonInterfaceListener listener, boolean enableEncrypt, boolean enableSign) {
        VolleyRequestToServer bookService = new VolleyRequestToServer();
        // The two flags are passed unchanged to doPostWithEncrypt.
        bookService.doPostWithEncrypt(handler, url, mKey,
                jsonStr, handlerKey, listener, enableEncrypt, enableSign);
    }

    public static void getJsonWithErrorList(Handler handler, String jsonStr,
                                            final int handlerKey, final ParseJsonInterfaceListener listener) throws Exception {

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Only the presence of a "result" or "code" key is checked, not its value, so replies
            // that report an error still reach the listener. Only objects with neither key get 200
            // and 300.
            if (jsonObj.has("result") || jsonObj.has("code")) {
                Message msg = Message.obtain();
                msg.what = handlerKey;
                if (listener != null) {
                    msg.setData(listener.onParse(jsonObj));
                }
                handler.sendMessage(msg);
                handler.sendEmptyMessage(200);
            } else {
                handler.sendEmptyMessage(200);
                handler.sendEmptyMessage(300);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleError(Handler handler, String state) {
        // States other than "error" and "exception" send no message; a null state throws
        // NullPointerException.
        if (state.equals("error")) {
            handler.sendEmptyMessage(200);
            handler.sendEmptyMessage(300);
        } else if (state.equals("exception")) {
            handler.sendEmptyMessage(200);
            handler.sendEmptyMessage(600);
        }
    }

    public static void handleError(Handler handler, String state, int code) {
        // The first message always has what 200, with the code boxed to an Integer in obj.
        Message message = Message.obtain();
        message.obj = code;
        message.what = 200;
        handler.sendMessage(message);

        // A new Message is obtained because the first one now belongs to the handler's queue and
        // must not be changed or sent again.
        message = Message.obtain();
        // For an unknown state, what stays 0 from Message.obtain, so the second message still
        // carries the code but with what 0.
        if (state.equals("error")) {
            message.what = 300;
        } else if (state.equals("exception")) {
            message.what = 600;
        }

        message.obj = code;
        handler.sendMessage(message);
    }


    public static void showDialog(Context pContent, String string) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A null or empty text is replaced with the default "please wait" prompt.
        if (string == null || string.equals("")) {
            string = "正在请求,请稍侯...";
        }
        mDialog = DialogFactory.creatRequestDialog(pContent, string);
        // The cast needs an Activity context; any other Context throws ClassCastException. When
        // the activity is finishing, the new dialog is still stored but not shown, so a later
        // disDialog still clears it.
        if (((Activity) pContent).isFinishing()) return;
        mDialog.show();

    }

    public static void showPayDialog(Context pContent, String string) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (string == null || string.equals("")) {
            string = "正在请求,请稍侯...";
        }
        mDialog = DialogFactory.creatRequestDialog(pContent, string);
        // The same as showDialog, except that a touch outside the dialog does not close it.
        mDialog.setCanceledOnTouchOutside(false);
        if (((Activity) pContent).isFinishing()) return;
        mDialog.show();

    }


    public static void disDialog() {

        // Safe to call when no dialog is open; clearing the field lets the next show call start
        // from a clean state.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public static void Toast(Context mContext, int what) {
        if (mContext == null) {
            Log.e("RequestUtil", "context 为空.......");
            return;
        }
        // Only 300 (server error) and 600 (server or network failure) show a toast; any other code
        // does nothing.
        if (what == 300) {
            Toast.makeText(mContext, "服务器出错", Toast.LENGTH_SHORT).show();
        } else if (what == 600) {
            Toast.makeText(mContext, "服务器或网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike getJsonList and getJsonWithErrorList, it checks no field, so any parseable object
     * goes to the listener and is followed by 200. Unparseable text still sends no message.
     */
    public static void getJsonWithResponse(Handler handler, String jsonStr,
                                           final int handlerKey, final ParseJsonInterfaceListener listener) throws Exception {

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            Message msg = Message.obtain();
            msg.what = handlerKey;
            if (listener != null) {
                msg.setData(listener.onParse(jsonObj));
            }
            handler.sendMessage(msg);
            handler.sendEmptyMessage(200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface ParseJsonInterfaceListener {
        /**
         * The returned Bundle becomes the data of the handlerKey message. A JSONException thrown
         * here is caught and printed by the calling getJson* method, and any other exception is
         * passed on to its caller.
         */
        public Bundle onParse(JSONObject jsonObj) throws Exception;
    }
}
