/*
 * Encrypts or decrypts whole files with AES in CTR mode. The input is streamed through a
 * CipherOutputStream in 8 KiB chunks. encryptFile and decryptFile both delegate to processFile.
 * For encryption it writes a fresh random 16-byte IV at the start of the output; for decryption it
 * reads the IV back from the start of the input. The stop flag and the progress observer are
 * static, so they are shared by every call in the process and are read while each file is
 * processed. Each call returns STATUS_SUCCESS, or STATUS_STOPPED when it was stopped or no IV
 * could be read.
 */
package com.huawei.secure.android.common.strongbox;

import android.util.Log;

import com.huawei.secure.android.common.strongbox.util.CryptoUtil;
import com.huawei.secure.android.common.strongbox.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CTR算法接口封装，对文件进行加解密 <br/>
 * 支持终止动作
 *
 */
public abstract class FileAesCtr {
    private static final String TAG = "FileAesCtr";

    /**
     * AES算法标示，注意JCE对于密钥长度的限制
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * 加密缓存大小
     */
    public static final int BUFFER_SIZE = 8 * 1024;

    /**
     * CTR初始化向量IV大小
     */
    private static final int IV_LENGTH = 16;

    /**
     * 控制加解密停止 true 停止动作
     */
    private static volatile boolean stopFlag = false;

    /**
     * 加解密进度回调接口
     */
    private static FileProgressObserver progressObserver;

    /**
     * 成功时的状态码
     */
    public static final int STATUS_SUCCESS = 0;

    /**
     * 被终止或失败时的状态码
     */
    public static final int STATUS_STOPPED = 0xFF;

    /**
     * Setting true makes a running processFile leave its loop after its next read and return
     * STATUS_STOPPED. Nothing resets the flag, so it must be set back to false before the next
     * file; otherwise that call stops after its first read without writing any data.
     */
    public static void setStopFlag(boolean stopFlag) {
        FileAesCtr.stopFlag = stopFlag;
    }

    /**
     * 进度回调最大间隔2M，取文件大小的1/10与2M中的较小值
     */
    private static final int PROGRESS_INTERVAL_MAX = 2 * 1024 * 1024;

    /**
     * The observer is static and never cleared here, so it gets callbacks from every later call
     * until it is replaced, for example with null.
     */
    public static void setProgressObserver(FileProgressObserver progressObserver) {
        FileAesCtr.progressObserver = progressObserver;
    }

