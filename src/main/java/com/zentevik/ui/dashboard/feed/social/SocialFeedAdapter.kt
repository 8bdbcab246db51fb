/*
 * Feeds a RecyclerView from a mixed list of FeedItem, SocialFeedItem and AdvtItem entries plus
 * AdMob native ads, picking each row's holder from the runtime class of its entry, or one social
 * holder for every row when gridMode is on. Social holders attach their tap listeners once and
 * look up the current item by position when tapped. They report opens and likes through
 * SocialCallback and take part in Toro autoplay through an ExoPlayer helper that initialize builds
 * lazily and release drops. Playback also follows a LiveData from PrefsManager, observed for
 * socialFragment's lifecycle, while gridMode and itemWidth are set from outside and affect only
 * rows bound after they change.
 */
package com.zentevik.ui.dashboard.feed.social

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.feed.AdvtItem
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.network.model.news.FeedItem
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.RepeatModeUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import im.ene.toro.ToroPlayer
import im.ene.toro.ToroUtil
import im.ene.toro.exoplayer.ExoPlayerViewHelper
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container
import java.util.Locale
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * socialFragment serves only as the LifecycleOwner for the play-state observer, list becomes the
 * backing list, and callback receives open, like and message events from social rows.
 */
class SocialFeedAdapter(
    private val socialFragment: SocialFeedFragment,
    list: ArrayList<Any?>,
    val callback: SocialCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same ArrayList the caller passed, held by reference, so the caller's later adds
     * or removes show up here but still need a notify call before RecyclerView redraws. Entries
     * may be null.
     */
    private var items: ArrayList<Any?> = list
    /**
     * The one native ad the adapter keeps: populateAdView destroys it before storing the next
     * loaded ad, whichever row showed it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * When true, getItemViewType returns 4 for every position, so all rows get a SocialViewHolder
     * whatever their entry's class.
     */
    var gridMode = false
    /**
     * Pixel width used to size the image of social posts that are neither Instagram nor NEWS; at
     * the default of 0 those images are laid out 0 pixels wide and 0 tall.
     */
    var itemWidth: Int = 0

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Order matters: gridMode is checked first, then AdvtItem, FeedItem and SocialFeedItem, and
     * any other entry, null included, becomes type 2, an AdMob row. A list of FeedItem, null,
     * SocialFeedItem gives types 0, 2, 1 in list mode and 4, 4, 4 in grid mode.
     */
    override fun getItemViewType(position: Int): Int {
        return if (gridMode) {
            4
        } else if (items[position] is AdvtItem) {
            3
        } else if (items[position] is FeedItem) {
            0
        } else if (items[position] is SocialFeedItem)
            1
        else
            2
    }

    /**
     * Copies only the like count, comment count and liked flag from postDetail onto the item
     * already in the list, so the list keeps its own object, then redraws that row. A position of
     * -1, RecyclerView's no-position value, is ignored, and so is a position whose entry is not a
     * SocialFeedItem.
     */
    fun updatePost(position: Int, postDetail: SocialFeedItem) {
        if (position != -1) {
            if (items[position] is SocialFeedItem) {
                (items[position] as SocialFeedItem).likesCount = postDetail.likesCount
                (items[position] as SocialFeedItem).commentsCount = postDetail.commentsCount
                (items[position] as SocialFeedItem).isAlreadyLiked = postDetail.isAlreadyLiked
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Each holder is bound only when the entry has the class that holder expects, and otherwise
     * keeps what it showed before. In grid mode, for example, a FeedItem row gets a
     * SocialViewHolder and skips binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SocialViewHolder) {
            if (items[position] is SocialFeedItem) {
                holder.bind(items[position] as SocialFeedItem)
            }
        } else if (holder is SocialGridViewHolder) {
            if (items[position] is SocialFeedItem) {
                holder.bind(items[position] as SocialFeedItem)
            }
        } else if (holder is NewsViewHolder) {
            if (items[position] is FeedItem)
                holder.bind(items[position] as FeedItem)
        } else if (holder is AdmobViewHolder) {
            // An AdMob row needs no item, and every bind starts a new ad request for its frame.
            holder.bind()

        } else if (holder is AdvtViewHolder) {
            if (items[position] is AdvtItem) {
                holder.bind(items[position] as AdvtItem)
            }
        }
    }

    /**
     * Types 1 and 4 both build a SocialViewHolder on item_social_grid, so list and grid social
     * rows share one layout, and the else branch handles any other value the same way.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> NewsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_social,
                    parent,
                    false
                )
            )
            1 -> SocialViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_social_grid,
                    parent,
                    false
                )
            )
            2 -> AdmobViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_admob,
                    parent,
                    false
                )
            )
            3 -> AdvtViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_custom_ad,
                    parent,
                    false
                )
            )
            4 -> SocialViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_social_grid,
                    parent,
                    false
                )
            )
            else -> SocialViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_social_grid,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Keeps no state of its own, so the ad shown depends on the request made during the latest
     * bind.
     */
    inner class AdmobViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind() {
            val context = itemView.context
            val adFrame = itemView.findViewById<FrameLayout>(R.id.ad_frame)
            requestNativeAd(context, adFrame)
        }
    }

    /**
     * Registers each asset view on adView, fills the assets the ad provides and hides the rest.
     * Missing call-to-action, price, store, rating or advertiser views turn INVISIBLE and keep
     * their space, while a missing icon turns GONE and gives its space up.
     */
    private fun populateAdView(ad: NativeAd, adView: NativeAdView) {
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        nativeAd = ad
        adView.mediaView = adView.findViewById<MediaView?>(R.id.adMedia)
        adView.headlineView = adView.findViewById(R.id.adHeadline)
        adView.bodyView = adView.findViewById(R.id.adBody)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.adPrice)
        adView.starRatingView = adView.findViewById(R.id.adStars)
        adView.storeView = adView.findViewById(R.id.adStore)
        adView.advertiserView = adView.findViewById(R.id.adAdvertiser)
        (adView.headlineView as TextView).text = ad.headline
        if (ad.body == null) {
            adView.bodyView!!.visibility = View.VISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = ad.body
        }
        if (ad.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = ad.callToAction
        }
        if (ad.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(ad.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (ad.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = ad.price
        }
        if (ad.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = ad.store
        }
        // The SDK gives starRating as a Double, which is narrowed to Float for the RatingBar.
        if (ad.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = ad.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (ad.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = ad.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }
        // Called last, once every asset view is registered and filled, so the ad view is bound to
        // its full set of assets.
        adView.setNativeAd(ad)
    }

    /**
     * Builds a fresh AdLoader on each call, so each bind of an ad row makes its own request. On
     * success the listener inflates layout_native_ads, fills it through populateAdView and swaps
     * it into the frame. On failure AdLoadListener only logs, and the frame keeps what it held.
     */
    private fun requestNativeAd(context: Context, layout: FrameLayout) {
        val builder: AdLoader.Builder = AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
        builder.forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
            override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                val inflater = LayoutInflater.from(context)
                // Inflated without a parent because it is attached to the frame just below.
                val adView = inflater.inflate(R.layout.layout_native_ads, null) as NativeAdView
                // Assets are registered on the NativeAdView found by the nativeview id in the
                // inflated tree, while the whole inflated root is what goes into the frame.
                val nativeView = adView.findViewById<NativeAdView>(R.id.nativeview)
                populateAdView(unifiedNativeAd, nativeView)
                // Clearing first keeps a rebound row from stacking one ad view on top of another.
                layout.removeAllViews()
                layout.addView(adView)
            }
        })
        builder.withAdListener(AdLoadListener())
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Only the failure code is logged, and no retry or fallback view is set up.
     */
    class AdLoadListener : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            Timber.d("Failed to load native ad: $errorCode")
        }
    }

    /**
     * Title and provider come from onLanguageChangeData, and when it is null both TextViews get
     * null text, which they show as empty.
     */
    inner class NewsViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(item: FeedItem) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.tvText).setText(item.onLanguageChangeData?.title)
            itemView.findViewById<TextView>(R.id.tvProvider).setText(item.onLanguageChangeData?.newsProviderName)
            // Times from today show as a relative span such as "5 minutes ago", and older times go
            // through AppUtils.formatRelativeDate with the dd MMM yyyy pattern.
            if (DateUtils.isToday(AppUtils.parseDateToMillis(item.createdAt)))
                itemView.findViewById<TextView>(R.id.tvTime)
                    .setText(
                        DateUtils.getRelativeTimeSpanString(AppUtils.parseDateToMillis(item.createdAt))
                    )
            else
                itemView.findViewById<TextView>(R.id.tvTime).setText(
                    AppUtils.formatRelativeDate(
                        itemView.context,
                        "dd MMM yyyy",
                        item.createdAt
                    )
                )

            AppUtils.loadImage(
                context,
                itemView.findViewById<RoundedImageView>(R.id.ivImage),
                item.onLanguageChangeData?.image?.original,
                0
            )
            // A new listener is set on every bind and replaces the previous one, and it captures
            // this item, so a tap always acts on the item bound last.
            itemView.setOnClickListener(NewsClickListener(itemView, this, item))
        }

        /**
         * Opens the FeedItem's link. With Chrome present it uses a Custom Tab, where a null link
         * becomes an empty string. Otherwise DetailActivity gets the raw link, possibly null, as
         * the url extra.
         */
        inner class NewsClickListener(
            private val itemView: View, holder: NewsViewHolder, private val item: FeedItem
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // No Chrome installed: open the link in the in-app browser instead
                val chromeInfo = try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, and the catch turns that into null.
                    itemView.context.packageManager.getPackageInfo("com.android.chrome", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                if (chromeInfo == null) {
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            DetailActivity::class.java
                        ).putExtra("url", item.onLanguageChangeData?.link)
                    )
                } else {
                    itemView.context?.let {
                        AppUtils.openUrlInCustomTab(
                            it, item.onLanguageChangeData?.link ?: ""
                        )
                    }
                }
            }
        }
    }

    /**
     * Declared without inner, so it reaches no adapter state and takes everything it needs from
     * the AdvtItem.
     */
    class AdvtViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Loads the ad image and makes it square at the full display width, for example 1080 by
         * 1080 pixels on a 1080-pixel-wide screen, independent of itemWidth.
         */
        fun bind(advtItem: AdvtItem) {
            val context = itemView.context
            AppUtils.loadImage(
                context,
                itemView.findViewById<ImageView>(R.id.ivAdvtPostPic),
                advtItem.image?.original,
                0
            )
            // The listener is replaced on each bind and bound to this advtItem.
            itemView.findViewById<ImageView>(R.id.ivAdvtPostPic).setOnClickListener(AdvtClickListener(itemView, this, advtItem))
            val displayMetrics = itemView.resources.displayMetrics
            val width = displayMetrics.widthPixels
            // The existing layout params are changed and then assigned back, and that assignment
            // makes the view lay out again at the new size.
            val lp = itemView.findViewById<ImageView>(R.id.ivAdvtPostPic).layoutParams
            lp.height = width
            lp.width = width
            itemView.findViewById<ImageView>(R.id.ivAdvtPostPic).layoutParams = lp
        }

        /**
         * Makes the same choice between a Custom Tab and DetailActivity as the news click, using
         * advtItem.link.
         */
        class AdvtClickListener(private val itemView: View, holder: AdvtViewHolder, private val advtItem: AdvtItem) : View.OnClickListener {
            override fun onClick(v: View) {
                // No Chrome installed: open the link in the in-app browser instead
                val chromeInfo = try {
                    itemView.context.packageManager.getPackageInfo("com.android.chrome", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                if (chromeInfo == null) {
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            DetailActivity::class.java
                        ).putExtra("url", advtItem.link)
                    )
                } else {
                    itemView.context?.let {
                        AppUtils.openUrlInCustomTab(it, advtItem.link ?: "")
                    }
                }
            }
        }
    }

    /**
     * Listeners are attached once per holder and look up items[adapterPosition] at click time, so
     * they act on whatever item the recycled holder currently shows. A row being removed or rebound
     * has no position (-1), which matches no item, so its tap does nothing.
     */
    inner class SocialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ToroPlayer {

        /**
         * Cached from itemView at construction, since a holder's view and context do not change.
         */
        private var context: Context

        /**
         * Views fetched with a nullable type (rlLike, img_like, clRight, tv_InstagramData) may be
         * missing from the layout, and their listeners are then skipped through the safe call.
         * lnLink, lnVideoTitle and msg_insta are fetched as non-null and must exist in every
         * layout this holder inflates.
         */
        init {
            context = itemView.context
            val rlLike: RelativeLayout? = itemView.findViewById(R.id.rlLike)
            rlLike?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            val sf = items[adapterPosition] as SocialFeedItem
                            // Passes the current item and its position on, and the callback
                            // decides what opening means.
                            callback.onItemClick(sf, adapterPosition)
                        }
                    }
                })
            val imgLike: TextView? = itemView.findViewById(R.id.img_like)
            imgLike?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // guest is declared after this init block but is read only when the tap
                    // happens, by which time construction is done and the property is set.
                    if (guest) {
                        callback.showMessage(context.getString(R.string.please_login_to_report_comment))
                    } else {
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            // Updates the shared item in place before calling back. A null liked
                            // flag counts as false, so liked null with 5 likes becomes true with
                            // 6, and true with 5 becomes false with 4.
                            var sf = items[adapterPosition] as SocialFeedItem
                            sf.isAlreadyLiked = !(sf.isAlreadyLiked ?: false)
                            if (sf.isAlreadyLiked == true) {
                                sf.likesCount = (sf.likesCount ?: 0) + 1
                            } else {
                                sf.likesCount = (sf.likesCount ?: 0) - 1
                            }
                            // The callback receives the item already flipped, so it sees the new
                            // state.
                            callback.onLikeClick(
                                items[adapterPosition] as SocialFeedItem,
                                adapterPosition
                            )
                            // Rebinds the row so the counter and heart icon follow the change made
                            // above.
                            notifyItemChanged(adapterPosition)
                        }
                    }
                }
            })
            itemView.findViewById<RelativeLayout>(R.id.lnLink)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only items with a videoLink open VideoPlayer. FLAG_ACTIVITY_SINGLE_TOP
                        // stops a repeated tap from stacking another VideoPlayer when one is
                        // already on top.
                        if (items.getOrNull(adapterPosition) is SocialFeedItem && (items[adapterPosition] as SocialFeedItem).videoLink != null)
                            context.startActivity(
                                Intent(
                                    context, VideoPlayer::class.java
                                ).putExtra(
                                    "video_link",
                                    (items[adapterPosition] as SocialFeedItem).videoLink
                                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            )
                    }
                })

            itemView.findViewById<LinearLayout>(R.id.lnVideoTitle)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            var sf = items[adapterPosition] as SocialFeedItem
                            callback.onItemClick(sf, adapterPosition)
                        }
                    }
                })

            itemView.findViewById<ConstraintLayout>(R.id.msg_insta)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only items with a postLinkOriginal react to the tap, and they try the
                        // Instagram app first.
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            if ((items[adapterPosition] as SocialFeedItem).postLinkOriginal != null) {
                                val uri = Uri.parse((items[adapterPosition] as SocialFeedItem).postLinkOriginal)
                                val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                                // Restricting the intent to this package makes startActivity throw
                                // ActivityNotFoundException when the app is missing, rather than
                                // offering another app, and the catch then opens the link in a
                                // Custom Tab.
                                instagramIntent.setPackage("com.instagram.android")
                                try {
                                    context.startActivity(instagramIntent)
                                } catch (e: ActivityNotFoundException) {
                                    AppUtils.openUrlInCustomTab(context,(items[adapterPosition] as SocialFeedItem).postLinkOriginal?:"")
                                }
                            }
                        } else if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            if ((items[adapterPosition] as SocialFeedItem).postLink != null) {
                                openInstagram((items[adapterPosition] as SocialFeedItem).postLink!!)
                            }
                        }


                    }
                })

            itemView.findViewById<ConstraintLayout?>(R.id.clRight)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            // A NEWS item with a postLink opens that link, through DetailActivity
                            // when Chrome is missing or a Custom Tab otherwise. Any other social
                            // item, including NEWS without a postLink, goes to
                            // callback.onItemClick.
                            if ((items[adapterPosition] as SocialFeedItem).type == "NEWS" &&
                                (items[adapterPosition] as SocialFeedItem).postLink != null
                            ) {
                                // No Chrome installed: open the link in the in-app browser instead
                                val chromeInfo = try {
                                    context.packageManager.getPackageInfo("com.android.chrome", 0)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    null
                                }
                                if (chromeInfo == null) {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            DetailActivity::class.java
                                        ).putExtra(
                                            "url", (items[adapterPosition] as SocialFeedItem).postLink
                                        )
                                    )
                                } else {
                                    AppUtils.openUrlInCustomTab(context,(items[adapterPosition] as SocialFeedItem).postLink?:"")


                                }
                            } else callback.onItemClick(
                                items[adapterPosition] as SocialFeedItem,
                                adapterPosition
                            )
                        }
                    }
                })

            itemView.findViewById<TextView?>(R.id.tv_InstagramData)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (items.getOrNull(adapterPosition) is SocialFeedItem) {
                            // Handles the tv_InstagramData text the same Instagram-first way as
                            // msg_insta.
                            if ((items[adapterPosition] as SocialFeedItem).postLinkOriginal != null) {
                                val uri = Uri.parse((items[adapterPosition] as SocialFeedItem).postLinkOriginal)
                                val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                                instagramIntent.setPackage("com.instagram.android")
                                try {
                                    context.startActivity(instagramIntent)
                                } catch (e: ActivityNotFoundException) {
                                    AppUtils.openUrlInCustomTab(context,(items[adapterPosition] as SocialFeedItem).postLinkOriginal?:"")
                                }
                            }
                        }
                    }
                })
        }

        /**
         * Unlike the init-time listeners, this one is created on each NEWS bind, but it still
         * resolves the item through holder.adapterPosition at tap time.
         */
        inner class SocialPostClickListener(private val itemView: View, private val holder: SocialViewHolder, item: SocialFeedItem) : View.OnClickListener {
            override fun onClick(v: View) {
                // The safe cast turns a missing position or a non-social entry into a null type,
                // so nothing happens. Unlike clRight, a tap on anything other than a NEWS item
                // with a postLink does nothing here.
                if ((items.getOrNull(holder.adapterPosition) as? SocialFeedItem)?.type == "NEWS" && (items[holder.adapterPosition] as SocialFeedItem).postLink != null) {
                    // No Chrome installed: open the link in the in-app browser instead
                    val chromeInfo = try {
                        itemView.context.packageManager.getPackageInfo("com.android.chrome", 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    if (chromeInfo == null) {
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                DetailActivity::class.java
                            ).putExtra("url", (items[holder.adapterPosition] as SocialFeedItem).postLink)
                        )
                    } else {

                        AppUtils.openUrlInCustomTab(itemView.context,(items[holder.adapterPosition] as SocialFeedItem).postLink?:"")
                    }
                }
            }
        }

        /**
         * Set by each social bind from the item's videoLink, and cleared when it has none, so a
         * recycled holder never keeps an earlier item's video.
         */
        private var videoUri: Uri? = null
        private fun setVideoUri(uri: Uri) {
            this.videoUri = uri
        }

        // Tries the Instagram app first, then any app that can view the link
        private fun openInstagram(link: String) {
            val uri = Uri.parse(link)
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
            // Pinned to the Instagram package, the first startActivity throws when that app is
            // absent, and the same link is then sent as a plain ACTION_VIEW for any installed app
            // to handle.
            instagramIntent.setPackage("com.instagram.android")
            val context = itemView.context
            try {
                context.startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }

        /**
         * One per holder, observed for socialFragment's lifecycle. It acts on this holder's current
         * player, and a null value is ignored.
         */
        private val playState = object : Observer<Boolean?> {
            override fun onChanged(shouldPlay: Boolean?) {
                if (shouldPlay != null) {
                    if (shouldPlay) {
                        player?.play()
                    } else {
                        player?.pause()
                    }
                }
            }
        }

        /**
         * Read once when the holder is built, so a change to is_guest_login afterwards reaches
         * only holders created later.
         */
        private val guest: Boolean = PrefsManager.getInstance().getBoolean("is_guest_login", false)
        /**
         * Fills one SocialFeedItem into one of three layouts chosen by source: Instagram, NEWS, or
         * anything else. Holders are recycled across sources, so each branch sets clLeft and
         * clRight visibility explicitly. The result is Unit for the first two branches and Glide's
         * target for the last, and onBindViewHolder ignores it.
         */
        fun bind(item: SocialFeedItem): Any {

            Timber.d("%s", getAdapterPosition())

            Glide.with(itemView.context)
                .load(item.userImage)
                .apply(
                    RequestOptions()
                        .error(R.drawable.ic_placeholder_news)
                        .placeholder(R.drawable.ic_placeholder_news)
                ).into(
                    itemView.findViewById<CircleImageView>(R.id.img_comment_usr)
                )

            // findViewById returns null when the inflated layout lacks the id, so these checks let
            // one bind serve layouts with or without the counters.
            if (itemView.findViewById<TextView>(R.id.img_like) != null)
                itemView.findViewById<TextView>(R.id.img_like)
                    .setText((item.likesCount ?: 0).toString())

            if (itemView.findViewById<TextView>(R.id.img_msg) != null)
                // Sums replies and comments with null as 0, so 3 replies and a null comment count
                // show 3.
                itemView.findViewById<TextView>(R.id.img_msg)
                    .setText(((item.repliesCount ?: 0) + (item.commentsCount ?: 0)).toString())

            // Only an explicit false hides lnViaInstagram, while true or null shows it.
            if (item.canComment == false) {
                if (itemView.findViewById<LinearLayout>(R.id.lnViaInstagram) != null)
                    AppUtils.hideView(itemView.findViewById(R.id.lnViaInstagram))

            } else {
                if (itemView.findViewById<LinearLayout>(R.id.lnViaInstagram) != null)
                    AppUtils.showView(itemView.findViewById(R.id.lnViaInstagram))

            }


            // The heart is the start compound drawable of the like counter, and a like tap comes
            // back through notifyItemChanged to redraw it here.
            if (item.isAlreadyLiked == false) {
                if (itemView.findViewById<TextView>(R.id.img_like) != null)
                    itemView.findViewById<TextView>(R.id.img_like)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_heart_inactive, 0, 0, 0
                        )
            } else {
                if (itemView.findViewById<TextView>(R.id.img_like) != null)
                    itemView.findViewById<TextView>(R.id.img_like)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_heart_filled, 0, 0, 0
                        )
            }

            // Matching is exact and case-sensitive. "INSTAGRAM" and "NEW_INSTAGRAM" take the first
            // branch, "NEWS" the second, and any other value, null included, the last.
            when (item.source) {
                "INSTAGRAM", "NEW_INSTAGRAM" -> {
                    if (itemView.findViewById<ConstraintLayout>(R.id.clLeft) != null)
                        AppUtils.showView(itemView.findViewById(R.id.clLeft))
                    if (itemView.findViewById<ConstraintLayout>(R.id.clRight) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.clRight))

                    AppUtils.hideView(itemView.findViewById<LinearLayout>(R.id.liner_nonInsta))
                    if (itemView.findViewById<ConstraintLayout>(R.id.clVideo) != null)
                        AppUtils.showView(itemView.findViewById(R.id.clVideo))
                    if (itemView.findViewById<ConstraintLayout>(R.id.msg_insta) != null)
                        AppUtils.showView(itemView.findViewById(R.id.msg_insta))
                    if (itemView.findViewById<TextView>(R.id.tvGridText1) != null)
                        AppUtils.showView(itemView.findViewById(R.id.tvGridText1))
                    if (itemView.findViewById<TextView>(R.id.tvGridTime1) != null)
                        AppUtils.showView(itemView.findViewById(R.id.tvGridTime1))
                    if (itemView.findViewById<ImageView>(R.id.ivInstagramImage) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.ivInstagramImage))
                    if (itemView.findViewById<ImageView>(R.id.ivNonInstagramImage) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.ivNonInstagramImage))

                    if (itemView.findViewById<TextView>(R.id.tvViaInstagram) != null) {
                        AppUtils.showView(itemView.findViewById(R.id.tvViaInstagram))

                    }

                    if (itemView.findViewById<TextView>(R.id.tv_InstagramData) != null) {
                        AppUtils.showView(itemView.findViewById(R.id.tv_InstagramData))

                    }


                    itemView.findViewById<TextView>(R.id.tvViaInstagram).setText(
                        itemView.context.getText(R.string.via_insatgram)
                            .toString() + " " + item.sourceNew
                    )

                    // The user name goes into tvGridText1, and the title, rendered as HTML, into
                    // tvGridReadMore1.
                    itemView.findViewById<TextView>(R.id.tvGridText1).setText((item.userName))
                    AppUtils.setHtmlText(
                        itemView.findViewById<TextView>(R.id.tvGridReadMore1),
                        item.title ?: "",
                        context = itemView.context
                    )
                    itemView.findViewById<TextView>(R.id.tvGridReadMore1)
                        .setText(itemView.findViewById<TextView>(R.id.tvGridReadMore1).text)

                    if (DateUtils.isToday(AppUtils.parseDateToMillis(item.createdAt)))
                        itemView.findViewById<TextView>(R.id.tvGridTime1)
                            .setText(
                                DateUtils.getRelativeTimeSpanString(
                                    AppUtils.parseDateToMillis(
                                        item.createdAt
                                    )
                                )
                            )
                    else
                        itemView.findViewById<TextView>(R.id.tvGridTime1).setText(
                            AppUtils.formatRelativeDate(
                                itemView.context,
                                "dd MMM yyyy",
                                item.createdAt
                            )
                        )
                    // initialize reads videoUri to build the player, and clearing it for a post
                    // without video means Toro gets no player for this row.
                    if (item.videoLink != null) {
                        val uri = Uri.parse(item.videoLink)
                        setVideoUri(uri)
                    } else videoUri = null
                    val playerView: PlayerView =
                        itemView.findViewById(R.id.ivSingleVideoPlayer)
                    // Controls are hidden, so playback is driven by Toro and the play-state
                    // LiveData rather than by touch.
                    playerView.useController = false
                    // The holder's one observer: observing it again on a later bind adds nothing.
                    PrefsManager.getPlayVideoState().observe(socialFragment, playState)

                    itemView.findViewById<PlayerView>(R.id.ivSingleVideoPlayer)
                        .setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL)
                    // Lowercased with Locale.ENGLISH so the check does not depend on the device
                    // language. "VIDEO/MP4" matches, while a null fileType becomes an empty string
                    // and takes the image branch.
                    if ((item.fileType
                            ?: "").lowercase(Locale.ENGLISH).contains("video")
                    ) {
                        if (itemView.findViewById<ConstraintLayout>(R.id.clVideo) != null)
                            AppUtils.showView(itemView.findViewById(R.id.clVideo))
                        if (itemView.findViewById<ImageView>(R.id.ivInstagramImage) != null)
                            AppUtils.hideView(itemView.findViewById(R.id.ivInstagramImage))
                        if (itemView.findViewById<ImageView>(R.id.ivGridPostPic1) != null)
                            AppUtils.showView(itemView.findViewById(R.id.ivGridPostPic1))

                        // Video posts show their thumbnail in ivGridPostPic1, the overlay that
                        // play hides and pause and release bring back.
                        AppUtils.loadImage(
                            context,
                            itemView.findViewById<ImageView>(R.id.ivGridPostPic1),
                            item.thumbnail,
                            0
                        )
                    } else {
                        // Image posts show the thumbnail in ivInstagramImage with the video
                        // container hidden.
                        AppUtils.showView(itemView.findViewById<ImageView>(R.id.ivInstagramImage))
                        AppUtils.hideView(itemView.findViewById<ConstraintLayout>(R.id.clVideo))

                        AppUtils.loadImage(
                            context,
                            itemView.findViewById<ImageView>(R.id.ivInstagramImage),
                            item.thumbnail,
                            0
                        )
                    }
                    return Unit
                }
                "NEWS" -> {
                    if (itemView.findViewById<ConstraintLayout>(R.id.clLeft) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.clLeft))
                    if (itemView.findViewById<ConstraintLayout>(R.id.clRight) != null)
                        AppUtils.showView(itemView.findViewById(R.id.clRight))
                    AppUtils.setHtmlText(
                        itemView.findViewById<TextView>(R.id.tvNewsText),
                        item.title ?: "",
                        context = itemView.context
                    )
                    // Each bind puts a new SocialPostClickListener on tvNewsText, replacing the
                    // previous one.
                    itemView.findViewById<TextView>(R.id.tvNewsText)
                        .setOnClickListener(SocialPostClickListener(itemView, this, item))
                    itemView.findViewById<TextView>(R.id.tvNewsProvider).text = item.userName
                    if (DateUtils.isToday(AppUtils.parseDateToMillis(item.createdAt)))
                        itemView.findViewById<TextView>(R.id.tvNewsTime).text =
                            DateUtils.getRelativeTimeSpanString(
                                AppUtils.parseDateToMillis(
                                    item.createdAt
                                )
                            )
                    else
                        itemView.findViewById<TextView>(R.id.tvNewsTime).text =
                            AppUtils.formatRelativeDate(
                                itemView.context,
                                "dd MMM yyyy",
                                item.createdAt
                            )

                    // NEWS rows load image.original rather than thumbnail.
                    AppUtils.loadImage(
                        context,
                        itemView.findViewById<RoundedImageView>(R.id.ivNewsImage),
                        item.image?.original,
                        0
                    )
                    return Unit
                }
                else -> {
                    if (itemView.findViewById<ConstraintLayout>(R.id.clLeft) != null)
                        AppUtils.showView(itemView.findViewById(R.id.clLeft))
                    if (itemView.findViewById<ConstraintLayout>(R.id.clRight) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.clRight))

                    AppUtils.showView(itemView.findViewById<LinearLayout>(R.id.liner_nonInsta))
                    AppUtils.setHtmlText(
                        itemView.findViewById<TextView>(R.id.tvNonInstagramText),
                        item.title ?: "",
                        context = itemView.context
                    )
                    if (DateUtils.isToday(AppUtils.parseDateToMillis(item.createdAt))) {
                        itemView.findViewById<TextView>(R.id.tvNonInstagramTime).text =
                            DateUtils.getRelativeTimeSpanString(AppUtils.parseDateToMillis(item.createdAt))
                    } else {
                        itemView.findViewById<TextView>(R.id.tvNonInstagramTime).text =
                            AppUtils.formatRelativeDate(
                                itemView.context,
                                "dd MMM yyyy",
                                item.createdAt
                            )
                    }

                    // Hides the video container and the Instagram-only views that a recycled
                    // holder may still show from an Instagram item.
                    if (itemView.findViewById<ConstraintLayout>(R.id.clVideo) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.clVideo))
                    AppUtils.hideView(itemView.findViewById<ImageView>(R.id.newsType1))


                    if (itemView.findViewById<ConstraintLayout>(R.id.msg_insta) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.msg_insta))

                    if (itemView.findViewById<TextView>(R.id.tvGridText1) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.tvGridText1))
                    if (itemView.findViewById<TextView>(R.id.tvGridTime1) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.tvGridTime1))
                    if (itemView.findViewById<TextView>(R.id.tvViaInstagram) != null) {
                        AppUtils.hideView(itemView.findViewById(R.id.tvViaInstagram))
                    }
                    if (itemView.findViewById<TextView>(R.id.tv_InstagramData) != null) {
                        AppUtils.hideView(itemView.findViewById(R.id.tv_InstagramData))
                    }
                    if (itemView.findViewById<ImageView>(R.id.ivNonInstagramImage) != null)
                        AppUtils.showView(itemView.findViewById(R.id.ivNonInstagramImage))
                    if (itemView.findViewById<ImageView>(R.id.ivInstagramImage) != null)
                        AppUtils.hideView(itemView.findViewById(R.id.ivInstagramImage))
                    // The condition comes down to having at least two dimension values. Height is
                    // itemWidth times dimensions[0] divided by dimensions[1] in integer
                    // arithmetic. With itemWidth 1000 and dimensions 600 and 800 the image is 1000
                    // by 750, and dimensions 1 and 3 give 333 because the division truncates.
                    if (item.image?.dimensions != null && item.image?.dimensions?.isNotEmpty() == true && (item.image?.dimensions?.size
                            ?: 0) > 1
                    ) {
                        // Keeps the image's aspect ratio at the adapter's item width
                        val layoutParams =
                            ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.width = (itemWidth)
                        layoutParams.height = ((itemWidth) * (item.image?.dimensions?.get(0)
                            ?: 1) / (item.image?.dimensions?.get(1) ?: 1))

                        itemView.findViewById<ImageView>(R.id.ivNonInstagramImage).layoutParams =
                            layoutParams

                    } else {
                        val layoutParams =
                            ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        // Without dimensions the height falls back to 0.8 of the width, rounded:
                        // 1000 gives 800 and 333 gives 266.
                        layoutParams.width = (itemWidth)
                        layoutParams.height = ((itemWidth) * 0.8).roundToInt()

                        itemView.findViewById<ImageView>(R.id.ivNonInstagramImage).layoutParams =
                            layoutParams

                    }

                    AppUtils.loadImage(
                        context,
                        itemView.findViewById<ImageView>(R.id.ivNonInstagramImage),
                        item.image?.original,
                        0
                    )


                    // As in the Instagram branch, videoUri is set or cleared for initialize, even
                    // though clVideo was hidden above.
                    if (item.videoLink != null) {
                        val uri = Uri.parse(item.videoLink)
                        setVideoUri(uri)
                    } else videoUri = null
                    val playerView: PlayerView =
                        itemView.findViewById(R.id.ivSingleVideoPlayer)
                    playerView.useController = false
                    // The same single observer as the Instagram branch.
                    PrefsManager.getPlayVideoState().observe(socialFragment, playState)

                    itemView.findViewById<PlayerView>(R.id.ivSingleVideoPlayer)
                        .setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL)

                    // Returns Glide's target for the thumbnail load into ivGridPostPic1.
                    return Glide.with(itemView.context)
                        .load(item.thumbnail)
                        .into(itemView.findViewById<ImageView>(R.id.ivGridPostPic1))
                }
            }
        }

        /**
         * Toro attaches playback to this PlayerView.
         */
        override fun getPlayerView(): View {
            return itemView.findViewById<PlayerView>(R.id.ivSingleVideoPlayer)
        }

        /**
         * Asks to play only while at least 65% of the player view is visible in its parent: 0.7
         * plays and 0.6 does not.
         */
        override fun wantsToPlay(): Boolean {
            return (ToroUtil.visibleAreaOffset(
                this, itemView.parent
            ) >= 0.65)
        }

        /**
         * Null until initialize builds it for a holder with a videoUri, and set back to null by
         * release.
         */
        private var player: ExoPlayerViewHelper? = null
        /**
         * With no player Toro gets a fresh PlaybackInfo, and otherwise it gets the helper's latest
         * position so it can save and restore it.
         */
        override fun getCurrentPlaybackInfo(): PlaybackInfo {
            return if (player == null) PlaybackInfo() else player!!.latestPlaybackInfo
        }

        /**
         * Builds the helper only when none exists and a video URI is set, then hands it the saved
         * playbackInfo so playback resumes where Toro left it. With no video the player stays
         * null, and play, isPlaying and release do nothing.
         */
        override fun initialize(container: Container, playbackInfo: PlaybackInfo) {
            if (player == null) player =
                if (videoUri == null) null else ExoPlayerViewHelper(container, this, videoUri!!)
            if (player != null) player!!.initialize(container, playbackInfo)
        }

        /**
         * Toro ranks rows by this value, the row's list position, or -1 while the row has none.
         */
        override fun getPlayerOrder(): Int {
            return adapterPosition
        }

        override fun isPlaying(): Boolean {
            return player != null && player!!.isPlaying
        }

        /**
         * Shows the play icon and thumbnail overlay even when there is no player, so a row without
         * video keeps its still image.
         */
        override fun pause() {
            if (player != null) {
                player!!.pause()
            }
            AppUtils.showView(itemView.findViewById<ImageView>(R.id.ivPlay))
            AppUtils.showView(itemView.findViewById<ImageView>(R.id.ivGridPostPic1))
        }

        /**
         * Needs both a player and the PlayerView. It then starts playback, hides the thumbnail and
         * play icon so the video shows, and mutes the sound with volume 0.
         */
        override fun play() {
            if (player != null) {
                val playerView = itemView.findViewById<PlayerView>(R.id.ivSingleVideoPlayer)
                if (playerView != null) {
                    player?.play()
                    AppUtils.makeInvisible(itemView.findViewById<ImageView>(R.id.ivGridPostPic1))
                    AppUtils.makeInvisible(itemView.findViewById<ImageView>(R.id.ivPlay))
                    player?.setVolume(0.0f)
                }
            }
        }

        /**
         * The icons are restored only when a player existed. Nulling it makes the next call to
         * initialize build a new player.
         */
        override fun release() {
            if (player != null) {
                player!!.release()
                player = null
                AppUtils.showView(itemView.findViewById<ImageView>(R.id.ivPlay))
                AppUtils.showView(itemView.findViewById<ImageView>(R.id.ivGridPostPic1))
            }
        }

    }

    inner class SocialGridViewHolder protected constructor() :
        RecyclerView.ViewHolder(null as View) {
        /**
         * Binds the user name, title and time, plus the post image from original and the avatar
         * from userImage, both center-cropped with ic_logo_continue shown while loading.
         */
        fun bind(item: SocialFeedItem) {

            itemView.findViewById<TextView>(R.id.tvGridText1).setText(item.userName)
            itemView.findViewById<TextView>(R.id.tvGridReadMore1).setText(item.title)

            if (DateUtils.isToday(AppUtils.parseDateToMillis(item.createdAt)))
                itemView.findViewById<TextView>(R.id.tvGridTime1)
                    .setText(
                        DateUtils.getRelativeTimeSpanString(
                            AppUtils.parseDateToMillis(
                                item.createdAt
                            )
                        )
                    )
            else
                itemView.findViewById<TextView>(R.id.tvGridTime1).setText(
                    AppUtils.formatRelativeDate(
                        itemView.context,
                        "dd MMM yyyy",
                        item.createdAt
                    )
                )

            Glide.with(itemView.context)
                .load(item.original)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_logo_continue)

                ).into(
                    itemView.findViewById<ImageView>(R.id.ivGridPostPic1)
                )


            Glide.with(itemView.context)
                .load(item.userImage)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_logo_continue)
                )
                .into(itemView.findViewById<CircleImageView>(R.id.img_comment_usr))

            // The tap listener is added only when source is not exactly "INSTAGRAM", so
            // "NEW_INSTAGRAM" and null still get it.
            if (!item.source.equals("INSTAGRAM")) itemView.setOnClickListener(
                GridClickListener(itemView, this, item)
            )
        }

        /**
         * Captures the item at bind and starts VideoPlayer with its videoLink, which may be null.
         */
        inner class GridClickListener(private val itemView: View, holder: SocialGridViewHolder, private val item: SocialFeedItem) : View.OnClickListener {
            override fun onClick(v: View) {
                itemView.context.startActivity(
                    Intent(
                        itemView.context,
                        VideoPlayer::class.java
                    ).putExtra(
                        "video_link", item.videoLink
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
        }

    }

    /**
     * pos is the row's adapterPosition at tap time. onLikeClick receives an item whose liked flag
     * and count were already changed locally, and showMessage gets the
     * please_login_to_report_comment text when a guest taps like.
     */
    interface SocialCallback {
        fun showMessage(message: String)
        fun onItemClick(item: SocialFeedItem, pos: Int)
        fun onLikeClick(item: SocialFeedItem, pos: Int)
    }
}
