/*
 * Fetches version data from the server through UserManager and parses the JSON result into an
 * UpdateApkInfo. A null, unsuccessful or empty response gives null. The keys version, description
 * and link are required: if any is missing, the catch returns the apkInfo field, which is still
 * null on a new instance. version_code and forced_update are set only when present, and
 * forced_update is true only for the text "True", in any case.
 */
package com.talrivex.dongben.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.entity.Msg;

import org.json.JSONObject;

public class UpdataInfoUtil {

	private Context context;
	private UpdateApkInfo apkInfo;

	public UpdataInfoUtil(Context context) {
		this.context = context;
	}

	/*
	 * 获取指定格式的版本信息
	 */
	public UpdateApkInfo getUpdataInfo(String token, String version,
			int versionCode) throws Exception {
		try {

			Msg msg = UserManager.version_update(token, version, versionCode);
			if (msg == null || !msg.isSuccess()
					|| TextUtils.isEmpty(msg.getResult())) {
				return null;
			}
			JSONObject json = new JSONObject(msg.getResult());
			String apkVersion = json.getString("version");
			String apkDescription = json.getString("description");
			String urls = json.getString("link");

			apkInfo = new UpdateApkInfo();
			apkInfo.setVersion(apkVersion);
			apkInfo.setDescription(apkDescription);
			if (json.has("version_code")) {
				String apkCode = json.getString("version_code");
				apkInfo.setVersionCOde(apkCode);
			}
			if (json.has("forced_update")) {
				boolean isForcedUpdate = json.getString("forced_update")
						.equalsIgnoreCase("True") ? true : false;
				apkInfo.setForcedUpgrade(isForcedUpdate);
			}

			apkInfo.setApkurl(urls);
			return apkInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return apkInfo;
		}
	}

}
