/*
 * Saves account and password pairs to a private app file and reads them back through the Context
 * given to the constructor. saveToRom appends one "account:password" line per call. readFile
 * splits the file into lines, splits each line at its first colon, and returns one map per line
 * keyed by SGConstant.ACCOUNT_KEY and SGConstant.PASSWORD_KEY.
 */
package com.ixderia.sgsdk.sgtool;

import android.content.Context;
import android.util.Log;

import com.ixderia.sgsdkproject.sgtool.SGStreamTools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGFileService {

	public Context context;
 
	public SGFileService(Context context) {
		this.context = context;
	}
 
	public boolean saveToRom(String account, String password, String filename) {
		boolean result = true;
		try {
			FileOutputStream outputStream = context.openFileOutput(filename,
					Context.MODE_PRIVATE + Context.MODE_APPEND);
			outputStream.write((account + ":" + password + "\n").getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		if (result) {
			return result;
		} else {
			return false;
		}
	}

  //读取文件内容
	public List<Map<String, String>> readFile(String filename) {
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		try {
			FileInputStream inputStream = context.openFileInput(filename);

			String[] line = SGStreamTools.getValue(inputStream).split("\n");
			for (int i = 0; i < line.length; i++) {
				// The limit of 2 splits only at the first colon, so "bob:a:b" gives account "bob"
				// and password "a:b".
				String[] values = line[i].split(":", 2);  
				// 将读取的账号内容存放在map中
				if (values.length > 1) {
					Map<String, String> accountInfo = new HashMap<String, String>();
					accountInfo.put(SGConstant.ACCOUNT_KEY, values[0]);
					accountInfo.put(SGConstant.PASSWORD_KEY, values[1]);
					Log.d("SGFileService", "values[0]="+values[0]);
					mList.add(accountInfo);
				}

			}
			 for (int i = 0; i < mList.size(); i++) {
				 Log.d("SGFileService", "account =   "+ mList.get(i).get(SGConstant.ACCOUNT_KEY));
	             }
		} catch (Exception e) {
			// On failure, for example when the file does not exist yet, the caller gets the
			// entries collected so far, which may be an empty list.
			e.printStackTrace();
		}
		
		return mList;

	}
}
