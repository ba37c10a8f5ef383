/*
 * Runs the check-in form: it shows the venue name, address and a logo chosen by country, then
 * loads the form from a local JSON path or the configured URL. Each row is validated, with an
 * extra cap on group size, and submit is ignored until every row passes. On submit the answers are
 * URL-encoded, the venue id is added, and TestAndTraceRepository sends them. Success adds the
 * guest to the repository list and opens the confirmation screen, while failure shows a snackbar.
 * For the first guest, name and phone are prefilled from the repository and the entered details
 * are saved back.
 */
package com.nordevio.orderandpay.testandtrace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.cyrolor.framework.nnforms.form.model.Option
import com.cyrolor.framework.nnforms.form.model.OptionsItem
import com.cyrolor.framework.nnforms.form.model.Section
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSFormsFragment
import com.nordevio.orderandpay.base.forms.ButtonView
import com.nordevio.orderandpay.base.forms.FormOptionsBottomSheet
import tracing.OptionsHost
import tracing.TestAndTraceRepository
import helpers.ValueDelegate
import app.AppContext
import forms.FormsCallbacks
import java.net.URLEncoder
import extensions.gone
import extensions.jsonFileDir
import formfields.FormHelper
import com.nordevio.orderandpay.databinding.ReusableFormDescriptionTextBinding as DescriptionTextBinding
import com.nordevio.orderandpay.databinding.FragmentTestAndTraceBinding as TestAndTraceFormBinding
import session.AppSession
import com.nordevio.orderandpay.testandtrace.model.TestAndTraceGuest
import session.EncodingConstants
import settings.SettingsStrings
import images.ImageLoader

class TestAndTraceFragment : WSFormsFragment(), FormsCallbacks {

    companion object {
        /**
         * isFirstGuest is set here, when the fragment is created; true turns on prefilling in
         * prepopulate and saving of fields in buttonCallback.
         */
        fun createInstance(isFirstGuestCreated: Boolean): TestAndTraceFragment {
            return TestAndTraceFragment().apply {
                isFirstGuest = isFirstGuestCreated
            }
        }
    }

    private val firstGuestDelegate = ValueDelegate<Boolean>()
    var isFirstGuest: Boolean by firstGuestDelegate
    private var binding: TestAndTraceFormBinding? = null
    private var callbacks: OptionsHost? = null
    private var optionsCallback: ((Option) -> Unit)? = null
    private var selectedOptionValue: String? = null
    private var prepopulated = false
    private var countryCode = ""
    /**
     * Returned by getDismissCallback, and clears focus from whichever form field holds it.
     */
    private val dismissCallback: () -> Unit = {
        formLayout.focusedChild?.clearFocus()
    }

