/*
 * Declares a single parameterless suspend Retrofit GET that returns meal QR data inside the
 * ApiResponse envelope.
 */
package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.data.remote.dto.qr.MealQrResponse
import retrofit2.http.GET

/**
 * QR API — 식권 QR 발급.
 */
interface QrApi {

    @GET("v1/qr/meal")
    suspend fun getMealQr(): ApiResponse<MealQrResponse>
}
