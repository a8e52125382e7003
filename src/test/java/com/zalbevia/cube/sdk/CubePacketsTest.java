/*
 * Robolectric tests of the packet layer: requests built with CubeDataPacket are checked byte by
 * byte through ByteUtils.prettyPrintBytes, and hand-built reply arrays are parsed and read back
 * through the typed getters. The last test converts Lab swatches to packed Android colours and
 * checks the clipping at the gamut's edge.
 */
package com.zalbevia.cube.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packet framing the SDK writes and reads, and the Lab to sRGB conversion of a swatch. */
@RunWith(RobolectricTestRunner.class)
public class CubePacketsTest {

    @Test
    public void requestsAreFramedWithPayloadSizeAndBigEndianValues() {
        CubeDataPacket calibrate = new CubeDataPacket(CubeCommandCode.CMD_DO_CALIBRATION);
        calibrate.setPayload(new byte[]{CubeDataPacket.START_CALIBRATE});
        // The frame is 7E, payload length 01, command 06, a 00 byte, then the payload 01; a ping
        // has no payload, so its length byte is 00.
        assertEquals("7E 01 06 00 01", ByteUtils.prettyPrintBytes(calibrate.getPacketBytes()));
        assertEquals("7E 00 02 00", ByteUtils.prettyPrintBytes(new CubeDataPacket(CubeCommandCode.CMD_PING).getPacketBytes()));
    }

    @Test
    public void responsesCarryTheirPayloadOrTheirError() {
        // The size byte 0x2C is the reply flag 0x20 plus 12 payload bytes; ByteBuffer writes the
        // three floats big-endian, and command 0x40 reads as CMD_GET_DATA_COLOUR.
        byte[] colour = ByteBuffer.allocate(16).put(new byte[]{0x7E, 0x2C, 0x40, 0x00})
                .putFloat(52.5f).putFloat(-10.25f).putFloat(30f).array();
        CubeDataPacket live = new CubeDataPacket(colour);
        assertFalse(live.hasError());
        assertEquals(CubeCommandCode.CMD_GET_DATA_COLOUR, live.getCommand());
        assertEquals(52.5f, live.getLData(), 0f);
        assertEquals(-10.25f, live.getAData(), 0f);
        assertEquals(30f, live.getBData(), 0f);

        // Size 0x22 means a two-byte payload; 0x01 0x2C is 1 * 256 + 44 = 300.
        CubeDataPacket idle = new CubeDataPacket(new byte[]{0x7E, 0x22, 0x51, 0x00, 0x01, 0x2C});
        assertEquals(300, idle.getIdleTimeout());

        // Size 0x20 carries no payload, so the fourth byte, 0xFA, is read as the error code, and
        // the Lab getters give -1.
        CubeDataPacket failed = new CubeDataPacket(new byte[]{0x7E, 0x20, 0x06, (byte) 0xFA});
        assertTrue(failed.hasError());
        assertEquals(0xFA, failed.getResponseError());
        assertEquals(-1f, failed.getLData(), 0f);
    }

    @Test
    public void aReplyPaddedToTwentyBytesKeepsItsPayload() {
        // copyOf appends 14 zero bytes; the size byte still says two, so only 01 2C count and the
        // timeout stays 300.
        byte[] padded = Arrays.copyOf(new byte[]{0x7E, 0x22, 0x51, 0x00, 0x01, 0x2C}, 20);
        assertEquals(300, new CubeDataPacket(padded).getIdleTimeout());
    }

    @Test
    public void rawLightCountsAbove32767StayPositive() {
        // 0x9C40 is 40000 unsigned but -25536 if read as a signed short, so this passes only with
        // an unsigned read.
        assertEquals(40000, new CubeDataPacket(new byte[]{0x7E, 0x22, 0x42, 0x00, (byte) 0x9C, 0x40}).getRawCData());
    }

    @Test
    public void labBecomesSrgbClippedToTheGamut() {
        // L 100 with a and b at 0 is white, and L 0 is black.
        assertEquals(Color.WHITE, new ColorSwatch(100, 0, 0).getColor());
        assertEquals(Color.BLACK, new ColorSwatch(0, 0, 0).getColor());
        // sRGB red is about L 54.29, a 80.80, b 69.89 under D50
        int red = new ColorSwatch(54.29f, 80.80f, 69.89f).getColor();
        assertArrayEquals(new int[]{255, 0, 0}, new int[]{Color.red(red), Color.green(red), Color.blue(red)});
        // far outside the gamut: every channel stays within 0..255
        int out = new ColorSwatch(50, 127, -127).getColor();
        assertEquals(0, Color.green(out));
        assertEquals(255, Color.blue(out));
    }
}
