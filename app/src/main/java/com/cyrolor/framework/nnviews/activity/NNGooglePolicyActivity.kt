/*
 * Shows a policy page and finishes with RESULT_OK only when its checkbox is ticked and the button
 * pressed. onCreate inflates the layout, fills the title and labels from NNSettingsString keys,
 * then builds one request chain that renders the fetched HTML in the web view or logs a warning on
 * failure. Ticking or unticking the checkbox enables or disables the button.
 */
package com.cyrolor.framework.nnviews.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppContext
import com.nordevio.orderandpay.databinding.GooglePolicyBinding
import requests.RequestBuilder as Request
import settings.NNSettingsLong
import settings.NNSettingsString
import settings.NNSettingsUrl
import timber.log.Timber

class NNGooglePolicyActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: GooglePolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = GooglePolicyBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.title = NNSettingsString("GooglePolicyTitle")

        // The HTML is rendered with a null base URL, so relative links in it have nothing to
        // resolve against.
        Request.init(String::class.java)
            .url(NNSettingsUrl("GooglePolicyUrl"))
            .listener { html: String ->
                binding.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            }
            .errorListener { e: Throwable ->
                Timber.w(e, "Google policy page failed")
            }
            .managed(
                AppContext.context.filesDir.absolutePath + "/html/" + NNSettingsString("GooglePolicyFileName"),
                NNSettingsLong("GooglePolicyLastUpdatedHtml")
            )
            .go()

        binding.checkBox.text = NNSettingsString("GooglePolicyCheckboxText")
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            binding.button.isEnabled = isChecked
        }

        binding.button.text = NNSettingsString("GooglePolicyButtonText")
        binding.button.setOnClickListener {
            // Checked again here, so a click never finishes unchecked even if the layout enabled
            // the button.
            if (binding.checkBox.isChecked) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
