/*
 * Parses IQ replies in the profile namespace and hands each one to the request waiting for it. One
 * static BasePacketListener reports its namespace and tag. processPacket re-parses the packet's
 * XML with a pull parser and reads the iq type, and for result or error replies it removes the
 * PacketAccessInfo registered under the packet ID. Error replies mark the info as failed and
 * record the error code and type; result replies either gather userinfo fields into a Bundle or
 * detect an update acknowledgement. The matching result task from ProfilePacketAccesser is then
 * submitted to PacketAccesser, and the boolean tells the caller whether the packet was handled.
 */
package com.app.packet;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.app.core.BasePacketListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 个人资料包接收处理器
 */
public class ProfilePacketReceiver {

    public static final BasePacketListener sPacketListener = new BasePacketListener() {

        private String nss           = "com:youxuetong:userinfo";
        private String tags          = "iq";

        @Override
        public String getNss () {
            return nss;
        }

        @Override
        public String getTags () {
            return tags;
        }

        @Override
        public boolean processPacket (Packet packet) {
            // A parse or read failure is printed and reported as not handled by returning false.
            try {
                Log.d("ProfilePacketReceiver", "ProfilePacketReceiver");
                return ParseData(packet);
            } 
            catch (XmlPullParserException e) {
                e.printStackTrace();
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        private boolean ParseData (Packet packet) throws XmlPullParserException, IOException {
            boolean rlt = false;
            String packetID = packet.getPacketID();
            XmlPullParser parser = Xml.newPullParser();
            // Only the Packet object is given, so it is serialized back to XML and read from its
            // UTF-8 bytes.
            InputStream is = new ByteArrayInputStream(packet.toXML().getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            parser.next();
            // Throws XmlPullParserException when the root element is not iq, and processPacket
            // turns that into false.
            parser.require(XmlPullParser.START_TAG, null, "iq");
            String type = parser.getAttributeValue(null, "type");
            // Replies of any other type, such as get or set, leave rlt false; error replies always
            // count as handled, even when no request matches.
            if (type.equalsIgnoreCase("result")) {
                rlt = ParseResultData(packetID, parser);
            }
            else if (type.equalsIgnoreCase("error")) {
                ParseErrorData(packetID, parser);
                rlt = true;
            }
            is.close();
            return rlt;
        }

        private void ParseErrorData (String packetID, XmlPullParser parser) throws XmlPullParserException, IOException {
            int event = -1;
            // Removing the access makes a second reply with the same ID find nothing, so each
            // request completes once.
            PacketAccessInfo packetAccessInfo = PacketAccesser.getInstance().removeAccess(packetID);
            if (null == packetAccessInfo) {
                return;
            }
            packetAccessInfo.setError(true);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, "com:youxuetong:userinfo", "query");
            parser.nextTag();
            parser.getName();
            Bundle result = new Bundle();
            Runnable postTask = null;
            // Every remaining event is scanned to the end of the document. A userinfo element
            // picks the obtain task and an update element the update task, and an error element
            // anywhere supplies the code and type; with neither userinfo nor update, no task is
            // submitted and the listener is not called.
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("userinfo")) {
                            postTask = new ProfilePacketAccesser.ProfileObtainResultTask(packetAccessInfo);
                        }
                        else if (tagName.equalsIgnoreCase("update")) {
                            postTask = new ProfilePacketAccesser.ProfileUpdateResultTask(packetAccessInfo);
                        }
                        if (tagName.equalsIgnoreCase("error")) {
                            String code = parser.getAttributeValue(null, "code");
                            String error_type = parser.getAttributeValue(null, "type");
                            result.putString("code", code);
                            result.putString("type", error_type);
                            packetAccessInfo.setResult(result);
                        }
                    // The START_TAG case has no break and falls into default, which only breaks.
                    default:
                        break;
                }
                event = parser.next();
            }
            // submit postTask
            if (postTask != null) {
                PacketAccesser.getInstance().submit(postTask);
            }
        }

        private boolean ParseResultData (String packetID, XmlPullParser parser) throws XmlPullParserException, IOException {
            // Unlike the error path, an unmatched packet ID is reported as not handled.
            PacketAccessInfo packetAccessInfo = PacketAccesser.getInstance().removeAccess(packetID);
            if (null == packetAccessInfo) {
                return false;
            }
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, "com:youxuetong:userinfo", "query");
            parser.nextTag();
            // query 下一个节点依次可能是 update/error/userinfo
            return parseQueryNextTag(parser, packetAccessInfo);
        }

        /**
         * 解析query下的节点，处理userinfo或update结果
         * 
         * @param parser
         * @param packetAccessInfo
         * @return 是否已提交结果处理任务
         * @throws XmlPullParserException
         * @throws IOException
         */
        private boolean parseQueryNextTag (XmlPullParser parser, PacketAccessInfo packetAccessInfo) throws XmlPullParserException,
            IOException {
            // query的下层应该紧跟着是erro或者是userinfo,也有可能是update
            String tagname = parser.getName();
            // For userinfo, each child's text is stored under the key last set by a start or end
            // tag. Example: a nick element with text Ann gives nick=Ann, and inithead text is also
            // copied to listhead, chathead and prophead.
            if (tagname.equalsIgnoreCase("userinfo")) {
                // userinfo
                parser.nextTag();
                int eventType = parser.getEventType();

                Bundle result = new Bundle();
                String key = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tagname = parser.getName();
                            key = tagname;
                            break;
                        case XmlPullParser.END_TAG:
                            tagname = parser.getName();
                            key = tagname;
                            // The closing userinfo tag ends parsing: the bundle becomes the
                            // result, ProfileObtainResultTask is submitted and the method returns
                            // before the end of the document.
                            if (tagname.equalsIgnoreCase("userinfo")) {
                                // 结束userinfo
                                packetAccessInfo.setResult(result);
                                Runnable task = new ProfilePacketAccesser.ProfileObtainResultTask(packetAccessInfo);
                                PacketAccesser.getInstance().submit(task);
                                return true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            String text = parser.getText();
                            result.putString(key, text);
                            if (key.equals("inithead")) {
                                result.putString("listhead", text);
                                result.putString("chathead", text);
                                result.putString("prophead", text);
                            }
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            }
            else if (tagname.equalsIgnoreCase("update")) {
                // No field values are read from an update reply; key keeps the last text seen, and
                // the task is submitted only when the update element closes after some non-empty
                // text.
                int eventType = parser.getEventType();

                String key = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tagname = parser.getName();
                            break;
                        case XmlPullParser.END_TAG:
                            tagname = parser.getName();
                            if (tagname.equalsIgnoreCase("update") && key != null && !"".equals(key)) {
                                // The request cookie becomes the result, so
                                // ProfileUpdateResultTask stores and reports what the client sent
                                // rather than anything in the reply.
                                packetAccessInfo.setResult(packetAccessInfo.getData());
                                Runnable task = new ProfilePacketAccesser.ProfileUpdateResultTask(packetAccessInfo);
                                PacketAccesser.getInstance().submit(task);
                                return true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            key = parser.getText();
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            }
            else {
                // Leading uid or success elements are skipped: nextText consumes their text,
                // nextTag moves to the next sibling and the method calls itself on that element.
                // This call returns false whatever the inner call returns.
                if (tagname.equalsIgnoreCase("uid") || tagname.equalsIgnoreCase("success")) {
                    parser.nextText();
                    parser.nextTag();
                    parseQueryNextTag(parser, packetAccessInfo);
                }
                return false;
            }
            // Reached when userinfo or update was found but its loop ran to the end of the
            // document without submitting a task, such as an update element with no text.
            return true;
        }

    };

}
