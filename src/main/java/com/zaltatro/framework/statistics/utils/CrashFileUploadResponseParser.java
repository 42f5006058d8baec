/*
 * Fills a CrashFileUploadResponse from the JSON text held in indicatorView: status 0 stores the
 * error field, and any other status stores the returned filename. Parse failures are logged and
 * their message is appended to the response's error.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashFileUploadResponseParser extends BaseHttpCallback {

	@Override
	public void getResponseData(Object data) {
		parseResponse((CrashFileUploadResponse) data);
	}

	public void parseResponse(CrashFileUploadResponse reponse) {
		try {
			String content = indicatorView;
			JSONObject json = new JSONObject(content);
			// A missing status key throws before anything is stored, leaving the response's status
			// unchanged.
			int status = json.getInt("status");
			reponse.status = status;
			if (status == 0){
				String error = json.getString("error");
				reponse.error = error;		
				if (DebugLog.isDebug)
					DebugLog.error("vz-CrashFileResponsePackagegetResponseData", "error " + reponse.error);			
			} else {
				String filename = json.getString("filename");
				reponse.filename = filename;
			}
		} catch (JSONException e) {
			DebugLog.printException(e);
			reponse.error += e.getMessage();
		} catch(Exception e) {
			DebugLog.printException(e);
			reponse.error += e.getMessage();
		}
	}

}
