/*
 * Sends profile fetch and update requests as IQ packets and finishes them when the reply has been
 * parsed. Each public call builds a PacketAccessInfo holding a cookie Bundle (userId, plus the
 * update type and any old values), the handler from PacketAccesser and a listener. It registers
 * that info with addAccess, then submits a start task that sends the IQ with the info's hashCode
 * as packet ID. ProfilePacketReceiver finds the info again by that ID and submits
 * ProfileObtainResultTask or ProfileUpdateResultTask. Those tasks write to the local user database
 * and post onComplete through the handler.
 */
package com.app.packet;

import android.os.Bundle;
import android.util.Log;

import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.StringUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;

/**
 * 个人资料发包器
 */
public class ProfilePacketAccesser {

    /**
     * 包含原始的缓存数据
     */
    public static final String OLD_CACHE_DATA = "cache";
    /**
     * 数据没有更新
     */
    public static final String OBTAIN_RESULT_NOUPDATE = "noupdate";
    /**
     * 上传数据存储在本地
     */
    public static final String LOCAL_UPLOAD_DATA = "local";
    
    /**
     * Listener for the field helpers, from updateNickName through updateHomepage, which take no
     * listener argument. It stays null until setDefaultUpdateListener is called, and while it is
     * null the result tasks skip the callback for those updates.
     */
    private static OnUpdateListener onUpdateListener;
    
    /**
     * Static, so one listener serves every later field update and the last call replaces any
     * earlier one.
     */
    public static void setDefaultUpdateListener (OnUpdateListener onUpdateListener) {
        ProfilePacketAccesser.onUpdateListener = onUpdateListener;
    }
    
    /**
     * 获取指定用户的个人资料<br/>
     * @param userId
     * @param roleId
     * @param roleType 
     * @param listener
     */
    public static void obtain (String userId, String roleId, String roleType, OnObtainListener listener) {
        // ProfileObtainResultTask reads userId back from this cookie and stores it as "uid" in the
        // result before writing the row.
        Bundle cookie = new Bundle();
        cookie.putString("userId", userId);
        PacketAccessInfo packetAccessInfo = new PacketAccessInfo(cookie, PacketAccesser.getInstance().getHandler(), listener);
        Runnable startTask = new ProfileObtainStartTask(roleId, roleType, "0", packetAccessInfo);
        // The info is registered before the task is submitted, so the reply can be matched by
        // packet ID as soon as the request goes out; an unregistered ID makes the receiver drop
        // the reply.
        PacketAccesser.getInstance().addAccess(packetAccessInfo);
        PacketAccesser.getInstance().submit(startTask);
    }
    
