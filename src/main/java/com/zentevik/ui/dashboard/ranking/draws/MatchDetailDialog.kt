/*
 * Shows one match from a draw in a small dialog: the players of each team with their country
 * flags, which side won, and the score of up to three sets. The MatchesItem arrives as a
 * parcelable argument under the key "matchDetail"; onViewCreated reads it and calls bindMatchData,
 * which calls bindTeamPlayers for each team and the two colour helpers. Every binding step finds
 * its views through requireView, so binding can only run after onCreateView has returned the
 * inflated layout. onCreateView removes the dialog title and onActivityCreated sizes the window.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zentevik.R
import com.zentevik.network.model.drawsFixture.MatchesItem
import com.zentevik.network.model.drawsFixture.TeamPlayersItem
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

class MatchDetailDialog : DialogFragment() {

    /**
     * Filled only from the "matchDetail" argument in onViewCreated.
     */
    private var matchDetail: MatchesItem? = null

    private fun bindMatchData() {

        // Null or empty player lists are skipped, because bindTeamPlayers reads index 0 without
        // checking.
        matchDetail?.team1Players?.let {
            if (it.isNotEmpty()) bindTeamPlayers(it, 1)
        }
        matchDetail?.team2Players?.let {
            if (it.isNotEmpty()) bindTeamPlayers(it, 2)
        }

        // Only the exact value "team_2" marks team 2 as the winner; any other value, null
        // included, highlights team 1 and dims team 2.
        if (matchDetail?.winner == "team_2") {
            highlightTextView(requireView().findViewById(R.id.tvTeam2))
            highlightTextView(requireView().findViewById(R.id.tvTeam2Doubles))

            dimTextView(requireView().findViewById(R.id.tvTeam1))
            dimTextView(requireView().findViewById(R.id.tvTeam1Doubles))

        } else {
            highlightTextView(requireView().findViewById(R.id.tvTeam1))
            highlightTextView(requireView().findViewById(R.id.tvTeam1Doubles))

            dimTextView(requireView().findViewById(R.id.tvTeam2))
            dimTextView(requireView().findViewById(R.id.tvTeam2Doubles))
        }

        // An empty winner string overrides the choice above and dims both teams; a null winner
        // does not enter this branch, so team 1 stays highlighted.
        if (matchDetail?.winner?.isEmpty() == true) {
            dimTextView(requireView().findViewById(R.id.tvTeam1))
            dimTextView(requireView().findViewById(R.id.tvTeam1Doubles))

            dimTextView(requireView().findViewById(R.id.tvTeam2))
            dimTextView(requireView().findViewById(R.id.tvTeam2Doubles))
        }

        // Sets are separated by spaces, and each set holds the two teams' games joined by a dash.
        // Example: "6-4 3-6 7-5" gives three sets, and set 2 shows 3 for team 1 and 6 for team 2.
        val scores = matchDetail?.score?.split(" ")


        val scoreCount = scores?.size ?: 0
        // Only indexes 0 to 2 have views, so a fourth set is ignored; a set without a dash leaves
        // that set's default text in place.
        for (j in 0 until scoreCount) {

            val score = scores?.get(j)?.split("-")

            when (j) {
                0 -> {
                    if ((score?.size ?: 0) > 1) {
                        requireView().findViewById<TextView>(R.id.tvTeam1Score1)?.text = score?.get(0)
                        requireView().findViewById<TextView>(R.id.tvTeam2Score1)?.text = score?.get(1)
                    }
                }

                1 -> {
                    if ((score?.size ?: 0) > 1) {
                        requireView().findViewById<TextView>(R.id.tvTeam1Score2)?.text = score?.get(0)
                        requireView().findViewById<TextView>(R.id.tvTeam2Score2)?.text = score?.get(1)
                    }
                }

                2 -> {
                    if ((score?.size ?: 0) > 1) {
                        requireView().findViewById<TextView>(R.id.tvTeam1Score3)?.text = score?.get(0)
                        requireView().findViewById<TextView>(R.id.tvTeam2Score3)?.text = score?.get(1)
                    }
                }
            }
        }

        // Hide the third set when fewer than three sets were played
        val scoreSet = scores?.size ?: 0
        // The count includes sets that were skipped for lacking a dash, and a null score gives 0,
        // so the third column is hidden.
        if (scoreSet < 3) {
            requireView().findViewById<TextView>(R.id.tvTeam1Score3)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.viewSet3DividerTop)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.viewSet3DividerBottom)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTeam2Score3)?.visibility = View.GONE
        }

    }

    /**
     * teamId 1 binds the team 1 views and the country1 flag, and any other value binds team 2. The
     * list must hold at least one player. One player hides the doubles row; two or more show it
     * with the second player, and any further players are not shown.
     */
    private fun bindTeamPlayers(teamPlayList: ArrayList<TeamPlayersItem>, teamId: Int) {
        if (teamId == 1) {
            requireView().findViewById<TextView>(R.id.tvTeam1)?.let {
                val topPlayerName = teamPlayList[0].translations?.name ?: ""
                it.text = topPlayerName
            }

            // Both players of a team get the same flag, because the image comes from the match's
            // country, not from the player.
            Glide.with(this)
                .load(matchDetail?.country1?.countryImage?.thumbnail)
                .into(requireView().findViewById<RoundedImageView>(R.id.ivTeam1))

            if (teamPlayList.size == 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlTeam1Doubles)?.visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlTeam1Doubles)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tvTeam1Doubles)?.let {
                    val bottomPlayerName = teamPlayList[1].translations?.name ?: ""
                    it.text = bottomPlayerName
                }

                Glide.with(this)
                    .load(matchDetail?.country1?.countryImage?.thumbnail)
                    .into(requireView().findViewById<RoundedImageView>(R.id.ivTeam1Doubles))
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTeam2)?.let {
                val topPlayerName = teamPlayList[0].translations?.name ?: ""
                it.text = topPlayerName
            }

            Glide.with(this)
                .load(matchDetail?.country2?.countryImage?.thumbnail)
                .into(requireView().findViewById<RoundedImageView>(R.id.ivTeam2))

            if (teamPlayList.size == 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlTeam2Doubles)?.visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlTeam2Doubles)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tvTeam2Doubles)?.let {
                    val bottomPlayerName = teamPlayList[1].translations?.name ?: ""
                    it.text = bottomPlayerName
                }

                Glide.with(this)
                    .load(matchDetail?.country2?.countryImage?.thumbnail)
                    .into(requireView().findViewById<RoundedImageView>(R.id.ivTeam2Doubles))
            }
        }
    }

    /**
     * Grey marks the losing side, or both sides when the winner is empty.
     */
    private fun dimTextView(view: TextView) {
        view.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.textGrey
            )
        )
    }

    /**
     * Orange marks the winning side.
     */
    private fun highlightTextView(view: TextView) {
        view.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.textOrange
            )
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tapping outside the dialog dismisses it.
        dialog?.setCanceledOnTouchOutside(true)
        // The window gets 60% of the screen width and its height follows the content; for example,
        // a screen 1080 px wide gives a dialog 648 px wide.
        val width = (resources.displayMetrics.widthPixels * 0.6).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before the dialog's content is set, so the title is
        // removed here, ahead of the layout being attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_match_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the argument the layout keeps its default texts and colours.
        if (arguments != null && arguments?.containsKey("matchDetail") == true) {
            matchDetail = arguments?.getParcelable("matchDetail")
            bindMatchData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
