/*
 * Sends photo requests over XMPP as IQ packets and hands their outcomes back to listeners: list a
 * user's photos, add a photo URL, change a photo's URL, or delete a photo. For listing, adding and
 * updating, the public static method first calls the listener's start callback on the caller's
 * thread. It then wraps the request values, PacketAccesser's handler and the listener in a
 * PacketAccessInfo, registers that info with PacketAccesser, and submits a start task that builds
 * and sends the query. PhotoPacketReceiver looks the info up again by packet ID, sets its error
 * flag and result, and submits the matching finish task, which posts the completion callback to
 * the info's handler. Delete registers no info and takes no listener, so no caller learns how it
 * went.
 */
package com.app.packet;

import android.os.Bundle;

import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.UserServ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PhotoPacketAccesser {

	/**
	 * Callbacks for obtainAll. On success the completion Bundle holds a "photos" list; on an error
	 * reply it holds the error's "code" and "type", as filled in by PhotoPacketReceiver.
	 */
	public interface OnPhotoPacketObtainListener extends PacketAccessListener {
		public void onPhotoPacketStart();
		
		public void onPhotoPacketComplete(boolean hasError, Bundle result);
	}
	
	/**
	 * Callbacks for add. On success the result carries "photoId" and "photoUrl", plus "point" when
	 * the reply holds an addition element.
	 */
	public interface OnPhotoPacketAddListener extends PacketAccessListener {
		public void onStart();
		
		public void onComplete(boolean hasError, Bundle result);
	}
	
	/**
	 * Callbacks for update. On success the result echoes the requested "photoId" and "photoUrl".
	 */
	public interface OnPhotoUpdateListener extends PacketAccessListener {
		public void onStart();
		
		public void onComplete(boolean hasError, Bundle result);
	}
	
	/**
	 * hiNum is kept in the request data and sent as the uid of a getphotos query. addAccess runs
	 * before submit, so the info is registered before the query can go out and a reply can be
	 * matched to it.
	 */
	public static void obtainAll(String hiNum, OnPhotoPacketObtainListener listener) {
		if (listener != null) {
			listener.onPhotoPacketStart();
		}
		Bundle data = new Bundle();
		data.putString("hiNum", hiNum);
		PacketAccessInfo info = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler(), listener);
		PhotoObtainStartTask startTask = new PhotoObtainStartTask(hiNum, info);
		PacketAccesser.getInstance().addAccess(info);
		PacketAccesser.getInstance().submit(startTask);
	}
	
	public static class PhotoObtainStartTask implements Runnable {

		private final String uid;
		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoObtainStartTask(String uid, PacketAccessInfo packetAccessInfo) {
			this.uid = uid;
			mPacketAccessInfo = packetAccessInfo;
		}
		
		@Override
		public void run() {
			StringBuilder xmlBuilder = new StringBuilder();
			// escapeForXML keeps characters such as < or & in the uid from breaking the query
			// markup.
			xmlBuilder.append("<query xmlns=\"com:youxuetong:photo\">")
					  .append("<getphotos>")
					  .append("<uid>")
					  .append(StringUtils.escapeForXML(uid))
					  .append("</uid>")
					  .append("</getphotos>")
					  .append("</query>");
			CommonIQ iq = new CommonIQ(xmlBuilder.toString());
			// The packet ID is the info's hashCode in decimal; for example, a hashCode of -42
			// gives "-42". The receiver passes the reply's packet ID to removeAccess to find this
			// info again, so the ID must stay tied to the registered info.
			String id = mPacketAccessInfo.hashCode() + "";
			iq.setPacketID(id);
			iq.setType(IQ.Type.GET);
			iq.setFrom(UserServ.getUsername() + "@im.example");
			iq.setTo("im.example");
			UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
		}
		
	}
	
	public static class PhotoObtainFinishTask implements Runnable {

		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoObtainFinishTask(PacketAccessInfo packetAccessInfo) {
			mPacketAccessInfo = packetAccessInfo;
		}
		
		@Override
		public void run() {
			// The cast assumes the info was created by obtainAll with an
			// OnPhotoPacketObtainListener; a listener of any other type fails here.
			final OnPhotoPacketObtainListener listener = (OnPhotoPacketObtainListener) mPacketAccessInfo.getListener();
			if (listener != null) {
				// Posting to the info's handler runs the callback on that handler's thread instead
				// of on the worker that ran this task.
				mPacketAccessInfo.getHandler().post(new Runnable() {

					@Override
					public void run() {
						listener.onPhotoPacketComplete(mPacketAccessInfo.hasError(), mPacketAccessInfo.getResult());
					}
					
				});
			}
		}
		
	}
	
	/**
	 * The URL is kept in the request data because the receiver copies it from there into the
	 * success result.
	 */
	public static void add(String url, OnPhotoPacketAddListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Bundle data = new Bundle();
		data.putString("photoUrl", url);
		PacketAccessInfo info = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler(), listener);
		PhotoAddStartTask startTask = new PhotoAddStartTask(url, info);
		PacketAccesser.getInstance().addAccess(info);
		PacketAccesser.getInstance().submit(startTask);
	}
	
	public static class PhotoAddStartTask implements Runnable {

		private String mPhotoUrl;
		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoAddStartTask(String photoUrl, PacketAccessInfo packetAccessInfo) {
			mPhotoUrl = photoUrl;
			mPacketAccessInfo = packetAccessInfo;
		}

		@Override
		public void run() {
			StringBuilder builder = new StringBuilder();
				builder.append("<query xmlns=\"com:youxuetong:photo\">")
					   .append("<addphoto>")
					   .append("<url>")
					   .append(StringUtils.escapeForXML(mPhotoUrl))
					   .append("</url>")
					   .append("</addphoto>")
					   .append("</query>");
				CommonIQ iq = new CommonIQ(builder.toString());
				// The same hashCode-based ID as in the obtain task, so the add reply can be
				// matched back to this info.
				String id = mPacketAccessInfo.hashCode() + "";
				iq.setPacketID(id);
				// SET because this query changes server state, unlike the GET used for listing.
				iq.setType(IQ.Type.SET);
				iq.setFrom(UserServ.getUsername() + "@im.example");
				iq.setTo("im.example");
				UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
		}
		
	}
	
	public static class PhotoAddFinishTask implements Runnable {

		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoAddFinishTask(PacketAccessInfo packetAccessInfo) {
			mPacketAccessInfo = packetAccessInfo;
		}
		
		@Override
		public void run() {
			// The cast assumes the info was created by add with an OnPhotoPacketAddListener.
			final OnPhotoPacketAddListener listener = (OnPhotoPacketAddListener) mPacketAccessInfo.getListener();
			if (listener != null) {
				mPacketAccessInfo.getHandler().post(new Runnable() {

					@Override
					public void run() {
						listener.onComplete(mPacketAccessInfo.hasError(), mPacketAccessInfo.getResult());
					}
					
				});
			}
		}
		
	}
	
	/**
	 * Fire-and-forget: no PacketAccessInfo is registered and no packet ID is set here, so no
	 * listener is told the result.
	 */
	public static void delete(String id) {
		PhotoDeleteStartTask startTask = new PhotoDeleteStartTask(id);
		PacketAccesser.getInstance().submit(startTask);
	}

	public static class PhotoDeleteStartTask implements Runnable {

		private final String mPhotoId;
		
		public PhotoDeleteStartTask(String photoId) {
			mPhotoId = photoId;
		}

		@Override
		public void run() {
			StringBuilder xmlBuilder = new StringBuilder();
			xmlBuilder.append("<query xmlns=\"com:youxuetong:photo\">")
							  .append("<delphoto>")
							  .append("<photoid>")
							  .append(StringUtils.escapeForXML(mPhotoId))
							  .append("</photoid>")
							  .append("</delphoto>")
							  .append("</query>");
					CommonIQ iq = new CommonIQ(xmlBuilder.toString());
					iq.setType(IQ.Type.SET);
					iq.setFrom(UserServ.getUsername() + "@im.example");
					iq.setTo("im.example");
					UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
		}
		
	}
	
	/**
	 * Both values go into the request data because the receiver builds the success result from
	 * them, not from the reply.
	 */
	public static void update(String photoId, String photoUrl, OnPhotoUpdateListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Bundle data = new Bundle();
		data.putString("photoId", photoId);
		data.putString("photoUrl", photoUrl);
		PacketAccessInfo info = new PacketAccessInfo(data, PacketAccesser.getInstance().getHandler(), listener);
		// Registration comes before the task is submitted, as in obtainAll and add, so the reply
		// can find the info.
		PacketAccesser.getInstance().addAccess(info);
		PhotoUpdateStartTask updateStartTask = new PhotoUpdateStartTask(photoId, photoUrl, info);
		PacketAccesser.getInstance().submit(updateStartTask);
	}
	
	public static class PhotoUpdateStartTask implements Runnable {

		private final String mPhotoId;
		private final String mPhotoUrl;
		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoUpdateStartTask(String photoId, String photoUrl, PacketAccessInfo packetAccessInfo) {
			mPhotoId = photoId;
			mPhotoUrl = photoUrl;
			mPacketAccessInfo = packetAccessInfo;
		}
		
		@Override
		public void run() {
			StringBuilder builder = new StringBuilder();
			builder.append("<query xmlns=\"com:youxuetong:photo\">")
				   .append("<upphoto>")
				   .append("<photoid>")
				   .append(StringUtils.escapeForXML(mPhotoId))
				   .append("</photoid>")
				   .append("<url>")
				   .append(StringUtils.escapeForXML(mPhotoUrl))
				   .append("</url>")
				   .append("</upphoto>")
				   .append("</query>");
			CommonIQ iq = new CommonIQ(builder.toString());
			String id = mPacketAccessInfo.hashCode() + "";
			iq.setPacketID(id);
			iq.setType(IQ.Type.SET);
			iq.setFrom(UserServ.getUsername() + "@im.example");
			iq.setTo("im.example");
			UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
		}
		
	}
	
	public static class PhotoUpdateFinishTask implements Runnable {
		
		private final PacketAccessInfo mPacketAccessInfo;
		
		public PhotoUpdateFinishTask(PacketAccessInfo packetAccessInfo) {
			mPacketAccessInfo = packetAccessInfo;
		}
		
		@Override
		public void run() {
			// The cast assumes the info was created by update with an OnPhotoUpdateListener.
			final OnPhotoUpdateListener listener = (OnPhotoUpdateListener) mPacketAccessInfo.getListener();
			if (listener != null) {
				mPacketAccessInfo.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onComplete(mPacketAccessInfo.hasError(), mPacketAccessInfo.getResult());
					}
					
				});
			}
		}
		
	}
}
