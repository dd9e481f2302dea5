/*
 * Turns incoming chat stanzas into stored messages and UI events. processPacket reads the packet's
 * XML once with a pull parser. The message start tag gives the sender, recipient and id.
 * Chat-state, burn and receipt tags are forwarded at once, other child elements fill a Bundle, and
 * the closing message tag stores that Bundle through DatabaseUtil and sends it to whichever
 * Handlers are registered. Packets typed remind are handed mid-parse to processRemindPacket, which
 * finishes with the same parser. The single shared instance holds the Handlers set by the UI, and
 * its constructor hooks a send-error listener into UserServ.
 */
package com.app.packet.process;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.app.core.BasePacketListener;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.listener.SendMsgListener;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.util.HandlerMsg;
import com.app.util.NotificationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every Handler field may be null and each dispatch checks its own Handler, so a screen receives
 * only the events for the Handler it registered.
 */
public class MessageTask extends BasePacketListener {

	private String tags = "message";
	/**
	 * Created lazily by getInstance and then reused, so every caller shares the same registered
	 * Handlers.
	 */
	private static MessageTask clientApi = null;

    private Handler msgRemindHandler = null;
    private Handler chatDialogHandler = null;
    private Handler businessHandler = null;
    private Handler unreadHnadler = null;
    private Handler otherNewMsgHandler = null;
    private Handler delMsgHistory = null;
    private Handler delMsgChatHistory = null;
    private Handler msgMomentsNew = null ;

	/**
	 * Created in the constructor; its Handler is supplied later through setRemindHandler.
	 */
	private ProfileObtainListener profile = null;
	private SendMsgListener sendmsgListener = null;
	
	private final String BUSINESS = "business";
	private final String REMIND = "remind";
	private final String BRUN = "burn";

	/**
	 * The first call builds the instance, and building it also registers the send-error listener
	 * with UserServ, so that listener is only active once getInstance has run.
	 */
	public static MessageTask getInstance() {
		if(null == clientApi ){
			clientApi = new MessageTask();
		}
		return clientApi;
	}

	private MessageTask() {
		profile = new ProfileObtainListener();
		sendmsgListener = new SendMsgListener() {

			@Override
			public void OnSendMsgError(String from, String id) {
				// Both strings must be non-empty and the sender must have at least one character
				// before '@', otherwise the error is dropped; the part before '@' is the account
				// id, e.g. 'u100@host' gives 'u100'.
				if (from != null && id != null && !"".equals(from) && !"".equals(id)) {
					if(from.indexOf("@") > 0) {
						String from_accId = from.substring(0, from.indexOf("@"));
						DatabaseUtil databaseUtil = new DatabaseUtil() ;
						databaseUtil.open() ;
						// msgSendError reports whether the id matched a stored message, and the
						// screens are told only in that case, so an unknown id causes no UI
						// update.
						boolean hasThisMessageAndSaved = databaseUtil.msgSendError(id) ;
						databaseUtil.close() ;
						if(hasThisMessageAndSaved) {
							if (chatDialogHandler != null || businessHandler != null) {
								Message statusmsg = new Message();
								Bundle bundleMsg = new Bundle();
								bundleMsg.putString("from_accId", from_accId);
								bundleMsg.putString("id", id);
								statusmsg.what = HandlerMsg.MSG_SENDERROR;
								statusmsg.setData(bundleMsg);
								if (chatDialogHandler != null) {
									// A copy goes to the chat handler because one Message object
									// cannot sit in two queues at once; the original goes to the
									// business handler.
									chatDialogHandler.sendMessage(Message.obtain(statusmsg));
								}
								if (businessHandler != null) {
									businessHandler.sendMessage(statusmsg);
								}
							}
						}
					}
				}
			}
		};
		UserServ.getInstance(MyApplication.getInstance()).setSendMsgListener(
				sendmsgListener);
	}

