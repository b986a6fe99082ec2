// Stand-in for the UMeng social sign-in SDK (a sign-in service that can't be had here): it authorizes
// at once and answers the user's map with the keys that the app reads for QQ and WeChat.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		listener.onComplete(platform, 0, data);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		String openid = openid(platform);
		String name = platform.name().toLowerCase() + "_" + openid.substring(openid.length() - 4);
		data.put("openid", openid);
		if (platform == SHARE_MEDIA.QQ) {
			data.put("screen_name", name);
			data.put("profile_image_url", "");
		} else {
			data.put("nickname", name);
			data.put("headimgurl", "");
		}
		listener.onComplete(platform, 2, data);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** the openid: the platform and this device's id */
	private String openid(SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return platform.name() + "-" + (device == null ? "device" : device);
	}
}
