/*
 * Mustache rows for StickerAdapter: each row's image is loaded from MustacheModel.Mustache, and
 * MustacheModel.isSelected decides whether it is highlighted.
 */
package com.pelvavex.adapter;

import android.content.Context;

import com.pelvavex.Object.MustacheModel;

public class MustacheAdapter extends StickerAdapter<MustacheModel> {

    public MustacheAdapter(Context context) {
        super(context);
    }

    @Override
    protected String pathOf(MustacheModel item) {
        return item.Mustache;
    }

    @Override
    protected boolean isSelected(MustacheModel item) {
        return item.isSelected;
    }
}
