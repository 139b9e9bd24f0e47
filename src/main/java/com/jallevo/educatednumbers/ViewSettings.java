package com.jallevo.educatednumbers;

/**
 * How the host shows popups.
 */
public class ViewSettings {
}
