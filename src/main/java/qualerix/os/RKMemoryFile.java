package qualerix.os;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Java wrapper for a shared memory file that is mapped into this process. Every mapped size is the
 * power-of-two payload plus a 128-byte head managed by native code.
 */
public class RKMemoryFile {
    /**
     * Flag defination
     * default is FIFO.
     */
    public static final int FLAG_USE_FIFO = 0;
    /**
     * memory layout like this: MemoryHead
     */
    public static final int FLAG_USE_MEMORY_BLOCK = 1;

    private static String TAG = "MemoryFile";

    static {
        System.loadLibrary("rkmemoryfile");
    }

    // 在创建的时候就需要指定flag
    private int mFlag;
    private int mLength;
    private FileDescriptor mFD;
    private int mAddress;
    private boolean mAllowPurging = false;

    public static final int RK_MEMORY_FILE_HEAD_SIZE = 128;


    // from sys/mman.h
    private static final int PROT_READ = 0x1;
    private static final int PROT_WRITE = 0x2;

    /**
     * Tests for an exact power of two with cap & (cap-1). For example, 64 gives true and 96 gives
     * false. Zero is rejected explicitly because 0 & -1 is 0.
     */
    private boolean isPowerOf2(int cap) {
        if (cap == 0) {
            return false;
        }
        return (cap & (cap - 1)) == 0;
    }

    /**
     * Rounds up to the next power of two by smearing the highest bit downward. For example,
     * 100-1=99 becomes 127 after the shifts, and 127+1 = 128. An exact power maps to itself.
     */
    public static int nextToPowerOf2(int cap) {
        cap--;
        cap |= cap >> 1;
        cap |= cap >> 2;
        cap |= cap >> 4;
        cap |= cap >> 8;
        cap |= cap >> 16;
        return cap + 1;
    }

    public RKMemoryFile(String name, int length, int flag) throws IOException {
        if (flag != FLAG_USE_FIFO && flag != FLAG_USE_MEMORY_BLOCK) {
            throw new IOException("invalid flag with " + flag);
        }
        if (length <= 0) {
            throw new IOException("bad length with 0!");
        }
        // A length that is not a power of two is rounded up rather than rejected. For example, 100
        // becomes a payload of 128, and mLength = 128 + 128 = 256.
        if (!isPowerOf2(length)) {
            Log.w(TAG, "length is not @ power of 2, set to " + nextToPowerOf2(length));
            this.mLength = nextToPowerOf2(length) + RK_MEMORY_FILE_HEAD_SIZE;
        } else {
            this.mLength = length + RK_MEMORY_FILE_HEAD_SIZE;
        }
        this.mFlag = flag;
        mFD = rk_native_open(name, mLength);
        if (mLength > 0) {
            mAddress = rk_native_mmap(mFD, mLength, PROT_READ | PROT_WRITE);
            // init the memory file.
            rk_native_init_head(mAddress, mLength, mFlag);
        } else {
            rk_native_close(mFD);
            mAddress = 0;
            this.mLength = 0;
        }
    }

    /**
     * memory file will valid fd. check and length.
     * @param fd file descriptor of an existing memory file.
     * @param length file length, must be the power of 2.
     */
    public RKMemoryFile(FileDescriptor fd, int length) throws IOException {
        if (length <= 0) {
            throw new IOException("bad length");
        }
        if (!isPowerOf2(length)) {
            throw new IOException("length is not the power of 2!");
        }
        if (!fd.valid()) {
            throw new IOException("fd not valid!");
        }
        mFD = fd;
        // The expected total includes the head. It must equal the length stored in the head, or
        // the mapping is undone.
        mLength = length + RK_MEMORY_FILE_HEAD_SIZE;
        if (mLength > 0) {
            mAddress = rk_native_mmap(mFD, mLength, PROT_READ | PROT_WRITE);
            // check the memory file is valid or not.
            int len = rk_native_valid_length(mAddress);
            if (len != mLength) {
                rk_native_munmap(mAddress, mLength);
                rk_native_close(mFD);
                mLength = 0;
                mAddress = 0;
                throw new IOException("length is not the same!");
            }
            // The mode comes from the shared head, not from the caller. An unknown flag undoes the
            // mapping and fails.
            mFlag = rk_native_valid_flag(mAddress);
            if (mFlag != FLAG_USE_FIFO && mFlag != FLAG_USE_MEMORY_BLOCK) {
                rk_native_munmap(mAddress, len);
                rk_native_close(mFD);
                mLength = 0;
                mAddress = 0;
                throw new IOException("flag is not right!");
            }
        } else {
            mAddress = 0;
            mLength = 0;
        }
    }

