/*
 * Starts with the widest ranges the game allows, with both minimums left at 0.
 */
package com.jallevo.educatednumbers;

/**
 * The filter ranges chosen for a game: sum and odd count, each from min to max.
 */
public class FilterState {
    public final GameState state;
    public int minSum;
    public int maxSum;
    public int minOdd;
    public int maxOdd;

    public FilterState(GameState state) {
        this.state = state;
        // The largest sum assumes every main number is at maxNumber; 5 numbers up to 39 give 195.
        maxSum = state.config.maxNumber * state.config.mainNumbersCount;
        maxOdd = state.config.mainNumbersCount;
    }
}
