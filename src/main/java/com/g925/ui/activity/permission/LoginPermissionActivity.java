/*
 * Answers a login request from another app that opens this screen with a data URI carrying appId
 * and packageName. initView reads those values through getData. The confirm button posts them to
 * the server together with the user's token and the build channel, then launches the caller's
 * BoxLoginActivity with the server's code and description. The token is passed as uuid only when
 * the code is 200. The back button finishes without answering the caller.
 */
package com.g925.ui.activity.permission;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.login.LoginActivity;
import com.welralia.base.BaseUIActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.WalleChannelReader;

public class LoginPermissionActivity extends BaseUIActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_layout;
    }

    private String appId = "";
    private String mPackageName;

    @Override
    protected void initView() {
        setOnClickListener(R.id.bt_confirm_login, R.id.iv_back);
        // White status bar with dark icons needs API 23; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // This must run before any confirm tap, because verification sends appId and mPackageName.
        // Without a data URI on the intent they keep their initial values: an empty appId and a
        // null package name.
        getData();
    }

    @Override
    protected void initData() {
        // Starts the login screen when nobody is signed in, without finishing this activity, so
        // this screen is still underneath when login returns.
        if (!UserManager.getInstance().isLogin()) {
            startActivity(LoginActivity.class); // 如果用户没有登录就跳转到登陆界面
        }
    }

    // 获取数据
    private void getData() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            appId = uri.getQueryParameter("appId");
            mPackageName = uri.getQueryParameter("packageName");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm_login:
                verification();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    private void verification() {
        // tag(this) ties the request to this activity, so OkGo can cancel it by that tag.
        String url = BaseURLHelper.convertURL("https://app.example/index/transport/transportlogin");
        OkGo.<String>post(url)
                .tag(this)
                .params("token", UserManager.getInstance().getUser().getToken())
                .params("appid", appId)
                .params("package", mPackageName)
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // The target class is built from the caller's package; for example,
                        // packageName "com.demo.game" targets com.demo.game.box.BoxLoginActivity.
                        ComponentName name = new ComponentName(mPackageName, mPackageName + ".box.BoxLoginActivity");
                        Intent intent = new Intent();
                        intent.setComponent(name);
                        // Only code 200 hands over the token as uuid; any other code sends an
                        // empty uuid. The code and the description are forwarded in both cases.
                        if (200 == object.getIntValue("code")) {
                            intent.putExtra("uuid", UserManager.getInstance().getUser().getToken());
                        } else {
                            intent.putExtra("uuid", "");
                        }
                        intent.putExtra("code", object.getIntValue("code"));
                        // Reads data.info on every response, so the server is expected to send a
                        // data object with an info field on success and failure alike.
                        intent.putExtra("des", object.getJSONObject("data").getString("info")); // 描述
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新的任务栈中启动
                        startActivity(intent);
                        // Finishing hands control back to the calling app instead of leaving this
                        // screen in the back stack.
                        finish();
                    }
                });
    }
}
