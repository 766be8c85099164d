/*
 * LZMA decompression core: decodeBlock reads bits from the RangeDecoder under adaptive probability
 * tables and writes literals and back-reference copies into the OutWindow until the window's limit
 * is reached. state records the kinds of recent packets and selects which probability row is used,
 * and repDistances keeps the last four match distances for rep matches. The length and literal
 * decoders are built around this instance, and reset initializes every table, so construction must
 * finish before decodeBlock runs. A pending copy recorded on the window is written first at the
 * start of each call.
 */
package compress.lzma;

import app.sonar.binding.MultiTypeHolder;

import app.ui2.LiteralDecoder;

import coding.LenDecoder;
import common.DecodeException;
import common.IntHolder;
import range.RangeDecoder;
import window.OutWindow;

/**
 * LZMA 解码器，负责从输入流解码 LZMA 压缩数据
 */
public final class LzmaDecoder {
    public final OutWindow outWindow;
    public final RangeDecoder rangeDecoder;
    /**
     * Values run from 0 to 11; values below 7 follow a literal, and both the literal path and the
     * match updates branch on that threshold.
     */
    public final IntHolder state = new IntHolder(2, (byte) 0); // LZMA 状态机，保存解码状态转换
    public final LiteralDecoder literalDecoder; // 字面量解码器

    public final LenDecoder lenDecoder; // 长度解码器
    public final LenDecoder repLenDecoder; // 重复匹配长度解码器
    /**
     * rep0 is the distance copyMatch uses; a new match shifts all four down, and a rep match moves
     * the chosen entry to the front.
     */
    public final int[] repDistances = new int[4]; // 上四次重复距离

    // 以下是各类概率数组，用于 LZMA 算法的各种位编码
    public final short[][] isMatch = new short[12][16]; // 是否为匹配的概率
    public final short[] isRep = new short[12]; // 是否为重复的概率
    public final short[] isRepG0 = new short[12]; // 重复 G0 的概率
    public final short[] isRepG1 = new short[12]; // 重复 G1 的概率
    public final short[] isRepG2 = new short[12]; // 重复 G2 的概率
    public final short[][] isRep0Long = new short[12][16]; // 是否为长度为 1 的重复配对概率
    /**
     * One 64-entry tree per length class: lengths 2 to 4 use rows 0 to 2, and length 5 and longer
     * share row 3.
     */
    public final short[][] posSlot = new short[4][64]; // 位置槽的概率
    /**
     * Reverse bit trees for posSlot 4 to 13, sized 2 to the number of direct bits. For example,
     * slot 7 has 2 bits over base 12, covering distance values 12 to 15.
     */
    public final short[][] posSpecial = new short[][]{ // 特殊位置概率
            new short[2],
            new short[2],
            new short[4],
            new short[4],
            new short[8],
            new short[8],
            new short[16],
            new short[16],
            new short[32],
            new short[32],
    };
    /**
     * Reverse tree for the low 4 bits of distances whose posSlot is 14 or more.
     */
    public final short[] alignBits = new short[16]; // 对齐位
    /**
     * With pb = 2 the mask is 3, so posState is the low two bits of the output position; pb above
     * 4 would index past the 16 columns.
     */
    public final int posMask; // 位置状态掩码
    /**
     * 构造函数，初始化解码器状态
     *
     * @param outWindow    输出滑动窗口
     * @param rangeDecoder 范围解码器
     * @param lc           上下文位数
     * @param lp           字面量位数
     * @param pb           位置位数
     */
    public LzmaDecoder(OutWindow outWindow, RangeDecoder rangeDecoder, int lc, int lp, int pb) {
        this.posMask = (1 << pb) - 1; // 初始化位置状态掩码
        // Length and literal decoders are created before reset because reset initializes their
        // tables through these fields.
        this.lenDecoder = new LenDecoder(this);
        this.repLenDecoder = new LenDecoder(this);
        this.outWindow = outWindow;
        this.rangeDecoder = rangeDecoder;
        this.literalDecoder = new LiteralDecoder(this, lc, lp); // 创建字面量解码器
        reset(); // 重置解码器状态
    }

