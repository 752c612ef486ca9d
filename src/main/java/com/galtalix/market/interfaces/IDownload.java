/*
 * Callbacks for a finished XML download and for a network failure.
 */
package com.galtalix.market.interfaces;

public interface IDownload {
	public void onXMLDownload();
	public void onNetworkError();
}
