/*
 * Sends a list of photo URLs to the XMPP server as an IQ set packet. A caller must call setHandler
 * first. sendPhotosUrlsPacket then posts a task on that handler, and the task builds the packet
 * with createIq and hands it to the UserServ instance obtained from the stored context.
 */
package com.app.packet.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.app.core.CommonIQ;
import com.app.core.UserServ;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;

/**
 * 发送profile 的图片url给服务器
 */
public class ProfilePhotosSendContent {
	private Handler handler = null;
	private Context context;
	public ProfilePhotosSendContent(Context context){
		this.context = context;
	}
	/**
	 * 设置用于发送提交消息的handler
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * 构建提交的IQ包
	 */
	private IQ createIq(String userName,List<String> photoUrlList) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<query xmlns=\"com:youxuetong:photo\">").append("<addphoto>");
		// Each URL is trimmed and HTML-encoded so characters such as & or < cannot break the XML
		// query. An empty list yields an addphoto element with no url children.
		for(int i =0; i<photoUrlList.size();i++){
			stringBuffer.append("<url>").append(TextUtils.htmlEncode(photoUrlList.get(i).trim())).append("</url>");
		}
		stringBuffer.append("</addphoto>");
		stringBuffer.append("</query>");
		IQ iq = new CommonIQ(stringBuffer.toString());
		iq.setType(IQ.Type.SET);
		iq.setFrom(UserServ.getUsername()+"@chat-server.example");
		iq.setTo("chat-server.example");
		// A fresh random UUID gives each packet its own id.
		iq.setPacketID(UUID.randomUUID().toString());
		return iq;
	}
	
	/****
	 * 发送一组图片的url包，将参数photoUrlList中的图片的url发送给
	 * 服务器；未设置handler时不发送
	 */
	public void sendPhotosUrlsPacket(final String userName,final List<String> photoUrlList){
		// Without a handler the call returns quietly and nothing is sent.
		if(this.handler!=null){
			// The packet is built and sent on the handler's thread, not the caller's. The list is
			// read only when the task runs, so changes made to it before then are included.
			handler.post(new Runnable() {
				@Override
				public void run() {
					IQ iq =createIq(userName,photoUrlList);
					UserServ userServ = UserServ.getInstance(context);
					userServ.sendPacket(iq);
				}
			});
		}
	}
}
