/*
 * Binds MobileCardRepository to MobileCardRepositoryImpl as an app-wide singleton and supplies the
 * private mcard_prefs file under the name mcard. A consumer must ask for @Named("mcard") to get
 * this file rather than another module's preferences.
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
import kr.co.prinoto.siteaccess.data.repository.MobileCardRepositoryImpl
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository

/**
 * Hilt 모듈 - 모바일 카드 (자격증명 저장소는 별도 파일)
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class MobileCardModule {

    @Binds
    @Singleton
    abstract fun bindMobileCardRepository(impl: MobileCardRepositoryImpl): MobileCardRepository

    companion object {
        @Provides
        @Singleton
        @Named("mcard")
        fun provideMcardPreferences(@ApplicationContext context: Context): SharedPreferences =
            context.getSharedPreferences("mcard_prefs", Context.MODE_PRIVATE)
    }
}
