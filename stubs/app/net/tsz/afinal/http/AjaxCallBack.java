// Stand-in for the afinal library: only the members this app calls.
package net.tsz.afinal.http;

/** Every method runs on the main looper; the base methods do nothing. */
public class AjaxCallBack {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(Object t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
