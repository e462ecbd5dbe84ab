/*
 * Completes a third-party sign-in by attaching a phone number. The screen receives the platform
 * type, openid, nickname and avatar as intent extras. It lets the user request a verification code
 * for an 11-character number, then posts number, code and platform data to the register endpoint.
 * A 200 reply is mapped to a UserModel and saved through UserManager; if that user has an IM id, a
 * second request fetches a signature, which is stored in preferences and used for TUIKit login.
 * Each request parses the body with fastjson, branches on its numeric code field, and shows
 * data.info as a toast on 401.
 */
package com.g925.ui.activity.login;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.RegisterEvent;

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
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.sp.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

/**
 * 绑定手机号码
 */
public class BindPhoneNumberActivity extends BaseUIActivity {
    /**
     * Views injected by ButterKnife from the layout that getLayoutId returns.
     */
    @BindView(R.id.et_code)
    AppCompatEditText mEtCode;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_bind)
    AppCompatTextView mTvBind;
    @BindView(R.id.et_login_phone)
    ClearEditText mEtPhone;
    @BindView(R.id.tv_request_code)
    CountdownView mTvRequestCode;
    /**
     * Platform type code from the launching intent, sent unchanged as the type parameter of the
     * register request.
     */
    private int type;
    /**
     * Third-party profile values copied from the intent extras; each is forwarded as-is to the
     * register request as nickname, headimgurl or openid.
     */
    private String nickname;
    private String avatar;
    private String openid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone_number_layout;
    }

    @Override
    protected void initView() {
        // keyboardEnable lets the bar helper adjust the layout for the soft keyboard, so the phone
        // and code fields stay reachable while typing.
        ImmersionBar.with(this).
                keyboardEnable(true).statusBarView(R.id.view). statusBarDarkFont(true, 0.2f).
                navigationBarColor(R.color.white).init();
        mTvTitle.setText(getResources().getString(R.string.bind_phone));
        // The listener result drives the bind button set by setMain: it is true only when the
        // phone field has exactly 11 characters and the code field exactly 6, so a 10-character
        // phone or a 5-character code gives false.
        InputTextHelper.with(this).
                addView(mEtPhone).
                addView(mEtCode).
                setMain(mTvBind).
                setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return mEtPhone.getText().toString().length() == 11 && mEtCode.getText().toString().length() == 6;
                    }
                }).
                build();
        setOnClickListener(R.id.iv_back,R.id.tv_bind,R.id.tv_request_code);
    }

    @Override
    protected void initData() {
        // getIntExtra falls back to 2 when the caller passed no type; the string extras come back
        // null when absent.
        type=getIntent().getIntExtra("type",2);
        openid=getIntent().getStringExtra("openid");
        nickname=getIntent().getStringExtra("nickname");
        avatar=getIntent().getStringExtra("avatar");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bind:
                // No validation happens here; the values are posted exactly as typed.
                bindPhone(mEtPhone.getText().toString(), mEtCode.getText().toString());
                break;
            case R.id.tv_request_code:
                // Exactly 11 characters are required before asking for a code, so an empty field
                // (length 0) also gets the phone-format error instead of a request.
                if (11 !=mEtPhone.getText().toString().length()) {
                    toast(R.string.common_phone_input_error);
                    return;
                }
                getPhoneCode(mEtPhone.getText().toString());
                break;
        }
    }

    /**
     * Posts phone, code and the stored platform profile to the register endpoint. On 200 it saves
     * the user, may start IM login, sends a register analytics event and replaces this screen with
     * MainActivity. On 401 it shows the server's data.info text, and any other code leaves the
     * screen as it is.
     */
    private void bindPhone(String phone, String code) {
        // convertURL maps the endpoint before posting; tagging with this activity lets the request
        // be cancelled by tag.
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.backend.example/index/person/register"))
                .tag(this)
                .params("type", type)
                .params("mobile", phone)
                .params("code", code)
                .params("openid", openid)
                .params("nickname", nickname)
                .params("headimgurl", avatar)
                .params("loginip", NetWorkUtils.getIPAddress(this))
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // fastjson's getIntValue yields 0 when code is absent, so such a reply
                        // matches neither branch.
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            UserModel userModel = JSONObject.toJavaObject(json, UserModel.class);
                            UserManager.getInstance().saveUser(userModel);
                            // The IM id is read back from the user just saved; a null or empty id
                            // skips the IM login step.
                            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
                                //初始化并登录腾讯云
                                initTencent(userModel);
                            }
                            // Recorded as a register event with method "other", because this path
                            // posts to the register endpoint for a platform sign-in.
                            RegisterEvent loginEvent = new RegisterEvent("other", true);
                            JAnalyticsInterface.onEvent(BindPhoneNumberActivity.this, loginEvent);
                            // MainActivity opens without waiting for the IM request, which
                            // completes in its own callback.
                            startActivity(MainActivity.class);
                            finish();
                        } else if (401 == (jsonObject.getIntValue("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            String info = json.getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Requests a signature for the user's IM id, stores it under the key sign, then logs in to
     * TUIKit with the saved user's IM id and that signature; the login callbacks take no action.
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

                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {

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


        /*****
         * 获取手机验证码
         */
        private void getPhoneCode (String phone){
            // The progress dialog shown here is hidden in both reply branches and again in
            // onFinish.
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
                                // The countdown on the request button starts only on 200; a 401
                                // reply shows its message without starting it.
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
                            // OkGo calls onFinish once the request ends, also after network or
                            // parse errors, so the dialog closes even when onSuccess is never
                            // reached.
                            hideDialog();
                        }
                    });

        }
    }