    /**
     * 解码一个数据块
     *
     * @throws DecodeException 解码出错时抛出
     */
    public void decodeBlock() throws DecodeException {
        // 先将 pending 数据输出
        if (this.outWindow.pendingLen > 0) {
            this.outWindow.copyMatch(this.outWindow.pendingDist, this.outWindow.pendingLen);
        }

        // The loop ends only when pos reaches limit, and the range decoder is normalized once
        // before returning.
        while (this.outWindow.pos < this.outWindow.limit) {
            int posState = this.outWindow.pos & this.posMask; // 计算当前位置状态
            if (this.rangeDecoder.decodeBit(this.isMatch[this.state.value], posState) == 0) { // 如果不是匹配
                // 解码字面量：由前一字节和当前位置选出概率表
                OutWindow literalWindow = ((LzmaDecoder) this.literalDecoder.decoder).outWindow;
                int literalPos = literalWindow.pos;
                int prevIndex = literalPos - 1;
                // At position 0 the previous byte wraps to the last buffer slot, bufSize - 1.
                if (literalPos <= 0) {
                    prevIndex += literalWindow.bufSize;
                }
                int prevByte = literalWindow.buf[prevIndex] & 0xff;
                int lc = this.literalDecoder.lc;
                // The index joins the top lc bits of the previous byte with the low position bits.
                // With lc = 3 and literalPosMask = 0, a previous byte 0xE5 gives 0xE5 >> 5 = 7.
                int coderIndex = (prevByte >> 8 - lc) + ((literalPos & this.literalDecoder.literalPosMask) << lc);
                MultiTypeHolder coder = ((MultiTypeHolder[]) this.literalDecoder.coders)[coderIndex];
                short[] probs = (short[]) coder.primary;
                LzmaDecoder coderOwner = (LzmaDecoder) ((LiteralDecoder) coder.secondary).decoder;
                OutWindow coderWindow = coderOwner.outWindow;
                RangeDecoder coderRange = coderOwner.rangeDecoder;
                IntHolder literalState = coderOwner.state;
                int symbol = 1;
                // Below state 7 the byte is read as a plain 8-bit tree; symbol starts at 1 and
                // ends between 256 and 511, and the byte cast keeps the low 8 bits.
                if (literalState.value < 7) {
                    do {
                        symbol = symbol << 1 | coderRange.decodeBit(probs, symbol);
                    } while (symbol < 256);
                } else {
                    // 以 rep0 处的字节作为匹配字节参与解码
                    int rep0 = coderOwner.repDistances[0];
                    int windowPos = coderWindow.pos;
                    // The match byte lies rep0 + 1 before pos and wraps by bufSize when rep0 is
                    // not less than pos.
                    int matchIndex = windowPos - rep0 - 1;
                    if (rep0 >= windowPos) {
                        matchIndex += coderWindow.bufSize;
                    }
                    int matchByte = coderWindow.buf[matchIndex] & 0xff;
                    symbol = 1;
                    int offset = 256;
                    do {
                        matchByte <<= 1;
                        int matchBit = matchByte & offset;
                        int bit = coderRange.decodeBit(probs, offset + matchBit + symbol);
                        symbol = symbol << 1 | bit;
                        // offset stays 256 while decoded bits agree with the match byte and drops
                        // to 0 at the first mismatch, after which only the plain part of the table
                        // is used.
                        offset &= ~matchBit ^ 0 - bit;
                    } while (symbol < 256);
                }
                int writePos = coderWindow.pos;
                coderWindow.pos = writePos + 1;
                coderWindow.buf[writePos] = (byte) symbol;
                // full holds the highest written position and only grows.
                if (coderWindow.full < writePos + 1) {
                    coderWindow.full = writePos + 1;
                }
                // Example: state 2 becomes 0, state 8 becomes 5, and state 11 also becomes 5.
                literalState.value = literalState.value <= 3 ? 0 : literalState.value <= 9 ? literalState.value - 3 : literalState.value - 6; // 更新状态
            } else { // 如果是匹配
                int len;
                if (this.rangeDecoder.decodeBit(this.isRep, this.state.value) == 0) { // 如果不是重复
                    // A new match sets state 7 after a literal and 10 otherwise; the shift drops
                    // the oldest distance.
                    this.state.value = this.state.value < 7 ? 7 : 10; // 更新状态
                    this.repDistances[3] = this.repDistances[2]; // 更新重复距离
                    this.repDistances[2] = this.repDistances[1];
                    this.repDistances[1] = this.repDistances[0];

                    // 解码匹配长度
                    len = this.lenDecoder.decode(posState);
                    // len must be at least 2 here, otherwise the row index goes negative.
                    int posSlot = this.rangeDecoder.decodeBitTree(this.posSlot[len < 6 ? len - 2 : 3]); // 解码位置槽
                    if (posSlot >= 4) {  // 如果 posSlot >= 4，需要解码更多位
                        int numDirectBits = (posSlot >> 1) - 1; // 计算直接位数

                        // Example: posSlot 9 gives 3 direct bits and base (2|1)<<3 = 24, and the 3
                        // bits from posSpecial[5] then add 0 to 7.
                        this.repDistances[0] = (2 | posSlot & 1) << numDirectBits; // 计算重复距离

                        if (posSlot < 14) { // 特殊位置 (posSlot >= 4 && posSlot < 14)
                            // 按逆序位树解码特殊位置
                            short[] probs = this.posSpecial[posSlot - 4];
                            int index = 1;
                            int result = 0;
                            int bitIndex = 0;
                            do {
                                int bit = this.rangeDecoder.decodeBit(probs, index);
                                index = index << 1 | bit;
                                result |= bit << bitIndex;
                                bitIndex++;
                            } while (index < probs.length);
                            this.repDistances[0] |= result;
                        } else { // 通用位置 (posSlot >= 14)
                            // 解码直接位
                            int directCount = numDirectBits - 4;
                            int direct = 0;
                            do {
                                this.rangeDecoder.normalize();
                                int halfRange = this.rangeDecoder.range >>> 1;
                                this.rangeDecoder.range = halfRange;
                                int code = this.rangeDecoder.code;
                                int below = code - halfRange >>> 31;
                                this.rangeDecoder.code = code - (halfRange & below - 1);
                                direct = direct << 1 | 1 - below;
                            } while (--directCount != 0);
                            this.repDistances[0] |= direct << 4;
                            // 按逆序位树解码对齐位
                            short[] probs = this.alignBits;
                            int index = 1;
                            int result = 0;
                            int bitIndex = 0;
                            do {
                                int bit = this.rangeDecoder.decodeBit(probs, index);
                                index = index << 1 | bit;
                                result |= bit << bitIndex;
                                bitIndex++;
                            } while (index < probs.length);
                            this.repDistances[0] |= result;
                        }
                    } else {
                        // For slots 0 to 3 the slot number is the distance value itself.
                        this.repDistances[0] = posSlot; // posSlot < 4 时，直接使用 posSlot
                    }
                } else { // 处理重复的情况
                    if (this.rangeDecoder.decodeBit(this.isRepG0, this.state.value) == 0) { // 如果是 G0
                        // A short rep copies one byte at rep0 and sets state 9 after a literal,
                        // otherwise 11.
                        if (this.rangeDecoder.decodeBit(this.isRep0Long[this.state.value], posState) == 0) { // 如果是长度为 1 的重复匹配
                            this.state.value = this.state.value < 7 ? 9 : 11; // 更新状态
                            len = 1; // 设置重复匹配长度为 1
                        } else { // 否则，长度解码
                            this.state.value = this.state.value < 7 ? 8 : 11; // 更新状态
                            len = this.repLenDecoder.decode(posState); // 解码重复匹配长度
                        }
                    } else {  // 否则，G1 或 G2
                        // Choosing rep1, rep2 or rep3 moves that entry to the front and shifts the
                        // earlier ones back one place, so choosing rep2 turns (a, b, c, d) into
                        // (c, a, b, d).
                        int distance;
                        if (this.rangeDecoder.decodeBit(this.isRepG1, this.state.value) == 0) { // 如果是 G1
                            distance = this.repDistances[1];
                        } else {  // 处理 G2 或 G3
                            if (this.rangeDecoder.decodeBit(this.isRepG2, this.state.value) == 0) { // 如果是 G2
                                distance = this.repDistances[2];
                            } else { // 否则，G3
                                distance = this.repDistances[3];
                                this.repDistances[3] = this.repDistances[2];
                            }
                            this.repDistances[2] = this.repDistances[1];
                        }
                        this.repDistances[1] = this.repDistances[0];
                        this.repDistances[0] = distance;
                        this.state.value = this.state.value < 7 ? 8 : 11;// 更新状态
                        len = this.repLenDecoder.decode(posState); // 解码重复匹配长度

                    }
                }
                // New and rep matches both end here with rep0 already set to the distance to copy
                // from.
                this.outWindow.copyMatch(this.repDistances[0], len); // 复制匹配数据
            }
        }
        this.rangeDecoder.normalize(); // 规范化范围解码器
    }

