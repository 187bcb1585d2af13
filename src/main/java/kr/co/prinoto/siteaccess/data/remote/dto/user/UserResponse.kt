/*
 * Holds one user record for kotlinx serialization; only photoURL and recentEntry may be missing
 * from input, and they then default to null.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.user

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val id: String,
    val name: String,
    val employeeId: String,
    val department: String,
    val company: String,
    val photoURL: String? = null,
    val expiryDate: String,
    val active: Boolean,
    val recentEntry: String? = null,
)
