/*
 * Abstract Application base that publishes itself through the static instance. In onCreate it
 * reads the subclass's SdkConfig and starts the remote label lookup when a label name is set.
 * initSdk is separate and uses sdkConfig, so it must run after onCreate. It starts analytics only
 * for a non-empty channel id, then initialises the ad manager with the app key and only logs the
 * outcome.
 */
package sdk.helper;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.ad.manager.AdManager;
import app.ad.manager.InitCallback;
import app.tracking.TalkingDataUtil;

public abstract class BaseApplication extends Application {

    /**
     * Set in onCreate and null before it; SdkHelper reads this and its sdkConfig, so it must not
     * be used before application start.
     */
    public static BaseApplication instance;
    public SdkConfig sdkConfig;

    public abstract boolean isAnalyticsEnabled();

    public abstract boolean isPopupEnabled();             // 是否启用弹窗

    public abstract SdkConfig getSdkConfig();

    public abstract Drawable getLogo();

    public abstract String getAppName();

    public abstract Drawable getIcon();

    public abstract Class<?> getMainActivityClass();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);         // 多dex 的支持
        MultiDex.install(this);

    }

    public  void initSdk(){
        Log.e("MainApplication", "初始化SDK");
        if (!TextUtils.isEmpty(sdkConfig.getChannelId())){


            TalkingDataUtil.getInstance().init(this,sdkConfig.getChannelId(),sdkConfig.getSdkPrefix());

        }

        Log.e("233SDKHelper", "获取到的包名:" + getPackageName());
        Log.e("233SDKHelper", "获取到的233AppKey:" + sdkConfig.getAppKey());

        AdManager.getInstance().init(this,sdkConfig.getAppKey(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.e("233SDKHelper", "ad onInitSuccess  ");
            }

            @Override
            public void onError(String msg) {
                Log.e("233SDKHelper", "ad   onInitFailed:" + msg);
            }


        });


    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        sdkConfig = getSdkConfig();
        // TextUtils.isEmpty also covers a null label name, so no remote switches are loaded and
        // every isSwitchOn stays false.
        if (!TextUtils.isEmpty(sdkConfig.getLabelName())){
            LabelConfig.getInstance().init(instance, sdkConfig.getLabelName());
        }
    }


}
