/*
 * Collects a complaint made of required text, an optional contact phone, a type chosen in
 * TypeBottomSheetDialogFragment, and images taken with the camera or picked from the gallery.
 * Adding an image first walks a permission chain, camera then storage, through requestPermission
 * and onRequestPermissionsResult. Only then does PhotoItemSelectedDialog offer the two sources,
 * whose results land in mList. Submitting needs a logged-in user and non-empty content, and shows
 * a progress dialog. commitComplaints then uploads any images in one request and passes the
 * returned url to commit, which posts the complaint and clears the form on a 200 code.
 */
package com.g925.ui.activity.me;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.activity.me.dialog.TypeBottomSheetDialogFragment;
import com.g925.ui.activity.photo.CameraActivity;
import com.g925.ui.activity.photo.PhotoActivity;
import com.g925.ui.activity.photo.adapter.AddImageAdapter;
import com.g925.ui.activity.photo.dialog.PhotoItemSelectedDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.view.NumberEditText;
import com.welralia.util.permission.PermissionChecker;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 投诉
 */
public class ComplaintActivity extends BaseUIActivity implements PhotoItemSelectedDialog.OnItemClickListener {

    @BindView(R.id.et_input_content)
    NumberEditText mEtInputContent;
    @BindView(R.id.et_phone)
    AppCompatEditText mEtPhone;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @BindView(R.id.tv_complaint_type)
    AppCompatTextView mTvComplaintType;

    /**
     * Shows the paths in mList with an add tile. The same count of 6 is passed to
     * PhotoActivity.start.
     */
    private AddImageAdapter mAdapter;
    /**
     * Local file paths of the chosen images, shared with mAdapter and read by commitComplaints for
     * the upload.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private BaseDialog mDialog;

    private String content, phone;
    /**
     * Type id sent as complaints_id. It stays 1 until a type is picked in the bottom sheet and is
     * not reset after a submit.
     */
    private int complaints_id = 1;//投诉类型

