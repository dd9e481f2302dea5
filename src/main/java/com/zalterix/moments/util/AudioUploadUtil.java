/*
 * Uploads an audio file as a multipart POST on a new background thread and reports the result to a
 * listener. Set the listener and timeout mode before calling upLoadFile. Each call starts its own
 * thread and HttpClient, and the callbacks run on that worker thread, not on the caller's. A 200
 * response whose JSON result is "success" gives onUpLoadSuccess with the caller's position and the
 * returned url; a missing or empty file, a failed "result" check or an exception gives
 * onUpLoadFailure.
 */
package com.zalterix.moments.util;

import android.util.Log;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONObject;

public class AudioUploadUtil {
	private onUpLoadCompleteListener myListener;
	/**
	 * Read inside the worker thread when it configures the client, so set it before calling
	 * upLoadFile.
	 */
	private boolean isSetTimeout;
	
	/**
	 * 设置上传成功、失败回调接口监听
	 * @param myListener
	 */
	public void setMyListener(onUpLoadCompleteListener myListener) {
		this.myListener = myListener;
	}
	
	/**
	 * 上传成功、失败回调接口
	 */
	public interface onUpLoadCompleteListener {
		public void onUpLoadSuccess(int position, String url);
		public void onUpLoadFailure();
	}
	
	/**
	 * 用于判断是否使用较短的上传超时
	 */
	public boolean isSetTimeout() {
		return isSetTimeout;
	}
	
	/**
	 * 设置上传超时，true为较短超时，false为较长超时
	 * @param isSetTimeout
	 */
	public void setSetTimeout(boolean isSetTimeout) {
		this.isSetTimeout = isSetTimeout;
	}
	
	/**
	 * 上传音频
	 * @param position
	 * @param upFileName
	 */
	public void upLoadFile(final int position, final String upFileName){
		new Thread(){
            @Override
            public void run() {
                HttpClient client = new HttpClient();
                PostMethod post = new PostMethod("http://upload.example:8088/mediafileservice/moments/upload.do");
                try {
                    File file = new File(upFileName);
                    // The path needs a dot after its last slash. For "/sdcard/rec" the end index
                    // is -1, substring throws, and the catch reports a failure.
                    String fileName = upFileName.substring(
                            upFileName.lastIndexOf("/") + 1,
                            upFileName.lastIndexOf("."));
                    // A missing or empty file is reported as a failure.
                    if (file.exists() && file.length() > 0) {
                        Part[] parts = {new FilePart("file",
                                                     new File(file.getAbsolutePath()))};
                        post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
                        // The short mode waits 5 s to connect and 10 s per read; the long mode
                        // waits 60 s and 120 s.
                        if (isSetTimeout) {
                            client.getHttpConnectionManager().getParams()
                                  .setConnectionTimeout(
                                          5000);// 设置连接超时时间(单位毫秒)
                            client.getHttpConnectionManager().getParams()
                                  .setSoTimeout(10000);// 设置读数据超时时间(单位毫秒)
				    	    
				        } else {
                            client.getHttpConnectionManager().getParams()
                                  .setConnectionTimeout(
                                          60000);// 设置连接超时时间(单位毫秒)
                            client.getHttpConnectionManager().getParams()
                                  .setSoTimeout(120000);// 设置读数据超时时间(单位毫秒)

				        }
                        int status = client.executeMethod(post);
                        // A status other than 200 is only printed here; the body is still read,
                        // and the status is checked again below.
                        if (status != HttpStatus.SC_OK) {
                            System.out.println("Method failed: "
                                    + post.getStatusLine());
                        }
                        // 读取内容
                        byte[] responseBody = post.getResponseBody();
                        String response = new String(responseBody);
                        Log.d("upLoadFile", "wirte post status:" + status);
				        // The response is parsed only when a listener is set and the status is
				        // 200; a JSON error jumps to the catch.
				        if (myListener != null && status == HttpStatus.SC_OK){
					       JSONObject object = new JSONObject(response);
					       String result = object.getString("result");
					       if (result.equals("success")) {
						       myListener.onUpLoadSuccess(position, object.getString("url"));
					        }else {
							    myListener.onUpLoadFailure();
						    }
				       }else{
					        myListener.onUpLoadFailure();
				       }
                    } else if (myListener != null) {
                        myListener.onUpLoadFailure();
                    }
                } catch (Exception e) {
					if (myListener != null) {
				         myListener.onUpLoadFailure();
				       }
					e.printStackTrace();
					post.releaseConnection();
				}finally{
					// 最后要关闭此请求
                    post.releaseConnection();

				}
            }
        }.start();
	}
}
