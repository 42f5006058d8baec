package com.bumptech.glide;

/** Stand-in for Glide 3.7.0's {@link Priority} under its obfuscated name; {@link #real} is the real value. */
public enum j {
    IMMEDIATE(Priority.IMMEDIATE), HIGH(Priority.HIGH), NORMAL(Priority.NORMAL), LOW(Priority.LOW);

    public final Priority real;

    j(Priority real) {
        this.real = real;
    }
}
