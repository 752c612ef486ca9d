/*
 * Supplies leaderboard rows to a ListView from a ScoreResult list that the dialog owns and
 * changes. The adapter keeps only a reference and relies on the caller's notifyDataSetChanged.
 * Each row shows place, nick and formatted score. A row whose position and score both equal the
 * stored user score gets "(YOU)" and the highlight backgrounds. Rows are recycled through a Holder
 * kept in the view tag, and setData must run before the list asks for the count.
 */
package com.galtalix.libserver.leadersboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LeadersAdapter extends BaseAdapter
{
    /**
     * The pattern separates each group of three digits with the default locale's grouping
     * separator, so 1234567 becomes "1,234,567" where that separator is a comma. With at least one
     * integer digit, 0 prints as "0".
     */
    static final String PATTERN = ",###";

    private ArrayList<AFServerLib.ScoreResult> leaders;
    private AFServerLib.ScoreResult userScore = null;
    private LayoutInflater inflater;
    private final AFLeadersboardDialog.LeadersBoardStyle boardStyle;
    private DecimalFormat formatter;

    public LeadersAdapter(LayoutInflater inflater, AFLeadersboardDialog.LeadersBoardStyle boardStyle)
    {
        this.inflater = inflater;
        this.boardStyle = boardStyle;

        this.formatter = new DecimalFormat(PATTERN);
        this.formatter.setDecimalSeparatorAlwaysShown(false);
        this.formatter.setMinimumIntegerDigits(1);
    }

    /**
     * The new score only shows when rows are next bound; null removes the highlight.
     */
    public void setUserScore(AFServerLib.ScoreResult score)
    {
        userScore = score;
    }

    public void setData(ArrayList<AFServerLib.ScoreResult> leaders)
    {
        this.leaders = leaders;
    }

    public int getCount()
    {
        return leaders.size();
    }

    public Object getItem(int position)
    {
        return leaders.get(position);
    }

    /**
     * The id is simply the position passed in.
     */
    public long getItemId(int id)
    {
        return id;
    }

    public View getView(int position, View row, ViewGroup parent)
    {
        Holder holder;
        // A fresh row is inflated once and its child views are cached in a Holder on the tag, so
        // recycled rows skip findViewById.
        if (row == null)
        {
            holder = new Holder();

            switch (boardStyle)
            {
                case Blue:
                    // Blue rows use the alternate item layout when AFServerLib's device check is
                    // true.
                    row = inflater.inflate(AFServerLib.isKindleFireHD() ? R.layout.af_leadersboard_item_kfhd : R.layout.af_leadersboard_item, null, false);
                    break;
                case Green:
                    row = inflater.inflate(R.layout.af_leadersboard_item_green, null, false);
                    break;
            }

            holder.placeFrame = (FrameLayout)(row.findViewById(R.id.af_leadersboard_item_fr_place));
            holder.placeLabel = (TextView)(row.findViewById(R.id.af_leadersboard_item_txt_place));
            holder.nameFrame = (FrameLayout)(row.findViewById(R.id.af_leadersboard_item_fr_name));
            holder.nameLabel = (TextView)(row.findViewById(R.id.af_leadersboard_item_txt_name));
            holder.scoreLabel = (TextView)(row.findViewById(R.id.af_leadersboard_item_txt_score));

            row.setTag(holder);
        }
        else
        {
            holder = (Holder)row.getTag();
        }

        boolean userField = false;

        AFServerLib.ScoreResult score = leaders.get(position);
        // The match is by value: both position and score must be equal, so another entry with the
        // same position but a different score is not marked.
        if (userScore != null)
            userField = score.position == userScore.position && score.score == userScore.score;

        // Each branch sets all three texts and both backgrounds, so a recycled row never keeps
        // another player's "(YOU)" label or highlight.
        if (userField)
        {
            holder.placeLabel.setText(Integer.toString(score.position));
            holder.nameLabel.setText(score.nick + " (YOU)");
            holder.scoreLabel.setText(formatter.format(score.score));

            switch (boardStyle)
            {
                case Blue:
                    holder.placeFrame.setBackgroundResource(R.drawable.leaderboard_11_1);
                    holder.nameFrame.setBackgroundResource(R.drawable.leaderboard_11_2);
                    break;
                case Green:
                    holder.placeFrame.setBackgroundResource(R.drawable.leaderboard_9_1);
                    holder.nameFrame.setBackgroundResource(R.drawable.leaderboard_9_2);
                    break;
            }
        }
        else
        {
            holder.placeLabel.setText(Integer.toString(score.position));
            holder.nameLabel.setText(score.nick);
            holder.scoreLabel.setText(formatter.format(score.score));

            switch (boardStyle)
            {
                case Blue:
                    holder.placeFrame.setBackgroundResource(R.drawable.leaderboard_10_1);
                    holder.nameFrame.setBackgroundResource(R.drawable.leaderboard_10_2);
                    break;
                case Green:
                    holder.placeFrame.setBackgroundResource(R.drawable.leaderboard_8_1);
                    holder.nameFrame.setBackgroundResource(R.drawable.leaderboard_8_2);
                    break;
            }
        }

        return row;
    }

    class Holder
    {
        FrameLayout placeFrame;
        TextView placeLabel;
        FrameLayout nameFrame;
        TextView nameLabel;
        TextView scoreLabel;
    }
}
