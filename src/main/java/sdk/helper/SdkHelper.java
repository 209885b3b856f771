/*
 * Schedules timed ad rounds and banners for one activity, gated by LabelConfig's remote switches,
 * and maps the floating popup's buttons to a support-email dialog and the privacy page. init
 * stores the activity and an optional AdController, reads delays once, and posts the first round
 * to delayHandler. Each round runs only while the cp switch is on: it tries the app's controller,
 * then falls back to the ad manager by adType, and each fallback outcome schedules the next round
 * and reshows the banner.
 */
package sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ad.manager.AdCallback;
import app.ad.manager.AdManager;
import sdk.popup.PopupListener;
import sdk.popup.PopupSdk;
import game.happy.sdk.PrivacyPolicyActivity;

public class SdkHelper {

    private static SdkHelper instance;

    /**
     * The first call must be on a thread with a Looper, because delayHandler binds to it; ad
     * rounds are handled there.
     */
    public static synchronized SdkHelper getInstance() {
        if (instance == null) instance = new SdkHelper();
        return instance;
    }

    /**
     * Seconds, from the cptlsj setting, default 30; read once in initAds.
     */
    private int firstDelay = 30;// 第一次插屏显示时间
    /**
     * Seconds from the end of one round to the next, from cpsj; later config changes apply only
     * after another init.
     */
    private int intervalSeconds = 30;// 间隔时间
    private int cpDelay = 30;// 插屏
    private int bannerDelay = 30;// banner
    private boolean bannerEnabled = false;
    private boolean banner1Enabled = false;

    private AdController adController;

    private Activity activity;

