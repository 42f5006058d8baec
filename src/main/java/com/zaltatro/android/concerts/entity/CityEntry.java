package com.zaltatro.android.concerts.entity;

/**
 * One row of the concert city list: a city, or the header of the letter that the cities below it
 * start with.
 */
public class CityEntry {

    private final String name;
    private final char letter;
    private final boolean header;

    public CityEntry(String name, char letter, boolean header) {
        this.name = name;
        this.letter = letter;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public char getLetter() {
        return letter;
    }

    public boolean isHeader() {
        return header;
    }
}
