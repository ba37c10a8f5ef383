/*
 * Shows one tutorial page, built with newInstance from a parcelable page and its index in the
 * arguments bundle. onViewCreated loads the page image, sets title and body through
 * NNSettingsString, and tells the hosting TutorialActivity to hide its loader or exit the
 * tutorial.
 */
package com.nordevio.orderandpay.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.nordevio.orderandpay.databinding.FragmentTutorialBinding
import com.nordevio.orderandpay.tutorial.model.TutorialPage
import images.ImageLoader
import logging.AppLogger
import settings.NNSettingsString

class TutorialFragment : Fragment() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated reads it.
     */
    private lateinit var binding: FragmentTutorialBinding

    companion object {
        fun newInstance(info: TutorialPage, pageIndex: Int) = TutorialFragment().apply {
            arguments = Bundle().apply {
                putParcelable("onBoardingInformation", info)
                putInt("onboardingPage", pageIndex)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing index key reads as 0; null arguments leave it null, so this page never hides
        // the loader.
        val tutorialPageIndex = arguments?.getInt("onboardingPage", 0)
        arguments?.getParcelable<TutorialPage>("onBoardingInformation")?.run {
            ImageLoader.loadManagedImage(binding.tutorialImage, imageId(), imageUrl(), imageLastUpdated()) {
                // The loader is only dismissed once the first page's image has loaded
                if (tutorialPageIndex == 0) {
                    (activity as? TutorialActivity)?.hideLoader()
                }
            }
            binding.title.text = NNSettingsString(title)
            binding.body.text = NNSettingsString(text)
        } ?: run {
            AppLogger.e(null, "Failed to load Tutorial")
            (activity as? TutorialActivity)?.exitTutorial()
        }
    }
}
