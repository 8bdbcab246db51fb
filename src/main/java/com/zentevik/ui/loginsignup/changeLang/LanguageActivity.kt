/*
 * Shows a language picker whose entries are a fixed list of four languages, marked as selected
 * when their code matches the stored one. The screen runs in two modes: onboarding, where Next
 * applies the chosen locale and opens country selection, and update-profile mode, where Update
 * applies it, sends the language code through AddPlayerViewModel and opens the dashboard on
 * success. The adapter holds the selection, and changeLocale reads it from there.
 * attachBaseContext wraps the context so this screen's strings resolve in the locale LocaleManager
 * supplies. onCreate must create the view model and the adapter before the listeners and the
 * observer that use them.
 */
package com.zentevik.ui.loginsignup.changeLang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.updateProfile.UpdateProfile
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerViewModel
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.zentevik.utils.hideView
import com.zentevik.utils.showErrorSnackbar
import com.zentevik.utils.showView

class LanguageActivity : AppCompatActivity() {
    private lateinit var languageItems: ArrayList<DataItem>
    private lateinit var adapter: LanguageAdapter
    private lateinit var viewModel: AddPlayerViewModel

    private fun setupUpdateProfileViews() {
        // viewModel is lateinit, so it must be assigned here before observeProfile and the Update
        // listener touch it; calling them earlier would throw
        // UninitializedPropertyAccessException.
        viewModel = ViewModelProviders.of(this).get(AddPlayerViewModel::class.java)
        if(intent!=null){
            // In update-profile mode the onboarding controls give way to the back and update controls
            if(intent!=null && intent.hasExtra("isUpdateProfile")){
                var isUpdateProfile =intent?.getBooleanExtra("isUpdateProfile",false)

                // Safe calls mean a view missing from the layout is simply skipped rather than
                // crashing.
                findViewById<SearchView>(R.id.searchView)?.hideView()
                findViewById<CardView>(R.id.cardNext)?.hideView()
                findViewById<TextView>(R.id.tvTitle)?.hideView()
                findViewById<ImageView>(R.id.ivBack)?.showView()
                findViewById<CardView>(R.id.cardUpdate)?.showView()

            }
        }
    }

    private fun setupClickListeners() {
        // Apply the chosen language and continue to country selection

        findViewById<ImageView>(R.id.ivNext)
            .setOnClickListener {
                // The locale is applied before startActivity, so it is already in place when the
                // next screen is created.
                changeLocale()
                val intent = Intent(this, AddCountryActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                startActivity(intent)
            }
        findViewById<TextView>(R.id.tvUpdate)?.setOnClickListener{
            changeLocale()
            // The code sent to the server is read back from LanguagePrefs after changeLocale, not
            // taken from the adapter's item.
            val userData=UpdateProfile(languageCode= LanguagePrefs.getLanguage())
            viewModel.updateProfile(userData)
        }

        // Back button
        findViewById<ImageView>(R.id.ivBack)
            ?.setOnClickListener {
                onBackPressed()
            }
    }

    private fun observeProfile() {
        // The observer is bound to this activity's lifecycle, and null responses are ignored.
        viewModel.getUpdateProfileLiveData().observe(this, { response ->
            if (response != null) {
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(
                    R.id.swipeRefresh
                )
                when (response.status) {
                    Status.LOADING -> {
                        // The refresh layout is disabled for the pull gesture in onCreate and
                        // serves only as a progress indicator here.
                        swipeRefreshLayout.isRefreshing = true
                    }
                    Status.ERROR -> {
                        swipeRefreshLayout.isRefreshing = false
                        swipeRefreshLayout.showErrorSnackbar(response.error)
                    }
                    Status.SUCCESS -> {
                        swipeRefreshLayout.isRefreshing = false
                        val intent = Intent(this@LanguageActivity, DashboardActivity::class.java).apply {
                            // CLEAR_TOP removes any activities above an existing dashboard in the
                            // task, and finish() also removes this screen.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                        finish()
                    }
                    else -> {}
                }
            }
        })
    }

    private fun changeLocale() {
        // getSelectedItem falls back to the first entry (English) when no row is flagged, so the
        // empty-string locale fallback is reached only if the adapter returns null.
        val selectedItem = adapter.getSelectedItem()
        LocaleManager.instance.applyLocale(
            this,
            selectedItem?.languageCode,
            selectedItem?.locale ?: ""
        )
    }

    /**
     * Because the base context is wrapped, every resource lookup here, including the getString
     * calls in populateLanguages, uses the wrapped locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleManager.instance.wrapContext(newBase)
        )
    }

    private fun populateLanguages() {

        // The list is rebuilt on each onCreate, and the adapter receives this same list, so its
        // taps change these objects.
        languageItems = ArrayList()
        languageItems.add(
            DataItem(
                isSelected = false,
                nativeLang = getString(R.string.english),
                language = getString(R.string.english),
                languageCode = "en",
                locale = "EN"
            )
        )
        languageItems.add(
            DataItem(
                isSelected = false,
                nativeLang = getString(R.string.chinese_native),
                language = getString(R.string.chinese),
                languageCode = "zh_CN",
                locale = getString(R.string.cn)
            )
        )
        languageItems.add(
            DataItem(
                isSelected = false,
                nativeLang = getString(R.string.indonesian_native),
                language = getString(R.string.indonesian),
                languageCode = "id",
                locale = "ID"
            )
        )
        languageItems.add(
            DataItem(
                isSelected = false,
                nativeLang = getString(R.string.thai_native),
                language = getString(R.string.thai),
                languageCode = "th",
                locale = "TH"
            )
        )

        // For example, a stored "th" flags only the Thai entry. A stored value that matches no
        // entry leaves every entry unflagged.
        val currentLang=LanguagePrefs.getLanguage()
        languageItems.forEach {
            it.isSelected = it.languageCode == currentLang
        }

        adapter = LanguageAdapter(languageItems)
        findViewById<RecyclerView>(R.id.rvLanguages)?.adapter = adapter
        // indexOfFirst gives -1 when nothing matched, which the adapter treats as no tracked row.
        // A stored "id" gives 2.
        val selectedIndex = languageItems.indexOfFirst { it.isSelected == true }
        adapter.setSelectedPosition(selectedIndex)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lang)

        // Disabling the layout stops the pull gesture, while isRefreshing can still be set from
        // code.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false

        // Order matters: view model first, then adapter, then listeners that use both, then the
        // observer.
        setupUpdateProfileViews()
        populateLanguages()
        setupClickListeners()
        observeProfile()


    }


}
