/*
 * Checks RKMemoryFile. A block-backed file asked for 100 bytes reports 256. Bytes and a payload
 * size written through one instance can be read through a second one mapped from the same
 * descriptor, and a read past that mapping throws. Closing the mapping invalidates the descriptor.
 * A second test shows that lock lets its holder read and write while another thread's payload read
 * waits until unlock. A third shows an unknown flag refused at construction, and a FIFO-backed
 * file refusing payload changes, locking and remapping.
 */
package qualerix.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class RKMemoryFileTest {

    @Test
    public void bytesAndPayloadCrossToAFileMappedFromTheDescriptor() throws IOException {
        RKMemoryFile file = new RKMemoryFile("shared", 100, RKMemoryFile.FLAG_USE_MEMORY_BLOCK);
        assertEquals(256, file.length());
        byte[] hello = "hello robot".getBytes(StandardCharsets.UTF_8);
        // The arguments are buffer, source offset 0, file offset 5 and count. readBytes below
        // mirrors this with file offset 5 and buffer offset 0.
        file.writeBytes(hello, 0, 5, hello.length);
        file.setPayloadSize(hello.length);

        FileDescriptor fd = file.getFileDescriptor();
        // Maps 128 bytes, less than the file's 256. The later read at offset 124 for 8 bytes ends
        // at 132, past the mapping, so it has to throw.
        RKMemoryFile mapped = new RKMemoryFile(fd, 128);
        byte[] read = new byte[hello.length];
        assertEquals(hello.length, mapped.readBytes(read, 5, 0, hello.length));
        assertArrayEquals(hello, read);
        assertEquals(hello.length, mapped.getPayloadSize());
        mapped.lock();
        mapped.unlock();
        assertThrows(IndexOutOfBoundsException.class, () -> mapped.readBytes(new byte[8], 124, 0, 8));

        mapped.close();
        // Closing the mapping is expected to close the shared descriptor as well.
        assertFalse(fd.valid());
    }

    @Test
    public void lockLetsItsOwnThreadThroughAndHoldsOthersUntilUnlock() throws Exception {
        RKMemoryFile file = new RKMemoryFile("locked", 32, RKMemoryFile.FLAG_USE_MEMORY_BLOCK);
        file.setPayloadSize(21);
        // A thread stuck on the native lock can't be interrupted, so the steps run on their own
        // daemon thread and the test gives up on them after a timeout.
        FutureTask<Integer> steps = new FutureTask<>(() -> {
            file.lock();
            // The lock holder can still read and write the payload size.
            assertEquals(21, file.getPayloadSize());
            file.setPayloadSize(22);
            FutureTask<Integer> other = new FutureTask<>(file::getPayloadSize);
            startDaemon(other);
            // No result within 300 ms shows the other thread is held by the lock. The timed get
            // leaves that task running.
            assertThrows(TimeoutException.class, () -> other.get(300, TimeUnit.MILLISECONDS));
            file.unlock();
            // After unlock, the held read finishes and sees 22, the value set under the lock.
            return other.get();
        });
        startDaemon(steps);
        // The 10-second limit makes a lock that never releases fail the test instead of hanging
        // it.
        assertEquals(22, (int) steps.get(10, TimeUnit.SECONDS));
    }

    private static void startDaemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void wrongLengthBadFlagAndFifoPayloadAreRefused() throws IOException {
        // Flag 7 is neither of the two named flags.
        assertThrows(IOException.class, () -> new RKMemoryFile("bad", 64, 7));
        RKMemoryFile fifo = new RKMemoryFile("fifo", 64, RKMemoryFile.FLAG_USE_FIFO);
        // A FIFO file reports a payload size of 0.
        assertEquals(0, fifo.getPayloadSize());
        assertThrows(IOException.class, () -> fifo.setPayloadSize(1));
        assertThrows(IOException.class, fifo::lock);
        assertThrows(IOException.class, () -> new RKMemoryFile(fifo.getFileDescriptor(), 32));
    }
}
