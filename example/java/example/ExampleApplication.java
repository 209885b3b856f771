/*
 * Gives the SDK the game's settings by overriding BaseApplication: an SdkConfig with the names,
 * key and the three ad ids, two drawables, the app name and the main activity class. Analytics and
 * the floating menu are both on. onCreate runs the base setup first and only then initSdk.
 */
package example;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import sdk.helper.BaseApplication;
import sdk.helper.SdkConfig;

/**
 * The game's application: its settings, the floating menu on, and the SDK started once the
 * remote switches are on their way.
 */
public class ExampleApplication extends BaseApplication {
    /**
     * These ad positions go into SdkConfig; the activity also uses REWARD_AD_ID directly when it
     * asks for a reward video.
     */
    public static final int INTERSTITIAL_AD_ID = 1001;
    public static final int REWARD_AD_ID = 1002;
    public static final int BANNER_AD_ID = 1003;

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isPopupEnabled() {
        return true;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return new SdkConfig("example", "233", "example-channel", "support@example.com", "example-app-key",
                INTERSTITIAL_AD_ID, REWARD_AD_ID, BANNER_AD_ID);
    }

    @Override
    public Drawable getLogo() {
        return new ColorDrawable(Color.BLUE);
    }

    @Override
    public String getAppName() {
        return "示例游戏";
    }

    @Override
    public Drawable getIcon() {
        return new ColorDrawable(Color.BLUE);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return ExampleActivity.class;
    }
}
