/*
 * Shows the splash screen for two seconds, then opens the guide on first launch or the main screen
 * otherwise. Meanwhile initData fetches an access token into preferences, syncs the install
 * channel between the APK and preferences, and passes the channel to JAnalytics. Back presses are
 * ignored, so only the delayed message leaves this screen.
 */
package com.g925.ui.activity.guide;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.baidu.mobstat.StatService;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.TokenModel;
import com.welralia.util.screen.AppGlobals;
import com.welralia.util.sp.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseUIActivity {

    private static final int SKIP_MAIN = 1000;

    /**
     * Handles only SKIP_MAIN; returning false lets the Handler fall back to its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SKIP_MAIN) {
                startMain();
            }
            return false;
        }
    });


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    @Override
    protected void initView() {
        // SKIP_MAIN after 2000 ms is the only route out of the splash.
        mHandler.sendEmptyMessageDelayed(SKIP_MAIN, 2000);
        StatService.start(this);
    }

    @Override
    protected void initData() {
        OkGo.<BaseResponse<TokenModel>>get(BaseURLHelper.convertURL("https://app.example/index/login/gettoken"))
                .tag(this)
                .execute(new JsonCallback<BaseResponse<TokenModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<TokenModel>> response) {
                        // Stored under "token"; nothing is done on failure.
                        SpUtils.addCustomAppProfile("token",response.body().data.getAccess_token());

                    }
                });
        //获取渠道号
        //如果未找到，则写入
        if (!TextUtils.isEmpty(WalleChannelReader.getChannel(this))) {
            SpUtils.addCustomAppProfile("channel", WalleChannelReader.getChannel(this));
        } else {
            try {
                ChannelWriter.put(new File(AppGlobals.getApkPath(this)),
                        SpUtils.getCustomAppProfile("channel")
                );
            } catch (IOException | SignatureNotFoundException e) {
                e.printStackTrace();
            }
        }
        //极光数据统计渠道号
        JAnalyticsInterface.setChannel(this, WalleChannelReader.getChannel(this));
    }


    private void startMain() {
        // isFirstApp is cleared as soon as the guide is chosen, so later launches go straight to
        // MainActivity.
        boolean is_first = SpUtils.getAppFlag("isFirstApp");
        Intent intent = new Intent();
        if (is_first) {
            intent.setClass(this, GuideActivity.class);
            SpUtils.setAppFlag("isFirstApp", false);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Left empty, so back does nothing while the splash waits for its delayed jump.
     */
    @Override
    public void onBackPressed() {

    }
}