    /**
     * Any message runs one round; all senders use what 1, which lets initAds cancel pending
     * rounds.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            showCpAd();
        }
    };
    private boolean bannerSupported = false;

    /**
     * Requires init first, as both branches post through the stored activity. A press more than
     * 2000 ms after the last counted one shows the toast and restarts the window; another within
     * it finishes the given activity and ends the process. Presses at 0 and 1500 ms exit, at 0 and
     * 2500 ms toast twice.
     */
    public void onBackPressed(final Activity activity) {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                }
            });
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    System.exit(0);
                }
            });

        }
    }
    /**
     * 1 plays a rewarded video with the reward id when that id is above 0.
     */
    private int adType= 0;

    public void init(Activity activity, AdController adController) {

        this.adController = adController;
        initAds(activity);
    }

    private void initAds(Activity activity) {

        this.activity = activity;
        // The popup is shown at alpha 0.5 and hidden at once; its other button passes type 2,
        // which showServiceDialog only logs.
        if (BaseApplication.instance.isPopupEnabled()) {
            PopupSdk.getInstance().show(activity, false, true, false, new PopupListener() {

                @Override
                public void onPrivacy() {
                    showServiceDialog(1);
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onOther() {
                    showServiceDialog(2);
                }

                @Override
                public void onService() {
                    showServiceDialog(0);
                }

            });
            PopupSdk.getInstance().setAlpha(0.5f);
            PopupSdk.getInstance().hide();
        }

        // Read now, once: if the label config has not arrived yet, the delays stay 30 s and every
        // isSwitchOn is false.
        firstDelay = LabelConfig.getInstance().getIntSwitch(activity,"cptlsj",30);
        intervalSeconds = LabelConfig.getInstance().getIntSwitch(activity,"cpsj",30);
        cpDelay = LabelConfig.getInstance().isSwitchOn(activity,"cpqy")?30:-1;
        bannerDelay = LabelConfig.getInstance().isSwitchOn(activity,"bannerqy")?30:-1;

        if (bannerSupported) {
            bannerEnabled = LabelConfig.getInstance().isSwitchOn(activity, "banner");
            banner1Enabled = LabelConfig.getInstance().isSwitchOn(activity, "banner1");
            AdManager.getInstance().setAdSwitches(bannerEnabled, banner1Enabled);
        }

        Log.e("233SDKHelper", "cptlsj:" + firstDelay + ".....cpsj:" + intervalSeconds);

        showBanner();

        // Clearing first stops a repeated init from running two cycles side by side; cptlsj 10
        // posts the first round 10 000 ms ahead.
        delayHandler.removeMessages(1);
        delayHandler.sendEmptyMessageDelayed(1, firstDelay * 1000);
    }


    /**
     * Acts only while the banner switch is on. A ready controller ad means only a log line and no
     * ad manager call; otherwise the banner id is used when above 0. It runs after each round, so
     * the banner is requested again each time.
     */
    private void showBanner() {



        if (LabelConfig.getInstance().isSwitchOn(activity, "banner")) {

            // ========== 自己的广告回调 ==========
            if (adController != null && adController.isAdReady()) {
                Log.e("SDKHelper", "自己实现banner");

            } else {

                if (BaseApplication.instance.sdkConfig.getBannerAdId()>0){

                    AdManager.getInstance().showBanner(activity, BaseApplication.instance.sdkConfig.getBannerAdId(), new AdCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onClosed(boolean b) {

                        }

                        @Override
                        public void onFailed() {

                        }


                    });

                }


            }

        }

    }

    private long lastBackPressTime = 0;

    public void setBannerSupported(boolean supported) {
        this.bannerSupported = supported;
    }


    /**
     * Runs on the UI thread since it builds a dialog or starts an activity; type 0 shows the
     * SdkConfig email, 1 opens the privacy page, others only log.
     */
    private void showServiceDialog(final int type)/* 显示客服信息 */ {
        Log.e("App", "显示："+ (type == 0 ? "客服" : "隐私"));
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (type == 0) {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle("联系客服");
                    b.setMessage("客服邮箱：" + BaseApplication.instance.sdkConfig.getEmail());
                    b.setPositiveButton("确定", null);
                    b.show();
                }else if (type == 1) {
                    activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                }
            }
        });



    }

    /**
     * @param alpha 浮标透明度 0~1
     */
    public void setOverlayAlpha(float alpha) {
        PopupSdk.getInstance().setAlpha(alpha);
    }



    /**
     * When sp is off, or the config has not loaded, callback.onSuccess runs at once with no video
     * shown.
     */
    public void showRewardAd(final Activity activity, final int rewardAdId, final AdCallback callback) {


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (LabelConfig.getInstance().isSwitchOn(activity,"sp")){
                    AdManager.getInstance().showVideo(activity, rewardAdId, callback);
                }else {
                    callback.onSuccess();
                }}
        });


    }

    /**
     * With cp off nothing is shown or rescheduled, so the cycle ends until initAds runs again. If
     * the controller returns true, the next round comes only from its onAdClosed; a controller
     * that never calls it stops the cycle, and one that calls it after returning false schedules a
     * second round.
     */
    private void showCpAd() {



        if (LabelConfig.getInstance().isSwitchOn(activity, "cp")) {




            // ========== 自己的广告回调 ==========
            boolean cpSuccess = false;

            if (adController != null) {
                cpSuccess = adController.tryShowAd(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                        showBanner();
                    }
                });
            }

            // Each ad manager callback, success, close or failure, schedules the next round
            // intervalSeconds later.
            if (!cpSuccess) {
                // With adType 1 but no reward id, the interstitial branch runs and, as 1 is
                // neither 0 nor 2, only reschedules.
                if (BaseApplication.instance.sdkConfig.getRewardAdId()>0&&adType==1){
                    Log.e("SDKHelper","激励");
                    AdManager.getInstance().showVideo(activity, BaseApplication.instance.sdkConfig.getRewardAdId(), new AdCallback() {
                        @Override
                        public void onSuccess() {
                            delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                            showBanner();
                        }

                        @Override
                        public void onClosed(boolean b) {
                            delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                            showBanner();
                        }

                        @Override
                        public void onFailed() {
                            delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                            showBanner();
                        }

                    });
                }
                else if(BaseApplication.instance.sdkConfig.getInterstitialAdId()>0){
                    // adType 0 shows a plain interstitial; adType 2 plays the same id as a
                    // full-screen video. Any other type skips the round, like a missing id.
                    if (adType ==0){
                        Log.e("SDKHelper","普通 插屏");

                        AdManager.getInstance().showInterstitial(activity, BaseApplication.instance.sdkConfig.getInterstitialAdId(), new AdCallback() {
                            @Override
                            public void onSuccess() {

                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                            @Override
                            public void onClosed(boolean b) {
                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                            @Override
                            public void onFailed() {

                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                        });
                    }else if (adType==2){

                        Log.e("SDKHelper","全屏插屏");

                        AdManager.getInstance().showVideo(activity, BaseApplication.instance.sdkConfig.getInterstitialAdId(), new AdCallback() {
                            @Override
                            public void onSuccess() {

                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                            @Override
                            public void onClosed(boolean b) {
                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                            @Override
                            public void onFailed() {

                                delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                                showBanner();
                            }

                        });

                    } else {
                        delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                        showBanner();
                    }
                }
                else {
                    // Neither id usable: no ad, but the cycle continues.
                    Log.e("SDKHelper","激励参数null");
                    delayHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                    showBanner();
                }
            }
        }
    }
    /**
     * @param type 0-普通插屏 2-全屏插屏
     */
    public void setAdType(int type) {
        this.adType = type;
    }
    @Deprecated
    private boolean isValidType(int type) {
        boolean b = false;
        if (type == 0) {
            // 普通插屏
            b = true;

        } else if (type == 1) {
            b = true;

        }

        return b;
    }


}
