/*
 * Shows one tournament draw as a knockout bracket and lets the user open any filled-in match in a
 * detail dialog. The intent supplies the draw list for the spinner and the draw to open first, and
 * loadDraw asks DrawsViewModel for its detail. observeDraws gets the result, keeps it in draws and
 * copies the shown fixture's stages into stages. renderFixture and bindFixtureHeader then fill the
 * bracket and tag each match view with its stage and match index. matchClickListener reads those
 * tags back from stages, so stages must always hold the stages of the fixture on screen.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.drawsFixture.DataDraws
import com.zentevik.network.model.drawsFixture.DataDrawsFixture
import com.zentevik.network.model.drawsFixture.StagesItem
import com.zentevik.network.model.drawsFixture.TeamPlayersItem
import com.zentevik.network.model.drawsFixture.TournamentName
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LocaleManager

class DrawsFixtureActivity : AppCompatActivity(), DrawsSpinnerAdapter.OnTournamentSelectedListener {

    /**
     * Spinner entries taken from the "drawsId" intent extra; stays null when that extra is absent,
     * and the adapter is still built with it.
     */
    private var tournamentNames: ArrayList<TournamentName>? = null
    /**
     * Last successful detail response: draws feeds the left tab and draws1 the right tab. Starts
     * as an empty DataDraws and takes whatever data a success carries, null included.
     */
    private var draws: DataDraws? = null
    /**
     * Stages of the fixture currently rendered; the match tags index into this list, so it is
     * cleared and refilled before every render.
     */
    private val stages = ArrayList<StagesItem>()

    private var progressHelper: LoadingDialog? = null
    private lateinit var viewModel: DrawsViewModel

    // Match views are tagged with "<stageIndex> <matchIndex>".
    private val matchClickListener = View.OnClickListener { view ->
        val tag = view?.tag?.toString()
        if (view?.tag != null && tag?.isNotEmpty() == true) {
            val tagParts = tag.split(" ")
            if (tagParts.isNotEmpty() && tagParts.size > 1 && stages.isNotEmpty()) {
                // A tag of "1 3" resolves to stages[1].matches[3].
                val match = stages[tagParts[0].toInt()].matches?.get(tagParts[1].toInt())
                val team1Name = match?.team1Players?.takeIf { it.isNotEmpty() }?.get(0)?.translations?.name
                val team2Name = match?.team2Players?.takeIf { it.isNotEmpty() }?.get(0)?.translations?.name
                // The dialog opens only when at least one side has a first player with a non-empty
                // name, so a match with no players named yet does nothing on tap.
                if (!team1Name.isNullOrEmpty() || !team2Name.isNullOrEmpty()) {
                    var matchDetailDialog = MatchDetailDialog()
                    val bundle = Bundle()
                    bundle.putParcelable("matchDetail", match)
                    matchDetailDialog.arguments = bundle
                    matchDetailDialog.show(supportFragmentManager, "")
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The activity runs on the context returned by LocaleManager.wrapContext, so strings and
        // resources are looked up through that wrapped context.
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fixtures)
        // bindListeners runs first so the tabs and back button work at once. initData must assign
        // viewModel before its own loadDraw call. The observer is added last; LiveData still hands
        // it the latest value once the activity becomes active.
        bindListeners()
        initData()
        observeDraws()
    }

    private fun loadDraw(selectedDraw: TournamentName?) {
        val drawId = selectedDraw?.drawId
        // The network check runs first, even when no draw or id was passed. A null or empty drawId
        // stops the load, and the header label stays as it was.
        if (!AppUtils.isNetworkActiveWithMessage(this) || drawId.isNullOrEmpty() || selectedDraw == null) {
            return
        }

        findViewById<TextView>(R.id.tvSelectedDraw)?.text =
            AppUtils.getEventTypeName(this, selectedDraw.name)
        viewModel.loadDrawDetail(drawId)
    }

    private fun initData() {
        draws = DataDraws()
        progressHelper = LoadingDialog(this)
        viewModel = ViewModelProviders.of(this)[DrawsViewModel::class.java]
        if (intent != null && intent.hasExtra("drawsId")) {
            tournamentNames = intent.getParcelableArrayListExtra("drawsId")
            // An explicit "draws" extra takes precedence over the first spinner entry; without
            // "drawsId" nothing loads at start.
            if (intent.hasExtra("draws")) {
                loadDraw(intent.getParcelableExtra("draws"))
            } else if (tournamentNames != null && tournamentNames?.isNotEmpty() == true) {
                loadDraw(tournamentNames?.get(0))
            }
        }

        val arrayAdapter = DrawsSpinnerAdapter(tournamentNames, this)
        findViewById<Spinner>(R.id.spinnerTeams).adapter = arrayAdapter
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvSelectedDraw)?.setOnClickListener {
            // The label acts as the visible face of the spinner, so tapping it opens the dropdown.
            findViewById<Spinner>(R.id.spinnerTeams)?.performClick()
        }

        findViewById<TextView>(R.id.tvLeftTab)?.setOnClickListener {
            // The tabs switch between the two fixtures already held in draws without another
            // request; a tab does nothing while its fixture is null.
            draws?.draws?.let { showFixture(it, true) }
        }

        findViewById<TextView>(R.id.tvRightTab)?.setOnClickListener {
            draws?.draws1?.let { showFixture(it, false) }
        }
    }

    private fun observeDraws() {
        viewModel.drawDetailLiveData.observe(this) { resource ->
            if (resource == null) {
                return@observe
            }

            when (resource.status) {
                Status.SUCCESS -> {
                    progressHelper?.setLoading(false)
                    // Clearing first means a response without stages leaves no stale entries for
                    // the click listener to index into.
                    stages.clear()
                    draws = resource.data
                    // A successful load always shows the left (draws) fixture first, whichever tab
                    // was active before.
                    val selectedDraw = draws?.draws
                    if (selectedDraw?.stages.isNullOrEmpty().not()) {
                        stages.addAll(selectedDraw?.stages!!)
                    }
                    renderFixture(selectedDraw)
                }

                Status.LOADING -> progressHelper?.setLoading(true)
                Status.ERROR -> {
                    progressHelper?.setLoading(false)
                    // The error message appears as a snackbar anchored on rlMain, after the
                    // loading dialog is dismissed.
                    AppUtils.showErrorSnackbar(findViewById(R.id.rlMain), resource.error)
                }

                else -> Unit
            }
        }
    }

    private fun renderFixture(selectedDraw: DataDrawsFixture?) {
        val drawSize = selectedDraw?.size
        bindFixtureHeader(selectedDraw)

        // Without stages only the header is updated and the bracket views keep their earlier
        // contents.
        val drawStages = selectedDraw?.stages.takeIf { it.isNullOrEmpty().not() } ?: return
        // Team labels (tvTeamN) and match cards (rlMatchN) are numbered separately from 1 and run
        // on across stages. For example, a first stage of 2 matches fills tvTeam1..tvTeam4 and
        // rlMatch1..rlMatch2.
        var matchTeamIndex = 1
        // With a non-64 draw of stages sized 2 and 1, stage 0 tags rlMatch1 "0 0" and rlMatch2 "0
        // 1", and the last stage fills the winner rows and tags llTop "1 0".
        var matchCardIndex = 1

        for (stageIndex in drawStages.indices) {
            val totalMatches = drawStages[stageIndex].matches?.size ?: 0
            for (matchIndex in 0 until totalMatches) {
                // Every stage except the last fills bracket slots; the last stage is treated as
                // the final and fills the winner and runner-up rows.
                if (stageIndex != drawStages.size - 1) {
                    val team1Players = drawStages[stageIndex].matches?.get(matchIndex)?.team1Players
                    val team2Players = drawStages[stageIndex].matches?.get(matchIndex)?.team2Players

                    // In a 64 draw with more than two stages, the stage just before the final goes
                    // to the bottom semi-final block instead of tvTeam slots. Its matches do not
                    // advance matchTeamIndex, but they still take an rlMatch card. Each match in
                    // that stage overwrites the same two labels and tag.
                    if (drawSize == "64" && drawStages.size > 2 && stageIndex == drawStages.size - 2) {
                        findViewById<TextView>(R.id.tvBottomSemiFinalTeam1)?.text = formatTeamNames(team1Players)
                        findViewById<TextView>(R.id.tvBottomSemiFinalTeam2)?.text = formatTeamNames(team2Players)
                        findViewById<LinearLayout>(R.id.llBottomSemiFinal)?.tag = "$stageIndex $matchIndex"
                    } else {
                        // Each side has its tvTeam slot on the match's card; an empty side leaves
                        // its slot blank.
                        (findViewById<TextView>(
                            resources.getIdentifier("tvTeam$matchTeamIndex", "id", packageName),
                        ) ?: TextView(this)).apply {
                            // When the layout has no view with that generated id, the text goes to
                            // a new detached TextView and is never shown.
                            text = formatTeamNames(team1Players)
                        }
                        matchTeamIndex++

                        (findViewById<TextView>(
                            resources.getIdentifier("tvTeam$matchTeamIndex", "id", packageName),
                        ) ?: TextView(this)).apply {
                            text = formatTeamNames(team2Players)
                        }
                        matchTeamIndex++
                    }

                    (findViewById<RelativeLayout>(
                        resources.getIdentifier("rlMatch$matchCardIndex", "id", packageName),
                    ) ?: RelativeLayout(this)).apply {
                        // This tag is what matchClickListener splits into stage and match index.
                        tag = "$stageIndex $matchIndex"
                    }
                    matchCardIndex++
                } else {
                    // Only "team_2" puts team 2 in the winner row; any other value, null or empty
                    // included, puts team 1 there.
                    if (drawStages[stageIndex].matches?.get(matchIndex)?.winner == "team_2") {
                        findViewById<TextView>(R.id.tvRunnerUp)?.text =
                            formatTeamNames(drawStages[stageIndex].matches?.get(matchIndex)?.team1Players)
                        findViewById<TextView>(R.id.tvWinner)?.text =
                            formatTeamNames(drawStages[stageIndex].matches?.get(matchIndex)?.team2Players)
                    } else {
                        findViewById<TextView>(R.id.tvWinner)?.text =
                            formatTeamNames(drawStages[stageIndex].matches?.get(matchIndex)?.team1Players)
                        findViewById<TextView>(R.id.tvRunnerUp)?.text =
                            formatTeamNames(drawStages[stageIndex].matches?.get(matchIndex)?.team2Players)
                    }

                    // An empty winner hides both final result rows; any other value shows them.
                    if (drawStages[stageIndex].matches?.get(matchIndex)?.winner == "") {
                        findViewById<RelativeLayout>(R.id.rlFinalResult1)?.let { AppUtils.hideView(it) }
                        findViewById<RelativeLayout>(R.id.rlFinalResult2)?.let { AppUtils.hideView(it) }
                    } else {
                        findViewById<RelativeLayout>(R.id.rlFinalResult1)?.let { AppUtils.showView(it) }
                        findViewById<RelativeLayout>(R.id.rlFinalResult2)?.let { AppUtils.showView(it) }
                    }
                    // The top block opens the final; when the last stage has several matches, the
                    // last one's tag is the one kept.
                    findViewById<LinearLayout>(R.id.llTop).tag = "$stageIndex $matchIndex"
                }
            }
        }
    }

    private fun showFixture(selectedDraw: DataDrawsFixture?, isLeftSelected: Boolean) {
        // Stages are rebuilt before rendering so the tags renderFixture writes point into this
        // same list.
        stages.clear()
        if (selectedDraw?.stages.isNullOrEmpty().not()) {
            stages.addAll(selectedDraw?.stages!!)
        }
        renderFixture(selectedDraw)

        // Tab colours are set after renderFixture because bindFixtureHeader selects the left tab
        // for 64 draws, and that would override right-tab styling applied earlier.
        if (isLeftSelected) {
            selectLeftTab()
        } else {
            findViewById<TextView>(R.id.tvRightTab)?.setTextColor(
                ContextCompat.getColor(this, R.color.green_ff_60),
            )
            findViewById<TextView>(R.id.tvLeftTab)?.setTextColor(
                ContextCompat.getColor(this, R.color.textGrey81),
            )
            findViewById<TextView>(R.id.tvLeftTab)?.setBackgroundResource(
                R.drawable.background_grey_2dp,
            )
            findViewById<TextView>(R.id.tvRightTab)?.setBackgroundResource(
                R.drawable.background_green_2dp,
            )
        }
    }

    /**
     * A side without players (null or empty) shows nothing. One player shows the full name.
     * Otherwise only the first two players are used, each cut to 10 characters, so
     * "Christopher Lee" and "Ann" become "Christophe / Ann".
     */
    private fun formatTeamNames(players: ArrayList<TeamPlayersItem>?): String {
        return when {
            players.isNullOrEmpty() -> ""

            players.size == 1 -> {
                players[0].translations?.name ?: ""
            }

            else -> {
                val firstPlayerName = players[0].translations?.name ?: ""
                // coerceAtMost keeps the cut within the name, so "Ann" stays whole as substring(0,
                // 3).
                val firstPlayerLabel = firstPlayerName.substring(0, firstPlayerName.length.coerceAtMost(10))
                val secondPlayerName = players[1].translations?.name ?: ""
                val secondPlayerLabel = secondPlayerName.substring(0, secondPlayerName.length.coerceAtMost(10))
                "$firstPlayerLabel / $secondPlayerLabel"
            }
        }
    }

    private fun bindFixtureHeader(selectedDraw: DataDrawsFixture?) {
        findViewById<TextView>(R.id.tvDrawSize)?.text =
            "${getString(R.string.draws_size)} ${selectedDraw?.size}"

        // A "64" draw shows both tabs, the large-draw views, the bottom semi-final block and the
        // quater_final title. Every other size hides the tabs with INVISIBLE, keeping their space,
        // resets the left tab to grey and shows the small-draw layout with the semi_final title.
        if (selectedDraw?.size == "64") {
            selectLeftTab()
            findViewById<TextView>(R.id.tvLeftTab)?.let { AppUtils.showView(it) }
            findViewById<View>(R.id.viewSmallDraw)?.visibility = View.GONE
            findViewById<View>(R.id.viewLargeDraw)?.let { AppUtils.showView(it) }
            findViewById<TextView>(R.id.tvRightTab)?.let { AppUtils.showView(it) }
            findViewById<LinearLayout>(R.id.llSmallDraw)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottomSemiFinal)?.let { AppUtils.showView(it) }
            findViewById<TextView>(R.id.tvLargeDraw)?.let { AppUtils.showView(it) }
            findViewById<TextView>(R.id.tvStageTitle)?.text = getString(R.string.quater_final)
        } else {
            findViewById<View>(R.id.viewLargeDraw)?.visibility = View.GONE
            findViewById<View>(R.id.viewSmallDraw)?.let { AppUtils.showView(it) }
            findViewById<TextView>(R.id.tvLeftTab)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLeftTab)?.setBackgroundResource(
                R.drawable.background_grey_2dp,
            )
            findViewById<TextView>(R.id.tvLeftTab)?.setTextColor(
                ContextCompat.getColor(this, R.color.textGrey81),
            )
            findViewById<TextView>(R.id.tvRightTab)?.visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.llSmallDraw)?.let { AppUtils.showView(it) }
            findViewById<TextView>(R.id.tvStageTitle)?.text = getString(R.string.semi_final)
            findViewById<LinearLayout>(R.id.llBottomSemiFinal)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvLargeDraw)?.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvTournament).text =
            selectedDraw?.tournamentName?.fullTournamentName ?: ""
        // The top block and the bottom semi-final share the one click listener with the match
        // cards.
        findViewById<LinearLayout>(R.id.llTop).setOnClickListener(matchClickListener)
        findViewById<LinearLayout>(R.id.llBottomSemiFinal)?.setOnClickListener(matchClickListener)

        if (selectedDraw?.size == "32" || selectedDraw?.size == "64") {
            val drawSize = selectedDraw?.size?.toInt() ?: 0
            for (index in 1..drawSize - 2) {
                (findViewById<RelativeLayout>(
                    resources.getIdentifier("rlMatch$index", "id", packageName),
                ) ?: RelativeLayout(this)).apply {
                    setOnClickListener(matchClickListener)
                }
            }
        }
    }

    private fun selectLeftTab() {
        // Left tab green, right tab grey; showFixture applies the reverse for the right tab.
        findViewById<TextView>(R.id.tvLeftTab)?.setTextColor(
            ContextCompat.getColor(this, R.color.green_ff_60),
        )
        findViewById<TextView>(R.id.tvRightTab)?.setTextColor(
            ContextCompat.getColor(this, R.color.textGrey81),
        )
        findViewById<TextView>(R.id.tvLeftTab)?.setBackgroundResource(
            R.drawable.background_green_2dp,
        )
        findViewById<TextView>(R.id.tvRightTab)?.setBackgroundResource(
            R.drawable.background_grey_2dp,
        )
    }

    override fun onTournamentSelected(selectedDraw: TournamentName?) {
        // Every spinner choice goes through the same network and drawId checks as the initial
        // load.
        loadDraw(selectedDraw)
    }
}
