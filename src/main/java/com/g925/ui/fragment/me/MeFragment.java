/*
 * Drives the account tab: it shows login and register links or the stored nickname, the avatar,
 * and up to three recent-game records, and sends taps on its views to other screens, dialogs and
 * server calls. initLazyView registers with the Aria download engine, fills the header from
 * UserManager, builds the horizontal recent-games list and wires the listed view ids to onClick.
 * onResume and onHiddenChanged refresh the header later. Changing the avatar is a chain:
 * requestPermission, the picker dialog, onItemClick, a crop through CropUtil, onActivityResult
 * setting uploadFile, uploadPhoto, and finally updateUserPhoto saving the returned URL.
 */
package com.g925.ui.fragment.me;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.LogoutEvent;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.cart.ShopCartActivity;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.home.AllGameActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.activity.login.RegisterActivity;
import com.g925.ui.activity.me.AboutActivity;
import com.g925.ui.activity.me.ComplaintActivity;
import com.g925.ui.activity.me.GiftCenterActivity;
import com.g925.ui.activity.me.SystemSettingActivity;
import com.g925.ui.activity.photo.CameraActivity;
import com.g925.ui.activity.photo.PhotoActivity;
import com.g925.ui.activity.photo.dialog.PhotoItemSelectedDialog;
import com.g925.ui.fragment.me.adapter.RecentPlayAdapter;
import com.g925.ui.fragment.me.dialog.CustomerServiceDialog;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GameRecordModel;
import com.welralia.net.model.UserModel;
import com.welralia.ui.dialog.InputDialog;
import com.welralia.ui.dialog.MessageDialog;
import com.welralia.util.clipboard.ClipboardUtils;
import com.welralia.util.file.CropUtil;
import com.welralia.util.permission.PermissionChecker;
import com.welralia.util.screen.AppGlobals;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Being the listener of PhotoItemSelectedDialog lets the picker report the chosen row back through
 * onItemClick.
 */
