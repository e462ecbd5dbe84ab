/*
 * Hosts the main screen's six bottom tabs, each backed by a fragment stacked in one container and
 * switched by hiding all of them and showing one. initView registers for events, builds every
 * fragment except home, opens the kaifu tab (position 5), switches to the shop tab when the
 * launching intent carries id 1, and then listens for package installs and removals. initData
 * checks for an app update, gets a chat signature and logs in to chat for a logged-in user, and
 * fills the shared installed-app map with non-system apps. Logout events, back presses and results
 * forwarded to the member fragment complete the flow.
 */
package com.g925.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.LogoutEvent;
import com.g925.receiver.PackageReceiver;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.dialog.CustomUpdatePrompter;
import com.g925.ui.fragment.HomeFragment;
import com.g925.ui.fragment.KaifuFragment;
import com.g925.ui.fragment.RankingFragment;
import com.g925.ui.fragment.chat.ChatFragment;
import com.g925.ui.fragment.me.MeFragment;
import com.g925.ui.fragment.shop.ShopFragment;
import com.welralia.ActivityStackManager;
import com.welralia.base.BaseActivity;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.screen.AppGlobals;
import com.welralia.util.screen.StatusBarUtils;
import com.welralia.util.sp.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.youth.banner.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseUIActivity {
    /**
     * Tab icons bound from the layout; checkMainTab gives the active tab its selected image and
     * resets the other five to their plain images.
     */
    @BindView(R.id.iv_home)
    ImageView iv_home;
    @BindView(R.id.iv_shop)
    ImageView iv_shop;
    @BindView(R.id.iv_ranking)
    ImageView iv_ranking;
    @BindView(R.id.iv_kaifu)
    ImageView iv_kaifu;
    @BindView(R.id.iv_chat)
    ImageView iv_chat;
    @BindView(R.id.iv_me)
    ImageView iv_me;

    /**
     * Tab labels paired with the icons; checkMainTab colors the active one, and on the home tab it
     * hides the home label instead of coloring it.
     */
    @BindView(R.id.tv_home)
    TextView tv_home;
    @BindView(R.id.tv_shop)
    TextView tv_shop;
    @BindView(R.id.tv_ranking)
    TextView tv_ranking;
    @BindView(R.id.tv_kaifu)
    TextView tv_kaifu;
    @BindView(R.id.tv_chat)
    TextView tv_chat;
    @BindView(R.id.tv_me)
    TextView tv_me;

    /**
     * Unlike the other tabs, the home fragment is created only when tab 0 is first selected, so it
     * stays null until then; hideAllFragment and onAttachFragment both allow for that.
     */
    private HomeFragment mHomeFragment = null;
    private FragmentTransaction mHomeTransaction = null;
    private ShopFragment mShopFragment = null;
    private FragmentTransaction mShopTransaction = null;
    private RankingFragment mRankingFragment = null;
    private FragmentTransaction mRankingTransaction = null;
    private KaifuFragment mKaifuFragment = null;
    private FragmentTransaction mKaifuTransaction = null;
    private ChatFragment mChatFragment = null;
    private FragmentTransaction mChatTransaction = null;
    private MeFragment mMeFragment = null;
    private FragmentTransaction mMeTransaction = null;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
     * the first press always only shows the toast.
     */
    private long firstClick;
    /**
     * Kept so that onDestroy unregisters the same instance that registerInstallReceiver
     * registered.
     */
    private PackageReceiver mInstallReceiver;

    @Override
    protected void initView() {
        // Sets the white status bar with dark icons before any tab is shown.
        homeSystemUI();
        // Pairs with the unregister call in onDestroy; without this registration, onEvent never
        // receives LogoutEvent.
        EventBus.getDefault().register(this);
        setOnClickListener(R.id.ll_home, R.id.ll_shop, R.id.ll_kaifu, R.id.ll_chat, R.id.ll_ranking, R.id.ll_me);
        tv_home.setText(getString(R.string.text_main_home));
        tv_shop.setText(getString(R.string.text_main_shop));
        tv_ranking.setText(getString(R.string.text_main_ranking));
        tv_kaifu.setText(getString(R.string.text_main_kaifu));
        tv_chat.setText(getString(R.string.text_main_chat));
        tv_me.setText(getString(R.string.text_main_me));
        // The fragments must exist before any tab is checked, because showFragment skips a null
        // fragment and only the home case creates its own.
        initFragment();
        // Kaifu is the default tab, and position 5 stands for it, not a sixth index.
        checkMainTab(5);
        // An id extra of 1 replaces the default with the shop tab in a second transaction; a
        // missing extra reads as 0 and leaves kaifu showing.
        if (1 == getIntent().getIntExtra("id", 0)) {
            checkMainTab(1);
        }
        registerInstallReceiver();
    }

    /**
     * Registers PackageReceiver for add, replace and remove broadcasts. The package data scheme is
     * needed because these broadcasts carry a package: URI, and a filter with no data scheme would
     * not match them.
     */
    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        mInstallReceiver = new PackageReceiver();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mInstallReceiver, filter);
    }

    /**
     * Adds the shop, ranking, kaifu, chat and member fragments to the same container, one commit
     * each, and only when the field is still null. After a restore, onAttachFragment has already
     * filled the fields, so nothing is added twice. Added fragments stay visible until the first
     * showFragment hides them.
     */
    private void initFragment() {

        if (mShopFragment == null) {
            mShopFragment = new ShopFragment();
            mShopTransaction = getSupportFragmentManager().beginTransaction();
            mShopTransaction.add(R.id.mMainLayout, mShopFragment);
            mShopTransaction.commit();
        }
        if (mRankingFragment == null) {
            mRankingFragment = new RankingFragment();
            mRankingTransaction = getSupportFragmentManager().beginTransaction();
            mRankingTransaction.add(R.id.mMainLayout, mRankingFragment);
            mRankingTransaction.commit();
        }
        if (mKaifuFragment == null) {
            mKaifuFragment = new KaifuFragment();
            mKaifuTransaction = getSupportFragmentManager().beginTransaction();
            mKaifuTransaction.add(R.id.mMainLayout, mKaifuFragment);
            mKaifuTransaction.commit();
        }
        if (mChatFragment == null) {
            mChatFragment = new ChatFragment();
            mChatTransaction = getSupportFragmentManager().beginTransaction();
            mChatTransaction.add(R.id.mMainLayout, mChatFragment);
            mChatTransaction.commit();
        }
        if (mMeFragment == null) {
            mMeFragment = new MeFragment();
            mMeTransaction = getSupportFragmentManager().beginTransaction();
            mMeTransaction.add(R.id.mMainLayout, mMeFragment);
            mMeTransaction.commit();
        }

    }

    /**
     * Hides every held fragment and shows the target in a single transaction, so one tab is
     * visible at a time. commitAllowingStateLoss lets a switch that comes after state is saved
     * proceed rather than throw, though that change is not kept on restore.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            // Only the shown fragment gets its visibility hint set here; the hidden ones keep
            // whatever hint they had.
            fragment.setUserVisibleHint(true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideAllFragment(fragmentTransaction);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The null checks matter mainly for the home fragment, which is null until tab 0 is opened.
     * Hiding the target as well is fine, because show is queued after it in the same transaction.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (mHomeFragment != null) {
            fragmentTransaction.hide(mHomeFragment);
        }
        if (mShopFragment != null) {
            fragmentTransaction.hide(mShopFragment);
        }
        if (mRankingFragment != null) {
            fragmentTransaction.hide(mRankingFragment);
        }
        if (mKaifuFragment != null) {
            fragmentTransaction.hide(mKaifuFragment);
        }
        if (mChatFragment != null) {
            fragmentTransaction.hide(mChatFragment);
        }
        if (mMeFragment != null) {
            fragmentTransaction.hide(mMeFragment);
        }
    }

    //会员中心透明状态栏
    private void meSystemUI() {
        // On API 23 and up, lays content out under a transparent status bar. Because
        // setSystemUiVisibility replaces all flags, this also clears the light-status-bar flag set
        // by homeSystemUI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Replaces all system UI flags with the light-status-bar flag alone, which drops the
     * fullscreen layout flags left by meSystemUI, and paints the bar white. The light flag needs
     * API 23, hence the version check.
     */
    private void homeSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    //点击状态切换
    private void checkMainTab(int position) {
        // Positions: 0 home, 1 shop, 2 ranking, 3 chat, 4 member, 5 kaifu; any other value matches
        // no case and changes nothing. Each case sets the status bar style, shows one fragment,
        // then marks its own icon and label as selected and resets the rest.
        switch (position) {
            case 0:
                // Home is the only fragment built on demand. Its add commit comes before
                // showFragment's transaction, which then hides the others and shows it.
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    mHomeTransaction = getSupportFragmentManager().beginTransaction();
                    mHomeTransaction.add(R.id.mMainLayout, mHomeFragment);
                    mHomeTransaction.commit();
                }
                homeSystemUI();
                showFragment(mHomeFragment);

                iv_home.setImageResource(R.mipmap.icon_home_selected);
                iv_shop.setImageResource(R.mipmap.icon_shop);
                iv_ranking.setImageResource(R.mipmap.icon_ranking);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu);
                iv_chat.setImageResource(R.mipmap.icon_chat);
                iv_me.setImageResource(R.mipmap.icon_me);

                // On the home tab, its label is removed from the layout rather than recolored;
                // every other case makes it visible again.
                tv_home.setVisibility(View.GONE);
                tv_shop.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_ranking.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_kaifu.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_chat.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_me.setTextColor(getResources().getColor(R.color.gray_ab));

                break;
            case 1:
                // Stops any playing video before switching tabs; the home case does not do this.
                Jzvd.releaseAllVideos();
                // The shop tab draws under a transparent status bar, like the member tab.
                meSystemUI();
                showFragment(mShopFragment);

                iv_home.setImageResource(R.mipmap.icon_home);
                iv_shop.setImageResource(R.mipmap.icon_shop_selected);
                iv_ranking.setImageResource(R.mipmap.icon_ranking);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu);
                iv_chat.setImageResource(R.mipmap.icon_chat);
                iv_me.setImageResource(R.mipmap.icon_me);

                tv_home.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.gray_ab));
                // The shop label uses its own highlight color, while ranking, kaifu, chat and
                // member all use main_me.
                tv_shop.setTextColor(getResources().getColor(R.color.main_shop));
                tv_ranking.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_kaifu.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_chat.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_me.setTextColor(getResources().getColor(R.color.gray_ab));
                break;
            case 2:
                Jzvd.releaseAllVideos();
                homeSystemUI();
                showFragment(mRankingFragment);

                iv_home.setImageResource(R.mipmap.icon_home);
                iv_shop.setImageResource(R.mipmap.icon_shop);
                iv_ranking.setImageResource(R.mipmap.icon_ranking_selected);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu);
                iv_chat.setImageResource(R.mipmap.icon_chat);
                iv_me.setImageResource(R.mipmap.icon_me);

                tv_home.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_shop.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_ranking.setTextColor(getResources().getColor(R.color.main_me));
                tv_kaifu.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_chat.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_me.setTextColor(getResources().getColor(R.color.gray_ab));
                break;
            // Case 5 is the kaifu tab; it sits between ranking and chat in the switch but has the
            // last number.
            case 5:
                Jzvd.releaseAllVideos();
                homeSystemUI();
                showFragment(mKaifuFragment);

                iv_home.setImageResource(R.mipmap.icon_home);
                iv_shop.setImageResource(R.mipmap.icon_shop);
                iv_ranking.setImageResource(R.mipmap.icon_ranking);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu_selected);
                iv_chat.setImageResource(R.mipmap.icon_chat);
                iv_me.setImageResource(R.mipmap.icon_me);

                tv_home.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_shop.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_ranking.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_kaifu.setTextColor(getResources().getColor(R.color.main_me));
                tv_chat.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_me.setTextColor(getResources().getColor(R.color.gray_ab));
                break;
            case 3:
                Jzvd.releaseAllVideos();
                homeSystemUI();
                showFragment(mChatFragment);

                iv_home.setImageResource(R.mipmap.icon_home);
                iv_shop.setImageResource(R.mipmap.icon_shop);
                iv_ranking.setImageResource(R.mipmap.icon_ranking);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu);
                iv_chat.setImageResource(R.mipmap.icon_chat_selected);
                iv_me.setImageResource(R.mipmap.icon_me);

                tv_home.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_shop.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_ranking.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_kaifu.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_chat.setTextColor(getResources().getColor(R.color.main_me));
                tv_me.setTextColor(getResources().getColor(R.color.gray_ab));
                break;
            case 4:
                Jzvd.releaseAllVideos();
                meSystemUI();
                // Runs after meSystemUI has replaced the flags, so the member tab keeps the
                // transparent bar and then takes whatever light setting this helper applies.
                StatusBarUtils.setLightStatusBar(this, true);
                showFragment(mMeFragment);

                iv_home.setImageResource(R.mipmap.icon_home);
                iv_shop.setImageResource(R.mipmap.icon_shop);
                iv_ranking.setImageResource(R.mipmap.icon_ranking);
                iv_kaifu.setImageResource(R.mipmap.icon_kaifu);
                iv_chat.setImageResource(R.mipmap.icon_chat);
                iv_me.setImageResource(R.mipmap.icon_me_selected);

                tv_home.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_shop.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_ranking.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_kaifu.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_chat.setTextColor(getResources().getColor(R.color.gray_ab));
                tv_me.setTextColor(getResources().getColor(R.color.main_me));
                break;

        }
    }

    /**
     * Adopts a tab fragment the manager restores (after a configuration change or a process
     * restore) where none is held yet, so initFragment and checkMainTab don't add a second one.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each type is adopted only into a null field, so if two instances of one type attach, the
        // first one is kept.
        if (null == mHomeFragment && fragment instanceof HomeFragment)
            mHomeFragment = (HomeFragment) fragment;

        if (null == mShopFragment && fragment instanceof ShopFragment)
            mShopFragment = (ShopFragment) fragment;
        if (null == mRankingFragment && fragment instanceof RankingFragment)
            mRankingFragment = (RankingFragment) fragment;
        if (null == mKaifuFragment && fragment instanceof KaifuFragment)
            mKaifuFragment = (KaifuFragment) fragment;
        if (null == mChatFragment && fragment instanceof ChatFragment)
            mChatFragment = (ChatFragment) fragment;
        if (null == mMeFragment && fragment instanceof MeFragment)
            mMeFragment = (MeFragment) fragment;
    }

    @Override
    protected void initData() {
        // Builds an update check against the version JSON. isAsyncParser returns false, which
        // marks the single-argument parseJson as the parser to use; the callback variant stays
        // empty.
        XUpdate.newBuild(this)
                .updateUrl("https://download.gamehub.example/index/api/android_ver.json")
                .updateParser(new IUpdateParser() {
                    @Override
                    public boolean isAsyncParser() {
                        return false;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {

                    }

                    @Override
                    public UpdateEntity parseJson(String json) throws Exception {
                        // The response must hold a data object; if it is missing, the reads below
                        // throw inside parseJson, which declares throws Exception.
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONObject data = jsonObject.getJSONObject("data");
                        UpdateEntity updateEntity = new UpdateEntity();
                        // hasUpdate is set only when the server version_code is greater than the
                        // installed one. For example, installed 12 and server 13 marks an update,
                        // while server 12 leaves it unset. The remaining fields are filled either
                        // way.
                        if (AppGlobals.getAppVersionCode(MainActivity.this) < data.getIntValue("version_code")) {
                            updateEntity.setHasUpdate(true);
                        }
                        // The update is forced only when is_force equals exactly 1; fastjson's
                        // getIntValue reads a missing key as 0, so the update is then optional.
                        updateEntity.setForce(data.getIntValue("is_force") == 1);
                        updateEntity.setVersionCode(data.getIntValue("version_code"));
                        updateEntity.setVersionName(data.getString("version_name"));
                        updateEntity.setUpdateContent(data.getString("version_feature"));
                        updateEntity.setMd5(data.getString("package_md5"));
                        updateEntity.setDownloadUrl(data.getString("install_package_url"));
                        return updateEntity;
                    }

                })
                .updatePrompter(new CustomUpdatePrompter(this))
                .update();
        // The signature request runs only for a logged-in user with a non-empty chat id;
        // otherwise, chat login is skipped entirely.
        if (UserManager.getInstance().isLogin() && !TextUtils.isEmpty(UserManager.getInstance().getUser().getTencent_im())) {
            OkGo.<String>post(BaseURLHelper.convertURL("https://api.gamehub.example/index/chat/createsign"))
                    .tag(this)
                    .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // Code 200 carries data.sign. It is saved in the app profile under the
                            // key sign, then passed with the chat id to TUIKit.login, whose
                            // callbacks ignore both success and error.
                            if (200 == jsonObject.getIntValue("code")) {
                                String sign = jsonObject.getJSONObject("data").getString("sign");
                                SpUtils.addCustomAppProfile("sign", sign);
                                TUIKit.login(UserManager.getInstance().getUser().getTencent_im(), sign, new IUIKitCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {

                                    }

                                    @Override
                                    public void onError(String module, final int code, final String desc) {

                                    }
                                });
                            } else if (401 == jsonObject.getIntValue("code")) {
                                // Code 401 shows data.info as a toast; any other code is ignored.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String info = data.getString("info");
                                MainActivity.this.toast(info);
                            }
                        }
                    });
        }
        // Seeds the shared name-to-package map that PackageReceiver later updates, keeping only
        // apps without FLAG_SYSTEM. Because the label is the key, apps with the same label
        // overwrite each other and the last one scanned remains.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            //过滤系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String packageName = packageInfo.packageName;
                ApplicationInfo applicationInfo = null;
                try {
                    // On NameNotFoundException, the stack trace is printed and applicationInfo
                    // stays null for the label call below.
                    applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appName = (String) getPackageManager().getApplicationLabel(applicationInfo);
                BaseApplication.sInstalledApps.put(appName, packageName);
            }
        }

        // Permissions are requested last, after the update check, chat login and app scan have
        // been started.
        requestPermission();
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // A grant does nothing; on failure, only the list of denied permissions is logged.
        request(new BaseActivity.OnPermissionsResult() {
            @Override
            public void OnSuccess() {
            }

            @Override
            public void OnFail(List<String> noPermissions) {
                LogUtils.i("noPermissions:" + noPermissions.toString());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isSwipeEnable() {
        // Returns false, which turns the base activity's swipe option off for this screen.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                checkMainTab(0);
                break;
            case R.id.ll_shop:
                checkMainTab(1);
                break;
            case R.id.ll_ranking:
                checkMainTab(2);
                break;
            case R.id.ll_kaifu:
                // The kaifu button maps to position 5.
                checkMainTab(5);
                break;
            case R.id.ll_chat:
                // Chat and member tabs need a login; without one, LoginActivity opens and the
                // current tab stays as it is.
                if (UserManager.getInstance().isLogin()) {
                    checkMainTab(3);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_me:
                if (UserManager.getInstance().isLogin()) {
                    checkMainTab(4);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only exits through AppExit.
        if (Jzvd.backPress()) {
            // Jzvd.backPress returning true means the video player took the press, so the exit
            // check is skipped.
            return;
        }
        // Any other back press goes through the two-press exit check.
        AppExit();
    }

    @Override
    protected void onDestroy() {
        // Undoes what initView set up: releases video, drops the EventBus subscription and
        // unregisters the package receiver, which Android reports as leaked if it stays registered
        // when the activity is destroyed.
        super.onDestroy();
        Jzvd.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mInstallReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the video player resume with the activity, matching the pause in onPause.
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    public void AppExit() {
        // Two presses within 2000 ms exit. For example, a press at t=10000 stores 10000 and shows
        // the toast; a second press at 11500 gives 1500, which is not above 2000, so this activity
        // and every stacked one finish; a press at 12500 instead shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - firstClick > 2000) {
            firstClick = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.text_main_exit), Toast.LENGTH_LONG).show();
        } else {
            finish();
            ActivityStackManager.getInstance().finishAllActivities();
        }
    }

    /**
     * Runs on the main thread and returns to the home tab, since the chat and member tabs can only
     * be opened after login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        checkMainTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 转发给会员中心处理的请求码
        if (requestCode == 1008) {
            // Request code 1008 reaches the member fragment first, and the super call below still
            // runs for every code.
            mMeFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 转发给会员中心处理的权限请求码
        if (requestCode == 2 || requestCode == 5) {
            // The super call below still runs after the fragment handles codes 2 and 5, as it does
            // for every other code.
            mMeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
