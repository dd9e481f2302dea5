/*
 * Sends blacklist add, remove and fetch requests as IQ packets and handles their results. Each
 * public method puts the user ids in a Bundle, wraps it in a PacketAccessInfo on PacketAccesser's
 * handler, registers it with addAccess and submits a start task. The start task builds the IQ and
 * uses that PacketAccessInfo's hashCode as the packet id. The finish tasks read the result stored
 * on the PacketAccessInfo: fetch saves the users and version locally and notifies the listener,
 * add only logs, and delete also removes the local row. In add and delete, a null result means
 * success.
 */
package com.app.packet;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

import com.app.activity.setting.AppSetting;
import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

//黑名单数据包访问类
public class BlackListPacketAccesser {

    //添加黑名单用户
    public static void add(String myHiNum, String otherHiNum){
        Bundle data = new Bundle();
        data.putString("ownerId", myHiNum);
        data.putString("userId", otherHiNum);
        PacketAccessInfo packetAccessInfo = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler());
        // The access is registered before the task is submitted, so it exists by the time the IQ
        // goes out.
        PacketAccesser.getInstance().addAccess(packetAccessInfo);

        PacketAccesser.getInstance().submit(new BlackListAddStartTask(myHiNum, otherHiNum, packetAccessInfo));
    }

    //删除黑名单用户
    public static void delete(String myHiNum, String otherHiNum){
        // BlackListDeleteFinishTask reads these ownerId and userId keys back to delete the
        // matching local row.
        Bundle data = new Bundle();
        data.putString("ownerId", myHiNum);
        data.putString("userId", otherHiNum);
        PacketAccessInfo packetAccessInfo = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler());
        PacketAccesser.getInstance().addAccess(packetAccessInfo);

        PacketAccesser.getInstance().submit(new BlackListDeleteStartTask(myHiNum, otherHiNum, packetAccessInfo));
    }

    //获取黑名单列表
    public static void obtain(String hiNum, OnBlackListObtainListener onBlackListObtainListener){
        // onStart runs on the caller's thread before the request is queued, and a null listener is
        // allowed.
        if (onBlackListObtainListener != null)
            onBlackListObtainListener.onStart();
        Bundle data = new Bundle();
        data.putString("userId", hiNum);
        // The listener rides on the PacketAccessInfo, and BlackListObtainFinishTask casts it back
        // to OnBlackListObtainListener.
        PacketAccessInfo packetAccessInfo = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler(), onBlackListObtainListener);
        BlackListObtainStartTask task = new BlackListObtainStartTask(hiNum, packetAccessInfo);
        PacketAccesser.getInstance().addAccess(packetAccessInfo);
        PacketAccesser.getInstance().submit(task);
    }

    //黑名单获取操作并出发通知
    public static class BlackListObtainStartTask implements Runnable{

        private final String mHiNum;
        private final String mVersion;

        private final PacketAccessInfo mPacketAccessInfo;
        public BlackListObtainStartTask(String hiNum, PacketAccessInfo packetAccessInfo){
            mHiNum = hiNum;
            mVersion = AppSetting.getInstance().getBlacklistVersion();
            mPacketAccessInfo = packetAccessInfo;
        }
        @Override
        public void run() {
            //发送查询黑名单列表网络请求
            CommonIQ iq = new CommonIQ("<query xmlns=\"com:youxuetong:rosterext\"><getrosters type=\"black\"><oper>" + mHiNum + "</oper></getrosters></query>");
            // The PacketAccessInfo's hashCode links this packet to the access registered in
            // obtain().
            iq.setPacketID(mPacketAccessInfo.hashCode() + "");
            iq.setType(IQ.Type.GET);
            iq.setFrom(UserServ.getUsername() + "@chat.example");
            iq.setTo("chat.example");
            UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
        }
    }

    //黑名单结果处理
    public static class BlackListObtainFinishTask implements Runnable{

        private final PacketAccessInfo mPacketAccessInfo;

        public BlackListObtainFinishTask(PacketAccessInfo packetAccessInfo){
            mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run() {
            if (mPacketAccessInfo != null) {
                Bundle result = mPacketAccessInfo.getResult();
                String username = UserServ.getUsername();
                //将数据放入本地数据库
                if(!StringUtils.isEmpty(username) && result != null){
                    List<ContentValues> users = null;
                    // "users" must hold an ArrayList of BlackUserItem. Without it, users stays
                    // null and is passed to updateBlacklist as is.
                    List<BlackUserItem> details = (ArrayList<BlackUserItem>) result.getSerializable("users");
                    if (details != null) {
                        users = new ArrayList<ContentValues>();
                        // Each BlackUserItem becomes one ContentValues row with hino, username,
                        // head, age, career, city, province, sex and blacktime columns.
                        for (int i = 0; i< details.size(); i++) {
                            BlackUserItem detail = details.get(i);
                            ContentValues values = new ContentValues();
                            values.put("hino", detail.getHiNum());
                            values.put("username", detail.getNickname());
                            values.put("head", detail.getAvatar());
                            values.put("age", detail.getAge());
                            values.put("career", detail.getCareer());
                            values.put("city", detail.getCity());
                            values.put("province", detail.getProvince());
                            values.put("sex", detail.getSex());
                            values.put("blacktime", detail.getAddTime());
                            users.add(values);
                        }
                    }

                    // The returned version is saved as the new blacklist version, which
                    // BlackListObtainStartTask's constructor reads later.
                    String version = result.getString("version");
                    AppSetting.getInstance().setBlacklistVersion(version);

                    // The database is opened only around this one update and closed right after.
                    DatabaseUtil databaseUtil = new DatabaseUtil();
                    databaseUtil.open();
                    databaseUtil.updateBlacklist(username, users);
                    databaseUtil.close();
                }
            }
            final OnBlackListObtainListener listener = (OnBlackListObtainListener) mPacketAccessInfo.getListener();
            if (listener != null){
                // Posting to the handler makes onComplete run on that handler's thread, with the
                // error flag and the raw result Bundle.
                mPacketAccessInfo.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(mPacketAccessInfo.hasError(), mPacketAccessInfo.getResult());
                    }
                });
            }
        }
    }

    //添加用户到黑名单的操作
    public static class BlackListAddStartTask implements Runnable{

        private final String mMyHiNum;
        private final String mOtherHiNum;
        private final PacketAccessInfo mPacketAccessInfo;

        public BlackListAddStartTask(String myHiNum, String otherHiNum, PacketAccessInfo packetAccessInfo){
            mMyHiNum = myHiNum;
            mOtherHiNum = otherHiNum;
            mPacketAccessInfo = packetAccessInfo;
        }
        @Override
        public void run() {
            // Sends "addblack" with oper as the caller's number and dest as the other user's,
            // using SET because it changes server state.
            CommonIQ iq = new CommonIQ("<query xmlns=\"com:youxuetong:rosterext\"><roster type=\"addblack\"><oper>" + mMyHiNum
                    + "</oper><dest>" + mOtherHiNum + "</dest></roster></query>");
            iq.setPacketID(mPacketAccessInfo.hashCode() + "");
            iq.setType(IQ.Type.SET);
            iq.setFrom(UserServ.getUsername() + "@chat.example");
            iq.setTo("chat.example");
            UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
        }
    }

    //对用户添加到黑名单的请求的处理操作
    public static class BlackListAddFinishTask implements Runnable{

        private final PacketAccessInfo mPacketAccessInfo;

        public BlackListAddFinishTask(PacketAccessInfo packetAccessInfo){
            mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run() {
            if (mPacketAccessInfo != null) {
                Bundle result = mPacketAccessInfo.getResult();
                // A null result counts as success and any non-null result as failure. Either way,
                // only a log line is written.
                if(result == null){
                    Log.d("BlackListPacketAccesser", "添加黑名单用户成功");
                }else{
                    Log.d("BlackListPacketAccesser", "添加黑名单用户失败");
                }
            }
        }
    }

    //从黑名单删除用户的操作
    public static class BlackListDeleteStartTask implements  Runnable{

        private final String mMyHiNum;
        private final String mOtherHiNum;
        private final PacketAccessInfo mPacketAccessInfo;

        public BlackListDeleteStartTask(String myHiNum, String otherHiNum, PacketAccessInfo packetAccessInfo){
            mMyHiNum = myHiNum;
            mOtherHiNum = otherHiNum;
            mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run() {
            // Same shape as the add request, but with type "cancelblack".
            CommonIQ iq = new CommonIQ("<query xmlns=\"com:youxuetong:rosterext\"><roster type=\"cancelblack\"><oper>" + mMyHiNum
                    + "</oper><dest>" + mOtherHiNum + "</dest></roster></query>");
            // The packet id again comes from the PacketAccessInfo's hashCode, as in the other
            // start tasks.
            iq.setPacketID(mPacketAccessInfo.hashCode() + "");
            iq.setType(IQ.Type.SET);
            iq.setFrom(UserServ.getUsername() + "@chat.example");
            iq.setTo("chat.example");
            UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
        }
    }

    //用户删除(黑名单)操作
    public static class BlackListDeleteFinishTask implements Runnable{

        private final PacketAccessInfo mPacketAccessInfo;

        public BlackListDeleteFinishTask(PacketAccessInfo packetAccessInfo){
            mPacketAccessInfo = packetAccessInfo;
        }

        @Override
        public void run() {
            if (mPacketAccessInfo != null) {
                //删除成功后同步删除本地数据库中的记录
                if(mPacketAccessInfo.getResult() == null){
                    Log.d("BlackListPacketAccesser", "删除黑名单用户成功");
                    Bundle bundle = mPacketAccessInfo.getData();
                    if(bundle != null){
                        String ownerId = bundle.getString("ownerId");
                        String userId = bundle.getString("userId");

                        DatabaseUtil databaseUtil = new DatabaseUtil();
                        databaseUtil.open();
                        boolean result = databaseUtil.deleteBlacklistUser(ownerId, userId);
                        databaseUtil.close();

                        // A local failure is only logged, and the server change is not undone.
                        if(!result){
                            Log.d("BlackListPacketAccesser", "从本地数据库中删除黑名单用户失败");
                        }
                    }
                }else{
                    Log.d("BlackListPacketAccesser", "删除黑名单用户失败");
                }
            }
        }
    }

    //黑名单列表获取操作监听接口
    public interface OnBlackListObtainListener extends PacketAccessListener {
        /**
         * onStart fires before the request. onComplete gets hasError and the result Bundle on the
         * handler's thread.
         */
        void onStart();
        void onComplete(boolean hasError, Bundle data);
    }
}