    /**
     * Returns true if the MemoryFile has been deactivated.
     * @return Has the memory file been deactivated?
     */
    private boolean isDeactivated() {
        // mAddress being 0 marks the unmapped state, and deactivate sets it back to 0 after a
        // successful unmap.
        return mAddress == 0;
    }

    /**
     * Returns true if the MemoryFile has been closed.
     * @return Has the memory file been closed?
     */
    private boolean isClosed() {
        return !mFD.valid();
    }

    /**
     * Close the memory file. If there are no other open references to it.
     * its backing storage will be destroyed.
     */
    public void close() {
        deactivate();
        if (!isClosed()) {
            rk_native_close(mFD);
        }
    }

    /**
     * Unmaps the memory file from the process's memory space, but does not close it.
     * After doing this, {@link #close} still needs to be called.
     */
    void deactivate() {
        // If munmap throws, mAddress keeps its value, so the file still counts as mapped and a
        // later call will retry.
        if (!isDeactivated()) {
            try {
                rk_native_munmap(mAddress, mLength);
                mAddress  = 0;
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    @Override
    protected void finalize() {
        if (!isClosed()) {
            Log.e(TAG, "MemoryFile.finalize() called while ashmem still open");
            close();
        }
    }

    /**
     * Gets the size of the memory file.
     * @return The size of the memory file in bytes.
     */
    public int length() {
        return this.mLength;
    }

    /**
     * Used to enable or disable purging of the memory file for the process.
     * If purging is enabled, the operating system may take the memory file away at any time
     * The default is disabled.
     * @param allowPurging True if purging should be allowed.
     * @return Previous value of allowPurging.
     */
    public boolean allowPurging(boolean allowPurging) throws IOException {
        // The check-and-update of mAllowPurging is done under the lock, so concurrent callers pin
        // or unpin only once per change.
        synchronized (this) {
            boolean oldResult = mAllowPurging;
            if (oldResult != allowPurging) {
                rk_native_pin(mFD, !allowPurging);
                mAllowPurging = allowPurging;
            }
            return oldResult;
        }
    }

    /**
     * Gets whether purging is allowed for the memory file.
     * @return True if purging is allowed.
     */
    public boolean isPurgingAllowed() {
        return mAllowPurging;
    }

    /**
     * Gets the contents of th memory file.
     * @param buffer The buffer to read the data into
     * @param offset The offset withing the memory file to start reading.
     * @param bufferOffset The offset withing the buffer to start writing.
     * @param count The number of bytes to read
     * @return The number of bytes read.
     */
    public int readBytes(byte[] buffer, int offset, int bufferOffset, int count)
            throws IOException {
        if (isDeactivated()) {
            throw new IOException("Can't read from deactivated memory file.");
        }
        // These are bounds against the whole mapped length. The next check narrows the range
        // further to exclude the head's share.
        if (bufferOffset < 0 || bufferOffset > buffer.length || count < 0 || count > buffer.length - bufferOffset || offset < 0
                || offset > mLength || count > mLength - offset) {
            throw new IndexOutOfBoundsException();
        }
        // Only mLength - 128 bytes are addressable. For example, with mLength 256, offset 100 and
        // count 50 pass the first check but fail this one, because 100 + 50 > 128.
        if (offset > mLength - RK_MEMORY_FILE_HEAD_SIZE || count > mLength - RK_MEMORY_FILE_HEAD_SIZE - offset) {
            throw new IndexOutOfBoundsException();
        }
        return rk_native_read(mFD, mAddress, buffer, offset, bufferOffset, count, mAllowPurging);
    }

    /**
     * Write bytes from {@code buffer }, starting at {@code srcOffset},
     * to this memory file, starting at {@code destOffset}, and continuing for
     * {@code count} bytes.
     * @param buffer The {@code byte} array to write bytes to this memory file from.
     * @param srcOffset The initial position within {@code buffer} to read from.
     * @param destOffset The {@code mAddress} offset in this memory file where the write starts.
     * @param count The number of bytes to write.
     */
    public void writeBytes(byte[] buffer, int srcOffset, int destOffset, int count) throws IOException {
        if (isDeactivated()) {
            throw new IOException("Can't write to deactivated memory file.");
        }
        if (srcOffset < 0 || srcOffset > buffer.length || count < 0 || count > buffer.length - srcOffset ||
                destOffset < 0 || destOffset > mLength || count > mLength - destOffset) {
            throw new IndexOutOfBoundsException();
        }
        // Same payload limit as readBytes, so a write can never reach past mLength - 128.
        if (destOffset > mLength - RK_MEMORY_FILE_HEAD_SIZE || count > mLength - RK_MEMORY_FILE_HEAD_SIZE - destOffset) {
            throw new IndexOutOfBoundsException();
        }
        rk_native_write(mFD, mAddress, buffer, srcOffset, destOffset, count, mAllowPurging);

    }

    /**
     * get payload of the memory file.
     * @return filled length
     * @throws IOException
     */
    public int getPayloadSize() throws IOException {
        // In FIFO mode the payload is read without the head lock. In memory-block mode it is read
        // under the lock.
        if (mFlag == FLAG_USE_FIFO) {
            return rk_native_get_payload(mAddress);
        } else if (mFlag == FLAG_USE_MEMORY_BLOCK) {
            rk_native_lock_head(mAddress);
            try {
                return rk_native_get_payload(mAddress);
            } finally {
                rk_native_unlock_head(mAddress);
            }
        } else { // do not support
            return 0;
        }
    }

    /**
     * can only called when memory file is under MemoryBlock mode!
     * set payload size, indicates how much datas are filled into memory file.
     * @param size pakcet size, or payload size.
     */
    public void setPayloadSize(int size) throws IOException {
        // Only memory-block mode lets the caller set the payload size.
        if (mFlag != FLAG_USE_MEMORY_BLOCK) {
            throw new IOException("can only be called when memory file is MemoryBlock");
        }
        rk_native_lock_head(mAddress);
        try {
            rk_native_set_payload(mAddress, size);
        } finally {
            rk_native_unlock_head(mAddress);
        }
    }

    /**
     * lock the memory block to get the payload size and make sure the memory block will
     * not changed..
     *
     * @throws IOException
     */
    public void lock() throws IOException {
        // lock and unlock must be called in pairs. lock leaves the head locked until unlock is
        // called.
        if (mFlag != FLAG_USE_MEMORY_BLOCK) {
            throw new IOException("cannot use lock without MEMORY_BLOCK");
        }
        rk_native_lock_head(mAddress);
    }

    /**
     * unlock after using the lock.
     *
     * @throws IOException
     */
    public void unlock() throws IOException {
        if (mFlag != FLAG_USE_MEMORY_BLOCK) {
            throw new IOException("cannot use lock without MEMORY_BLOCK");
        }
        rk_native_unlock_head(mAddress);
    }

    /**
     * get the file descriptor to tranfer between processes。
     * @return FileDescriptor of the memory file.
     */
    public FileDescriptor getFileDescriptor() throws IOException {
        return mFD;
    }

    private static native FileDescriptor rk_native_open(String name, int length) throws IOException;
    private static native void rk_native_munmap(int addr, int length) throws IOException;
    private static native int rk_native_mmap(FileDescriptor fd, int length, int mode) throws IOException;
    private static native void rk_native_pin(FileDescriptor fd, boolean pin) throws IOException;
    private static native int rk_native_read(FileDescriptor fd, int addr,
                                             byte[] buffer, int srcOffset, int destOffset,
                                             int count, boolean unPinned) throws IOException;
    private static native void rk_native_write(FileDescriptor fd, int addr, byte[] buffer,
                                               int srcOffset, int destOffset, int count, boolean unPinned) throws IOException;
    private static native void rk_native_close(FileDescriptor fd);

    private static native void rk_native_init_head(int addr, int length, int flag)
                throws IOException;
    private static native int rk_native_get_payload(int addr) throws IOException;
    private static native void rk_native_set_payload(int addr, int payload) throws IOException;
    private static native void rk_native_lock_head(int addr) throws IOException;
    private static native void rk_native_unlock_head(int addr) throws IOException;
    private static native int rk_native_valid_length(int addr);
    private static native int rk_native_valid_flag(int addr);
}
