package kr.co.quavilor.mcardsdk;

/**
 * Hex string to byte conversion for the card parameters (MID, keys, UID).
 */
public final class HexCodec {

    private HexCodec() {
    }

    /**
     * @param hex an even number of hex digits, either case
     * @return the bytes the digits spell, two digits a byte
     * @throws IllegalArgumentException on an odd length or a character that is not a hex digit
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have an even length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
