/*
 * Checks that AsyncResultHolder.get waits up to the given milliseconds for a value set on another
 * thread, returns the given default on timeout, and keeps only the first value set.
 */
package qualerix.service.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsyncResultHolderTest {

    @Test
    public void valueSetOnAnotherThreadIsReturned() {
        AsyncResultHolder<String> holder = new AsyncResultHolder<>();
        new Thread(() -> holder.set("ready")).start();
        assertEquals("ready", holder.get("timeout", 5000));
    }

    @Test
    public void defaultOnTimeoutAndOnlyFirstSetCounts() {
        AsyncResultHolder<Integer> holder = new AsyncResultHolder<>();
        // Nothing has been set yet, so get waits 10 ms and returns the default -1.
        assertEquals(Integer.valueOf(-1), holder.get(-1, 10));
        holder.set(1);
        holder.set(2);
        // set(2) after set(1) is ignored, so 1 comes back.
        assertEquals(Integer.valueOf(1), holder.get(-1, 10));
    }
}
