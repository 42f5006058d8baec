package com.badlogic.gdx;

/** libGDX's ApplicationListener under an obfuscated name (hands on to the served gdx library). */
public interface b_2 extends ApplicationListener {
}
