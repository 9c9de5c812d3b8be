package com.pelvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.R;

import java.util.ArrayList;

/**
 * Row list of one sticker category. Each row shows the item's "file://" image and a highlighted
 * background when the item is the selected one. The five category adapters differ only in how
 * they read path and selection from their model.
 */
public abstract class StickerAdapter<T> extends BaseAdapter {
    private Context context;
    private ArrayList<T> items = new ArrayList<>();

    public StickerAdapter(Context context) {
        this.context = context;
    }

    protected abstract String pathOf(T item);

    protected abstract boolean isSelected(T item);

    public void addAll(ArrayList<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);
        }
        T item = items.get(position);
        ImageView img_sticker = convertView.findViewById(R.id.img_sticker);
        ImageLoader.getInstance().displayImage(pathOf(item), img_sticker);
        convertView.setBackgroundColor(isSelected(item) ? context.getResources().getColor(R.color.sticker_selected) : Color.TRANSPARENT);
        return convertView;
    }
}
