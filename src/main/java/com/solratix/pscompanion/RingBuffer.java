package com.solratix.pscompanion;

import com.solratix.util.L;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed-size byte ring. writeBytesAvail alone tells empty (== bufferSize) from full (== 0),
 * because readPtr == writePtr in both cases.
 */
public class RingBuffer {

    private static final String TAG = "RingBuffer";

    int readPtr;
    int writePtr;
    int bufferSize;
    int writeBytesAvail;

    ByteBuffer byteBuffer;

    public RingBuffer(int size) {

        // Init buffer
        bufferSize = size;
        byteBuffer = ByteBuffer.allocate(bufferSize);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        readPtr = 0;
        writePtr = 0;
        writeBytesAvail = bufferSize;
    }

    /**
     * Returns how many bytes were stored: 0 for null input, sz <= 0 or a full buffer, and fewer
     * than sz when space runs short. Bytes that do not fit are not kept.
     */
    public int writeBuffer(byte[] src, int sz) {

        int copySize = 0;

        // Get inputs pointers
        int size = sz;

        // Check null pointer or zero size
        if (src != null && size > 0) {
            // Check buffer not full (no available space to write)
            if (writeBytesAvail != 0) {
                // Check insufficient space to write all bytes so first save max that can fit
                if (size > writeBytesAvail) {
                    size = writeBytesAvail;
                }
                try {
                    // Check for buffer wrap around
                    if (size > bufferSize - writePtr) {

                        // Part at end of buffer
                        int midpoint = bufferSize - writePtr;
                        ((Buffer) byteBuffer).position(writePtr);
                        byteBuffer.put(src, 0, midpoint);
                        // Part at front of buffer
                        ((Buffer) byteBuffer).position(0);
                        byteBuffer.put(src, midpoint, size - midpoint);
                    } else {
                        // Simple copy of all bytes in write location to end of buffer
                        ((Buffer) byteBuffer).position(writePtr);
                        byteBuffer.put(src, 0, size);
                    }
                } catch (Exception e) {

                    L.d(TAG, "DispatcherThread Exception = " + e + "[" + e.getMessage() + "]");
                } finally {
                    // In finally, so the pointers advance by size even if a put threw.
                    writePtr = (writePtr + size) % bufferSize;
                    writeBytesAvail -= size;
                    copySize = size;
                }
            }
        }

        // Return total size of bytes copied
        return copySize;
    }

    /**
     * Returns null when sz <= 0 or the buffer is empty. The copy is wrapped with ByteBuffer's
     * default big-endian order, not the ring's little-endian order.
     */
    public ByteBuffer readBuffer(int sz) {

        ByteBuffer readBuf = null;

        // Get output pointers
        byte[] readData = null;
        int size = sz;

        // Check zero size and buffer not empty (full available space to write)
        if (size > 0 && writeBytesAvail != bufferSize) {

            // Can only read total remaining data in buffer
            int readBytesAvail = bufferSize - writeBytesAvail;
            // Check do not overflow amount available in buffer to read
            if (size > readBytesAvail) {
                size = readBytesAvail;
            }
            try {
                readData = new byte[size];

                // Check for buffer wrap around
                if (size > bufferSize - readPtr) {

                    // Part at end of buffer
                    int midpoint = bufferSize - readPtr;
                    ((Buffer) byteBuffer).position(readPtr);
                    byteBuffer.get(readData, 0, midpoint);
                    // Part at front of buffer
                    ((Buffer) byteBuffer).position(0);
                    byteBuffer.get(readData, midpoint, size - midpoint);
                } else {
                    // Simple copy of all bytes from read location
                    ((Buffer) byteBuffer).position(readPtr);
                    byteBuffer.get(readData, 0, size);
                }
                readBuf = ByteBuffer.wrap(readData);
            } catch (Exception e) {

                L.d(TAG, "DispatcherThread Exception = " + e + "[" + e.getMessage() + "]");
            } finally {
                // Advances in finally, like writeBuffer, so the bytes count as consumed even if a
                // get threw.
                readPtr = (readPtr + size) % bufferSize;
                writeBytesAvail += size;
            }
        }
        return readBuf;
    }

    /**
     * Peeks a little-endian int at readPtr without consuming it, wrapping around the end like the
     * reads do. Callers should check getReadAvail() >= 4 first.
     */
    public int readIntNoModify() {

        int data = 0;
        for (int i = 3; i >= 0; i--) {
            data = (data << 8) | (byteBuffer.get((readPtr + i) % bufferSize) & 0xFF);
        }
        ((Buffer) byteBuffer).position(readPtr);
        return data;
    }

    public int getWriteAvail() {
        return writeBytesAvail;
    }

    public int getReadAvail() {
        return bufferSize - writeBytesAvail;
    }

    /**
     * Only resets the indices; the old bytes stay in the array and are overwritten by later
     * writes.
     */
    void clear() {

        readPtr = 0;
        writePtr = 0;
        writeBytesAvail = bufferSize;
    }
}
