package com.pelvavex.Object;

/**
 * One item of the goggles sticker list: the sticker's "file://" path and whether it is the tapped one.
 */
public class GogglesModel {
    public String Goggles;
    public boolean isSelected;

    public GogglesModel(String path, boolean isSelected) {
        this.Goggles = path;
        this.isSelected = isSelected;
    }
}
