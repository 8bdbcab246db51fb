/*
 * Gathers app-wide helpers as top-level and extension functions for view visibility, the keyboard,
 * toasts, snackbars and dialogs, opening links and the store, fragment transactions, styled and
 * clickable text, and date conversion. Session state lives in PrefsManager: getAccessToken reads
 * the stored token, getBearerToken builds the header value from it, and handleGuestSession
 * rewrites or clears the stored state before restarting the task. Network errors reach the user
 * through showErrorToast or showErrorSnackbar. An unauthorized error chains into showErrorDialog
 * and from there into handleGuestSession. The rate-app dialog and its three listener objects share
 * the RATE_POP_UP key, and the AppUtils object re-exposes the helpers as members that take the
 * receiver as their first argument.
 */
package com.zentevik.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.zentevik.R
import com.zentevik.network.model.AppError
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar

import com.facebook.login.LoginManager
import com.devs.readmoreoption.ReadMoreOption
import timber.log.Timber

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

private val utcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())

/**
 * Glide center-crops the image into the view and shows the placeholder resource until the load
 * finishes.
 */
fun loadImage(context: Context, imageView: ImageView, url: String?, placeholder: Int) {
    val options = RequestOptions().centerCrop().placeholder(placeholder)
    Glide.with(context).load(url).apply(options).into(imageView)
}

/**
 * Swaps a URLSpan for a ClickableSpan over the same start, end and flags, so a tap opens the link
 * through openUrlInCustomTab instead of the default URL handling. Start, end and flags are read
 * first because removeSpan discards them along with the span.
 */
fun replaceUrlSpanWithClickable(context: Context, strBuilder: SpannableStringBuilder, span: URLSpan) {
    val start = strBuilder.getSpanStart(span)
    val end = strBuilder.getSpanEnd(span)
    val flags = strBuilder.getSpanFlags(span)
    val clickable: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            context.openUrlInCustomTab(span.url ?: "")
        }
    }
    strBuilder.setSpan(clickable, start, end, flags)
    strBuilder.removeSpan(span)
}

/**
 * Drops trailing '\n' characters one at a time, so "Hello\n\n" becomes "Hello"; inner newlines,
 * other whitespace and empty input are left alone. Spans in range survive, because subSequence of
 * a Spanned keeps them, and setHtmlText relies on this for its URLSpans.
 */
fun trimTrailingNewlines(text: CharSequence): CharSequence {
    var end = text
    if (end.isNotEmpty()) {
        while (end.isNotEmpty() && end[end.length - 1] == '\n') {
            end = end.subSequence(0, end.length - 1)
        }
    }
    return end
}

fun Context.openUrlInCustomTab(url: String) {
    try {
        val eventUrl =
            if (!(url.startsWith("https://")) && !(url.startsWith("http://"))) "http://$url" else url
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.setPackage("com.android.chrome")
        customTabsIntent.launchUrl(this, Uri.parse(eventUrl))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        startActivity(Intent(this, DetailActivity::class.java).putExtra("url", url))
    }
}

/**
 * Adds the fragment on top of whatever is already in container resId, under tag. With
 * addToBackStack, the back-stack entry is named by the same tag, so Back removes the fragment
 * again. commit is asynchronous and throws if called after the host has saved its state.
 */
fun FragmentManager.openFragment(fragment: Fragment, resId: Int, tag: String, addToBackStack: Boolean = true) {
    val fragmentTransaction: FragmentTransaction = beginTransaction()
    fragmentTransaction.add(resId, fragment, tag)
    if (addToBackStack) {
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
    } else
        fragmentTransaction.commit()
}

/**
 * Same as openFragment, plus slide animations: going forward, the new fragment enters from the
 * right and the old one exits to the left, and a back-stack pop reverses this.
 */
fun FragmentManager.openFragmentWithAnimation(fragment: Fragment, resId: Int, tag: String, addToBackStack: Boolean = true) {
    val fragmentTransaction: FragmentTransaction = beginTransaction()
    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
    fragmentTransaction.add(resId, fragment, tag)
    if (addToBackStack) {
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
    } else
        fragmentTransaction.commit()
}

