/*
 * Shows a hotspot image whose definition and image file are read from the app's files directory,
 * in a folder named by definitionKey, instead of fetched over the network. retrieveData parses
 * definitionFile.json and hands the result to the inherited onResponse, so show and hide follow
 * BaseModule. bindData then loads a local webp image for the first filtered image.
 */
package com.cyrolor.framework.nnhomescreens.modules

import android.annotation.SuppressLint
import android.content.Context
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.cyrolor.framework.nnhomescreens.model.HotspotData
import com.squareup.picasso.Picasso
import json.JsonFileWriter
import app.AppContext
import lib.mobile.framework.core.content.ContentFilter
import java.io.File
import extensions.setWidth
import extensions.show
import logging.CrashLogger

@SuppressLint("ViewConstructor")
open class DefaultModule(context: Context,
                         dataBaseUrl: String = "",
                         actionCallback: (action: String) -> Unit,
                         private val definitionKey : String) : HotspotModule(context, dataBaseUrl, actionCallback) {
    override fun retrieveData() {
        // Reads the definition from the app's files directory instead of making a network call
        try {
            val file = "json_cache/defaultHotspot/{DEFINITION_KEY}/definitionFile.json"
                .replace("{DEFINITION_KEY}", definitionKey)
            val dataModule = JsonFileWriter.objectOrThrow(File(AppContext.context.filesDir, file), HotspotData::class.java)
            onResponse(dataModule)
        } catch (ex : Exception) {
            CrashLogger.logException(ex)
            onErrorResponse(ex)
        }
    }

    override fun bindData(moduleData: HotspotData): Boolean {

        val filteredImages = ContentFilter.getInstance().filterContent(moduleData.images)

        // Only an empty filtered list makes the bind fail; a missing image file just skips
        // loading.
        if (filteredImages.isEmpty()) {
            return false
        }

        val image = filteredImages.first().imageId

        // Buttons for these actions appear at the next onSizeChanged, since this bind does not
        // call it as HotspotModule.bindData does.
        actions = moduleData.actions.reversed()

        val imageFile = File(AppContext.context.filesDir, "json_cache/defaultHotspot/{DEFINITION_KEY}/images/".replace("{DEFINITION_KEY}",definitionKey) + "$image.webp")

        if (imageFile.exists()) {
            Picasso.with(context)
                .load(imageFile)
                .into(imageView)

            show()
        }

        return true
    }

    override fun bindModule(module: HomescreenModule) {
        this.module = module

        if (module.aspectRatio <= 0) {
            wrapContentHeight = true
        }

        view.setWidth(0)
        (view.layoutParams as LayoutParams).weight = module.width.toFloat()

        // Always rereads the file, bypassing the cache and forceUpdate checks in
        // BaseModule.bindModule.
        retrieveData()
    }
}
