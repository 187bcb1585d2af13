package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.data.remote.dto.vehicle.VehicleListResponse
import retrofit2.http.GET

/**
 * 차량 API — 차량 정보 조회.
 */
interface VehicleApi {

    /**
     * 내 차량 정보 조회.
     */
    @GET("v1/vehicles/me")
    suspend fun getMyVehicle(): ApiResponse<VehicleListResponse>
}
