package kr.co.quavilor.mcardsdk;

import android.util.Base64;
import android.util.Log;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * @brief 키 생성시 사용할 padding 처리 문자열
     */
    private static final String PADDING_CHAR = "0";

    private static byte[] IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * @brief AES 대칭키를 생성하여 반환
     *
     * @param pKey 키 생성에 사용할 문자열
     * @return AES 대칭키
     */
    public static Key toAesKey(String pKey) throws Exception {
        final int keyLength = 16;           // AES-128을 사용.
        byte[] rByte = new byte[keyLength]; // AES 대칭키.
        byte[] dataBytes = pKey.getBytes("UTF-8"); // 주어진 문자열.

        // 키 문자열 중에서 생성된 대칭키의 길이를 이용하여 필요없는 문자열은 생략
        int len = dataBytes.length;     // 앞단의 키 문자열 길이.
        if (len > rByte.length) {
            len = rByte.length;         // 앞단의 키 결과값을 설정하는 객체의 길이.
        }

        System.arraycopy(dataBytes, 0, rByte, 0, len); // 주어진 문자열을 암호화 키로 복사.

        return new SecretKeySpec(rByte, "AES");
    }

    /**
     * @param pKey   암호화에 사용할 키(ks)
     * @param pPlain 암호화할 평문
     * @return 암호화된 문자열
     * @throws Exception
     */
    public static String encrypt(String pKey, String pPlain) throws Exception {

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 16 - pKey.length(); ++i) {
            stringBuilder.append(PADDING_CHAR);
        }
        String paddingText = stringBuilder.toString();

        Log.d("AesUtil", "paddingText : " + paddingText);

        Key key = toAesKey(pKey + paddingText);


        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));

        byte[] cipherData;

        cipherData = cipher.doFinal(pPlain.getBytes("UTF-8"));
        return Base64.encodeToString(cipherData, Base64.DEFAULT);
    }

    /**
     * @param pKey   암호해독에 사용할 키(ks)
     * @param pCipherText 해독할 Base64 암호문
     * @return 해독된 문자열
     * @throws Exception
     */
    public static String decrypt(String pKey, String pCipherText) throws Exception {

        // encrypt pads the key with "0" up to 16 characters and toAesKey keeps its first 16 bytes,
        // so padding with sixteen "0"s here gives the same key for a key of any length.
        Key key = toAesKey(pKey + "0000000000000000");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

        byte[] cipherData = Base64.decode(pCipherText.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] decryptData = cipher.doFinal(cipherData);
        return new String(decryptData, 0, decryptData.length, "UTF-8");
    }

}
