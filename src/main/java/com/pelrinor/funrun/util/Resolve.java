/*
 * Parses a login answer into a User and remembers its mid and name in the "user" preference file.
 */
package com.pelrinor.funrun.util;

import android.content.Context;

import com.jalrarel.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Resolve {

	/** The User of a successful login answer (result "0"), saving its mid and name; else null. */
	public static User resolveMyInfo(Context context, String json) {
		try {
			JSONObject js = new JSONObject(json);
			// Any result other than "0", a missing key or malformed JSON gives null.
			if (!"0".equals(js.getString("result"))) {
				return null;
			}
			// All three fields are read before anything is saved, so an answer missing any of them
			// saves nothing.
			User user = new User(js.getString("mid"), js.getString("name"), js.getString("face"));
			SharedPreUtil.savePre(context, "user", "mid", js.getString("mid"));
			SharedPreUtil.savePre(context, "user", "name", js.getString("name"));
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
