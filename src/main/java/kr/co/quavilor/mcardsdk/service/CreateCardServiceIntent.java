/*
 * Validates MID and builds an Intent aimed at McardHceService, with the derived card key, UID,
 * MID, B type and LC attached as extras.
 */
package kr.co.quavilor.mcardsdk.service;

import android.content.Context;
import android.content.Intent;

import kr.co.quavilor.mcardsdk.HexCodec;
import kr.co.quavilor.mcardsdk.McardCrypto;
import kr.co.quavilor.mcardsdk.McardHceService;
import kr.co.quavilor.mcardsdk.exception.McardException;

public class CreateCardServiceIntent {
    public static final String B_TYPE = "02";
    public static final int MID_LENGTH = 16;
    public static final String ZERO_UID = "0000000000000000";
    public static final byte LC_VALUE = (byte) 2;

    private static boolean isHexString(String MID) {
        for (int i = 0; i < MID.length(); i++) {
            if (Character.digit(MID.charAt(i), 16) == -1) {
                return false;
            }
        }
        return true;
    }

    public static Intent getCardServiceIntent(Context context, String MKEY, String MID) throws McardException {
        // Length is checked before content, so only a 16-character MID reaches isHexString; a null
        // MID throws NullPointerException here.
        if (MID.length() != MID_LENGTH) {
            throw new McardException("MID.length() length must be "+MID_LENGTH, McardException.ErrorType.invalidLength);
        }

        if (!isHexString(MID)) {
            throw new McardException("MID must be composed of hex string.", McardException.ErrorType.invalidDataFormat);
        }

        Intent service = new Intent(context, McardHceService.class);

        String uid = McardCrypto.pairsToHex(ZERO_UID);
        // MKEY is Base64-decoded and decrypted with a fixed key. The resulting text is then read
        // as hex by encryptCardKey and used as the AES key for the UID block. If decryption fails,
        // the null result makes decryptBase64Aes throw.
        String decrypted = McardCrypto.decryptBase64Aes("YOUR_AES_KEY_16B", MKEY);
        String m2Key = McardCrypto.encryptCardKey(decrypted, uid);
        byte[] lc = new byte[1];
        lc[0] = LC_VALUE;

        service.putExtra("MOBILE_M2KEY", HexCodec.decode(m2Key));
        service.putExtra("MOBILE_UID", HexCodec.decode(uid));
        service.putExtra("MOBILE_MID", HexCodec.decode(MID));
        service.putExtra("MOBILE_B_TYPE", HexCodec.decode(B_TYPE));
        service.putExtra("MOBILE_LC", lc);

        return service;
    }
}
