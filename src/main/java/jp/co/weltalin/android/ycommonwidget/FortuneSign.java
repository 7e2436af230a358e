package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import java.util.ArrayList;

public final class FortuneSign {

    private String text;

    private int iconRes;

    public static ArrayList<FortuneSign> createAll(Context context) {
        ArrayList<FortuneSign> menuItems = new ArrayList<FortuneSign>();
        FortuneSign menuItem = null;
        for (int i = 0; i < 12; i++) {
            menuItem = FortuneSign.create(context, i);
            menuItems.add(menuItem);
        }

        return menuItems;
    }

    public static FortuneSign create(Context context, int position) {
        FortuneSign menuItem = new FortuneSign();
        switch (position) {
            case 0:
                menuItem.iconRes = DrawableIds.icon1;
                menuItem.text = context.getString(StringIds.string1);
                break;
            case 1:
                menuItem.iconRes = DrawableIds.icon2;
                menuItem.text = context.getString(StringIds.string2);
                break;
            case 2:
                menuItem.iconRes = DrawableIds.icon3;
                menuItem.text = context.getString(StringIds.string3);
                break;
            case 3:
                menuItem.iconRes = DrawableIds.icon4;
                menuItem.text = context.getString(StringIds.string4);
                break;
            case 4:
                menuItem.iconRes = DrawableIds.icon5;
                menuItem.text = context.getString(StringIds.string5);
                break;
            case 5:
                menuItem.iconRes = DrawableIds.icon6;
                menuItem.text = context.getString(StringIds.string6);
                break;
            case 6:
                menuItem.iconRes = DrawableIds.icon7;
                menuItem.text = context.getString(StringIds.string7);
                break;
            case 7:
                menuItem.iconRes = DrawableIds.icon8;
                menuItem.text = context.getString(StringIds.string8);
                break;
            case 8:
                menuItem.iconRes = DrawableIds.icon9;
                menuItem.text = context.getString(StringIds.string9);
                break;
            case 9:
                menuItem.iconRes = DrawableIds.icon10;
                menuItem.text = context.getString(StringIds.string10);
                break;
            case 10:
                menuItem.iconRes = DrawableIds.icon11;
                menuItem.text = context.getString(StringIds.string11);
                break;
            case 11:
                menuItem.iconRes = DrawableIds.icon12;
                menuItem.text = context.getString(StringIds.string12);
                break;
            default:
                menuItem = null;
                break;
        }

        return menuItem;
    }

    public final String getText() {
        return text;
    }

    public final int getIconRes() {
        return iconRes;
    }

}
