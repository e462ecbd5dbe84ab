/*
 * Shows the first-run guide as three swipeable pages and opens MainActivity once the user taps the
 * last page or swipes left past it. initView builds the pages and adapter, then installs one touch
 * listener on both the pager and the last page. That listener reads currentPage, which the
 * page-change listener keeps up to date. initData asks for READ_PHONE_STATE and, once it is
 * granted now or later, posts the device IMEI and install channel to the device statistics
 * endpoint.
 */
package com.g925.ui.activity.guide;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.permission.PermissionChecker;
import com.welralia.util.phone.PhoneUtils;
import com.welralia.util.screen.AppGlobals;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.meituan.android.walle.WalleChannelReader;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseUIActivity {
    private ViewPager mViewPager;
    private BasePageAdapter mPageAdapter;
    private List<View> mPageList = new ArrayList<>();
    private TextView  tv_guide_skip;

    private int currentPage;
    private View view1;
    private View view2;
    private View view3;
    private View view4;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_layout;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.mViewPager);
        view1 = View.inflate(this,R.layout.layout_pager_guide_1,null);
        view2 = View.inflate(this,R.layout.layout_pager_guide_2,null);
        view3 = View.inflate(this,R.layout.layout_pager_guide_3,null);
        mPageList.add(view1);
        mPageList.add(view2);
        mPageList.add(view3);

        // Tapping the last page leaves the guide at once, and finish keeps the guide out of the
        // back stack.
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MainActivity.class);
                finish();
            }
        });

        // With the limit at the page count every page stays attached, so the adapter never has to
        // re-add a destroyed view while swiping.
        mViewPager.setOffscreenPageLimit(mPageList.size());
        mPageAdapter = new BasePageAdapter(mPageList);
        mViewPager.setAdapter(mPageAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Read by the touch listener to tell whether the last page is showing.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Also set on the last page's view: being clickable, it takes the ACTION_DOWN, and the
        // pager's own listener sees only the rest of the swipe once the pager takes it over.
        View.OnTouchListener leaveOnSwipe = new View.OnTouchListener() {
            float startX;
            float endX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        //获取屏幕宽度
                        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point point = new Point();
                        manager.getDefaultDisplay().getSize(point);
                        int pixels = point.x;//手机屏幕的宽度

                        // Leaves only on the last page, and only when the finger moved left by
                        // more than a fifth of the screen width. Example: width 1080 gives 216
                        // after integer division; startX 900 and endX 600 give 300, which passes.
                        if ((mPageList.size() - 1 == currentPage) && ((startX - endX) > (pixels / 5))) {
                            //跳转到主界面
                            startActivity(MainActivity.class);
                            finish();
                        }
                        break;
                }
                // Returning false leaves the event to the pager or view, so paging and the last
                // page's click still work.
                return false;
            }
        };
        mViewPager.setOnTouchListener(leaveOnSwipe);
        view3.setOnTouchListener(leaveOnSwipe);
    }

    @Override
    protected void initData() {
        if (!PermissionChecker.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)){
            PermissionChecker.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},2020);
        }else {
            addDevice();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pager adapter over views built up front. instantiateItem adds the stored view itself and
     * returns it as the key, and isViewFromObject compares by identity.
     */
    class BasePageAdapter extends PagerAdapter{

        private List<View> mList;

        public BasePageAdapter(List<View> mList){
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial sends nothing, and the guide still works without it.
        if (requestCode == 2020){
            if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
                addDevice();
            }
        }
    }

    /**
     * The response body is ignored, so the result of this report has no effect on the guide.
     */
    private void addDevice(){
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/transport/devicestatistics"))
                .tag(this)
                .params("device_number", PhoneUtils.getIMEI(this))
                .params("channel", WalleChannelReader.getChannel(AppGlobals.getApplication()))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }
}
