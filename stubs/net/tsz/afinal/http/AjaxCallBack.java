// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by any registry): the callbacks of a FinalHttp request.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