    /**
     * The profile listener gets the same Handler, so profile-fetch results also arrive at the
     * remind handler.
     */
    public void setRemindHandler(Handler h){
        msgRemindHandler = h;
        if (profile != null) {
            profile.setHandler(h);
        }
    }
    
    public void setOtherNewMsgHandler(Handler h){
    	otherNewMsgHandler = h;
    }

    public void setMsgHandler(Handler h){
        chatDialogHandler = h;
    }

    public void setBusinessHandler(Handler h){
    	businessHandler = h;
    }
    
    public void setUnreadMsgHandler(Handler h){
    	unreadHnadler = h;
    }

    public Handler getMsgMomentsNew() {
		return this.msgMomentsNew;
	}

	public void setMsgMomentsNew(Handler momentsNew) {
		this.msgMomentsNew = momentsNew;
	}

    public Handler getUnreadHandler(){
        return unreadHnadler;
    }

    public Handler getMsgRemindHandler(){
        return msgRemindHandler;
    }
    
    public Handler getDelMsgHistory() {
		return this.delMsgHistory;
	}

	public void setDelMsgHistory(Handler delMsgHistory) {
		this.delMsgHistory = delMsgHistory;
	}
	
	public Handler getDelMsgChatHistory() {
		return this.delMsgChatHistory;
	}

	public void setDelMsgChatHistory(Handler delMsgChatHistory) {
		this.delMsgChatHistory = delMsgChatHistory;
	}

	@Override
	public String getTags() {
		return tags;
	}


