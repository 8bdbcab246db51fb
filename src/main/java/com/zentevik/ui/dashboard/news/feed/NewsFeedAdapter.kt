/*
 * Shows news feed items in a RecyclerView with two layouts: positions 0, 4, 8 and so on get a grid
 * card, and every other position gets a list row. The adapter keeps the caller's ArrayList by
 * reference, so the owner changes that list and then calls notifyDataSetChanged. Each holder fills
 * its views from the item's onLanguageChangeData and createdAt, and sets a click listener. If
 * Chrome is installed, the listener opens the item's link in a custom tab, and if not, it opens
 * the link in DetailActivity.
 */
package com.zentevik.ui.dashboard.news.feed

import android.content.Intent
import android.content.pm.PackageManager
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.news.FeedItem
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView

/**
 * newsData is not copied, so additions or clears the owner makes show up here after a notify call.
 */
class NewsFeedAdapter(private val newsData: ArrayList<FeedItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return newsData.size
    }

    // Every fourth item (type 1) is shown as a grid card, the rest (type 0) as list rows
    override fun getItemViewType(position: Int): Int {
        // Position 8 gives (8 + 4) % 4 = 0, so type 1 (grid), and position 5 gives 9 % 4 = 1, so
        // type 0 (list). Adding 4 does not change the result for any non-negative position.
        val showListUI:Int = (position + 4) % 4
        return if(showListUI == 0) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder was built in onCreateViewHolder from the type for this position, so the
        // is-checks send each item to the holder whose layout matches.
        if (holder is GridItemViewHolder) {
            holder.bind(newsData[position])
        } else if (holder is ListItemViewHolder) {
            holder.bind(newsData[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only 0 maps to the list layout, so any other view type inflates the grid layout.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_list, parent, false)
            ListItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_grid, parent, false)
            GridItemViewHolder(view)
        }
    }

    class GridItemViewHolder(private val item: View) : RecyclerView.ViewHolder(item) {
        fun bind(feedItem: FeedItem) {
            item.findViewById<TextView>(R.id.tvProviderNews).text = feedItem.onLanguageChangeData?.newsProviderName;
            // Posts from today show a relative span from DateUtils, and older posts show a date in "dd MMM
            // yyyy" format.
            if (DateUtils.isToday(AppUtils.parseDateToMillis(feedItem.createdAt))) {
                // DateUtils measures the span from the current time, giving text such as "3 hours
                // ago".
                item.findViewById<TextView>(R.id.tvTimeNews).text = DateUtils.getRelativeTimeSpanString(AppUtils.parseDateToMillis(feedItem.createdAt));
            } else {
                item.findViewById<TextView>(R.id.tvTimeNews).text = AppUtils.formatRelativeDate(itemView.context, "dd MMM yyyy", feedItem.createdAt)
            }
            // A missing title becomes an empty string rather than null.
            item.findViewById<TextView>(R.id.tvTextHeadline).text = "%s".format(feedItem.onLanguageChangeData?.title ?: "")
            val ivImage = item.findViewById<RoundedImageView>(R.id.ivImageNews)
            AppUtils.loadImage(item.context, ivImage, feedItem.onLanguageChangeData?.image?.original, R.drawable.ic_logo_screen)
            // A new listener is set on every bind, so a recycled view opens the item it now shows
            // and not the one it showed before.
            item.setOnClickListener(GridItemClickListener(item,this, feedItem))
        }

        class GridItemClickListener(private val item: View,
                                    private val itemHolder : GridItemViewHolder, private val feedItem: FeedItem
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and the catch turns that into null.
                val chromeInfo = try {
                    item.context.packageManager.getPackageInfo("com.android.chrome", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                if (chromeInfo == null) {
                    // The link goes in the "url" extra and can be null if onLanguageChangeData or
                    // its link is missing.
                    item.context.startActivity(Intent(item.context, DetailActivity::class.java).putExtra("url", feedItem.onLanguageChangeData?.link))
                } else {
                    // A null link is passed to the custom tab as an empty string.
                    AppUtils.openUrlInCustomTab(item.context, feedItem.onLanguageChangeData?.link ?: "")
                }
            }
        }
    }

    /**
     * This holder fills the same fields as the grid card, and it also loads the provider logo into
     * ivNewsLogo.
     */
    class ListItemViewHolder(private val item: View) : RecyclerView.ViewHolder(item) {
        fun bind(feedItem: FeedItem) {
            item.findViewById<TextView>(R.id.tvText).text = feedItem.onLanguageChangeData?.title
            item.findViewById<TextView>(R.id.tvProvider).text = feedItem.onLanguageChangeData?.newsProviderName;
            if (DateUtils.isToday(AppUtils.parseDateToMillis(feedItem.createdAt))) {
                item.findViewById<TextView>(R.id.tvTime).text = DateUtils.getRelativeTimeSpanString(
                    AppUtils.parseDateToMillis(feedItem.createdAt)
                );
            } else {
                item.findViewById<TextView>(R.id.tvTime).text = AppUtils.formatRelativeDate(itemView.context, "dd MMM yyyy", feedItem.createdAt)
            }
            val ivPic = item.findViewById<ImageView>(R.id.ivNewsLogo)
            // The logo comes from logo.original, and the main picture comes from image.original.
            AppUtils.loadImage(item.context, ivPic, feedItem.onLanguageChangeData?.logo?.original,
                    R.drawable.ic_logo_screen)

            val ivImage = item.findViewById<RoundedImageView>(R.id.ivImage)
            AppUtils.loadImage(item.context, ivImage, feedItem.onLanguageChangeData?.image?.original, R.drawable.ic_logo_screen)
            item.setOnClickListener(ListItemClickListener(item,this, feedItem))
        }

        class ListItemClickListener(private val item: View,
                                    private val listItemHolder : ListItemViewHolder, private val feedItem: FeedItem
        ) : View.OnClickListener {
            /**
             * The steps match GridItemClickListener: check for the Chrome package, then pick
             * DetailActivity or a custom tab.
             */
            override fun onClick(view: View?) {
                val chromeInfo = try {
                    item.context.packageManager.getPackageInfo("com.android.chrome", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                if (chromeInfo == null) {
                    item.context.startActivity(Intent(item.context, DetailActivity::class.java).putExtra("url", feedItem.onLanguageChangeData?.link))
                } else {
                    AppUtils.openUrlInCustomTab(item.context, feedItem.onLanguageChangeData?.link ?: "")
                }
            }
        }
    }
}
