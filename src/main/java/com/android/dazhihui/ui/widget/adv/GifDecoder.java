/*
 * Decodes a GIF from an input stream on its own thread into a singly linked list of full-canvas
 * GifView.GifFrame bitmaps, each carrying its delay. run calls decode, which reads the header,
 * screen size and global colour table; readFrames then walks the block stream, handling extensions
 * and LZW-decoding each image onto a canvas built from the previous frame according to its
 * disposal method. The listener is told after every frame with the running frame count, and with
 * -1 at the end or when there is no input. status is shared by all readers: 0 while parsing, 1
 * after a format or read error, 2 with no input, -1 after a completed pass, and the block loops
 * stop once it is non-zero.
 */
package com.android.dazhihui.ui.widget.adv;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class GifDecoder extends Thread {
  private int lastTop;
  private int lastWidth;
  private int lastHeight;
  private Bitmap frameBitmap;
  private Bitmap lastBitmap;
  private int transparentIndex;
  private short[] prefix;
  private byte[] suffix;
  private byte[] pixelStack;
  private byte[] pixels;
  int status;
  public int width;
  public int height;
  /**
   * Head of the decoded frame list; new frames are appended at the tail.
   */
  GifView.GifFrame frames;
  int frameCount;
  private boolean hasGlobalColorTable;
  private int globalColorTableSize;
  private int[] globalColorTable;
  private int[] localColorTable;
  private int[] activeColorTable;
  private int bgColorIndex;
  private int bgColor;
  private int prevBgColor;
  private int pixelAspectRatio;
  private boolean hasLocalColorTable;
  private boolean interlaced;
  private int localColorTableSize;
  private int frameLeft;
  private int frameTop;
  private int frameWidth;
  private int frameHeight;
  private int lastLeft;
  /**
   * Repeat count from a NETSCAPE2.0 application extension; it stays 1 when none is present.
   */
  private int loopCount = 1;
  GifView.GifFrame firstFrame = null;
  boolean done = false;
  private InputStream input;
  /**
   * Holds one data sub-block; 256 bytes covers the largest length a one-byte size can give, 255.
   */
  private byte[] block = new byte[256];
  private int blockSize = 0;
  private int disposalMethod = 0;
  private int lastDisposalMethod = 0;
  private boolean transparentFlag = false;
  private int delay = 0;
  private DecodeListener listener = null;
  private byte[] pendingBytes = null;

  public interface DecodeListener{
    void onDecoded(boolean status, int frameNum);
  }

  public GifDecoder(InputStream inputStream, DecodeListener listener) {
    input = inputStream;
    this.listener = listener;
  }

  @Override
  public final void run() {
    // The stream from the constructor takes precedence; pendingBytes is used only when input is
    // null, and it is wrapped in a stream and cleared before decoding.
    if (input != null) {
      decode();
    } else if (pendingBytes != null) {
      input = new ByteArrayInputStream(pendingBytes);
      pendingBytes = null;
      decode();
    }
  }

  /**
   * Walks the list from the head, dropping each bitmap reference and advancing frames, so frames
   * ends null; then closes and clears input and the pending bytes.
   */
  public final void release() {
    for(GifView.GifFrame tmpFrame = frames; tmpFrame != null; ){
      tmpFrame.bitmap = null;
      frames = frames.next;
      tmpFrame = frames;
    }

    if (input != null) {
      try {
        input.close();
      } catch (Exception ex) {
        // ignore
      }
      input = null;
    }

    pendingBytes = null;
  }

  /**
   * Zero-based lookup by walking the list; an idx past the end or negative walks off the list and
   * gives null.
   */
  public final Bitmap getFrame(int idx){
    GifView.GifFrame frame = frames;
    int k = 0;
    for (; frame != null; frame = frame.next) {
      if (k == idx) {
        break;
      }
      k++;
    }
    return frame == null ? null: frame.bitmap;
  }

  private int decode() {
    status = 0;
    frameCount = 0;
    frames = null;
    globalColorTable = null;
    localColorTable = null;

	if (input != null) {
      String header = "";

	  // Six signature bytes are read, but only the first three are checked, so any version suffix
	  // is accepted.
	  for (int i = 0; i < 6; i++) {
        header += (char) readByte();
      }

	  if (!header.startsWith("GIF"))
      status = 1;
      else {
        // Little-endian logical screen size; zero, negative (such as -1 at end of stream) or an
        // area above Integer.MAX_VALUE marks an error.
        width = readShort();
        height = readShort();
        if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
          status = 1;
        }

        int k = readByte();
        hasGlobalColorTable = (k & 0x80) != 0;
        // The table has 2 to the power of (low three bits + 1) entries: 0 gives 2 colours, 7 gives
        // 256.
        globalColorTableSize = 2 << (k & 7);
        bgColorIndex = readByte();
        pixelAspectRatio = readByte();

        if(hasGlobalColorTable && !hasError()){
          globalColorTable = readColorTable(globalColorTableSize);
          // bgColor is set only when the index lies inside the table, which guards against -1 from
          // end of stream.
          if (globalColorTable != null && bgColorIndex >= 0 && bgColorIndex < globalColorTable.length) {
            bgColor = globalColorTable[bgColorIndex];
          }
        }
	  }

      if (!hasError() ){
        readFrames();
        if (frameCount < 0) {
          status = 1;
          listener.onDecoded(false, -1);
	    } else {
          status = -1;
          listener.onDecoded(true, -1);
        }
	  }

      // The stream is closed after every parse attempt, whether or not it succeeded.
      try {
        input.close();
      } catch (Exception e) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
	} else {
      status = 2;
      listener.onDecoded(false, -1);
	}
    return status;
  }

  private boolean hasError() {
    return (status != 0);
  }

  /**
   * Returns 0 to 255, or -1 at end of stream; an I/O exception sets status to 1 and returns 0.
   */
  private int readByte() {
    int k = 0;
    try {
      k = input.read();
    } catch (Exception e) {
      status = 1;
    }
    return k;
  }

  /**
   * Reads one sub-block: a length byte, then that many bytes into block, looping over short reads.
   * A length of 0 is the terminator, and getting fewer bytes than promised sets status to 1.
   * Returns the count actually read.
   */
  private int readBlock() {
    blockSize = readByte();
    int k = 0;

	if (blockSize > 0) try {
      for (int i = 0; (k < blockSize); ) {
        i = input.read(block, k, blockSize - k);
        if (i == -1)
          break;
        k += i;
      }
    } catch (Exception ex) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
    }

    if (k < blockSize) {
      status = 1;
    }

    return k;
  }

  /**
   * Reads 3 bytes per colour in a single read and packs them as opaque ARGB. The table is always
   * 256 long, so any byte index is in range, and unused entries are 0. A short read sets status to
   * 1 and returns null.
   */
  private int[] readColorTable(int ncolor) {
    int nbyte = 3 * ncolor;
    int[] tab = null;
    byte[] c = new byte[nbyte];
    int n = 0;
    try {
      n = input.read(c);
    } catch (Exception e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    if (n < nbyte) {
      status = 1;
    } else {
      tab = new int[256];
      int i = 0;
      int j = 0;

      while (i < ncolor) {
        int r = c[(j++)] & 0xFF;
        int g = c[(j++)] & 0xFF;
        int b = c[(j++)] & 0xFF;

        tab[i++] = (0xFF000000 | r << 16 | g << 8 | b);
      }
    }
    return tab;
  }

  /**
   * Consumes sub-blocks up to the zero-length terminator or the first error.
   */
  private void skipBlock() {
    do {
      readBlock();
    } while ((blockSize > 0) && (!hasError()));
  }

  /**
   * Dispatches on each introducer byte: 44 (0x2C) is an image, 33 (0x21) an extension, 59 (0x3B)
   * the trailer that ends the loop, 0 is skipped, and anything else, including -1 at end of
   * stream, is an error.
   */
  private void readFrames() {
    for (boolean done = false; !done && !hasError(); ) {
      switch (readByte()) {
        default:
          status = 1;
          break;
        case 0:
          break;
        case 44: {
          frameLeft = readShort();
          frameTop = readShort();
          frameWidth = readShort();
          frameHeight = readShort();
          if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
              || (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
            status = 1;
          }

          int j = readByte();
          hasLocalColorTable = ((j & 0x80) != 0);
          interlaced = ((j & 0x40) != 0);
          localColorTableSize = 2 << (j & 7);
          if (hasLocalColorTable) {
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
          } else {
            activeColorTable = globalColorTable;
            // With no local table, a background index equal to the transparent index makes the
            // background fully transparent (0) for disposal.
            if (bgColorIndex == transparentIndex)
              bgColor = 0;

          }
          if (activeColorTable == null) {
            status = 1;
          }

          if (hasError()) {
            break;
          }

          int n = 0;

          // The transparent entry is zeroed for this frame so its pixels are skipped when drawing.
          // n keeps the colour, which is put back after the frame because the table may be the
          // shared global one.
          if (transparentFlag) {
            n = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
          }

          int npix = frameWidth * frameHeight;
          // Buffers are reused between frames and pixels only grows; prefix and suffix hold the
          // 4096 possible LZW codes.
          if ((pixels == null) || (pixels.length < npix)) {
            pixels = new byte[npix];
          }
          if (prefix == null) {
            prefix = new short[4096];
          }
          if (suffix == null) {
            suffix = new byte[4096];
          }
          if (pixelStack == null) {
            pixelStack = new byte[4097];
          }

          // LZW-decode the image data into pixel indices
          int data_size = readByte();
          // Minimum code size; capping it at 11 keeps codes at most 12 bits, which fits the
          // 4096-entry tables.
          if (data_size < 0 || data_size > 11) {
            status = 1;
            break;
          }
          // Example: data_size 8 gives clear 256, end 257, first free code 258, 9-bit codes and
          // mask 511.
          int clear = 1 << data_size;
          int end_of_information = clear + 1;
          int available = clear + 2;
          int old_code = -1;
          int code_size = data_size + 1;
          int code_mask = (1 << code_size) - 1;

          // Root codes decode to themselves.
          for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
          }

          int bi = 0;
          int pi = 0;
          int top = 0;
          int first = 0;

          int count = 0;
          int bits = 0;
          int datum = 0;
          int i = 0;
          // Each pass either refills the bit buffer, takes a code, or pops one pixel; a string's
          // bytes are pushed last to first onto pixelStack, so popping emits them in order.
          while (i < npix) {
            if (top == 0) {
              if (bits < code_size) {
                if (count == 0) {
                  count = readBlock();
                  if (count <= 0) {
                    break;
                  }
                  bi = 0;
                }
                // Bytes enter datum least significant first, matching GIF's LSB-first code
                // packing.
                datum += ((block[bi] & 0xFF) << bits);
                bits += 8;
                bi++;
                count--;
              } else {
                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // A code beyond the next free slot, or the end code, stops decoding of this frame.
                if ((code > available) || (code == end_of_information)) break;
                if (code == clear) {
                  code_size = data_size + 1;
                  code_mask = (1 << code_size) - 1;
                  available = clear + 2;
                  old_code = -1;
                } else {
                  // The first code after a clear is a root: it is output directly and adds no
                  // table entry.
                  if (old_code == -1) {
                    pixelStack[(top++)] = suffix[code];

                    old_code = code;
                    first = old_code;
                  } else {
                    int in_code = code;
                    // A code equal to the next free slot is not in the table yet; its string is
                    // the previous string plus that string's first byte, so first is pushed and
                    // old_code is expanded.
                    if (code == available) {
                      pixelStack[(top++)] = (byte) first;
                      code = old_code;
                    }

                    // Walks the prefix chain, pushing suffix bytes until only a root code remains.
                    while (code > clear) {
                      pixelStack[(top++)] = suffix[code];
                      code = prefix[code];
                    }
                    first = suffix[code] & 0xFF;
                    // With the table full, decoding stops here and the remaining pixels are
                    // zero-filled below.
                    if (available >= 4096) {
                      break;
                    }
                    pixelStack[(top++)] = (byte) first;
                    prefix[available] = (short) old_code;
                    suffix[available] = (byte) first;
                    available++;
                    // Codes widen when the next free slot reaches a power of two: available 512
                    // with mask 511 gives 10-bit codes and mask 1023.
                    if (((available & code_mask) == 0) && (available < 4096)) {
                      code_size++;
                      code_mask += available;
                    }
                    old_code = in_code;
                  }
                }
              }
            } else {
              top--;
              pixels[(pi++)] = pixelStack[top];
              i++;
            }
          }

          // Pixels the data did not cover become index 0.
          for (i = pi; i < npix; i++) {
            pixels[i] = 0;
          }

          // Drains any sub-blocks left after the image data, including the terminator.
          skipBlock();

          if (!hasError()) {
            frameCount += 1;
            frameBitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_4444);
            int[] data = new int[this.width * height];

            // The canvas starts from what the previous frame's disposal leaves: 1 keeps the
            // previous frame, 2 clears its rectangle, and 3 falls back to the frame before it.
            // With 0, when no control block preceded the previous frame, the canvas starts empty.
            if (lastDisposalMethod > 0) {
              if (lastDisposalMethod == 3){
                // frameCount already counts this frame, so the frame before the previous one has
                // index frameCount - 3: with frameCount 4, frameIdx 2 becomes getFrame(1). At
                // frameCount 2 there is no such frame and the canvas starts empty.
                int frameIdx = frameCount - 2;
                if(frameIdx > 0){
                  lastBitmap = getFrame(--frameIdx);
                } else {
                  lastBitmap = null;
                }
              }

              if(lastBitmap != null){
                lastBitmap.getPixels(data, 0, this.width, 0, 0, this.width, height);
                if (lastDisposalMethod == 2) {
                  // The cleared area takes the previous background colour, or transparent 0 when
                  // this frame uses transparency; the loops clip the old rectangle to the canvas.
                  int c = 0;
                  if (!transparentFlag) {
                    c = prevBgColor;
                  }
                  for (int y = 0; y < lastHeight; y++) {
                    int lastLine = lastTop + y;
                    if (lastLine >= height) {
                      break;
                    }
                    int lastOffset = lastLine * this.width + lastLeft;
                    int lastLimit = Math.min(lastWidth, this.width - lastLeft);
                    for (int k = 0; k < lastLimit; k++) {
                      data[(lastOffset++)] = c;
                    }
                  }
                }
              }

            }

            int pass = 1;
            int inc = 8;
            int iline = 0;
            for (int row = 0; row < frameHeight; row++) {
              int line = row;
              if (interlaced) {
                if (iline >= frameHeight) {
                  pass++;
                  switch (pass) {
                    case 2:
                      iline = 4;
                      break;
                    case 3:
                      iline = 2;
                      inc = 4;
                      break;
                    case 4:
                      iline = 1;
                      inc = 2;
                  }
                }
                line = iline;
                iline += inc;
              }

              line += frameTop;
              // Rows below the canvas are skipped and each row is clipped at the right edge;
              // colour 0, from the transparent entry or an unused table slot, leaves the canvas
              // pixel underneath.
              if (line < height) {
                int k = line * this.width;
                int dx = k + frameLeft;
                int dlim = dx + frameWidth;
                if (this.width + k < dlim) {
                  dlim = this.width + k;
                }
                int sx = frameWidth * row;
                while (dx < dlim) {
                  int index = pixels[(sx++)] & 0xFF;
                  int c = activeColorTable[index];
                  if (c != 0) {
                    data[dx] = c;
                  }
                  dx++;
                }
              }
            }
            // The composed canvas becomes this frame's bitmap, and through lastBitmap also the
            // base for the next frame.
            frameBitmap = Bitmap.createBitmap(data, this.width, height, Bitmap.Config.ARGB_4444);
            if (frames == null) {
              frames = new GifView.GifFrame(frameBitmap, delay);
              firstFrame = frames;
            } else {
              GifView.GifFrame prevF = frames;
              while (prevF.next != null) {
                prevF = prevF.next;
              }
              prevF.next = new GifView.GifFrame(frameBitmap, delay);
            }

            if (transparentFlag) {
              activeColorTable[transparentIndex] = n;
            }
            lastDisposalMethod = disposalMethod;
            lastLeft = frameLeft;
            lastTop = frameTop;
            lastWidth = frameWidth;
            lastHeight = frameHeight;
            lastBitmap = frameBitmap;
            prevBgColor = bgColor;
            // Graphic-control values apply to one image and are reset here, so a later frame
            // without its own control block gets no delay, no transparency and disposal 0.
            disposalMethod = 0;
            transparentFlag = false;
            delay = 0;
            localColorTable = null;

            // Reports progress with the one-based count of frames decoded so far.
            listener.onDecoded(true, frameCount);
          }
          break;
        }
        case 59:
          done = true;
          break;
        case 33:
          switch (readByte()) {
            // Graphic control extension: the block-size byte is skipped, then come the packed
            // flags, delay, transparent index and terminator.
            case 249:
              readByte();
              int flags = readByte();
              // Disposal is bits 2 to 4, and 0 is treated as 1 (keep). The delay is in hundredths
              // of a second and is scaled to milliseconds: 5 becomes 50.
              disposalMethod = ((flags & 0x1C) >> 2);
              if (disposalMethod == 0) {
                disposalMethod = 1;
              }
              transparentFlag = ((flags & 1) != 0);
              delay = (readShort() * 10);
              transparentIndex = readByte();
              if (transparentIndex < 0) {
                status = 1;
              }
              readByte();

              break;
            // Application extension: its first sub-block holds the 11-byte identifier.
            case 255:
              readBlock();
              String app = "";
              for (int i = 0; i < 11; i++) {
                app += (char) block[i];
              }
              if (app.equals("NETSCAPE2.0")) {
                do {
                  readBlock();
                  // Sub-block id 1 carries a little-endian loop count; bytes 3 then 1 give 259.
                  if (block[0] == 1) {
                    loopCount = ((block[1] & 0xFF | (block[2] & 0xFF) << 8));
                  }
                } while ((blockSize > 0) && (!hasError()));

                break;
              }

              skipBlock();
              break;
            default:
              skipBlock();
          }
      }
    }
  }

  /**
   * Little-endian: bytes 0x40 then 0x01 give 320. At end of stream both reads give -1, and the
   * result is -1.
   */
  private int readShort() {
    return readByte() | readByte() << 8;
  }
}
