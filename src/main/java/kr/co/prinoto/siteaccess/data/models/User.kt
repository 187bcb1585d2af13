/*
 * Immutable pass holder profile; unless given, photo is null, expiry is a fixed date string, and
 * status is ACTIVE.
 */
package kr.co.prinoto.siteaccess.data.models

data class User(
    val id: String,
    val name: String,
    val employeeId: String,
    val department: String,
    val company: String,
    val photoUrl: String? = null,
    val passExpiryDate: String = "2026.12.31",
    val passStatus: PassStatus = PassStatus.ACTIVE
)
