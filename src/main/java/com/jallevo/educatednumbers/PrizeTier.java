/*
 * One prize tier: its name and the exact counts of main and bonus matches it needs.
 */
package com.jallevo.educatednumbers;

/**
 * A prize tier: how many main numbers and bonus numbers a column must match.
 */
public class PrizeTier {
    public String name;
    public int matchedNumbers;
    public int matchedBonus;
}
