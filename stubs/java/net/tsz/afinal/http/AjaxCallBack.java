// Stand-in for the afinal library's AjaxCallBack: the results of a FinalHttp request, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: bytes in all, current: bytes read so far */
	public void onLoading(long count, long current) {
	}

	/** the body as a String for get/post, the File for a download */
	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status, or 0 when the request did not get an answer */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
