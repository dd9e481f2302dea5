/*
 * Holds one payment task as strings, filled from a JSON object, from the field constructor or
 * through setters, and adds date formatting for display and a once-per-day reminder record. The
 * JSON constructor copies only the keys it finds, so absent fields stay null, apart from createId,
 * which starts empty. ifUrgeToday and onUrgeSuccess share a per-task preference key and the same
 * day-only date form. onUrgeSuccess has to run after a reminder succeeds for ifUrgeToday to report
 * true later that day.
 */
package com.app.bean;

import android.content.Context;
import android.text.TextUtils;

import com.app.util.DateUtil;
import com.gartatra.util.SPUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费任务的实体类
 */
public class EduPayment implements Serializable {
    private String id;//主键id
    /**
     * Starts as an empty string rather than null, so getCreateId returns "" when neither the JSON
     * nor a setter supplied it.
     */
    private String createId="";//创建人
    private String createUser;//创建人

    private String business;//业务类型
    private String payTitle;//缴纳标题
    private String payDescription;//缴纳任务说明
    private String payAmount;//缴纳金额
    private String startDate;//缴纳时间
    private String endDate;//缴纳截止时间

    private String createTime;//缴费任务创建时间
    private String businessState;//业务状态
    private String payNum;//显示总缴费金额
    private String payerTotal;//显示总缴费人数
    /**
     * The JSON constructor does not read tradeNo, payMode or payTime; they are set only through
     * their setters.
     */
    private String tradeNo;//交易订单号

    private String businessAccountName;//预算科目名称


    private String payMode;//支付方式
    private String payTime;//支付时间

    public EduPayment(){
    }

    /**
     * Fills the nine listed fields in argument order; createId keeps its empty default and every
     * other field stays null.
     */
    public EduPayment(String id,String createUser,String business,String payTitle,String payDescription,String payAmount
    ,String startDate,String endDate,String createTime){
        this.id=id;
        this.createUser=createUser;
        this.business=business;
        this.payTitle=payTitle;
        this.payDescription=payDescription;
        this.payAmount=payAmount;
        this.startDate=startDate;
        this.endDate=endDate;
        this.createTime=createTime;
    }
    /**
     * All reads share one try block. If a getString call throws JSONException, the fields read
     * before it keep their values and the later ones stay unset. The exception is only printed, so
     * the constructor still returns an object.
     */
    public EduPayment(JSONObject json){
        try{
            if(json.has("id")){
                this.id=json.getString("id");
            }
            if(json.has("createId")){
                this.createId=json.getString("createId");
            }
            if(json.has("createUser")){
                this.createUser=json.getString("createUser");
            }
            if(json.has("business")){
                this.business=json.getString("business");
            }
            if(json.has("payTitle")){
                this.payTitle=json.getString("payTitle");
            }
            if(json.has("payDescription")){
                this.payDescription=json.getString("payDescription");
            }
            if(json.has("payAmount")){
                this.payAmount=json.getString("payAmount");
            }
            if(json.has("businessState")){
                this.businessState=json.getString("businessState");
            }
            if(json.has("startDate")){
                this.startDate=json.getString("startDate");
            }
            if(json.has("endDate")){
                this.endDate=json.getString("endDate");
            }
            if(json.has("createTime")){
                this.createTime=json.getString("createTime");
            }
            if(json.has("payNum")){
                this.payNum=json.getString("payNum");
            }
            if(json.has("payerTotal")){
                this.payerTotal=json.getString("payerTotal");
            }
            if(json.has("businessAccountName")){
                this.businessAccountName=json.getString("businessAccountName");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    public String getBusinessAccountName() {
        return businessAccountName;
    }

    public void setBusinessAccountName(String businessAccountName) {
        this.businessAccountName = businessAccountName;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayNum() {
        return payNum;
    }

    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    public String getPayerTotal() {
        return payerTotal;
    }

    public void setPayerTotal(String payerTotal) {
        this.payerTotal = payerTotal;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    @Override
    public String toString() {
        // Leaves out createId, tradeNo and businessAccountName, so those values do not appear in
        // logged output.
        return "EduPayment{" +
                "id='" + id + '\'' +
                ", createUser='" + createUser + '\'' +
                ", business='" + business + '\'' +
                ", payTitle='" + payTitle + '\'' +
                ", payDescription='" + payDescription + '\'' +
                ", payAmount='" + payAmount + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", payNum='" + payNum + '\'' +
                ", payerTotal='" + payerTotal + '\'' +
                ", businessState='" + businessState + '\'' +
                ", payMode='" + payMode + '\'' +
                ", payTime='" + payTime + '\'' +
                '}';
    }

    /**
     * 将日期中的"-"替换为"."，并去掉最后一个":"及其后的部分（秒）
     */
    public String getFormattedDate(String date) {
        // Null or empty input is returned as is, which also keeps the string calls below from
        // running on null.
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        // Works only on its argument and reads no field of this object; every hyphen is replaced,
        // not only those in the date part.
        date = date.replace("-", ".");
        // Everything from the last colon on is dropped, so "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy.MM.dd HH:mm"; a value that already lacks seconds, such as "HH:mm", loses its
        // minutes and becomes "HH".
        if (date.contains(":")) {
            //带有秒则去掉秒
            date = date.substring(0, date.lastIndexOf(":"));
        }
        return date;
    }


    /**
     * 判断当天是否催促过
     */
    public boolean ifUrgeToday(Context context) {
        // The key is the fixed prefix plus this task's id, so each task keeps its own record; a
        // null id becomes the text "null" in the key, so all tasks without an id share one entry.
        String key = "SHARED_PREFERENCES_KEY_LAST_URGE_TIME" + this.id;
        // Passes "" as the default and casts the result to String, so the stored value has to be a
        // string such as onUrgeSuccess writes.
        String lastUrgeTime = (String) SPUtils.get(context, key, "");
        if (TextUtils.isEmpty(lastUrgeTime)) {
            //说明未催促过
            return false;
        }
        String currDate = DateUtil.getDate();
        //将currDate的时分秒都去掉，只保留年月日
        if(currDate.contains(" ")){
            // Keeps the text before the last space. This cut must match the one in onUrgeSuccess,
            // or a stored day would never equal the current one; a value without a space is
            // compared whole.
            currDate = currDate.substring(0, currDate.lastIndexOf(" "));
        }
        // True only when the recorded day equals today's, both in the form DateUtil.getDate gives
        // after trimming.
        if (currDate.equals(lastUrgeTime)) {
            return true;
        }

        return false;
    }

    /**
     * 催促成功
     */
    public void onUrgeSuccess(Context mContext) {
        // Stores today's date in the same trimmed form that ifUrgeToday compares against, under
        // the same per-task key; a second call on the same day rewrites the same value.
        String currDate = DateUtil.getDate();
        //将currDate的时分秒都去掉，只保留年月日
        if(currDate.contains(" ")){
            currDate = currDate.substring(0, currDate.lastIndexOf(" "));
        }
        String key = "SHARED_PREFERENCES_KEY_LAST_URGE_TIME" + this.id;
        SPUtils.put(mContext, key, currDate);
    }
}
