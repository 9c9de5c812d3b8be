/*
 * Cap rows for StickerAdapter: each row's image is loaded from CapModel.Cap, and
 * CapModel.isSelected decides whether it is highlighted.
 */
package com.pelvavex.adapter;

import android.content.Context;

import com.pelvavex.Object.CapModel;

public class CapAdapter extends StickerAdapter<CapModel> {

    public CapAdapter(Context context) {
        super(context);
    }

    @Override
    protected String pathOf(CapModel item) {
        return item.Cap;
    }

    @Override
    protected boolean isSelected(CapModel item) {
        return item.isSelected;
    }
}
