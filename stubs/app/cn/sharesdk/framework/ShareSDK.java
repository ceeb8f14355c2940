// Stand-in for the ShareSDK library: only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing in this stub, unlike the library, which initialises its sharing platforms.
	 */
	public static void initSDK(Context context) {
	}
}
