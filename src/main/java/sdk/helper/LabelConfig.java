/*
 * Decides from three remote lookups which set of on/off switches applies to this device, and
 * serves integer settings. init fires an IP-based city lookup, a list mapping place names to ids
 * and a per-app label config, each on its own thread. Failed or malformed responses are retried
 * through the handler with growing delays. Each successful response calls checkSpecial, which
 * marks the device special when its city's id is in the config's blocked list and sets
 * initialized. isSwitchOn then reads the special or common map by that result, while getIntSwitch
 * reads string settings as soon as any config exists.
 */
package sdk.helper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LabelConfig {
    private final String tag = "labelutil";

    /**
     * Province or city name cut from the lookup's cname; empty until a lookup succeeds, and
     * checkSpecial cannot finish without it when a blocked list exists.
     */
    private String cityName = "";

    /**
     * Chooses specialSwitches over commonSwitches in isSwitchOn.
     */
    private boolean isSpecial = false;
    // Where the city lookup and the label config come from; set them before init to use other servers.
    public static String cityUrl = "https://pv.sohu.com/cityjson?ie=utf-8";
    public static String labelBaseUrl = "https://config.example/label";

    /**
     * Counts checkSpecial re-runs after a JSONException; it stops growing at retryMax and is never
     * reset.
     */
    private int retryCount = 0;
    private static LabelConfig instance;
    public static boolean debug = false;

    /**
     * Switch name to integer value from the config's common array; isSwitchOn counts only 1 as on.
     */
    private HashMap<String, Integer> commonSwitches = new HashMap<>();
    private HashMap<String, Integer> specialSwitches = new HashMap<String, Integer>();
    /**
     * String-valued settings for getIntSwitch; a missing value is stored as the text null.
     */
    private HashMap<String, String> selfSwitches = new HashMap<String, String>();
    /**
     * Objects with name and id from config.json, used to turn cityName into a numeric id.
     */
    JSONArray locationList;
    /**
     * The data object of the last valid label config; null until one arrives, and both switch
     * readers return their defaults while it is null.
     */
    private JSONObject configData;
    /**
     * Set only by checkSpecial once isSpecial is decided; isSwitchOn returns false until then.
     */
    private boolean initialized = false;
    private String labelFileName;

    /**
     * delaySeconds is in seconds. Retry callers pass their counter post-incremented, so the first
     * retry runs at once, the second after 1 s, the third after 2 s, and so on.
     */
    private void sendMessage(int msgId, long delaySeconds) {

        Message message = Message.obtain();
        message.what = msgId;
        handler.sendMessageDelayed(message, delaySeconds * 1000);

    }

    /**
     * Runs one GET on a new thread per call, with 10 s connect and read timeouts, and calls the
     * callback on that worker thread. 200 and 304 count as success; the body is read line by line
     * and joined without line breaks, which leaves JSON intact. Other statuses and IOExceptions go
     * to onFailure with the code or exception message.
     */
    private void httpGet(final String urlStr, final Map<String, String> headers, final HttpCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setReadTimeout(10 * 1000);
                    urlConnection.setDoInput(true);
                    if (headers != null)
                    {
                        for (String key : headers.keySet())
                        {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    int respCode = urlConnection.getResponseCode();

                    if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        InputStream is = urlConnection.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);

                        StringBuilder buffer = new StringBuilder();
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            buffer.append(line);
                        }
                        urlConnection.disconnect();
                        br.close();
                        is.close();
                        isr.close();
                        callback.onSuccess(buffer.toString());
                    } else {
                        callback.onFailure("responseCode:" + respCode);
                    }
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }
        }).start();

    }

    /**
     * Lazily creates the instance. The handler field uses the no-argument Handler constructor,
     * which binds to the calling thread's Looper, so the first call must come from a thread with
     * one, as BaseApplication.onCreate on the main thread does; retry messages are then handled
     * there.
     */
    public static LabelConfig getInstance() {

        if (instance == null) {
            instance = new LabelConfig();
        }
        return instance;
    }


    /**
     * Receives httpGet's outcome on the worker thread, so implementations must not touch UI
     * directly.
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String error);
    }

    private void requestLabelConfig(boolean isRefresh) {
        String url = labelBaseUrl + "/" + labelFileName + ".json";

        httpGet(url + "?t=" + System.currentTimeMillis(), null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {

                logDebug("getLabelConfigD:" + response);
                try {
                    JSONObject rsp = new JSONObject(response);
                    if (rsp.optInt("code") == 1000 && rsp.has("data")) {
                        logDebug("getLabelConfigD:Success");
                        configData = rsp.optJSONObject("data");
                        buildSwitchMaps();
                        checkSpecial();
                    } else {
                        sendMessage(2, configRetryCount++);
                    }
                } catch (Exception e) {
                    logDebug("getLabelConfigD:" + e.getMessage());
                    sendMessage(2, 1);
                }
            }

            @Override
            public void onFailure(String error) {
                logDebug("getLabelConfig: onFailure：" + error);
                sendMessage(2, configRetryCount++);
            }
        });


    }

    private void logDebug(String s) {
        if (debug) Log.d(tag, s);
    }

    /**
     * Fetches labelBaseUrl/config.json. It needs code 1000 and a non-empty data value that is a
     * JSON array; anything else there makes getJSONArray throw and retries after 1 s, while bad
     * codes and failures retry after locationRetryCount seconds.
     */
    private void requestLocationList() {
        httpGet(labelBaseUrl + "/config.json", null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {



                logDebug("getLocationList ：JSON:Success" + response);
                try {
                    JSONObject rsp = new JSONObject(response);
                    if (rsp.optInt("code") == 1000 && rsp.optString("data").length() > 0) {
                        locationList = rsp.getJSONArray("data");
                        checkSpecial();
                    } else {
                        sendMessage(1, locationRetryCount++);
                    }

                    logDebug("getLocationList ：JSON:Success");
                } catch (Exception e) {
                    logDebug("getLocationList getLocationList：" + e.getMessage());
                    sendMessage(1, 1);
                }
            }

            @Override
            public void onFailure(String error) {
                logDebug("getLocationList onFailure：" + error);
                locationFailCount++;
                sendMessage(1, locationRetryCount++);
            }
        });
    }

    /**
     * Message codes: 0 city lookup, 1 location list, 2 label config, 3 checkSpecial again; the
     * requests it starts still do their network work on new threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            switch (msg.what) {
                case 0:
                    startCityRequest();
                    break;
                case 1:
                    requestLocationList();
                    break;
                case 2:
                    requestLabelConfig(false);
                    break;
                case 3:
                    checkSpecial();
                    break;
            }
        }
    };
    /**
     * Each counter is the delay in seconds of its request's next retry, so delays run 0, 1, 2 s
     * and onward; only configRetryCount is reset, by refreshLabelConfig.
     */
    private int cityRetryCount = 0;
    private int locationFailCount = 0;
    private int locationRetryCount = 0;
    private int configRetryCount = 0;

    private void startCityRequest() {

        requestCityName();
    }

    private void requestCityName() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "*/*");
        header.put("Accept-Language", "zh-CN,zh;q=0.9,und;q=0.8");
        header.put("Cache-Control", "no-cache");
        header.put("Connection", "keep-alive");
        // Fixed to the default cityUrl's server; a different cityUrl still sends this Host value.
        header.put("Host", "pv.sohu.com");
        header.put("Pragma", "no-cache");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36");
        header.put("X-Requested-With", "XMLHttpRequest");

        httpGet(cityUrl, header, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Keeps the text from the first { to the last }, so a body like x = {...};
                    // parses as JSON; a body with no braces throws and is retried.
                    String resp = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                    logDebug("resp:" + resp);
                    JSONObject data = new JSONObject(resp);
                    String cn = data.optString("cname");
                    if (TextUtils.isEmpty(cn)) {
                        sendMessage(0, cityRetryCount++);
                        return;
                    }
                    // Text before 省 if present, else before 市, else the first two characters:
                    // 广东省深圳市 gives 广东 and 北京市 gives 北京. A one-character cname with neither throws
                    // and is retried, and a cname starting with 省 gives an empty name that is
                    // retried below.
                    if (cn.indexOf("省") >= 0)
                        cityName = cn.substring(0, cn.indexOf("省"));
                    else if (cn.indexOf("市") != -1)
                        cityName = cn.substring(0, cn.indexOf("市"));
                    else
                        cityName = cn.substring(0, 2);


                    logDebug("getLocation onResponse：JSON:" + cityName);

                    if (!TextUtils.isEmpty(cityName)) {
                        checkSpecial();
                    } else {
                        sendMessage(0, cityRetryCount++);
                    }

                } catch (Exception e) {
                    logDebug("getLocation Exception: " + e.getMessage());
                    sendMessage(0, cityRetryCount++);
                }
            }

            @Override
            public void onFailure(String error) {
                logDebug("getLocation onFailure：" + error);
                locationFailCount++;
                sendMessage(0, cityRetryCount++);
            }
        });
    }

    /**
     * Builds fresh maps from the special, common and selfswitch arrays, so names missing from the
     * newest config disappear and a repeated name keeps its last value. optInt turns a missing or
     * non-numeric value into 0, which reads as off. An entry that is not an object throws, and
     * requestLabelConfig's catch retries. Being synchronized with the readers, a reader never sees
     * one map rebuilt and another stale.
     */
    private synchronized void buildSwitchMaps() {

        logDebug("getLabelConfigD:initConfigMap specialMap");
        specialSwitches = new HashMap<String, Integer>();
        JSONArray special = configData.optJSONArray("special");
        if (special != null)
            for (int i = 0; i < special.length(); i++) {
                JSONObject switchObject = special.optJSONObject(i);
                specialSwitches.put(switchObject.optString("switchname"), switchObject.optInt("switchvalue"));
            }
        logDebug("getLabelConfigD:initConfigMap commonMap");
        commonSwitches = new HashMap<String, Integer>();
        JSONArray common = configData.optJSONArray("common");
        if (common != null)
            for (int i = 0; i < common.length(); i++) {
                JSONObject switchObject = common.optJSONObject(i);
                commonSwitches.put(switchObject.optString("switchname"), switchObject.optInt("switchvalue"));
            }
        logDebug("getLabelConfigD:initConfigMap selfSwitchMap");
        selfSwitches = new HashMap<String, String>();
        JSONArray selfArray = configData.optJSONArray("selfswitch");
        if (selfArray != null)
            for (int i = 0; i < selfArray.length(); i++) {
                JSONObject switchObject = selfArray.optJSONObject(i);
                // A stored value that is literally the text null is treated by getIntSwitch the
                // same as a missing one.
                selfSwitches.put(switchObject.optString("switchname"), switchObject.optString("switchvalue", "null"));
            }
    }

    /**
     * With retry delays of 1 to 10 s, all re-runs together span at most 55 s.
     */
    private int retryMax = 10;

    /**
     * Called after every successful response, so whichever of the three finishes last completes
     * the decision and earlier calls return early. With no blocked list, the config alone decides:
     * not special and initialized, without waiting for the city.
     */
    private synchronized void checkSpecial() {
        isSpecial = false;
        try {

            if (configData != null && TextUtils.isEmpty(configData.optString("blocked"))) {
                isSpecial = false;

                initialized = true;
                logDebug("isSpecial1:" + isSpecial);
                return;
            }
            // Returns without setting initialized; the response still pending calls this again
            // when it arrives. Logged even when debug is off.
            if (TextUtils.isEmpty(cityName) || locationList == null || locationList.length() <= 0 || configData == null) {

                Log.e(tag, "isSpecial3:null");
                return;
            }

            // Stays 0 when no entry names the city, so a blocked list containing 0 marks every
            // unmatched city special.
            int location = 0;

            for (int i = 0; i < locationList.length(); i++) {

                JSONObject locationObject = locationList.getJSONObject(i);
                if (locationObject == null || !locationObject.has("name")) continue;

                if (cityName.equals(locationObject.optString("name"))) {
                    location = locationObject.optInt("id");
                    break;
                }
            }

            // Ids are compared as text after a plain split: blocked 3,7 with the city mapped to id
            // 7 marks special, but 3, 7 does not, because " 7" keeps its space.
            if (configData.has("blocked") && !TextUtils.isEmpty(configData.optString("blocked"))) {
                String blocks = configData.optString("blocked");
                String[] blocked = blocks.split(",");
                for (String id : blocked) {
                    if (id.equals(location + "")) {
                        isSpecial = true;
                        break;
                    }
                }
            }

            initialized = true;
            logDebug("isSpecial2:" + isSpecial);

        } catch (JSONException e) {
            logDebug("isSpecial JSONException:" + e.getMessage());
            if (this.retryCount < retryMax) {
                this.retryCount++;
                sendMessage(3, this.retryCount);
            }
            e.printStackTrace();
        }
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * True only when checkSpecial has finished, a context is given, a network is available, a
     * config exists, and the chosen map holds exactly 1 for the name; an absent name, 0 or 2 all
     * give false, as does any call made before the startup requests settle.
     */
    public synchronized boolean isSwitchOn(Context context, String name) {

        boolean isOn = false;

        if (initialized && context != null && isNetworkAvailable(context) && configData != null) {

            if (isSpecial) {// special
                if (specialSwitches.containsKey(name)) {
                    if (specialSwitches.get(name) == 1) {
                        isOn = true;
                    }
                }
            } else {// common
                if (commonSwitches.containsKey(name)) {
                    if (commonSwitches.get(name) == 1) {
                        isOn = true;
                    }
                }
            }
        }
        Log.d("qygad:",name+":::"+isOn);
        return isOn;
    }

    /**
     * Retry delays start from 0 again; the city and location list are kept, and checkSpecial
     * reruns when the new config arrives.
     */
    public void refreshLabelConfig() {
        configRetryCount = 0;
        requestLabelConfig(true);
    }

    /**
     * labelFileName must be set first because the config request builds its URL from it; the three
     * requests then finish in any order.
     */
    public void init(Application application, String labelName) {


        labelFileName = labelName;
        startCityRequest();
        requestLocationList();
        requestLabelConfig(false);
    }

    /**
     * Unlike isSwitchOn it ignores initialized and network state. Returns defaultValue when there
     * is no config, the name is absent, the value is the text null or it does not parse: 45 gives
     * 45, while abc or 4.5 give the default.
     */
    public synchronized int getIntSwitch(Context context, String name, int defaultValue) {

        int value = defaultValue;
        if (configData != null) {
            if (selfSwitches.containsKey(name)) {
                String s = selfSwitches.get(name);
                if (!s.equals("null")) {
                    try {
                        value = Integer.parseInt(s);
                    } catch (Exception e) {
                    }
                }
            }
        }

        Log.d("qygad:",name+":::"+value);
        return value;
    }
}