    /**
     * 重置解码器状态
     */
    public void reset() {
        this.repDistances[0] = this.repDistances[1] = this.repDistances[2] = this.repDistances[3] = 0; // 重置重复距离
        this.state.value = 0; // 重置状态机
        // Every table is returned to the starting value set by initProbs, so after reset the
        // decoder keeps no adaptation from earlier input.
        for (int i = 0; i < this.isMatch.length; i += 1) {
            RangeDecoder.initProbs(this.isMatch[i]); // 初始化匹配概率
        }
        // 初始化重复匹配概率
        RangeDecoder.initProbs(this.isRep);
        RangeDecoder.initProbs(this.isRepG0);
        RangeDecoder.initProbs(this.isRepG1);
        RangeDecoder.initProbs(this.isRepG2);
        // 初始化长度为 1 的重复配对概率
        for (int i = 0; i < this.isRep0Long.length; i += 1) {
            RangeDecoder.initProbs(this.isRep0Long[i]);
        }
        // 初始化位置槽和特殊位置概率
        for (int i = 0; i < this.posSlot.length; i += 1) {
            RangeDecoder.initProbs(this.posSlot[i]);
        }
        for (int i = 0; i < this.posSpecial.length; i += 1) {
            RangeDecoder.initProbs(this.posSpecial[i]);
        }
        RangeDecoder.initProbs(this.alignBits); // 初始化对齐位概率
        // 初始化字面量解码器的概率
        for (int i = 0; i < ((MultiTypeHolder[]) this.literalDecoder.coders).length; i += 1) {
            RangeDecoder.initProbs((short[]) ((MultiTypeHolder[]) this.literalDecoder.coders)[i].primary);
        }
        this.lenDecoder.reset(); // 重置长度解码器
        this.repLenDecoder.reset(); // 重置重复长度解码器
    }
}
