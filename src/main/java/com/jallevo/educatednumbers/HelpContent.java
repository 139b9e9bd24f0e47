/*
 * Holds help sections, each a title and a text that callers fill in.
 */
package com.jallevo.educatednumbers;

/**
 * The app's help texts.
 */
public class HelpContent {
    /** A part of the help: its title and text. */
    public static class Section {
        public String title;
        /**
         * Shown in the help popup after the general help text, with a blank line between them.
         */
        public String text;
    }
}
