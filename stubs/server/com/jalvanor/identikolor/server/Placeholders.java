/*
 * Part of the REST server stand-in: the catalogue's pictures, drawn here as small plain PNGs
 * (stock scenes with a wall, a window and a floor; product pictures as a tin with a label) and
 * written into the catalogue database as SQL.
 */
package com.jalvanor.identikolor.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Placeholders {

    interface Pixels {
        int rgb(int x, int y);
    }

    /** UPDATE statements that fill stockimage.img_bytes and the Italian products' img_bytes. */
    static String sql() throws IOException {
        int[] floors = {0x8B5A2B, 0x6E6E6E, 0xA0522D};
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < floors.length; k++) {
            int floor = floors[k];
            byte[] scene = png(240, 180, (x, y) -> y >= 130 ? floor
                    : (x >= 150 && x < 210 && y >= 30 && y < 100) ? 0x87CEEB : 0xEDEDE6);
            sb.append("UPDATE stockimage SET img_bytes = ").append(hex(scene))
                    .append(" WHERE id % 3 = ").append(k).append(";\n");
        }
        int[] tins = {0x3F6FB5, 0xB53F3F, 0x3FB56A, 0xC9A227};
        for (int k = 0; k < tins.length; k++) {
            int tin = tins[k];
            byte[] product = png(96, 96, (x, y) -> x < 16 || x >= 80 || y < 8 ? 0xFFFFFF
                    : (y >= 40 && y < 64) ? 0xFAFAFA : tin);
            sb.append("UPDATE product SET img_bytes = ").append(hex(product))
                    .append(" WHERE fklanguage = 1 AND id % 4 = ").append(k).append(";\n");
        }
        return sb.toString();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("X'");
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.append('\'').toString();
    }

    /** An 8-bit RGB PNG. */
    static byte[] png(int w, int h, Pixels pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = pixels.rgb(x, y);
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
