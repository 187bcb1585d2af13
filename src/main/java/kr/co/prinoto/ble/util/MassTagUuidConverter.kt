/*
 * Validates MAC address strings, reformats them, and turns them into BLE service UUIDs. A MAC in
 * colon, dash or bare twelve-hex-digit form is checked, uppercased and stripped of separators. Its
 * twelve digits become the first two UUID groups, followed by a fixed suffix. normalizeMacAddress
 * instead rebuilds the colon-separated form.
 */
package kr.co.prinoto.ble.util

import java.util.UUID

object MassTagUuidConverter {

    private const val UUID_SUFFIX = "ACEA-CEAA-CCACEACEAACC"

    private val MAC_PATTERN = Regex(
        "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$"
    )

    private val MAC_RAW_PATTERN = Regex("^[0-9A-Fa-f]{12}$")

    fun convertMacToServiceUuid(mac: String): UUID {
        require(isValidMacAddress(mac)) { "Invalid MAC address format: $mac" }

        val normalized = mac.trim().uppercase()
            .replace(":", "")
            .replace("-", "")

        // For example, AA:BB:CC:DD:EE:FF becomes AABBCCDD-EEFF followed by the suffix.
        val uuidStr = normalized.substring(0, 8) +
                "-" +
                normalized.substring(8, 12) +
                "-" +
                UUID_SUFFIX

        return UUID.fromString(uuidStr)
    }

    fun isValidMacAddress(mac: String): Boolean {
        val trimmed = mac.trim()
        return MAC_PATTERN.matches(trimmed) || MAC_RAW_PATTERN.matches(trimmed)
    }

    fun normalizeMacAddress(mac: String): String {
        val trimmed = mac.trim()

        if (!isValidMacAddress(trimmed)) {
            // Invalid input comes back exactly as passed, untrimmed.
            return mac
        }

        return trimmed
            .uppercase()
            .replace(":", "")
            .replace("-", "")
            .chunked(2)
            .joinToString(":")
    }
}
