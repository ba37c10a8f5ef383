/*
 * Loads a TitleData payload from the module's data URL and shows one title in the inflated title
 * layout. retrieveData registers this module as both success and error listener. bindData reports
 * whether anything was shown.
 */
package com.nordevio.orderandpay.homescreen.modules.title

import android.annotation.SuppressLint
import android.content.Context
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.model.TitleData
import lib.mobile.framework.core.content.ContentFilter
import extensions.layoutInflater
import extensions.orZero
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.TitleModuleBinding
import requests.RequestBuilder

@SuppressLint("ViewConstructor")
class TitleModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<TitleData>(context, dataBaseUrl, actionCallback) {

    private val titleModuleBinding by lazy { TitleModuleBinding.inflate(layoutInflater()) }

    init {
        setLayout(titleModuleBinding.root)
        wrapContentHeight = true
    }

    override fun retrieveData() {
        RequestBuilder.init(TitleData::class.java)
            .url(dataUrl)
            .listener(this)
            .errorListener(this)
            .cache(module?.reloadTimeMillis.orZero())
            .go()
    }

    override fun bindData(moduleData: TitleData): Boolean {
        // Only the first title left after ContentFilter is used. An empty filtered list returns
        // false and leaves the text untouched.
        val title = ContentFilter.instance.filterContent(moduleData.titles).firstOrNull() ?: return false
        titleModuleBinding.titleText.text = NNSettingsString(title.titleKey, title.titleKey)
        return true
    }
}