/**
 * Tries the market: scheme first, so an installed store app opens this package's listing. The
 * https web listing opens only when nothing handles that scheme, and a failure on that second
 * attempt is not caught.
 */
fun Context.openPlayStore() {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)
            )
        )
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}

/**
 * Shows a non-cancelable dialog about a denied permission; its positive button opens this app's
 * system settings page, and a null activity shows nothing. The settings screen starts for result
 * with request code 0, so the activity's onActivityResult sees the return.
 */
fun showPermissionDeniedDialog(activity: Activity?) {
    if (activity != null) {
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setMessage(R.string.deniedpermission)
            .setCancelable(false)
            .setPositiveButton(
                R.string.gotosettings,
                DialogInterface.OnClickListener { dialog, id ->
                    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    myAppSettings.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivityForResult(myAppSettings, 0)

                })
            .setNegativeButton("Cancel", DismissListener)
        val alert = alertDialog.create()
        alert.show()
    }
}

/**
 * Starts ACTION_VIEW for the url as given, with no scheme added; any failure, such as having no
 * app to handle it, is only logged under the tag exp.
 */
fun Context.openUrl(url: String) {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )

    } catch (exp: Exception) {
        Log.e("exp", exp.toString())
    }
}

/**
 * Opens the store web listing for this package. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
 * start it, and a missing handler is not caught.
 */
