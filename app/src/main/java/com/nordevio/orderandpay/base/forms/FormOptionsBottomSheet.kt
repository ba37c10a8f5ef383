/*
 * Shows a titled bottom sheet listing form options for the parent fragment to choose from.
 * newInstance stores the title and options, and onAttach takes the parent fragment as
 * FormsCallbacks. onViewCreated then builds the list adapter from its optionsCallBack. Without
 * that callback the sheet dismisses itself. Cancelling or dismissing the sheet runs the parent's
 * dismissCallback when there is one.
 */
package com.nordevio.orderandpay.base.forms

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nordevio.orderandpay.databinding.FormOptionsBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrolor.framework.nnforms.form.model.Option
import helpers.BottomSheetHelper
import helpers.ValueDelegate
import formsupport.BottomSheetDismissable
import forms.FormsCallbacks
import formsupport.OptionsAdapter
import settings.NNSettingsString

class FormOptionsBottomSheet : BottomSheetDialogFragment(), BottomSheetDismissable {

    private var title by ValueDelegate<String>()
    private var options by ValueDelegate<List<Option>>()
    private lateinit var binding: FormOptionsBottomSheetBinding
    private var adapter: OptionsAdapter? = null
    private var listener: FormsCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the parent fragment does not implement FormsCallbacks; onDetach clears
        // it again.
        listener = parentFragment as? FormsCallbacks
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FormOptionsBottomSheetBinding.inflate(layoutInflater, container, false).also {
        binding = it
    }.root

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // invoke() returns Unit, which is never null, so dismissBottomsheet runs only when the
        // listener or its dismissCallback is missing.
        listener?.dismissCallback?.invoke() ?: dismissBottomsheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleView.text = title
        binding.footer.cancelButton.apply {
            text = "TrackAndTraceOptionsBottomsheetCancelButtonText".NNSettingsString()
            setOnClickListener { listener?.dismissCallback?.invoke() ?: dismissBottomsheet() }
        }
        // With no optionsCallBack the adapter stays null and the sheet closes, so the recycler is
        // given a null adapter.
        listener?.optionsCallBack?.let {
            adapter = OptionsAdapter(options, this, it, listener)
        } ?: dismissBottomsheet()
        binding.recycler.adapter = adapter
        BottomSheetHelper.setBottomSheetPeekHeight(view)
    }

    override fun dismissBottomsheet() {
        // Allowing state loss lets the sheet close even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(title: String, options: List<Option>) = FormOptionsBottomSheet().apply {
            this.title = title
            this.options = options
        }
    }
}
