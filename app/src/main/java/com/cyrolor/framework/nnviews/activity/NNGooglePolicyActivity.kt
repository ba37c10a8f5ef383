package com.cyrolor.framework.nnviews.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppContext
import listeners.CarouselClickListener
import com.nordevio.orderandpay.databinding.GooglePolicyBinding
import callbacks.EnvironmentsLoadCallback
import request.Request
import settings.NNSettingsLong
import settings.NNSettingsString
import settings.NNSettingsUrl
import views.CheckedChangeListener

/**
 * Shows a policy page with a checkbox and a button, all labels read from settings.
 */
class NNGooglePolicyActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: GooglePolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = GooglePolicyBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // Must run before the title is set, because supportActionBar stays null until a toolbar is
        // installed.
        setSupportActionBar(binding.toolbar)

        supportActionBar?.title = NNSettingsString("GooglePolicyTitle")

        // The same callback type serves as both success and error listener; the response is
        // managed under filesDir/html/, named by the GooglePolicyFileName setting.
        Request.init(String::class.java)
            .url(NNSettingsUrl("GooglePolicyUrl"))
            .listener(
                EnvironmentsLoadCallback(this, 3)
            )
            .errorListener(
                EnvironmentsLoadCallback(
                    this,
                    3
                )
            )
            .managed(
                AppContext.context.filesDir.absolutePath + "/html/" + NNSettingsString("GooglePolicyFileName"),
                NNSettingsLong("GooglePolicyLastUpdatedHtml")
            )
            .go()

        binding.checkBox.text = NNSettingsString("GooglePolicyCheckboxText")
        binding.checkBox.setOnCheckedChangeListener(
            CheckedChangeListener(
                binding,
                0
            )
        )

        binding.button.text = NNSettingsString("GooglePolicyButtonText")
        binding.button.setOnClickListener(
            CarouselClickListener(
                binding,
                this,
                2
            )
        )
    }
}