    /**
     * 对文件进行加密
     *
     * @param inFile 原始文件完整路径
     * @param outFile 输出加密结果文件
     * @param pwd 加密密钥，十六进制字符串
     * @return 0 成功, !0 错误code
     * @throws IOException 文件操作时，出现异常
     * @throws NoSuchPaddingException 加解密操作时，出现异常
     * @throws NoSuchAlgorithmException 加解密操作时，出现异常
     * @throws NoSuchProviderException 加解密操作时，出现异常
     * @throws InvalidAlgorithmParameterException 加解密操作时，出现异常
     * @throws InvalidKeyException 加解密操作时，出现异常
     */
    public static int encryptFile(String inFile, String outFile, String pwd)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        return processFile(inFile, outFile, pwd, Cipher.ENCRYPT_MODE);
    }
    
    /**
     * 对文件进行解密
     *
     * @param inFile 加密文件完整路径
     * @param outFile 输出解密结果文件
     * @param pwd 解密密钥，十六进制字符串
     * @return 0 成功, !0 错误code
     * @throws IOException 文件操作时，出现异常
     * @throws NoSuchPaddingException 加解密操作时，出现异常
     * @throws NoSuchAlgorithmException 加解密操作时，出现异常
     * @throws NoSuchProviderException 加解密操作时，出现异常
     * @throws InvalidAlgorithmParameterException 加解密操作时，出现异常
     * @throws InvalidKeyException 加解密操作时，出现异常
     */
    public static int decryptFile(String inFile, String outFile, String pwd)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        return processFile(inFile, outFile, pwd, Cipher.DECRYPT_MODE);
    }

    /**
     * 对文件进行加解密
     *
     * @param inFile 原始文件完整路径
     * @param outFile 输出加解密结果文件
     * @param pwd 密钥，十六进制字符串
     * @param opMode 加解密标志 Cipher.ENCRYPT_MODE - 加密， Cipher.DECRYPT_MODE - 解密
     * @return 0 成功, !0 错误code
     * @throws IOException 文件操作时，出现异常
     * @throws NoSuchPaddingException 加解密操作时，出现异常
     * @throws NoSuchAlgorithmException 加解密操作时，出现异常
     * @throws NoSuchProviderException 加解密操作时，出现异常
     * @throws InvalidAlgorithmParameterException 加解密操作时，出现异常
     * @throws InvalidKeyException 加解密操作时，出现异常
     */
    private static int processFile(final String inFile, final String outFile, final String pwd, int opMode)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        // Declared outside the try so the finally block can close whichever streams were opened
        // before an exception or early return.
        InputStream inStream = null;
        OutputStream outStream = null;
        CipherOutputStream cOutStream = null;

        try {
            File origFile = new File(inFile);
            // Length of the whole input, including the IV when decrypting; it is used only for the
            // progress interval and the total passed to the observer.
            long fileSize = origFile.length();
            inStream = new FileInputStream(origFile);
            outStream = new FileOutputStream(outFile);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            byte[] ivBytes = null;
            // The output is the 16-byte IV followed by ciphertext of exactly the plaintext length,
            // because CTR with NoPadding adds no bytes.
            if (opMode == Cipher.ENCRYPT_MODE) {
                // 如果是加密，生成一个IV
                ivBytes = CryptoUtil.generateRandomBytes(IV_LENGTH);
                // 随机生成IV放在最前面
                outStream.write(ivBytes);
            } else if (opMode == Cipher.DECRYPT_MODE) {
                ivBytes = new byte[IV_LENGTH];
                // 如果是解密，从文件中取IV
                if (inStream.read(ivBytes) != IV_LENGTH) {
                    // When the read returns fewer than 16 bytes, for example for a file shorter
                    // than the IV, the call ends here. The output file has already been created
                    // and stays empty.
                    return STATUS_STOPPED;
                } 
            }
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            // The hex key must decode to 16, 24 or 32 bytes, or cipher.init throws
            // InvalidKeyException. That exception reaches the caller after the finally block
            // closes the streams.
            Key fileKey =
                    new SecretKeySpec(HexUtil.hexStringToBytes(pwd), ALGORITHM_AES);
            cipher.init(opMode, fileKey, iv);

            cOutStream = new CipherOutputStream(outStream, cipher);
            // Example: a 10 MiB input gives an interval of 1,048,576 bytes; a 100 MiB input would
            // give 10 MiB and is capped at 2 MiB.
            long progressInterval = fileSize / 10;
            if (progressInterval > PROGRESS_INTERVAL_MAX) {
                progressInterval = PROGRESS_INTERVAL_MAX;
            }
            int bytesRead = 0;
            long processedLen = 0;
            long totalProcessedLen = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The read runs before the flag is checked, so on a stop the chunk just read is
            // dropped. A read of -1 at end of stream ends the loop normally.
            while (((bytesRead = inStream.read(buffer)) >= 0) && !stopFlag) {
                cOutStream.write(buffer, 0, bytesRead);
                processedLen += bytesRead;
                totalProcessedLen += bytesRead;
                // A callback fires only once more than one interval has built up. With an interval
                // of 1,048,576 it fires after 129 full buffers (1,056,768 bytes), not after 128.
                // Inputs under 10 bytes get interval 0 and a callback after each read.
                if (progressObserver != null && processedLen > progressInterval) {
                    // totalProcessedLen counts only bytes after the IV, while fileSize is the
                    // whole input length.
                    progressObserver.onProgressChanged(totalProcessedLen, fileSize);
                    processedLen = 0;
                }
            }
            
            int statusCode = STATUS_SUCCESS;
            // Checked after the loop, so a stop requested after the final read still reports
            // STATUS_STOPPED even though all data was written.
            if (stopFlag) {
                statusCode = STATUS_STOPPED;
            }
            return statusCode;
        } finally {
            // 关闭文件输入流
            if (inStream != null) {
                // Close errors are only logged, so the remaining streams still get closed.
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "close inStream err");
                }
            }
            // 关闭加解密输出流
            if (cOutStream != null) {
                try {
                    // Closing the cipher stream finishes the cipher, flushes its last output into
                    // outStream and closes outStream too. The later close covers the case where
                    // the cipher stream was never created.
                    cOutStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "close cOutStream err");
                }
            }
            
            // 关闭文件输出流
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "close outStream err");
                }
            }
        }
    }

    /**
     * 密钥算法
     */
    private static final String ALGORITHM_AES = "AES";
}
