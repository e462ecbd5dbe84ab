/*
 * Shows one group text, either its introduction or its rules, with the screen title and the text
 * passed in by the caller. The "Owner" and "Admin" roles get an edit button that opens the editor
 * for the same title and group. When the editor returns RESULT_OK with non-empty text under the
 * content key, the shown text is replaced with it.
 */
package com.g925.ui.fragment.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.g925.R;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;

public class GroupNoticeActivity extends BaseUIActivity {

    /**
     * The value under this key is a display string used as the screen title, and it is passed on
     * to the editor so it knows which text is being edited.
     */
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String USER_ROLE = "UserRole";
    public static final String GROUP_ID = "group_id";

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_content)
    AppCompatTextView mTvContent;
    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;

    private String type = "";
    private String content = "";
    private String userRole = "";
    private String groupId = "";

    public static void startActivity(Activity activity, String type, String content, String userRole, String groupId) {
        Intent intent = new Intent(activity, GroupNoticeActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(CONTENT, content);
        intent.putExtra(USER_ROLE, userRole);
        intent.putExtra(GROUP_ID, groupId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();

        // Each extra replaces its empty default, and it becomes null if the caller left it out.
        type = getIntent().getStringExtra(TYPE);
        content = getIntent().getStringExtra(CONTENT);
        userRole = getIntent().getStringExtra(USER_ROLE);
        groupId = getIntent().getStringExtra(GROUP_ID);

        mTvTitle.setText(type);
        mTvContent.setText(content);

        // Only "Owner" and "Admin" see the edit button; any other role, or a missing one, hides
        // it.
        if ("Owner".equals(userRole) || "Admin".equals(userRole)) {
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            mTvEdit.setVisibility(View.GONE);
        }

        setOnClickListener(R.id.iv_back, R.id.tv_edit);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                GroupNoticeEditActivity.startActivity(this, type, groupId);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == GroupNoticeEditActivity.REQUEST_CODE) {
            // Read under the same CONTENT key this screen is launched with; the local variable
            // hides the field, so only the view changes.
            String content = data.getStringExtra(CONTENT);
            // An empty or missing result keeps the text that was shown before.
            if (!TextUtils.isEmpty(content)) {
                mTvContent.setText(content);
            }
        }
    }
}
