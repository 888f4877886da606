package com.air.jsbridge;

/**
 * Something that can load a URL (or a "javascript:" URL) into its page.
 */
public interface UrlLoader {
	void loadUrl(String url);
}