fun openPlayStoreListing(context: Context) {
    context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/**
 * Like openFragment, but replaces every fragment in the container. The replaced fragments are
 * removed, and they come back on Back when addToBackStack is true.
 */
fun FragmentManager.replaceFragment(fragment: Fragment, resId: Int, tag: String, addToBackStack: Boolean = true) {
    val fragmentTransaction: FragmentTransaction = beginTransaction()
    fragmentTransaction.replace(resId, fragment, tag)
    if (addToBackStack) {
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
    } else
        fragmentTransaction.commit()
}

/**
 * Resets the stored session. When saved guest data exists and its token differs from the current
 * access token, all preferences are cleared, then the guest data, the guest flag and the guest
 * token are written again, and the user lands on DashboardActivity. When the tokens match, or no
 * guest data exists, everything is cleared and the user goes to LanguageActivity.
 */
fun handleGuestSession(activity: Activity?) {
    val holder = PrefsManager.holder
    val response = holder.getInstance().getObject("guestData", ResponseGuestLogin::class.java)
    if (response != null) {

        if (getAccessToken() != response.acessToken) {
            // Language and locale are read before clear and written back after it, so this branch
            // keeps them whatever clear removes.
            val language = LanguagePrefs.getLanguage()
            val locale = LanguagePrefs.getLocale()
            holder.getInstance().clear()
            holder.getInstance()
                .putObject("guestData", response)
            holder.getInstance()
                .putBoolean(
                    "is_guest_login",
                    true
                )
            holder.getInstance()
                .putString(
                    "access_token",
                    response.acessToken ?: ""
                )
            LanguagePrefs.setLanguage(language)
            LanguagePrefs.setLocale(locale)
            // The LoginManager logout ends that login session too; finishAffinity then closes this
            // task's activities before the next screen starts.
            LoginManager.getInstance().logOut()
            activity?.finishAffinity()
            activity?.startActivityForResult(
                Intent(activity, DashboardActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                121
            )
        } else {
            // Tokens match, so the current session already is the guest one: full reset with
            // nothing restored.
            holder.getInstance().clear()
            LoginManager.getInstance().logOut()
            activity?.finishAffinity()
            activity?.startActivityForResult(
                Intent(activity, LanguageActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                121
            )
        }
    } else {
        // No saved guest data: full reset to the language screen.
        holder.getInstance().clear()
        LoginManager.getInstance().logOut()
        activity?.finishAffinity()
        activity?.startActivityForResult(
            Intent(activity, LanguageActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            121
        )
    }
}

/**
 * Sets up ReadMoreOption to collapse text past 380 characters behind gray, non-underlined
 * read-more and read-less labels from string resources, then attaches it to the view with the
 * built text.
 */
private fun appendReadMoreToggle(view: TextView, strBuilder: SpannableStringBuilder, context: Context) {
    val readMoreBuilder = ReadMoreOption.Builder(view.context)
    readMoreBuilder.textLength(380, ReadMoreOption.TYPE_CHARACTER)
    readMoreBuilder.moreLabel(context.getString(R.string.read_more))
    readMoreBuilder.lessLabel(context.getString(R.string.read_less))
    readMoreBuilder.moreLabelColor(Color.GRAY)
    readMoreBuilder.lessLabelColor(Color.GRAY)
    readMoreBuilder.labelUnderLine(false)
    val readMore = readMoreBuilder.build()
    readMore?.addReadMoreTo(view, strBuilder)
}

/**
 * Turns newline-formatted or HTML text into styled text. Newlines become <br/> tags, Html.fromHtml
 * parses the result (in legacy mode on Android N and later), trailing newlines are trimmed, and
 * every URLSpan is swapped for a span that opens in a Custom Tab. When postSpace is true, the
 * read-more toggle is added. LinkMovementMethod is set so the link spans receive taps.
 */
fun setHtmlText(text: TextView, html: String, postSpace: Boolean = true, context: Context) {
    var content = html.replace("\n\n", "<br/><br/>", false)
    content = content.replace("\n", "<br/>", false)
    val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(content)
    }
    val strBuilder = SpannableStringBuilder(trimTrailingNewlines(spanned))
    // The spans are collected into an array before the loop, because each swap edits strBuilder
    // while the loop runs.
    val urls = strBuilder.getSpans(0, spanned.length, URLSpan::class.java)
    for (span in urls) {
        replaceUrlSpanWithClickable(text.context, strBuilder, span)
    }
    if (postSpace) {
        appendReadMoreToggle(text, strBuilder, context)
    }
    text.setText(strBuilder)
    text.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Gives a short age for a past epoch-millisecond time. Under 60 seconds it is the now string,
 * which also covers future times, whose difference is negative. Under 60 minutes, 150,000 ms gives
 * 2 followed by the min string; under 24 hours, 7,200,000 ms gives 2 followed by the hours string.
 * Anything older is the date as dd MMM, yyyy. A null time, or any exception, yields an empty
 * string.
 */
fun Context.formatTimeAgo(timeInMills: Long?): String {
    var time = ""
    try {
        if (timeInMills !== null) {
            val difference = System.currentTimeMillis() - timeInMills
            if (difference / 1000 < 60) {
                time = this.getString(R.string.now)

            } else {
                val mins = TimeUnit.MILLISECONDS.toMinutes(difference)
                if (mins < 60) {
                    return "$mins ${this.getString(R.string.min)}"
                } else {
                    val hours = TimeUnit.MILLISECONDS.toHours(difference)
                    if (hours < 24) {
                        if (hours == 1L) {
                            return "$hours ${this.getString(R.string.hours)}"
                        } else {
                            time = "$hours ${this.getString(R.string.hours)}"
                        }
                    } else {
                        val dateFormat = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
                        time = dateFormat.format(timeInMills)
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return time
}

/**
 * toggleSoftInputFromWindow toggles, so if the keyboard is already shown this call can hide it;
 * the view must be attached for its window token to be valid.
 */
fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInputFromWindow(windowToken, InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Asks the user to rate the app with three buttons, each recording its choice under RATE_POP_UP: 0
 * after opening the store listing, 1 for no thanks, and 2 plus a timestamp for remind me later.
 * Back and outside taps do not dismiss the dialog, so one of the buttons must be pressed.
 */
fun showRateAppDialog(context: Context) {
    val dialog = AlertDialog.Builder(context)
    dialog.setTitle(context.getString(R.string.rate_the_app))
    dialog.setMessage(R.string.rate_app_content)
    dialog.setCancelable(false)
    dialog.setPositiveButton(
        "                   " + context.getString(R.string.rate_it_now),
        object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                openPlayStoreListing(context)
                // Written after the listing is launched; if launching throws, the 0 is not stored.
                PrefsManager.holder.getInstance()
                    .putInt("RATE_POP_UP", 0)
            }

        })
    dialog.setNegativeButton(
        "                   " + context.getString(R.string.no_thanks),
        NoThanksListener
    )
    dialog.setNeutralButton(
        "                   " + context.getString(R.string.remind_me_later),
        RemindLaterListener
    )
    val alert = dialog.create()
    alert.show()
}

/**
 * Shows a long snackbar with up to three lines of message and an okay action that dismisses it,
 * using fixed background and action colours. Any exception while building it, such as a missing
 * text view, is printed and nothing is shown.
 */
fun View.showSnackbar(msg: String) {
    try {
        val snackBar = Snackbar.make(this, msg, Snackbar.LENGTH_LONG)
        val snackbarView = snackBar.view
        val snackTextView =
            snackbarView.findViewById<TextView>(R.id.snackbar_text)
        snackTextView.maxLines = 3
        snackBar.setAction(
            R.string.okay,
            View.OnClickListener {
                snackBar.dismiss()
            })
        snackbarView.setBackgroundColor(Color.parseColor("#019760"))
        snackBar.setActionTextColor(Color.parseColor("#FFFFFF"))
        snackBar.show()


    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context?.showToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Shows a non-cancelable error dialog whose only button runs handleGuestSession, so confirming
 * resets the session and restarts at the dashboard or the language screen. Failures while building
 * or showing the dialog are printed.
 */
fun Activity?.showErrorDialog() {
    try {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage(R.string.error)
        builder.setCancelable(false)
        builder.setPositiveButton("Confirm") { _: DialogInterface?, _: Int ->
            handleGuestSession(this)
        }
        val alert = builder.create()
        alert.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Re-sets the view's text with the given typeface applied to the first occurrence of
 * spannableText. The text is rebuilt from toString, so any spans already on it are lost.
 * spannableText must occur in the text, because otherwise indexOf gives -1 and setSpan rejects the
 * range.
 */
fun TextView.applyTypefaceToText(spannableText: String, textTypeface: Typeface) {
    val originalText = this.text.toString()
    val startIndexOfLink = originalText.indexOf(spannableText)
    val builder = SpannableString(originalText)
    builder.setSpan(CustomTypefaceSpan("", textTypeface), startIndexOfLink, startIndexOfLink + spannableText.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // LinkMovementMethod and a transparent highlight are set here just as in the clickable
    // variants below.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.highlightColor = Color.TRANSPARENT
    this.text = builder
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

/**
 * Styles the first occurrence of spannableText as a clickable span with no underline. color is a
 * colour resource id resolved against the view's context, and a null color or typeface keeps the
 * paint's default. As in applyTypefaceToText, existing spans are dropped and the text must occur.
 */
fun TextView.styleClickableText(spannableText: String, color: Int?, typeface: Typeface?) {
    val originalText = this.text.toString()
    val startIndexOfLink = originalText.indexOf(spannableText)
    val builder = SpannableString(originalText)
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.isUnderlineText = false
            color?.let { textPaint.color = ContextCompat.getColor(this@styleClickableText.context, it) }
            typeface?.let {
                textPaint.typeface = it
            }
        }
    }, startIndexOfLink, startIndexOfLink + spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // LinkMovementMethod routes touches to ClickableSpans, and the transparent highlight hides the
    // tap colour.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.highlightColor = Color.TRANSPARENT
    this.text = builder
}

/**
 * Same as styleClickableText, but underlined, and taps are forwarded to clickListener with the
 * text view as the widget.
 */
fun TextView.setClickableText(spannableText: String, color: Int? = null, typeface: Typeface? = null,
                              clickListener: View.OnClickListener) {
    val originalText = this.text.toString()
    val startIndexOfLink = originalText.indexOf(spannableText)
    val builder = SpannableString(originalText)
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener.onClick(widget)
        }

        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.isUnderlineText = true
            color?.let { textPaint.color = ContextCompat.getColor(this@setClickableText.context, it) }
            typeface?.let {
                textPaint.typeface = it
            }
        }
    }, startIndexOfLink, startIndexOfLink + spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.movementMethod = LinkMovementMethod.getInstance()
    this.highlightColor = Color.TRANSPARENT
    this.text = builder
}

/**
 * Toggles the keyboard without a window token; if it is already shown, the toggle can hide it
 * instead.
 */
fun View.forceShowKeyboard() {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
        InputMethodManager.SHOW_FORCED,
        InputMethodManager.HIDE_IMPLICIT_ONLY
    )
}

/**
 * Focuses the field, puts the cursor after the last character, and toggles the keyboard through
 * showKeyboard.
 */
fun EditText.focusEditText() {
    this.requestFocus()
    this.setSelection(this.length())
    this.showKeyboard()
}

/**
 * Reads the stored access token, or an empty string when none is saved.
 */
fun getAccessToken(): String {
    val holder = PrefsManager.holder
    return holder.getInstance()
        .getString("access_token", "") ?: ""
}

/**
 * PackageInfoCompat gives the long version code on every API level; if the package lookup fails,
 * the result falls back to 1.
 */
@Suppress("DEPRECATION")
fun Context.getVersionCode(): Long {
    return try {
        val pInfo = this.packageManager.getPackageInfo(packageName, 0)
        PackageInfoCompat.getLongVersionCode(pInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return 1
    }
}

/**
 * True only when there is an active network and it reports itself connected, using the deprecated
 * NetworkInfo API.
 */
@Suppress("DEPRECATION")
fun Context.isNetworkActive(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

/**
 * Same check, but when offline it also shows the err_check_network toast.
 */
fun Context.isNetworkActiveWithMessage(): Boolean {
    return if (isNetworkActive())
        true
    else {
        showToast(this.getString(R.string.err_check_network))
        false
    }
}

/**
 * Header value: the lowercase bearer prefix followed by the stored token, or just the prefix and a
 * space when no token is stored.
 */
fun getBearerToken(): String {
    return "bearer ${getAccessToken()}"
}

/**
 * Whole days from this epoch-millisecond time to now, truncated, so 36 hours ago gives 1; a future
 * time is clamped to 0 instead of going negative.
 */
val Long.daysSince: Long
    get() {
        val currentTime = Calendar.getInstance().timeInMillis
        val diffInMillis = currentTime - this
        val elapsedMillis = if (diffInMillis < 0L) 0L else diffInMillis
        return TimeUnit.MILLISECONDS.toDays(elapsedMillis)
    }

/**
 * Logs at debug level a Base64 SHA digest of each of this app's signing certificates. Base64 flag
 * 0 is the default mode, which ends the text with a newline. Any failure is logged rather than
 * thrown.
 */
fun Context.logKeyHashes() {
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val signatures = packageInfo.signatures
        for (signature in signatures) {
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            val keyHash = android.util.Base64.encode(md.digest(), 0)
            Timber.d("hash key" + String(keyHash))
        }
    } catch (e: Exception) {
        Timber.d("name not found" + e)
    }
}

fun sendScreenTag(activity: DashboardActivity, tag: String) {
}

/**
 * Height in pixels from the default display's metrics; getScreenWidth below reads the width the
 * same way.
 */
fun FragmentActivity.getScreenHeight(): Int {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.heightPixels
}

fun FragmentActivity.getScreenWidth(): Int {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.widthPixels
}

/**
 * Maps an event code by its last two letters to a localized name, so a code ending in MS gets the
 * mens_singles string. Unmatched codes come back unchanged, a null code gives null, and a null
 * context gives null for a matched code. The five suffixes are distinct, so the order of the
 * branches does not change the result.
 */
fun Context?.getEventTypeLabel(eventType: String?): CharSequence? {
    return when {
        eventType?.endsWith("MS") == true -> this?.getString(R.string.mens_singles)
        eventType?.endsWith("WS") == true -> this?.getString(R.string.womens_singles)
        eventType?.endsWith("MD") == true -> this?.getString(R.string.mens_doubles)
        eventType?.endsWith("WD") == true -> this?.getString(R.string.womens_doubles)
        eventType?.endsWith("XD") == true -> this?.getString(R.string.mixed_doubles)
        else -> eventType
    }
}

/**
 * Same mapping as getEventTypeLabel, but only for a code that is exactly one of the five.
 */
fun Context?.getEventTypeName(eventType: String?): CharSequence? {
    return when (eventType) {
        "MS" -> this?.getString(R.string.mens_singles)
        "WS" -> this?.getString(R.string.womens_singles)
        "MD" -> this?.getString(R.string.mens_doubles)
        "WD" -> this?.getString(R.string.womens_doubles)
        "XD" -> this?.getString(R.string.mixed_doubles)
        else -> eventType
    }
}




/**
 * Labels a UTC timestamp string as today, tomorrow or a date in the given format. The pattern
 * quotes Z as a literal, so parse reads the fields as device-local time. The zone's raw offset is
 * then added, plus its DST saving when the date falls in daylight time; a +5:30 zone, for example,
 * adds 19,800,000 ms. The shifted time is compared by year, month and day with now and with now
 * plus one day. A null or malformed string makes parse throw, and nothing here catches it.
 */
fun Context.formatRelativeDate(format: String, dateString: String?): CharSequence? {
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        Locale.getDefault())
    val date: Date = utcFormat.parse(dateString)
    val localCalendar: Calendar = Calendar.getInstance()
    val currentCalendar: Calendar = Calendar.getInstance()
    if (localCalendar.timeZone.inDaylightTime(date)) {
        localCalendar.timeInMillis =
            date.time + localCalendar.timeZone.rawOffset + localCalendar.timeZone.dstSavings
    } else {
        localCalendar.timeInMillis = date.time + localCalendar.timeZone.rawOffset
    }
    // Cloned so that adding a day leaves currentCalendar on today.
    val tomorrowCalendar = (currentCalendar.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
    return when {
        localCalendar[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && localCalendar[Calendar.MONTH] == currentCalendar[Calendar.MONTH] && localCalendar[Calendar.DAY_OF_MONTH] == currentCalendar[Calendar.DAY_OF_MONTH] -> {
            this.getString(R.string.today)
        }
        localCalendar[Calendar.YEAR] == tomorrowCalendar[Calendar.YEAR] && localCalendar[Calendar.MONTH] == tomorrowCalendar[Calendar.MONTH] && localCalendar[Calendar.DAY_OF_MONTH] == tomorrowCalendar[Calendar.DAY_OF_MONTH] -> {
            this.getString(R.string.tommorrow)
        }
        else -> SimpleDateFormat(format, Locale.getDefault()).format(localCalendar.time)
    }
}

/**
 * Shifts a UTC timestamp string into the device zone the same way as formatRelativeDate, then
 * formats it with format. Only an exactly empty string skips parsing and returns empty; null or
 * malformed text reaches parse, which throws.
 */
fun formatDate(format: String, dateString: String?): CharSequence? {
    var dateTime: String = ""
    if (dateString != "") {
        val utcFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        val date: Date = utcFormat.parse(dateString)
        val localCalendar: Calendar = Calendar.getInstance()

        if (localCalendar.timeZone.inDaylightTime(date)) {
            localCalendar.timeInMillis =
                date.time + localCalendar.timeZone.rawOffset + localCalendar.timeZone.dstSavings
        } else {
            localCalendar.timeInMillis = date.time + localCalendar.timeZone.rawOffset
        }
        dateTime = SimpleDateFormat(format, Locale.getDefault()).format(localCalendar.time)
    }

    return dateTime
}

/**
 * Same parse and zone shift as formatDate, but returns the shifted epoch milliseconds instead of
 * text, or 0 for an empty string.
 */
fun parseDateToMillis(dateString: String?): Long {
    var dateTime = 0L
    if (dateString != "") {
        val utcFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        val date: Date = utcFormat.parse(dateString)
        val localCalendar: Calendar = Calendar.getInstance()

        if (localCalendar.timeZone.inDaylightTime(date)) {
            localCalendar.timeInMillis =
                date.time + localCalendar.timeZone.rawOffset + localCalendar.timeZone.dstSavings
        } else {
            localCalendar.timeInMillis = date.time + localCalendar.timeZone.rawOffset
        }
        dateTime = localCalendar.timeInMillis
    }

    return dateTime
}
fun View.hideView() {
    this.visibility = View.GONE
}

/**
 * Logs the error and toasts its message. For ApiUnauthorized it also shows the error dialog, which
 * requires the receiver to be an Activity, or the cast throws. A null error does nothing, and any
 * other subtype is only logged.
 */
fun Context.showErrorToast(error: AppError?) {
    if (error != null) {
        Timber.e(error.toString())
        when (error) {
            is AppError.ApiError -> {
                showToast(error.message)
            }
            is AppError.ApiUnauthorized -> {
                showToast(error.message)
                (this as Activity).showErrorDialog()
            }
            is AppError.ApiFailure -> {
                showToast(error.message)
            }
        }
    }
}

/**
 * Same handling as showErrorToast, but with a snackbar on this view; the unauthorized case casts
 * the view's context, which must be the Activity itself rather than a wrapper around it.
 */
fun View.showErrorSnackbar(error: AppError?) {
    if (error != null) {
        Timber.e(error.toString())
        when (error) {
            is AppError.ApiError -> {
                showSnackbar(error.message)
            }
            is AppError.ApiUnauthorized -> {
                showSnackbar(error.message)
                (this.context as Activity).showErrorDialog()
            }
            is AppError.ApiFailure -> {
                showSnackbar(error.message)
            }
        }
    }
}

/**
 * Hides the keyboard using this view's window token; the overload below gets the input method
 * service from a given context instead.
 */
fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.hideKeyboard(context:Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * The helpers above as members, for the callers that call them as AppUtils.x(receiver, ...).
 */
object AppUtils {
    /**
     * Getters, so every read goes back to the preference store instead of caching a value.
     */
    val accessToken: String get() = getAccessToken()
    val bearerToken: String get() = getBearerToken()

    /**
     * Several names lead to the same helper: show, visible and setVisibilityVisible make the view
     * VISIBLE; hide, gone and setGone make it GONE; setVisibilityInVisible makes it INVISIBLE.
     */
    fun showView(view: View) = view.showView()
    fun hideView(view: View) = view.hideView()
    fun makeInvisible(view: View) = view.makeInvisible()
    fun show(view: View) = view.showView()
    fun visible(view: View) = view.showView()
    fun setVisibilityVisible(view: View) = view.showView()
    fun hide(view: View) = view.hideView()
    fun gone(view: View) = view.hideView()
    fun setGone(view: View) = view.hideView()
    fun setVisibilityInVisible(view: View) = view.makeInvisible()

    fun isNetworkActive(context: Context) = context.isNetworkActive()
    /**
     * isNetworkAvailable and isOnline run the same check as isNetworkActive.
     */
    fun isNetworkAvailable(context: Context) = context.isNetworkActive()
    fun isOnline(context: Context) = context.isNetworkActive()
    fun isNetworkActiveWithMessage(context: Context) = context.isNetworkActiveWithMessage()

    fun showToast(context: Context?, message: String?) = context.showToast(message)
    fun showSnackbar(view: View, msg: String) = view.showSnackbar(msg)
    fun showErrorToast(context: Context, error: AppError?) = context.showErrorToast(error)
    /**
     * handleApiError and showError with an Activity both show a toast; showError with a TextView
     * shows a snackbar instead, chosen by the argument's type.
     */
    fun handleApiError(activity: Activity, error: AppError?) = activity.showErrorToast(error)
    fun showError(activity: Activity, error: AppError?) = activity.showErrorToast(error)
    fun showErrorSnackbar(view: View, error: AppError?) = view.showErrorSnackbar(error)
    fun showError(view: TextView, error: AppError?) = view.showErrorSnackbar(error)

    fun hideKeyboard(view: View) = view.hideKeyboard()
    fun hideKeyboard(view: View, context: Context) = view.hideKeyboard(context)
    fun forceShowKeyboard(view: View) = view.forceShowKeyboard()
    fun focusEditText(editText: EditText) = editText.focusEditText()

    fun loadImage(context: Context, imageView: ImageView, imageUrl: String?, placeHolder: Int) =
        com.zentevik.utils.loadImage(context, imageView, imageUrl, placeHolder)
    fun openUrlInCustomTab(context: Context, url: String) = context.openUrlInCustomTab(url)
    fun openUrl(context: Context, url: String) = context.openUrl(url)
    fun openFragment(manager: FragmentManager, fragment: Fragment, resId: Int, tag: String, addToBackStack: Boolean = true) =
        manager.openFragment(fragment, resId, tag, addToBackStack)
    fun openFragmentWithAnimation(manager: FragmentManager, fragment: Fragment, resId: Int, tag: String, addToBackStack: Boolean = true) =
        manager.openFragmentWithAnimation(fragment, resId, tag, addToBackStack)

    /**
     * These date helpers throw on null or malformed input exactly as the functions they call do.
     */
    fun formatRelativeDate(context: Context, format: String, dateString: String?) = context.formatRelativeDate(format, dateString)
    fun formatDate(format: String, dateString: String?) = com.zentevik.utils.formatDate(format, dateString)
    fun parseDateToMillis(dateString: String?) = com.zentevik.utils.parseDateToMillis(dateString)
    fun formatTimeAgo(context: Context, timeInMills: Long?) = context.formatTimeAgo(timeInMills)
    fun daysSince(time: Long) = time.daysSince
    fun getScreenWidth(activity: FragmentActivity) = activity.getScreenWidth()
    fun getScreenHeight(activity: FragmentActivity) = activity.getScreenHeight()
    fun getEventTypeName(context: Context?, eventType: String?) = context.getEventTypeName(eventType)
    fun getEventTypeLabel(context: Context?, eventType: String?) = context.getEventTypeLabel(eventType)

    fun applyTypefaceToText(textView: TextView, spannableText: String, typeface: Typeface) =
        textView.applyTypefaceToText(spannableText, typeface)
    /**
     * setTypefaceText does the same as applyTypefaceToText.
     */
    fun setTypefaceText(textView: TextView, spannableText: String, typeface: Typeface) =
        textView.applyTypefaceToText(spannableText, typeface)
    fun styleClickableText(textView: TextView, clickableText: String, colorRes: Int?, typeface: Typeface?) =
        textView.styleClickableText(clickableText, colorRes, typeface)
    fun setClickableText(textView: TextView, spannableText: String, color: Int? = null, typeface: Typeface? = null,
                         clickListener: View.OnClickListener) =
        textView.setClickableText(spannableText, color, typeface, clickListener)
    fun setHtmlText(text: TextView, html: String, postSpace: Boolean = true, context: Context) =
        com.zentevik.utils.setHtmlText(text, html, postSpace, context)
    /**
     * setFormattedText is setHtmlText with postSpace required instead of defaulted.
     */
    fun setFormattedText(text: TextView, html: String, postSpace: Boolean, context: Context) =
        com.zentevik.utils.setHtmlText(text, html, postSpace, context)

    fun showRateAppDialog(context: Context) = com.zentevik.utils.showRateAppDialog(context)
    fun sendScreenTag(activity: DashboardActivity, tag: String) = com.zentevik.utils.sendScreenTag(activity, tag)
    fun handleGuestSession(activity: Activity?) = com.zentevik.utils.handleGuestSession(activity)
    fun showPermissionDeniedDialog(activity: Activity?) = com.zentevik.utils.showPermissionDeniedDialog(activity)
    /**
     * handlePermissionNeverAskAgain shows the same permission-denied dialog.
     */
    fun handlePermissionNeverAskAgain(activity: Activity?) = com.zentevik.utils.showPermissionDeniedDialog(activity)
}
