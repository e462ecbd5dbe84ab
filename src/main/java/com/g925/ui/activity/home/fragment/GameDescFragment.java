/*
 * Shows the details of one game from a GameDetailModel passed to newInstance as a serializable
 * argument: size, type label, version, two HTML descriptions and a horizontal strip of
 * screenshots. initView reads the model and fills the text views, and initData turns the model's
 * image field into the strip's items. initData reads mData, so it needs initView to have run
 * first. Tapping a screenshot opens ImageActivity over the whole set at that picture.
 */
package com.g925.ui.activity.home.fragment;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.home.adapter.GameDetailPhotoAdapter;
import com.g925.ui.activity.home.adapter.entity.GameDetailMultipleEntity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.photo.ImageActivity;
import com.welralia.base.BaseFragment;
import com.welralia.net.model.GameDetailModel;

import java.util.ArrayList;
import java.util.List;

public class GameDescFragment extends BaseFragment<GameDetailActivity> {

    private static final String DATA = "data";

    @BindView(R.id.tv_size)
    AppCompatTextView mTvSize;
    @BindView(R.id.tv_type)
    AppCompatTextView mTvType;
    @BindView(R.id.tv_version)
    AppCompatTextView mTvVersion;
    @BindView(R.id.expandable_desc_text)
    AppCompatTextView mExpandableDescText;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_new_version_desc)
    AppCompatTextView mTvNewVersionDesc;

    private GameDetailModel mData;

    private GameDetailPhotoAdapter mPhotoAdapter;
    private List<GameDetailMultipleEntity> mPhotoList = new ArrayList<>();

    public GameDescFragment() {
        //required
    }

    public static GameDescFragment newInstance(GameDetailModel data) {
        Bundle args = new Bundle();
        args.putSerializable(DATA, data);
        GameDescFragment fragment = new GameDescFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_desc_layout;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            mData = (GameDetailModel) getArguments().getSerializable(DATA);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mPhotoAdapter = new GameDetailPhotoAdapter(mPhotoList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mPhotoAdapter);

        mTvSize.setText(mData.getSize());
        // Codes 1 to 4 each pick a string resource; any other code leaves mTvType with its layout
        // text.
        switch (mData.getType()) {
            case "1":
                mTvType.setText(getResources().getString(R.string.network_game));
                break;
            case "2":
                mTvType.setText(getResources().getString(R.string.stand_alone));
                break;
            case "3":
                mTvType.setText(getResources().getString(R.string.h5));
                break;
            case "4":
                mTvType.setText(getResources().getString(R.string.tools));
                break;
        }

        mTvVersion.setText(mData.getVersion());

        // Both descriptions arrive as HTML and go through Html.fromHtml, so their tags become
        // styling instead of showing as text.
        mTvNewVersionDesc.setText(Html.fromHtml(mData.getSoftware_desc()));
        mExpandableDescText.setText(Html.fromHtml(mData.getGame_desc()));

        mPhotoAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<GameDetailMultipleEntity> data = (List<GameDetailMultipleEntity>) adapter.getData();
            // Only items of type 1 open a viewer, and initData creates every item with type 1.
            if (1 == data.get(position).getItemType()) {

                // When the URL is in photoUrls the viewer gets the whole list and this picture's
                // index, so the user can swipe between screenshots; otherwise it opens this image
                // alone. With duplicate URLs, indexOf picks the first.
                if (photoUrls.contains(data.get(position).getImageUrl())){
                    ImageActivity.start(getContext(),photoUrls,photoUrls.indexOf(data.get(position).getImageUrl()));
                }else {
                    ImageActivity.start(getContext(), data.get(position).getImageUrl());
                }

            }
        });
    }

    /**
     * Holds the same non-empty URLs as mPhotoList in the same order, so a URL's index here matches
     * its position in the strip.
     */
    ArrayList<String> photoUrls = new ArrayList<>();
    
    @Override
    protected void initData() {
        // The screenshot field is a comma-separated list of URLs. split drops trailing empty
        // segments, so "a,b," gives two photos; an empty field gives one empty segment, skipped.
        String[] photos = mData.getIntro_images().split(",");

        for (int i = 0; i < photos.length; i++) {
            if (photos[i].isEmpty()) {
                continue;
            }
            mPhotoList.add(new GameDetailMultipleEntity(1, photos[i]));
            photoUrls.add(photos[i]);
        }
        mPhotoAdapter.notifyDataSetChanged();
        
    }
}
