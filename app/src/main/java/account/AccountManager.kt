package account

import android.os.Handler
import android.os.Looper
import com.fasterxml.jackson.databind.JsonNode
import com.nordevio.orderandpay.checkout.account.model.User
import json.Mapper
import network.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import preferences.PreferenceStore
import settings.NNSettingsBool
import settings.NNSettingsUrl
import java.io.IOException

/**
 * The signed-in account, kept in the preferences: `email`, `user` (the user as JSON), `sessionToken`, and `password`
 * when the user asked to stay signed in (the saved credentials).
 */
object AccountManager {

    val isVaultedPaymentsEnabled: Boolean
        get() = NNSettingsBool("VaultedPaymentsEnabled")

    private val main = Handler(Looper.getMainLooper())

    /** The signed-in user, or null. */
    fun user(): User? = PreferenceStore.getString("user")?.let { Mapper.get().readValue(it, User::class.java) }

    /**
     * Signs in at `LoginURL`: the user and session are kept (and the password while [keepMeSignedIn]), then
     * [loginSuccess] gets the user; a refusal gives [loginFailure] the server's message (null without one).
     */
    fun login(
        username: String?,
        password: String,
        keepMeSignedIn: Boolean,
        isSocialSignIn: Boolean,
        loginSuccess: (User) -> Unit,
        loginFailure: (String?) -> Unit
    ) {
        post("LoginURL", mapOf("email" to username.orEmpty(), "password" to password), { answer ->
            val user = keepUser(answer)
            PreferenceStore.putString("sessionToken", answer.get("sessionToken").asText())
            if (keepMeSignedIn && !isSocialSignIn) PreferenceStore.putString("password", password) else PreferenceStore.remove("password")
            loginSuccess(user)
        }, loginFailure)
    }

    /** Keeps the user of the server's [answer] (the user as JSON and its email); the user is returned. */
    fun keepUser(answer: JsonNode): User {
        val user = Mapper.get().treeToValue(answer.get("user"), User::class.java)
        PreferenceStore.putString("email", user.email)
        PreferenceStore.putString("user", Mapper.get().writeValueAsString(user))
        return user
    }

    /** Asks `ResetPasswordURL` to email [username] a temporary password; a refusal gives the server's message. */
    fun resetPassword(username: String?, resetPasswordSuccess: () -> Unit, resetPasswordFailure: (String?) -> Unit) =
        post("ResetPasswordURL", mapOf("email" to username.orEmpty()), { resetPasswordSuccess() }, resetPasswordFailure)

    /** Updates the signed-in account's details (the form's keys; `{PASSWORD}` with `{EXISTING_PASSWORD}` sets a new password). */
    fun update(params: Map<String, String>, updateSuccess: (User) -> Unit, updateFailure: (String?) -> Unit) =
        user.UserManager.update(params, updateSuccess, updateFailure)

    /** Forgets the signed-in user, session and saved password, then calls [onLogout] with the signed-out e-mail. */
    fun logout(onLogout: (String) -> Unit) {
        val email = PreferenceStore.getString("email").orEmpty()
        PreferenceStore.remove("email")
        PreferenceStore.remove("password")
        PreferenceStore.remove("user")
        PreferenceStore.remove("sessionToken")
        onLogout(email)
    }

    /**
     * POSTs [body] as JSON to the URL of the setting [urlKey] with the session, answering on the main thread: the
     * answer's JSON, or the server's `message` (null when there is none or the request failed).
     */
    fun post(urlKey: String, body: Map<String, String>, onSuccess: (JsonNode) -> Unit, onFailure: (String?) -> Unit) {
        val request = try {
            Request.Builder().url(NNSettingsUrl(urlKey))
                .header("Authorization", "Bearer " + PreferenceStore.getString("sessionToken").orEmpty())
                .post(Mapper.get().writeValueAsString(body).toRequestBody("application/json".toMediaType()))
                .build()
        } catch (e: IllegalArgumentException) {
            main.post { onFailure(null) }
            return
        }
        ApiClient.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { onFailure(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val answer = response.use { runCatching { Mapper.get().readTree(it.body.bytes()) }.getOrNull() }
                main.post {
                    if (response.isSuccessful && answer != null) onSuccess(answer)
                    else onFailure(answer?.path("message")?.asText()?.takeIf { it.isNotEmpty() })
                }
            }
        })
    }
}
