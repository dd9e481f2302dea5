package com.zalterix.moments;

import com.app.testsupport.StandIn;

/**
 * Class-life test helpers: login through the shared Session (XMPP login, role, token), dialogs, pupils, the store.
 */
public final class ClassLifeSession {
    /**
     * Only static members; the class is not instantiated.
     */
    private ClassLifeSession() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        com.app.testsupport.Session.login(phone, password, roleId);
    }

    /** A new test environment: the stand-in runs and no dialog of a former test's activity is held. */
    public static void fresh() throws Exception {
        com.app.testsupport.Session.fresh();
    }

    /** Clicks the view of the dialog that shows the text. */
    public static void click(android.app.Dialog dialog, String text) {
        // Searches from the dialog window's decor view, so any text in the dialog can be found.
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows the text. */
    public static void click(android.view.View root, String text) {
        android.view.View v = com.pelviza.Screens.find(root, text);
        // A missing view fails the test at once, naming the text, instead of failing later on
        // null.
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    /**
     * A pupil of its own for a test that changes a pupil or a login: registered (as the registration page does, with a
     * new phone and password 123456) into the class. Returns {phone, roleId}.
     */
    public static String[] newPupil(String classId, String name) throws Exception {
        // The modulo keeps 8 digits, adding 100000000 makes a 9-digit number, and substring(1)
        // drops its leading 1 to keep leading zeros. For example, if nanoTime ends in 00001234
        // this gives 100001234, then "00001234", then "13900001234".
        String phone = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
        post("userInfo/sendValidateCodeByJsonVersion", "{'mobile':'" + phone + "'}");
        String code = "";
        org.json.JSONArray codes = store().getJSONArray("smsCodes");
        for (int i = 0; i < codes.length(); i++) if (phone.equals(codes.getJSONObject(i).optString("mobile"))) code = codes.getJSONObject(i).getString("code");
        post("userInfo/checkValidateCodeByJsonVersion", "{'mobile':'" + phone + "','validateCode':'" + code + "','pwd':'123456'}");
        post("userInfo/addUserInfoByJsonVersion", "{'mobile':'" + phone + "','name':'" + name + "','classId':'" + classId + "'}");
        // The store is fetched again after the add call, so it holds the new account and role.
        org.json.JSONObject store = store();
        // Goes from phone to accountId in accounts, then from accountId to roleId in roles, taking
        // the first match each time.
        String account = find(store.getJSONArray("accounts"), "phone", phone).getString("accountId");
        return new String[]{phone, find(store.getJSONArray("roles"), "accountId", account).getString("roleId")};
    }

    public static org.json.JSONObject store() throws Exception {
        // Each call fetches the whole store anew; nothing is cached between calls.
        return new org.json.JSONObject(StandIn.get("/standin/store"));
    }

    /** The first object of the list whose key has the value. */
    public static org.json.JSONObject find(org.json.JSONArray list, String key, String value) throws Exception {
        // Returns on the first match in list order and fails the test with the key and value when
        // none matches.
        for (int i = 0; i < list.length(); i++) if (value.equals(list.getJSONObject(i).optString(key))) return list.getJSONObject(i);
        throw new AssertionError("no " + key + "=" + value);
    }

    /** A call to the stand-in as the app makes it (form field jsonInfo); the reply. */
    public static org.json.JSONObject post(String api, String jsonInfo) throws Exception {
        return StandIn.post(api, jsonInfo);
    }

    public static boolean storeHas(String text) {
        try {
            // A plain substring check on the raw store text; any failure to fetch counts as false,
            // so the helper can be polled.
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
