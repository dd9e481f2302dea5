/*
 * Android test case whose single test passes a mixed Chinese and ASCII string with an
 * eight-character key to DES.encryptDES, then gives the result to DES.decryptDES, logging both
 * strings at error level.
 */
package com.gartatra.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.gartatra.dao.WordDao;
import com.gartatra.util.DES;

public class DaoTest extends AndroidTestCase {
	WordDao wordDao;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testEncrypt() throws Exception {
		fail("Not yet implemented");
			String  en = DES.encryptDES("我爱你啊23sdfsdf的说法是电风扇的房顶上ad", "12345678");
		Log.e("DES", "加密后：" + en);
		
	    String deString = DES.decryptDES(en, "12345678");
	    Log.e("DES", "解密后：" + deString);
	    
		}

}
