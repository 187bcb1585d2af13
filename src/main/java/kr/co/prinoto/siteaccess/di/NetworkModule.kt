/*
 * Wires the REST stack as singletons: one Json and one OkHttpClient with the user-agent and auth
 * interceptors plus the token authenticator. On top of those sit one Retrofit on that client and
 * one Retrofit service per API interface. ApiRepository resolves to ApiRepositoryImpl. AuthApi is
 * created from the same client that holds TokenAuthenticator, which is why that class receives it
 * through a Provider.
 */
package kr.co.prinoto.siteaccess.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kr.co.prinoto.siteaccess.R
import kr.co.prinoto.siteaccess.data.remote.api.AppVersionApi
import kr.co.prinoto.siteaccess.data.remote.api.AuthApi
import kr.co.prinoto.siteaccess.data.remote.api.QrApi
import kr.co.prinoto.siteaccess.data.remote.api.TagApi
import kr.co.prinoto.siteaccess.data.remote.api.UserApi
import kr.co.prinoto.siteaccess.data.remote.api.VehicleApi
import kr.co.prinoto.siteaccess.data.remote.interceptor.AuthInterceptor
import kr.co.prinoto.siteaccess.data.remote.interceptor.TokenAuthenticator
import kr.co.prinoto.siteaccess.data.remote.interceptor.UserAgentInterceptor
import kr.co.prinoto.siteaccess.data.repository.ApiRepositoryImpl
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Hilt 모듈 - REST 클라이언트 (OkHttp + Retrofit + kotlinx.serialization)
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class NetworkModule {

    @Binds
    @Singleton
    abstract fun bindApiRepository(impl: ApiRepositoryImpl): ApiRepository

    companion object {
        @Provides
        @Singleton
        fun provideJson(): Json = Json {
            // Unknown response fields are skipped instead of failing decoding, so new server
            // fields don't break parsing.
            ignoreUnknownKeys = true
            // Null properties are left out when encoding, and a missing field decodes as null for
            // a nullable property.
            explicitNulls = false
        }

        /**
         * Interceptors run in the order added. The authenticator is called only on a 401, and its
         * retry is a copy of the request that went out, so it keeps the headers these interceptors
         * set.
         */
        @Provides
        @Singleton
        fun provideOkHttpClient(
            userAgentInterceptor: UserAgentInterceptor,
            authInterceptor: AuthInterceptor,
            tokenAuthenticator: TokenAuthenticator,
        ): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)
            .addInterceptor(authInterceptor)
            .authenticator(tokenAuthenticator)
            .build()

        /** The base URL is the string resource api_base_url. */
        @Provides
        @Singleton
        fun provideRetrofit(
            @ApplicationContext context: Context,
            okHttpClient: OkHttpClient,
            json: Json,
        ): Retrofit = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

        /**
         * The auth qualifier keeps this file apart from the mcard and notification preferences,
         * which are also SharedPreferences singletons.
         */
        @Provides
        @Singleton
        @Named("auth")
        fun provideAuthPreferences(@ApplicationContext context: Context): SharedPreferences =
            context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)

        /**
         * Retrofit builds each implementation from the interface's annotations; each is created
         * once.
         */
        @Provides
        @Singleton
        fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

        @Provides
        @Singleton
        fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

        @Provides
        @Singleton
        fun provideTagApi(retrofit: Retrofit): TagApi = retrofit.create(TagApi::class.java)

        @Provides
        @Singleton
        fun provideVehicleApi(retrofit: Retrofit): VehicleApi = retrofit.create(VehicleApi::class.java)

        @Provides
        @Singleton
        fun provideQrApi(retrofit: Retrofit): QrApi = retrofit.create(QrApi::class.java)

        @Provides
        @Singleton
        fun provideAppVersionApi(retrofit: Retrofit): AppVersionApi = retrofit.create(AppVersionApi::class.java)
    }
}
