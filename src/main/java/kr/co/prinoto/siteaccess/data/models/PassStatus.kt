/*
 * Lists the states a user's pass can be in; User defaults to ACTIVE.
 */
package kr.co.prinoto.siteaccess.data.models

enum class PassStatus {
    ACTIVE,
    EXPIRED,
    SUSPENDED
}
