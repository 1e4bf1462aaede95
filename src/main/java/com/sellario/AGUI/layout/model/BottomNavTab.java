package com.sellario.AGUI.layout.model;

/**
 * One tab of AGUIBottomNavLayout: its name and the icons shown when it is not and when it is
 * selected.
 */
public class BottomNavTab {
    private String name;
    private int unselectedIconRes;
    private int selectedIconRes;

    public BottomNavTab(String name, int unselectedIconRes, int selectedIconRes) {
        this.name = name;
        this.unselectedIconRes = unselectedIconRes;
        this.selectedIconRes = selectedIconRes;
    }

    public String getName() {
        return name;
    }

    public int getUnselectedIconRes() {
        return unselectedIconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }
}
