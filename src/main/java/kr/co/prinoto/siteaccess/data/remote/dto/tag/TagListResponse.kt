package kr.co.prinoto.siteaccess.data.remote.dto.tag

import kotlinx.serialization.Serializable

/**
 * Tag를 최대 1개만 담는 응답.
 */
@Serializable
data class TagListResponse(
    val tag: TagDto? = null
)
