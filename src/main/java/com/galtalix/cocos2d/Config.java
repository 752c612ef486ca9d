/*
 * Holds settings for a game that are filled in before its helpers are built. A null ID, such as
 * facebookAppID in FacebookHelper, turns that service off. The constructor sets only useServerLib;
 * every other field keeps the default shown until it is assigned.
 */
package com.galtalix.cocos2d;

import android.view.Gravity;

import com.galtalix.cocos2d.pubnub.BasePushService;

public class Config
{
    public boolean useServerLib;
    public boolean useImmersiveMode = true;

    /**
     * The two gravity flags are ORed, which places the banner at the top, centred across.
     */
    public int amazonBannerGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    public int googleAdmobBannerGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    public String amazonAdsID;
    public String googleAdmobID;
    public String googleAdmobInterstitialID;
    public String facebookAppID;
    public String vungleAppID;

    public boolean useBilling = false;
    public boolean useMultitouch = true;

    public Class<? extends BasePushService> pushServiceClass = null;

    public Config(boolean useServerLib)
    {
        this.useServerLib = useServerLib;
    }
}
