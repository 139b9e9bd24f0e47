/*
 * One line of text that a popup lists and its holder keeps.
 */
package com.jallevo.educatednumbers;

/**
 * A line of a popup's list.
 */
public class PopupItem {
    public String text;
}
