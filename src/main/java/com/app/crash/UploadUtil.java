/*
 * Uploads a file's contents to a fixed crash-report endpoint as a multipart POST on a new
 * background thread, so upLoadFile returns at once. The request carries three parts: the full
 * path, the bare file name without directory or extension, and the file itself. Any failure inside
 * the thread is caught and printed, and nothing is reported back to the caller.
 */
package com.app.crash;

import android.util.Log;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UploadUtil {

	private static final int TIME_OUT = 10*1000; //10000ms = 10s
	private static final String CHARSET = "utf-8"; //设置编码  
	private static final String TAG = "uploadFile";
	
	/**
	 * Each call starts its own thread, so two calls upload in parallel and finish in no set order.
	 */
	public static void upLoadFile(final String upFileName) {        
        new Thread(){  
            @Override  
            public void run() {  
               HttpClient httpClient = new HttpClient();  
               PostMethod postMethod = new PostMethod("https://crash.example/CrashWeb/CrashServlet");  
                try {  
                     // FilePart：用来上传文件的类,file即要上传的文件  
                     File file = new File(upFileName);                
                     // Takes the text between the last slash and the last dot, e.g.
                     // "/sdcard/log/crash_01.txt" gives "crash_01"; a path with no dot makes the
                     // end index -1, which throws and lands in the catch below.
                     String saveName = upFileName.substring(upFileName.lastIndexOf("/")+1, upFileName.lastIndexOf("."));
                     // Missing or zero-length files are skipped silently, with no request made.
                     if(file.exists() && file.length()>0) {  
                    	 //设置提交的参数有三个  
                         Part[] parts = new Part[]{  
                                 new StringPart("voicePath",upFileName),
                                 new StringPart("voiceName",saveName),
                                 new FilePart("pcm",new File(file.getAbsolutePath()))  
                         };  
	               	     //发送请求  
	               	     postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));  
	               	     //设置超时时间
	               	     httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
	               	     //HttpClient对象执行POST方法，执行成功：Method Execute OK!
	               	     int status = httpClient.executeMethod(postMethod); 
	               	     Log.d("upLoadFile", "wirte post status:" + status);
	               	     Log.i("upLoadFile", "日志文件上传成功！");
                     }                      
                } catch(Exception e) {                  
                    e.printStackTrace();    
                	postMethod.releaseConnection();
                }
            }  
        }.start();  
    }
	
}
