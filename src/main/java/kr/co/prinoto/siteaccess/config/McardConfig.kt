package kr.co.prinoto.siteaccess.config

/**
 * Mobile-card defaults. DEMO VALUES ONLY, not keys of any real card system.
 *
 * MKEY is the Base64 of the AES/CBC (zero IV, no padding) encryption, under the SDK key string
 * that CreateCardServiceIntent uses, of the demo card key "00112233445566778899AABBCCDDEEFF";
 * McardCrypto.decryptBase64Aes gives that card key back. MID is a demo 16-hex-digit card id,
 * used only when neither the login nor saved credentials give one.
 */
object McardConfig {
    const val MKEY = "in+viUff7kZ6yls99UYBCOESBzXvEKUZh4C9bzaiVoQ="
    const val MID = "0123456789ABCDEF"
}
