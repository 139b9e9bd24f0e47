package com.jallevo.educatednumbers;

/**
 * The app's help texts.
 */
public class HelpContent {
    public static class Section {
    }
}
