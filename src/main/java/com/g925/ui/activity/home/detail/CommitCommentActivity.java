/*
 * Collects a game review made of text, three star ratings and optional images, and posts it to the
 * server. initView reads the game id and name from the Intent, builds a horizontal image strip
 * over mList and wires the rating bars. Tapping the add tile runs a camera-then-storage permission
 * chain before the camera or gallery picker fills mList. Submitting checks for at least 10
 * characters and shows a progress dialog. commitComment uploads any images first and passes the
 * returned url to commit, which posts the review and finishes the screen on code 200.
 */
package com.g925.ui.activity.home.detail;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.adapter.AddCommentImageAdapter;
import com.g925.ui.activity.photo.CameraActivity;
import com.g925.ui.activity.photo.PhotoActivity;
import com.g925.ui.activity.photo.dialog.PhotoItemSelectedDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.ratingbar.CustomRatingBar;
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
 * Also acts as the photo-source dialog's listener, so the user's camera or gallery choice arrives
 * in onItemClick.
 */
public class CommitCommentActivity extends BaseUIActivity implements PhotoItemSelectedDialog.OnItemClickListener {

    /**
     * Intent extra keys read in initView; callers put the game id and display name under them.
     */
    public static final String GAME_ID = "game_id";
    public static final String GAME_NAME = "game_name";

