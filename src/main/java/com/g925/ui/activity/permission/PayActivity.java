/*
 * Runs a payment requested by another app. The caller opens this screen with a data URI that lists
 * order, goods, price and role details, and gets the outcome back when its own BoxPayEntryActivity
 * is launched. getData copies the URI values into fields during initView, and the pay button picks
 * one of two flows from the checkbox state. Each flow asks the server to build an order, passes
 * the returned values to a payment SDK wrapper, and on SDK success asks the server to confirm the
 * order before reporting. setResultData is the only place this activity finishes.
 */
package com.g925.ui.activity.permission;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.pay.alipay.APay;
import com.g925.pay.wxpay.WPay;
import com.g925.ui.activity.login.LoginActivity;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.dialog.MessageDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.WalleChannelReader;

public class PayActivity extends BaseUIActivity {
    @BindView(R.id.tv_money)
    AppCompatTextView mTvMoney;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.checkbox_alipay)
    CheckBox mCheckBoxAlipay;
    @BindView(R.id.checkbox_wechat_pay)
    CheckBox mCheckBoxWechatPay;
    @BindView(R.id.tv_pay)
    AppCompatTextView mTvPay;
    @BindView(R.id.tv_wait_money)
    AppCompatTextView mTvWaitMoney;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_layout;
    }

    private String appId = ""; //按约定传入的参数

    private String mArea; // 区
    private String mService; // 服
    private String mUserName;// 角色名
    private String mUserId; // 角色id
    private String mGoodsId; // 物品id
    private String mGoodsName; // 物品名
    private String money;// 价格
    private String mOrderNumber; // 订单号
    private String mUserLevel; // 用户等级

    private String mPackageName; // 包名
    private BaseDialog mDialog;

    @Override
    protected void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setOnClickListener(R.id.tv_pay, R.id.rl_alipay, R.id.rl_wechat_pay, R.id.iv_back);

        // getData must run first, because the labels below read the parsed goods name and price;
        // for example, money "6.00" shows as ¥6.00 and 确认支付¥6.00.
        getData();

        mTvName.setText(mGoodsName);
        mTvMoney.setText("¥" + money);
        mTvWaitMoney.setText("¥" + money);
        mTvPay.setText("确认支付¥" + money);
    }

    @Override
    protected void initData() {
        // Opens login when nobody is signed in, but this activity keeps running underneath.
        if (!UserManager.getInstance().isLogin()) {
            startActivity(LoginActivity.class); // 如果用户没有登录就跳转到登陆界面
        }
    }

    // 获取数据
    private void getData() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            // Every value stays a raw query string. money is reused unchanged for the labels and
            // for the server's total_fee and goods_price.
            appId = uri.getQueryParameter("appId");
            mPackageName = uri.getQueryParameter("packageName");
            mArea = uri.getQueryParameter("area");
            mService = uri.getQueryParameter("service");
            mUserName = uri.getQueryParameter("userName");
            mUserId = uri.getQueryParameter("userId");
            mGoodsId = uri.getQueryParameter("goodsId");
            mGoodsName = uri.getQueryParameter("goodsName");
            money = uri.getQueryParameter("money");
            mOrderNumber = uri.getQueryParameter("orderNumber");
            mUserLevel = uri.getQueryParameter("userLevel");

            Log.e("pay", String.valueOf(appId));//填充的是appId
            Log.e("pay", String.valueOf(mPackageName));//填充的是packageName
            Log.e("pay", String.valueOf(mArea));//填充的是area
            Log.e("pay", String.valueOf(mService));//填充的是service
            Log.e("pay", String.valueOf(mUserName));//填充的是userName
            Log.e("pay", String.valueOf(mUserId));//填充的是userId
            Log.e("pay", String.valueOf(mGoodsId));//填充的是goodsId
            Log.e("pay", String.valueOf(mGoodsName));//填充的是goodsName
            Log.e("pay", String.valueOf(money));//填充的是money
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back does not simply finish. Confirming reports 402 to the caller through
                // setResultData, while cancelling leaves the payment screen open.
                new MessageDialog.Builder(this).setMessage("是否要放弃本次支付?")
                        .setConfirm("确定")
                        .setCancel("取消")
                        .setListener(new MessageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                setResultData(402, "用户取消支付");
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                            }
                        }).show();


                break;
            case R.id.rl_alipay:
                // The two rows act as a radio pair: each tap checks one box and clears the other.
                mCheckBoxAlipay.setChecked(true);
                mCheckBoxWechatPay.setChecked(false);
                break;
            case R.id.rl_wechat_pay:
                mCheckBoxAlipay.setChecked(false);
                mCheckBoxWechatPay.setChecked(true);
                break;
            case R.id.tv_pay:
                pay();
                break;
        }
    }

    // 选择支付方式
    private void pay() {
        // Any state where the alipay box is unchecked, including both boxes unchecked, goes to the
        // weChatPay flow.
        if (mCheckBoxAlipay.isChecked()) {
            alipay();
        } else {
            weChatPay();
        }
    }

    // 支付宝支付
    private void alipay() {
        String url = BaseURLHelper.convertURL("https://app.example/index/transport/buildorder");
        // user_id comes from UserManager, not from the URI; the role and games fields carry the
        // caller's in-game values unchanged.
        OkGo.<String>post(url)
                .tag(this)
                .params("body", mGoodsName)
                .params("total_fee", money)
                .params("appid", appId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("vendor_order_no", mOrderNumber)
                .params("goods_name", mGoodsName)
                .params("goods_id", mGoodsId)
                .params("goods_price", money)
                .params("games_area", mArea)
                .params("games_clothing", mService)
                .params("role_name", mUserName)
                .params("role_level", mUserLevel)
                .params("role_id", mUserId)
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // Code 200 starts the SDK payment, and 401 only shows the server's info as
                        // a toast and keeps the screen open. Any other code does nothing visible
                        // and reports nothing to the caller.
                        if (200 == object.getIntValue("code")) {
                            // orderString is passed to the SDK unchanged, and out_trade_no is kept
                            // for the confirmation query after the SDK reports success.
                            String orderString = object.getJSONObject("data").getString("orderString");
                            String orderId = object.getJSONObject("data").getString("out_trade_no");
                            // The progress dialog stays up through the SDK call and the checkorder
                            // request; alipayQueryToSure hides it once the server answers.
                            showDialog("正在支付中...");
                            APay.getInstance(PayActivity.this).toAliPay(orderString, new APay.AliPayListener() {
                                @Override
                                public void onPaySuccess() {
                                    alipayQueryToSure(orderId);
                                }

                                @Override
                                public void onPayError(int error_code, String error_msg) {
                                    hideDialog();
                                    // SDK errors report 401 with the SDK's own message, and
                                    // cancellation reports 402, the same code as the back-button
                                    // path.
                                    setResultData(401, error_msg);
                                }


                                @Override
                                public void onPayCancel() {
                                    hideDialog();
                                    setResultData(402, "用户取消支付");
                                }
                            });
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }

    private void alipayQueryToSure(String orderId) {
        // The caller gets the code and info from this server check, not from the SDK callback, so
        // it learns the server's view of the order.
        String url = BaseURLHelper.convertURL("https://app.example/index/transport/checkorder");
        OkGo.<String>post(url)
                .tag(this)
                .params("out_trade_no", orderId)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        hideDialog();
                        // The server's code is forwarded unchanged; for example, a 200 reply
                        // passes 200 and its info text to the caller.
                        setResultData(object.getInteger("code"), object.getJSONObject("data").getString("info"));
                    }
                });
    }

    // 微信支付
    private void weChatPay() {
        // Sends the same parameter set as alipay(); only the endpoint and the response fields read
        // back differ.
        String url = BaseURLHelper.convertURL("https://app.example/index/transport/unifiedorder");
        OkGo.<String>post(url)
                .tag(this)
                .params("body", mGoodsName)
                .params("total_fee", money)
                .params("appid", appId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("vendor_order_no", mOrderNumber)
                .params("goods_name", mGoodsName)
                .params("goods_id", mGoodsId)
                .params("goods_price", money)
                .params("games_area", mArea)
                .params("games_clothing", mService)
                .params("role_name", mUserName)
                .params("role_level", mUserLevel)
                .params("role_id", mUserId)
                .params("channel", WalleChannelReader.getChannel(this))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            // These values feed toWxPay, which takes them in the order appid,
                            // partnerid, prepayid, noncestr, timestamp, sign, not in the order
                            // they are read here.
                            String prepayId = object.getJSONObject("data").getString("prepayid");
                            String partnerId = object.getJSONObject("data").getString("partnerid");
                            String timestamp = object.getJSONObject("data").getString("timestamp");
                            String nonceStr = object.getJSONObject("data").getString("noncestr");
                            String sign = object.getJSONObject("data").getString("sign");
                            String wx_AppId = object.getJSONObject("data").getString("appid");
                            String orderId = object.getJSONObject("data").getString("out_trade_no");
                            showDialog("正在支付中...");
                            WPay.getIntance(PayActivity.this).toWxPay(wx_AppId,
                                    partnerId, prepayId, nonceStr, timestamp, sign, new WPay.WxPayListener() {
                                        @Override
                                        public void onPaySuccess() {
                                            // Unlike the alipay flow, the dialog is hidden before
                                            // the confirmation request, so no progress shows while
                                            // queryorder runs.
                                            hideDialog();
                                            querySecondToSure(orderId);
                                        }

                                        @Override
                                        public void onPayError(int error_code, String error_msg) {
                                            hideDialog();
                                            setResultData(401, error_msg);
                                        }

                                        @Override
                                        public void onPayCancel() {
                                            hideDialog();
                                            setResultData(402, "用户取消支付");
                                        }
                                    });
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }

    private void querySecondToSure(String orderId) {
        // queryorder plays the same role that checkorder plays in the alipay flow: its code and
        // info go straight to setResultData.
        String url = BaseURLHelper.convertURL("https://app.example/index/transport/queryorder");
        OkGo.<String>post(url)
                .tag(this)
                .params("out_trade_no", orderId)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        hideDialog();
                        setResultData(object.getInteger("code"), object.getJSONObject("data").getString("info"));
                    }
                });
    }


    // 支付成功/失败回调
    private void setResultData(int code, String msg) {
        // The callback target is built from the caller's package; for example, packageName
        // "com.demo.game" targets com.demo.game.box.BoxPayEntryActivity.
        ComponentName name = new ComponentName(mPackageName, mPackageName + ".box.BoxPayEntryActivity"); // 支付回调
        Intent intent = new Intent();
        intent.setComponent(name);
        // The result travels as one string extra named result, holding a JSON object with code and
        // msg keys, such as code 402 with msg 用户取消支付.
        JSONObject object = new JSONObject();

        object.put("code", code);
        object.put("msg", msg);
        intent.putExtra("result", object.toString());
        // NEW_TASK lets this activity start the caller's screen in a new task, and finish then
        // removes this screen so the user does not come back to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新的任务栈中启动
        startActivity(intent);
        finish();

    }


}
