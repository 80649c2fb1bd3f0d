/*
 * Sets up the Hilt bindings for the HTTP stack that calls the chat API. The OkHttpClient's
 * interceptor reads a JSON prompt config from Firebase Remote Config on every call and puts its
 * apiKey into a Bearer Authorization header. provideGptInterface builds Retrofit against
 * baseGptUrl, fetching the client through a Provider on each call and parsing bodies with the
 * lenient Gson. baseGptUrl is read only when GptApi is built, so any change must come before that.
 */
package net.melsara.ai.data.network.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import lib.page.core.AppContextHolder
import lib.page.core.util.CLog

import net.melsara.ai.data.FirebasePromptModel
import net.melsara.ai.data.common.di.IoDispatcherExecutor
import net.melsara.ai.data.network.GptApi

import javax.inject.Provider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * The trailing slash matters: Retrofit resolves GptApi's relative paths under "chat/".
     */
    private const val BASE_GPT_URL = "https://api.openai.com/v1/chat/"

    /** Where GptApi is sent; tests and local runs point it at a server on this machine. */
    var baseGptUrl: String = BASE_GPT_URL

    /**
     * The binding has no scope, so each Provider.get() in provideGptInterface builds a new client.
     */
    @Provides
    fun provideOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .apply {
                // Connect and read each wait up to 30 seconds. The write timeout keeps OkHttp's
                // default.
                connectTimeout(30L, TimeUnit.SECONDS)
                readTimeout(30L, TimeUnit.SECONDS)
                addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val mFirebaseRemoteConfig: FirebaseRemoteConfig =
                            FirebaseRemoteConfig.getInstance()
                        val configSettings: FirebaseRemoteConfigSettings =
                            FirebaseRemoteConfigSettings.Builder()
                                .build()
                        // Neither task is awaited. getString below reads whatever values are
                        // active at that moment, which may come from an earlier fetch.
                        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
                        mFirebaseRemoteConfig.fetchAndActivate()
                        // For example, "net.melsara.ai" splits into three parts, giving the key
                        // "gpt_prompt_ai". A name with no dots uses the whole name.
                        val key: String = AppContextHolder.getAppContext().packageName
                        val split = key
                            .split(".")
                        // The prompt config key is suffixed with the last segment of the package name
                        val apiKey = mFirebaseRemoteConfig.getString("gpt_prompt_" + split[split.size - 1])
                        // An unset value parses to null; the built-in defaults then apply.
                        val json = Gson().fromJson(apiKey, FirebasePromptModel::class.java) ?: FirebasePromptModel()
                        val originalRequest = chain.request()
                        val requestBuilder = originalRequest.newBuilder()
                        // header() replaces any existing value of the same name instead of adding
                        // a second one.
                        requestBuilder.header("Content-Type", "application/json")
                        requestBuilder.header("Authorization", "Bearer " + json.apiKey)
                        // The method and body are carried over unchanged, so only the headers
                        // differ from the caller's request.
                        requestBuilder.method(originalRequest.method, originalRequest.body)
                        val request = requestBuilder.build()
                        // Only a masked placeholder is logged, never json.apiKey.
                        CLog.d("DEVLOG_0224", "Bearer ****")
                        return chain.proceed(request)
                    }
                })
            }
            .build()
    }

    /**
     * Retrofit's converter uses this instance. The interceptor parses the config with its own
     * default Gson.
     */
    @Provides
    fun provideGson(): Gson = GsonBuilder().setLenient().create()

    @Provides
    fun provideGptInterface(
        okHttpClient: Provider<OkHttpClient>,
        gson: Gson,
        @IoDispatcherExecutor executor: Executor,
    ): GptApi = Retrofit.Builder()
        .baseUrl(baseGptUrl)
        .callFactory { request -> okHttpClient.get().newCall(request) }
        .addConverterFactory(GsonConverterFactory.create(gson))
        .callbackExecutor { runnable -> executor.execute(runnable) }
        .build()
        .create(GptApi::class.java)

    // Pretty-prints JSON payloads before logging them
    private fun logMessage(responseBody: String) {
        // "[1,2]" goes to the array branch and is logged with four-space indents. Plain text fails
        // the JSONObject parse in the last branch and is logged raw.
        if (responseBody.startsWith("{") && responseBody.endsWith("}")) {
            val jsonObject = JSONObject(responseBody)
            CLog.d("DEVLOG_0224", jsonObject.toString(4))
        } else if (responseBody.startsWith("[") && responseBody.endsWith("]")) {
            val jsonArray = JSONArray(responseBody)
            CLog.d("DEVLOG_0224", jsonArray.toString(4))
        } else {
            try {
                val jsonObject = JSONObject(responseBody)
                CLog.d("DEVLOG_0224", jsonObject.toString(4))
            } catch (je: Exception) {
                CLog.d("DEVLOG_0224", responseBody)
            }
        }
    }
}
