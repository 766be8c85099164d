/*
 * Keeps a fixed-size ring of values shared between coroutines, where readIndex equal to writeIndex
 * means nothing is unread. write stores a value and, if the ring would fill, drops the oldest one;
 * read takes one unread value or returns null, and readAll drains every unread value in order. One
 * Mutex guards both indices.
 */
package com.caltelio.aio.model

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FrameBuffer<T>(
    bufferSize: Int,
    private val defaultValue: T,
) {
    /**
     * Every slot starts as defaultValue, and the unchecked cast lets a generic array be built.
     */
    @Suppress("UNCHECKED_CAST")
    private val buffer = Array<Any>(bufferSize) { defaultValue as Any } as Array<T>
    private var readIndex: Int = 0
    private var writeIndex: Int = 0
    private val mutex: Mutex = Mutex()

    suspend fun getCurrentBufferIndex(): Int = mutex.withLock {
        readIndex
    }

    suspend fun read(): T? {
        mutex.lock()
        try {
            if (readIndex != writeIndex) {
                val data = buffer[readIndex]
                readIndex = (readIndex + 1) % buffer.size
                return data
            }
            return null
        } finally {
            mutex.unlock()
        }
    }

    suspend fun readAll(): List<T> {
        val data = mutableListOf<T>()
        mutex.lock()
        try {
            while (readIndex != writeIndex) {
                data.add(buffer[readIndex])
                readIndex = (readIndex + 1) % buffer.size
            }
            return data
        } finally {
            mutex.unlock()
        }
    }

    suspend fun write(data: T) {
        mutex.lock()
        try {
            buffer[writeIndex] = data
            writeIndex = (writeIndex + 1) % buffer.size
            // Buffer full: drop the oldest entry
            if (writeIndex == readIndex) {
                // With size 3, writing a, b and c moves readIndex to 1, so only b and c stay
                // unread; at most bufferSize - 1 values are ever unread.
                readIndex = (readIndex + 1) % buffer.size
            }
        } finally {
            mutex.unlock()
        }
    }
}
