package talvarix.internal;

import java.util.concurrent.atomic.AtomicInteger;

import sdk.SdkMark;

/**
 * A thread-safe sequence of ids for sessions and requests; each call gives the next one.
 */
@SdkMark(code = 58)
public final class IdGenerator {
    private final AtomicInteger counter = new AtomicInteger(0);

    public int next() {
        return counter.incrementAndGet();
    }

    public int nextRequestId() {
        return next();
    }

    public int getOffset() {
        return next();
    }

    /** A rolling one-byte tag. */
    @SdkMark(code = 58)
    public static final class Builder {
        private final AtomicInteger counter = new AtomicInteger(0);

        public byte getTag() {
            return (byte) counter.incrementAndGet();
        }
    }
}
