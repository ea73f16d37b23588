/*
 * Wraps an InputStream and returns its bytes decompressed through a ZStream whose inflate state is
 * created in the constructor. Each read call points the ZStream's output at the caller's array and
 * refills the shared 512-byte inputBuffer from source whenever all buffered input has been
 * consumed. It then runs one step: Inflate.inflate when compressing is false, and the inline
 * block-compression code when it is true. The step's result code decides whether the read returns
 * a byte count, returns -1 for end of data, or throws ZStreamException. The ZStream, inputBuffer
 * and eof flag carry progress from one call to the next.
 */
package com.android.dazhihui.ui.delegate.model.compress;

import java.io.IOException;
import java.io.InputStream;

public final class InflaterStream extends InputStream {
    /**
     * Size of inputBuffer and the most bytes requested from source per refill; the constructor
     * sets it to 512.
     */
    protected int bufferSize;
    protected boolean compressing;
    /**
     * Same array the constructor assigns to zStream.nextIn, so refilling it in read feeds the
     * stream without reassigning nextIn.
     */
    protected byte[] inputBuffer;
    /**
     * Flush value handed to every inflate or compression step; read only reads it.
     */
    protected int flushMode = 0;
    /**
     * Scratch array reused by the single-byte read, so that method allocates nothing per call.
     */
    protected byte[] singleByte = new byte[1];
    protected InputStream source = null;
    /**
     * Set once source.read returns -1; afterwards read stops asking source for data and treats a
     * -5 result or an empty result as end of stream.
     */
    private boolean eof = false;
    protected ZStream zStream = new ZStream();

    /**
     * Creates and initialises the inflate state and starts with availIn at 0, so the first read
     * refills inputBuffer before inflating. The byte parameter is not read.
     */
    private InflaterStream(InputStream in, byte isDeflater) {
        this.bufferSize = 512;
        this.inputBuffer = new byte[this.bufferSize];
        this.source = in;
        this.zStream.istate = new Inflate();
        this.zStream.istate.init(this.zStream);
        this.compressing = false;
        this.zStream.nextIn = this.inputBuffer;
        this.zStream.nextInIndex = 0;
        this.zStream.availIn = 0;
    }

    public InflaterStream(InputStream in) {
        this(in, (byte) 0);
    }

    /**
     * Reads through the array version with length 1 and masks the byte with 255, so byte 0xF0
     * becomes 240 instead of -16 and only end of data yields -1.
     */
    @Override // java.io.InputStream
    public final int read() throws IOException {
        int i = -1;
        if (this.read(this.singleByte, 0, 1) != -1) {
            i = this.singleByte[0] & 255;
        }
        return i;
    }

