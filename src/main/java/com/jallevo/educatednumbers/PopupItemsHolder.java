/*
 * Lets a popup hand its list items to the object that keeps them.
 */
package com.jallevo.educatednumbers;

import java.util.ArrayList;

/**
 * Keeps the items a popup lists.
 */
public interface PopupItemsHolder {
    ArrayList<PopupItem> getItems();

    void setItems(ArrayList<PopupItem> items);
}
