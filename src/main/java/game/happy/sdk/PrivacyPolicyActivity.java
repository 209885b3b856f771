/*
 * Builds the policy page in code from the running BaseApplication. The text takes the app name and
 * the support email from its SdkConfig, inside a ScrollView so long text can scroll.
 */
package game.happy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import sdk.helper.BaseApplication;

/**
 * The privacy policy as plain scrolling text, naming the app and the contact email.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs BaseApplication.instance to be set already. SdkHelperTest opens this page only
        // after TestApp has started.
        BaseApplication app = BaseApplication.instance;
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("《" + app.getAppName() + "》隐私政策\n\n"
                + "我们重视您的隐私。为提供游戏、广告与统计服务，我们会读取设备标识、网络状态和大致所在地区，"
                + "只用于统计分析、广告展示和远程配置，不会出售给他人。\n\n"
                + "游戏接入的第三方广告与统计服务按其各自的隐私政策处理数据。\n\n"
                + "如有疑问，请联系客服邮箱：" + app.sdkConfig.getEmail());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
