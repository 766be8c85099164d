/*
 * Reads from a MasterConnector's ring of segments: a UTF-8 line up to a known newline index, and
 * the longest matching option from an Options trie. selectPrefix walks the segment byte arrays
 * directly without consuming anything. It follows next links until it arrives back at head, which
 * marks the end of buffered data.
 */
package io.buffer;

import streams.MasterConnector;
import streams.Options;
import streams.Segment;

import text.Charsets;

import java.io.EOFException;

public abstract class BufferUtils {
    /**
     * Indexed by a value from 0 to 15 to get that nibble's lowercase hex digit as a byte.
     */
    public static final byte[] HEX_DIGITS = ("0123456789abcdef").getBytes(Charsets.UTF_8);

    /**
     * Reads a line ending at the given newline index and drops the line terminator,
     * including a preceding carriage return.
     */
    public static final String readUtf8Line(MasterConnector mc, long newline) throws EOFException {
        // This guard keeps getByte from reading index -1 when the line is empty. Example: for
        // "ab\r\n" the newline is at 3 and byte 2 is 13, so "ab" is returned and both terminator
        // bytes are skipped.
        if (newline > 0) {
            long beforeNewline = newline - 1;
            if (mc.getByte(beforeNewline) == 13) {
                String line = mc.readString(beforeNewline, Charsets.UTF_8);
                mc.skip(2L);
                return line;
            }
        }
        String line = mc.readString(newline, Charsets.UTF_8);
        mc.skip(1L);
        return line;
    }

    /**
     * Walks the options trie over the buffered segments. Returns the index of the matched option,
     * -1 if none matches, or -2 if more bytes are needed and selectTruncated is set.
     */
    public static final int selectPrefix(MasterConnector mc, Options options, boolean selectTruncated) {
        Segment head = mc.head;
        // With no buffered bytes at all, the only possible result is a truncated match.
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        // Each trie node starts with a pair: scanOrSelect, then the option index ending at this
        // node or -1. A negative value -n means n literal bytes followed by one next step; a
        // positive n means n candidate bytes followed by n next steps. A next step of 0 or more is
        // a finished option; a negative one is minus the index of the next node.
        int[] trie = options.trie;
        Segment segment = head;
        // Tracks the last option whose full prefix has matched; it is returned when a later byte
        // fails.
        int prefixIndex = -1;
        int trieIndex = 0;
        navigate: while (true) {
            int scanOrSelect = trie[trieIndex];
            int possiblePrefixIndex = trie[trieIndex + 1];
            trieIndex += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            // The buffer ran out exactly at a node: that node's option index was just recorded,
            // and the loop exits to the truncation check.
            if (segment == null) {
                break;
            }
            int nextPos;
            int nextStep;
            if (scanOrSelect < 0) {
                // A run of bytes that must all match
                int trieLimit = trieIndex + (scanOrSelect * -1);
                while (true) {
                    nextPos = pos + 1;
                    int currentByte = data[pos] & 0xff;
                    int nextTrieIndex = trieIndex + 1;
                    // Example: trie {-2, -1, 97, 98, 0} over "ab" matches both bytes and returns
                    // step 0; over "ax" it returns -1 here.
                    if (currentByte != trie[trieIndex]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTrieIndex == trieLimit;
                    if (nextPos == limit) {
                        segment = segment.next;
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Wrapping back to head means there is no more data. Mid-run this is a
                        // truncated match; at the run's end it is treated as in the select case.
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigate;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTrieIndex];
                        break;
                    }
                    pos = nextPos;
                    trieIndex = nextTrieIndex;
                }
            } else {
                // One of several choices for the next byte
                nextPos = pos + 1;
                int currentByte = data[pos] & 0xff;
                int selectLimit = trieIndex + scanOrSelect;
                while (true) {
                    if (trieIndex == selectLimit) {
                        return prefixIndex;
                    }
                    if (currentByte == trie[trieIndex]) {
                        nextStep = trie[trieIndex + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            if (nextStep >= 0) {
                return nextStep;
            }
            // A negative step is negated to get the next node's index.
            trieIndex = -nextStep;
            pos = nextPos;
        }
        // Reached only when the data runs out. -2 asks for more bytes; otherwise the longest
        // option matched so far is returned.
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }
}
