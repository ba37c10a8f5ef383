package versioncheck;

import com.cyrolor.framework.nnsettings.versioncheck.model.VersionCheckPOJO;

/** Told on the main thread how the version check went. */
public interface VersionCheckListener
{
	void onVersionCheckResponse(VersionCheckPOJO pojo);

	void onVersionCheckErrorResponse(Throwable errorThrowable);
}
