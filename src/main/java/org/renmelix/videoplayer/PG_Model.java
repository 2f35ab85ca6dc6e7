/*
 * Holds one ad configuration: the setters fill each field, and the getters return the network name
 * and the AdMob and first Facebook banner and interstitial IDs. Each field is null until its
 * setter runs, and the getters return values exactly as they were stored.
 */
package org.renmelix.videoplayer;

/**
 * One ad configuration as the ad-config server sends it (an entry of its "data" array).
 */
public class PG_Model {

    /** Ad network to use: "admob" or "fb". */
    String checkAd;
    /**
     * These three fields are package-private, so code in this package can read them without a
     * getter.
     */
    String admobAppId;
    String admobInterId;
    private String admobBannerId;
    private String admobNativeId;
    private String fbBannerId1;
    private String fbBannerId2;
    private String fbInterId1;
    private String fbInterId2;
    private String fbNativeId;

    public void setCheckAd(String checkAd) {
        this.checkAd = checkAd;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setAdmobBannerId(String admobBannerId) {
        this.admobBannerId = admobBannerId;
    }

    public void setAdmobInterId(String admobInterId) {
        this.admobInterId = admobInterId;
    }

    public void setAdmobNativeId(String admobNativeId) {
        this.admobNativeId = admobNativeId;
    }

    public void setFbBannerId1(String fbBannerId1) {
        this.fbBannerId1 = fbBannerId1;
    }

    public void setFbBannerId2(String fbBannerId2) {
        this.fbBannerId2 = fbBannerId2;
    }

    public void setFbInterId1(String fbInterId1) {
        this.fbInterId1 = fbInterId1;
    }

    public void setFbInterId2(String fbInterId2) {
        this.fbInterId2 = fbInterId2;
    }

    public void setFbNativeId(String fbNativeId) {
        this.fbNativeId = fbNativeId;
    }

    public String getAdNetwork() {
        return checkAd;
    }

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getAdmobInterstitialId() {
        return admobInterId;
    }

    /**
     * Of the two Facebook banner IDs, only the first is returned.
     */
    public String getFbBannerId() {
        return fbBannerId1;
    }

    /**
     * Of the two Facebook interstitial IDs, only the first is returned.
     */
    public String getFbInterstitialId() {
        return fbInterId1;
    }
}
