/*
 * Builds the application-wide object graph for Hilt. Every provider is a @Singleton in
 * SingletonComponent, so each type is created once and shared by all its dependents.
 * AnalyticsEventsManager, PreferencesManager and DataStoreManager need only the Application.
 * AppUtils, RemoteConfigManager and DataSyncManager are built on top of them. Most feature
 * managers, ScreenRepository and the network API then depend on DataSyncManager. For network
 * calls, two interceptors feed one OkHttpClient, which feeds the Retrofit-backed PribevelApi. One
 * CoroutineScope is shared by every manager that runs background work.
 */
package com.pribevel.di

import android.app.Application
import androidx.room.Room
import com.google.gson.GsonBuilder
import com.pribevel.datasync.AnalyticsEventsManager
import com.pribevel.datasync.DataStoreManager
import com.pribevel.datasync.DataSyncManager
import com.pribevel.datasync.GameManager
import com.pribevel.datasync.PribevelDataManager
import com.pribevel.datasync.PreferencesManager
import com.pribevel.datasync.RemoteConfigManager
import com.pribevel.datasync.SoundManager
import com.pribevel.db.PribevelDatabase
import com.pribevel.repository.ScreenRepository
import com.pribevel.network.PribevelApi
import com.pribevel.network.MyCallAdapterFactory
import com.pribevel.network.TimeHeaderInterceptor
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.AppUtils
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Takes the shared application scope and the same DataSyncManager and SoundManager singletons
     * as the other managers. GameManager is given this same AdsManager instance.
     */
    @Provides
    @Singleton
    fun provideAdsManager(
        app: Application,
        applicationScope: CoroutineScope,
        analyticsEventsManager: AnalyticsEventsManager,
        dataSyncManager: DataSyncManager,
        soundManager: SoundManager,
        utils: AppUtils,
    ): AdsManager {
        return AdsManager(app, applicationScope, analyticsEventsManager, dataSyncManager, soundManager, utils)
    }

    @Provides
    @Singleton
    fun provideAnalyticsEventsManager(
        app: Application,
    ): AnalyticsEventsManager {
        return AnalyticsEventsManager(app)
    }

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope or its siblings. No
     * dispatcher is given, so launches default to Dispatchers.Default. Nothing in this module ever
     * cancels the scope.
     */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope {
        return CoroutineScope(SupervisorJob())
    }

    @Singleton
    @Provides
    fun provideOkHttpClient(
        interceptor: HttpLoggingInterceptor,
        timeHeaderInterceptor: TimeHeaderInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order they are added. The logging interceptor logs
        // the request before TimeHeaderInterceptor runs, so the header that interceptor adds does
        // not appear in the logged request.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(timeHeaderInterceptor) // thêm interceptor này
            .build()
    }

    /**
     * DataSyncManager is the hub of the graph. PribevelApi, ScreenRepository, SoundManager,
     * AdsManager, GameManager and PribevelDataManager all receive this one instance.
     */
    @Provides
    @Singleton
    fun provideDataSyncManager(
        application: Application,
        preferencesManager: PreferencesManager,
        dataStoreManager: DataStoreManager,
        analyticsEventsManager: AnalyticsEventsManager,
        remoteConfigManager: RemoteConfigManager,
        utils: AppUtils,
    ): DataSyncManager {
        return DataSyncManager(
            application,
            preferencesManager,
            dataStoreManager,
            analyticsEventsManager,
            remoteConfigManager,
            utils
        )
    }

    /**
     * If the schema version changes and no migration is registered, Room drops and recreates all
     * tables, discarding stored data. Renaming the file makes the app start from an empty
     * database.
     */
    @Provides
    @Singleton
    fun provideDatabase(app: Application): PribevelDatabase = Room.databaseBuilder(
        app,
        PribevelDatabase::class.java,
        "pribevel_database.db"
    ).fallbackToDestructiveMigration().build()

    @Provides
    @Singleton
    fun providePribevelDataManager(
        app: Application,
        applicationScope: CoroutineScope,
        pribevelDb: PribevelDatabase,
        utils: AppUtils,
        analyticsEventsManager: AnalyticsEventsManager,
        dataSyncManager: DataSyncManager,
    ): PribevelDataManager {
        return PribevelDataManager(
            app,
            applicationScope,
            pribevelDb,
            utils,
            analyticsEventsManager,
            dataSyncManager,
        )
    }

    /**
     * Every Date field in request and response JSON goes through PribevelApiDateAdapter.
     * MyCallAdapterFactory determines which return types PribevelApi methods may declare.
     */
    @Provides
    @Singleton
    fun providePribevelApi(
        client: OkHttpClient,
        dataSyncManager: DataSyncManager
    ): PribevelApi {
        // Custom Gson with a Date type adapter
        val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, PribevelApiDateAdapter())
            .create()

        // The base URL is read once, when this singleton is built; later changes to
        // dataSyncManager.baseUrl do not reach this instance. Retrofit rejects a base URL that
        // does not end in "/".
        return Retrofit.Builder()
            .baseUrl(dataSyncManager.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(MyCallAdapterFactory())
            .build()
            .create(PribevelApi::class.java)
    }

    /**
     * Provide HTTP Logging Interceptor
     */
    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        // BODY logs the headers and full bodies of every request and response. No build-type
        // condition applies here.
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    @Provides
    @Singleton
    fun provideScreenRepository(
        preferencesManager: PreferencesManager,
        dataSyncManager: DataSyncManager,
    ): ScreenRepository {
        return ScreenRepository(preferencesManager, dataSyncManager)
    }

    @Provides
    @Singleton
    fun provideGameManager(
        app: Application,
        applicationScope: CoroutineScope,
        analyticsEventsManager: AnalyticsEventsManager,
        soundManager: SoundManager,
        dataSyncManager: DataSyncManager,
        adsManager: AdsManager,
        pribevelDb: PribevelDatabase,
        utils: AppUtils,
    ): GameManager {
        return GameManager(
            app,
            applicationScope,
            analyticsEventsManager,
            dataSyncManager,
            soundManager,
            adsManager,
            pribevelDb,
            utils,
        )
    }

    @Provides
    @Singleton
    fun provideRemoteConfigManager(
        applicationScope: CoroutineScope,
    ): RemoteConfigManager {
        return RemoteConfigManager(applicationScope)
    }

    @Provides
    @Singleton
    fun provideSoundManager(
        app: Application,
        applicationScope: CoroutineScope,
        dataSyncManager: DataSyncManager,
    ): SoundManager {
        return SoundManager(app, applicationScope, dataSyncManager)
    }

    @Provides
    @Singleton
    fun provideTimeHeaderInterceptor(): TimeHeaderInterceptor {
        return TimeHeaderInterceptor()
    }

    @Provides
    @Singleton
    fun provideDataStoreManager(app: Application): DataStoreManager {
        return DataStoreManager(app)
    }

    @Provides
    @Singleton
    fun providePreferencesManager(app: Application): PreferencesManager {
        return PreferencesManager(app)
    }

    /**
     * AnalyticsEventsManager depends only on Application, so providing it here creates no
     * dependency cycle.
     */
    @Provides
    @Singleton
    fun provideUtils(
        app: Application,
        analyticsEventsManager: AnalyticsEventsManager
    ): AppUtils {
        return AppUtils(app, analyticsEventsManager)
    }
}
