/*
 * Shows one social post with its comment thread and lets the user post, reply to, edit, delete,
 * react to and report comments, and like the post. onCreate draws the layout, reads the launching
 * intent into postDetail, and registers observers on DashboardViewModel's LiveData streams before
 * it asks for the first comment page and the report reasons. Requests go out only while the
 * network is active, and their results come back through those observers, which update the
 * CommentAdapter, the progress bar and the counters. commentId, replying, deleting and reply are
 * shared state: adapter callbacks and popup menus set them, and Send or the next action result
 * reads them. Each change to the like or comment count calls returnResult, so the caller receives
 * the updated post.
 */
package com.zentevik.ui.dashboard.comments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentevik.R
import com.zentevik.network.model.Image
import com.zentevik.network.model.Status
import com.zentevik.network.model.comment.CommentItem
import com.zentevik.network.model.comment.CommentRequest
import com.zentevik.network.model.comment.ReasonsItem
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.feed.social.VideoPlayer
import com.zentevik.ui.dashboard.report.ReportDialogFragment
import com.zentevik.ui.dashboard.feed.DashboardViewModel
import com.zentevik.ui.fullScreenImages.FullScreenImagesActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LocaleManager
import com.zentevik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_comment_detail.*
import timber.log.Timber
import java.util.Locale

/**
 * Shows one post with its comments and a single input box. commentId decides what Send does: null
 * posts a new comment, non-null replies when replying is true and edits otherwise. A non-empty
 * shownCommentId switches the screen into a view of that one comment until back is pressed.
 */
