/*
 * Hosts a scrolling homescreen whose module list is fetched from a layout URL and turned into a
 * RecyclerView adapter by the attached HomescreenHost, with a built-in single-module "default"
 * screen as fallback. onResume drives two fetches: it refreshes the layout on every resume and,
 * once a configurable number of hours has passed, downloads a hotspot definition whose images are
 * saved one after another as WebP files before the definition and check time are written. Every
 * cache path and preference key has its {DEFINITION_KEY} placeholder replaced with the key from
 * the fragment arguments, so each instance keeps separate files and timestamps. EventBus events,
 * registered between onAttach and onDetach, let modules ask for redraws, refreshes or the fallback
 * screen.
 */
package com.cyrolor.framework.nnhomescreens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.model.Homescreen
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.cyrolor.framework.nnhomescreens.model.HotspotData
import com.cyrolor.framework.nnhomescreens.model.SectionSpacing
import com.nordevio.orderandpay.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import da.writeToDisk
import app.AppContext
import settings.LocalizedStrings
import settings.SettingsManager
import extensions.hide
import extensions.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import preferences.PreferenceStore
import homescreens.HomescreenAdapter
import homescreens.HomescreenHost
import t9.ModuleUpdateEvent
import t9.ModulesInvalidEvent
import homescreens.RefreshHomescreenEvent
import framework.homescreens.module.SectionSpacingDecoration
import requests.RequestBuilder
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Fragment which implements the functionality needed to display scrolling lists of content
 */
open class HomescreenFragment : Fragment() {

    /**
     * Starts as the stock layout and is replaced in onCreate by ARG_LAYOUT_RES when arguments are
     * present.
     */
    private var layoutResId: Int = R.layout.fragment_homescreen
    /**
     * Both URLs are set only in onCreate, from the fragment arguments, with a missing string
     * becoming "".
     */
    private lateinit var layoutUrl: String
    private lateinit var dataBaseUrl: String

    private var host: HomescreenHost? = null
    private var homescreen: Homescreen? = null
    private var sectionSpacingDecoration: SectionSpacingDecoration? = null
    /**
     * Holds view references only between onViewCreated and onDestroyView, so the fragment does not
     * keep a destroyed view alive.
     */
    var homescreenRecycler: RecyclerView? = null
        private set
    private var homescreenProgress: View? = null
    /**
     * Assigning an adapter also attaches it to the recycler if the view exists, which the equality
     * check in displayHomescreen relies on.
     */
    var homescreenAdapter: HomescreenAdapter? = null
        set(value) {
            field = value
            homescreenRecycler?.adapter = value
        }
    private var definitionKey = ""
    /**
     * Holds the current Picasso Target in a field because Picasso keeps only a weak reference to
     * targets, so a local one could be collected before its callback fires.
     */
    private var imageTarget: Target? = null

    /**
     * Downloads imageIds sequentially: each WebpCacheTarget saves its image and calls back here
     * with index + 1, so for three ids the chain runs indices 0, 1, 2 and reaches callback(true)
     * at index 3. An empty list reports success at once; any failed load ends the chain with
     * callback(false).
     */
    fun downloadImages(imageIds: List<String>, index: Int, callback: (Boolean) -> Unit) {
        if (index == imageIds.size) {
            // All complete
            callback(true)
            return
        }

        val imageId = imageIds[index]
        val uri: String = SettingsManager.getInstance().getUrl(
            "ImageHotspotUrl").replace("{ID}", imageId
        )
        val imagesDirectory = File(
            AppContext.getContext().filesDir,
            "json_cache/defaultHotspot/{DEFINITION_KEY}/images/".replaceWithDefinitionKey(definitionKey))
        val defaultFile = File(imagesDirectory, "$imageId.webp")
        // Rejects an id whose canonical path escapes the images directory (for example one
        // containing "../"), ending the chain as a failure.
        if (!defaultFile.canonicalPath.startsWith(imagesDirectory.canonicalPath + File.separator)) {
            callback(false)
            return
        }

        val target = WebpCacheTarget(callback, defaultFile, this@HomescreenFragment, imageIds, index)
        imageTarget = target
        Picasso.with(AppContext.getContext()).load(uri).into(target)

    }

    fun getImageIds(data: HotspotData): List<String> {
        return data.images.map { it.imageId }
    }

    /**
     * Returns raw file names including the ".webp" extension, not bare ids, which is why onResume
     * strips the suffix before comparing.
     */
    fun getSavedImageIds(): List<String> {
        val savedImagesDirectory = File(
            AppContext.getContext().filesDir,
            "json_cache/defaultHotspot/{DEFINITION_KEY}/images/"
                .replaceWithDefinitionKey(definitionKey))
        if (!savedImagesDirectory.exists()) {
            return listOf()
        }

        val imageIds = mutableListOf<String>()
        for (file in savedImagesDirectory.listFiles()) {
            imageIds.add(file.name)
        }

        return imageIds
    }

