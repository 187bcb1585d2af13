package kr.co.prinoto.ble.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Hilt 모듈 - 앱 수명 동안 유지되는 CoroutineScope 제공
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Lives as long as the application; SupervisorJob keeps one failed job from cancelling the rest.
     */
    @Provides
    @Singleton
    fun provideCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