    /**
     * Stays -1 when the Intent lacks GAME_ID, and is sent unchanged as games_id.
     */
    private int mGameId;
    private String mGameName;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.et_input_content)
    NumberEditText mNumberEditText;
    @BindView(R.id.rating_bar_one)
    CustomRatingBar mRatingPicture;
    @BindView(R.id.rating_bar_two)
    CustomRatingBar mRatingPlay;
    @BindView(R.id.rating_bar_three)
    CustomRatingBar mRatingPay;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private AddCommentImageAdapter mAdapter;
    private BaseDialog mDialog;

    /**
     * Image file paths shared by the adapter, both pickers and the upload. The camera appends to
     * it, the gallery replaces it, and a successful submit clears it.
     */
    private ArrayList<String> mList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_layout;
    }

    @Override
    protected void initView() {

        // Read here rather than at submit time, so commit posts the id this screen was opened
        // with.
        mGameId = getIntent().getIntExtra(GAME_ID, -1);
        mGameName = getIntent().getStringExtra(GAME_NAME);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();

        mTvTitle.setText(mGameName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(layoutManager);
        // Adds a 15dp gap to each image cell in the horizontal strip.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(15), 0));

        // The same 5 is passed to PhotoActivity.start below.
        mAdapter = new AddCommentImageAdapter(this, mList, 5);
        mRecyclerView.setAdapter(mAdapter);

        // The add tile does not open a picker directly; it goes through the permission chain
        // first.
        mAdapter.setOnAddPicClickListener(new AddCommentImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                requestPermission();
            }
        });

        setOnClickListener(R.id.iv_back, R.id.tv_comment);

        ratingBarListener();

    }

    /**
     * Each listener stores the star value as a whole number, so 3.7 becomes 3 by the int cast.
     * commit later reads these values back through getSelectNumber.
     */
    private void ratingBarListener() {
        mRatingPicture.setOnStarChangeListener(new CustomRatingBar.OnStarChangeListener() {
            @Override
            public void OnStarChanged(float v, int selectNumSmall) {
                mRatingPicture.setSelectedNumber((int) v);
            }
        });
        mRatingPlay.setOnStarChangeListener(new CustomRatingBar.OnStarChangeListener() {
            @Override
            public void OnStarChanged(float v, int selectNumSmall) {
                mRatingPlay.setSelectedNumber((int) v);
            }
        });
        mRatingPay.setOnStarChangeListener(new CustomRatingBar.OnStarChangeListener() {
            @Override
            public void OnStarChanged(float v, int selectNumSmall) {
                mRatingPay.setSelectedNumber((int) v);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Checks the camera first (request code 2), then both storage permissions (request code 5).
     * The source dialog appears only once all three are held.
     */
    private void requestPermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSelectPhotoDialog();
            } else {
                PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        } else {
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

    }

    private void showSelectPhotoDialog() {
        PhotoItemSelectedDialog dialog = PhotoItemSelectedDialog.newInstance();
        dialog.setOnItemClickListener(this);
        dialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");

    }

    /**
     * Position 0 takes one photo and appends its path. Position 1 opens the gallery with the
     * current list and replaces mList with whatever is selected there.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 0:
                CameraActivity.start(this, new CameraActivity.OnCameraListener() {
                    @Override
                    public void onSelected(File file) {
                        mList.add(file.getPath());
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the index equal to the list size, one past the last image.
                        mRecyclerView.scrollToPosition(mList.size());
                    }
                });
                break;
            case 1:
                PhotoActivity.start(this, 5, mList, new PhotoActivity.OnPhotoSelectListener() {
                    @Override
                    public void onSelected(List<String> data) {
                        // The gallery returns the full selection, not just the additions, so the
                        // old list is cleared before the copy.
                        mList.clear();
                        mList.addAll(data);

                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.scrollToPosition(mList.size());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Only grantResults[0] is checked. For code 5 that is the read-storage result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the whole check again after a camera grant, so the storage step follows
                    // before the dialog opens.
                    requestPermission();
                } else {
                    toast(getString(R.string.picture_camera));
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSelectPhotoDialog();
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_comment:
                String contentText = mNumberEditText.getContentText();
                // For example, 9 characters toasts the minimum-length message and sends nothing.
                if (contentText.length() < 10) {
                    toast(getResources().getString(R.string.comment_desc_must_ten_size));
                    return;
                }

                // Hidden when the upload or the submit fails, or once the submit's answer is in.
                showDialog(getResources().getString(R.string.commit_ing));

                commitComment(contentText);
                break;
        }
    }

    /**
     * All images go in one multipart POST, and the server's single "url" string becomes the images
     * field. Code 401 toasts data.info; any code but 200 ends the submit. With no images, images is
     * sent as an empty string.
     */
    private void commitComment(String content) {

        // With three images the parts are named file0, file1 and file2, all in one request.
        if (mList != null && mList.size() > 0) {
            String url = "https://app.sample-host.example/index/upload/uploadfile";
            PostRequest<String> request = OkGo.post(BaseURLHelper.convertURL(url));
            for (int i = 0; i < mList.size(); i++) {
                File file = new File(mList.get(i));
                request.params("file" + i, file);
            }
            request.tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // On code 200 the progress dialog stays up, because commit hides it
                            // once the review's own answer arrives.
                            if (200 == jsonObject.getIntValue("code")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String url = data.getString("url");

                                commit(content, url);
                                return;
                            }
                            // Any other code hides the dialog, but only code 401 shows the
                            // server's message.
                            hideDialog();
                            if (401 == jsonObject.getIntValue("code")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String message = data.getString("info");

                                toast(message);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            hideDialog();
                        }
                    });

        } else {
            commit(content, "");
        }
    }

    /**
     * Posts the review with the images string, either empty or the upload's url. A bar whose
     * stored value is 0, such as one never touched, is sent as 5.
     */
    private void commit(String content, String images) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.sample-host.example/index/home/discusssubmit"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("content", content)
                .params("picture_score", mRatingPicture.getSelectNumber() == 0 ? 5 : mRatingPicture.getSelectNumber())
                .params("play_score", mRatingPlay.getSelectNumber() == 0 ? 5 : mRatingPlay.getSelectNumber())
                .params("pay_score", mRatingPay.getSelectNumber() == 0 ? 5 : mRatingPay.getSelectNumber())
                .params("images", images)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        // Hidden on every answer before the code is checked.
                        hideDialog();

                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // Code 200 clears the images and text and then finishes. Execution still
                        // continues to the toast below.
                        if (200 == jsonObject.getIntValue("code")) {

                            mList.clear();
                            mAdapter.notifyDataSetChanged();

                            mNumberEditText.setContentText("");

                            finish();
                        }

                        // Reached for every code, 200 included, so data.info is always toasted.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String message = data.getString("info");

                        toast(message);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }
}