public final class MeFragment extends BaseLazyFragment<MainActivity>
        implements PhotoItemSelectedDialog.OnItemClickListener  {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.iv_shop_cart)
    AppCompatImageView mIvShopCart;

    @BindView(R.id.tv_username)
    AppCompatTextView mUserName;

    /**
     * Container of the recent-games row; initLazyData hides it when the server returns no records
     * and shows it when at least one arrives.
     */
    @BindView(R.id.ll_recent)
    LinearLayout llRecent;

    @BindView(R.id.iv_user_photo)
    CircleImageView mIvPhoto;

    @BindView(R.id.tv_login)
    AppCompatTextView mTvLogin;

    @BindView(R.id.tv_register)
    AppCompatTextView mTvRegister;

    /**
     * Created only in initLazyView, so onHiddenChanged treats a non-null adapter as the sign that
     * the lazy view has been built.
     */
    private RecentPlayAdapter mAdapter;

    /**
     * Backing list handed to mAdapter; initLazyData clears and refills this same instance instead
     * of replacing it, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<GameRecordModel> mList = new ArrayList<>();

    /**
     * Cropped avatar file set in onActivityResult; updateUserPhoto later decodes it to show the
     * new picture without downloading the uploaded URL.
     */
    private File uploadFile = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_layout;
    }

    /**
     * Left empty because the view setup happens in initLazyView.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Re-reads login state on every resume, so a login finished in another activity switches the
     * header when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUserName();
    }

    /**
     * Dispatches by view id; only ids passed to setOnClickListener in initLazyView reach here.
     * rl_system and iv_system_setting share one target, and the tv_logout branch checks login
     * first so the confirm dialog is only offered to a logged-in user.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.rl_system:
            case R.id.iv_system_setting:
                startActivity(SystemSettingActivity.class);
                break;
            case R.id.iv_gift_center:
                startActivity(GiftCenterActivity.class);
                break;
            case R.id.iv_all_game:
                startActivity(AllGameActivity.class);
                break;
            case R.id.rl_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.rl_complaint:
                startActivity(ComplaintActivity.class);
                break;
            case R.id.rl_game:
                startActivity(DownloadCenterActivity.class);
                break;
            case R.id.rl_925g:
                // ACTION_VIEW lets the system pick whichever installed app handles web links.
                Uri uri = Uri.parse("https://m.gameportal.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tv_username:
                showUpdateUserNameDialog();
                break;
            case R.id.tv_logout:
                if (UserManager.getInstance().isLogin()) {
                    showLogoutDialog();
                } else {
                    toast("您当前还没有登录哦");
                }
                break;
            case R.id.iv_user_photo:
                requestPermission();
                break;
            case R.id.rl_qq_chat:
                showCustomerServiceDialog();
                break;
            case R.id.iv_shop_cart:
                startActivity(ShopCartActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Both dialog buttons call the same customer-service endpoint; they differ only in which field
     * of data they read and which app they open.
     */
    private void showCustomerServiceDialog() {
        new CustomerServiceDialog.Builder(getContext())
                .setListener(new CustomerServiceDialog.OnListener() {
                    @Override
                    public void onWeiChat(BaseDialog dialog) {
                        getWeChat();
                    }

                    @Override
                    public void onQQ(BaseDialog dialog) {
                        qqChat();
                    }
                })
                .show();
    }

    /**
     * On code 200 it copies the wx field to the clipboard and launches the main screen of the app
     * with package com.tencent.mm. The intent carries no contact, so the copied id is what the
     * user has to paste there.
     */
    private void getWeChat() {
        OkGo.<String>get(BaseURLHelper.convertURL("https://api.gameportal.example/index/person/getcustomerservice"))
                .tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // fastjson's getIntValue returns 0 when code is absent, so a body without
                        // a code matches neither branch and nothing is shown.
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            // The install check runs only after the response arrives, so the
                            // request is still made when the app is missing.
                            if (!AppGlobals.isAppInstalled(AppGlobals.getApplication(),"com.tencent.mm")) {
                                toast("未安装微信,请安装后重试");
                                return;
                            }
                            JSONObject data = json.getJSONObject("data");
                            String wx = data.getString("wx");
                            if(!TextUtils.isEmpty(wx)){
                                ClipboardUtils.setClipboard(wx);
                                toast("已成功复制客服微信,请添加好友");
                                // FLAG_ACTIVITY_NEW_TASK starts the external app in its own task
                                // instead of on this activity's stack.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                            }else{
                                toast("暂无客服,请稍后再试");
                            }

                        }else if(401 == json.getIntValue("code")){
                            // A 401 answer carries its message in data.info, which is shown as a
                            // toast; any other code is ignored without feedback.
                            JSONObject data = json.getJSONObject("data");
                            String msg = data.getString("info");
                            toast(msg);
                        }
                    }
                });
    }


    private void qqChat() {
        OkGo.<String>get(BaseURLHelper.convertURL("https://api.gameportal.example/index/person/getcustomerservice"))
                .tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            if (!AppGlobals.isAppInstalled(AppGlobals.getApplication(),"com.tencent.mobileqq")) {
                                toast("未安装QQ应用");
                                return;
                            }
                            JSONObject data = json.getJSONObject("data");
                            String qq = data.getString("qq");
                            if(!TextUtils.isEmpty(qq)){
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else{
                                toast("暂无客服,请稍后再试");
                            }

                        }else if(401 == json.getIntValue("code")){
                            JSONObject data = json.getJSONObject("data");
                            String msg = data.getString("info");
                            toast(msg);
                        }
                    }
                });
    }

    /**
     * Only the confirm path does anything. The entered text goes straight to updateUserName, with
     * no empty or length check here.
     */
    private void showUpdateUserNameDialog() {
        new InputDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.update_username))
                .setHint(getResources().getString(R.string.please_input_username))
                .setConfirm(getString(R.string.common_confirm))
                // 设置取消按钮文本
                .setCancel(getString(R.string.common_cancel))
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        updateUserName(content);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Posts the new nickname with the user id and tencent_im value from UserManager. The label and
     * the stored UserModel change only after a 200 response, so a failed request leaves both as
     * they were.
     */
    private void updateUserName(final String userName) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.gameportal.example/index/person/replacenickname"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("nickname", userName)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            mUserName.setText(userName);
                            // Saving the edited model back means later reads of UserManager, such
                            // as showUserName on resume, show the new name.
                            UserModel user = UserManager.getInstance().getUser();
                            user.setNickname(userName);
                            UserManager.getInstance().saveUser(user);
                        }else if(401 == json.getIntValue("code")){
                            JSONObject data = json.getJSONObject("data");
                            String msg = data.getString("info");
                            toast(msg);
                        }
                    }
                });
    }

    /**
     * Checks camera first, then both storage permissions, and each missing step requests only its
     * own group. After a camera grant, onRequestPermissionsResult calls this again so the storage
     * check runs next. Codes 2 and 5 are the ones matched there.
     */
    private void requestPermission() {
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA)) {
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSelectPhotoDialog();
            } else {
                // Code 5: a grant leads straight to the picker dialog.
                PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        } else {
            // Code 2: a grant re-enters requestPermission.
            PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    /**
     * Shown through the child fragment manager so the dialog belongs to this fragment, which is
     * set as its click listener.
     */
    private void showSelectPhotoDialog() {
        PhotoItemSelectedDialog fragment = PhotoItemSelectedDialog.newInstance();
        fragment.setOnItemClickListener(this);
        fragment.show(getChildFragmentManager(), "PhotoItemSelectedDialog");
    }

    /**
     * On confirm, UserManager.logout runs with a listener that, on success, logs out of TUIKit and
     * posts LogoutEvent. Stopping downloads and resetting the header happen right after the call,
     * without waiting for that success callback.
     */
    private void showLogoutDialog() {
        new MessageDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.is_quit_login))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // The listener is set before logout is called so the success callback has
                        // a target.
                        UserManager.getInstance().setOnListener(new UserManager.onListener() {
                            @Override
                            public void onSuccess() {
                                // Both TUIKit callbacks are empty, so the result of the chat
                                // logout is not reported.
                                TUIKit.logout(new IUIKitCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                    }
                                });
                                EventBus.getDefault().post(new LogoutEvent());
                            }
                        }).logout(getContext(), 1);
                        Aria.download(this).stopAllTask();
                        mTvLogin.setVisibility(View.VISIBLE);
                        mTvRegister.setVisibility(View.VISIBLE);
                        mUserName.setVisibility(View.GONE);
                        mIvPhoto.setImageResource(R.mipmap.icon_user_default_photo);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * Switches between the login and register links and the nickname. The nickname text is only
     * set when logged in; a logged-out view keeps the old text but hides it.
     */
    private void showUserName() {
        if (UserManager.getInstance().isLogin()) {
            mTvLogin.setVisibility(View.GONE);
            mTvRegister.setVisibility(View.GONE);
            mUserName.setVisibility(View.VISIBLE);
            mUserName.setText(UserManager.getInstance().getUser().getNickname());
        } else {
            mTvLogin.setVisibility(View.VISIBLE);
            mTvRegister.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.GONE);
        }
    }

    /**
     * Registers with Aria, fills the header, and attaches mAdapter to a horizontal layout manager
     * before any data arrives, so initLazyData only has to fill mList and notify. A tap on any
     * recent-game row opens the download center, whatever the position.
     */
    @Override
    protected void initLazyView() {
        Aria.download(this).register();
        showUserName();
        showUserPhoto();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new RecentPlayAdapter(mList);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                startActivity(DownloadCenterActivity.class);
            }
        });
        // These ids must match the cases in onClick; an id left out here never reaches that
        // switch.
        setOnClickListener(R.id.iv_system_setting, R.id.rl_system, R.id.rl_about, R.id.tv_register, R.id.tv_login, R.id.iv_gift_center,
                R.id.rl_complaint, R.id.iv_all_game, R.id.rl_925g, R.id.tv_logout, R.id.rl_game, R.id.iv_user_photo, R.id.tv_username,
                R.id.rl_qq_chat, R.id.iv_shop_cart);

    }

    /**
     * A stored URL is loaded through Glide. An empty or null one sets the bundled default image,
     * which also replaces an avatar left from a previous user.
     */
    private void showUserPhoto() {
        String headimgurl = UserManager.getInstance().getUser().getHeadimgurl();
        if (!TextUtils.isEmpty(headimgurl)) {
            GlideApp.with(getContext())
                    .load(headimgurl)
                    .into(mIvPhoto);
        } else {
            mIvPhoto.setImageResource(R.mipmap.icon_user_default_photo);
        }
    }

    /**
     * Shown again (a logout hides this tab), the avatar and the recent games follow whoever is
     * logged in now.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // mAdapter is only set in initLazyView, so a null adapter means the lazy view was never
        // built and nothing here may be refreshed yet. The value is taken before the super call
        // runs.
        boolean loaded = mAdapter != null;
        super.onHiddenChanged(hidden);
        if (!hidden && loaded) {
            showUserPhoto();
            initLazyData();
        }
    }

    /**
     * Requests the game records only for a logged-in user. When logged out nothing is requested,
     * and mList and the row keep whatever they showed before.
     */
    @Override
    protected void initLazyData() {
        if (UserManager.getInstance().isLogin()) {
            OkGo.<BaseResponse<List<GameRecordModel>>>post(BaseURLHelper.convertURL("https://api.gameportal.example/index/person/gamesrecord"))
                    .tag(this)
                    .params("user_id", UserManager.getInstance().getUserId())
                    .params("type", 1)
                    .execute(new JsonCallback<BaseResponse<List<GameRecordModel>>>() {

                        @Override
                        public void onSuccess(Response<BaseResponse<List<GameRecordModel>>> response) {
                            // The records sit in the data field of the BaseResponse; a null list
                            // is treated like an empty one.
                            List<GameRecordModel> data = response.body().data;
                            // Up to three records replace the list, in server order. For example,
                            // 5 records give 3 and 2 records give 2.
                            mList.clear();
                            if (data != null && data.size() > 0) {
                                llRecent.setVisibility(View.VISIBLE);
                                // show at most the three most recent games
                                int max = 3;
                                if (data.size() <= max) {
                                    max = data.size();
                                }
                                for (int i = 0; i < max; i++) {
                                    mList.add(data.get(i));
                                }
                            }else{
                                llRecent.setVisibility(View.GONE);
                            }
                            // Called in both branches so a cleared list is also redrawn when no
                            // records arrive.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Row 0 opens the camera and row 1 the gallery; any other position is ignored. Both routes
     * hand the chosen file to CropUtil with getActivity(), and onActivityResult picks up the crop
     * as code 1008.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 0:
                CameraActivity.start(getAttachActivity(), new CameraActivity.OnCameraListener() {
                    @Override
                    public void onSelected(File file) {
                        CropUtil.getInstance().startPhotoZoom(getActivity(), file);
                    }
                });
                break;
            case 1:
                PhotoActivity.start(getAttachActivity(), new PhotoActivity.OnPhotoSelectListener() {
                    @Override
                    public void onSelected(List<String> data) {
                        // Only the first selected path is cropped.
                        File file = new File(data.get(0));
                        CropUtil.getInstance().startPhotoZoom(getActivity(), file);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Only grantResults[0] is checked. For code 5 that is READ_EXTERNAL_STORAGE, the first of the
     * two permissions requested. An empty result array, as when the request is interrupted, counts
     * as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSelectPhotoDialog();
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Going back through requestPermission makes the storage check run next, so
                    // the two grants come as separate prompts.
                    requestPermission();
                } else {
                    toast(getString(R.string.picture_camera));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 1008 takes the crop output path from CropUtil into
     * uploadFile, and the upload starts whenever uploadFile is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of the crop started by CropUtil
                case 1008:
                    uploadFile = new File(CropUtil.getInstance().getCropPath());
                    break;
            }
            if (uploadFile != null)
                uploadPhoto(uploadFile.getPath());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the file as the multipart field file. On 200 the returned data.url is passed to
     * updateUserPhoto, so the profile only changes after the upload succeeded. Unlike the other
     * requests, it uses a plain StringCallback.
     */
    private void uploadPhoto(final String path) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.gameportal.example/index/upload/uploadfile"))
                .tag(this)
                .params("file", new File(path))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            JSONObject data = json.getJSONObject("data");
                            String photo_url = data.getString("url");
                            updateUserPhoto(photo_url);
                        }else if(401 == json.getIntValue("code")){
                            JSONObject data = json.getJSONObject("data");
                            String msg = data.getString("info");
                            toast(msg);
                        }
                    }
                });

    }

    /**
     * Saves the uploaded URL as the profile image. On 200 it shows the local cropped file from
     * uploadFile instead of loading the URL, and stores the URL in UserModel so showUserPhoto uses
     * it next time.
     */
    private void updateUserPhoto(final String photo_url) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.gameportal.example/index/person/replaceheadimgurl"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("imgurl", photo_url)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(uploadFile.getPath());
                            mIvPhoto.setImageBitmap(bitmap);
                            UserModel user = UserManager.getInstance().getUser();
                            user.setHeadimgurl(photo_url);
                            UserManager.getInstance().saveUser(user);
                        }else if(401 == json.getIntValue("code")){
                            JSONObject data = json.getJSONObject("data");
                            String msg = data.getString("info");
                            toast(msg);
                        }
                    }
                });
    }

}
