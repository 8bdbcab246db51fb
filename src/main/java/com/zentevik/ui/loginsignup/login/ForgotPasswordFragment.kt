/*
 * A password-reset screen that takes one email, checks it locally, and asks LoginViewModel to send
 * reset instructions. onViewCreated sets things up in a fixed order: initViewModel first, because
 * the observer needs the lateinit viewModel right away, then the submit listener, then the
 * observer. The submit click only starts the request. The observer follows the result through its
 * states, toggling the loading dialog and closing the screen on success.
 */
package com.zentevik.ui.loginsignup.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.utils.AppUtils
import com.zentevik.utils.InputValidator
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Password-reset screen shown over LoginActivity. It validates one email and calls
 * forgotPassword. On success it shows a toast and pops itself.
 */
class ForgotPasswordFragment : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it is a separate instance
     * from the LoginViewModel held by LoginActivity.
     */
    private lateinit var viewModel: LoginViewModel
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        setupClickListeners()
        observeResetResult()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        loadingDialog = LoadingDialog(requireContext())
    }

    private fun setupClickListeners() {
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            activity?.onBackPressed()
        }

        view?.findViewById<FloatingActionButton>(R.id.fabSubmit)?.setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()

            // Empty is tested before format, so a blank field gets the enter_email message rather
            // than the invalid-email one.
            when {
                email.isEmpty() -> {
                    AppUtils.hideKeyboard(requireView().findViewById(R.id.etEmail), requireContext())
                    AppUtils.showSnackbar(requireView().findViewById(R.id.etEmail), getString(R.string.enter_email))
                }
                !InputValidator.isValidEmail(email) -> {
                    AppUtils.hideKeyboard(requireView().findViewById(R.id.etEmail), requireContext())
                    AppUtils.showSnackbar(requireView().findViewById(R.id.etEmail), getString(R.string.err_invalid_email))
                }
                else -> {
                    // When this returns false, forgotPassword is not called and nothing is sent.
                    if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
                        viewModel.forgotPassword(email)
                    }
                }
            }
        }
    }

    private fun observeResetResult() {
        // Null resources are skipped. Statuses other than the three handled fall through to Unit.
        viewModel.getForgotPasswordLiveData().observe(this, { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.showLoading(false)
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.password_reset_inst_sent),
                            Toast.LENGTH_LONG
                        ).show()
                        // When hosted by LoginActivity, its onBackPressed pops the back-stack
                        // entry that added this fragment and plays the reverse slide animation.
                        activity?.onBackPressed()
                    }
                    Status.ERROR -> {
                        loadingDialog.showLoading(false)
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                    Status.LOADING -> {
                        loadingDialog.showLoading(true)
                    }
                    else -> Unit
                }
            }
        })
    }
}
