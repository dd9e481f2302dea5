/*
 * Turns an announcement-list response into a Bundle that holds the parsed AnnouncementBean list
 * under "List". A missing "announcements" key yields an empty list rather than an error.
 */
package com.zalterix.moments.activity.announcement;

import android.os.Bundle;

import com.tortator.core.RequestUtil;
import com.zalterix.moments.bean.AnnouncementBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AnnouncementListParser implements RequestUtil.ParseJsonInterfaceListener{
    final AnnouncementActivity activity;

    AnnouncementListParser(AnnouncementActivity activity) {

        this.activity = activity;
    }

    @Override
    public Bundle onParse(JSONObject jsonObject) throws Exception {
        JSONArray json = null;
        if(jsonObject.has("announcements")){
            json = jsonObject.getJSONArray("announcements");
        }
        List<AnnouncementBean> itemEntities = new ArrayList<AnnouncementBean>();
        // The null check in the loop condition makes a response without the array produce zero
        // iterations.
        for(int i = 0; json != null && i< json.length(); i++){
            AnnouncementBean announcementBean = new AnnouncementBean();
            JSONObject jsonObj = json.getJSONObject(i);
            // Only id, title, description, picture and editTime are read. org.json throws if any
            // of them is missing from an element.
            announcementBean.setId(jsonObj.getInt("id"));
            announcementBean.setTitle(jsonObj.getString("title"));
            announcementBean.setContent(jsonObj.getString("description"));
            announcementBean.setPic(jsonObj.getString("picture"));
            announcementBean.setDate(jsonObj.getString("editTime"));
            itemEntities.add(announcementBean);
        }
        Bundle data = new Bundle();
        data.putSerializable("List", (Serializable) itemEntities);
        return data;
    }
}
