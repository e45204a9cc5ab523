/*
 * Protects a random raw data key with a user password. The key is encrypted with AES/CTR under a
 * PBKDF2 hash of the password, and that hash's salt is itself encrypted with WbSec using the same
 * IV. A second PBKDF2 hash of the raw key, under its own salt, lets a password be tested by
 * decrypting the key and comparing hashes. initPassword fills the KeyInfo that checkPassword,
 * setPassword, getKey and updateKeyInfo later read and rewrite. decryptPassword reads
 * encryptPassword as 32 characters of IV hex followed by hex ciphertext.
 */
package com.huawei.secure.android.common.strongbox;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.strongbox.util.CryptoUtil;
import com.huawei.secure.android.common.strongbox.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥管理应用层类 <br/>
 * 原始密钥使用口令的PBKDF2哈希经AES/CTR加密保存，所用盐值经白盒加密保存
 */
public class KeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();

    /**
     * 密码哈希迭代轮数
     */
    private static final int PBKDF2_ITERATIONS = 5000;

    /**
     * 密码长度字节数,此处192位
     */
    private static final int KEY_LENGTH_BYTES = 24;

    /**
     * 盐值长度
     */
    private static final int SALT_LENGTH = 32;

    /**
     * IV长度
     */
    private static final int IV_LENGTH = 16;

    /**
     * 初始化Root密码
     * 
     * @param password 用户设定的密码明文
     * @param keyInfo 密钥信息
     * @return 密钥生成或导入失败的时候返回false
     */
    public boolean initPassword(String password, KeyInfo keyInfo) {
        // Rejects only null; an empty password passes here, but pbkdf2Hash then returns an empty
        // string and the encrypt step uses that.
        if (password == null) {
            return false;
        }
        // 随机生成原始密钥
        String key = CryptoUtil.generateRandomKey();
        if (key == null) {
            return false;
        }

        // 生成新的盐值
        String salt = CryptoUtil.generateRandomHex(SALT_LENGTH);

        // 保存盐值
        keyInfo.setSalt(salt);

        // 将口令存在内存中
        keyInfo.setPassword(HexUtil.stringToBytes(password));

        // 计算原始密钥的哈希
        keyInfo.setHashedKey(pbkdf2Hash(key, salt));
        // On failure clear() wipes the password, salt and encrypted key. The hashedKey set just
        // above is left in place.
        if (!storeEncryptedPassword(keyInfo, password, key)) {
            keyInfo.clear();
            return false;
        }
        return true;
    }

    /**
     * Each call draws a new salt2 and IV, hashes the password with salt2 and encrypts the raw key
     * under that hash. keyInfo is written only after encryption succeeds, so a failure leaves it
     * unchanged.
     */
    private static boolean storeEncryptedPassword(KeyInfo keyInfo, String password, String key) {
        // 生成盐值
        String salt2 = CryptoUtil.generateRandomHex(SALT_LENGTH);
        // 随机生成iv
        String iv = CryptoUtil.generateRandomHex(IV_LENGTH);
        // 将密码计算为哈希
        String hashedPassword = pbkdf2Hash(password, salt2);
        // 使用口令哈希加密原始密钥
        String key2;
        try {
            key2 = CryptoUtil.encrypt(hashedPassword, key, iv);
        } catch (Exception e) {
            Log.e(TAG, "encrypt error: " + e.toString());
            return false;
        }

        // salt2 is kept only in WbSec-encrypted form, keyed with the same IV that prefixes the
        // encrypted key, so decryptPassword can recover both from the stored strings.
        keyInfo.setWbEncryptSalt(HexUtil.bytesToHexString(WbSec.stringEncrypt(salt2, iv)));
        keyInfo.setEncryptPassword(iv + key2);
        return true;
    }

    /**
     * PBKDF2WithHmacSHA1摘要计算，返回24字节密钥
     *
     * @param key 待计算密码
     * @param salt 用于摘要计算的盐值，十六进制字符串
     * @return 摘要串，十六进制字符串，出错时返回空串
     */
    private static String pbkdf2Hash(String key, String salt) {
        // Errors give an empty string instead of an exception; callers compare or use the result
        // as a string.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(salt)) {
            Log.e(TAG, "pb error");
            return "";
        }
        String tmpHash = "";
        try {
            // KEY_LENGTH_BYTES * 8 asks for 192 bits, so the derived value serves as an AES-192
            // key in decryptPassword.
            PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), HexUtil.hexStringToBytes(salt),
                    PBKDF2_ITERATIONS, KEY_LENGTH_BYTES * 8);
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
            tmpHash = HexUtil.bytesToHexString(keyFactory.generateSecret(keySpec).getEncoded());
        } catch (Exception e) {
            Log.e(TAG, "pb error" + e.toString());
        }
        return tmpHash;
    }

    /**
     * 判断老的密码是否正确
     * 
     * @param password 用户输入的密码
     * @param keyInfo 用户的密码信息
     * @return 密码正确时返回true
     */
    public boolean checkPassword(String password, KeyInfo keyInfo) {
        if (password == null || keyInfo == null) {
            return false;
        }
        if (keyInfo.getHashedKey() == null || keyInfo.getEncryptPassword() == null) {
            return false;
        }
        // In CTR mode a wrong password decrypts to garbage rather than failing, so the hash
        // comparison below decides the result. A failed decrypt gives null, which pbkdf2Hash turns
        // into an empty string.
        String decryptPassword = decryptPassword(keyInfo.getWbEncryptSalt(),
                keyInfo.getEncryptPassword(), password);
        String tmpHash = pbkdf2Hash(decryptPassword, keyInfo.getSalt());
        return stringsEqual(tmpHash, keyInfo.getHashedKey());
    }

    /**
     * Either side null gives false.
     */
    private static boolean stringsEqual(String tmpHash, String hashedPassword) {
        boolean isPasswordCorrect = false;

        if (tmpHash != null && hashedPassword != null) {
            isPasswordCorrect = tmpHash.equals(hashedPassword);
        }

        return isPasswordCorrect;
    }

    private static String decryptPassword(String salt2Str, String key2Str, String password) {
        if (TextUtils.isEmpty(salt2Str) || TextUtils.isEmpty(key2Str) || 
            TextUtils.isEmpty(password)) {
            return null;
        }

        // The first 32 characters hold the IV, so anything shorter cannot be split.
        if (key2Str.length() < 32) {
            Log.e(TAG, "keyEncrypted is error");
            return null;
        }

        // 提取encryptedSalt和iv
        String iv = key2Str.substring(0, 32);

        // 解密salt
        byte[] saltIv = HexUtil.hexStringToBytes(salt2Str);
        // The IV taken from encryptPassword also keys the WbSec decryption of the salt, matching
        // storeEncryptedPassword.
        String decrytedSalt = WbSec.stringDecrypt(saltIv, iv);
        if (decrytedSalt == null) {
            Log.e(TAG, "de salt iv Null");
            return null;
        }
        try {
            // 计算用户密码
            String hashedUserPassword = pbkdf2Hash(password, decrytedSalt);

            // 从key2Str中取出加密的key
            String encryptedKey = key2Str.substring(iv.length());

            Cipher c = Cipher.getInstance(CIPHER_TRANSFORMATION);
            IvParameterSpec ivParameterSpec =
                    new IvParameterSpec(HexUtil.hexStringToBytes(iv));
            Key decrytedKey =
                    new SecretKeySpec(HexUtil.hexStringToBytes(hashedUserPassword),
                            ALGORITHM_AES);
            c.init(Cipher.DECRYPT_MODE, decrytedKey, ivParameterSpec);

            // The raw key text is rebuilt as UTF-8. Any failure in hashing, hex decoding or the
            // cipher is caught and turned into null.
            return new String(c.doFinal(HexUtil.hexStringToBytes(encryptedKey)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt error", e);
            return null;
        }
    }

    /**
     * AES算法标示，注意JCE对于密钥长度的限制
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * 密钥算法
     */
    private static final String ALGORITHM_AES = "AES";

    /**
     * 修改口令
     * 
     * @param newPassword 新密码
     * @param keyInfo 密钥信息
     * @return 成功返回true
     */
    public boolean setPassword(String newPassword, KeyInfo keyInfo) {
        if (newPassword == null || keyInfo.getPassword() == null || keyInfo.getSalt() == null) {
            return false;
        }

        // 获取当前口令
        String password = HexUtil.bytesToString(keyInfo.getPassword());
        // Recovers the raw key with the current password. The re-encryption below keeps the same
        // raw key, so salt and hashedKey stay valid.
        String decryptPassword = decryptPassword(keyInfo.getWbEncryptSalt(),
                keyInfo.getEncryptPassword(), password);
        if (decryptPassword == null) {
            return false;
        }
        if (!storeEncryptedPassword(keyInfo, newPassword, decryptPassword)) {
            return false;
        }
        // The new password is stored only after the key has been re-encrypted under it.
        keyInfo.setPassword(HexUtil.stringToBytes(newPassword));
        return true;
    }

    /**
     * 获取原始密钥
     * 
     * @param keyInfo 密钥信息
     * @return 用户数据密钥
     */
    public String getKey(KeyInfo keyInfo) {
        // Gives null for a null keyInfo or any decryption failure.
        String decryptPassword = null;
        if (keyInfo != null) {
            String password = HexUtil.bytesToString(keyInfo.getPassword());
            decryptPassword = decryptPassword(keyInfo.getWbEncryptSalt(),
                    keyInfo.getEncryptPassword(), password);
        }
        return decryptPassword;
    }

    /**
     * 用新的原始密钥更新密钥信息
     * 
     * @param keyInfo 密钥信息
     * @param rawKey 用户数据密钥
     * @return 成功返回true，失败时密钥信息保持不变
     */
    public boolean updateKeyInfo(KeyInfo keyInfo, String rawKey) {
        // 提取salt2和iv
        String salt2 = extractFirstKeyPart(keyInfo.getEncryptPassword());
        // Reads characters 0 to 64 of encryptPassword as salt2 and 64 to 96 as the IV; each is
        // null when the string is too short.
        String iv = extractSecondKeyPart(keyInfo.getEncryptPassword());

        String key2;
        try {
            String hashedUserPassword =
                    pbkdf2Hash(HexUtil.bytesToString(keyInfo.getPassword()), salt2);
            key2 = CryptoUtil.encrypt(hashedUserPassword, rawKey, iv);
        } catch (Exception e) {
            Log.e(TAG, "updateInfo error" + e.toString());
            return false;
        }

        // Rehashes the new raw key with the existing salt, so checkPassword compares against the
        // new key.
        keyInfo.setHashedKey(pbkdf2Hash(rawKey, keyInfo.getSalt()));
        keyInfo.setWbEncryptSalt(HexUtil.bytesToHexString(WbSec.stringEncrypt(salt2, iv)));
        keyInfo.setEncryptPassword(iv + key2);
        return true;
    }

    /**
     * Example: a 100-character string yields its first 64 characters; a 63-character string yields
     * null.
     */
    private static String extractFirstKeyPart(String encryptPassword) {
        if (encryptPassword == null) {
            return null;
        }

        if (encryptPassword.length() >= 64) {
            return encryptPassword.substring(0, 64);
        }

        return null;
    }

    /**
     * Example: a 100-character string yields characters 64 to 95; an 80-character string yields
     * null.
     */
    private static String extractSecondKeyPart(String encryptPassword) {
        if (encryptPassword == null) {
            return null;
        }

        if (encryptPassword.length() >= 96) {
            return encryptPassword.substring(64, 96);
        }

        return null;
    }
}
