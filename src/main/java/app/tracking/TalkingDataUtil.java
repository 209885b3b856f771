/*
 * Thin wrapper around the TalkingData SDK that reports custom events and level completions. A
 * single lazily created instance holds the context and an initialized flag. init must succeed
 * before logEvent, levelPass or logEventWithLabel forward anything; until then they only write
 * errors to Logcat.
 */
package app.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataProfileType;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;

public class TalkingDataUtil {
    public static TalkingDataUtil instance;
    public Context context;
    public boolean initialized = false;
    public static TalkingDataUtil getInstance(){
        if(instance == null){
            instance = new TalkingDataUtil();
        }
        return instance;
    }
    public String versionName;
    public void init(Context context, String appKey, String channel){
        // Repeated calls and an empty app key are ignored, and because the flag is set first, only
        // the first accepted call configures the SDK.
        if(initialized || TextUtils.isEmpty(appKey)) return;
        initialized = true;
        this.context = context;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no channel given, the package name is used with its dots replaced by underscores,
        // so "com.game.x" becomes "com_game_x".
        TalkingDataSDK.init(context,appKey, TextUtils.isEmpty(channel) ? info.packageName.replace(".","_") : channel, "");
        TalkingDataProfile profile = TalkingDataProfile.createProfile();
        profile.setType(TalkingDataProfileType.ANONYMOUS);
        profile.setProperty1(versionName);
        // Logs in an anonymous profile keyed by the device ID and tagged with the app's version
        // name.
        TalkingDataSDK.onLogin(TalkingDataSDK.getDeviceId(context), profile);
        TalkingDataSDK.onProfileUpdate(profile);
    }

    public void logEvent(String message){
        // Written to Logcat whether or not the SDK has been initialized.
        Log.d("qygad",message);
        if(initialized){
            TalkingDataSDK.onEvent(context,message,0, new HashMap<String, Object>());
        }else{
            checkInitialized("q");
        }
    }


    public void levelPass(String level){
        if(initialized){
            // The device ID also serves as the profile ID, the same one used at login in init.
            TalkingDataSDK.onLevelPass(TalkingDataSDK.getDeviceId(context),level);
        }else{
            checkInitialized("level");
        }
    }

    public void checkInitialized(String event) {
        if(!initialized){
            Log.e("tdutil","not init");
            Log.e("tdutil","not init");
            Log.e("tdutil","not init");
        }
    }

    public void logEventWithLabel(String event, String label) {
        if(!initialized){
            Log.e("tdutil","not init");
            Log.e("tdutil","not init");
            Log.e("tdutil","not init");
        }else{
            // The label is sent as the only entry in the event's parameter map.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("label", label);
            TalkingDataSDK.onEvent(context, event, 0, params);
        }
    }
}
