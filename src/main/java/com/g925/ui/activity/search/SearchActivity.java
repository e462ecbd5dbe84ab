/*
 * A search screen that posts the chosen category and keywords to a search endpoint and lists game
 * rows followed by goods rows. When nothing comes back or the request fails, it shows a ViewStub
 * instead. Tapping a game row needs a logged-in user. The server then decides whether the download
 * is allowed, storage permission is checked with the game held in mBean for the permission result,
 * and Aria downloads the APK into the public Downloads folder. Aria state callbacks come in
 * through the listener proxy and find rows whose game download URL equals the task key. Completion
 * also posts a download record to the server.
 */
package com.g925.ui.activity.search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.activity.search.adapter.SearchAdapter;
import com.g925.ui.activity.search.entity.SearchMultipleEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.SearchModel;
import com.welralia.ui.popup.MenuPopup;
import com.welralia.ui.view.ClearEditText;
import com.welralia.util.file.PathUtils;
import com.welralia.util.keyboard.SoftKeyboardUtils;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.permission.PermissionChecker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseUIActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.et_search)
    ClearEditText mEtSearch;
    @BindView(R.id.tv_label)
    TextView mTvLabel;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    /**
     * Set only by the keyboard search action; the search button reads the text field directly.
     */
    private String userInput = "";
    /**
     * Search category sent as "type": 1 for all, 2 for mobile games, 3 for goods, taken from the
     * label text at search time.
     */
    private int type = 1;
    /**
     * The same list instance is handed to SearchAdapter, and every download callback scans it to
     * find the rows to refresh.
     */
    private List<SearchMultipleEntity> mList = new ArrayList<>();
    private View mInflate;
    /**
     * A ViewStub inflates only once, so this flag decides whether to inflate it or reuse mInflate
     * on later searches.
     */
    private boolean isInflated = false;
    /**
     * The game waiting for the storage permission result, since that callback receives only a
     * request code.
     */
    private SearchModel.GameDataBean mBean;

    @Override
    protected void initView() {
        // Registers this activity with Aria so task events reach the taskXxx and onPre/onWait
        // methods through the proxy.
        Aria.download(this).register();
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mEtSearch.setOnEditorActionListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new SearchAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, the frequent per-row state and progress refreshes redraw in place
        // instead of running change animations.
        mRecyclerView.setItemAnimator(null);
        mAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onClick(SearchMultipleEntity entity) {
                // Downloading needs a login; anyone not logged in is sent to LoginActivity and the
                // row is not processed.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                checkGame(entity.getGameData());
            }
        });

        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });

        // Routes the back arrow, category label and search button to onClick.
        setOnClickListener(R.id.iv_back, R.id.tv_label, R.id.tv_search);

    }

    /**
     * 检测是否可以下载游戏
     *
     * @param gameData
     */
    private void checkGame(SearchModel.GameDataBean gameData) {
        // Asks the server whether this user may download the game. Code 200 continues to the
        // permission check, 401 shows the server's data.info message, and any other code does
        // nothing.
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.925g1.com/index/person/downloadgames"))
                .tag(this)
                .params("games_id", gameData.getId())
                .params("user_id", UserManager.getInstance().getUserId())
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            // Stored before the permission check, because a permission request
                            // resumes in onRequestPermissionsResult, which reads mBean.
                            mBean = gameData;
                            checkPermission(gameData);
                        } else if (401 == json.getIntValue("code")) {
                            ToastUtils.show(json.getJSONObject("data").getString("info"));
                        }
                    }
                });
    }

    /**
     * 检测是否有存储权限
     *
     * @param gameData
     */
    private void checkPermission(SearchModel.GameDataBean gameData) {
        // Both read and write storage are needed; request code 5 is the one
        // onRequestPermissionsResult looks for.
        if (!(PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else {
            downloadGame(gameData);
        }
    }

    private void downloadGame(SearchModel.GameDataBean gameData) {
        // The extend field carries icon, isSelect and games_id; commitDownload later parses it for
        // games_id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("icon", gameData.getIcon());
        jsonObject.put("isSelect", false);
        jsonObject.put("games_id", gameData.getId());
        String downloadsPath = PathUtils.getExtDownloadsPath();
        // The file name comes from the game name. A name holding separators or ".." segments could
        // resolve outside Downloads, and the check below drops such a download without notice.
        String filePath = downloadsPath + "/" + gameData.getName() + ".apk";
        if (!isInsideFolder(new File(downloadsPath), new File(filePath))) {
            return;
        }
        // The download URL becomes the task key that isRowOf compares with each row's android_url.
        Aria.download(this)
                .load(gameData.getAndroid_url())
                .setExtendField(jsonObject.toString())
                .setFilePath(filePath, true)
                .create();
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator stops a sibling such as "/Download2/x.apk" from passing as
            // inside "/Download".
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // If a canonical path cannot be resolved, the file counts as outside and the download
            // is skipped.
            return false;
        }
    }

    /**
     * Aria callbacks run this same loop: every matching game row gets the task's current entity,
     * and the adapter redraws its state.
     */
    void onPre(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }
        }
    }

    /** A game row whose download is this task (goods rows have no game and no task). */
    private static boolean isRowOf(SearchMultipleEntity entity, DownloadTask task) {
        return entity.getGameData() != null && entity.getGameData().getAndroid_url().equals(task.getKey());
    }

    void onWait(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }
        }
    }

    void taskStart(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }
        }
    }

    void taskResume(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }
        }
    }

    void taskStop(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }

        }
    }

    void taskCancel(DownloadTask task) {

    }

    /**
     * Only this callback checks that a task and its entity exist before updating rows.
     */
    void taskFail(DownloadTask task) {
        if (task != null && task.getEntity() != null) {
            for (SearchMultipleEntity entity : mList) {
                if (isRowOf(entity, task)) {
                    entity.getGameData().setEntity(task.getEntity());
                    mAdapter.updateState(entity);
                }
            }
        }
    }

    void taskComplete(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                mAdapter.updateState(entity);
            }
        }
        // Runs after the rows are updated, once per completed task.
        commitDownload(task);
    }

    private void commitDownload(DownloadTask task) {
        // Reads back the JSON that downloadGame stored, to get the games_id for the record
        // request.
        JSONObject jsonObject = JSON.parseObject(task.getDownloadEntity().getStr());
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.925g1.com/index/person/record"))
                .tag(this)
                .params("games_id", jsonObject.getIntValue("games_id"))
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    void taskRunning(DownloadTask task) {
        for (SearchMultipleEntity entity : mList) {
            if (isRowOf(entity, task)) {
                entity.getGameData().setEntity(task.getEntity());
                // Running events are frequent, so only progress is pushed instead of a full state
                // redraw.
                mAdapter.setProgress(entity);
            }
        }
    }

    @Override
    protected void initData() {
        SoftKeyboardUtils.setEditTextState(mEtSearch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.tv_label:
                // Picking an entry only changes the label text; the numeric type is worked out
                // when a search starts.
                new MenuPopup.Builder(this)
                        .setList(getString(R.string.all), getString(R.string.phone_game))
                        .setListener((MenuPopup.OnListener<String>) (popupWindow, position, text) -> mTvLabel.setText(text))
                        .showAsDropDown(v);
                break;
            case R.id.tv_search:
                String labelText = mTvLabel.getText().toString();
                // Maps the label to a type; a label matching none of the cases keeps the previous
                // type.
                switch (labelText) {
                    case "手游":
                        type = 2;
                        break;
                    case "商品":
                        type = 3;
                        break;
                    case "全部":
                        type = 1;
                        break;
                }
                String s = mEtSearch.getText().toString();
                // Empty input starts no request.
                if (!TextUtils.isEmpty(s)) {
                    search(s, type);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled and consumed; other actions fall through to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String labelText = mTvLabel.getText().toString();
            switch (labelText) {
                case "手游":
                    type = 2;
                    break;
                case "商品":
                    type = 3;
                    break;
                case "全部":
                    type = 1;
                    break;
            }
            userInput = mEtSearch.getText().toString();
            if (!TextUtils.isEmpty(userInput)) {
                search(userInput, type);
            }
            return true;
        }
        return false;

    }

    private void search(String userInput, int type) {
        // Closes the keyboard and shows the loading dialog; both the success and error paths hide
        // the dialog again.
        SoftKeyboardUtils.hideSoftKeyboard(this);
        mEtSearch.clearFocus();
        showDialog();
        OkGo.<BaseResponse<SearchModel>>post(BaseURLHelper.convertURL("https://app.925g1.com/index/home/search"))
                .tag(this)
                .params("keywords", userInput)
                .params("type", type)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<SearchModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<SearchModel>> response) {
                        // Old rows are cleared first, then games are added before goods, which
                        // fixes the row order.
                        mAdapter.clear();
                        hideDialog();
                        SearchModel data = response.body().data;
                        List<SearchModel.GameDataBean> game_data = data.getGame_data();
                        if (game_data != null && game_data.size() > 0) {
                            for (SearchModel.GameDataBean gameDataBean : game_data) {
                                mAdapter.addDownloadEntity(new SearchMultipleEntity(SearchMultipleEntity.GAME, gameDataBean));
                            }
                        }
                        List<SearchModel.GoodsDataBean> good_data = data.getGood_data();
                        if (good_data != null && good_data.size() > 0) {
                            for (SearchModel.GoodsDataBean goodsDataBean : good_data) {
                                mAdapter.addDownloadEntity(new SearchMultipleEntity(SearchMultipleEntity.GOODS, goodsDataBean));
                            }
                        }
                        // No results: the list is hidden, the stub is inflated once, and it shows
                        // the no-result image with the retry button hidden.
                        if (mList.isEmpty()) {
                            mRecyclerView.setVisibility(View.GONE);
                            if (!isInflated) {
                                mInflate = mEmptyView.inflate();
                            }
                            ImageView imageView = mInflate.findViewById(R.id.iv_img);
                            AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
                            textView.setVisibility(View.GONE);
                            imageView.setImageResource(R.mipmap.empty_no_search);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }
                        // One full refresh after the whole batch of rows is added.
                        mAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Response<BaseResponse<SearchModel>> response) {
                        hideDialog();
                        // A failed request reuses the same stub, but with the no-network image and
                        // a visible retry button.
                        mRecyclerView.setVisibility(View.GONE);
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView imageView = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
                        textView.setText("重新加载");
                        textView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.mipmap.empty_no_net);
                        mEmptyView.setVisibility(View.VISIBLE);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // These are search's own parameters, so a retry repeats the same
                                // keywords and type even if the field or label has changed since.
                                search(userInput, type);
                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // API 21 and above lets a shared-element exit transition play before the activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            // Only the first grant result is checked; if it is granted, the download resumes for
            // the game stored in mBean.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadGame(mBean);
            } else {
                toast(getString(R.string.picture_jurisdiction));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }
}
