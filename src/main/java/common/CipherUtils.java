/*
 * Encrypts and decrypts short strings with AES-CBC under one 128-bit key for the app's data.
 * encrypt draws a fresh 16-byte IV on each call and emits Base64 of that IV followed by the cipher
 * text; decrypt splits the same layout apart. Both get the key through getKey, which creates and
 * stores it on first use, so the first call of either can write preferences. Cipher failures are
 * logged by exception class only and give "" rather than throwing.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's string cipher: AES-CBC with a random IV in front of the cipher text, Base64-encoded.
 * The key is made once at random and kept in the app's private preferences.
 */
public final class CipherUtils {
    private static final String TAG = "CipherUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PREFS = "com.huawei.android.findmyphone.cipher";
    private static final String KEY_NAME = "aes_key";
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    /**
     * One shared generator serves the IVs and the key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherUtils() {
    }

    /** Encrypts plain text; null or empty text gives "". */
    public static String encrypt(Context context, String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes the same text encrypt differently every time,
            // which is why decrypt reads the IV from the message.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: 16 IV bytes, then the padded cipher text. For example, a 5-byte UTF-8 text
            // pads to 16 cipher bytes, 32 bytes in all, which Base64 turns into 44 characters.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            HwLog.e(TAG, "encrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }

    /** Decrypts what {@link #encrypt} made; anything else gives "". */
    public static String decrypt(Context context, String secret) {
        if (TextUtils.isEmpty(secret)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(secret, Base64.NO_WRAP);
            // A message of 16 bytes or fewer has no cipher text after the IV, so it is rejected
            // before any cipher is built.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            HwLog.e(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }

    /**
     * synchronized so that two first calls on different threads can't each create and store a
     * different key, which would leave text made under the overwritten key unreadable.
     */
    private static synchronized SecretKeySpec getKey(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_NAME, "");
        byte[] key;
        if (TextUtils.isEmpty(stored)) {
            key = new byte[KEY_LENGTH];
            RANDOM.nextBytes(key);
            // commit writes synchronously, so the key is stored before any text encrypted under it
            // is returned.
            sp.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        } else {
            key = Base64.decode(stored, Base64.NO_WRAP);
        }
        return new SecretKeySpec(key, "AES");
    }
}
