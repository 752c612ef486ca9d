/*
 * Questions a host answers about showing the news dialog and shelf.
 */
package com.galtalix.market.interfaces;

public interface IOnAdsReady {
	boolean isNewsDialogCanShow();
	boolean isShelfCanShow();
	boolean isShelfEnabled();
	boolean isShelfOpenOnStart();
}
