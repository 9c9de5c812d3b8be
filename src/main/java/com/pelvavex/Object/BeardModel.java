package com.pelvavex.Object;

/**
 * One item of the beard sticker list: the sticker's "file://" path and whether it is the tapped one.
 */
public class BeardModel {
    public String Beard;
    public boolean isSelected;

    public BeardModel(String path, boolean isSelected) {
        this.Beard = path;
        this.isSelected = isSelected;
    }
}
