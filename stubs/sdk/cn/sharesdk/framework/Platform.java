// Stand-in for the ShareSDK platform class: a sign-in and share service with no server behind it.
// Asking for the user gives a stand-in identity for the platform, kept in its PlatformDb until
// the account is removed; a share completes at once. Results go to the listener on the caller's thread.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public abstract class Platform {

	/** action passed to onComplete after showUser */
	public static final int ACTION_USER_INFO = 8;
	/** action passed to onComplete after share */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** true from a showUser until removeAccount */
	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** signs in with the stand-in identity of this platform and reports it */
	public void showUser(String account) {
		db.put("userId", name.toLowerCase(Locale.US) + "_uid");
		db.put("nickname", name + " user");
		db.put("icon", "");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("name", db.getUserName());
		res.put("avatar_hd", db.getUserIcon());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFO, res);
		}
	}

	public void share(String title, String text, String url, String imageUrl) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		db.clear();
	}
}
