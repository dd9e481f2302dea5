/*
 * Uploads one local file as a multipart POST on a new background thread and reports the outcome
 * through onUpLoadCompleteListener. Callers set the listener with setMyListener before calling
 * upLoadFile. The callbacks run on that worker thread, so UI work has to be handed to the main
 * thread, as MessageVoiceActivity does with its Handler. Success means HTTP 200 plus a JSON body
 * whose "result" is "success".
 */
package com.tortator.homework.read;

import android.util.Log;

import com.app.util.HTTPSSecureProtocolSocketFactory;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.json.JSONObject;

public class InjectUtil {

    /**
     * Read by the worker thread when the reply arrives, so it must be set before upLoadFile
     * starts.
     */
    private onUpLoadCompleteListener myListener;

    public void setMyListener(onUpLoadCompleteListener listener) {
        this.myListener = listener;
    }

    /**
     * 在子线程中上传文件
     * @param fileName
     *            文件路径
     */
    public void upLoadFile(final String fileName, final String engWorkId, final String method) {
        new Thread() {
            public void run() {
                HttpClient httpClient = new HttpClient();
                // Protocol.registerProtocol is static, so this "https" socket factory on port 443
                // applies to every HttpClient in the process. It stays in place until the
                // unregister call after executeMethod.
                Protocol myhttps = new Protocol("https",
                        new HTTPSSecureProtocolSocketFactory(), 443);
                Protocol.registerProtocol("https", myhttps);
                PostMethod postMethod = new PostMethod(
                        "https://service.example/mobileservice/homework/" + method + ".do");
                try {
                    File mpFile = new File(fileName);
                    // The title is the text between the last "/" and the last "."; for
                    // "/rec/Message12.mp3" it is "Message12". A path with no "." makes substring
                    // throw, which the catch below reports as a failure.
                    String title = fileName.substring(fileName.lastIndexOf("/") + 1,
                            fileName.lastIndexOf("."));
                    // A missing or zero-length file sends nothing and triggers no callback, so the
                    // caller hears nothing back.
                    if (mpFile.exists() && mpFile.length() > 0) {
                        // The request carries the local path as text "voicePath", the id as
                        // "homeworkStudentId", and the file content as "file".
                        Part[] parts = {new StringPart("voicePath", fileName),
                                new StringPart("homeworkStudentId", engWorkId),
                                new FilePart("file", new File(mpFile.getAbsolutePath())),};
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        // Connecting may take at most 30 seconds, and waiting for data on the
                        // socket at most 60 seconds.
                        httpClient
                                .getHttpConnectionManager()
                                .getParams()
                                .setConnectionTimeout(
                                        30000);// 连接超时
                        httpClient.getHttpConnectionManager().getParams()
                                .setSoTimeout(60000);// 请求超时
                        int status = httpClient.executeMethod(postMethod);
                        Protocol.unregisterProtocol("https");
                        if (status != HttpStatus.SC_OK) {
                            System.out.println("Method failed: "
                                    + postMethod.getStatusLine());
                        }
                        // The body is read even when the status is not 200. It is decoded with the
                        // platform default charset.
                        byte[] responseBody = postMethod.getResponseBody();
                        String returnValue = new String(responseBody);
                        Log.d("upLoadFile", "wirte post status:" + status);
                        if (myListener == null || status != HttpStatus.SC_OK) {
                            myListener.onUpLoadFailure();
                        } else {
                            // A body that is not JSON, or that has no "result", throws here and is
                            // reported as a failure by the catch.
                            JSONObject jsonObject = new JSONObject(returnValue);
                            String result = jsonObject.getString("result");
                            if (result.equals("success")) {
                                myListener.onUpLoadSuccess();
                            } else {
                                myListener.onUpLoadFailure();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postMethod.releaseConnection();
                    if (myListener != null) {
                        myListener.onUpLoadFailure();
                    }
                } finally {
                    // The finally block releases the connection on every path, including the early
                    // exit for a missing file.
                    postMethod.releaseConnection();
                }
            }
        }.start();
    }

    /**
     * Both callbacks are invoked on the upload thread, not the UI thread.
     */
    public interface onUpLoadCompleteListener {

        void onUpLoadSuccess();

        void onUpLoadFailure();

    }
}
