/*
 * Drives the startup sequence for subclasses and makes it wait on a version check. onCreate either
 * ends the process when launched with a kill_app extra or calls beginStartup. A subclass then
 * calls initStartupDefaults, either directly or after consent returns through onActivityResult,
 * which requests fresh settings and a version check that reports back to this activity. The
 * response leads to continueStartup, an optional-update dialog or a required-update dialog, and a
 * failed or empty response just continues.
 */
package com.cyrolor.framework.nnviews.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cyrolor.framework.nnsettings.versioncheck.model.VersionCheckPOJO;

import settings.LocalizedStrings;
import settings.SettingsManager;

import versioncheck.VersionCheckListener;
import versioncheck.VersionChecker;

import preferences.PreferenceStore;

public abstract class NNStartupActivity extends FragmentActivity implements VersionCheckListener {

	public abstract void beginStartup();
	public abstract void continueStartup();
	public abstract void runUpdate();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Launching with kill_app set closes every activity in the task and ends the process, so
		// beginStartup is skipped.
		if(intent != null && intent.getBooleanExtra("kill_app", false))
		{
		    finishAffinity();
		    System.exit(0);
		}
		else
		{
			beginStartup();
		}
	}

	public void initStartupDefaults()
	{
		// before we begin, refresh the settings from the server
		SettingsManager.getInstance().updateSettingsFromServer();

		// then check the version
		VersionChecker.INSTANCE.checkVersion(this);
	}

	/**
	 * Request code under which the consent result comes back to onActivityResult.
	 */
	protected static final int CONSENT_REQUEST = 783;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case (CONSENT_REQUEST):
				// Acceptance stores a true flag in PreferenceStore and goes on with startup; any
				// other result closes the whole task.
				if (resultCode == Activity.RESULT_OK)
				{
					PreferenceStore.putBoolean("IsGooglePrivacyAcceptanceRequired", true);
					initStartupDefaults();
				}
				else
				{
					finishAffinity();
				}
				break;
		}
	}

	public AlertDialog versionDialog;

	/**
	 * Set once startup has resumed or the user chose to update, so the several dialog listeners
	 * call continueStartup at most once per dialog.
	 */
	private boolean versionDialogDone;

	/**
	 * Pressing "Not now" or cancelling also dismisses the dialog, so two listeners fire for one
	 * action; the flag turns the second call into a no-op.
	 */
	private void continueAfterVersionDialog()
	{
		if (!versionDialogDone)
		{
			versionDialogDone = true;
			continueStartup();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Dismissing here fires the dialog's dismiss listener, so pausing during an optional
		// update continues startup, and pausing during a required update closes the task.
		if (versionDialog != null)
		{
			versionDialog.dismiss();
		}
	}

	@Override
	public void onVersionCheckResponse(VersionCheckPOJO pojo)
	{
		// A finishing activity ignores the response; a null body goes ahead as if no update were
		// needed.
		if (!isFinishing() && pojo != null)
		{
			VersionChecker checker = VersionChecker.INSTANCE;
			String whatsNew = TextUtils.join("\n", checker.getWhatsNew());
			switch (checker.validateVersionCheck())
			{
				// no update needed
				case 1:
					SettingsManager.getInstance().getVersionNumber(2, '.');
					continueStartup();
					break;

				// optional update
				case 2:
					SettingsManager.getInstance().getVersionNumber(2, '.');
					// Reset for each new optional dialog so one of its listeners can continue
					// startup again.
					versionDialogDone = false;
					versionDialog = new AlertDialog.Builder(this)
							.setTitle(LocalizedStrings.string("AppUpdateAvailableTitle", "Update Available"))
							.setMessage(whatsNew)
							.setPositiveButton(LocalizedStrings.string("AppUpdateAvailableUpdateNowButton", "Update now"), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Set before runUpdate so the dismiss that follows the button
									// press does not also call continueStartup.
									versionDialogDone = true;
									runUpdate();
									finish();
								}
							})
							.setNegativeButton(LocalizedStrings.string("AppUpdateAvailableCancelButton", "Not now"), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									continueAfterVersionDialog();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									continueAfterVersionDialog();
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									continueAfterVersionDialog();
								}
							}).show();
					break;

				// update required, the app closes unless it is updated
				case 3:
					SettingsManager.getInstance().getVersionNumber(2, '.');
					// There is no decline button, and cancel and dismiss close the task. Pressing
					// update also dismisses the dialog, so that path too ends in finishAffinity
					// after runUpdate.
					versionDialog = new AlertDialog.Builder(this)
							.setTitle(LocalizedStrings.string("AppOutOfDateTitle", "Update Available"))
							.setMessage(whatsNew)
							.setPositiveButton(LocalizedStrings.string("AppOutOfDateUpdateButton", "Update now"), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									runUpdate();
									finish();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									finishAffinity();
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									finishAffinity();
								}
							}).show();
					break;
			}
		}
		else
		{
			continueStartup();
		}
	}

	@Override
	public void onVersionCheckErrorResponse(Throwable errorThrowable)
	{
		// A failed check never blocks startup unless the activity is already finishing.
		if (!isFinishing())
		{
			continueStartup();
		}
	}
}
