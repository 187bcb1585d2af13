package kr.co.quavilor.mcardsdk;

/**
 * A response APDU: the response data followed by the two status bytes SW1 SW2.
 */
public class ApduResponse {

    private final byte[] bytes;

    public ApduResponse(byte[] response) {
        bytes = response.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
