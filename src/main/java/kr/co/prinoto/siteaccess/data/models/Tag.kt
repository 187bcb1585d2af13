/*
 * Immutable snapshot of one tag's battery, last contact and connection state; vehicle and server
 * details default to null.
 */
package kr.co.prinoto.siteaccess.data.models

data class Tag(
    val id: String,
    val tagId: String,
    val batteryLevel: Int,
    val lastCommunication: String,
    val connectionStatus: ConnectionStatus,
    val vehicleInfo: String? = null,
    val serverStatus: String? = null
)