    @Override
	public boolean processPacket(Packet packet) {

		
		Log.v("RECV MsgTask process \uff1a", packet.toXML());

		XmlPullParser xmlParser = Xml.newPullParser();
		boolean result = false;
		boolean done = false;
		int eventType;
		
		try {
			// The packet is serialised back to XML and re-read as UTF-8 bytes; encoding and parse
			// errors end up in the catch blocks below and leave result false.
			xmlParser.setInput(new ByteArrayInputStream(packet.toXML().getBytes("UTF-8")), "UTF-8");
			eventType = xmlParser.getEventType();

			// These locals carry state from earlier parse events to later ones: the message
			// attributes, the body type and the bundle made at the body tag are all read again
			// when the closing message tag arrives.
			String id_msg = null ;
			String type_msg = null ;
			String from_accId = null ;
			String to_accId = null ;
			Bundle bundle = null;
	
			// Stays null for one-to-one messages; a non-null value at the closing tag selects the
			// group-message path.
			String groupMsgId = null;
			// the last start tag name is kept so that text events can be matched to their element
			String tagName = null;
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
				
				case XmlPullParser.START_TAG: {

					tagName = xmlParser.getName();

					if (tagName.equalsIgnoreCase("message")) {
						from_accId = xmlParser.getAttributeValue(null, "from");
						// Keeps only the account part, e.g. 'u100@host/res' becomes 'u100'; a
						// value without '@' is kept whole.
						if(from_accId != null && from_accId.indexOf("@") >= 0){
							from_accId = from_accId.substring(0, from_accId.indexOf("@"));
						}

						to_accId = xmlParser.getAttributeValue(null, "to");
						if(to_accId != null && to_accId.indexOf("@") >= 0){
							to_accId = to_accId.substring(0, to_accId.indexOf("@"));
						}
						
						id_msg = xmlParser.getAttributeValue(null, "id");

						String type = xmlParser.getAttributeValue(null, "type");
						// A remind packet is consumed from this start tag onward by
						// processRemindPacket, and processPacket then returns false whatever that
						// method reports, so the chat-message path is skipped.
						if(REMIND.equalsIgnoreCase(type)){ //提醒消息处理
							processRemindPacket(xmlParser);
							return result;
						}
					}
					else if("active".equals(tagName)){
						// Chat-state events use the sender taken from the message start tag, so
						// they depend on that tag coming first; nothing is sent when no chat
						// handler is set.
						if (chatDialogHandler != null) {
							Message message = new Message();
							Bundle bundleMsg = new Bundle();
							bundleMsg.putString("from_accId", from_accId);
							message.what = HandlerMsg.MSG_INPUT;
							message.setData(bundleMsg);
							chatDialogHandler.sendMessage(message);
						}
					}
					else if ("composing".equals(tagName)) {
						String composingtype = xmlParser.getAttributeValue(null, "type");
						if ("composingtype_text".equals(composingtype)) {
							if (chatDialogHandler != null) {
								Message message = new Message();
								message.obj = from_accId;
								message.what = HandlerMsg.MSG_INPUT_TEXT;
								chatDialogHandler.sendMessage(message);
							}
						} else if ("composingtype_audio".equals(composingtype)) {
							if (chatDialogHandler != null) {
								Message message = new Message();
								message.obj = from_accId;
								message.what = HandlerMsg.MSG_INPUT_AUDIO;
								chatDialogHandler.sendMessage(message);
							}
						}
					} else if ("paused".equals(tagName)) {
						if (chatDialogHandler != null) {
							Message message = new Message();
							message.obj = from_accId;
							message.what = HandlerMsg.MSG_INPUT_PAUSED;
							chatDialogHandler.sendMessage(message);
						}
					} else if ("gone".equals(tagName)) {
						if (chatDialogHandler != null) {
							Message message = new Message();
							message.obj = from_accId;
							message.what = HandlerMsg.MSG_INPUT_GONE;
							chatDialogHandler.sendMessage(message);
						}
					} else if ("body".equals(tagName)) {
						// The bundle exists only once a body tag is seen with a known sender;
						// every later text field and the final store step check for it, so a
						// packet without a body stores nothing.
						type_msg = xmlParser.getAttributeValue(null,"type");

	                    if(from_accId != null) {
	                        bundle = new Bundle();
	                        bundle.putString("id", id_msg);
	                        bundle.putString("type", type_msg);
	                        bundle.putString("from_accId", from_accId);
	                        bundle.putString("linker", from_accId);
	                        bundle.putString("to_accId", to_accId);
	                    }
					}else if("burn".equals(tagName)){

                        String msgId = xmlParser.getAttributeValue(null,"id");

                        Log.v("CCCCCCCCCCCCCCC\uff1a" , msgId);

                        // A blank id does nothing; otherwise the referenced message is deleted
                        // locally and both the chat and business screens get MSG_BURN with the
                        // sender and that id.
                        if(msgId != null && !"".equals(msgId.trim())){
                            DatabaseUtil databaseUtil = new DatabaseUtil();
                            databaseUtil.open();
                            databaseUtil.delMsg(msgId);
                            databaseUtil.close();

                            if(chatDialogHandler != null){
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("from_accId", from_accId);
                                data.putString("id", msgId);
                                msg.what = HandlerMsg.MSG_BURN;
                                msg.setData(data);
                                chatDialogHandler.sendMessage(msg);
                            }

                            if(businessHandler != null){
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("from_accId", from_accId);
                                data.putString("id", msgId);
                                msg.what = HandlerMsg.MSG_BURN;
                                msg.setData(data);
                                businessHandler.sendMessage(msg);
                            }
                        }
					}
					else if ("received".equals(tagName)) { // 发送后返回消息
						String msgId = xmlParser.getAttributeValue(null,"id");

						// A delivery receipt: the message with this id is marked arrived in the
						// database before both screens are told, so a screen that reloads sees the
						// new state.
						if (msgId != null && !"".equals(msgId.trim())) {
							DatabaseUtil databaseUtil = new DatabaseUtil();
							databaseUtil.open();
							databaseUtil.msgArrived(msgId);
							databaseUtil.close();

                            if(chatDialogHandler != null){
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("from_accId", from_accId);
                                data.putString("id", msgId);
                                msg.what = HandlerMsg.MSG_RECEIVED;
                                msg.setData(data);
                                chatDialogHandler.sendMessage(msg);
                            }
                            
                            if(businessHandler != null){
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("from_accId", from_accId);
                                data.putString("id", msgId);
                                msg.what = HandlerMsg.MSG_RECEIVED;
                                msg.setData(data);
                                businessHandler.sendMessage(msg);
                            }
						}
					}
				    else if("delay".equals(tagName)) {//离线消息 标记下 后续处理
				    	// The flag is kept only when body appears before delay, because it is
				    	// written into the bundle made at the body tag.
				    	if (bundle != null) {
				    		bundle.putBoolean("delay", true);
						}
					}
				}
				break;

				case XmlPullParser.TEXT: {
					
					// Text is matched to the most recent start tag name, and it is ignored until
					// the body tag has created the bundle.
					if (bundle != null) {

						if ("body".equals(tagName)) {

							String data = xmlParser.getText();
							
							// 对于表情设置处理
							if (data.startsWith("<Face")) {

								bundle.putString("type", "face");
								
								Pattern idPattern = Pattern.compile("Id\\s*=\\s*\"(\\d+)\"", Pattern.CASE_INSENSITIVE);
								Matcher matcher = idPattern.matcher(data);
								if(matcher.find()) {
									
									String idString = matcher.group(1);
								    Pattern groupPattern = Pattern.compile("Group\\s*=\\s*\"(\\w+)\"", Pattern.CASE_INSENSITIVE);
									Matcher groupmatcher = groupPattern.matcher(data);
									
									if(groupmatcher.find()){
										bundle.putString("text", groupmatcher.group(1) + ":" + idString);
									}
								}
								
							} else {
								bundle.putString("text", data);
							}
						}
						else if ("fromId".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("fromId", data);
						
						} else if ("fromType".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("fromType", data);

						} else if ("fromName".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("fromName", data);

						} else if ("toId".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("toId", data);

						}  else if ("toName".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("toName", data);
							
						} else if ("toType".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("toType", data);

						} else if ("groupMsgId".equals(tagName)) {

							// Kept in a local as well as the bundle, because the closing tag uses
							// it to tell group from one-to-one messages.
							groupMsgId = xmlParser.getText();
							bundle.putString("groupId", groupMsgId);

						} else if ("groupMsgName".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("groupName", data);

						} else if ("groupMsgType".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("groupType", data);
							// Builds the group key from type and id, e.g. groupMsgType '3' after
							// groupMsgId '55' gives '3_55'; this relies on groupMsgId having come
							// earlier in the packet.
							bundle.putString("groupId", bundle.getString("groupType")+ "_" + groupMsgId);

						} else if ("groupType".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("groupMemberType", data);

						} else if ("duration".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("duration", data);

						} else if ("maximageurl".equals(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("maximageurl", data);

						} else if ("detailurl".equalsIgnoreCase(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("detailurl", data);

						} else if ("imageurl".equalsIgnoreCase(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("imageurl", data);

						} else if ("title".equalsIgnoreCase(tagName)) {

							String data = xmlParser.getText();
							bundle.putString("title", data);
						}
					}
				}
				break;
				
				case XmlPullParser.END_TAG: {
					/*解析结束*/
					if (xmlParser.getName().equals("message")) {

						if (bundle != null) {
							
							boolean has_no_group_id = groupMsgId == null;

							DatabaseUtil databaseUtil = new DatabaseUtil();
							databaseUtil.open();

							// One-to-one messages get an MD5 key over both parties, so one pair
							// always maps to the same groupId; group messages prefix toType to the
							// key built earlier, e.g. '3_55' with toType '1' becomes '13_55'.
							if(has_no_group_id) {
								// 普通消息
								bundle.putString("is_group", "0");
								String md5ID = convertToMd5(bundle.getString("toType"), bundle.getString("toId"), bundle.getString("fromId"), bundle.getString("fromType"), false);
								bundle.putString("groupId", md5ID);
								bundle.putString("date", getDate());

							} else {
								
								// 群聊消息
								bundle.putString("groupId", bundle.getString("toType") + bundle.getString("groupId"));
								bundle.putString("is_group", "1");
								bundle.putString("date", getDate());
								bundle.putString("title", bundle.getString("groupName"));
								bundle.putString("groupType", bundle.getString("groupType"));
								bundle.putString("groupId", bundle.getString("groupId"));
							}
							// The linker row is written before the message row, and read is added
							// to the bundle only after insertLinker has been called.
							databaseUtil.insertLinker(bundle);
							bundle.putString("read", "3");
							databaseUtil.insertMsg(bundle);
							// The sender's profile is looked up before the database is closed; a
							// null result starts a profile fetch whose outcome comes back through
							// ProfileObtainListener.
							Bundle bundleLinker = DatabaseUtil.getUserInfo(bundle.getString("from_accId"), bundle.getString("fromId"), bundle.getString("fromType"));
							databaseUtil.close();

							if(null == bundleLinker) {
								String fromId = bundle.getString("from_accId");
								String role_id = bundle.getString("fromId");
								String role_type = bundle.getString("fromType");
								ProfilePacketAccesser.obtain(fromId, role_id ,role_type , profile);
							}

							// With no chat handler the message counts as unread and the counter is
							// raised. The unread handler is then told, or, if there is none, a
							// notification is shown for a non-delayed message. Delayed messages
							// get only a bare UNREAD_MSG_CHANGED and never a notification on this
							// path.
							if (chatDialogHandler == null) {

								DatabaseUtil.unreadMsgNumAdd(bundle, 0);
								System.out.println("***********unreadHnadler**********"+ unreadHnadler);
								if(unreadHnadler != null) {
									if (bundle.getBoolean("delay", false)) {
										unreadHnadler.sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
									}
									else{
										Message msg = new Message();

										msg.what = HandlerMsg.UNREAD_MSG_CHANGED;
										msg.obj = from_accId;

										Bundle b = new Bundle();
										b.putBoolean("IsChatActivity", false);
										b.putString("GroupMsgType", bundle.getString("groupType"));
										b.putString("GroupMsgId", bundle.getString("groupId"));
										b.putBoolean("IsGroupSend", "1".equals(bundle.getString("is_group")));
										b.putString("roleId", bundle.getString("toId"));
										b.putString("roleType", bundle.getString("toType"));

										msg.setData(b);
										unreadHnadler.sendMessage(msg);
									}
								} else {
									if (!bundle.getBoolean("delay", false)) {
										System.out.println("***************nnnn*******************");
										Bundle b = new Bundle();
										b.putBoolean("IsChatActivity", false);
										b.putString("GroupMsgType", bundle.getString("groupType"));
										b.putString("GroupMsgId", bundle.getString("groupId"));
										b.putBoolean("IsGroupSend", "1".equals(bundle.getString("is_group")));
										b.putString("roleId", bundle.getString("toId"));
										b.putString("roleType", bundle.getString("toType"));
										NotificationUtil.showNotification(MyApplication.getInstance(), null, null, b);
									}
								}
							} else {

								// The chat screen gets a copy of the bundle, so removing text
								// further down does not change what it receives; a notification is
								// still shown, with IsChatActivity true.
								Message message = new Message();
								message.what = HandlerMsg.NEW_MSG;
								message.setData(new Bundle(bundle));
								chatDialogHandler.sendMessage(message);

								Bundle b = new Bundle();
								b.putBoolean("IsChatActivity", true);
								b.putString("GroupMsgType", bundle.getString("groupType"));
								b.putString("GroupMsgId", bundle.getString("groupId"));
								b.putBoolean("IsGroupSend", "1".equals(bundle.getString("is_group")));
								NotificationUtil.showNotification(MyApplication.getInstance(), null, null, b);
							}

							System.out.println("***********msgRemindHandler**********"+ msgRemindHandler);
							if (msgRemindHandler != null) {

								Message message = new Message();
								message.what = HandlerMsg.NEW_MSG;
								
								// For types other than text and text_image the text field is
								// removed before the original bundle reaches the remind handler.
								if (!"text".equals(bundle.get("type")) && !"text_image".equals(bundle.get("type"))) {
									bundle.remove("text");
								}
								message.setData(bundle);
								msgRemindHandler.sendMessage(message);
							}
							
							if(otherNewMsgHandler != null) {
								Message message = new Message();
								// Only the what code is sent; the message carries no data.
								message.what = 801 ;
								otherNewMsgHandler.sendMessage(message) ;
							}

							// 单聊非业务消息发送回执
							if (has_no_group_id && id_msg != null && !BUSINESS.equals(type_msg)) {
								UserServ.getInstance(MyApplication.getInstance()).sendReceivedMsg(id_msg, from_accId);
							}
						}

						// The closing message tag always ends the loop, but a packet that never
						// reached a body still returns true with nothing stored.
						result = true;
						done = true;
					}
				}
				break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} return result;
	}
	
	/**
	 * Local time in the default locale, formatted as year-month-day hour:minute:second, stamped
	 * when the packet is processed rather than taken from the packet.
	 */
	private String getDate(){
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return dateformat1.format(new Date());
	}

	/**
	 * Returns null if fromId, toType or toId is null; otherwise a 32-character lowercase hex MD5
	 * over the combined ids, with linkaccID adding a final '1' or '0'.
	 */
	public String convertToMd5(String toType, String toId, String fromId, String fromType, boolean linkaccID) {
		
		if (fromId == null || toType == null || toId == null) {
			return null;
		}
		// toType is multiplied by 10^15 and added to toId, e.g. toType '2' and toId '123' give
		// 2000000000000123; a non-numeric toType or toId throws NumberFormatException.
		long type = (long) Integer.valueOf(toType).intValue() * 1000000000000000L;
		long toIdLong = type + Long.valueOf(toId);

		// Continuing the example, fromId '77' and fromType '4' with linkaccID false give the input
		// '2000000000000123' + '77' + '4' + '0'.
		String text = toIdLong + fromId + fromType;
		if (linkaccID) {
			text += "1";
		} else {
			text += "0";
		}

		MessageDigest md;
		byte[] md5hash;
		try {
			md = MessageDigest.getInstance("MD5");
			md5hash = md.digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		// Each byte becomes two hex digits, and values below 16 get a leading zero, e.g. byte 0x0A
		// becomes '0a', so the result is always 32 characters long.
		StringBuilder hex = new StringBuilder(md5hash.length * 2);
		for (byte b : md5hash) {
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * Expects the parser to sit on the message start tag, so the first event rebuilds the bundle
	 * from its from and to attributes. The method then reads until the closing message tag, stores
	 * a remind row, and notifies the remind and unread handlers.
	 */
	public boolean processRemindPacket(XmlPullParser xmlParser) {
		int eventType;
		boolean done = false;
		Bundle bundle = null ;
		
		try {
			eventType = xmlParser.getEventType();
			String tagName = null;
			// Set by fromuser and cleared by touser; later body, text, duration and voiceid values
			// go under from- or to-prefixed keys depending on which block is open.
			boolean isFrom = false ;
			
			while (!done) {
				switch (eventType) {
				
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();
					if("message".equalsIgnoreCase(tagName)){
						bundle = new Bundle();
						
						String fromid = xmlParser.getAttributeValue(null, "from");
						if(fromid != null) {
							fromid = fromid.substring(0, fromid.indexOf("@"));
						}
						String tocid =  xmlParser.getAttributeValue(null, "to");
						if(tocid != null) {
							tocid =  tocid.substring(0, tocid.indexOf("@"));
						}

						bundle.putString("fromid", fromid);
						bundle.putString("toid", tocid);
						
					}else if("fromuser".equalsIgnoreCase(tagName)){
						isFrom = true ;
					}else if("touser".equalsIgnoreCase(tagName)){
						isFrom = false ;
					}else if("body".equalsIgnoreCase(tagName)){

						String type = xmlParser.getAttributeValue(null, "type");
						if(isFrom) {
							bundle.putString("fromtype", type) ;
						}else {
							bundle.putString("totype", type) ;
						}

					}else if ("voiceid".equals(tagName)) {

						String type = xmlParser.getAttributeValue(null, "type");
						if(isFrom) {
							bundle.putString("fromvoicetype", type) ;
						}else {
							bundle.putString("tovoicetype", type) ;
						}
                    }
				}
				break;

				case XmlPullParser.TEXT: {
					if (bundle != null) {
						String msg = xmlParser.getText();
						
						if(msg != null) { 
							if("commentid".equalsIgnoreCase(tagName)) {
								
								bundle.putString("commentid", msg);
								
							} else if ("text".equalsIgnoreCase(tagName)) {
								
								if (isFrom) {
									bundle.putString("fromtext", msg);
								} else {
									bundle.putString("totext", msg);
								}
								
							}else if("duration".equalsIgnoreCase(tagName)) {

								if (isFrom) {
									bundle.putString("fromduration", msg);
								} else {
									bundle.putString("toduration", msg);
								}

							} else if ("voiceid".equalsIgnoreCase(tagName)) {

								if (isFrom) {
									bundle.putString("fromvoiceid", msg);
								} else {
									bundle.putString("tovoiceid", msg);
								}

							}else if("date".equalsIgnoreCase(tagName)) {
								bundle.putString("date", msg);
								// Besides going into the bundle, the date is saved as the last
								// remind time when it is read, before the remind itself is stored.
								DatabaseUtil.setLastRemindTime(msg);
							}else if("appealid".equalsIgnoreCase(tagName)) {
								bundle.putString("appealid", msg);
							}
						}
					}
				}
				break;
				
				case XmlPullParser.END_TAG: {
					
					// The remind row is inserted before the remind handler is told, so a screen
					// that reloads on NEW_REMIND sees it; the unread count is then raised and the
					// unread handler receives the sender id.
					if (xmlParser.getName().equals("message")) {
						if(bundle != null) {
							
							done = true;
							DatabaseUtil databaseUtil = new DatabaseUtil() ;
							databaseUtil.open() ;
							databaseUtil.insertRemind(bundle) ;
							databaseUtil.close() ;
							
							if(msgRemindHandler != null) { 
								msgRemindHandler.sendEmptyMessage(HandlerMsg.NEW_REMIND) ;
							}
			                  
							DatabaseUtil.unreadMsgNumAdd(bundle,0);
							if(unreadHnadler != null) {
			                    Message msg = new Message();
			                    msg.what = HandlerMsg.UNREAD_MSG_CHANGED;
			                    msg.obj = bundle.getString("fromid");
			                    unreadHnadler.sendMessage(msg);
			                }
						}
						done = true;
					}
				}
				break;
				}
				eventType = xmlParser.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace() ;
		} catch (IOException e) {
			e.printStackTrace() ;
		}

		// True once the closing message tag was reached; a parse or IO error before then returns
		// false.
		return done;
	}
	
	/**
	 * Static nested class, so it holds no reference to MessageTask; it only knows the Handler
	 * passed through setHandler.
	 */
	private static class ProfileObtainListener implements
			ProfilePacketAccesser.OnObtainListener {

		private Handler msgHandler = null;

		public void setHandler(Handler h) {
			msgHandler = h;
		}

		@Override
		public void onComplete(boolean result, Bundle profile) {
			// Sends only when a Handler is set and a profile arrived; the result flag is not
			// consulted.
			if (msgHandler != null && profile != null) {
				msgHandler.sendEmptyMessage(HandlerMsg.USERINFO_CHANGED);
			}
		}
	}
}
