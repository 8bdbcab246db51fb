package com.zentevik.ui.dashboard.g.dmca

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.ui.dashboard.contests.ContestViewModel
import com.zentevik.utils.AppUtils

class DmcaFragment : Fragment() {

    /**
     * Assigned in setupViews; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ContestViewModel
    private lateinit var loader: LoadingDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout is shared with another screen, so setupViews changes its title and
        // which child view is visible.
        return inflater.inflate(R.layout.fragment_prizes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run first, because the observer and the fetch both read the lateinit
        // viewModel and loader.
        setupViews()
        setupToolbar()
        observeCopyright()
        fetchCopyright()
    }

    private fun fetchCopyright() {
        // With no active network, no request is made, so no emission follows and the WebView stays
        // blank.
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            viewModel.fetchCopyrights()
        }
    }

    private fun setupViews() {
        // Scoped to this fragment, so the same ContestViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(ContestViewModel::class.java)
        loader = LoadingDialog(requireContext())

        requireView().findViewById<TextView>(R.id.tv_main_title)?.text =
            getString(R.string.dmca_copy)

        // The safe calls skip a view that is missing from the layout instead of crashing.
        requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)?.let {
            AppUtils.hideView(it)
        }
        requireView().findViewById<WebView>(R.id.tvText)?.let {
            AppUtils.showView(it)
        }

    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // fragmentManager is null once the fragment is detached, and then the tap does
            // nothing.
            fragmentManager?.popBackStack()
        }
    }

    private fun observeCopyright() {
        // A null resource is ignored, so none of the three branches runs for it.
        viewModel.contestItem.observe(this, Observer { it ->
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loader.setLoading(false)

                        val data = it.data
                        val webView = requireView().findViewById<WebView>(R.id.tvText)

                        // Single-column layout plus hidden scroll bars make the HTML wrap to the
                        // screen width.
                        webView.isVerticalScrollBarEnabled = false
                        webView.isHorizontalScrollBarEnabled = false
                        webView.settings.layoutAlgorithm =
                            android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                        // Missing data or content becomes an empty string, so loadData always gets
                        // a non-null string. It goes in base64, as loadData reads any other data as
                        // URL-encoded, where a '#' or '%' in the page would cut or garble it.
                        val content = data?.onLanguageChangeData?.content.orEmpty()

                        // Kotlin's toByteArray encodes as UTF-8, which matches the charset
                        // declared in the MIME type.
                        webView.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
                    }

                    Status.LOADING -> {
                        loader.setLoading(true)
                    }

                    Status.ERROR -> {
                        loader.setLoading(false)
                        // The error is only toasted; the WebView keeps whatever it last showed.
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
