package kr.co.quavilor.mcardsdk;

import java.util.Arrays;

/**
 * A command APDU (ISO 7816-4, short length): CLA INS P1 P2, then either nothing, Le alone,
 * Lc and Lc data bytes, or Lc, the data and Le.
 */
public class ApduCommand {

    private final byte[] bytes;
    private final int lc;
    private final int le;

    /**
     * @throws IllegalArgumentException when the APDU is shorter than its header, or than the Lc it
     *                                  declares
     */
    public ApduCommand(byte[] command) {
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("APDU shorter than its 4-byte header");
        }
        bytes = command.clone();
        if (command.length == 4) {
            lc = 0;
            le = 0;
        } else if (command.length == 5) {
            lc = 0;
            le = command[4] & 0xFF;
        } else {
            lc = command[4] & 0xFF;
            if (command.length < 5 + lc) {
                throw new IllegalArgumentException("APDU declares Lc " + lc + " but carries "
                        + (command.length - 5) + " data bytes");
            }
            le = command.length > 5 + lc ? command[5 + lc] & 0xFF : 0;
        }
    }

    public int getCla() {
        return bytes[0] & 0xFF;
    }

    public int getIns() {
        return bytes[1] & 0xFF;
    }

    public int getP1() {
        return bytes[2] & 0xFF;
    }

    public int getP2() {
        return bytes[3] & 0xFF;
    }

    public int getLc() {
        return lc;
    }

    public int getLe() {
        return le;
    }

    /** The Lc data bytes. */
    public byte[] getData() {
        return Arrays.copyOfRange(bytes, 5, 5 + lc);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
