/*
 * Rebuilds the message boxes of one account from local storage. For each sender found for the
 * account, it loads the messages between that sender and the account. It keeps a box holding those
 * messages and a preview only when there is at least one message.
 */
package com.altavio.dao.impl;

import android.app.Activity;
import android.content.Context;

import com.app.bean.BoxEntity;
import com.app.bean.ChildBoxEntity;
import com.altavio.dao.util.MessageDBs;
import com.altavio.dao.util.SenderDB;

import java.util.ArrayList;
import java.util.List;

public class getBoxMessageListImpl extends Activity implements
		getBoxMessageList {

	private Context context;

	public getBoxMessageListImpl(Context c) {
		context = c;
	}

	/**
	 * 通过accountId来查找发送人的Id
	 */
	@Override
	public List<BoxEntity> getBoxMessageList(int accountId) {
		List<BoxEntity> messageList = new ArrayList<BoxEntity>();
		try {
			SenderDB senderDB = new SenderDB(context);
			MessageDBs messageDB = new MessageDBs(context);
			List<BoxEntity> boxEntityList = senderDB.getSender(accountId);
			for (BoxEntity senderEntity : boxEntityList) {
				// A fresh box for each sender holds the sender's account id and box type, plus its
				// messages.
				BoxEntity boxEntity = new BoxEntity();
				List<ChildBoxEntity> messageEntityList = new ArrayList<ChildBoxEntity>();
				messageEntityList = messageDB.getMsg(
						senderEntity.getAccountId(), accountId);
				boxEntity.setChildBoxs(messageEntityList);
				boxEntity.setAccountId(senderEntity.getAccountId());
				boxEntity.setBoxType(senderEntity.getBoxType());
				// The first message gives the box preview; a sender with no messages is skipped.
				if (messageEntityList.isEmpty()) {
					continue;
				}
				boxEntity.setContent(messageEntityList.get(0).getContent());
				boxEntity.setDate(messageEntityList.get(0).getDate());
				messageList.add(boxEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception, the boxes built before it are still returned.
		return messageList;
	}

}
