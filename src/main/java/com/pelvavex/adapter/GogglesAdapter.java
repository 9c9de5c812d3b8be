/*
 * Goggles rows for StickerAdapter: each row's image is loaded from GogglesModel.Goggles, and
 * GogglesModel.isSelected decides whether it is highlighted.
 */
package com.pelvavex.adapter;

import android.content.Context;

import com.pelvavex.Object.GogglesModel;

public class GogglesAdapter extends StickerAdapter<GogglesModel> {

    public GogglesAdapter(Context context) {
        super(context);
    }

    @Override
    protected String pathOf(GogglesModel item) {
        return item.Goggles;
    }

    @Override
    protected boolean isSelected(GogglesModel item) {
        return item.isSelected;
    }
}
