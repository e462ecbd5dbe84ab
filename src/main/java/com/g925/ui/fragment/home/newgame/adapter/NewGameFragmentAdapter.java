/*
 * Supplies the rows of a multi-type list in which every position reports the CARE_RECOMMEND type,
 * so all rows go to the provider registered for that type, and the constructor registers a
 * CareRecommendProvider.
 */
package com.g925.ui.fragment.home.newgame.adapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.g925.ui.fragment.home.care.entity.CareRecommendProvider;

import java.util.List;

public class NewGameFragmentAdapter extends BaseProviderMultiAdapter<CareMultiEntity> {

    public NewGameFragmentAdapter(List<CareMultiEntity> data) {
        super(data);
        addItemProvider(new CareRecommendProvider());
    }

    @Override
    protected int getItemType(List<? extends CareMultiEntity> data, int position) {
        // Both the data and the position are ignored, so even a mixed list maps each row to this
        // one type.
        return CareMultiEntity.CARE_RECOMMEND;
    }
}
