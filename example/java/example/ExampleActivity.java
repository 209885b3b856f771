/*
 * Sets up a one-label game screen, then configures the shared SdkHelper and starts it with this
 * activity. From then on, reward videos and the back key go to that same helper.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import app.ad.manager.AdCallback;
import sdk.helper.SdkHelper;

/**
 * The game's activity: it hands itself to SdkHelper, which runs the ads and the floating menu.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("示例游戏");
        setContentView(game);

        // Both settings come before init. In SdkHelperTest, banner support with the banner switch
        // on makes init request a banner straight away.
        SdkHelper.getInstance().setBannerSupported(true);
        SdkHelper.getInstance().setAdType(0);
        // A null controller means the game has no ads of its own, so every round is left to the
        // SDK.
        SdkHelper.getInstance().init(this, null);
    }

    /**
     * The player asks for a reward video, e.g. for a second life.
     */
    public void watchRewardVideo() {
        // Only onSuccess means the video played to the end; onClosed(false) and onFailed both end
        // without a reward.
        SdkHelper.getInstance().showRewardAd(this, ExampleApplication.REWARD_AD_ID, new AdCallback() {
            @Override
            public void onSuccess() {
                Log.i("ExampleGame", "reward granted");
            }

            @Override
            public void onClosed(boolean isPlayEnd) {
                Log.i("ExampleGame", "no reward: video closed early");
            }

            @Override
            public void onFailed() {
                Log.i("ExampleGame", "no reward: video failed");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // There is no super call. The first press only shows a toast, and a second press within
        // two seconds finishes the activity and exits the process.
        SdkHelper.getInstance().onBackPressed(this);
    }
}
