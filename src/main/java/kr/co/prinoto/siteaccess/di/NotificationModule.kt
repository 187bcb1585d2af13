/*
 * Binds NotificationRepository to NotificationRepositoryImpl as a singleton and provides the
 * private notification_prefs file as a SharedPreferences named notification. The name qualifier is
 * what lets Dagger tell this file apart from the other SharedPreferences bindings.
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
import kr.co.prinoto.siteaccess.data.repository.NotificationRepositoryImpl
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository

/**
 * Hilt 모듈 - 앱 내 알림 목록 (자체 파일에 저장)
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class NotificationModule {

    @Binds
    @Singleton
    abstract fun bindNotificationRepository(impl: NotificationRepositoryImpl): NotificationRepository

    companion object {
        @Provides
        @Singleton
        @Named("notification")
        fun provideNotificationPreferences(@ApplicationContext context: Context): SharedPreferences =
            context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
    }
}
