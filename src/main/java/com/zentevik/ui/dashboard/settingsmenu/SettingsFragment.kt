package com.zentevik.ui.dashboard.settingsmenu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentevik.R
import com.zentevik.ui.dashboard.g.dmca.DmcaFragment
import com.zentevik.ui.dashboard.settings.editProfile.EditProfileActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager

class SettingsFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.fragment_settings,
            container,
            false
        )

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // Runs after inflation because setupClickListeners looks views up through requireView.
        setupClickListeners()
    }

    private fun setupClickListeners() {

        // Guests have no profile to edit
        if (
            PrefsManager
                .getInstance()
                .getBoolean(
                    "is_guest_login",
                    false
                )
        ) {

            // Only visibility changes; the edit-profile click listener below is still attached.
            AppUtils.hideView(
                requireView()
                    .findViewById<TextView>(
                        R.id.tvEditProfile
                    )
            )
        }

        // Every row shares this fragment as its listener, so a new row also needs a matching
        // branch in onClick.
        requireView()
            .findViewById<ImageView>(
                R.id.ivBack
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvPrivacyPolicy
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvEditProfile
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvCopyright
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvTermsAndCon
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvSupport
            )
            ?.setOnClickListener(this)

        requireView()
            .findViewById<TextView>(
                R.id.tvAboutUs
            )
            ?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {

        // A null view or an unmatched id falls through and does nothing.
        when (view?.id) {

            R.id.ivBack -> {
                // Hands the back press to the host activity rather than popping this fragment's
                // manager.
                activity?.onBackPressed()
            }

            R.id.tvEditProfile -> {
                // The editor is started with no extras.
                startActivity(
                    Intent(
                        requireActivity(),
                        EditProfileActivity::class.java
                    )
                )
            }

            R.id.tvPrivacyPolicy -> {
                // Each web row passes a fixed address to AppUtils.openUrl; nothing from the user
                // is added.
                AppUtils.openUrl(
                    requireActivity(),
                    "https://courtapp.example/privacy-policy/"
                )
            }

            R.id.tvTermsAndCon -> {
                AppUtils.openUrl(
                    requireActivity(),
                    "https://courtapp.example/terms-conditions/"
                )
            }

            R.id.tvCopyright -> {

                // Null when the fragment is detached, and then neither the lookup nor the opening
                // happens.
                val manager =
                    fragmentManager

                // Only open the copyright screen once
                if (
                    manager
                        ?.findFragmentByTag(
                            "COPYRIGHT_FRAGMENT"
                        ) == null
                ) {

                    // The fragment goes into android.R.id.content, the activity's root container,
                    // so it covers this screen. Its tag must match the string in the lookup above,
                    // or repeated taps would stack copies.
                    manager?.let {

                        AppUtils
                            .openFragmentWithAnimation(
                                it,
                                DmcaFragment(),
                                android.R.id.content,
                                "COPYRIGHT_FRAGMENT"
                            )
                    }
                }
            }

            R.id.tvSupport -> {
                AppUtils.openUrl(
                    requireActivity(),
                    "https://courtapp.example/contact-us/"
                )
            }

            R.id.tvAboutUs -> {
                AppUtils.openUrl(
                    requireActivity(),
                    "https://courtapp.example/about-us/"
                )
            }
        }
    }

    /**
     * Only calls super, so the fragment keeps no view references that need clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
