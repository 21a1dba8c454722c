/*
 * Checks the AesIoHelper round trip: JSON text with non-ASCII characters and newlines becomes one
 * line of upper-case hex that hides its keys and decrypts back unchanged, and decrypting empty
 * input throws.
 */
package com.draritix.intermittentfasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AesIoHelperTest {

    @Test
    public void encryptGivesOneLineOfHexThatDecryptsExactly() throws Exception {
        String plain = "[{\"Day\":\"2024-01-01\",\"Note\":\"斷食紀錄\\n第一天\"}]\n";
        String stored = AesIoHelper.Encrypt(plain);

        // The pattern allows no newline and no lower-case letter, so the stored value is a single
        // line of upper-case hex.
        assertTrue(stored.matches("[0-9A-F]+"));
        assertFalse(stored.contains("Day"));
        assertEquals(plain, AesIoHelper.Decrypt(stored));
    }

    @Test
    public void decryptingAnEmptyFileThrows() {
        assertThrows(Exception.class, () -> AesIoHelper.Decrypt(""));
    }
}
