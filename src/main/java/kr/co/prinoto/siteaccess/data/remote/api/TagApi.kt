/*
 * Declares suspend Retrofit endpoints that create, list and delete tags under the v1/tags path.
 * Each returns its own response type inside ApiResponse.
 */
package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagDeleteResponse
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagListResponse
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagRegisterRequest
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagRegisterResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 태그 API — 태그 등록/목록/삭제.
 */
interface TagApi {

    @POST("v1/tags")
    suspend fun registerTag(
        @Body request: TagRegisterRequest,
    ): ApiResponse<TagRegisterResponse>

    /**
     * No paging or filter parameters are sent.
     */
    @GET("v1/tags")
    suspend fun getTags(): ApiResponse<TagListResponse>

    /**
     * tagId is put into the URL path, and Retrofit URL-encodes it because encoded is left at its
     * default.
     */
    @DELETE("v1/tags/{tagId}")
    suspend fun deleteTag(
        @Path("tagId") tagId: String,
    ): ApiResponse<TagDeleteResponse>
}
