/*
 * Enumerates the five connection states a tag can report, held in Tag's connectionStatus.
 */
package kr.co.prinoto.siteaccess.data.models

enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    SEARCHING,
    NOT_REGISTERED
}
