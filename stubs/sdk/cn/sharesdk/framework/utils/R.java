// Stand-in for the ShareSDK resource helper: finds the app's string resource of a given name.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.util.Locale;

public class R {

	/** id of the app's string called name (or name in lower case), 0 if there is none */
	public static int getStringRes(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier(name.toLowerCase(Locale.US), "string",
					context.getPackageName());
		}
		return id;
	}
}
