/*
 * Shows a dialog for reporting a comment or a reply: it reads the comment from its arguments,
 * lists that comment's reasons through ReportAdapter, and on submit asks CommentReportViewModel to
 * report the comment with the chosen reason. The view model's reportResult drives the UI, showing
 * a loading dialog while the request is pending, a toast and dismissal on success, and an error
 * toast on failure.
 */
package com.zentevik.ui.dashboard.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.comment.CommentItem
import com.zentevik.utils.AppUtils
import kotlinx.android.synthetic.main.report_dialog_fragment.*

class ReportDialogFragment : DialogFragment() {
    private lateinit var viewModel: CommentReportViewModel
    private var commentItem: CommentItem? = null
    private var reasonsAdapter: ReportAdapter? = null
    private lateinit var loader: LoadingDialog
    // Set from the isReply argument, and used only to choose the success message.
    private var isReply = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window takes the full width and the height of its content, and a tap outside closes
        // the dialog.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.report_dialog_fragment, container, false)
    }

    // readArguments must run first, because it creates the lateinit viewModel and loader and sets
    // commentItem, which setupReasonList reads.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupSubmitButton()
        setupReasonList()
        observeReportState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun readArguments() {
        viewModel = ViewModelProviders.of(this).get(CommentReportViewModel::class.java)
        loader = LoadingDialog(requireContext())

        // Without an item argument commentItem stays null and the reason list opens empty.
        arguments?.let {
            if (it.containsKey("item"))
                commentItem = arguments?.getParcelable("item")
        }
        if (arguments?.getBoolean("isReply") == true)
            isReply = true
    }

    private fun setupSubmitButton() {
        btnSubmit?.setOnClickListener {
            submitReport()
        }
    }

    private fun setupReasonList() {
        reasonsAdapter = ReportAdapter()
        rvReasons?.adapter = reasonsAdapter
        // The adapter takes the comment's own reasons, so the selection flags end up on those
        // objects.
        reasonsAdapter?.updateReasons(commentItem?.reasons?: ArrayList())
    }

    private fun observeReportState() {
        viewModel.reportResult.observe(this, Observer {
            // A null value carries no status and is ignored.
            if (it == null) return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    loader.setLoading(false)
                    val message: String = if (isReply) {
                        getString(R.string.reply_reported_success)
                    } else {
                        getString(R.string.comment_reported_successfully)
                    }
                    AppUtils.showToast(context, message)
                    dialog?.dismiss()
                }
                Status.ERROR -> {
                    loader.setLoading(false)
                    AppUtils.showErrorToast(requireActivity(), it.error)
                }
                Status.LOADING -> loader.setLoading(true)
            }
        })
    }

    private fun submitReport() {
        // indexOfFirst gives -1 when no reason is flagged, as happens before any row is tapped.
        val selectedPosition = reasonsAdapter?.getReasons()?.indexOfFirst { it.isSelected }
        if (selectedPosition == -1) {
            AppUtils.showToast(requireContext(), getString(R.string.please_select_reason_to_report))
        } else if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            viewModel.reportComment(
                (commentItem?.id?:""), (reasonsAdapter?.getReasons()?.get(selectedPosition ?: 0)?.id?:"")
            )
        }
    }
}
