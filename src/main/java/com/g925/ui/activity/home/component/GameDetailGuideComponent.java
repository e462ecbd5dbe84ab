/*
 * Gives the guide-view library its overlay: an inflated image layout plus fixed anchor,
 * fit-position and offset values (-60, -45) that place it relative to the highlighted target.
 */
package com.g925.ui.activity.home.component;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.binioter.guideview.Component;
import com.g925.R;

public class GameDetailGuideComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return (AppCompatImageView) inflater.inflate(R.layout.first_to_detail_guide_layout, null);
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return -60;
    }

    @Override
    public int getYOffset() {
        return -45;
    }
}
