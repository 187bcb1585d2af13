/*
 * Wraps a suspend API call so callers get an ApiResult instead of exceptions. A response code of 0
 * gives Success; any other code, an HTTP or I/O failure, or any other exception gives Error with
 * an ApiError, while cancellation is rethrown.
 */
package kr.co.prinoto.siteaccess.data.remote

import java.io.IOException
import kotlinx.coroutines.CancellationException

import kotlinx.serialization.json.Json

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiErrorResponse
import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.domain.model.ApiError
import kr.co.prinoto.siteaccess.domain.model.ApiResult

import retrofit2.HttpException

/**
 * Ignores unknown keys so that extra fields in an error body don't make decoding fail.
 */
private val errorJson = Json { ignoreUnknownKeys = true }

/**
 * API 호출을 안전하게 감싸는 suspend 함수.
 */
suspend fun <T> safeApiCall(
    call: suspend () -> ApiResponse<T>
): ApiResult<T> {
    return try {
        val response = call()
        // Only code 0 counts as success; for example, code 1002 becomes an ApiError with code
        // "1002".
        if (response.code == 0) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(
                ApiError(code = response.code.toString(), message = response.message)
            )
        }
    } catch (e: HttpException) {
        val errorBody = e.response()?.errorBody()?.string()
        val apiError = if (errorBody != null) {
            try {
                val parsed = errorJson.decodeFromString<ApiErrorResponse>(errorBody)
                ApiError(code = parsed.code, message = parsed.message)
            } catch (_: Exception) {
                // A body that isn't a valid ApiErrorResponse falls back to the HTTP status, for
                // example "HTTP_404".
                ApiError(code = "HTTP_${e.code()}", message = e.message())
            }
        } else {
            ApiError(code = "HTTP_${e.code()}", message = e.message())
        }
        ApiResult.Error(apiError)
    } catch (e: IOException) {
        ApiResult.Error(
            ApiError(code = "NETWORK_ERROR", message = "네트워크 연결을 확인해주세요.")
        )
    } catch (e: CancellationException) {
        // A cancelled call is not an API error: cancellation goes on to the caller.
        throw e
    } catch (e: Exception) {
        // The CancellationException catch must stay above this catch-all, or cancelled calls would
        // be reported as UNKNOWN_ERROR.
        ApiResult.Error(
            ApiError(code = "UNKNOWN_ERROR", message = e.message ?: "알 수 없는 오류가 발생했습니다.")
        )
    }
}
