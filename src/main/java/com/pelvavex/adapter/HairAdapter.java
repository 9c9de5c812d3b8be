/*
 * Hair rows for StickerAdapter: each row's image is loaded from HairModel.Hair, and
 * HairModel.isSelected decides whether it is highlighted.
 */
package com.pelvavex.adapter;

import android.content.Context;

import com.pelvavex.Object.HairModel;

public class HairAdapter extends StickerAdapter<HairModel> {

    public HairAdapter(Context context) {
        super(context);
    }

    @Override
    protected String pathOf(HairModel item) {
        return item.Hair;
    }

    @Override
    protected boolean isSelected(HairModel item) {
        return item.isSelected;
    }
}
