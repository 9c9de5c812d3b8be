package com.pelvavex.Object;

/**
 * One item of the hair sticker list: the sticker's "file://" path and whether it is the tapped one.
 */
public class HairModel {
    public String Hair;
    public boolean isSelected;

    public HairModel(String path, boolean isSelected) {
        this.Hair = path;
        this.isSelected = isSelected;
    }
}
