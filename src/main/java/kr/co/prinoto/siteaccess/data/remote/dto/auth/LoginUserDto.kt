/*
 * A serializable user record. Under kotlinx.serialization every field without a default must be
 * present, while photoURL, recentEntry and mid become null when absent.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginUserDto(
    val id: String,
    val name: String,
    val employeeId: String,
    val department: String,
    val company: String,
    val photoURL: String? = null,
    val expiryDate: String,
    val active: Boolean,
    val recentEntry: String? = null,
    val mid: String? = null,
)
