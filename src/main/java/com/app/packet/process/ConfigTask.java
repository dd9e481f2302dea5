/*
 * Handles the server's configuration reply IQ, at most once per initialization. processPacket
 * returns true immediately when UserServ.isinitconfig is already set, and an error packet only
 * sets that flag. Otherwise it parses the packet. After it has seen an iq of type result or error
 * and a query in the config namespace, it copies the text of known child elements into a map under
 * "config_" keys and writes them to GlobalSharedPreferences. A config element of type noupdate
 * stops parsing without storing anything.
 */
package com.app.packet.process;

import android.util.Log;
import android.util.Xml;

import com.app.core.BasePacketListener;
import com.app.core.UserServ;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigTask extends BasePacketListener{
	private static ConfigTask configTask = null;

	private String nss = "com:youxuetong:config";
	private String tags = "iq";
	
	private ConfigTask() {}
	
	public static ConfigTask getInstance(){
		if(configTask == null){
			configTask = new ConfigTask();
		}
		return configTask;
	}
	

	@Override
	public String getNss() {
		return nss;
	}

	@Override
	public String getTags() {
		return tags;
	}

	@Override
	public boolean processPacket(Packet packet) {
		Log.e("ConfigTask", "xml begin parse..."+packet.toXML());
		// Once the flag is set, later config packets are ignored and reported as handled.
		if(com.app.core.UserServ.isinitconfig==true){
			return true;
		}
		// Codes 400, 500 and any other error all end the same way: flag set and true returned.
		if(packet.getError() != null){
			String errorcode = String.valueOf(packet.getError().getCode());
			if("400".equals(errorcode)){
				
			}else if("500".equals(errorcode)){
				
			}
			UserServ.isinitconfig = true;
			return true;
		}else{
			///配置项
			Map<String,String> configMap=new HashMap<String,String>();
			Map<String,String> updateServer=new HashMap<String,String>();
			Map<String,String> downLoadMap=new HashMap<String,String>();
			XmlPullParser parser = android.util.Xml.newPullParser();
			InputStream is = null;
			
			// flag is the return value: false for a result iq, true for an error iq; isiq and
			// isquery gate which child elements are read.
			boolean flag = false,
					isiq = false,
					isquery = false;
			try {
				is = new ByteArrayInputStream(packet.toXML().getBytes("UTF-8")); 
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType(); 
				while(eventType != (XmlPullParser.END_DOCUMENT)){
					if(eventType == XmlPullParser.START_TAG){
						String name = parser.getName();
						if(name.equalsIgnoreCase("iq")){
							if("result".equalsIgnoreCase(parser.getAttributeValue(null, "type")) || "error".equalsIgnoreCase(parser.getAttributeValue(null, "type"))){
								isiq = true;
								String type = parser.getAttributeValue(null,"type");
								if (type.equalsIgnoreCase("result")) {
									flag = false;
								} else if (type.equalsIgnoreCase("error")) {
									//如果收到的error 证明服务器返回了错误
									flag = true;
								}
							}
						}else if(name.equalsIgnoreCase("query")){
							if("com:youxuetong:config".equalsIgnoreCase(parser.getNamespace())){
								isquery = true;
							}
						}else if(name.equalsIgnoreCase("config") && isiq && isquery){
							UserServ.isinitconfig = true;
							if("noupdate".equalsIgnoreCase(parser.getAttributeValue(null, "type"))){//无更新信息
								
								return true;
							}
						}if(isiq && isquery){
							if(name.equalsIgnoreCase("duration")){
								// nextText leaves the parser on the element's end tag, so the
								// following next() continues after it.
								configMap.put("config_"+name,parser.nextText());
							}else if(name.equalsIgnoreCase("refresh")){
								configMap.put("config_"+name,parser.nextText());
							}else if(name.equalsIgnoreCase("words")){
								configMap.put("config_"+name,parser.nextText());
							}else if(name.equalsIgnoreCase("customer")){
								configMap.put("config_"+name,parser.nextText());
							}else if(name.equalsIgnoreCase("descriptionurl")){
								configMap.put("config_"+name,parser.nextText());
							}else if(name.equalsIgnoreCase("version")){
								configMap.put("config_"+name,parser.nextText());
							}
						}
					}
					eventType = parser.next();
					}
				is.close();
				// Preferences are written only after the whole document parsed without exception;
				// a parse error stores none of the collected values.
				for (Map.Entry<String, String> e : configMap.entrySet()) {
					com.app.core.GlobalSharedPreferences.getInstance().setStringPreferences(e.getKey(), e.getValue());
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// For a result packet this is false even when values were stored.
			return flag;
		}
	}

}