    /**
     * Deletes the saved hotspot images whose file names are in [imageNames]
     */
    private fun deleteSavedImages(imageNames: List<String>) {
        val savedImagesDirectory = File(
            AppContext.getContext().filesDir,
            "json_cache/defaultHotspot/{DEFINITION_KEY}/images/"
                .replaceWithDefinitionKey(definitionKey))
        if (savedImagesDirectory.exists()) {
            val listOfSavedImages = savedImagesDirectory.listFiles()
            // Matching is on full file names, so callers must pass names with their extension.
            listOfSavedImages.filter { imageNames.contains(it.name) }.map { it.delete() }
        }
    }

    private fun updateDefaultHotspotDefinitionFile(data: HotspotData) {
        writeToDisk(data, File(
            AppContext.getContext().filesDir,
            "json_cache/defaultHotspot/{DEFINITION_KEY}/definitionFile.json"
                .replaceWithDefinitionKey(definitionKey)))
    }

    private fun updateDefaultHotspotTimeStamp() {
        PreferenceStore.putLong(
            "{DEFINITION_KEY}PrefsDefaultHotspotLastCheckTime".replaceWithDefinitionKey(definitionKey),
            System.currentTimeMillis())
    }

    /**
     * The "default" type is built in, so passing this through displayHomescreen never hits the
     * empty-module fallback again and cannot recurse.
     */
    fun displayDefaultHomescreen() {
        val modules: List<HomescreenModule> = listOf(
            HomescreenModule(
                0,
                "default",
                height = 320L
        ))
        displayHomescreen(Homescreen(
            modules,
            "",
            SectionSpacing()
        ))
    }

    @Subscribe
    fun checkModulesEvent(event: ModulesInvalidEvent) {
        // Falls back only when the adapter reports that every module is invalid; a missing adapter
        // does nothing.
        if (homescreenAdapter?.areAllModulesInvalid() == true) {
            displayDefaultHomescreen()
        }
    }

    /**
     * Display the homescreen. Will populate the RecyclerView with the modules in [homescreen]
     */
    open fun displayHomescreen(homescreen: Homescreen) {
        // When the same layout arrives again and its adapter is still attached, the modules are
        // only redrawn with a true payload instead of rebuilding the adapter and decorations.
        if (homescreenAdapter != null && this.homescreen == homescreen &&
            homescreenRecycler?.adapter === homescreenAdapter) {
            // No big change, just notify the adapter to update each module
            homescreenAdapter?.notifyItemRangeChanged(0, homescreen.modules.size, true)
            return
        }

        // Drops modules of unknown type; if none remain, the default screen is shown instead.
        val validModules = homescreen.modules.filter { module -> isModuleTypeKnown(module.type) }
        if (validModules.isEmpty()) {
            displayDefaultHomescreen()
            hideHomescreenProgress()
            return
        }

        // Without a host, or if the host returns no adapter, the previous homescreen and adapter
        // stay in place, but progress is still hidden below.
        host?.let {
            val adapter = it.createHomescreenAdapter(definitionKey, validModules, dataBaseUrl)
            if (adapter != null) {
                this.homescreen = homescreen
                homescreenAdapter = adapter

                homescreenRecycler?.let { rv ->
                    sectionSpacingDecoration?.let { decoration -> rv.removeItemDecoration(decoration) }
                    sectionSpacingDecoration = SectionSpacingDecoration(homescreen.sectionSpacing)
                    rv.addItemDecoration(sectionSpacingDecoration!!)
                    rv.setBackgroundColor(homescreen.backgroundColour)
                }
            }
        }

        hideHomescreenProgress()
    }

    fun hideHomescreenProgress() {
        homescreenProgress?.hide()
    }

    /**
     * Check if the module is a type that we recognise, either built in or known to the host
     */
    fun isModuleTypeKnown(type: String): Boolean =
        when (type) {
            // Known types
            "banners",
            "image",
            "webview",
            "default" -> true
            // Unknown types
            else -> host?.isModuleTypeKnown(type) ?: false
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A context that is not a HomescreenHost leaves host null, so only the four built-in
        // module types are accepted and no adapter is ever created.
        host = context as? HomescreenHost
        // Registration here is paired with unregister in onDetach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            definitionKey = it.getString("ARG_DEFINITION_KEY").orEmpty()
            layoutResId = it.getInt("ARG_LAYOUT_RES", R.layout.fragment_homescreen)
            layoutUrl = it.getString("ARG_LAYOUT_URL").orEmpty()
            dataBaseUrl = it.getString("ARG_BASE_URL").orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        homescreenRecycler = null
        homescreenProgress = null
    }

