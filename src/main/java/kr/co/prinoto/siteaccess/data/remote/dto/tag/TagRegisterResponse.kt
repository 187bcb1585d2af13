/*
 * Wraps one TagDto under the key tag as a kotlinx-serializable body.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.tag

import kotlinx.serialization.Serializable

@Serializable
data class TagRegisterResponse(
    val tag: TagDto
)
