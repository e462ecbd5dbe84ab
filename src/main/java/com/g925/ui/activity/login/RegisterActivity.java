/*
 * Registers a user either with a phone number and SMS code or through a WeChat, QQ or Weibo
 * account read via JShare. onClick routes each tap: the code button calls getPhoneCode, the
 * register button calls phoneRegister, and the three platform icons call otherLogin, which passes
 * the fetched profile to platformRegister. Both register paths post to the same endpoint,
 * distinguished by the numeric type parameter (1 phone, 2 WeChat, 3 QQ, 4 Weibo). On code 200 the
 * returned user is stored through UserManager first. initTencent runs only afterwards, because it
 * reads the IM id back from that stored user before logging into TUIKit.
 */
package com.g925.ui.activity.login;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.RegisterEvent;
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
 * Registration screen whose UI is built by the BaseUIActivity hooks getLayoutId and initView;
 * initData does nothing here.
 */
public class RegisterActivity extends BaseUIActivity {

    /**
     * Phone number input; an 11-character length is the only check applied before requesting a
     * code or enabling registration.
     */
    @BindView(R.id.et_login_phone)
    ClearEditText mEtPhone;
    @BindView(R.id.et_code)
    AppCompatEditText mEtCode;
    /**
     * Button that requests the SMS code; its countdown is started only after the server accepts
     * the request.
     */
    @BindView(R.id.tv_request_code)
    CountdownView mTvRequestCode;
    @BindView(R.id.tv_register)
    AppCompatTextView mTvRegister;
    @BindView(R.id.tv_user_agreement)
    AppCompatTextView mTvUserAgreement;
    /**
     * Agreement checkbox that must be ticked before phone registration or any third-party
     * registration proceeds.
     */
    @BindView(R.id.checkbox)
    AppCompatCheckBox mCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.colorPrimary)
                .init();

        // The listener's result decides the state of the register button: it returns true only
        // when the phone field holds exactly 11 characters and the code field exactly 6, e.g.
        // "13800000000" with "123456".
        InputTextHelper.with(this)
                .addView(mEtPhone)
                .addView(mEtCode)
                .setMain(mTvRegister)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper inputHelper) {
                        return mEtPhone.getText().toString().length() == 11
                                && mEtCode.getText().toString().length() == 6;
                    }
                })
                .build();

        // The first 7 characters form the plain lead-in, so the span from index 7 to the end
        // colours both bracketed agreement titles.
        SpannableString ss = new SpannableString("我已阅读并同意《注册协议》与《服务协议》");
        ss.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.fe2f3d)),
                7, ss.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTvUserAgreement.setText(ss);

        // Every id listed here is dispatched through onClick below; an id missing from this list
        // never reaches the switch.
        setOnClickListener(R.id.iv_back, R.id.tv_login, R.id.tv_request_code, R.id.tv_register,
                R.id.tv_no_reply_code, R.id.iv_qq, R.id.iv_wechat, R.id.iv_weibo,
                R.id.tv_user_agreement);
    }

    @Override
    protected void initData() {

    }

    /**
     * Routes taps by view id. Registration actions are gated on the agreement checkbox, and
     * third-party actions are first gated on the platform's app being installed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.tv_no_reply_code:
                toast("功能正在开发中");
                break;
            case R.id.iv_qq:
                // The install check comes before the agreement check, so a missing app is reported
                // even when the box is unticked.
                if (!AppGlobals.isAppInstalled(this, "com.tencent.mobileqq")) {
                    toast("未安装QQ应用");
                    return;
                }

                // 3 is the type code for QQ, passed unchanged into the register request.
                if (mCheckBox.isChecked()) {
                    otherLogin(3);
                } else {
                    toast(getResources().getString(R.string.please_check_user_agreement));
                }
                break;
            case R.id.iv_wechat:
                if (!AppGlobals.isAppInstalled(this, "com.tencent.mm")) {
                    toast("未安装微信应用");
                    return;
                }

                if (mCheckBox.isChecked()) {
                    otherLogin(2);
                } else {
                    toast(getResources().getString(R.string.please_check_user_agreement));
                }
                break;
            case R.id.iv_weibo:
                if (!AppGlobals.isAppInstalled(this, "com.sina.weibo")) {
                    toast("未安装微博应用");
                    return;
                }

                if (mCheckBox.isChecked()) {
                    otherLogin(4);
                } else {
                    toast(getResources().getString(R.string.please_check_user_agreement));
                }
                break;
            case R.id.tv_user_agreement:
                startActivity(UserAgreementActivity.class);
                break;
            case R.id.tv_request_code:
                // Only the length is validated here; a number with 11 characters of any kind
                // passes to the server.
                if (mEtPhone.getText().toString().length() != 11) {
                    toast(R.string.common_phone_input_error);
                    return;
                }

                getPhoneCode(mEtPhone.getText().toString());
                break;
            case R.id.tv_register:
                // Hides the keyboard before the request so that the server's toast message is
                // visible.
                if (mCheckBox.isChecked()) {
                    SoftKeyboardUtils.hideSoftKeyboard(this);
                    phoneRegister(mEtPhone.getText().toString(), mEtCode.getText().toString());
                } else {
                    toast(getResources().getString(R.string.please_check_user_agreement));
                }
                break;
        }
    }

    /**
     * Maps the type code to a JShare platform name (2 WeChat, 3 QQ, 4 Weibo) and asks JShare for
     * that user's profile. On success, the openid, nickname and avatar go to platformRegister with
     * the same type code.
     */
    private void otherLogin(final int type) {
        String platformName = "";
        switch (type) {
            case 2:
                platformName = Wechat.Name;
                break;
            case 3:
                platformName = QQ.Name;
                break;
            case 4:
                platformName = SinaWeibo.Name;
                break;
        }

        // Cancellation and errors from the platform are ignored, so the screen stays as it is in
        // those cases.
        JShareInterface.getUserInfo(platformName, new AuthListener() {
            @Override
            public void onComplete(Platform platform, int action, BaseResponseInfo baseResponseInfo) {
                // 8: user info request completed
                if (action == 8 && baseResponseInfo instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) baseResponseInfo;

                    String openid = userInfo.getOpenid();
                    String nickName = userInfo.getName();
                    String avatar = userInfo.getImageUrl();

                    // The original type code travels with the profile so that the server and any
                    // later bind-phone step know which platform it came from.
                    platformRegister(type, nickName, avatar, openid);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable error) {

            }
        });
    }

    /**
     * Posts the third-party profile to the register endpoint together with the device IP and the
     * Walle channel. Only response codes 200, 403 and 401 are acted on.
     */
    private void platformRegister(final int type, final String nickname, final String avatar, final String openid) {
        /**
         * type
         * nickname
         * headimgurl
         * openid
         * */
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.app.example/index/person/register"))
                .tag(this)
                .params("type", type)
                .params("openid", openid)
                .params("nickname", nickname)
                .params("headimgurl", avatar)
                .params("loginip", NetWorkUtils.getIPAddress(this))
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {

                    // The body is parsed as JSON with an integer "code" and a "data" object.
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // On success, this path returns RESULT_OK to the caller and finishes,
                        // instead of opening MainActivity as phone registration does.
                        if (200 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            UserModel userModel = JSONObject.toJavaObject(dataObj, UserModel.class);
                            // Saving must happen before the IM check below, because that check and
                            // initTencent read the user back from UserManager.
                            UserManager.getInstance().saveUser(userModel);

                            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
                                initTencent(userModel);
                            }

                            RegisterEvent event = new RegisterEvent("other", true);
                            JAnalyticsInterface.onEvent(RegisterActivity.this, event);

                            RegisterActivity.this.setResult(RESULT_OK);
                            RegisterActivity.this.finish();
                        } else if (403 == jsonObject.getIntValue("code")) {
                            Intent intent = new Intent(RegisterActivity.this, BindPhoneNumberActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("avatar", avatar);
                            intent.putExtra("openid", openid);
                            startActivity(intent);
                        } else if (401 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String info = dataObj.getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Registers with type 1 using the mobile number and SMS code, along with the device IP and
     * Walle channel. Success stores the user, optionally logs into IM, records a "phone"
     * registration event and opens MainActivity.
     */
    private void phoneRegister(String mobile, String code) {

        /**
         * type
         * mobile
         * code
         * loginip
         * */
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.app.example/index/person/register"))
                .tag(this)
                .params("type", 1)
                .params("mobile", mobile)
                .params("code", code)
                .params("loginip", NetWorkUtils.getIPAddress(this))
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    // This only defers to the base callback and adds no behaviour.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // Only 200 and 401 are handled; any other code leaves the screen open with
                        // no message.
                        if (200 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            UserModel userModel = JSONObject.toJavaObject(dataObj, UserModel.class);
                            UserManager.getInstance().saveUser(userModel);

                            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
                                initTencent(userModel);
                            }

                            RegisterEvent event = new RegisterEvent("phone", true);
                            JAnalyticsInterface.onEvent(RegisterActivity.this, event);

                            // MainActivity is started before this screen finishes, so the user
                            // lands on the main screen rather than returning to the caller.
                            startActivity(MainActivity.class);
                            RegisterActivity.this.finish();
                        } else if (401 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String info = dataObj.getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Requests an IM signature for the user's tencent_im id, stores it in the app profile under
     * "sign", and then logs into TUIKit with that id and signature. The login callbacks are empty,
     * so a failed IM login does not affect registration.
     */
    private void initTencent(UserModel userModel) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.app.example/index/chat/createsign"))
                .tag(this)
                .params("tencent_im", userModel.getTencent_im())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String sign = dataObj.getString("sign");
                            // The signature is stored before login so that it stays available to
                            // other code even if the TUIKit login fails.
                            SpUtils.addCustomAppProfile("sign", sign);
                            // The id is read from UserManager rather than from the userModel
                            // argument, which relies on saveUser having run first.
                            TUIKit.login(UserManager.getInstance().getUser().getTencent_im(), sign, new IUIKitCallBack() {
                                @Override
                                public void onSuccess(Object data) {

                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {

                                }
                            });
                        } else if (401 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String info = dataObj.getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Shows a progress dialog, asks the server to send a code to the given number, and starts the
     * countdown only on code 200. hideDialog is called in both handled branches and again in
     * onFinish.
     */
    private void getPhoneCode(String mobile) {
        showDialog();
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.app.example/index/person/getcode"))
                .tag(this)
                .params("mobile", mobile)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String info = dataObj.getString("info");
                            toast(info);
                            // Starting the countdown only on success means a rejected request
                            // leaves the button available to try again at once.
                            mTvRequestCode.start();
                            hideDialog();
                        } else if (401 == jsonObject.getIntValue("code")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String info = dataObj.getString("info");
                            toast(info);
                            hideDialog();
                        }
                    }

                    // OkGo calls onFinish after the request ends whether it succeeded or failed,
                    // so this is what clears the dialog on network errors or on unhandled response
                    // codes.
                    @Override
                    public void onFinish() {
                        hideDialog();
                    }
                });
    }
}
