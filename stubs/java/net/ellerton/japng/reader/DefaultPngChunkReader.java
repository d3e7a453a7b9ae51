// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// reads the chunks of a PNG/APNG stream (IHDR, PLTE, tRNS, acTL, fcTL, IDAT, fdAT) and hands
// them to the processor.
package net.ellerton.japng.reader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.ellerton.japng.argb8888.Argb8888Processor;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;

/**
 * Reads chunks until IEND, collecting IHDR, PLTE, tRNS, acTL, fcTL, IDAT and fdAT and skipping all
 * others, then hands the header, the joined IDAT data and the data of each frame to the processor
 * in one call. Each chunk's CRC is read and discarded rather than checked as the PNG standard
 * defines, and the 4-byte sequence number at the start of each fdAT is dropped. tRNS is applied
 * only after IEND; grey and RGB keys keep the low byte of samples at 8 bits or fewer and the high
 * byte of 16-bit samples.
 */
public class DefaultPngChunkReader<T> {
    private static final long SIGNATURE = 0x89504E470D0A1A0AL;

    private final Argb8888Processor<T> processor;

    public DefaultPngChunkReader(Argb8888Processor processor) {
        this.processor = processor;
    }

    T read(InputStream is) throws PngException {
        try {
            DataInputStream in = new DataInputStream(is);
            if (in.readLong() != SIGNATURE) {
                throw new PngException("not a PNG");
            }
            PngHeader header = null;
            PngAnimationControl animationControl = null;
            List<PngFrameControl> frameControls = new ArrayList<>();
            List<byte[]> frameData = new ArrayList<>();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            ByteArrayOutputStream frame = null;
            boolean idatSeen = false;
            byte[] trns = null;
            while (true) {
                int length = in.readInt();
                byte[] typeBytes = new byte[4];
                in.readFully(typeBytes);
                String type = new String(typeBytes, "ISO-8859-1");
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt(); // crc
                DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(data));
                if ("IHDR".equals(type)) {
                    int width = d.readInt();
                    int height = d.readInt();
                    byte depth = d.readByte();
                    byte colourType = d.readByte();
                    d.readByte();
                    d.readByte();
                    header = new PngHeader(width, height, depth, colourType, d.readByte());
                } else if ("PLTE".equals(type) && header != null) {
                    header.palette = new int[length / 3];
                    for (int i = 0; i < header.palette.length; i++) {
                        header.palette[i] = 0xff000000 | ((data[i * 3] & 0xff) << 16) | ((data[i * 3 + 1] & 0xff) << 8) | (data[i * 3 + 2] & 0xff);
                    }
                } else if ("tRNS".equals(type)) {
                    trns = data;
                } else if ("acTL".equals(type)) {
                    animationControl = new PngAnimationControl(d.readInt(), d.readInt());
                } else if ("fcTL".equals(type)) {
                    frameControls.add(new PngFrameControl(d.readInt(), d.readInt(), d.readInt(), d.readInt(), d.readInt(),
                            d.readShort(), d.readShort(), d.readByte(), d.readByte()));
                    frame = new ByteArrayOutputStream();
                    frameData.add(null);
                } else if ("IDAT".equals(type)) {
                    idat.write(data);
                    if (frame != null && !idatSeen) {
                        // an fcTL before the first IDAT makes the default image the first frame
                        frame.write(data);
                    }
                } else if ("fdAT".equals(type) && frame != null) {
                    frame.write(data, 4, length - 4);
                } else if ("IEND".equals(type)) {
                    break;
                }
                if (!"IDAT".equals(type) && idat.size() > 0) {
                    idatSeen = true;
                }
                if (frame != null) {
                    frameData.set(frameData.size() - 1, frame.toByteArray());
                }
            }
            if (header == null) {
                throw new PngException("no IHDR");
            }
            applyTransparency(header, trns);
            return processor.process(header, idat.toByteArray(), animationControl, frameControls, frameData);
        } catch (IOException e) {
            throw new PngException("read failed: " + e);
        }
    }

    private static void applyTransparency(PngHeader header, byte[] trns) {
        if (trns == null) {
            return;
        }
        if (header.colourType == 3 && header.palette != null) {
            for (int i = 0; i < trns.length && i < header.palette.length; i++) {
                header.palette[i] = ((trns[i] & 0xff) << 24) | (header.palette[i] & 0xffffff);
            }
        } else if (header.colourType == 0 && trns.length >= 2) {
            int key = trns[header.bitDepth == 16 ? 0 : 1] & 0xff;
            // grey samples under 8 bits are compared scaled to 0..255
            header.transparentKey = header.bitDepth < 8 ? key * 255 / ((1 << header.bitDepth) - 1) : key;
        } else if (header.colourType == 2 && trns.length >= 6) {
            int shift = header.bitDepth == 16 ? 0 : 1;
            header.transparentKey = ((trns[shift] & 0xff) << 16) | ((trns[2 + shift] & 0xff) << 8) | (trns[4 + shift] & 0xff);
        }
    }
}
