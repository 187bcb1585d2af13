/*
 * Reply to a tag delete call; decoding fails if the JSON lacks message.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.tag

import kotlinx.serialization.Serializable

@Serializable
data class TagDeleteResponse(
    val message: String
)
