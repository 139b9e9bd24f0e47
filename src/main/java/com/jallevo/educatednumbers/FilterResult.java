/*
 * Carries the ranges that FilterUtils computes; depth counts how many draws went into them.
 */
package com.jallevo.educatednumbers;

/**
 * The ranges of the last draws: the sums of their main numbers and their counts of odd numbers.
 */
public class FilterResult {
    public int depth;
    public int minSum;
    public int maxSum;
    public int minOdd;
    public int maxOdd;
}
