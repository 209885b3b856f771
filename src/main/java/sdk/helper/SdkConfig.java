/*
 * Holder of the per-app settings read by BaseApplication and SdkHelper: a label name that starts
 * the remote switches when non-empty, a channel id and prefix for analytics, the ad manager's app
 * key, a support email shown in the service dialog, and three ad unit ids. The constructor
 * overwrites every field initialiser, so those defaults apply only if a field is later reassigned
 * from them.
 */
package sdk.helper;

public class SdkConfig {

    /**
     * Empty leaves LabelConfig unstarted, so every remote switch reads as off.
     */
    public String labelName = "";
    public String sdkPrefix = "233";
    /**
     * Empty skips analytics initialisation in initSdk.
     */
    public String channelId = "";
    public String email = "@qq.com";
    public String appKey = "";
    /**
     * SdkHelper uses an ad id only when it is above 0, so 0 turns that ad type off.
     */
    public int interstitialAdId = 0;
    public int rewardAdId = 0;
    public int bannerAdId = 0;

    public SdkConfig(String labelName,String sdkPrefix,String channelId,String email,String appKey,int interstitialAdId,int rewardAdId,int bannerAdId){
        this.labelName = labelName;
        this.sdkPrefix = sdkPrefix;
        this.channelId = channelId;
        this.email = email;
        this.appKey = appKey;
        this.interstitialAdId = interstitialAdId;
        this.rewardAdId = rewardAdId;
        this.bannerAdId = bannerAdId;

    }

    public String getAppKey() {
        return appKey;
    }

    public int getBannerAdId() {
        return bannerAdId;
    }

    public int getInterstitialAdId() {
        return interstitialAdId;
    }

    public int getRewardAdId() {
        return rewardAdId;
    }

    public String getEmail() {
        return email;
    }

    public String getLabelName() {

        return labelName;
    }

    public String getChannelId() {

        return channelId;
    }

    public String getSdkPrefix() {
        return sdkPrefix;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBannerAdId(int bannerAdId) {
        this.bannerAdId = bannerAdId;
    }

    public void setInterstitialAdId(int interstitialAdId) {
        this.interstitialAdId = interstitialAdId;
    }

    public void setRewardAdId(int rewardAdId) {
        this.rewardAdId = rewardAdId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSdkPrefix(String sdkPrefix) {
        this.sdkPrefix = sdkPrefix;
    }
}
