/*
 * Downloads a URL to a local path on a new thread and returns at once, reporting no result to the
 * caller. The thread prepares the parent folder, replaces any existing file and requests the URL.
 * On HTTP 200 it copies the body into the file in 4 KB chunks, then asks renameFile for a name
 * ending in .mp4. A 404, an exception, or a failure before the output stream exists deletes the
 * local file, and the finally block closes both streams, ignoring close errors.
 */
package com.ixvolin.mediaplayer;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MP4下载类
 */
public class MediaDownLoad {
	/**
	 * @param remoteUrl 下载地址
	 * @param localUrl 路径地址
	 */
	public static void DownLoad(final String remoteUrl, final String localUrl) {
		  new Thread(new Runnable() {
				@Override
				public void run() {
					
	                FileOutputStream fos = null;
	                InputStream is = null;
					try {
						URL url=new URL(remoteUrl); 
	                    Log.e("MediaDownLoad  ", remoteUrl+"链接开始下载");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
	                    // The parent folder is everything before the last slash of localUrl. With
	                    // no slash that substring throws, and the outer catch logs the failure and
	                    // deletes the file.
	                    File file = new File(localUrl);
	                    
	                    //首先建立路径
	                    File dir = new File(localUrl.substring(0,localUrl.lastIndexOf("/")));
	                    if(!dir.exists()){//文件夹不存在
	                    	dir.mkdirs();//创建文件夹
	                    	 Log.d("MediaDownLoad", "Created directory");
	                    }
	                    
	                    // Deleting and recreating matters because the stream below opens in append
	                    // mode and would otherwise extend an old file.
	                    if(file.exists()) file.delete();//存在则删除
	                    file.createNewFile(); 
	                    fos = new FileOutputStream(file, true);
	                    // This is set before getResponseCode, the call that actually connects, so
	                    // the 5000 ms limit covers it.
	                    conn.setConnectTimeout(5000);//连接超时
	                    int nRC = conn.getResponseCode();
	                    //错误
	                    if (nRC == HttpURLConnection.HTTP_NOT_FOUND)
	                    {
	                    	file.delete();
	                        Log.i("code 404","网络请求资源不存在");
	                    }
	                   //成功
	                    if(nRC == HttpURLConnection.HTTP_OK)
	                    {
	                        is = conn.getInputStream();
	                        byte[] buffer = new byte[1024*4];  
	                        int length = -1;  
	                        // A failed write is logged and rethrown, so the download stops and the
	                        // file is removed.
	                        while ((length = is.read(buffer)) != -1) 
	                        {  
	                            try 
	                            {
	                                fos.write(buffer, 0, length);
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                                throw e;
	                            } 
	                        }
	                        Log.i("code 200","下载完成");
	                        
	                     // 更换文件名字
	        				String fileName = "";
	        				// Only a dot after the last slash counts as an extension. For example,
	        				// /a.b/clip gives clip, which renameFile turns into clip.mp4 inside
	        				// /a.b, while /d/clip.tmp gives clip.
	        				if (localUrl.lastIndexOf(".") > localUrl.lastIndexOf("/")) {
	        					fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1,
	        							localUrl.lastIndexOf("."));
	        				} else {
	        					fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1,
	        							localUrl.length());
	        				}
	        				renameFile(localUrl.substring(0, localUrl.lastIndexOf("/")), fileName,
	        						fileName+".mp4");
	        				
	                    }
					} catch (Exception e) {
						e.printStackTrace();
						new File(localUrl).delete();
						Log.e("exception", "下载失败");
					}finally{  
		                try{
		                    // A null fos means the exception came before the file was opened, so
		                    // the path is removed here as well.
		                    if(fos != null){
		                        fos.close();
		                    }else if(fos==null){
		                    	new File(localUrl).delete();
		                    	Log.i("exception:", "没有下载");
		                    }
		                } 
		                catch (IOException e) {    
		                } 
		                finally{  
		                    try{
		                        if(is!= null)
		                            is.close();                  
		                    } catch (IOException e) {    
		                    } 
		                } 
		            } 
					
				}
		}).start();
		
	}
	// 更改文件名字
	private static void renameFile(String filePath, String oldname, String newname) {
		// Only logs when the names match or the target already exists, and returns quietly when
		// the source file is missing.
		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(filePath + "/" + oldname);
			File newfile = new File(filePath + "/" + newname);
			if (!oldfile.exists()) {
				return;// 重命名文件不存在
			}
			if (newfile.exists())// 若在该目录下已经有一个文件和新文件名相同，则不允许重命名
				Log.e("MediaDownLoad", newname + "已经存在！");
			else {
				oldfile.renameTo(newfile);
			}
		} else {
			Log.e("MediaDownLoad", "新文件名和旧文件名相同！");
		}
	}
}
