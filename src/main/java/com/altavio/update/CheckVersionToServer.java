/*
 * Fetches update information by sending a bodiless POST to the configured update address and
 * parsing the reply into an UpdateInfo. The caller always gets a non-null result whose error field
 * gives the outcome: OK, SERVER_ERROR, IO_EXCEPTION or SERVER_EXCEPTION.
 */
package com.altavio.update;

import com.gartatra.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class CheckVersionToServer {
	
	public UpdateInfo doPost(){
		HttpURLConnection conn = null;
		InputStream mInputStream  = null ;
		UpdateInfo mInfo = null ;
		try {
			URL mUrl = new URL(Constant.updateXmlUrl);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(70000);
			conn.setDoOutput(true);//允许输出流
			conn.setDoInput(true);//允许输入流
			conn.setRequestMethod("POST");//请求方式
			conn.setUseCaches(false);//不允许使用缓存
			conn.setInstanceFollowRedirects(true);//自动执行HTTP 重定向
			// getResponseCode sends the request; any status other than 200, including other 2xx
			// codes, ends as SERVER_ERROR.
			int reponseCode = conn.getResponseCode();
			if(reponseCode ==200){
				mInputStream = conn.getInputStream();
				mInfo = new UpdateInfo();
				mInfo = UpdateInfoParser.getUpdataInfo(mInputStream);
				mInputStream.close();
				conn.disconnect();
				// Set only after parsing, so a parse that throws reaches the catch blocks and
				// reports an exception code instead of OK.
				mInfo.setError("OK");
			}else{
				mInfo = new UpdateInfo();
				mInfo.setError("SERVER_ERROR");
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			mInfo = new UpdateInfo();
			mInfo.setError("SERVER_EXCEPTION");
		} catch (ProtocolException e) {
			e.printStackTrace();
			mInfo = new UpdateInfo();
			mInfo.setError("SERVER_EXCEPTION");
		}catch (IOException e) {
			e.printStackTrace();
			mInfo = new UpdateInfo();
			mInfo.setError("IO_EXCEPTION");
		} catch (Exception e) {
			e.printStackTrace();
			mInfo = new UpdateInfo();
			mInfo.setError("SERVER_EXCEPTION");
		}
		return mInfo;
	}

}
