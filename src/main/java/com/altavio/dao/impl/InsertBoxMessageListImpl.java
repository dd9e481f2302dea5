/*
 * Saves message boxes locally: all senders go in with one call, then each child message is stored
 * under its box's account id and box type.
 */
package com.altavio.dao.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.app.bean.BoxEntity;
import com.app.bean.ChildBoxEntity;
import com.altavio.dao.util.MessageDBs;
import com.altavio.dao.util.SenderDB;

import java.util.List;

public class InsertBoxMessageListImpl extends Activity implements
		InsertBoxMessageList {
	private Context context;

	public InsertBoxMessageListImpl(Context context) {
		this.context = context;
	}

	@Override
	public void insertBoxMessageList(List<BoxEntity> boxEntityList) {
		try {
			SenderDB senderDB = new SenderDB(context);
			MessageDBs boxMessageDB = new MessageDBs(context);
			// Senders are written before any message; an exception anywhere stops the remaining
			// inserts and is only printed.
			senderDB.addSender(boxEntityList);
			for (BoxEntity boxEntity : boxEntityList) {
				List<ChildBoxEntity> childBoxEntityList = boxEntity
						.getChildBoxs();
				// A box whose child list is null throws and ends the whole save.
				for (ChildBoxEntity childBoxEntity : childBoxEntityList) {
					boxMessageDB.insertMsg(boxEntity.getAccountId(),
							boxEntity.getBoxType(), childBoxEntity);
					Log.i("childBoxEntityList", childBoxEntity.toString());
				}
				Log.i("boxEntityList", boxEntity.getAccountId() + ";"
						+ boxEntity.getBoxType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
