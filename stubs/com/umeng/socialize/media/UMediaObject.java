// Stand-in for the Umeng share SDK's media base (com.umeng.socialize, not served by any registry): what a share carries.
package com.umeng.socialize.media;

public abstract class UMediaObject {

	private String title;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
