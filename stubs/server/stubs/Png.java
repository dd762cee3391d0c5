// Part of the stand-in servers: draws captcha codes and plain icons into PNG images.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds small PNG images in memory. digits and solid each fill an RGB pixel array and pass it to
 * encode, which deflates the rows, each starting with filter byte 0, and wraps them in IHDR, IDAT
 * and IEND chunks with CRC32 checksums. digits draws only the characters 0 to 9; any other
 * character indexes outside the segment table and throws.
 */
class Png {

    // Seven segments a-g of each digit, as bits 6..0.
    private static final int[] SEGMENTS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};

    /** The digits drawn dark on light, 14 px apart, in seven-segment style. */
    static byte[] digits(String code) {
        int w = 8 + code.length() * 14;
        int h = 24;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xF0F0E0);
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 4 + i * 14;
            int[][] bars = {{x, 3, 10, 2}, {x + 8, 3, 2, 9}, {x + 8, 12, 2, 9}, {x, 19, 10, 2},
                    {x, 12, 2, 9}, {x, 3, 2, 9}, {x, 11, 10, 2}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (0x40 >> s)) != 0) {
                    for (int yy = bars[s][1]; yy < bars[s][1] + bars[s][3]; yy++) {
                        for (int xx = bars[s][0]; xx < bars[s][0] + bars[s][2]; xx++) {
                            rgb[yy * w + xx] = 0x203040;
                        }
                    }
                }
            }
        }
        return encode(rgb, w, h);
    }

    static byte[] solid(int color, int w, int h) {
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, color);
        return encode(rgb, w, h);
    }

    private static byte[] encode(int[] rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
