/*
 * Runs the version check on a background thread with a blocking OkHttp call and parses the answer
 * with the shared Jackson mapper. It then posts both the stored answer and the listener call to
 * the main looper. checkVersion is static but writes into the single INSTANCE, whose getters read
 * the last answer. A failed check leaves any earlier answer in place.
 */
package versioncheck;

import android.os.Handler;
import android.os.Looper;

import com.cyrolor.framework.nnsettings.versioncheck.model.VersionCheckPOJO;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import da.ObjectMapperProvider;
import network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;
import settings.SettingsManager;
import settings.SettingsStrings;

/**
 * Asks the server (setting {@code VersionCheckURL}, its {@code {VERSION}} set to this app's
 * version) whether this version is current, and keeps the last answer.
 */
public final class VersionChecker
{
	public static final VersionChecker INSTANCE = new VersionChecker();

	private VersionCheckPOJO lastResponse;

	private VersionChecker() {}

	public static void checkVersion(final VersionCheckListener listener)
	{
		final String url = SettingsStrings.NNSettingsUrl("VersionCheckURL")
				.replace("{VERSION}", SettingsManager.getInstance().getVersionNumber(3, '.'));
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (Response response = ApiClient.INSTANCE.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute())
			{
				// A non-success status becomes an exception, so it reaches the same error callback
				// as network and parse failures.
				if (!response.isSuccessful()) throw new IOException("version check: HTTP " + response.code());
				VersionCheckPOJO pojo = ObjectMapperProvider.INSTANCE.get().readValue(response.body().bytes(), VersionCheckPOJO.class);
				main.post(() -> {
					// The answer is stored in the same main-thread task as the callback, so a
					// listener reading INSTANCE sees the new answer.
					INSTANCE.lastResponse = pojo;
					listener.onVersionCheckResponse(pojo);
				});
			}
			catch (Exception e)
			{
				main.post(() -> listener.onVersionCheckErrorResponse(e));
			}
		}, "version-check").start();
	}

	/** 1 up to date (also before any answer), 2 update available, 3 update required. */
	public int validateVersionCheck()
	{
		return lastResponse == null ? 1 : lastResponse.result;
	}

	public List<String> getWhatsNew()
	{
		return lastResponse == null ? Collections.emptyList() : lastResponse.whatsNew;
	}
}