    private List<String> mPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complaint_layout;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mTvTitle.setText(getResources().getString(R.string.complaint));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(15), PixUtils.dp2px(15)));
        mAdapter = new AddImageAdapter(this, mList, 6);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAddPicClickListener(new AddImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // The add tile goes through the permission chain before any photo dialog opens.
                requestPermission();
            }
        });
        setOnClickListener(R.id.iv_back, R.id.rl_select_complaint_type, R.id.tv_commit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_select_complaint_type:
                TypeBottomSheetDialogFragment typeDialog = new TypeBottomSheetDialogFragment();
                typeDialog.setOnTagItemSelectedListener(new TypeBottomSheetDialogFragment.OnTagItemSelectedListener() {
                    @Override
                    public void onTagItemSelected(String tag,int typeId) {
                        mTvComplaintType.setText(tag);
                        // The label and the id are set together from the same pick, so the shown
                        // type matches what is sent.
                        complaints_id = typeId;
                    }
                });
                typeDialog.show(getSupportFragmentManager(), "tag_dialog");
                break;
            case R.id.tv_commit:
                // Login is checked before the content, so a logged-out user is sent to
                // LoginActivity even with an empty form.
                if (!UserManager.getInstance().isLogin()) {
                    toast(getResources().getString(R.string.please_login_before_operation));
                    startActivity(LoginActivity.class);
                    return;
                }
                content = mEtInputContent.getContentText();
                // The phone is sent as typed, untrimmed and possibly empty; only the content is
                // required.
                phone = mEtPhone.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    toast(getResources().getString(R.string.complaint_message_not_empty));
                    return;
                } else {
                    // The progress dialog is hidden in commit's callbacks, or when the upload
                    // fails.
                    showDialog("正在提交中...");
                    commitComplaints(complaints_id, content, phone);
                }
                break;
            default:
                break;
        }
    }

    private void commitComplaints(int complaints_id, String content, String phone) {
        // With images, they are uploaded first and the complaint is sent from the upload callback.
        // Without images, the complaint is sent at once with an empty image string.
        if (mList!=null && mList.size()>0){
            PostRequest<String> postRequest = OkGo.post(BaseURLHelper.convertURL("https://app.shop.example/index/upload/uploadfile"));
            for (int i = 0;i<mList.size();i++){
                // Each path becomes a file part named file plus its index; for example, two images
                // give file0 and file1, all in one request.
                postRequest.params("file" + i, new File((mList.get(i))));
            }
            // Tagging with the activity lets OkGo find or cancel these requests by that tag.
            postRequest.tag(this).execute(new StringCallback() {

                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A 200 code goes on to submit. Any other code ends here; a 401 code shows
                    // data.info.
                    if (200==jsonObject.getIntValue("code")){
                        // The single data.url string is passed on as the images value of the
                        // complaint.
                        String imgUrl = jsonObject.getJSONObject("data").getString("url");
                        commit(complaints_id,content,phone,imgUrl);
                        return;
                    }
                    // Reached only for non-200 codes, so the progress dialog is closed here rather
                    // than in commit.
                    hideDialog();
                    if (401==jsonObject.getIntValue("code")){
                        String info = jsonObject.getJSONObject("data").getString("info");
                        toast(info);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    hideDialog();
                }
            });
        }else {
            // With no images the complaint is submitted directly, and commit closes the progress
            // dialog in its callbacks.
            commit(complaints_id,content,phone, "");
        }
    }

    /**
     * Posts the complaint with the user id from UserManager. images is either the uploaded url or
     * an empty string.
     */
    private void commit(int complaints_id, String content, String phone, String images){
        OkGo.<String> post(BaseURLHelper.convertURL("https://app.shop.example/index/person/complaintssubmit"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("complaints_id", complaints_id)
                .params("content", content)
                .params("images", images)
                .params("contact", phone)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // Only a 200 code clears the picked images and both inputs; the type label
                        // and id stay as they are.
                        if (200==jsonObject.getIntValue("code")){
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                            mEtInputContent.setContentText("");
                            mEtPhone.setText("");
                        }
                        // Whatever the code, the dialog closes and data.info is shown, so the
                        // server's message appears on failure codes too.
                        hideDialog();
                        String info = jsonObject.getJSONObject("data").getString("info");
                        toast(info);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On error the dialog closes, and no toast is shown here.
                        super.onError(response);
                        hideDialog();
                    }
                });
    }


    private void requestPermission() {
        // Camera permission is requested first under code 2. Once it is held, both storage
        // permissions are requested together under code 5. The photo dialog opens only when all
        // three are held.
        if (!PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            if (!PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            } else {
                showSelectPhotoDialog();
            }
        }
    }


    private void showSelectPhotoDialog() {
        PhotoItemSelectedDialog dialog = PhotoItemSelectedDialog.newInstance();
        dialog.setOnItemClickListener(this);
        dialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
    }


    @Override
    public void onItemClick(View view, int position) {
        // Position 0 takes a photo; position 1 opens the gallery picker.
        switch (position) {
            case 0:
                CameraActivity.start(this, new CameraActivity.OnCameraListener() {

                    @Override
                    public void onSelected(File file) {
                        // A camera shot is appended to the existing paths.
                        mList.add(file.getPath());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                // The picker gets the current paths and a limit of 6, and its result replaces the
                // whole list rather than being appended.
                PhotoActivity.start(this, 6, mList, new PhotoActivity.OnPhotoSelectListener() {

                    @Override
                    public void onSelected(List<String> data) {
                        mList.clear();
                        mList.addAll(data);
                        mAdapter.notifyDataSetChanged();

                    }
                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // After a camera grant the chain restarts, so the storage check runs next.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                } else {
                    toast(getString(R.string.picture_camera));
                }
                break;
            case 5:
                // Decides on grantResults[0], which is the result for READ_EXTERNAL_STORAGE, the
                // first permission in the code 5 request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSelectPhotoDialog();
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                break;
        }
    }
}
