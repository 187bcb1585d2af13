package kr.co.prinoto.siteaccess.domain.model

/**
 * API 호출 결과: 성공 시 데이터, 실패 시 ApiError
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val error: ApiError) : ApiResult<Nothing>()
}

/**
 * @property code 서버 에러 코드, 또는 HTTP_xxx / NETWORK_ERROR / UNKNOWN_ERROR
 */
data class ApiError(val code: String, val message: String)
