/*
 * Lets DrawList keep its Content on the hosting screen, ask that screen to reload the draws, and
 * report a tapped draw's month or year.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

/**
 * The screen that hosts a draw list.
 */
public interface DrawListHost {
    DrawList.Content getContent();

    void setContent(DrawList.Content content);

    void loadDraws();

    void onPeriodSelected(Map<Integer, String> headerImages, String month, String year, String selectedItemText,
                          String selectedTime, boolean monthly);
}