    /**
     * Loops until at least one byte is written, the step result is something other than 0, or the
     * data ends, then returns len minus the space left; len 100 with 40 bytes produced returns 40.
     * A len of 0 returns 0 without touching the stream.
     */
    @Override // java.io.InputStream
    public final int read(byte[] buffer, int off, int len) throws IOException {
        int thisLen;
        if (len == 0) {
            return 0;
        }
        // Output goes straight into the caller's array; availOut counts the space still free, and
        // the return value is derived from it.
        this.zStream.nextOut = buffer;
        this.zStream.nextOutIndex = off;
        this.zStream.availOut = len;
        do {
            // Refills only when all buffered input is consumed, restarting at index 0; a source
            // that returns 0 leaves availIn at 0, and the step runs with no new input.
            if (this.zStream.availIn == 0 && !this.eof) {
                this.zStream.nextInIndex = 0;
                this.zStream.availIn = this.source.read(this.inputBuffer, 0, this.bufferSize);
                // A -1 from source becomes an empty buffer plus the eof flag, so availIn never
                // goes negative.
                if (this.zStream.availIn == -1) {
                    this.zStream.availIn = 0;
                    this.eof = true;
                }
            }
            // Stays -2 when the needed inflate or deflate state is missing or the flush value is
            // out of range; the check after the block turns that into ZStreamException.
            thisLen = -2;
            finished: {
                // Compression path: every stop point leaves through the finished label with
                // thisLen set.
                if (this.compressing) {
                    ZStream stream = this.zStream;
                    int flush = this.flushMode;
                    if (stream.dstate != null) {
                        Deflate state = stream.dstate;
                        // Only flush values 0 through 4 are accepted; any other value leaves
                        // thisLen at -2.
                        if (flush <= 4 && flush >= 0) {
                            // Requires an output array and, unless no input is pending, an input
                            // array; once status is 666, only flush 4 is allowed.
                            if (stream.nextOut != null && (stream.nextIn != null || stream.availIn == 0)
                                    && (state.status != 666 || flush == 4)) {
                                // With no output space, the else branch below sets -5.
                                if (stream.availOut != 0) {
                                    state.strm = stream;
                                    // The previous flush is kept so that a repeated call with the
                                    // same or weaker flush and no input can be rejected below.
                                    int oldFlush = state.lastFlush;
                                    state.lastFlush = flush;
                                    // write the stream header on the first call
                                    if (state.status == 42) {
                                        // With wBits 15 this is ((15 - 8) << 4) + 8 = 120, shifted
                                        // left by 8 to 30720.
                                        int header = (state.wBits - 8 << 4) + 8 << 8;
                                        // Level minus one, halved and capped at 3: level 6 gives
                                        // 2, and level 0 wraps to 255 through the mask and is
                                        // capped to 3.
                                        int levelFlags = (state.level - 1 & 0xff) >> 1;
                                        if (levelFlags > 3) {
                                            levelFlags = 3;
                                        }
                                        int flaggedHeader = header | levelFlags << 6;
                                        if (state.strStart != 0) {
                                            flaggedHeader |= 0x20;
                                        }
                                        // Rounds up to the next multiple of 31: 30848 (wBits 15,
                                        // level 6, strStart 0) leaves remainder 3 and becomes
                                        // 30876. A value already divisible by 31 still gains 31.
                                        int checkedHeader = flaggedHeader + (31 - flaggedHeader % 31);
                                        // Moving status off 42 makes sure the header is written
                                        // only once.
                                        state.status = 113;
                                        state.putShortMsb(checkedHeader);
                                        // When strStart is nonzero, the current adler value
                                        // follows the header, high 16 bits first.
                                        if (state.strStart != 0) {
                                            state.putShortMsb((int) (stream.adler >>> 16));
                                            state.putShortMsb((int) (stream.adler & 0xffffL));
                                        }
                                        stream.adler = Adler32.adler32(0L, null, 0, 0);
                                    }
                                    // Pending bytes are drained first; if that fills the caller's
                                    // space, lastFlush becomes -1 so the next call, whatever its
                                    // flush, is not rejected as a repeat.
                                    if (state.pending != 0) {
                                        stream.flushPending();
                                        if (stream.availOut == 0) {
                                            state.lastFlush = -1;
                                            thisLen = 0;
                                            break finished;
                                        }
                                    } else if (stream.availIn == 0 && flush <= oldFlush && flush != 4) {
                                        stream.msg = Deflate.errorMessages[7];
                                        thisLen = -5;
                                        break finished;
                                    }
                                    // Once status 666 is set, new input is refused with -5.
                                    if (state.status == 666 && stream.availIn != 0) {
                                        stream.msg = Deflate.errorMessages[7];
                                        thisLen = -5;
                                    } else {
                                        // A block step runs when input or lookahead remains, or
                                        // when a nonzero flush arrives before status 666;
                                        // otherwise control goes straight to the finish check.
                                        if (stream.availIn != 0 || state.lookahead != 0 || flush != 0 && state.status != 666) {
                                            // compress a block: stored, fast or lazy depending on the level
                                            int blockState;
                                            blockDone: {
                                                needMore: {
                                                    // Each case leaves in one of three ways. A break out
                                                    // of its loop, needing input or output space, ends
                                                    // with blockState 0. Breaking finishStarted gives 2,
                                                    // and breaking blockDone carries the value set just
                                                    // before it. An unknown function gives -1, which
                                                    // skips all the block handling below.
                                                    finishStarted: switch (Deflate.configTable[state.level].function) {
                                                        case 0:
                                                            {
                                                                // Stored blocks are capped at min(65535,
                                                                // pendingBufSize - 5); a pendingBufSize of 16384
                                                                // gives 16379.
                                                                int maxBlockSize = 65535 > state.pendingBufSize - 5 ? state.pendingBufSize - 5 : 65535;
                                                                while (true) {
                                                                    // With at most one byte looked ahead, the window is
                                                                    // refilled. No data and no flush ends the step
                                                                    // needing input; no data with a flush closes the
                                                                    // block, as the final one when flush is 4.
                                                                    if (state.lookahead <= 1) {
                                                                        state.fillWindow();
                                                                        if (state.lookahead == 0 && flush == 0) {
                                                                            break;
                                                                        }
                                                                        if (state.lookahead == 0) {
                                                                            state.flushBlockOnly(flush == 4);
                                                                            if (state.strm.availOut == 0) {
                                                                                if (flush == 4) {
                                                                                    break finishStarted;
                                                                                }
                                                                                break;
                                                                            }
                                                                            if (flush == 4) {
                                                                                blockState = 3;
                                                                                break blockDone;
                                                                            }
                                                                            blockState = 1;
                                                                            break blockDone;
                                                                        }
                                                                    }
                                                                    // All looked-ahead bytes join the stored block at
                                                                    // once.
                                                                    state.strStart += state.lookahead;
                                                                    state.lookahead = 0;
                                                                    int maxStart = state.blockStart + maxBlockSize;
                                                                    // When the block reaches maxStart, bytes past it go
                                                                    // back into lookahead and a block ending at maxStart
                                                                    // is emitted: blockStart 0, limit 16379 and strStart
                                                                    // 20000 leave lookahead at 3621.
                                                                    if (state.strStart == 0 || state.strStart >= maxStart) {
                                                                        state.lookahead = state.strStart - maxStart;
                                                                        state.strStart = maxStart;
                                                                        state.flushBlockOnly(false);
                                                                        if (state.strm.availOut == 0) {
                                                                            break;
                                                                        }
                                                                    }
                                                                    // A block is also emitted once it spans wSize - 262
                                                                    // bytes.
                                                                    if (state.strStart - state.blockStart >= state.wSize - 262) {
                                                                        state.flushBlockOnly(false);
                                                                        if (state.strm.availOut == 0) {
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                break needMore;
                                                            }
                                                        // Greedy matching: each position is hashed, and the
                                                        // longest earlier match is taken at once if it is 3
                                                        // bytes or longer; otherwise one literal byte is
                                                        // emitted.
                                                        case 1:
                                                            {
                                                                int hashHead = 0;
                                                                while (true) {
                                                                    // Keeps at least 262 bytes looked ahead when
                                                                    // possible; with fewer and flush 0, the step stops
                                                                    // for more input.
                                                                    if (state.lookahead < 262) {
                                                                        state.fillWindow();
                                                                        if (state.lookahead < 262 && flush == 0) {
                                                                            break;
                                                                        }
                                                                        if (state.lookahead == 0) {
                                                                            state.flushBlockOnly(flush == 4);
                                                                            if (state.strm.availOut == 0) {
                                                                                if (flush == 4) {
                                                                                    break finishStarted;
                                                                                }
                                                                                break;
                                                                            }
                                                                            if (flush == 4) {
                                                                                blockState = 3;
                                                                                break blockDone;
                                                                            }
                                                                            blockState = 1;
                                                                            break blockDone;
                                                                        }
                                                                    }
                                                                    // Hashes the three bytes at strStart by folding in
                                                                    // the third, links the previous holder of that hash
                                                                    // through prev, and makes strStart the new head.
                                                                    // hashHead keeps the old head, masked to 16 bits, as
                                                                    // the match candidate.
                                                                    if (state.lookahead >= 3) {
                                                                        state.insH = (state.insH << state.hashShift ^ state.window[state.strStart + 2] & 0xff)
                                                                                & state.hashMask;
                                                                        hashHead = state.head[state.insH] & 0xffff;
                                                                        state.prev[state.strStart & state.wMask] = state.head[state.insH];
                                                                        state.head[state.insH] = (short) state.strStart;
                                                                    }
                                                                    // Searches only when a candidate exists, lies within
                                                                    // wSize - 262 bytes back, and strategy is not 2.
                                                                    if (hashHead != 0 && (state.strStart - hashHead & 0xffff) <= state.wSize - 262
                                                                            && state.strategy != 2) {
                                                                        state.matchLength = state.longestMatch(hashHead);
                                                                    }
                                                                    boolean bflush;
                                                                    if (state.matchLength >= 3) {
                                                                        // Records the distance and the length minus 3;
                                                                        // trTally's result decides whether the block is
                                                                        // flushed below.
                                                                        bflush = state.trTally(state.strStart - state.matchStart, state.matchLength - 3);
                                                                        state.lookahead -= state.matchLength;
                                                                        // Short matches have every covered position inserted
                                                                        // into the hash chains; matchLength is first reduced
                                                                        // by one because strStart itself was already
                                                                        // inserted.
                                                                        if (state.matchLength <= state.maxLazyMatch && state.lookahead >= 3) {
                                                                            state.matchLength--;
                                                                            do {
                                                                                state.strStart++;
                                                                                state.insH = (state.insH << state.hashShift ^ state.window[state.strStart + 2] & 0xff)
                                                                                        & state.hashMask;
                                                                                hashHead = state.head[state.insH] & 0xffff;
                                                                                state.prev[state.strStart & state.wMask] = state.head[state.insH];
                                                                                state.head[state.insH] = (short) state.strStart;
                                                                            } while (--state.matchLength != 0);
                                                                            state.strStart++;
                                                                        } else {
                                                                            // Longer matches are skipped over without inserting,
                                                                            // and insH is rebuilt from the two bytes at the new
                                                                            // position.
                                                                            state.strStart += state.matchLength;
                                                                            state.matchLength = 0;
                                                                            state.insH = state.window[state.strStart] & 0xff;
                                                                            state.insH = (state.insH << state.hashShift ^ state.window[state.strStart + 1] & 0xff)
                                                                                    & state.hashMask;
                                                                        }
                                                                    } else {
                                                                        // With no match of 3 or more, the byte goes out as a
                                                                        // literal.
                                                                        bflush = state.trTally(0, state.window[state.strStart] & 0xff);
                                                                        state.lookahead--;
                                                                        state.strStart++;
                                                                    }
                                                                    if (bflush) {
                                                                        state.flushBlockOnly(false);
                                                                        if (state.strm.availOut == 0) {
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                break needMore;
                                                            }
                                                        // Lazy matching: a match found at one position is
                                                        // held while the next position is tried, and it is
                                                        // emitted only if the next match is not longer.
                                                        case 2:
                                                            {
                                                                int hashHead = 0;
                                                                while (true) {
                                                                    if (state.lookahead < 262) {
                                                                        state.fillWindow();
                                                                        if (state.lookahead < 262 && flush == 0) {
                                                                            break;
                                                                        }
                                                                        if (state.lookahead == 0) {
                                                                            // At the end of input, a held byte still waiting is
                                                                            // written as a literal before the block is closed.
                                                                            if (state.matchAvailable != 0) {
                                                                                state.trTally(0, state.window[state.strStart - 1] & 0xff);
                                                                                state.matchAvailable = 0;
                                                                            }
                                                                            state.flushBlockOnly(flush == 4);
                                                                            if (state.strm.availOut == 0) {
                                                                                // Finishing with no output space gives blockState 2
                                                                                // directly.
                                                                                if (flush == 4) {
                                                                                    blockState = 2;
                                                                                    break blockDone;
                                                                                }
                                                                                break;
                                                                            }
                                                                            if (flush == 4) {
                                                                                blockState = 3;
                                                                                break blockDone;
                                                                            }
                                                                            blockState = 1;
                                                                            break blockDone;
                                                                        }
                                                                    }
                                                                    if (state.lookahead >= 3) {
                                                                        state.insH = (state.insH << state.hashShift ^ state.window[state.strStart + 2] & 0xff)
                                                                                & state.hashMask;
                                                                        hashHead = state.head[state.insH] & 0xffff;
                                                                        state.prev[state.strStart & state.wMask] = state.head[state.insH];
                                                                        state.head[state.insH] = (short) state.strStart;
                                                                    }
                                                                    // The previous position's match becomes the one
                                                                    // under test; matchLength 2 means no usable match at
                                                                    // the current position.
                                                                    state.prevLength = state.matchLength;
                                                                    state.prevMatch = state.matchStart;
                                                                    state.matchLength = 2;
                                                                    // Searches only if a candidate exists, the held
                                                                    // match is shorter than maxLazyMatch, and the
                                                                    // candidate lies within wSize - 262 bytes.
                                                                    if (hashHead != 0 && state.prevLength < state.maxLazyMatch
                                                                            && (state.strStart - hashHead & 0xffff) <= state.wSize - 262) {
                                                                        if (state.strategy != 2) {
                                                                            state.matchLength = state.longestMatch(hashHead);
                                                                        }
                                                                        // A match of at most 5 bytes is dropped when
                                                                        // strategy is 1, and so is a 3-byte match more than
                                                                        // 4096 bytes back.
                                                                        if (state.matchLength <= 5 && (state.strategy == 1
                                                                                || state.matchLength == 3 && state.strStart - state.matchStart > 4096)) {
                                                                            state.matchLength = 2;
                                                                        }
                                                                    }
                                                                    // If there was no held match, or the new one is
                                                                    // longer, the byte before strStart is written as a
                                                                    // literal (if one was waiting) and the scan moves on
                                                                    // by one position.
                                                                    if (state.prevLength < 3 || state.matchLength > state.prevLength) {
                                                                        if (state.matchAvailable != 0) {
                                                                            if (state.trTally(0, state.window[state.strStart - 1] & 0xff)) {
                                                                                state.flushBlockOnly(false);
                                                                            }
                                                                            state.strStart++;
                                                                            state.lookahead--;
                                                                            if (state.strm.availOut == 0) {
                                                                                break needMore;
                                                                            }
                                                                            continue;
                                                                        }
                                                                        // Nothing was waiting, so nothing is written yet;
                                                                        // this byte is only marked as waiting.
                                                                        state.matchAvailable = 1;
                                                                        state.strStart++;
                                                                        state.lookahead--;
                                                                        continue;
                                                                    }
                                                                    // The held match wins. It started one byte back, so
                                                                    // its distance is strStart - 1 - prevMatch, and
                                                                    // positions up to maxInsert, the last one with three
                                                                    // bytes looked ahead, are hashed as they are passed.
                                                                    int maxInsert = state.strStart + state.lookahead - 3;
                                                                    boolean bflush = state.trTally(state.strStart - 1 - state.prevMatch, state.prevLength - 3);
                                                                    // With prevLength 5, lookahead drops by 4; the loop
                                                                    // advances strStart three times and the line after
                                                                    // it once more, landing just past the five matched
                                                                    // bytes.
                                                                    state.lookahead -= state.prevLength - 1;
                                                                    state.prevLength -= 2;
                                                                    do {
                                                                        if (++state.strStart <= maxInsert) {
                                                                            state.insH = (state.insH << state.hashShift ^ state.window[state.strStart + 2] & 0xff)
                                                                                    & state.hashMask;
                                                                            hashHead = state.head[state.insH] & 0xffff;
                                                                            state.prev[state.strStart & state.wMask] = state.head[state.insH];
                                                                            state.head[state.insH] = (short) state.strStart;
                                                                        }
                                                                    } while (--state.prevLength != 0);
                                                                    // Nothing is waiting after a match is written, and
                                                                    // matchLength 2 resets the next comparison.
                                                                    state.matchAvailable = 0;
                                                                    state.matchLength = 2;
                                                                    state.strStart++;
                                                                    if (!bflush) {
                                                                        continue;
                                                                    }
                                                                    state.flushBlockOnly(false);
                                                                    if (state.strm.availOut == 0) {
                                                                        break;
                                                                    }
                                                                }
                                                                blockState = 0;
                                                                break blockDone;
                                                            }
                                                        default:
                                                            blockState = -1;
                                                            break blockDone;
                                                    }
                                                    blockState = 2;
                                                    break blockDone;
                                                }
                                                blockState = 0;
                                            }
                                            // A blockState of 2 or 3 means finishing has begun, so
                                            // status 666 blocks further input.
                                            if (blockState == 2 || blockState == 3) {
                                                state.status = 666;
                                            }
                                            // More input or output space is needed; lastFlush is
                                            // reset to -1 when the output is full so the next call
                                            // is not rejected as a repeated flush.
                                            if (blockState == 0 || blockState == 2) {
                                                if (stream.availOut == 0) {
                                                    state.lastFlush = -1;
                                                }
                                                thisLen = 0;
                                                break finished;
                                            }
                                            // Under flush 1, a completed block is followed by a
                                            // short static block holding only code 256, sent twice
                                            // when lastEobLen + 1 + 10 - biValid is below 9. Other
                                            // flushes get an empty stored block.
                                            if (blockState == 1) {
                                                if (flush == 1) {
                                                    state.sendBits(2, 3);
                                                    state.sendCode(256, StaticTree.literalTree);
                                                    state.biFlush();
                                                    if (state.lastEobLen + 1 + 10 - state.biValid < 9) {
                                                        state.sendBits(2, 3);
                                                        state.sendCode(256, StaticTree.literalTree);
                                                        state.biFlush();
                                                    }
                                                    state.lastEobLen = 7;
                                                } else {
                                                    state.trStoredBlock(0, 0, false);
                                                    if (flush == 3) {
                                                        // Flush 3 also clears every hash head, so the match
                                                        // searches, which require a nonzero hashHead, find
                                                        // no candidates from before this point.
                                                        for (int n = 0; n < state.hashSize; n++) {
                                                            state.head[n] = 0;
                                                        }
                                                    }
                                                }
                                                // The marker bytes are drained; if that fills the
                                                // output, the step ends with lastFlush reset to -1.
                                                stream.flushPending();
                                                if (stream.availOut == 0) {
                                                    state.lastFlush = -1;
                                                    thisLen = 0;
                                                    break finished;
                                                }
                                            }
                                        }
                                        // on finish, write the checksum trailer once
                                        if (flush == 4) {
                                            // Setting noHeader to -1 makes later finishing calls
                                            // skip the trailer. The step reports 1 only when
                                            // nothing is left pending; otherwise it reports 0 so
                                            // the caller calls again.
                                            if (state.noHeader == 0) {
                                                state.putShortMsb((int) (stream.adler >>> 16));
                                                state.putShortMsb((int) (stream.adler & 0xffffL));
                                                stream.flushPending();
                                                state.noHeader = -1;
                                                if (state.pending != 0) {
                                                    thisLen = 0;
                                                } else {
                                                    thisLen = 1;
                                                }
                                            } else {
                                                thisLen = 1;
                                            }
                                        } else {
                                            // Non-finishing flushes that ran to completion report
                                            // 0.
                                            thisLen = 0;
                                        }
                                    }
                                } else {
                                    // No room for output.
                                    stream.msg = Deflate.errorMessages[7];
                                    thisLen = -5;
                                }
                            } else {
                                // A missing output array, a missing input array with input
                                // pending, or a non-finish call after status 666 leaves thisLen at
                                // -2 with this message.
                                stream.msg = Deflate.errorMessages[4];
                            }
                        }
                    }
                } else {
                    // Decompression path: the checks below interpret the result of Inflate.inflate
                    // exactly as they do the compression results.
                    ZStream stream = this.zStream;
                    int flush = this.flushMode;
                    if (stream.istate != null) {
                        thisLen = Inflate.inflate(stream, flush);
                    }
                }
            }
            // A -5 after source is exhausted means no more data can be produced, so end of stream
            // is reported.
            if (this.eof && thisLen == -5) {
                return -1;
            }
            // Any result other than 0 or 1 becomes ZStreamException, with a message starting
            // "inflating: " or "deflating: " followed by zStream.msg.
            if (thisLen != 0 && thisLen != 1) {
                throw new ZStreamException(String.valueOf(this.compressing ? "de" : "in") + "flating: " + this.zStream.msg);
            } else if ((this.eof || thisLen == 1) && this.zStream.availOut == len) {
                return -1;
            }
        } while (this.zStream.availOut == len && thisLen == 0);
        return len - this.zStream.availOut;
    }

    /**
     * Reads and discards up to min(n, 512) bytes in a single read and returns what that read
     * returns; an n of 10000 skips at most 512, and an n of 0 reads nothing.
     */
    @Override // java.io.InputStream
    public final long skip(long n) throws IOException {
        byte[] foo = new byte[n < ((long) this.bufferSize) ? (int) n : this.bufferSize];
        return this.read(foo, 0, foo.length);
    }

    /**
     * Only source is closed; the inflate state is left as it is.
     */
    @Override // java.io.InputStream
    public final void close() throws IOException {
        this.source.close();
    }
}
