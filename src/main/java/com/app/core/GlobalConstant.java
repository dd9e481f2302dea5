package com.app.core;

/**
 * Shared-preference keys and timing values used across the app. Each key string equals its
 * constant name, so renaming a value orphans data that is already stored.
 */
public class GlobalConstant {
    /**
     * jump pager self need time
     **/
    public final static int SCROLL_TIME = 500;
    /**
     * is the huiban group alert? if true show it, if flase not show it.
     **/
    public final static String SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT = "SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT";
    /**
     * if user open the seek check pager lastest time key
     **/
    public final static String SHARED_PREFERENCES_KEY_LAST_URGE_TIME = "SHARED_PREFERENCES_KEY_LAST_URGE_TIME";
    /**
     * is teacher be gaged by somebody
     **/
    public final static String SHARED_PREFERENCES_KEY_IS_BE_GAGED = "SHARED_PREFERENCES_KEY_IS_BE_GAGED";
    /**
     * if the biserail teacher, headmaster(yuanzhang) or  form lister in for teacher,
     * we first create a group, the show alert.
     **/
    public final static String SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT_HEADMASTER_WILL_JOIN_IN = "SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT_HEADMASTER_WILL_JOIN_IN";
}
