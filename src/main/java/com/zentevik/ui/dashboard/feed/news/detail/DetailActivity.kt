/*
 * Shows the web page whose address arrives in the "url" intent extra inside an AdvancedWebView. A
 * toolbar goes back, and a popup menu shares that address or opens it in another app. onCreate
 * sets up the toolbar and then the web view, which starts loading at once. The activity registers
 * itself as the view's listener, so page start, finish and error callbacks drive the progress bar.
 * Lifecycle, activity-result and back-press events are passed on to the view.
 */
package com.zentevik.ui.dashboard.feed.news.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.PopupMenu

import com.zentevik.R
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LocaleManager

import app.resources.ui.dialog.LoadingDialog

import im.delight.android.webview.AdvancedWebView

import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : AppCompatActivity(), AdvancedWebView.Listener {

    // The empty onPageFinished body here does no work; page-finish handling is done in the
    // listener's onPageFinished further down.
    class ArticleWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
        }
    }

    override fun attachBaseContext(base: Context) {
        // Wraps the base context through LocaleManager before the activity attaches it, so
        // resources this activity loads come from the wrapped context.
        super.attachBaseContext(LocaleManager.instance.wrapContext(base))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Applies the slide animations to the transition into this activity instead of the default
        // one.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

        //Initialise Loading Dialog
        LoadingDialog(this)

        //Setup toolbar click listeners
        setupToolbar()

        //Setup Webview
        setWebView()

    }


    // Wires the two toolbar controls. The navigation icon goes through onBackPressed, so it gets
    // the same web-history handling as the system back key. The ivShare icon opens the popup menu
    // anchored to itself.
    private fun setupToolbar() {
        //back button
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        //more button
        val ivMore: ImageView = findViewById(R.id.ivShare)
        ivMore.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                showMoreMenu(findViewById<ImageView>(R.id.ivShare))

            }
        })


    }

    private fun setWebView() {

        // Registers this activity as host and as AdvancedWebView.Listener, so onPageStarted,
        // onPageFinished, onPageError and the download and external-page callbacks below are
        // called on it.
        webView.setListener(this, this)
        webView.setMixedContentAllowed(true)
        webView.setCookiesEnabled(true)
        webView.setThirdPartyCookiesEnabled(true)
        webView.setWebViewClient(ArticleWebViewClient())
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }
        })

        webView.addHttpHeader(
            "X-Requested-With",
            ""
        )
        // Loading starts here, during onCreate; if the intent has no "url" extra, the Elvis
        // fallback is passed instead of null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        // Pauses the web view before the activity itself; onResume uses the reverse order,
        // resuming the activity first.
        webView.onPause()
        super.onPause()
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        // Releases the web view before the activity is torn down.
        webView.onDestroy()
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Forwards every result to the web view so results of activities it launched reach it.
        webView.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        // The web view's result decides what happens. False means it handled the press itself, for
        // example by stepping back in its history, so the activity stays. Only true lets the
        // activity close.
        if (!webView.onBackPressed())
            return

        super.onBackPressed()
    }

    override fun onPageStarted(url: String, favIcon: Bitmap?) {
        // The synthetic progress_bar lookup is nullable, so the let block skips the call when it
        // is null.
        progress_bar?.let {
            AppUtils.showView(progress_bar)
        }
    }

    override fun onPageFinished(url: String) {
        progress_bar?.let {
            AppUtils.hideView(progress_bar)
        }
    }

    override fun onDownloadRequested(
        url: String,
        filename: String,
        mimeType: String,
        contentLength: Long,
        contentDisposition: String,
        userAgent: String
    ) {
        Toast.makeText(this, "onPageError", Toast.LENGTH_SHORT).show()
    }

    override fun onExternalPageRequest(url: String) {
        Toast.makeText(this, "onPageError", Toast.LENGTH_SHORT).show()
    }


    override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
        // A failed load hides the progress bar before showing the toast, so the indicator does not
        // stay up.
        progress_bar?.let {
            AppUtils.hideView(progress_bar)
        }
        Toast.makeText(this, "onPageError", Toast.LENGTH_SHORT).show()
    }


    private fun showMoreMenu(anchor: View) {
        // Builds a fresh PopupMenu from menu_webview on each call, anchored to the given view. The
        // click listener is attached before inflate and show.
        val popup = PopupMenu(this, anchor)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Stays false for any item other than the two known ids, so such items are
                // reported as unhandled.
                var handled = false
                when (item?.getItemId()) {
                    R.id.ivShare -> {
                        handled = true
                        // Sends the page address from the launching intent as plain text with an
                        // empty subject, and uses the same address as the chooser title.
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.setType("text/plain")
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"))
                        startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                getIntent().getStringExtra("url")
                            )
                        )

                    }

                    R.id.ivOpeninbrowser -> {
                        handled = true
                        // Builds an ACTION_VIEW intent for the same address and always wraps it in
                        // a chooser, so the user picks the app even if a default is set.
                        val i = Intent(Intent.ACTION_VIEW)
                        i.setData(Uri.parse(getIntent().getStringExtra("url")))
                        val intent = Intent.createChooser(
                            i,
                            "Select browser on which you want to open"
                        )
                        startActivity(intent)
                    }
                }

                return handled
            }
        })
        popup.inflate(R.menu.menu_webview)
        popup.show()
    }


}
