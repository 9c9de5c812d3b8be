/*
 * Beard rows for StickerAdapter: each row's image is loaded from BeardModel.Beard, and
 * BeardModel.isSelected decides whether it is highlighted.
 */
package com.pelvavex.adapter;

import android.content.Context;

import com.pelvavex.Object.BeardModel;

public class BeardAdapter extends StickerAdapter<BeardModel> {

    public BeardAdapter(Context context) {
        super(context);
    }

    @Override
    protected String pathOf(BeardModel item) {
        return item.Beard;
    }

    @Override
    protected boolean isSelected(BeardModel item) {
        return item.isSelected;
    }
}
