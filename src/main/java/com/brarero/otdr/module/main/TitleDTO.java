package com.brarero.otdr.module.main;

/** One menu row: icon drawable, title string and the screen it opens. */
public class TitleDTO {
    public int icon;
    public int title;
    public Class activity;

    public TitleDTO(int icon, int title, Class activity) {
        this.icon = icon;
        this.title = title;
        this.activity = activity;
    }
}
