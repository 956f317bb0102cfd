// Stand-in for the Umeng share SDK's UMVideo (com.umeng.socialize, not served by any registry): a video link to share.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {

	private final String videoUrl;
	private String thumb;

	public UMVideo(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getThumb() {
		return thumb;
	}
}
