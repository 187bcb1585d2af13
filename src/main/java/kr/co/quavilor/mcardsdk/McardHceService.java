/*
 * Emulates a contactless card over NFC host card emulation, answering reader APDUs with data
 * passed in the start intent. onStartCommand reads a 16-byte key, an 8-byte UID and MID, and
 * one-byte type and mode values from intent extras and marks the service running.
 * processCommandApdu then handles a SELECT, three authentication commands that each set a bit of
 * authStage, and a read that returns the MID encrypted under the derived session key. The card
 * random in apduTemplate, the challenge, the session key and authStage carry state between calls;
 * reset() clears them on deactivation or an unknown instruction. Each cryptographic step is
 * single-block AES with a zero IV over 16-byte inputs built by expandWithReversedBits.
 */
package kr.co.quavilor.mcardsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import kr.co.prinoto.siteaccess.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class McardHceService extends HostApduService {

    private static final String TAG = McardHceService.class.getSimpleName();

    private static final byte[] SW_OK = new byte[] { -112, 0 };

    private static final byte[] SW_FILE_NOT_FOUND = new byte[] { 106, -126 };

    private static final byte[] SW_NO_DIAGNOSIS = new byte[] { 111, 0 };

    private static final byte[] SW_CLA_NOT_SUPPORTED = new byte[] { 110, 0 };

    private static final byte[] SW_INS_NOT_SUPPORTED = new byte[] { 109, 0 };

    private static final byte[] SW_CORRUPTED_DATA = new byte[] { 98, -127 };

    private static final byte[] SW_AUTH_BLOCKED = new byte[] { 105, -123 };

    private static final byte[] SW_SECURITY_NOT_SATISFIED = new byte[] { 105, -126 };

    /**
     * The second byte of this shared array is overwritten with the expected data length (8, 16 or
     * 20) just before each return.
     */
    private static byte[] SW_WRONG_LE = new byte[] { 108, 0 };

    /**
     * Set by a matching SELECT and cleared by reset(); while it is false, any non-SELECT command
     * gets SW_FILE_NOT_FOUND.
     */
    public boolean selected;

    /**
     * True between onStartCommand and onDestroy; while false, every APDU, SELECT included, is
     * answered with SW_FILE_NOT_FOUND.
     */
    public boolean running;

    /**
     * Counts the key, UID and MID extras found null or of the wrong length at the last start; any
     * nonzero count makes non-SELECT commands return SW_NO_DIAGNOSIS.
     */
    private int errorCount;

    /**
     * Only its length is checked: 18 hex characters give 9, which must equal the Lc of a SELECT.
     */
    public static String aid = "D41001263843415053";

    private byte[] uid;

    /**
     * 16-byte AES key used to derive the session key and to check the external-authentication MAC.
     */
    private byte[] m2Key;

    private byte[] mid;

    private byte[] bType;

    /**
     * Echoed at offset 16 of the SELECT reply; only the value 0x02 lets authentication and read
     * commands run, so the default 0x01 blocks them.
     */
    private byte[] lc;

    /**
     * Body of the SELECT reply: bytes 7 to 14 receive the UID at start, byte 15 the type, byte 16
     * the mode, and bytes 17 to 24 a new card random at each SELECT, which command 0x8a reads back
     * from here.
     */
    private byte[] apduTemplate = new byte[] { 111, 23, -91, 21, -65, 12, 18, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 17, 34, 51, 68, 85, 102, 119, -120 };

    /**
     * Derived by command 0x8a; 0x82 encrypts it as data and 0xb0 uses it as the key.
     */
    private byte[] sessionKey = new byte[16];

    private byte[] challenge = new byte[8];

    private byte[] zeroIv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Bit set of completed steps: 0x01 after 0x8a, 0x02 after 0x84, 0x04 after 0x82. Command 0x82
     * needs 0x03 (both earlier bits) and 0xb0 needs 0x07 (all three).
     */
    private int authStage;

    private ApduResponse response;

    /**
     * Intent extra names read by onStartCommand.
     */
    public static final String MOBILE_UID = "MOBILE_UID";

    public static final String MOBILE_LC = "MOBILE_LC";

    public static final String MOBILE_M2KEY = "MOBILE_M2KEY";

    public static final String MOBILE_MID = "MOBILE_MID";

    public static final String MOBILE_B_TYPE = "MOBILE_B_TYPE";

    /**
     * Zeroes the session key and challenge in place and clears selection and progress, so a reader
     * must SELECT and authenticate again; key, UID, MID and running are kept.
     */
    private void reset() {
        Arrays.fill(sessionKey, (byte) 0);
        Arrays.fill(challenge, (byte) 0);
        selected = false;
        response = null;
        authStage = 0;
    }

    /**
     * Supplies both the card random placed in the SELECT reply and the GET CHALLENGE value.
     */
    private static byte[] randomBytes() {
        byte[] randomBytes = new byte[8];
        new SecureRandom().nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * loadSetting returns an empty string for a missing key, so both an absent and an empty name
     * fall back to the fixed name.
     */
    private String getSiteName() {
        String siteName = loadSetting("device", "curr_site_name");
        if (siteName == null || siteName.length() == 0) {
            siteName = "예시보안 모바일출입카드";
        }
        return siteName;
    }

    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from Android O; the lookup keeps an existing channel
        // with this id from being created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName= getString(R.string.app_name);
            NotificationManager notificationManager=
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDeactivated(int reason) {
        // Dispose all states
        Log.i(TAG, "onDeactivated " + reason);

        reset();
    }

    @Override
    public void onDestroy() {
        // With running cleared, any later APDU is answered with SW_FILE_NOT_FOUND.
        running = false;
        Log.i(TAG, "============>onDestroy ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Each start checks its own extras, so errors counted at an earlier start are dropped.
        errorCount = 0;
        Log.i(TAG, "onStartCommand " + flags + " " + startId + " " + intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName= getString(R.string.app_name);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Key, UID and MID are each read, then replaced by a zero-filled array of the expected
        // size when null or of the wrong length. A failed key read also stores svc_err=Y in the
        // device settings.
        try {
            m2Key = intent.getByteArrayExtra(MOBILE_M2KEY);
        } catch(Exception e) {
            e.printStackTrace();
            m2Key = new byte[16];
            saveSetting("device","svc_err","Y");
        }
        // For example, a 32-byte key is counted as an error and replaced by sixteen zero bytes.
        if (m2Key == null || m2Key.length != 16) {
            Log.e(TAG, "Key length is 16 bytes ");
            errorCount++;
            m2Key = new byte[16];
        }

        try {
            uid = intent.getByteArrayExtra(MOBILE_UID);
        } catch(Exception e) {
            e.printStackTrace();
            uid = new byte[8];
        }
        if (uid == null || uid.length != 8) {
            Log.e(TAG, "UID length is 8 bytes ");
            errorCount++;
            uid = new byte[8];
        }
        // The UID is written into the SELECT reply only here, so every later SELECT reuses it.
        System.arraycopy(uid, 0, apduTemplate, 7, 8);

        try {
            mid = intent.getByteArrayExtra(MOBILE_MID);
        } catch(Exception e) {
            e.printStackTrace();
            mid = new byte[8];
        }
        if (mid == null || mid.length != 8) {
            Log.e(TAG, "MID length is 8 bytes ");
            errorCount++;
            mid = new byte[8];

        }

        try {
            bType = intent.getByteArrayExtra(MOBILE_B_TYPE);
        } catch(Exception e) {
            e.printStackTrace();
            bType = new byte[1];
        }
        // Type and mode get defaults (0x02 and 0x01) without adding to errorCount.
        if (bType == null || bType.length != 1) {
            Log.e(TAG, "B_TYPE length is 1 bytes ");
            bType = new byte[1];
            bType[0] = 0x02;
        }

        try {
            lc = intent.getByteArrayExtra(MOBILE_LC);
        } catch(Exception e) {
            e.printStackTrace();
            lc = new byte[1];
        }
        if (lc == null || lc.length != 1) {
            Log.e(TAG, "LC length is 1 bytes ");
            lc = new byte[1];
            lc[0] = 0x01;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public byte[] processCommandApdu(byte[] command, Bundle extras) {
        Log.d(TAG, "Process command Apdu " + toHex(command));
        if (!running) {
            return SW_FILE_NOT_FOUND;
        }
        ApduCommand apdu = new ApduCommand(command);

        // SELECT by AID
        int ins = apdu.getIns();
        // A SELECT is recognised by INS, CLA, P1, P2 and an Lc equal to the AID length in bytes;
        // the AID bytes themselves are not compared. The reply is the 25-byte template plus SW_OK,
        // 27 bytes in all.
        if ((ins == 0xa4 )
                && (apdu.getCla() == 0x00 )
                && (0x04 == apdu.getP1())
                && (apdu.getP2() == 0x00 )
                && (aid.length() / 2 == apdu.getLc())
        ) {
            selected = true;
            apduTemplate[15] = bType[0];
            apduTemplate[16] = lc[0];
            // A new card random at each SELECT, with authStage back to 0, starts authentication
            // afresh.
            System.arraycopy(randomBytes(), 0, apduTemplate, 17, 8);
            response = new ApduResponse(concat2(apduTemplate, SW_OK));
            Log.d(TAG, "--------------------------------------");
            Log.d(TAG, "Response APDU by acmesoft " + toHex(response.getBytes()));
            authStage = 0x00;
            return response.getBytes();
        }

        if (!selected) {
            return SW_FILE_NOT_FOUND;
        }

        // Authentication and read run only when the mode byte is 0x02 and no required extra was
        // bad.
        if (!(lc[0] == 0x02 && errorCount < 1)) {
            return SW_NO_DIAGNOSIS;
        }

        switch (apdu.getIns()) {
            // External authentication: the reader's 8 bytes must equal the first 8 bytes of
            // AES(expanded challenge) under a key that is itself AES(sessionKey) under m2Key.
            case 0x82: // SF_EXTERNALAUTH
                if (8 == apdu.getLc()) {
                    if (authStage < 0x03) {
                        return SW_SECURITY_NOT_SATISFIED;
                    }
                    byte[] macData = apdu.getData();
                    byte[] temp = encryptAes(m2Key, sessionKey, zeroIv);
                    if (temp == null) {
                        return SW_CORRUPTED_DATA;
                    }
                    Log.d(TAG, "Temp computed");
                    byte[] macCheck = encryptAes(expandWithReversedBits(challenge), temp, zeroIv);
                    if (macCheck == null) {
                        return SW_CORRUPTED_DATA;
                    }
                    Log.d(TAG, "MAC Data " + toHex(macCheck));
                    if (matches(macData, macCheck)) {
                        authStage |= 0x04;
                        return SW_OK;
                    }
                    return SW_AUTH_BLOCKED;
                }
                SW_WRONG_LE[1] = 8;
                return SW_WRONG_LE;

            case 0x84: //SF_GETCHALLENGE
                // Each call replaces the challenge and returns its 8 bytes followed by SW_OK.
                System.arraycopy(randomBytes(), 0, challenge, 0, 8);
                authStage |= 0x02;
                return concat2(challenge, SW_OK);

            // Mutual authentication with 16 data bytes, a reader random followed by a reader
            // cryptogram. The session key is AES(expanded reader random) under AES(expanded card
            // random) under m2Key. The cryptogram must match the first 8 bytes of AES(expanded
            // card random) under that session key.
            case 0x8a:
                if (apdu.getCla() != 0x80) {
                    return SW_CLA_NOT_SUPPORTED;
                }
                if (16 == apdu.getLc()) {
                    byte[] cardRandom = new byte[8];
                    System.arraycopy(apduTemplate, 17, cardRandom, 0, 8);

                    byte[] readerRandom = new byte[8];
                    System.arraycopy(apdu.getData(), 0, readerRandom, 0, 8);

                    byte[] readerCryptogram = new byte[8];
                    System.arraycopy(apdu.getData(), 8, readerCryptogram, 0, 8);

                    byte[] temp = encryptAes(expandWithReversedBits(cardRandom), m2Key, zeroIv);//RDRAA(1)'=AES(RDRAA, M2KEY)
                    if (temp == null) {
                        return SW_CORRUPTED_DATA;
                    }
                    Log.d(TAG, "Temp computed");
                    byte[] Skey = encryptAes(expandWithReversedBits(readerRandom), temp, zeroIv);// skey = AES(RDRB, RDRAA')
                    if (Skey == null) {
                        return SW_CORRUPTED_DATA;
                    }
                    Log.d(TAG, "Session Key derived");
                    // The session key is stored before the cryptogram is compared.
                    System.arraycopy(Skey, 0, sessionKey, 0, 16);

                    byte[] rcroba = encryptAes(expandWithReversedBits(cardRandom), Skey, zeroIv); // RCROBA' = AES(RDRAA, SKEY)
                    if (rcroba == null) {
                        return SW_CORRUPTED_DATA;
                    }
                    Log.d(TAG, "Encryption Data " + toHex(rcroba));
                    if (matches(readerCryptogram, rcroba)) {
                        authStage |= 0x01;
                        return SW_OK;
                    } else {
                        return SW_AUTH_BLOCKED;
                    }
                }
                SW_WRONG_LE[1] = 16;
                return SW_WRONG_LE;

            // Read after all three steps: the expanded MID encrypted under the session key (16
            // bytes), then bytes 12 to 15 of that block encrypted once more, then SW_OK, 22 bytes
            // in all.
            case 0xb0:
                if (apdu.getCla() != 0xa4) {
                    return SW_CLA_NOT_SUPPORTED;
                }

                if (apdu.getLe() != 20) {
                    SW_WRONG_LE[1] = 20;
                    return SW_WRONG_LE;
                }

                if (authStage < 0x07) {
                    return SW_SECURITY_NOT_SATISFIED;
                }


                byte[] encryptedMid = encryptAes(expandWithReversedBits(mid), sessionKey, zeroIv);
                byte[] macBlock = encryptAes(encryptedMid, sessionKey, zeroIv);
                if (encryptedMid == null || macBlock == null) {
                    return SW_CORRUPTED_DATA;
                }
                byte[] data = new byte[20];
                System.arraycopy(encryptedMid, 0, data, 0, 16);
                System.arraycopy(macBlock, 12, data, 16, 4);
                return concat2(data, SW_OK);
        }
        // Any other instruction, a SELECT with other parameters included, ends the session.
        Log.d(TAG, "Received unknown command " + Integer.toHexString(apdu.getIns()));
        reset();
        return SW_INS_NOT_SUPPORTED;
    }


    /**
     * The length comes from a, so an 8-byte reader value is compared with the first 8 bytes of a
     * 16-byte computed block; a null on either side gives false.
     */
    private static boolean matches(byte[] a, byte[] b) {
        return equalsPrefix(a, b, a.length);
    }

    private static String toHex(byte[] b) {
        return bytesToHex(b, b.length);
    }

    /**
     * The catch only satisfies the checked exception that OutputStream.write declares.
     */
    private static byte[] concat2(byte[] x, byte[] y) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(x);
            outputStream.write(y);
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Moves the low bit of b into positions 7, 6 and so on down to 0; for example 0x01 becomes
     * 0x80 and 0x03 becomes 0xC0. The compound += narrows back to byte, so a set top bit yields a
     * negative value.
     */
    private static byte reverseBits(byte b) {
        byte reversed = 0;
        for (int i = 7; i >= 0; i--) {
            int v = (b & 1) << i;
            reversed += v;
            b >>= 1;
        }
        return reversed;
    }

    /**
     * For input 01 02 ... 08, bytes 0 to 7 are copied, byte 8 is reverseBits(0x08) = 0x10 and byte
     * 15 is reverseBits(0x01) = 0x80. Any other length gives null, which makes encryptAes return
     * null and the caller answer SW_CORRUPTED_DATA.
     */
    private static byte[] expandWithReversedBits(byte[] bits) {
        if (bits.length != 8) {
            return null;
        }
        byte[] expanded = new byte[16];
        System.arraycopy(bits, 0, expanded, 0, 8);
        expanded[8] = reverseBits(bits[7]);
        expanded[9] = reverseBits(bits[6]);
        expanded[10] = reverseBits(bits[5]);
        expanded[11] = reverseBits(bits[4]);
        expanded[12] = reverseBits(bits[3]);
        expanded[13] = reverseBits(bits[2]);
        expanded[14] = reverseBits(bits[1]);
        expanded[15] = reverseBits(bits[0]);
        return expanded;
    }

    /**
     * With one 16-byte block and a zero IV, CBC gives plain AES of that block. Data must be a
     * multiple of 16 bytes and the key 16, 24 or 32 bytes; any failure, null input included, is
     * printed and yields null.
     */
    private static byte[] encryptAes(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * x must have exactly length bytes, while y may be longer.
     */
    private static boolean equalsPrefix(byte[] x, byte[] y, int length) {
        if (x == null || y == null) {
            return false;
        }
        if (x.length != length) {
            return false;
        }
        if (y.length < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, bytes 0x0A and 0xFF give "0AFF".
     */
    private static String bytesToHex(byte[] data, int length) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hexString.append(String.format("%02x", data[i] & 0xFF));
        }
        return hexString.toString().toUpperCase();
    }

    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    private void saveSetting(String f, String k, String v) {
        SharedPreferences preferences =
                getSharedPreferences(f, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(k, v);
        editor.commit();
    }

    private String loadSetting(String f, String k) {
        SharedPreferences preferences = getSharedPreferences(f, Context.MODE_PRIVATE);
        return preferences.getString(k, "");
    }
}
