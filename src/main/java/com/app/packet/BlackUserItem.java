/*
 * Holds one black-listed user as parsed from an item element of a black list reply, each field
 * kept as the raw element text. BlackListPacketReceiver fills it through the setters while walking
 * the XML, and the resulting list goes into a Bundle with putSerializable, which needs this class
 * to be Serializable. A field stays null when its element is missing.
 */
package com.app.packet;

import java.io.Serializable;

/* 数据结构：
   <item>
   <uid> </uid>
   <username> </username>
   <head> </head>
   <blacktime> </blacktime>
   </item>
*/
public class BlackUserItem implements Serializable{

	/**
	 * Fixed serial version id, so serialised copies match this class while its fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 5811286091905669881L;
	
	/**
	 * Filled from the uid element.
	 */
	private String mHiNum;
	private String mNickname;
	private String mAvatar;
	private String mAge;
	private String mProvince;
	private String mCity;
	private String mCareer;
	private String mSex;
	/**
	 * Filled from the blacktime element as text, without parsing a time.
	 */
	private String mAddTime;

	public void setHiNum(String hiNum) {
		this.mHiNum = hiNum;
	}

	public String getHiNum() {
		return mHiNum;
	}

	public void setNickname(String nickname) {
		this.mNickname = nickname;
	}

	public String getNickname() {
		return mNickname;
	}
	
	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}
	
	public String getAvatar() {
		return mAvatar;
	}
	public void setAge(String age)
	{
		this.mAge=age;
		
	}
	public String getAge()
	{
		return this.mAge;
	}
	
	public void setProvince(String province)
	{
		this.mProvince=province;
		
	}
	public String getProvince()
	{
		return this.mProvince;
	}
	
	public void setCity(String city)
	{
		this.mCity=city;
	}
	public String getCity()
	{
		return this.mCity;
	}
	public void setCareer(String career)
	{
		this.mCareer=career;
	}
	
	public String getCareer()
	{
		return this.mCareer;
	}
	
	public void setSex(String sex)
	{
		this.mSex=sex;
	}
	
	public String getSex()
	{
		return this.mSex;
	}
	public void setAddTime(String time)
	{
		this.mAddTime=time;
	}
	public String getAddTime()
	{
		return this.mAddTime;
	}


}
