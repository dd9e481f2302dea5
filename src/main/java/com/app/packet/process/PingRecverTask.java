/*
 * Records when ping replies arrive: processPacket treats the packet as an IQ and, for type RESULT,
 * stores the current time in milliseconds under "recvtime" in DaemonService.pingtime and returns
 * true. Any other type is ignored and returns false.
 */
package com.app.packet.process;

import com.app.core.BasePacketListener;
import com.app.core.DaemonService;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Ping任务，收到ping结果后记录接收时间
 */
public class PingRecverTask extends BasePacketListener {

	private static PingRecverTask pingRecverTask = null;
	
	private String nss = "com:youxuetong:ping";// ping地址
	private String tags = "iq";


	/**
	 * ping接收任务
	 */
	@Override
	public String getNss() {
		return nss;
	}

	@Override
	public String getTags() {
		return tags;
	}
	
	public static PingRecverTask getInstance() {
		if (pingRecverTask == null) {
			pingRecverTask = new PingRecverTask();
		}
		return pingRecverTask;
	}

	@Override
	public boolean processPacket(Packet packet) {
		if(IQ.Type.RESULT.equals(((IQ) packet).getType())) {
			DaemonService.pingtime.put("recvtime", new Date().getTime());
			return true;
		}
		return false;
	}

}