    init {
        // All whitespace is removed from the venue country, so "United Kingdom" becomes
        // "UnitedKingdom" and the keys read are "TrackAndTraceLogoURL_UnitedKingdom" and
        // "TrackAndTraceMessageNHS_UnitedKingdom". The value is empty when no venue or country is
        // set, and it is read once, when the fragment is constructed.
        countryCode = AppSession.selectedPub?.country?.replace("\\s".toRegex(), "") ?: ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an OptionsHost leaves callbacks null.
        callbacks = (context as? OptionsHost)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TestAndTraceFormBinding.inflate(inflater)
        // formLayout is set here, before onViewCreated calls startForm, which builds the rows into
        // it.
        binding?.let { formLayout = it.testAndTraceFormContainer }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped when the view is gone; the null-safe apply in onViewCreated
        // allows for this.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onResume() {
        super.onResume()
        activityView?.setToolbarTitle(SettingsStrings.NNSettingsString("TrackAndTraceTitle"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.invalidateOptionsMenu()

        with(binding) {
            this?.apply {
                textViewVenueName.text = AppSession.selectedPub?.title
                textViewVenueAddress.text = AppSession.selectedPub?.categoriesAddressFormat()

                val logoImageView = testAndTraceNhsLogo
                // The country-specific URL is tried first, with the default key's URL as its
                // fallback; a blank result hides the logo.
                val venueLogoUrl = SettingsStrings.NNSettingsUrl("TrackAndTraceLogoURL_$countryCode", SettingsStrings.NNSettingsUrl("TrackAndTraceLogoURL_Default"))

                if (venueLogoUrl.isNotBlank()) {
                    ImageLoader.with(activity).load(venueLogoUrl).into(logoImageView)
                } else {
                    logoImageView.gone()
                }

                with(textViewPageHeading) {
                    text = SettingsStrings.NNSettingsString("TrackAndTraceCompleteFormHeaderText")
                }

                with(buttonFormClear) {
                    text = SettingsStrings.NNSettingsString("TrackAndTraceClearButtonText")
                    setOnClickListener { clearForm() }
                }

                with(textViewPrivacyPolicyButton) {
                    text = SettingsStrings.NNSettingsString("TrackAndTracePrivacyPolicyText")
                    setOnClickListener { activityView?.performAction(SettingsStrings.NNSettingsString("TrackAndTracePrivacyPolicyAction")) }
                }
            }
        }

        // The local JSON path and the configured timestamp are assigned before startForm is
        // called, so both are in place when the form loads.
        localLocation = AppContext.getContext().jsonFileDir("forms/testAndTraceForm.json")
        lastUpdated = SettingsStrings.NNSettingsInt("TestAndTraceFormLastUpdated").toLong()
        startForm(SettingsStrings.NNSettingsUrl("TrackAndTraceFormURL"))
    }

    override fun buttonCallback(buttonType: String?) {
        if (!isFormCompleted()) {
            return
        }

        activityView?.showLoader()

        // Each answer is UTF-8 URL-encoded under its field placeholder, so a "{FIRST_NAME}" of
        // "Ann Lee" is sent as "Ann+Lee".
        val formAnswersData: MutableMap<String, String> = formData.entries.map {
            it.key to URLEncoder.encode(it.value.value, EncodingConstants.UTF_8)
        }.toMap().toMutableMap()

        formAnswersData += mapOf("{VENUE}" to URLEncoder.encode(AppSession.selectedPub?.venueId.toString(), EncodingConstants.UTF_8))

        // The names are read from the raw, unencoded answers, so the guest list shows them as
        // typed.
        val firstName = formData["{FIRST_NAME}"]?.value ?: ""
        val lastName = formData["{LAST_NAME}"]?.value ?: ""

        TestAndTraceRepository.submitTestAndTraceForm(formAnswersData, { guestCheckedIn(firstName, lastName) }, { submitFailed() })

        // This runs right after the submit call returns, whichever of its callbacks later fires.
        if (isFirstGuest) {
            val phoneNumber = formData["{PHONE_NUMBER}"]?.value ?: ""
            val groupSize = formData["{NUMBER_OF_GUESTS}"]?.value ?: ""
            TestAndTraceRepository.saveFields(firstName, lastName, phoneNumber, groupSize, selectedOptionValue)
        }
    }

    override fun captureOptionValue(option: Option) {
        this.selectedOptionValue = option.value
    }

    /** The guest the server took joins the list, and the confirmation shows it. */
    private fun guestCheckedIn(firstName: String, lastName: String) {
        // The timestamp is in milliseconds since the epoch.
        TestAndTraceRepository.guests += TestAndTraceGuest(firstName, lastName, System.currentTimeMillis())
        activityView?.hideLoader()
        (activity as? WSActivity<*, *>)?.showTestAndTraceScreen(TestAndTraceConfirmationFragment())
    }

    private fun submitFailed() {
        activityView?.hideLoader()
        activityView?.showSnackbar(SettingsStrings.NNSettingsString("TrackAndTraceSubmitErrorText"))
    }

    /** Empties every answer and builds the form again. */
    private fun clearForm() {
        // Answers are cleared first and the views removed, so fillLayout rebuilds every field from
        // currentForm with no values.
        formData.clear()
        formLayout.removeAllViews()
        fillLayout(currentForm, formLayout)
    }


    /**
     * Returns the group-size error, or else the base validator's result, where null or empty means
     * valid. With a maximum of 6, "8" and "abc" both give the error with {MAX_NUMBER} set to 6,
     * "0" through "6" go on to the base check, and empty content skips the size check entirely.
     */
    fun validateRow(row: FormRow, content: String): String? {
        // The group size is checked against the configured maximum before the form's own validation
        if (row.formField == "{NUMBER_OF_GUESTS}" && content.isNotEmpty()) {
            val maxGroupSize = SettingsStrings.NNSettingsInt("TrackAndTraceMaxGroupSize")
            val input = content.toIntOrNull()
            if (input == null || input !in 0..maxGroupSize) {
                return SettingsStrings.NNSettingsString("TrackAndTraceNumberOfGuestsValidationErrorText", mapOf("{MAX_NUMBER}" to maxGroupSize.toString()))
            }
        }
        return validationClass.passesValidation(row, content, returnSingleError)
    }

    override fun passesValidation(row: FormRow, content: String, isSingleError: Boolean, callback: (String) -> Unit) {
        val result = validateRow(row, content)
        // A null result is passed on as an empty string, which means the row passed.
        callback(result.orEmpty())
    }

    override fun getDismissCallback(): () -> Unit = dismissCallback

    override fun getOptionsCallBack(): ((Option) -> Unit)? = optionsCallback

    /**
     * A SUBMIT_BUTTON row is kept in submitButton, and a DESCRIPTION_TEXT row shows the country
     * message or the default one. Other types return null.
     */
    override fun getCustomType(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View? = when (row.type) {
        "SUBMIT_BUTTON" -> {
            val buttonView = ButtonView(requireContext()).setUpView(row, helperInterface)
            submitButton = buttonView as ButtonView
            buttonView
        }
        "DESCRIPTION_TEXT" -> {
            val binding = DescriptionTextBinding.inflate(layoutInflater)
            val defaultTnTMessage = SettingsStrings.NNSettingsString("TrackAndTraceMessageNHS_Default")

            with(binding.descriptionText) {
                text = SettingsStrings.NNSettingsString("TrackAndTraceMessageNHS_$countryCode", defaultTnTMessage)
            }
            binding.root
        }
        else -> null
    }

    override fun optionSelected(row: FormRow, callback: (Option) -> Unit) {
        val filteredOptions = contentFilterManager.filterContent(row.options)
        // If any option has a non-empty image URL, every option becomes an OptionsItem, with ""
        // standing in for a missing label; otherwise only the non-null labels are collected.
        val isWithImages = filteredOptions.any { it.imageURL.isNotEmpty() }

        var optionLabels = arrayOf<String>()
        val optionItems = mutableListOf<OptionsItem>()

        filteredOptions.forEach {
            if (isWithImages) {
                optionItems.add(OptionsItem(it.label ?: "", it.imageURL))
            } else {
                it.label?.let { label -> optionLabels += label }
            }
        }

        // Each call replaces the stored callback, so getOptionsCallBack returns the one for the
        // latest row opened.
        optionsCallback = callback

        // The bottom sheet is shown only while the fragment has an activity, and it lives in
        // childFragmentManager.
        activity?.let {
            val bottomSheet = FormOptionsBottomSheet.newInstance(row.placeHolder, filteredOptions)
            bottomSheet.show(childFragmentManager, "")
        }
    }

    override fun isFormCompleted(): Boolean {
        // Every row of every section must pass validateRow, and a row with no answer is checked as
        // "". A form with no rows counts as completed.
        return currentForm.flatMap(Section::rows).all {
            val content = formData[it.formField]?.value ?: ""
            val validationResponse = validateRow(it, content)
            validationResponse.isNullOrEmpty()
        }
    }

    override fun prepopulate() {
        super.prepopulate()
        // Only the first guest is prefilled, using the name and phone number held by
        // TestAndTraceRepository.
        if (!prepopulated && isFirstGuest) {
            with(TestAndTraceRepository) {
                addValueToFormDataAndField("{FIRST_NAME}", firstName)
                addValueToFormDataAndField("{LAST_NAME}", lastName)
                addValueToFormDataAndField("{PHONE_NUMBER}", phoneNumber)
            }
        }
    }
}
