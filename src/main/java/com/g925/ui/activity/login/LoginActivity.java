/*
 * Offers two ways to sign in: phone number plus verification code, and third-party platform
 * sign-in through JShare. Phone login posts type 1 with number and code, saves the returned
 * UserModel, sets RESULT_OK and closes. Platform login first reads the platform user's openid,
 * nickname and avatar, then posts them with the platform's type code. A 200 reply saves the user
 * and, if it has an IM id, starts the signature request and TUIKit login. For platform sign-in, a
 * 403 reply hands the profile to BindPhoneNumberActivity so a phone number can be attached, and
 * 401 replies show data.info as a toast.
 */
package com.g925.ui.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.LoginEvent;
import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.UserModel;
import com.welralia.ui.view.ClearEditText;
import com.welralia.ui.view.CountdownView;
import com.welralia.util.input.InputTextHelper;
import com.welralia.util.keyboard.SoftKeyboardUtils;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.screen.AppGlobals;
import com.welralia.util.sp.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

/**
 * Keeps no state beyond the bound views; platform profile data travels only through method
 * arguments and the intent sent to the bind screen.
 */
public class LoginActivity extends BaseUIActivity {
    @BindView(R.id.tv_request_code)
    CountdownView mTvRequestCode;
    @BindView(R.id.et_code)
    AppCompatEditText mEtCode;
    @BindView(R.id.tv_login)
    AppCompatTextView mTvLogin;
    @BindView(R.id.et_login_phone)
    ClearEditText mEtPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).
                statusBarView(R.id.view).
                navigationBarColor(R.color.colorPrimary).
                init();
        // The login button follows the listener result, which is true only for an 11-character
        // phone and a 6-character code.
        InputTextHelper.with(this).
                addView(mEtPhone).
                addView(mEtCode).
                setMain(mTvLogin).
                setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return mEtPhone.getText().toString().length() == 11 && mEtCode.getText().toString().length() == 6;
                    }
                }).build();
        // Routes clicks on eight views to onClick; an id listed here does nothing unless the
        // switch below has a case for it.
        setOnClickListener(R.id.iv_back, R.id.tv_login, R.id.tv_request_code, R.id.tv_register, R.id.tv_no_reply_code, R.id.iv_qq, R.id.iv_wechat, R.id.iv_weibo);
    }

    /**
     * Nothing is read from the intent; this screen starts with empty fields.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_qq:
                // The platform app must be installed before JShare is asked for user info; when it
                // is missing, a toast is shown and no request is made.
                if (!AppGlobals.isAppInstalled(this, "com.tencent.mobileqq")) {
                    toast("未安装QQ应用");
                    return;
                }
                // Type 3 must match the case in otherLogin that picks the platform name; the same
                // number is later sent to the server as type.
                otherLogin(3);
                break;
            case R.id.iv_wechat:
                if (!AppGlobals.isAppInstalled(this, "com.tencent.mm")) {
                    toast("未安装微信应用");
                    return;
                }
                // Type 2 reaches otherLogin and, through platformLogin, the server's type
                // parameter.
                otherLogin(2);
                break;
            case R.id.iv_weibo:
                if (!AppGlobals.isAppInstalled(this, "com.sina.weibo")) {
                    toast("未安装微博应用");
                    return;
                }
                // Type 4 follows the same path as the other two platform buttons.
                otherLogin(4);
                break;
            case R.id.tv_login:
                SoftKeyboardUtils.hideSoftKeyboard(LoginActivity.this);
                // The text is posted as typed, with no length check at this point.
                phoneLogin(mEtPhone.getText().toString(), mEtCode.getText().toString());
                break;
            case R.id.tv_no_reply_code:
                toast("功能正在开发中");
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_request_code:
                // Empty and wrong-length input get different messages: an empty field shows the
                // please-input prompt, and any length other than 11 shows the format error.
                if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
                    toast(getResources().getString(R.string.please_input_phone_number));
                    return;
                }
                if (mEtPhone.getText().toString().length() != 11) {
                    toast(R.string.common_phone_input_error);
                    return;
                }
                getPhoneCode(mEtPhone.getText().toString());
                break;

        }
    }

    /**
     * Phone login sends a fixed type 1 with number and code. On 200 it saves the user, may start
     * IM login, logs a "phone" login event and returns RESULT_OK to the caller instead of opening
     * MainActivity, so the starting screen decides what follows.
     */
    private void phoneLogin(String phone, String code) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.backend.example/index//person/login"))
                .tag(this)
                .params("type", 1)
                .params("mobile", phone)
                .params("code", code)
                .params("loginip", NetWorkUtils.getIPAddress(this))
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // getIntValue returns 0 if code is missing; codes other than 200 and 401
                        // produce no message.
                        if (200 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            UserModel userModel = JSONObject.toJavaObject(json, UserModel.class);
                            UserManager.getInstance().saveUser(userModel);
                            // Reads the IM id from the user just saved; null or empty skips IM
                            // login.
                            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
                                //初始化并登录腾讯云
                                initTencent(userModel);
                            }
                            LoginEvent loginEvent = new LoginEvent("phone", true);
                            JAnalyticsInterface.onEvent(LoginActivity.this, loginEvent);
                            setResult(RESULT_OK);
                            finish();
                        } else if (401 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Requests a signature for the IM id, stores it under the key sign through SpUtils, then calls
     * TUIKit.login. Success and error are only written to the log under the tag Main, with the
     * error code and message joined together.
     */
    private void initTencent(UserModel userModel) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.backend.example/index/chat/createsign"))
                .tag(this)
                .params("tencent_im", userModel.getTencent_im())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String sign = json.getString("sign");
                            SpUtils.addCustomAppProfile("sign", sign);
                            TUIKit.login(UserManager.getInstance().getUser().getTencent_im(), sign, new IUIKitCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    Log.e("Main", "onSuccess()");
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    Log.e("Main", "" + errCode + errMsg);
                                }
                            });
                        } else if (401 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                        }
                    }
                });
    }


    /**
     * Maps the type code to a JShare platform name (2, 3 and 4 to the three imported platforms)
     * and requests that platform's user info; a type outside these leaves name as an empty string.
     */
    private void otherLogin(int type) {
        String name = "";
        switch (type) {
            case 2:
                name = Wechat.Name;
                break;
            case 3:
                name = QQ.Name;
                break;
            case 4:
                name = SinaWeibo.Name;
                break;
        }
        // Results arrive on the AuthListener; only onComplete carries data, and only a UserInfo
        // response leads on to platformLogin.
        JShareInterface.getUserInfo(name, new AuthListener() {
            @Override
            public void onComplete(Platform platform, int action, BaseResponseInfo baseResponseInfo) {
                // action 8: user info request
                if (action == 8) {
                    if (baseResponseInfo instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) baseResponseInfo;
                        // The platform's openid, display name and image URL become the openid,
                        // nickname and headimgurl server parameters.
                        final String openid = userInfo.getOpenid();
                        final String nickname = userInfo.getName();
                        final String avatar = userInfo.getImageUrl();
                        // The type argument of otherLogin is captured by the anonymous listener,
                        // which needs it to be effectively final.
                        platformLogin(type, nickname, avatar, openid);
                    }
                }
            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable error) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
    }


    /**
     * Platform login posts the platform type and profile without any phone data. A 200 reply saves
     * the user and opens MainActivity, and a 401 reply shows data.info. A 403 reply opens the bind
     * screen with the same four values, so it can post them together with a phone number and code.
     */
    private void platformLogin(int type, String nickname, String avatar, String openid) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.backend.example/index//person/login"))
                .tag(this)
                .params("type", type)
                .params("openid", openid)
                .params("nickname", nickname)
                .params("headimgurl", avatar)
                .params("loginip", NetWorkUtils.getIPAddress(this))
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            UserModel userModel = JSONObject.toJavaObject(json, UserModel.class);
                            UserManager.getInstance().saveUser(userModel);
                            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
                                //初始化并登录腾讯云
                                initTencent(userModel);
                            }
                            // Logged as an "other" login event, distinct from the "phone" event in
                            // phoneLogin.
                            LoginEvent loginEvent = new LoginEvent("other", true);
                            JAnalyticsInterface.onEvent(LoginActivity.this, loginEvent);
                            startActivity(MainActivity.class);
                            finish();
                        } else if (403 == (jsonObject.getIntValue("code"))) {
                            // This screen is not finished on 403, so backing out of the bind
                            // screen returns here; the extra keys must match those read in
                            // BindPhoneNumberActivity.initData.
                            Intent intent = new Intent(LoginActivity.this, BindPhoneNumberActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("avatar", avatar);
                            intent.putExtra("openid", openid);
                            startActivity(intent);
                        } else if (401 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                        }
                    }
                });

    }


    /*****
     * 获取手机验证码
     */
    private void getPhoneCode(String phone) {
        // The dialog shown here is hidden on a 200 or 401 reply and again in onFinish, which also
        // runs for failed requests.
        showDialog();
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.backend.example/index/person/getcode"))
                .tag(this)
                .params("mobile", phone)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                            // The countdown starts only after a 200 reply, so a 401 leaves the
                            // request button unchanged.
                            mTvRequestCode.start();
                            hideDialog();
                        } else if (401 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                            hideDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // OkGo runs onFinish after success or error, so the dialog does not stay
                        // open when onSuccess is skipped.
                        hideDialog();
                    }
                });

    }
}