class CommentsDetailActivity : AppCompatActivity(), View.OnClickListener,
    CommentAdapter.CommentCallback, TextWatcher {

    /**
     * Id of the comment being replied to, edited or deleted. onTextChanged clears it when the
     * input box becomes empty, and a successful action result clears it too, so the next Send
     * posts a new comment.
     */
    private var commentId: String? = null
    /**
     * Set from the "commentId" extra. While it is non-empty, bindPostDetail hides the post and
     * fetchComments requests only this comment. onBackPressed clears it.
     */
    private var shownCommentId: String? = null
    private var postDetail: SocialFeedItem? = null
    /**
     * True after replyToComment and false after editComment. It is read only when commentId is
     * non-null.
     */
    private var replying: Boolean = false
    /**
     * Passed to adapter.removeComment so the adapter knows whether the deleted item was a reply.
     * The delete menu sets it from isReply.
     */
    var reply: Boolean = false
    /**
     * Set when Delete is chosen. The action observer checks it before looking at the result data,
     * so a delete result is not handled as an edit or a reply. The observer then resets it.
     */
    var deleting: Boolean = false
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: CommentAdapter
    private lateinit var viewModel: DashboardViewModel
    /**
     * Read once in initData. initData assigns it before any click can arrive, so the non-null
     * assertion in onClick has a value to read.
     */
    private var guestLogin: Boolean? = false
    /**
     * Sent with every page request. Only the filter menu changes it, and that menu reloads from
     * the first page each time.
     */
    private var sortType = "TOP_COMMENTS"

    /**
     * Report reasons from loadReasons. Each successful load replaces the list completely. A report
     * dialog opened before the first load succeeds gets an empty list.
     */
    private var reasons = ArrayList<ReasonsItem>()


    /**
     * Must run after setContentView because it touches synthetic views. It also assigns viewModel,
     * which observeViewModel and every request need.
     */
    private fun initData() {
        guestLogin = PrefsManager.instance.getBoolean("is_guest_login", false)
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        // A full "detail" item lets the post be drawn at once, without waiting for the first page.
        if (intent != null && intent.hasExtra("detail")) {
            postDetail = intent?.getParcelableExtra("detail")
            clCommentUI?.let { AppUtils.showView(it) }
            bindPostDetail()
        }

        // With postId, only the id is known until the first page returns the full post. A commentId
        // extra shows that one comment; without it the post is shown whole. Either way Send posts
        // a new comment until reply or edit is chosen.
        if (intent != null && intent.hasExtra("postId")) {

            // Overwrites any item taken from "detail" with an empty one that carries only the id.
            // The first page result later replaces it with the full post.
            postDetail = SocialFeedItem()
            postDetail?._id = intent.getStringExtra("postId") ?: ""
            shownCommentId = intent.getStringExtra("commentId")
            intent.getStringExtra("media-url")
        }
    }

    /**
     * Every click is routed to onClick by view id. The text watcher on etComment switches the send
     * icon and can clear commentId.
     */
    private fun setupListeners() {
        toolbar?.setNavigationOnClickListener { onBackPressed() }
        tvViewWebsite?.setOnClickListener(this)
        ivSend?.setOnClickListener(this)
        tvLike?.setOnClickListener(this)
        etComment?.addTextChangedListener(this)
        tvViewComment?.setOnClickListener(this)

        tvDescription?.setOnClickListener(this)
        ivPlay?.setOnClickListener(this)
        ivGridPostPic1?.setOnClickListener(this)
        ivBanner?.setOnClickListener(this)
        tvUrl?.setOnClickListener(this)
    }

    /**
     * Ad events are only logged and do not change the rest of the screen. The single-comment view
     * hides adView.
     */
    private fun setupAds() {

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Timber.d("onAdLoaded")
            }

            override fun onAdFailedToLoad(error: Int) {
                Timber.d("onAdFailedToLoad")
            }

            override fun onAdOpened() {
                Timber.d("onAdOpened")
            }

            override fun onAdLeftApplication() {
                Timber.d("onAdLeftApplication")
            }

            override fun onAdClosed() {
                Timber.d("onAdClosed")
            }
        }
    }

    /**
     * Each observer follows one pattern: LOADING shows the progress bar, ERROR hides it and shows
     * a toast, and SUCCESS applies the data. They are tied to this activity's lifecycle.
     */
    private fun observeViewModel() {

        viewModel.getCommentLiveData().observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    // If the response has no addComment, an empty CommentItem is added instead of
                    // nothing.
                    val item = result.data?.addComment ?: CommentItem()
                    adapter.addComment(item)
                    // An item count of 1 means the post had no comments before this one. The sort
                    // header and the separator, hidden until now, appear, except in the
                    // single-comment view.
                    if (adapter.itemCount == 1 && shownCommentId == null) {
                        tvViewComment?.let { AppUtils.showView(it) }
                        vSeparator?.let { AppUtils.showView(it) }
                    }
                    // Posting the scroll defers it until after the new row is laid out, so the
                    // view scrolls to the real bottom.
                    mScrollView.post {
                        mScrollView.fullScroll(View.FOCUS_DOWN)
                    }
                    // Only the local count changes. For example, 3 comments and 2 replies become 4
                    // comments, and the label shows 6.
                    postDetail?.commentsCount = (postDetail?.commentsCount ?: 0) + 1
                    tvCommentReplyCount?.text =
                        ((postDetail?.repliesCount ?: 0) + (postDetail?.commentsCount ?: 0)).toString()
                    // Sets the result right away, so the caller sees the new count even if the
                    // user leaves immediately.
                    returnResult()
                }
                Status.LOADING -> {
                    progressBar?.let { AppUtils.showView(it) }
                }
                Status.ERROR -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    AppUtils.showErrorToast(this, result.error)
                }
                else -> {
                }
            }
        })

        viewModel.getCommentActionLiveData().observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    val data = result.data
                    // A delete result is recognised by the flag. Otherwise a non-null update means
                    // an edit, and anything else is taken as a reply.
                    if (deleting) {
                        deleting = false
                        val item = data?.deleteComments ?: CommentItem()
                        adapter.removeComment(item, reply)
                    } else if (data?.update != null) {
                        val item = data.update ?: CommentItem()
                        adapter.updateComment(item)
                    } else {
                        val item = data?.reply ?: CommentItem()
                        adapter.addReply(item)
                    }
                    // Clears the target so the next Send posts a new comment.
                    commentId = null
                }
                Status.LOADING -> {
                    progressBar?.let { AppUtils.showView(it) }
                }
                Status.ERROR -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    AppUtils.showErrorToast(this, result.error)
                }
                else -> {
                }
            }
        })

        viewModel.getCommentPagingLiveData()
            .observe(this, Observer { result ->
                when (result?.status) {
                    Status.SUCCESS -> {
                        progressBar?.let { AppUtils.hideView(it) }
                        // Decides whether the post itself is re-read and is passed to the adapter
                        // so it can tell a reload from a further page.
                        val firstPage = result.data?.isFirstPage ?: false
                        val feedResult = result.data?.result

                        if (firstPage) {
                            // Replaces the local post with the server's copy. If feedSocial is
                            // missing, postDetail becomes null. null is not equal to false, so the
                            // else branch binds the screen with zero counts and empty text.
                            postDetail = feedResult?.feedSocial
                            if (postDetail?.canComment == false) {
                                tvCommentsDisabled.visibility = View.VISIBLE
                                rlComment.visibility = View.GONE
                                llLikeComment.visibility = View.GONE
                            } else {
                                clCommentUI?.let { AppUtils.showView(it) }
                                bindPostDetail()
                            }
                        }


                        // Checked on every page, so a post with comments disabled never shows its
                        // comment input or like row.
                        if (postDetail?.canComment == false) {
                            tvViewComment.visibility = View.GONE
                            tvCommentsDisabled.visibility = View.VISIBLE
                            rlComment.visibility = View.GONE
                            llLikeComment.visibility = View.GONE
                        } else if (feedResult != null) {
                            val comments = feedResult.comments
                            // A null or empty page leaves the adapter and the header untouched, so
                            // reaching the end of the list adds nothing.
                            if (comments != null && comments.isNotEmpty()) {
                                if (shownCommentId == null) {
                                    tvViewComment?.let { AppUtils.showView(it) }
                                    vSeparator?.let { AppUtils.showView(it) }
                                }
                                adapter.setComments(firstPage, comments)
                                // In the single-comment view, the first page's first comment is
                                // the one shown. Its replies are fetched at once with skip 0,
                                // adapter position 0 and its repliesCount.
                                if (shownCommentId != null && firstPage && AppUtils.isNetworkActive(
                                        this
                                    )
                                ) {
                                    viewModel.loadCommentReplies(
                                        0,
                                        comments[0]?.id ?: "",
                                        0,
                                        comments[0]?.repliesCount ?: 0
                                    )
                                }
                            }
                        }
                    }
                    Status.LOADING -> {
                        progressBar?.let { AppUtils.showView(it) }
                    }
                    Status.ERROR -> {
                        progressBar?.let { AppUtils.hideView(it) }
                        AppUtils.showErrorToast(this, result.error)
                    }
                    else -> {
                    }
                }
            })

        // The like is already applied locally in onClick. Success only records the result for the
        // caller. An error shows a toast but keeps the toggled state.
        viewModel.getPostLikeLiveData().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    returnResult()
                }
                Status.ERROR -> {
                    AppUtils.showErrorToast(this, resource.error)
                }
                else -> {
                }
            }
        })

        // adapterPos is the position viewReplies passed in, so the replies go under the row that
        // asked for them.
        viewModel.getReplyLiveData().observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    val data = result.data
                    adapter.showReplies(data?.adapterPos, data?.replies ?: ArrayList())
                }
                Status.LOADING -> {
                    progressBar?.let { AppUtils.showView(it) }
                }
                Status.ERROR -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    AppUtils.showErrorToast(this, result.error)
                }
                else -> {
                }
            }
        })

        // Reactions report only their errors. Success needs no screen change here.
        viewModel.getCommentReactLiveData().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    AppUtils.showErrorToast(this, resource.error)
                }
                else -> {
                }
            }
        })

        // Keeps the reasons in the activity, so each report dialog gets the latest list.
        viewModel.getReasonsLiveData().observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    val data = result.data
                    reasons.clear()
                    reasons.addAll(data?.reasons ?: ArrayList())
                }
                Status.LOADING -> {
                    progressBar?.let { AppUtils.showView(it) }
                }
                Status.ERROR -> {
                    progressBar?.let { AppUtils.hideView(it) }
                    AppUtils.showErrorToast(this, result.error)
                }
                else -> {
                }
            }
        })
    }

    // Loads the next page of comments once the scroll view reaches its bottom.
    private fun setupScrollListener() {
        // The view tree calls this on every scroll change, so the bottom check below runs very
        // often.
        mScrollView?.viewTreeObserver?.addOnScrollChangedListener {
            // The last child of the scroll view is its content, and the bottom of that content
            // marks the end of the page.
            val view =
                mScrollView.getChildAt(mScrollView.childCount - 1)

            // The distance in pixels between the bottom of the content and the bottom of the
            // visible area. For example, content bottom 2400, height 1800 and scrollY 600 give 0.
            // Only an exact 0 loads more, and canLoadFeed must also allow it.
            val diff = view.bottom - (mScrollView.height + mScrollView.scrollY)

            if (diff == 0) {
                if (viewModel.canLoadFeed()) {
                    fetchComments(false)
                }
            }
        }
    }

    /**
     * The adapter receives this activity as its CommentCallback, so row actions such as reply,
     * edit, react and report come back here.
     */
    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        rvComments?.layoutManager = layoutManager
        adapter = CommentAdapter(this)
        rvComments?.adapter = adapter
        setupScrollListener()
    }

    /**
     * Called when the "detail" extra arrives, when the first page arrives, and when back leaves
     * the single-comment view. It therefore has to set the visibility both ways.
     */
    private fun bindPostDetail() {
        // Treats null and an empty string alike, as the normal post view.
        if ((shownCommentId ?: "") != "") {
            clMainUI?.visibility = View.GONE
            adView?.visibility = View.GONE
            clPostDetail?.visibility = View.GONE
            tvViewComment?.visibility = View.GONE
            vSeparator?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            clMainUI?.visibility = View.VISIBLE
            adView?.visibility = View.VISIBLE
            clPostDetail?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
            toolbar?.setBackgroundColor(Color.TRANSPARENT)

            // Picks the media layout by source. NEWS uses the grid image and the website link.
            // Instagram shows a thumbnail in the video frame or the banner, depending on fileType.
            // Any other source gets a banner sized from dimensions when there are at least two.
            when (postDetail?.source ?: "") {
                "NEWS" -> {
                    ivGridPostPicVideo?.let { AppUtils.showView(it) }
                    ivBanner?.let { AppUtils.setGone(it) }
                    tvDescription?.typeface =
                        ResourcesCompat.getFont(this, R.font.sf_pro_semibold)
                    tvDescription?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

                    tvViewWebsite?.let { AppUtils.showView(it) }
                    AppUtils.loadImage(
                        this,
                        ivGridPostPicVideo,
                        postDetail?.image?.original,
                        R.drawable.ic_logo_screen
                    )
                }
                "INSTAGRAM", "NEW_INSTAGRAM" -> {
                    tvViaInstagram.text =
                        getText(R.string.via_insatgram).toString() + " " + postDetail?.sourceNew
                    AppUtils.showView(tvViaInstagram)
                    AppUtils.showView(tvUrl)
                    ivBanner?.let { AppUtils.setGone(it) }
                    clVideo?.let { AppUtils.showView(it) }

                    // Lowercasing with the English locale lets "VIDEO" or "Video" match regardless
                    // of the device locale.
                    val type = postDetail?.fileType?.toLowerCase(Locale.ENGLISH) ?: ""
                    if (type.contains("video")) {
                        clVideo?.let { AppUtils.showView(it) }
                        ivGridPostPic1?.let { AppUtils.showView(it) }
                        ivGridPostPicVideo?.let { AppUtils.setGone(it) }
                        ivBanner?.let { AppUtils.setGone(it) }
                        AppUtils.loadImage(
                            this,
                            ivGridPostPic1,
                            postDetail?.thumbnail,
                            R.drawable.ic_logo_screen
                        )
                    } else {
                        ivBanner?.let { AppUtils.showView(it) }
                        AppUtils.setGone(clVideo)

                        AppUtils.loadImage(
                            this,
                            ivBanner,
                            postDetail?.thumbnail,
                            R.drawable.ic_logo_screen
                        )
                    }
                }
                else -> {
                    clVideo?.let { AppUtils.setGone(it) }
                    ivBanner?.let { AppUtils.setGone(it) }
                    // At least two dimension values are needed, because both index 0 and index 1
                    // are read below.
                    if (postDetail?.image?.dimensions != null
                        && postDetail?.image?.dimensions?.size ?: 0 > 1
                    ) {
                        ivBanner?.let { AppUtils.showView(it) }
                        ivGridPostPicVideo?.let { AppUtils.setGone(it) }

                        val screenWidth = AppUtils.getScreenWidth(this)
                        val layoutParams: ConstraintLayout.LayoutParams =
                            ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.width = screenWidth
                        // height = screenWidth × dimensions[0] / dimensions[1], using integer
                        // division. For example, 1080 × 800 / 1200 = 720. A missing value counts
                        // as 1.
                        layoutParams.height = screenWidth * (postDetail?.image?.dimensions?.get(0)
                            ?: 1) / (postDetail?.image?.dimensions?.get(1)
                            ?: 1)

                        ivBanner.layoutParams = layoutParams
                        ivBanner.requestLayout()

                        // The same figure again, passed to Glide's override so the decoded image
                        // matches the size of the view.
                        val imageHeight = screenWidth * (postDetail?.image?.dimensions?.get(0)
                            ?: 1) / (postDetail?.image?.dimensions?.get(1)
                            ?: 1)
                        Glide.with(this).load(postDetail?.image?.original ?: "")
                            .apply(
                                RequestOptions().override(screenWidth, imageHeight)
                                    .placeholder(R.drawable.drawable_rec_light_grey_placeholder)
                            )
                            .into(ivBanner)
                    } else {
                        AppUtils.loadImage(
                            this,
                            ivGridPostPicVideo,
                            postDetail?.image?.original,
                            R.drawable.ic_logo_screen
                        )
                    }
                }
            }
        }
        // These bindings run in both views, so the header data is always refreshed.
        tvUserName?.setText(postDetail?.userName)

        AppUtils.setFormattedText(tvDescription, postDetail?.title ?: "", false, this)

        // A post from today shows a relative span such as minutes ago. An older post shows a date
        // built from the "dd MMM yyyy" pattern.
        postDetail?.createdAt?.let {
            val millis = AppUtils.parseDateToMillis(it)
            if (DateUtils.isToday(millis)) {
                tvTime.text =
                    DateUtils.getRelativeTimeSpanString(millis)
            } else {
                tvTime.text =
                    AppUtils.formatRelativeDate(this, "dd MMM yyyy", it)
            }
        }

        val requestOption = RequestOptions()
            .error(R.drawable.ic_placeholder_news)
            .transform(CircleCrop())
            .placeholder(R.drawable.ic_placeholder_news)

        Glide.with(this).load(postDetail?.userImage).apply(requestOption).into(ivLogo)

        bindLikeCount()
    }

    /**
     * The count label adds replies and comments. Only an explicit false shows the inactive heart,
     * so a null isAlreadyLiked shows the filled heart.
     */
    private fun bindLikeCount() {
        tvLike?.let {
            it.text = (postDetail?.likesCount ?: 0).toString()
        }
        tvCommentReplyCount?.let {
            it.text = ((postDetail?.repliesCount ?: 0) + (postDetail?.commentsCount ?: 0)).toString()
        }

        if (postDetail?.isAlreadyLiked == false) {
            tvLike?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_heart_inactive, 0, 0, 0
            )
        } else {
            tvLike?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_heart_filled, 0, 0, 0
            )
        }
    }

    /**
     * Each choice sets sortType, changes the header's label and icon, and reloads from the first
     * page.
     */
    private fun showFilterMenu(view: View) {
        val popup = PopupMenu(this, view)

        popup.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.ivRecentComments -> {
                    sortType = "RECENT_COMMENTS"
                    tvViewComment?.text = getString(R.string.recent_comments)
                    tvViewComment?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_star, 0, R.drawable.ic_drop_down, 0
                    )
                    fetchComments(true)
                    true
                }
                R.id.ivTopComments -> {
                    tvViewComment?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_fire, 0, R.drawable.ic_drop_down, 0
                    )
                    tvViewComment?.text = getString(R.string.top_comments)
                    sortType = "TOP_COMMENTS"
                    fetchComments(true)
                    true
                }
                else -> false
            }
        }

        popup.inflate(R.menu.filter_menu)

        popup.show()
    }

    /**
     * Built from the adapter's report callback. pos is passed on so editComment receives the row
     * position.
     */
    private fun showCommentMenu(
        view: View,
        comment: CommentItem,
        userId: String,
        isReply: Boolean,
        pos: Int
    ) {
        val popup = PopupMenu(this, view)

        popup.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.ivReport -> {
                    openReasonsDialog(comment, isReply)
                    true
                }
                R.id.ivEdit -> {
                    editComment(comment, pos)
                    true
                }
                R.id.ivDelete -> {
                    // All three fields are set before the request because the action observer
                    // reads them when the result arrives.
                    deleting = true
                    reply = isReply
                    commentId = comment.id
                    deleteComment((comment.id ?: ""))
                    true
                }
                else -> false
            }
        }

        popup.inflate(R.menu.menu)


        val id = comment.userId?.id
        if (id!! != userId) {
            // Hides Edit and Delete unless the comment's author id equals the userId the adapter
            // passed in. Report stays visible.
            popup.menu.findItem(R.id.ivDelete).isVisible = false
            popup.menu.findItem(R.id.ivEdit).isVisible = false
        }

        popup.show()
    }

    /**
     * Gives each dialog data-class copies of the reasons. Fields changed on the copies through the
     * dialog do not reach the shared list.
     */
    private fun openReasonsDialog(item: CommentItem, isReply: Boolean) {

        val reasonsItem = ArrayList<ReasonsItem>()

        val list = reasons.map { it.copy() }

        reasonsItem.addAll(list)

        val bundle = Bundle()
        // The reasons travel on the comment item itself, which is parceled into the dialog's
        // arguments.
        item.reasons = reasonsItem

        bundle.putParcelable("item", item)
        bundle.putBoolean("isReply", isReply)

        val reportDialogFragment = ReportDialogFragment()
        reportDialogFragment.arguments = bundle
        reportDialogFragment.show(supportFragmentManager, "")
    }

    /**
     * Only sets the result and does not finish the activity. The last call before the user leaves
     * decides what the caller receives.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("postDetail", postDetail)
        // Sends back the position from the launching intent, or -1 if the intent had none.
        intent.putExtra("pos", getIntent().getIntExtra("pos", -1))
        setResult(RESULT_OK, intent)
    }

    /**
     * Allows up to 280 characters, so exactly 280 passes. This matches the threshold onTextChanged
     * uses for the send icon.
     */
    private fun isLengthValid(commentText: String): Boolean {
        if (commentText.length > 280) {
            AppUtils.showToast(this, getString(R.string.max_characters_allowed))
            return false
        }
        return true
    }

    private fun postComment(comment: String) {
        val item = CommentRequest()
        item.comment = comment
        item.postId = postDetail?._id
        if (AppUtils.isNetworkActive(this)) {
            viewModel.postComment(item)
        }
    }

    /**
     * A reply carries both the parent commentId and the postId. An edit sends only commentId and
     * the text.
     */
    private fun replyComment(comment: String) {
        val item = CommentRequest()
        item.comment = comment
        item.commentId = commentId
        item.postId = postDetail?._id
        if (AppUtils.isNetworkActive(this)) {
            viewModel.replyToComment(item)
        }
    }

    private fun fetchComments(firstPage: Boolean) {
        if (AppUtils.isNetworkActive(this)) {
            // Passes shownCommentId, which is null in the normal post view.
            viewModel.loadCommentPage(
                firstPage,
                postDetail?._id ?: "",
                sortType,
                shownCommentId
            )
        }
    }

    /**
     * Builds the request from the commentId field, which the Delete menu sets just before this
     * call.
     */
    private fun deleteComment(id: String) {
        val item = CommentRequest()
        item.commentId = commentId
        if (AppUtils.isNetworkActive(this)) {
            viewModel.deleteComment(item)
        }
    }

    private fun updateComment(comment: String) {
        val item = CommentRequest()
        item.comment = comment
        item.commentId = commentId
        if (AppUtils.isNetworkActive(this)) {
            viewModel.editComment(item)
        }
    }


    private fun loadReasons() {
        if (AppUtils.isNetworkActive(this)) {
            viewModel.loadReasons()
        }
    }

    /**
     * Wraps the base context so the locale chosen by LocaleManager applies to this screen's
     * resources.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    /**
     * Back from the single-comment view does not close the activity. It redraws the post, reloads
     * the first page in the current sort and reloads the reasons.
     */
    override fun onBackPressed() {
        if ((shownCommentId ?: "") != "") {
            shownCommentId = null
            bindPostDetail()
            fetchComments(true)
            loadReasons()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Any touch while a view has focus hides the keyboard, including taps inside etComment. The
     * event is then dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val v = currentFocus
        if (v != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * commentId is set after setText on purpose. setText triggers onTextChanged, which clears
     * commentId when the text is empty, so the assignment has to come last.
     */
    override fun replyToComment(comment: CommentItem, pos: Int) {
        replying = true
        // The "%s" format returns its argument unchanged, giving text such as "@user " with a
        // trailing space.
        val name = String.format("%s", "@${comment.userId?.userName} ")
        etComment?.setText(name)
        AppUtils.focusEditText(etComment)
        commentId = comment.id
    }

    /**
     * Puts the current text into the box for editing. As in replyToComment, commentId is assigned
     * after setText so that an empty comment does not clear it.
     */
    override fun editComment(comment: CommentItem, pos: Int) {
        replying = false
        val name = comment.comment ?: ""
        etComment?.setText(name)
        AppUtils.focusEditText(etComment)
        commentId = comment.id
    }

    /**
     * The comment's skip lets the server return the next batch of replies. pos comes back in the
     * reply result for placement.
     */
    override fun viewReplies(comment: CommentItem, pos: Int) {
        if (AppUtils.isNetworkActive(this)) {
            viewModel.loadCommentReplies(
                comment.skip ?: 0,
                comment.id ?: "",
                pos,
                comment.repliesCount ?: 0
            )
        }
    }

    override fun reactToComment(id: String?, type: String) {
        if (AppUtils.isNetworkActive(this)) {
            viewModel.reactToComment(id ?: "", type)
        }
    }

    override fun reportComment(
        commentItem: CommentItem,
        ivReport: ImageView,
        userId: String,
        isReply: Boolean,
        pos: Int
    ) {
        showCommentMenu(ivReport, commentItem, userId, isReply, pos)
    }

    /**
     * Ignores the message and opens the landing screen with showCommentPage set. SINGLE_TOP reuses
     * that screen if it is already on top.
     */
    override fun showMessage(message: String) {
        val intent = Intent(this, LandingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("showCommentPage", true)
        startActivity(intent)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Opens the player only when the post has a videoLink. Otherwise the tap does nothing.
            R.id.ivPlay, R.id.ivGridPostPic1 -> {
                if (postDetail?.videoLink != null) {
                    startActivity(
                        Intent(this, VideoPlayer::class.java)
                            .putExtra("video_link", postDetail?.videoLink)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }
            R.id.tvUrl -> {
                // Tries the Instagram app first by restricting the intent to its package. If that
                // app is missing, startActivity throws, and the same link opens with any viewer.
                postDetail?.postLinkOriginal?.let { link ->
                    val uri = Uri.parse(link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setPackage("com.instagram.android")
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        val uri1 = Uri.parse(postDetail?.postLinkOriginal)
                        startActivity(Intent(Intent.ACTION_VIEW, uri1))
                    }
                }
            }
            R.id.tvLike -> {
                if (guestLogin!!) {
                    showMessage(getString(R.string.please_login_to_reply_comment))
                } else {
                    // The like is applied before the server answers. For example, an unliked post
                    // with 10 likes becomes liked with 11, and toggling again gives 10.
                    postDetail?.isAlreadyLiked = !(postDetail?.isAlreadyLiked ?: false)
                    postDetail?.let {
                        it.likesCount = if (it.isAlreadyLiked == true) (postDetail?.likesCount
                            ?: 0) + 1 else (postDetail?.likesCount ?: 0) - 1
                    }
                    bindLikeCount()
                    likePost()
                }
            }
            R.id.ivSend -> {
                if (guestLogin == true) {
                    showMessage(getString(R.string.please_login_to_comment))
                } else {
                    // Text is trimmed before the check, so input made only of whitespace is
                    // ignored.
                    val commentText = etComment?.text.toString().trim()
                    if (commentText.isNotEmpty() && isLengthValid(commentText)) {

                        // A null commentId posts a new comment. Otherwise replying picks between
                        // reply and edit.
                        if (commentId == null) {
                            postComment(commentText)
                        } else {
                            if (replying) {
                                replyComment(commentText)
                            } else {
                                updateComment(commentText)
                            }
                        }
                        // Clearing the box also runs onTextChanged, which sets commentId to null
                        // right after the request is sent.
                        etComment.setText("")
                    }
                }
            }
            R.id.tvViewWebsite, R.id.tvDescription -> {
                // Checks the post's type, not its source, and needs a postLink.
                if (postDetail?.type == "NEWS" && postDetail?.postLink != null) {

                    // Falls back to the in-app browser when Chrome is not installed.
                    val chromeInfo = try {
                        packageManager.getPackageInfo("com.android.chrome", 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    if (chromeInfo == null) {
                        startActivity(
                            Intent(this, DetailActivity::class.java)
                                .putExtra("url", postDetail?.postLink)
                        )
                    } else {
                        AppUtils.openUrlInCustomTab(this, postDetail?.postLink ?: "")
                    }
                }

            }
            R.id.ivBanner -> {
                // The Image is postDetail's own object, so for Instagram posts its original is
                // overwritten with the thumbnail before the full-screen view opens.
                val item = postDetail?.image ?: Image()
                if (postDetail?.source == "INSTAGRAM" || postDetail?.source == "NEW_INSTAGRAM") {
                    item.original = postDetail?.thumbnail
                }
                startActivity(
                    Intent(this, FullScreenImagesActivity::class.java)
                        .putExtra("image", item)
                )
            }
            R.id.tvViewComment -> {
                showFilterMenu(tvViewComment)
            }
        }
    }

    private fun likePost() {
        if (AppUtils.isNetworkActive(this)) {
            viewModel.likePost(postDetail?._id ?: "", 0)
        }
    }

    /**
     * The order matters: the layout comes before the synthetic views, initData before the
     * observers, and the observers before the first requests, so that LOADING and SUCCESS are
     * seen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        setupAds()
        initData()
        setupListeners()
        setupRecyclerView()
        observeViewModel()
        fetchComments(true)
        loadReasons()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * An empty box clears commentId, abandoning a pending reply or edit. Over 280 characters shows
     * the inactive icon, matching isLengthValid.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if ((s?.isEmpty() == true)) {
            commentId = null
            ivSend?.setImageResource(R.drawable.ic_up_1)
        } else {
            if ((s?.length ?: 0) > 280) {
                ivSend?.setImageResource(R.drawable.ic_up_1)
            } else {
                ivSend?.setImageResource(R.drawable.ic_up_red)
            }
        }
    }


    override fun afterTextChanged(s: Editable?) {}
}
