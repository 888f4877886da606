/*
 * Pairs an image load state with its URL; only the URL has a getter.
 */
package com.syvolor.activity.invite;

public final class ImageTag {

	int loadState;
	String url;
	
	public ImageTag(int loadState, String url) {
		this.loadState = loadState;
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

}
