/*
 * Turns a list of care entities into a multi-type list whose first row is the top recommendation
 * and whose other rows are recommendation groups. It registers one provider for each of the two
 * view types.
 */
package com.g925.ui.fragment.home.care.adapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.g925.ui.fragment.home.care.entity.CareRecommendProvider;
import com.g925.ui.fragment.home.care.entity.CareTopRecommendProvider;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class CareFragmentAdapter extends BaseProviderMultiAdapter<CareMultiEntity> {

    public CareFragmentAdapter(List<CareMultiEntity> data) {
        super(data);
        addItemProvider(new CareTopRecommendProvider());
        addItemProvider(new CareRecommendProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends CareMultiEntity> data, int position) {
        // The type depends on the position alone, not on the entity. With 3 entities, row 0 uses
        // the top provider and rows 1 and 2 use the recommend provider.
        if (position == 0) {
            return CareMultiEntity.CARE_TOP_RECOMMEND;
        } else {
            return CareMultiEntity.CARE_RECOMMEND;
        }
    }
}
