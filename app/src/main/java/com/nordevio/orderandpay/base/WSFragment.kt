/*
 * Base fragment for screens that pair a view binding with a presenter and forward most
 * ActivityView calls to the hosting WSActivity. onAttach creates the presenter, attaches it and
 * records the host. onCreateView builds the binding, and onDestroyView drops it. onDetach detaches
 * the presenter and clears the host. Every forwarding method uses a safe call on the host, so any
 * call made while no host is attached does nothing. Only dismissKeyboard and showDialog do work in
 * the fragment itself.
 */
package com.nordevio.orderandpay.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.venues.model.Venue
import dialogs.DialogBuilder
import extensions.hideKeyboard
import mvp.ActivityView
import mvp.LoaderView
import quantity.QuantityDialog
import utils.AppCenterUtils
import extensions.safeShow

abstract class WSFragment<out B : ViewBinding, out V : ActivityView, out P : LoaderView<V>> :
    Fragment(), ActivityView {
    /**
     * Created on first access, which happens in onAttach, through the subclass's createPresenter.
     */
    val presenter: P by lazy { createPresenter() }
    abstract fun createPresenter(): P
    /**
     * Set in onAttach and cleared in onDetach. While it is null, every forwarding method below is
     * a no-op.
     */
    var activity: WSActivity<*, *>? = null
    /**
     * This and hostActivity are aliases that read the same field as activity.
     */
    val wsActivity get() = activity
    val hostActivity get() = activity

    private var _binding: B? = null
    /**
     * Non-null accessor for the binding. It throws NullPointerException if read before
     * onCreateView or after onDestroyView, so subclasses must only touch views inside that window.
     */
    val binding: B get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflater handed to onCreateView is not used; the fragment's own layoutInflater is
        // passed to the subclass factory instead.
        _binding = createViewBinding(layoutInflater, container)
        return binding.root
    }

    abstract fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): B

    override fun onDestroyView() {
        // Cleared before super so the fragment does not keep the destroyed view tree alive while
        // the fragment instance itself lives on, for example on the back stack.
        _binding = null
        super.onDestroyView()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading presenter here builds it. The unchecked cast relies on each subclass also
        // implementing V, which the compiler cannot verify.
        presenter.onAttach(this as V)
        // Any host that is not a WSActivity makes this throw ClassCastException during attach.
        activity = context as WSActivity<*, *>
    }

    override fun authUser(action: String, onSuccess: () -> Unit) {
        activity?.authUser(action, onSuccess)
    }

    override fun showOrderPreferencesDialog(product: Product, response: () -> Unit) {
        activity?.showOrderPreferencesDialog(product, response)

    }

    override fun showAgeRestrictionDialog(
        quantity: Int,
        product: Product,
        forceShow: Boolean,
        response: () -> Unit
    ) {
        activity?.showAgeRestrictionDialog(quantity, product, forceShow, response)

    }

    override fun tableSelectionForAddToBag(product: Product, response: () -> Unit) {
        activity?.tableSelectionForAddToBag(product, response)
    }

    override fun showQuantityLimitDialog(limitReached: Boolean, callback: () -> Unit) {
        activity?.showQuantityLimitDialog(limitReached, callback)

    }

    override fun showQuantityDialog(
        product: BasketProduct,
        googlePayAvailable: Boolean,
        callback: QuantityDialog.Callback,
        error: String?
    ) {
        activity?.showQuantityDialog(product, googlePayAvailable, callback, error)
    }

    /**
     * Handled by the fragment itself through the hideKeyboard extension, not by the host.
     */
    override fun dismissKeyboard() = hideKeyboard()

    override fun finishActivity() {
        activity?.finishActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            // A clickable, focusable root consumes taps on its empty areas, so they do not fall
            // through to views beneath this fragment.
            isClickable = true
            isFocusable = true
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The presenter loses its view first. The host is then cleared, so later view calls from
        // async work become no-ops.
        presenter.onDetach()
        activity = null
    }

    /**
     * sets whether {@code drawer} can be opened
     */
    override fun enableDrawer(enabled: Boolean) {
        activity?.enableDrawer(enabled)
    }

    override fun enableUp(upEnabled: Boolean) {
        activity?.enableUp(upEnabled)
    }

    override fun setWindowSoftInputMode(mode: Int) {
        activity?.setWindowSoftInputMode(mode)
    }

    override fun closeDrawer() {
        activity?.closeDrawer()
    }

    override fun refreshDrawer() {
        activity?.refreshDrawer()
    }

    override fun backPressed() {
        activity?.backPressed()
    }

    override fun performAction(action: String) {
        activity?.performAction(action)
    }

    override fun showDialog(f: DialogBuilder.() -> Unit) {
        // A fragment that is not added has no usable activity to build a dialog on, so the request
        // is ignored.
        if (!isAdded)
            return

        activity?.let {
            val builder = DialogBuilder(it)
                .apply { f.invoke(this) }
            // create() may return null, in which case nothing is shown.
            builder.create()?.safeShow()
        }
    }

    override fun showExtraAddToBagDialog(
        product: Product,
        orderPreferences: OrderPreferencesChoices?,
        menuRequests: List<MenuRequest>?,
        quantity: Int
    ) {
        activity?.showExtraAddToBagDialog(product, orderPreferences, menuRequests, quantity)
    }

    override fun showStandardAddToBagDialog(product: Product, quantity: Int) {
        activity?.showStandardAddToBagDialog(product, quantity)
    }

    override fun showDietaryFragment(productId: String) {
        activity?.showDietaryFragment(productId)
    }

    override fun setDrawerItems(items: List<DrawerMenuItem>) {
        activity?.setDrawerItems(items)
    }

    override fun showSnackbar(message: String?, f: Snackbar.() -> Unit) {
        activity?.showSnackbar(message, f)
    }

    override fun setToolbarTitle(title: String) {
        activity?.setToolbarTitle(title)
    }

    override fun showLoader(opaque: Boolean) {
        activity?.showLoader(opaque)
    }

    override fun hideLoader() {
        activity?.hideLoader()
    }

    override fun addToBasketFromOrderPreferences(
        product: Product, orderPreferences: OrderPreferencesChoices?, menuRequests: List<MenuRequest>?
    ) {
        activity?.addToBasketFromOrderPreferences(product, orderPreferences, menuRequests)
    }

    override fun showOOSDialog(productId: Long) {
        activity?.showOOSDialog(productId)
    }

    override fun updateBadges() {
        activity?.updateBadges()
    }

    override fun checkIfPubSelectionDialogCanBeShown(
        selectedVenue: Venue,
        shouldDisplayDialogSettingName: String,
        onShown: (() -> Unit)?,
        positiveButtonText: String,
        onPositive: (() -> Unit)?,
        forceShow: Boolean,
        settingValue: String?,
        onNegative: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) {
        activity?.checkIfPubSelectionDialogCanBeShown(
            selectedVenue,
            shouldDisplayDialogSettingName,
            onShown,
            positiveButtonText,
            onPositive,
            forceShow,
            settingValue,
            onNegative,
            onDismiss
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Hands the outgoing bundle, a fixed tag and the concrete subclass's simple name to
        // AppCenterUtils before the base class saves state.
        AppCenterUtils.logToAppCenter(outState, "WSFragment.onSaveInstanceState", javaClass.simpleName)
        super.onSaveInstanceState(outState)
    }
}
