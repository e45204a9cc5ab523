/*
 * Mutable holder for one user's key material: the password as bytes, plus the salts, the encrypted
 * key and the key hash as strings filled in by KeyManager.
 */
package com.huawei.secure.android.common.strongbox;

import java.util.Arrays;

/**
 * 保存与用户相关的密钥信息
 */
public class KeyInfo {
    private byte[] password;

    private String wbEncryptSalt;

    /**
     * 密钥哈希的盐值
     */
    private String salt;

    /**
     * 加密后的密钥（IV与密文拼接）
     */
    private String encryptPassword;

    /**
     * 原始密钥的摘要值
     */
    private String hashedKey;

    /**
     * Returns a copy, or an empty array when no password is set, so callers cannot change the
     * stored bytes.
     */
    public byte[] getPassword() {
        if (password != null) {
            return password.clone();
        }
        return new byte[0];
    }

    /**
     * Stores a copy; a null argument throws NullPointerException.
     */
    public void setPassword(byte[] password) {
        this.password = password.clone();
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getEncryptPassword() {
        return encryptPassword;
    }

    public void setEncryptPassword(String encryptPassword) {
        this.encryptPassword = encryptPassword;
    }

    public String getWbEncryptSalt() {
        return wbEncryptSalt;
    }

    public void setWbEncryptSalt(String wbEncryptSalt) {
        this.wbEncryptSalt = wbEncryptSalt;
    }

    public String getHashedKey() {
        return hashedKey;
    }

    public void setHashedKey(String hashedKey) {
        this.hashedKey = hashedKey;
    }

    /**
     * 清空口令、盐值和加密密钥字段
     */
    public void clear() {
        // Zeroes the password bytes before dropping them; wbEncryptSalt and hashedKey keep their
        // values.
        if (password != null) {
            Arrays.fill(password, (byte) 0);
        }
        password = null;
        salt = null;
        encryptPassword = null;
    }
}
