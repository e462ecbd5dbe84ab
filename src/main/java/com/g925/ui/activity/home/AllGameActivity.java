/*
 * Shows game categories as a vertical tab strip, with a game-list fragment behind each tab.
 * initView styles the bars, sets the title and starts one GET request. The callback fills
 * mNavInfoBeans, and onFinish turns it into two parallel lists, mList for tab names and
 * mFragmentList for fragments, before handing both to the tab layout. MyPagerAdapter reads mList
 * for its count and titles, so the lists must be filled before setupWithFragment runs. Tapping the
 * back icon closes the screen, and tapping the search bar opens the search screen.
 */
package com.g925.ui.activity.home;

import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.fragment.GameListFragment;
import com.g925.ui.activity.search.SearchActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.AllGameModel;
import com.welralia.net.model.BaseResponse;
import com.welralia.ui.tablayout.VerticalTabLayout;
import com.welralia.ui.tablayout.adapter.TabAdapter;
import com.welralia.ui.tablayout.widget.ITabView;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class AllGameActivity extends BaseUIActivity {

    @BindView(R.id.ll_search)
    LinearLayout mLlSearch;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tabLayout)
    VerticalTabLayout mTabLayout;

    /**
     * Holds the tab names; index i matches the fragment at index i of mFragmentList and the
     * category at index i of mNavInfoBeans.
     */
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Holds the categories from the server, appended in onSuccess and read in onFinish.
     */
    private  ArrayList<AllGameModel.NavInfoBean> mNavInfoBeans = new ArrayList<>() ;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void initView() {
        // Gives the status bar dark icons and uses R.id.view as its spacer, and makes the
        // navigation bar white.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true,0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mTvTitle.setText(getResources().getString(R.string.all_game));
        // This is the only call of the request, so the lists are filled once per activity.
        getTabName();
        setOnClickListener(R.id.iv_back,R.id.ll_search);
    }


    /**
     * Loads the category list and builds the tabs from it; the tag ties the request to this
     * activity.
     */
    private void getTabName(){
        OkGo.<BaseResponse<AllGameModel>>get(BaseURLHelper.convertURL("https://api.example/index/home/allgames"))
                .tag(this)
                .execute(new JsonCallback<BaseResponse<AllGameModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<AllGameModel>> response) {
                        mNavInfoBeans.addAll(response.body().data.getNav_info());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        for (AllGameModel.NavInfoBean bean:mNavInfoBeans){
                            mList.add(bean.getName());
                            // Each fragment gets its category's nav id, so the server's category
                            // order decides the tab order.
                            mFragmentList.add(GameListFragment.newInstance(bean.getNav_id()));
                        }
                        mTabLayout.setIndicatorGravity(Gravity.LEFT);
                        mTabLayout.setTabHeight(PixUtils.dp2px(44));
                        mTabLayout.setupWithFragment(getSupportFragmentManager(),R.id.frame_layout,mFragmentList,new MyPagerAdapter());
                    }
                });
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_search:
                Intent intent = new Intent(this, SearchActivity.class);
                // Scene transitions need API 21 or higher; older devices get a plain start.
                if (Build.VERSION.SDK_INT > 20) {
                    // mLlSearch is the shared element under the name "search", and is matched with
                    // a view that has the same transition name in the search screen.
                    ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),mLlSearch, "search").toBundle());
                } else {
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_game_layout;
    }


    /**
     * Supplies tab titles and placeholder pages; the page count and the titles both come from
     * mList.
     */
    private class MyPagerAdapter extends PagerAdapter implements TabAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ITabView.TabBadge getBadge(int position) {
            return null;
        }

        @Override
        public ITabView.TabIcon getIcon(int position) {
            return null;
        }

        @Override
        public ITabView.TabTitle getTitle(int position) {
            return new ITabView.TabTitle.Builder()
                    .setContent(mList.get(position))
                    .setTextColor(0xFFF65D29, 0xFF858685)
                    .setTextSize(14)
                    .build();
        }

        @Override
        public int getBackground(int position) {
            return -1;
        }

        /**
         * Each page is the view itself, so an identity comparison finds it.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a centred grey TextView that holds the tab name; destroyItem removes
            // the same view.
            TextView view = new TextView(AllGameActivity.this);
            view.setTextColor(ContextCompat.getColor(AllGameActivity.this,R.color.gray_858685));
            view.setGravity(Gravity.CENTER);
            view.setText(mList.get(position));
            view.setTextSize(14);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