    override fun onDetach() {
        super.onDetach()

        host = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called when one of the modules in [homescreenAdapter] raises the [ModuleUpdateEvent]. Either
     * every module is updated, or the adapter just redraws every item.
     */
    @Subscribe
    fun onModuleUpdateEvent(event: ModuleUpdateEvent) {
        if (homescreenAdapter != null) {
            if (event.isManualRefresh) {
                // A manual refresh reloads every module's content; other updates only rebind the
                // existing items.
                homescreenAdapter!!.updateAllModules()
            } else {
                homescreenAdapter!!.notifyItemRangeChanged(0,
                    homescreenAdapter!!.itemCount)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Will refresh each module and scroll back to the top.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onRefreshHomescreenEvent(event: RefreshHomescreenEvent) {
        homescreenAdapter?.updateAllModules()
        homescreenRecycler?.scrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()

        // The cache time is in hours, 24 by default: with a last check at T, a fetch runs once the
        // clock passes T + 86,400,000 ms. A missing timestamp reads as 0, so the first resume
        // always fetches.
        val lastCheckTime = PreferenceStore.getLong(
            "{DEFINITION_KEY}PrefsDefaultHotspotLastCheckTime".replaceWithDefinitionKey(definitionKey), 0L)
        val interval = TimeUnit.HOURS.toMillis(LocalizedStrings.integer(
            "{DEFINITION_KEY}DefaultHotspotCacheTime".replaceWithDefinitionKey(definitionKey),
            24).toLong())
        if (System.currentTimeMillis() > lastCheckTime + interval) {
            val url: String = LocalizedStrings.url("{DEFINITION_KEY}DefaultHotspotURL".replaceWithDefinitionKey(definitionKey))
            if (url.isNotEmpty()) {
                // Stale images are deleted before the new ones download, and the definition and
                // timestamp are written only when every image succeeded, so after any failure the
                // check is due again on the next resume.
                RequestBuilder.init(HotspotData::class.java)
                    .url(url)
                    .listener { _, data ->
                        val imageIds = getImageIds(data)
                        // Remove saved images that the new definition no longer uses
                        deleteSavedImages(getSavedImageIds().filterNot { imageIds.contains(it.removeSuffix(".webp")) })
                        downloadImages(imageIds, 0) { success ->
                            if (success) {
                                updateDefaultHotspotDefinitionFile(data)
                                updateDefaultHotspotTimeStamp()
                            }
                        }
                    }
                    .cache(TimeUnit.MINUTES.toMillis(LocalizedStrings.integer(
                        "{DEFINITION_KEY}DefaultHotspotCacheTime".replaceWithDefinitionKey(definitionKey)).toLong()
                    ))
                    .go()
            }
        }

        // Runs on every resume, whether or not the hotspot check was due.
        refreshLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homescreenProgress = view.findViewById(R.id.homescreen_progress)

        // Only the layout manager is set here; the adapter arrives later through
        // displayHomescreen.
        view.findViewById<RecyclerView>(R.id.homescreen_recycler).also {
            it.layoutManager = LinearLayoutManager(view.context)
            homescreenRecycler = it
        }
    }

    /**
     * Try and get the latest Homescreen layout object from the Framework.
     */
    fun refreshLayout() {
        // Only show progress while nothing is displayed yet
        if (homescreen == null) {
            // Later refreshes keep the current screen visible and update it when the response
            // arrives.
            showHomescreenProgress()
        }
        val request = RequestBuilder.init(Homescreen::class.java)
        request
            .url(layoutUrl)
            .listener { _, layout ->
                displayHomescreen(layout)
            }
            .errorListener {
                hideHomescreenProgress()
            }.cache(LocalizedStrings.integer(
                "{DEFINITION_KEY}LayoutCacheTime".replaceWithDefinitionKey(definitionKey)).toLong())
            .go()
    }

    fun showHomescreenProgress() {
        homescreenProgress?.show()
    }

    companion object {
        /**
         * Replaces every "{DEFINITION_KEY}" occurrence; with an empty key the placeholder is
         * simply removed.
         */
        fun String.replaceWithDefinitionKey(definitionKey: String): String {
            return this.replace("{DEFINITION_KEY}", definitionKey)
        }
        /**
         * Gives Java callers a plain static-style form of the extension under a distinct JVM name.
         */
        @JvmName("replaceWithDefinitionKeyOf") fun replaceWithDefinitionKey(text: String, definitionKey: String) = text.replaceWithDefinitionKey(definitionKey)
    }

    /**
     * One-shot Picasso target for one step of the downloadImages chain, carrying the list and
     * index needed to start the next step.
     */
    class WebpCacheTarget(
        private val callback: (Boolean) -> Unit,
        private val file: File,
        private val fragment: HomescreenFragment,
        private val list: List<String>,
        private val index: Int
    ) : Target {
        /**
         * Creates the parent folders and file if needed, then overwrites the file with a
         * quality-100 WebP; a null bitmap leaves the file empty but the chain still advances.
         */
        override fun onBitmapLoaded(bitmap: Bitmap?, loadedFrom: Picasso.LoadedFrom) {
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            FileOutputStream(file).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.WEBP, 100, out)
            }
            fragment.downloadImages(list, index + 1, callback)
        }

        override fun onBitmapFailed(drawable: Drawable?) {
            // Stops the chain: later images are not attempted and the caller sees failure.
            callback(false)
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }
    }
}
