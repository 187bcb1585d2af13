/*
 * Offers the hex and AES helpers behind card key setup: a Base64 AES-CBC decrypt that yields a key
 * string, and a key derivation that encrypts a UID followed by its bit-reversed copy. Hex text
 * becomes bytes in hexToBytes and goes back to uppercase hex in bytesToHex. Both AES paths use no
 * padding and a fixed IV, and on any cipher error they print the stack trace and return null,
 * which later throws NullPointerException in bytesToHex or the String constructor.
 */
package kr.co.quavilor.mcardsdk;

import android.os.Build;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class McardCrypto {

    /**
     * Reads each two-character chunk as a decimal number, not hex, so "1299" gives bytes 12 and 99
     * and returns "0C63"; chunks above 127 throw NumberFormatException, and an odd length throws
     * on the last substring.
     */
    public static String pairsToHex( String _uId) {
        int length = _uId.length();
        byte[] data = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            data[(i / 2)] = Byte.parseByte(_uId.substring(i, i + 2));
        }

        return bytesToHex(data);
    }


    public static String encryptCardKey(String mKey, String uId) {
        String rUid = reverseBitsHex( uId);

        // With an 8-byte UID the plaintext is 16 bytes, one AES block, which NoPadding requires; a
        // total that is not a multiple of 16 makes aesEncrypt return null.
        return  bytesToHex(aesEncrypt(hexToBytes(mKey), hexToBytes(uId + rUid)));
    }

    private static byte[] hexToBytes(String hex) {
        hex = hex.replaceAll(" ", "").replaceAll("0x","");

        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // A non-hex character gives digit -1 and silently yields a wrong byte instead of an
            // error.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    private static byte[] aesEncrypt(final byte[] keyBytes, final byte[] data) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, 0, 0, 0, 0, 0}));

            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String decryptBase64Aes(String aesKey, String mKeyEnc) {
        // Base64 디코딩
        byte[] encryptedBytes = null;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O ) {
            encryptedBytes = Base64.getDecoder().decode(mKeyEnc);
        }else{
            encryptedBytes = android.util.Base64.decode(mKeyEnc, android.util.Base64.DEFAULT);
        }

        // AES 복호화
        byte[] decryptedBytes = aesDecrypt(aesKey.getBytes(), encryptedBytes);

        // 복호화된 바이트 배열을 String으로 변환
        return new String(decryptedBytes);
    }

    /**
     * Bit transformation
     */
    private static String reverseBitsHex(String _uId) {
        byte[] uId = hexToBytes(_uId);
        byte[] reverseBits = new byte[8];

        // Walks the input from its last byte, so both byte order and bit order are reversed:
        // "0102" becomes "4080000000000000". More than eight input bytes overflow the fixed array.
        for (int i = uId.length - 1, pos = 0; i >= 0; i--, pos++) {
            reverseBits[pos] = 0x00;

            for (int s = 0, values = uId[i] & 0xFF; s < 8; s++) {
                int mask = (int) Math.pow(2, s);

                if ((values & mask) == mask) {
                    reverseBits[pos] += 0x01 << (7 - s);
                }
            }
        }

        return bytesToHex(reverseBits);
    }

    private static String bytesToHex(byte[] byteArr) {
        StringBuilder ret = new StringBuilder();

        for (byte b : byteArr) {
            ret.append(String.format("%02X", b & 0xFF));
        }

        return ret.toString();
    }

    public static byte[] aesDecrypt(final byte[] keyBytes, final byte[] data) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, 0, 0, 0, 0, 0}));

            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
