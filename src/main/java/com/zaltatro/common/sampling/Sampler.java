package com.zaltatro.common.sampling;

/** Decides whether what is reported under a key is to be sent (sampled) on this device. */
public interface Sampler {
    boolean shouldSample(String key);
}
