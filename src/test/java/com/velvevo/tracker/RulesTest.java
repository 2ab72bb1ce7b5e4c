/*
 * Pins two helper rules. PlacesParser drops a result that has no geometry, fills a missing name or
 * vicinity with "-NA-", and gives an empty list for non-JSON or an answer without results.
 * AesEncryptor pads with NUL bytes up to whole 16-byte blocks, and adds a full block when the
 * input already fills one. toHex writes two lowercase digits per byte.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velvevo.tracker.Tracker.PlacesParser;
import com.velvevo.tracker.Utils.AesEncryptor;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The rules the Engine and place sharing rest on: PlacesParser on partial answers, AesEncryptor's padding and hex. */
public class RulesTest extends HostCase {

    @Test
    public void placesParserKeepsWhatAPartialAnswerHolds() {
        PlacesParser parser = new PlacesParser();
        List<HashMap<String, String>> places = parser.parseResponse("{\"results\":["
                + "{\"name\":\"Cafe\",\"vicinity\":\"Quay\",\"reference\":\"r\"},"
                + "{\"geometry\":{\"location\":{\"lat\":1.5,\"lng\":2.5}},\"reference\":\"s\"}]}");
        assertEquals(2, places.size());
        // The first result has a name but no geometry, and its map is left empty instead of partly
        // filled.
        assertTrue(places.get(0).isEmpty());
        assertEquals("-NA-", places.get(1).get("place_name"));
        assertEquals("-NA-", places.get(1).get("vicinity"));
        assertEquals("1.5", places.get(1).get("lat"));
        assertEquals("2.5", places.get(1).get("lng"));
        assertTrue(parser.parseResponse("<html>").isEmpty());
        assertTrue(parser.parseResponse("{\"status\":\"ZERO_RESULTS\"}").isEmpty());
    }

    @Test
    public void aesPadsWithNulsToWholeBlocksAndHexEncodes() throws Exception {
        AesEncryptor aes = new AesEncryptor();
        byte[] sixteen = aes.encrypt("0123456789abcdef");
        // Sixteen bytes already fill one block, so a second block of NULs is added, giving 32
        // bytes and 64 hex digits. Fifteen bytes get one NUL and stay in one block.
        assertEquals(32, sixteen.length);
        assertEquals(64, AesEncryptor.toHex(sixteen).length());
        byte[] fifteen = aes.encrypt("0123456789abcde");
        assertEquals(16, fifteen.length);
        // NoPadding decryption with the same key and IV as the app returns the plaintext with its
        // NULs still attached.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MainActivity.getSkey().getBytes(), "AES"),
                new IvParameterSpec(MainActivity.getPkey().getBytes()));
        assertEquals("0123456789abcde\0", new String(cipher.doFinal(fifteen), StandardCharsets.UTF_8));
        assertEquals("0123456789abcdef" + "\0".repeat(16), new String(cipher.doFinal(sixteen), StandardCharsets.UTF_8));
        // Padding counts bytes, not characters. "Zürich" is 7 bytes in UTF-8, because ü takes two,
        // so 9 NULs fill the block.
        assertEquals("Zürich" + "\0".repeat(9), new String(cipher.doFinal(aes.encrypt("Zürich")), StandardCharsets.UTF_8));
        // Leading zeros are kept: 0x00 gives "00" and 0x0f gives "0f".
        assertEquals("000fab", AesEncryptor.toHex(new byte[] {0x00, 0x0f, (byte) 0xab}));
        assertThrows(Exception.class, () -> aes.encrypt(""));
    }
}
