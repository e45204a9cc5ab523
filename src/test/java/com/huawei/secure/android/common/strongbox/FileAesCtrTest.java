/*
 * Round-trips a random file and a tiny file through FileAesCtr.encryptFile and decryptFile in a
 * temporary folder. The output must be 16 bytes longer than the input, with a body unlike the
 * plaintext. The same key must restore the bytes and another key must not. The second test repeats
 * the round trip with the provider named BC removed, then puts it back at its old position.
 */
package com.huawei.secure.android.common.strongbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileAesCtrTest {
    /**
     * Shared by both tests as the key for encrypting and decrypting.
     */
    private static final String KEY = "00112233445566778899aabbccddeeff";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptedFileDecryptsToTheSameBytesOnlyWithItsKey() throws Exception {
        byte[] plain = new byte[20000];
        // Seed 7 gives the same bytes on every run; 20000 bytes are 1250 blocks of 16, so the run
        // crosses many block boundaries.
        new Random(7).nextBytes(plain);
        File in = folder.newFile("plain");
        Files.write(in.toPath(), plain);
        File enc = new File(folder.getRoot(), "enc");
        File dec = new File(folder.getRoot(), "dec");
        File wrong = new File(folder.getRoot(), "wrong");

        assertEquals(FileAesCtr.STATUS_SUCCESS, FileAesCtr.encryptFile(in.getPath(), enc.getPath(), KEY));
        byte[] cipherText = Files.readAllBytes(enc.toPath());
        // The output is exactly 16 bytes longer, 20016 for 20000, so the body after a 16-byte
        // prefix has the input's length with no padding; the next check compares only that body.
        assertEquals(plain.length + 16, cipherText.length);
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(cipherText, 16, cipherText.length)));

        assertEquals(FileAesCtr.STATUS_SUCCESS, FileAesCtr.decryptFile(enc.getPath(), dec.getPath(), KEY));
        assertArrayEquals(plain, Files.readAllBytes(dec.toPath()));

        // Only the output is compared; the status of a decrypt with another key is not checked.
        FileAesCtr.decryptFile(enc.getPath(), wrong.getPath(), "ffeeddccbbaa99887766554433221100");
        assertFalse(Arrays.equals(plain, Files.readAllBytes(wrong.toPath())));
    }

    @Test
    public void filesAreProcessedWhenNoBcProviderIsInstalled() throws Exception {
        // current Android releases no longer supply AES from the BC provider
        Provider bc = Security.getProvider("BC");
        // Provider positions count from 1, hence the +1; with no BC provider, indexOf gives -1,
        // the position is 0 and nothing is restored.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        // The provider list is global to the JVM, so the finally block puts it back for later
        // tests.
        Security.removeProvider("BC");
        try {
            File in = folder.newFile("plain");
            // Three bytes are less than one 16-byte block.
            Files.write(in.toPath(), new byte[] {1, 2, 3});
            File enc = new File(folder.getRoot(), "enc");
            File dec = new File(folder.getRoot(), "dec");
            assertEquals(FileAesCtr.STATUS_SUCCESS, FileAesCtr.encryptFile(in.getPath(), enc.getPath(), KEY));
            assertEquals(FileAesCtr.STATUS_SUCCESS, FileAesCtr.decryptFile(enc.getPath(), dec.getPath(), KEY));
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dec.toPath()));
        } finally {
            if (bc != null) {
                Security.insertProviderAt(bc, position);
            }
        }
    }
}