    /**
     * Same as the four-argument obtain but with an explicit version; ProfileObtainStartTask turns
     * a null or empty version into "0", the value the other overload passes.
     */
    public static void obtain (String userId, String roleId, String roleType, String version, OnObtainListener listener) {
          Bundle cookie = new Bundle();
          cookie.putString("userId", userId);
          PacketAccessInfo packetAccessInfo = new PacketAccessInfo(cookie, PacketAccesser.getInstance().getHandler(), listener);
          Runnable startTask = new ProfileObtainStartTask(roleId, roleType, version, packetAccessInfo);
          PacketAccesser.getInstance().addAccess(packetAccessInfo);
          PacketAccesser.getInstance().submit(startTask);
    }
    /**
     * 更新资料
     * 
     * @param userId
     * @param type
     * @param cache
     * @param user
     * @param requestData
     * @param listener
     */
    public static void update (String userId, String type, Bundle cache, Bundle user, Bundle requestData, OnUpdateListener listener) {
        // The new values are written locally before the request is sent, so local reads see them
        // while it is pending; if the server reports an error, ProfileUpdateResultTask writes the
        // cache bundle back over them.
        if (user != null) {
            DatabaseUtil util = new DatabaseUtil();
            util.open();
            util.insertOrUpdateUser(user);
            util.close();
        }
        // On success this cookie, not requestData or server data, becomes the result that is
        // stored and handed to the listener.
        Bundle cookie = new Bundle();
        cookie.putString("userId", userId);
        cookie.putString("type", type);
        
        // Stored only when given; password and avatar updates pass null, so an error on those has
        // no old values to restore.
        if (cache != null) {
            cookie.putBundle(OLD_CACHE_DATA, cache);
        }
        
        PacketAccessInfo packetAccessInfo = new PacketAccessInfo(cookie, PacketAccesser.getInstance().getHandler(), listener);
        PacketAccesser.getInstance().addAccess(packetAccessInfo);
        
        // Each string entry of requestData becomes one labelled field in the outgoing IQ.
        Runnable startTask = new ProfileUpdateStartTask(userId, type, requestData, packetAccessInfo);
        PacketAccesser.getInstance().submit(startTask);
    }
    /**
     * 修改密码
     * @param userId
     * @param oldpwd
     * @param newpwd
     * @param listener
     */
    public static void updatePassword (String userId, String oldpwd, String newpwd, OnUpdateListener listener) {
        // No local row or rollback cache is prepared; only the two values go to the server under
        // the labels oldpwd and newpwd.
        Bundle requestData = new Bundle();
        requestData.putString("oldpwd", oldpwd);
        requestData.putString("newpwd", newpwd);
        update(userId, "password", null, null, requestData, listener);
    }
    /**
     * 修改头像
     * @param userId
     * @param avatarUrl
     * @param listener
     */
    public static void updateAvatar (String userId, String avatarUrl, OnUpdateListener listener) {
        // The avatar URL is sent under the label "head"; as with passwords, nothing is written
        // locally before sending.
        Bundle requestData = new Bundle();
        requestData.putString("head", avatarUrl);
        update(userId, "head", null, null, requestData, listener);
    }
    /**
     * 修改昵称
     * @param userId
     * @param nickname
     */
    public static void updateNickName(String userId, String nickname) {
        // cache keeps the stored value read through DatabaseUtil.getUserInfo, or an empty string
        // when there is no row. Example: stored name Bob, new name Ann: the row becomes Ann at
        // once, the server gets nick=Ann, and an error reply sets the row back to Bob.
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("username", oldResult != null ? oldResult.getString("username") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("username", nickname);
        
        Bundle requestData = new Bundle();
        requestData.putString("nick", nickname);
        
        // The shared default listener is used, so a caller cannot get a callback for this
        // particular request.
        update(userId, "nick", cache, user, requestData, onUpdateListener);
    }
    /**
     * roleId is written only to the local row; the request sends just the signature.
     */
    public static void updateSign(String userId, String roleId, String sign) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("signature", oldResult != null ? oldResult.getString("signature") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("roleId", roleId);
        user.putString("signature", sign);
        
        Bundle requestData = new Bundle();
        requestData.putString("signature", sign);
        
        update(userId, "signature", cache, user, requestData, onUpdateListener);
    }
    
    /**
     * The update type is "address" while the local and request keys stay province and city; both
     * old values are cached so an error restores both.
     */
    public static void updateArea(String userId, String province, String city) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("province", oldResult != null ? oldResult.getString("province") : "");
        cache.putString("city", oldResult != null ? oldResult.getString("city") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("province", province);
        user.putString("city", city);
        
        Bundle requestData = new Bundle();
        requestData.putString("province", province);
        requestData.putString("city", city);
        
        update(userId, "address", cache, user, requestData, onUpdateListener);
    }
    
    /**
     * The same date is formatted twice, with DateUtil.parseDate for the local "birth" and
     * parseDate5 for the server. Age and constellation come from the caller, are stored locally
     * only and are not derived here.
     */
    public static void updateAge(String userId, Date date, String age, String constellation) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("birth", oldResult != null ? oldResult.getString("birth") : "");
        cache.putString("age", oldResult != null ? oldResult.getString("age") : "");
        cache.putString("constellation", oldResult != null ? oldResult.getString("constellation") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("birth", DateUtil.parseDate(date));
        user.putString("age", age);
        user.putString("constellation", constellation);
            
        Bundle requestData = new Bundle();
        requestData.putString("birth", DateUtil.parseDate5(date));
        update(userId, "birth", cache, user, requestData, onUpdateListener);
    }
    
    /**
     * The local key "career" is sent under the server label "vocation".
     */
    public static void updateCareer(String userId, String career) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("career", oldResult != null ? oldResult.getString("career") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("career", career);
        
        Bundle requestData = new Bundle();
        requestData.putString("vocation", career);
        
        update(userId, "career", cache, user, requestData, onUpdateListener);
    }
    
    /**
     * The local key "hobby" is sent under the server label "love".
     */
    public static void updateHobby(String userId, String hobby) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("hobby", oldResult != null ? oldResult.getString("hobby") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("hobby", hobby);
        
        Bundle requestData = new Bundle();
        requestData.putString("love", hobby);
        
        update(userId, "hobby", cache, user, requestData, onUpdateListener);
    }
    
    /**
     * The local key "homepage" is sent under the server label "page".
     */
    public static void updateHomepage(String userId, String homepage) {
        Bundle cache = new Bundle();
        cache.putString("uid", userId);
        Bundle oldResult = DatabaseUtil.getUserInfo(userId);
        cache.putString("homepage", oldResult != null ? oldResult.getString("homepage") : "");
        
        Bundle user = new Bundle();
        user.putString("uid", userId);
        user.putString("homepage", homepage);
        
        Bundle requestData = new Bundle();
        requestData.putString("page", homepage);
        
        update(userId, "homepage", cache, user, requestData, onUpdateListener);
    }
    /**
     * 简单获取资料回调接口定义
     */
    public interface OnObtainListener extends PacketAccessListener {
        /**
         * 
         * @param hasError
         *        数据获取是否有错误
         * @param result
         *        存在错误时包含code,type字段，否则为返回的数据
         */
        void onComplete (boolean hasError, Bundle result);
    }

    /**
     * 简单更新资料接口定义
     */
    public interface OnUpdateListener extends PacketAccessListener {
        /**
         * 
         * @param hasError
         *        数据更新是否有错误
         * @param result
         *        存在错误时包含code,type字段，否则为更新的数据
         */
        void onComplete (boolean hasError, Bundle result);
    }

    /**
     * 获取数据请求发送类
     */
    public static class ProfileObtainStartTask implements Runnable {

        private final PacketAccessInfo mPacketAccessInfo;
        private final String mVersion;
        private final String roleId;
        private final String roleType;

        public ProfileObtainStartTask (String roleId, String roleType, String version, PacketAccessInfo packetAccessInfo) {
            this.roleId = roleId;
            this.roleType = roleType;
            // Null or empty versions become "0", so the request always carries a version element.
            this.mVersion = StringUtils.isEmpty(version) ? "0" : version;
            this.mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run () {
            // The request holds an empty userinfo element; ProfilePacketReceiver picks
            // ProfileObtainResultTask when a reply's query holds userinfo.
            StringBuilder builder = new StringBuilder();
            builder.append("<query xmlns=\"com:youxuetong:userinfo\">");
            builder.append("<userinfo/>");
            builder.append("<roleId>" + roleId + "</roleId>");
            builder.append("<type>" + roleType + "</type>");
            builder.append("<version>" + mVersion + "</version>");
            builder.append("</query>");
            IQ iq = new CommonIQ(builder.toString());
            // The packet ID is the access info's hashCode as decimal text; ProfilePacketReceiver
            // passes the reply's packet ID to PacketAccesser.removeAccess to find this info again.
            iq.setPacketID(mPacketAccessInfo.hashCode() + "");
            iq.setType(IQ.Type.GET);
            // The sender is the current username on the same server domain that setTo names.
            iq.setFrom(UserServ.getUsername() + "@youxuetong.com");
            iq.setTo("youxuetong.com");
            UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
            Log.i("ProfileObtainStartTask 发送：", "roleId " + roleId + " " + roleType + "获取用户资料请求");
        }

    }

    /**
     * 获取数据处理类
     */
    public static class ProfileObtainResultTask implements Runnable {
        private final PacketAccessInfo mPacketAccessInfo;

        public ProfileObtainResultTask (PacketAccessInfo packetAccessInfo) {
            this.mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run () {
            // ProfilePacketReceiver sets hasError and result before submitting this task; on
            // error, result holds the code and type attributes of the error element.
            final boolean hasError = mPacketAccessInfo.hasError();
            final Bundle result = mPacketAccessInfo.getResult();
            if (!hasError) {
                try {
                    Bundle cookie = mPacketAccessInfo.getData();
                    if (cookie != null) {
                        // The uid comes from the requesting userId in the cookie and replaces any
                        // uid in the server data, so the row is stored under the requested user.
                        result.putString("uid", cookie.getString("userId"));
                    }
                    DatabaseUtil util = new DatabaseUtil();
                    util.open();
                    util.insertOrUpdateUser(result);
                    util.close();
                } 
                catch (Exception e) {}
            }
            // Reached even when the database write threw, since that exception is ignored. The
            // cast matches the listener that both obtain overloads register.
            final OnObtainListener listener = (OnObtainListener) mPacketAccessInfo.getListener();

            if (listener != null) {
                // onComplete runs through the handler from the access info, not on the thread
                // running this task; the final locals let the posted Runnable capture hasError and
                // result.
                mPacketAccessInfo.getHandler().post(new Runnable() {
                    @Override
                    public void run () {
                        listener.onComplete(hasError, result);
                    }
                });
            }
        }

    }

    /**
     * 更新数据请求发送类
     */
    public static class ProfileUpdateStartTask implements Runnable {
        private final PacketAccessInfo mPacketAccessInfo;
        private final String mType;
        private final String mUserId;
        private final Bundle mData;

        /**
         * data is the requestData bundle from update; run walks its keySet, so it must not be
         * null.
         */
        public ProfileUpdateStartTask (String userId, String type, Bundle data, PacketAccessInfo packetAccessInfo) {
            this.mUserId = userId;
            this.mType = type;
            this.mData = data;
            this.mPacketAccessInfo = packetAccessInfo;
        }

        // 转义XML特殊字符，避免用户输入破坏报文结构
        private static String escapeXml (String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }

        @Override
        public void run () {
            StringBuilder builder = new StringBuilder();
            builder.append("<query xmlns=\"com:youxuetong:userinfo\">");
            builder.append("<uid>" + mUserId + "</uid>");
            builder.append("<update>");
            
            // Each entry becomes a field element with the key as its label and the escaped value.
            // Example: updateArea gives two fields, province and city. Entries for which getString
            // returns null are skipped, and field order follows the bundle's key order.
            for (String key : mData.keySet()) {
                String value = mData.getString(key);
                if (value != null) {
                    builder.append("<field label=\"" + key + "\">");
                    builder.append("<value>" + escapeXml(value) + "</value>");
                    builder.append("</field>");
                }
            }

            builder.append("</update>");
            builder.append("</query>");
            IQ iq = new CommonIQ(builder.toString());
            // The packet ID is built as in ProfileObtainStartTask; type SET marks it as an update,
            // while GET marks a fetch.
            iq.setPacketID(mPacketAccessInfo.hashCode() + "");
            iq.setType(IQ.Type.SET);
            iq.setFrom(UserServ.getUsername() + "@youxuetong.com");
            iq.setTo("youxuetong.com");
            UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
        }
    }

    /**
     * 更新数据处理类
     */
    public static class ProfileUpdateResultTask implements Runnable {
        private final PacketAccessInfo mPacketAccessInfo;

        public ProfileUpdateResultTask (PacketAccessInfo packetAccessInfo) {
            this.mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run () {
            final boolean hasError = mPacketAccessInfo.hasError();
            final Bundle result = mPacketAccessInfo.getResult();
            // On error, the old values saved under OLD_CACHE_DATA are written back, undoing the
            // local write made in update; password and avatar updates carry no cache, so nothing
            // changes.
            if (hasError) {
                Bundle data = mPacketAccessInfo.getData();
                if (data != null) {
                    Bundle oldCacheData = data.getBundle(OLD_CACHE_DATA);
                    if (oldCacheData != null) {
                        DatabaseUtil util = new DatabaseUtil();
                        util.open();
                        util.insertOrUpdateUser(oldCacheData);
                        util.close();
                    }
                }
            }
            else {
                // On success the result is the request cookie, which holds userId but not uid.
                // Example: updateNickName("42", "Ann") gives the cookie userId=42, type=nick plus
                // the cache bundle; uid=42 is added and that bundle is written.
                if (result != null) {
                    if (!result.containsKey("uid")) {
                        Bundle cache = mPacketAccessInfo.getData();
                        if (cache != null) {
                            result.putString("uid", cache.getString("userId"));
                        }
                    }
                    DatabaseUtil util = new DatabaseUtil();
                    util.open();
                    util.insertOrUpdateUser(result);
                    util.close();
                }
            }
            
            // The field helpers pass the default listener, which may be null; then the database
            // work still happens but no callback is posted.
            final OnUpdateListener listener = (OnUpdateListener) mPacketAccessInfo.getListener();
            if (listener != null) {
                mPacketAccessInfo.getHandler().post(new Runnable() {
                    @Override
                    public void run () {
                        listener.onComplete(hasError, result);
                    }
                });
            }
        }

    }
}
