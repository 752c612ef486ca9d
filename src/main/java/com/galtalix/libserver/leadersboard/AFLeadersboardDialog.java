/*
 * Shows a paged leaderboard for one score mode and a chosen date range. Picking a range highlights
 * its tab, clears the list and asks AFServerLib for the user's own score and the group total. That
 * reply caps the total, fills the header and user frame, and then requests the first page. Each
 * page reply, including those from the footer's load-more tap, appends to the leaders list shared
 * with the adapter. currentLastInPage and totalLeadersInGroup pick the next span and decide
 * whether load-more stays visible. Pages are requested only after the user-score reply has set the
 * total.
 */
package com.galtalix.libserver.leadersboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtalix.common_utils.BaseDialog;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AFLeadersboardDialog extends BaseDialog implements View.OnClickListener
{
    // Values
    private static final int PAGE_SIZE = 5;
    /**
     * Caps the total used for paging and the header text. A reported total of 2500 pages only up
     * to 1000.
     */
    private static final int MAX_PLAYERS = 1000;

    public enum LeadersBoardStyle
    {
        Green, Blue
    }

    /**
     * Capped total from the last user-score reply, followed by the end index of the last loaded
     * page. resetValues sets both to 0, so a new range starts paging from the top.
     */
    private int totalLeadersInGroup = 0;
    private int currentLastInPage = 0;
    /**
     * The range whose data is shown. It starts as null and is reset to null on a load error.
     */
    private AFServerLib.DateRange dateRange = null;
    private AFServerLib.ScoreMode scoreMode = null;
    private AFServerLib.ScoreResult userScore = null;
    /**
     * This list object is handed to the adapter once and is only cleared and appended afterwards,
     * so the adapter always reads the same instance.
     */
    private ArrayList<AFServerLib.ScoreResult> leaders = null;

    // Controls
    private TextView headPlayersCount = null;
    private LinearLayout userFrame = null;
    private LinearLayout loadMoreFrame = null;
    private LinearLayout loadMoreProgress = null;
    private TextView userFramePlaceText = null;
    private TextView userFrameScoreText = null;
    private TextView userFrameNameText = null;
    private ProgressBar mainProgress = null;
    private TextView connectionWarning = null;

    private TextView textToday = null;
    private TextView textThisWeek = null;
    private TextView textAllTime = null;

    // Variables
    private LeadersAdapter adapter;
    private ListView mainList;

    public AFLeadersboardDialog(Context context, LeadersBoardStyle boardStyle, AFServerLib.ScoreMode mode)
    {
        // getLayoutId is static because it runs inside the super call, before any instance method
        // can be used.
        super(context, AFLeadersboardDialog.getLayoutId());
        // The blue style is always used, whatever style is passed in
        LeadersBoardStyle style = LeadersBoardStyle.Blue;
        scoreMode = mode;
        setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();

        findViewById(R.id.leadersboard_btn_close).setOnClickListener(this);

        leaders = new ArrayList<AFServerLib.ScoreResult>();
        adapter = new LeadersAdapter(inflater, style);
        adapter.setData(leaders);

        View head = null;
        View foot = null;

        switch (style)
        {
            case Blue:
                head = inflater.inflate(R.layout.af_leadersboard_head, null, false);
                foot = inflater.inflate(R.layout.af_leadersboard_foot, null, false);
                break;
            case Green:
                head = inflater.inflate(R.layout.af_leadersboard_head_green, null, false);
                foot = inflater.inflate(R.layout.af_leadersboard_foot_green, null, false);
                break;
        }

        // head and foot are always assigned here, since style is fixed above.
        headPlayersCount = (TextView)head.findViewById(R.id.af_leadersboard_head_txt_title);

        loadMoreFrame = (LinearLayout)foot.findViewById(R.id.af_leadersboard_foot_fr_loadmore);
        loadMoreFrame.setOnClickListener(this);
        // The load-more footer and both progress indicators start hidden; the request callbacks
        // show and hide them.
        loadMoreFrame.setVisibility(View.GONE);

        loadMoreProgress = (LinearLayout)foot.findViewById(R.id.af_leadersboard_foot_fr_progress);
        loadMoreProgress.setVisibility(View.GONE);
        mainProgress = (ProgressBar)findViewById(R.id.af_leadersboard_pb_main);
        mainProgress.setVisibility(View.GONE);
        connectionWarning = (TextView) findViewById(R.id.af_leadersboard_txt_inet_warning);
        connectionWarning.setVisibility(View.GONE);

        mainList = (ListView)findViewById(R.id.af_leadersboard_main_list);
        mainList.setCacheColorHint(0);
        // Header and footer are added as non-selectable rows before setAdapter. Transcript mode
        // then scrolls to the bottom when a page is appended, which brings the new rows into view.
        mainList.addHeaderView(head, null, false);
        mainList.addFooterView(foot, null, false);
        mainList.setAdapter(adapter);
        mainList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        textToday = (TextView) findViewById(R.id.leadersboard_radio_today);
        textThisWeek = (TextView) findViewById(R.id.leadersboard_radio_week);
        textAllTime = (TextView) findViewById(R.id.leadersboard_radio_alltime);

        textToday.setOnClickListener(this);
        textThisWeek.setOnClickListener(this);
        textAllTime.setOnClickListener(this);
        // Opens on today's range: this highlights the Today tab and starts the first request.
        this.loadingUserData(AFServerLib.DateRange.Today);

        userFrame = (LinearLayout) findViewById(R.id.af_leadersboard_fr_userscore);
        userFrame.setVisibility(View.GONE);
        userFramePlaceText = (TextView) findViewById(R.id.af_leadersboard_txt_userplace);
        userFrameScoreText = (TextView) findViewById(R.id.af_leadersboard_txt_userscore);
        userFrameNameText = (TextView) findViewById(R.id.af_leadersboard_txt_username);
    }

    /**
     * The refresh notice shows each time the dialog starts, not only when it is created.
     */
    protected void onStart()
    {
        super.onStart();
        Toast.makeText(getContext(), "Leaderboard score gets updated every 30 min.", Toast.LENGTH_SHORT).show();
    }

    public void onClick(View view)
    {
        if (view.getId() == R.id.af_leadersboard_foot_fr_loadmore)
        {
            loadPage();
        }
        else if (view.getId() == R.id.leadersboard_btn_close)
        {
            dismiss();
        }
        else if (view.getId() == R.id.leadersboard_radio_today)
        {
            loadingUserData(AFServerLib.DateRange.Today);
        }
        else if (view.getId() == R.id.leadersboard_radio_week)
        {
            loadingUserData(AFServerLib.DateRange.ThisWeek);
        }
        else if (view.getId() == R.id.leadersboard_radio_alltime)
        {
            loadingUserData(AFServerLib.DateRange.AllTime);
        }
    }

    private void loadPage()
    {
        loadMoreFrame.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.VISIBLE);

        // The next span starts after the last loaded index and is clamped to the total. With 12
        // leaders and currentLastInPage 5, this asks for 6 to 11; the next tap asks for 12 to 12.
        int to = (((currentLastInPage + 1 + AFLeadersboardDialog.PAGE_SIZE) > totalLeadersInGroup)
            ? totalLeadersInGroup : currentLastInPage + 1 + AFLeadersboardDialog.PAGE_SIZE);
        loadPageData(currentLastInPage + 1, to, dateRange);
    }

    /**
     * Highlights the chosen range tab. Data reloads only when the range differs from the current
     * one, so tapping the active tab does nothing unless its load failed. dateRange is set before
     * the request so later pages use the same range.
     */
    private void loadingUserData(AFServerLib.DateRange loadDateRange)
    {
        if (loadDateRange == AFServerLib.DateRange.Today)
        {
            textToday.setTextColor(0xfffffff0);
            textThisWeek.setTextColor(0xffa0a0a0);
            textAllTime.setTextColor(0xffa0a0a0);
        }
        else if (loadDateRange == AFServerLib.DateRange.ThisWeek)
        {
            textToday.setTextColor(0xffa0a0a0);
            textThisWeek.setTextColor(0xfffffff0);
            textAllTime.setTextColor(0xffa0a0a0);
        }
        else if (loadDateRange == AFServerLib.DateRange.AllTime)
        {
            textToday.setTextColor(0xffa0a0a0);
            textThisWeek.setTextColor(0xffa0a0a0);
            textAllTime.setTextColor(0xfffffff0);
        }

        // equals on an enum value returns false for null, so a null dateRange always counts as a
        // change and forces a load.
        if (false == loadDateRange.equals(dateRange)) {
            setButtonEnable(false);

            mainProgress.setVisibility(View.VISIBLE);

            dateRange = loadDateRange;
            // resetValues empties the shared list and clears the highlighted user score before any
            // new rows arrive.
            resetValues();

            // The user-score request is sent and then its listener is set. The reply carries the
            // user's ScoreResult and the group total.
            AFServerLib.getInstance().getScoreByUser(loadDateRange, scoreMode);
            AFServerLib.getInstance().setScoreByUserListener(new AFServerLib.ReceiveScoreByUserListener() {
                public void onScoreByUser(AFServerLib.ResultCode resultCode, AFServerLib.ScoreResult score, int total) {
                    // On a network or server error, the list is replaced by the warning text and
                    // the spinner stops.
                    if ((resultCode == AFServerLib.ResultCode.NetworkError) || (resultCode == AFServerLib.ResultCode.ServerError)) {
                        mainList.setVisibility(View.GONE);
                        connectionWarning.setVisibility(View.VISIBLE);
                        mainProgress.setVisibility(View.GONE);
                        // tapping the same range again loads it again
                        dateRange = null;
                    }

                    if (resultCode == AFServerLib.ResultCode.OK) {
                        mainList.setVisibility(View.VISIBLE);
                        connectionWarning.setVisibility(View.GONE);

                        userScore = score;
                        setUserScore(userScore);

                        adapter.setUserScore(userScore);

                        // Example: a total of 2500 gives totalLeadersInGroup 1000 and the header
                        // ">1000 Players ". A total of 37 gives " 37 Players " and a first request
                        // for 0 to 5, while a total of 3 requests 0 to 3.
                        totalLeadersInGroup = (total > AFLeadersboardDialog.MAX_PLAYERS)
                                ? AFLeadersboardDialog.MAX_PLAYERS : total;
                        StringBuilder countText = new StringBuilder();
                        if (total > AFLeadersboardDialog.MAX_PLAYERS) {
                            countText.append(">" + AFLeadersboardDialog.MAX_PLAYERS + " Players ");
                        } else {
                            countText.append(" " + Integer.toString(totalLeadersInGroup) + " Players ");
                        }
                        headPlayersCount.setText(countText);

                        int to = (totalLeadersInGroup > AFLeadersboardDialog.PAGE_SIZE)
                                ? PAGE_SIZE : totalLeadersInGroup;
                        loadPageData(0, to, loadDateRange);
                    }
                }
            });
        }
    }

    /**
     * The request reads the dateRange field, not the loadDateRange parameter. The listener
     * captures to, so a successful reply sets currentLastInPage to the requested end. Load-more is
     * shown only while that end is below the total.
     */
    private void loadPageData(final int from, final int to, AFServerLib.DateRange loadDateRange)
    {
        setButtonEnable(false);

        AFServerLib.getInstance().getGroupScore(from, to, dateRange, scoreMode);
        AFServerLib.getInstance().setScoreByGroupListener(new AFServerLib.ReceiveScoreByGroupListener() {
            public void onScoreByGroup(AFServerLib.ResultCode resultCode, List<AFServerLib.ScoreResult> scoreList) {
                if (resultCode == AFServerLib.ResultCode.OK) {
                    currentLastInPage = to;

                    mainProgress.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);

                    if (to < totalLeadersInGroup)
                        loadMoreFrame.setVisibility(View.VISIBLE);
                    else
                        loadMoreFrame.setVisibility(View.GONE);

                    for (AFServerLib.ScoreResult scoreResult : scoreList)
                        leaders.add(scoreResult);

                    adapter.notifyDataSetChanged();
                } else {
                    mainProgress.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreFrame.setVisibility(View.VISIBLE);
                }

                setButtonEnable(true);
            }
        });
    }

    /**
     * A null score hides the user frame. The place text shrinks as its digit count grows: up to
     * four digits gets size 25, five gets 20, six gets 17 and seven gets 15. Eight or more digits
     * keep the size set last, and position 123456 gets 17.
     */
    private void setUserScore(AFServerLib.ScoreResult userScore)
    {
        if (userScore == null)
        {
            userFrame.setVisibility(View.GONE);
        }
        else
        {
            userFrame.setVisibility(View.VISIBLE);
            
            userFrameNameText.setText(userScore.nick);
            String posScoreText = Integer.toString(userScore.position);
            if (posScoreText.length() <= 4)
                userFramePlaceText.setTextSize(25);
            else if (posScoreText.length() == 5)
                userFramePlaceText.setTextSize(20);
            else if (posScoreText.length() == 6)
                userFramePlaceText.setTextSize(17);
            else if (posScoreText.length() == 7)
                userFramePlaceText.setTextSize(15);
            userFramePlaceText.setText(posScoreText);
            // Formatting with the US locale groups digits with commas whatever the device locale,
            // so 1234567 shows as "1,234,567".
            userFrameScoreText.setText(NumberFormat.getNumberInstance(Locale.US).format(userScore.score));
        }
    }

    private void resetValues()
    {
        totalLeadersInGroup = 0;
        currentLastInPage = 0;
        leaders.clear();
        userScore = null;
        adapter.setUserScore(userScore);

        adapter.notifyDataSetChanged();
    }

    private void setButtonEnable(boolean set)
    {

    }

    /**
     * Returns the alternate dialog layout when AFServerLib's device check is true, and the default
     * layout otherwise.
     */
    private static int getLayoutId()
    {
        if (AFServerLib.isKindleFireHD())
        {
            return R.layout.af_leadersboard_dialog_kfhd;
        }
        else
        {
            return R.layout.af_leadersboard_dialog;
        }
    }
}
