package kr.co.prinoto.siteaccess.domain.repository

import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.siteaccess.data.models.EntryRecord
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import kr.co.prinoto.siteaccess.domain.model.AppVersion
import kr.co.prinoto.siteaccess.domain.model.MealQr

/**
 * API 호출을 위한 Repository 인터페이스
 * UI Layer에서 사용하는 추상화된 API 인터페이스
 */
interface ApiRepository {

    // ==================== 인증 API ====================

    /**
     * 로그인
     * @return ApiResult<User> 로그인 성공 시 User 객체 반환
     */
    suspend fun login(employeeId: String, password: String): ApiResult<User>

    /**
     * 로그아웃
     */
    fun logout()

    /**
     * 로그인 상태 Flow
     * - StateFlow<Boolean>로 로그인 상태 관찰 가능
     */
    val isLoggedIn: StateFlow<Boolean>

    /**
     * 현재 저장된 MID 조회
     */
    fun getMid(): String?

    /**
     * 캐시된 사용자 정보 조회
     */
    fun getCachedUser(): User?

    // ==================== 출입 기록 API ====================

    /**
     * 최근 출입 기록 조회
     * @return ApiResult<EntryRecord> 최근 출입 기록 또는 null
     */
    suspend fun getRecentEntry(): ApiResult<EntryRecord?>

    /**
     * 캐시된 최근 출입 기록 조회
     */
    fun getCachedRecentEntry(): EntryRecord?

    // ==================== 차량 API ====================

    /**
     * 등록된 차량 정보 조회
     * @return ApiResult<Vehicle> 등록된 차량 정보 또는 null
     */
    suspend fun getMyVehicle(): ApiResult<Vehicle?>

    // ==================== 식사 QR API ====================

    /**
     * 식사 QR 코드 조회
     * @return ApiResult<MealQr> QR 정보
     */
    suspend fun getMealQr(): ApiResult<MealQr>

    // ==================== 태그 API ====================

    /**
     * 등록된 태그 정보 조회
     * @return ApiResult<Tag> 등록된 태그 정보 또는 null
     */
    suspend fun getTag(): ApiResult<Tag?>

    /**
     * 태그 등록
     * @param macAddress BLE 태그의 MAC 주소
     * @param vehicleInfo 차량 정보
     * @return ApiResult<Tag> 등록된 태그 정보 또는 null
     */
    suspend fun registerTag(macAddress: String, vehicleInfo: String): ApiResult<Tag>

    /**
     * 태그 삭제
     * @param tagId 삭제할 태그 ID
     * @return ApiResult<String> 삭제 성공/실패 응답
     */
    suspend fun deleteTag(tagId: String): ApiResult<String>

    // ==================== 앱 버전 API ====================

    /**
     * 앱 버전 정보 조회 API
     * @return ApiResult<AppVersion> 앱 버전 정보 또는 에러
     */
    suspend fun getAppVersion(): ApiResult<AppVersion>

    // ==================== 공통 API ====================

    /**
     * 사용자 정보 조회
     * @return ApiResult<User> 사용자 정보 또는 에러
     */
    suspend fun getMe(): ApiResult<User>
}
