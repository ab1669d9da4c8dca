/*
 * Saves the token, password, telephone, name and ID card number of a UserInfo into the private
 * "user_info" preferences file and rebuilds a new UserInfo from them. getInfo returns null when
 * the file holds no entries, so null means nothing has been saved.
 */
package wc.china.com.competitivecircle.baseClasses;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import wc.china.com.competitivecircle.entityClass.UserInfo;

public class SharedService {
	private Context context;
	private SharedPreferences sp;
	public SharedService(Context contexts) {
		this.context = contexts;
	}

	public void saveInfo(UserInfo info) {
		sp=context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", info.getToken());
		editor.putString("pwd", info.getPassword());
		editor.putString("telephone", info.getTelephone());
		editor.putString("username", info.getName());
		editor.putString("idcard", info.getIdcard());
		// commit writes synchronously, so the values are on disk when saveInfo returns.
		editor.commit();
	}

	public UserInfo getInfo() {
		UserInfo infos = new UserInfo();
		sp=context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		Map<String, ?> info = sp.getAll();
		// Any single stored key makes the map non-empty. Keys that are absent then leave the
		// matching UserInfo fields null, and a key holding a non-String value would fail the cast.
		if (info != null && info.size() > 0) {
			infos.setTelephone((String) info.get("telephone"));
			infos.setToken((String) info.get("token"));
			infos.setPassword((String) info.get("pwd"));
			infos.setName((String) info.get("username"));
			infos.setIdcard((String) info.get("idcard"));
		} else {
			infos = null;
		}
		return infos;

	}
}
