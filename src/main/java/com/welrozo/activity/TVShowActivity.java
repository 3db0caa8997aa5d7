/*
 * Shows one channel's program guide as seven day tabs, from yesterday to five days ahead, with
 * today selected at start. onCreate takes a base date from the API's server time, or from the
 * device clock when that is empty. initViewTask then builds the tab labels and eight yyyyMMdd
 * bounds in sendParams, and afterwards starts programesbytimeTask for the selected tab. A tab
 * click clears mLists and requests the range sendParams[i] to sendParams[i+1]. Results are
 * appended to mLists, which the adapter draws below a header row and above a footer row.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 直播频道的节目单
 *
 * @fileName TVShowActivity.java
 * @packageName com.welrozo.activity
 */
public class TVShowActivity extends BaseActivity implements View.OnClickListener {
    private ListView tvshowListView;
    private List<Program> mLists = new ArrayList<Program>();
    /**
     * Day labels in "MM月dd日" form for offsets -1 to 6 from the base date. Index 0 is yesterday;
     * eight entries are built but only the first seven are shown.
     */
    private List<String> saveDates = new ArrayList<String>();
    /**
     * Weekday names with the same indexing as saveDates. Only indexes 3 to 6 reach the screen,
     * since the first three tabs get fixed labels.
     */
    private List<String> dayofWeeks = new ArrayList<String>();
    /**
     * Eight yyyyMMdd ints for offsets -1 to 6. Tab i queries sendParams[i] to sendParams[i+1], so
     * index 7 serves only as the end of the last tab's range.
     */
    private int[] sendParams = new int[8];
    /**
     * Selected tab, 0 to 6. It starts at 1 (today) to match setSelectBackground(1) in onCreate.
     */
    private int clickIndex = 1;
    private View moreView;
    /**
     * Page number starting at 1. The request offset is (page - 1) * count, so page 1 with count
     * 100 asks for rows 0 to 99.
     */
    private int page = 1;
    /**
     * Page size sent with every request. Since page stays 1, the offset sent is always 0.
     */
    private int count = 100;
    private tvshowAdatpter tvshowAdapter = new tvshowAdatpter();
    /**
     * Falls back to -1 when the launching intent has no "channelId" extra, and is passed to the
     * query as given.
     */
    private int channelId;
    private String channelName;
    private ProgressBar listLoadingProcess;
    private Dialog dialog;
    private Dialog dialoginit;
    private TextView noProgramnow;

    private TextView tvshowDay01;
    private TextView tvshowDay02;
    private TextView tvshowDay03;
    private TextView tvshowDay04;
    private TextView tvshowDay05;
    private TextView tvshowDay06;
    private TextView tvshowDay07;
    private TextView tvshowDate01;
    private TextView tvshowDate02;
    private TextView tvshowDate03;
    private TextView tvshowDate04;
    private TextView tvshowDate05;
    private TextView tvshowDate06;
    private TextView tvshowDate07;
    /**
     * Tab containers; leftClick holds them in tab order, so list index equals tab index.
     */
    View click01;
    View click02;
    View click03;
    View click04;
    View click05;
    View click06;
    View click07;
    List<View> leftClick = new ArrayList<View>();
    List<TextView> tvDateViews = new ArrayList<TextView>();
    private int tipToast = 0;
    private final int CLICKNULL = 100;
    private final int PUSHNULL = 101;
    private int nullStatus;
    /**
     * Base date as {year, month, day} strings. The month is 1-based, so each date helper subtracts
     * 1 before Calendar.set.
     */
    private String[] serverTimes = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tvshow);
        // Takes the first ten characters of the server time as "yyyy-MM-dd" and splits on '-'. The
        // fallback formats the device date with '/' to produce the same three parts.
        if (getBuloAPI().getServerTime() != null && !"".equals(getBuloAPI().getServerTime())) {
            serverTimes = getBuloAPI().getServerTime().substring(0, 10).split("-");
        } else {
            Calendar ctime = Calendar.getInstance();
            SimpleDateFormat fymd = new SimpleDateFormat("yyyy/MM/dd");
            Date date = ctime.getTime();
            String sDate = fymd.format(date);
            serverTimes[0] = sDate.split("/")[0];
            serverTimes[1] = sDate.split("/")[1];
            serverTimes[2] = sDate.split("/")[2];
        }
        channelId = getIntent().getIntExtra("channelId", -1);
        channelName = getIntent().getStringExtra("channelName");
        if (channelName != null) {
            setHeadTitle(channelName);
        }
        // initView must run first, because setSelectBackground and the task's setTextValue use the
        // views and lists it fills. initViewTask's onPostExecute runs on the main thread after
        // onCreate returns, so the list, footer and adapter set up below exist before any query
        // result arrives.
        initView();
        new initViewTask().execute();
        setSelectBackground(1);
        tvshowListView = (ListView) this.findViewById(R.id.tvshowlist);
        moreView = getLayoutInflater().inflate(R.layout.indexloadingitem, null);
        listLoadingProcess = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
        listLoadingProcess.setVisibility(View.GONE);
        View tvguideHeader = getLayoutInflater().inflate(R.layout.tvguideheader, null);
        noProgramnow = (TextView) tvguideHeader.findViewById(R.id.noprogramnow);
        noProgramnow.setVisibility(View.GONE);

        // The header occupies list position 0, which shifts every program by one; the click
        // listener subtracts 1 for that. The header and footer are added before setAdapter.
        tvshowListView.addHeaderView(tvguideHeader);
        tvshowListView.addFooterView(moreView);
        tvshowListView.setAdapter(tvshowAdapter);
        // Supplies 2 as the offset and the program count as the item count; the pull-refresh and
        // push-more callbacks do nothing here.
        tvshowListView.setOnScrollListener(new AbsPullPushScrollListener() {

            @Override
            public void onPullRefresh() {

            }

            @Override
            public void onPushMore() {

            }

            @Override
            public int getOffset() {

                return 2;
            }


            @Override
            public int getCount() {
                return mLists.size();
            }
        });

        tvshowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // position 0 is the header view, positions past the list are the footer
                if (arg2 != 0 && arg2 <= mLists.size()) {
                    // Programs with group id 0 open ProgramActivity with the whole Program. Any
                    // other program opens BuluoActivity with the group id, channel id, screenshot
                    // flag and whether it is airing now.
                    if (mLists.get(arg2 - 1).getGroupid() == 0) {
                        Intent intent = new Intent(TVShowActivity.this, ProgramActivity.class);
                        intent.putExtra(Util.PROGRAM, mLists.get(arg2 - 1));
                        TVShowActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(TVShowActivity.this, BuluoActivity.class);
                        intent.putExtra(Util.BULUOID, mLists.get(arg2 - 1).getGroupid());
                        intent.putExtra(Util.CHANNELID, mLists.get(arg2 - 1).getChannel().getChannelId());
                        intent.putExtra("isScreenshot", mLists.get(arg2 - 1).getChannel().isScreensHot());
                        intent.putExtra("isplayingnow", Util.isPlaying(mLists.get(arg2 - 1).getStartTime(), mLists.get(arg2 - 1).getEndTime()));
                        TVShowActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    public void initView() {

        tvshowDay01 = (TextView) findViewById(R.id.tvshowday01);
        tvshowDay02 = (TextView) findViewById(R.id.tvshowday02);
        tvshowDay03 = (TextView) findViewById(R.id.tvshowday03);
        tvshowDay04 = (TextView) findViewById(R.id.tvshowday04);
        tvshowDay05 = (TextView) findViewById(R.id.tvshowday05);
        tvshowDay06 = (TextView) findViewById(R.id.tvshowday06);
        tvshowDay07 = (TextView) findViewById(R.id.tvshowday07);

        tvshowDate01 = (TextView) findViewById(R.id.tvshowdate01);
        tvshowDate02 = (TextView) findViewById(R.id.tvshowdate02);
        tvshowDate03 = (TextView) findViewById(R.id.tvshowdate03);
        tvshowDate04 = (TextView) findViewById(R.id.tvshowdate04);
        tvshowDate05 = (TextView) findViewById(R.id.tvshowdate05);
        tvshowDate06 = (TextView) findViewById(R.id.tvshowdate06);
        tvshowDate07 = (TextView) findViewById(R.id.tvshowdate07);

        // Added in tab order; setSelectBackground indexes this list and leftClick from 0 to 6.
        tvDateViews.add(tvshowDate01);
        tvDateViews.add(tvshowDate02);
        tvDateViews.add(tvshowDate03);
        tvDateViews.add(tvshowDate04);
        tvDateViews.add(tvshowDate05);
        tvDateViews.add(tvshowDate06);
        tvDateViews.add(tvshowDate07);

        click01 = findViewById(R.id.clickoneday);
        click02 = findViewById(R.id.clicktwoday);
        click03 = findViewById(R.id.clickthirdday);
        click04 = findViewById(R.id.clickfourday);
        click05 = findViewById(R.id.clickfiveday);
        click06 = findViewById(R.id.clicksixday);
        click07 = findViewById(R.id.clicksevenday);

        leftClick.add(click01);
        leftClick.add(click02);
        leftClick.add(click03);
        leftClick.add(click04);
        leftClick.add(click05);
        leftClick.add(click06);
        leftClick.add(click07);

        click01.setOnClickListener(this);
        click02.setOnClickListener(this);
        click03.setOnClickListener(this);
        click04.setOnClickListener(this);
        click05.setOnClickListener(this);
        click06.setOnClickListener(this);
        click07.setOnClickListener(this);
    }

    /**
     * 设置TextView控件的值
     */
    private void setTextValue() {

        // Expects saveDates and dayofWeeks to hold at least seven entries, so it is only called
        // after initViewTask has filled them.
        tvshowDate01.setText(saveDates.get(0));
        tvshowDate02.setText(saveDates.get(1));
        tvshowDate03.setText(saveDates.get(2));
        tvshowDate04.setText(saveDates.get(3));
        tvshowDate05.setText(saveDates.get(4));
        tvshowDate06.setText(saveDates.get(5));
        tvshowDate07.setText(saveDates.get(6));

        // The first three tabs get fixed labels (yesterday, today, tomorrow); the rest show the
        // weekday name for their offset.
        tvshowDay01.setText("昨天");
        tvshowDay02.setText("今天");
        tvshowDay03.setText("明天");
        tvshowDay04.setText(dayofWeeks.get(3));
        tvshowDay05.setText(dayofWeeks.get(4));
        tvshowDay06.setText(dayofWeeks.get(5));
        tvshowDay07.setText(dayofWeeks.get(6));
    }

    /**
     * 从现在开始的多少天X个月X日
     *
     * @param count
     * @return
     */
    public String returnDate(int count) {
        // getInstance keeps the current time of day, and set replaces only the date. add rolls
        // over month and year ends, so the last day of a month plus 1 becomes day 1 of the next
        // month.
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(serverTimes[0]);
        int month = Integer.parseInt(serverTimes[1]);
        int day = Integer.parseInt(serverTimes[2]);
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DATE, count);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(calendar.getTime());
    }

    /**
     * 周几
     *
     * @param count
     * @return
     */
    public String returnDay(int count) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(serverTimes[0]);
        int month = Integer.parseInt(serverTimes[1]);
        int day = Integer.parseInt(serverTimes[2]);
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DATE, count);
        String dayofWeek = "";
        // Date.getDay gives 0 for Sunday through 6 for Saturday. Any other value would leave the
        // result empty.
        switch (calendar.getTime().getDay()) {
            case 0:
                dayofWeek = "星期日";
                break;
            case 1:
                dayofWeek = "星期一";
                break;
            case 2:
                dayofWeek = "星期二";
                break;
            case 3:
                dayofWeek = "星期三";
                break;
            case 4:
                dayofWeek = "星期四";
                break;
            case 5:
                dayofWeek = "星期五";
                break;
            case 6:
                dayofWeek = "星期六";
                break;
        }
        return dayofWeek;
    }

    /**
     * 参数传输
     *
     * @param count
     * @return
     */
    public int returnParam(int count) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(serverTimes[0]);
        int month = Integer.parseInt(serverTimes[1]);
        int day = Integer.parseInt(serverTimes[2]);
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DATE, count);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] param = sdf.format(calendar.getTime()).split("-");
        // Joins the zero-padded year, month and day into one eight-digit int. Later days therefore
        // always compare larger, and the query gets them as decimal strings.
        return Integer.parseInt(param[0] + param[1] + param[2]);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab's view id to its index 0 to 6; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.clickoneday:
                curSelectItem(0);
                break;
            case R.id.clicktwoday:
                curSelectItem(1);
                break;
            case R.id.clickthirdday:
                curSelectItem(2);
                break;
            case R.id.clickfourday:
                curSelectItem(3);
                break;
            case R.id.clickfiveday:
                curSelectItem(4);
                break;
            case R.id.clicksixday:
                curSelectItem(5);
                break;
            case R.id.clicksevenday:
                curSelectItem(6);
                break;
        }
    }

    /**
     * Clears the list and notifies the adapter before the request, so the previous day's programs
     * disappear at once. With curindex at most 6, clickIndex + 1 reaches at most 7, the last
     * sendParams entry.
     */
    private void curSelectItem(int curindex) {
        if (noProgramnow.isShown()) {
            noProgramnow.setVisibility(View.GONE);
        }
        nullStatus = CLICKNULL;
        tipToast = 0;
        page = 1;
        mLists.clear();
        tvshowAdapter.notifyDataSetChanged();
        setSelectBackground(curindex);
        clickIndex = curindex;
        new programesbytimeTask().execute(sendParams[clickIndex], sendParams[clickIndex + 1], channelId, (page - 1) * count, count);
    }

    /**
     * Appends rather than replaces; callers that change the day clear mLists first.
     */
    private void putProgramsInAdapter(List<Program> programs) {
        mLists.addAll(programs);
        tvshowAdapter.notifyDataSetChanged();
    }

    /**
     * 指定点击之后的背景样式
     *
     * @param index
     */
    private void setSelectBackground(int index) {
        // Marks only the tab at index and shows only its date label. An index outside 0 to 6
        // leaves every tab unselected, and the last tab uses the bottom background.
        for (int i = 0; i < 7; i++) {
            if (i != index) {
                tvDateViews.get(i).setVisibility(View.INVISIBLE);
                if (i != 6) {
                    leftClick.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.normalback));
                } else {
                    leftClick.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomback));
                }
            } else {
                leftClick.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.tvshowselect));
                tvDateViews.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the mLists index of the first program Util.isPlaying accepts, or 0 when none is
     * airing or the list is empty.
     */
    private int findCurPlayingPos() {
        int playingPos = 0;
        for (int i = 0; i < mLists.size(); i++) {
            if (Util.isPlaying(mLists.get(i).getStartTime(), mLists.get(i).getEndTime())) {
                playingPos = i;
                break;
            }
        }
        return playingPos;
    }

    /**
     * 匹配节目的分类
     *
     * @param category
     * @return
     */
    private String matchCategory(int category) {
        // Linear scan of Util.tvshowCategory for the matching id. It returns "其他" (other) when
        // nothing matches.
        String categoryName = "其他";

        for (int i = 0; i < Util.tvshowCategory.size(); i++) {
            if (category == Util.tvshowCategory.get(i).getCategoryId()) {
                categoryName = Util.tvshowCategory.get(i).getCategoryName();
                break;
            }
        }

        return categoryName;
    }

    /**
     * Expects five Integer params: start date, end date, channel id, offset and count. The two
     * dates are sent as strings.
     */
    public class programesbytimeTask extends AsyncTask<Integer, Void, List<Program>> {

        @Override
        protected List<Program> doInBackground(Integer... params) {
            // Stays null when the API throws BuloException, so onPostExecute only dismisses the
            // dialog and leaves the list unchanged.
            List<Program> programs = null;
            try {
                programs = getBuloAPI().getProgramesBytime("" + params[0], "" + params[1], params[2], params[3], params[4]);
            } catch (BuloException e) {
                e.printStackTrace();
            }
            return programs;
        }

        @Override
        protected void onPostExecute(List<Program> result) {
            super.onPostExecute(result);
            DialogUtils.dismissProgressDialog(dialog);
            // Null or empty results add nothing. Otherwise it scrolls to the program airing now,
            // or to the top if none is airing.
            if (result != null && result.size() != 0) {
                putProgramsInAdapter(result);
                tvshowListView.setSelection(findCurPlayingPos());
            }

            if (listLoadingProcess.isShown()) {
                listLoadingProcess.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the dialog field, which onPostExecute and onDestroy dismiss.
            dialog = DialogUtils.showProgressDialog(TVShowActivity.this, "loading");
        }

    }

    private class initViewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs i from -1 to 6, eight passes, and i + 1 maps yesterday to index 0.
            for (int i = -1; i < 7; i++) {
                saveDates.add(returnDate(i));
                dayofWeeks.add(returnDay(i));
                sendParams[i + 1] = returnParam(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setTextValue();
            // Starts the first query only here, after sendParams is filled, using the default
            // clickIndex 1, which covers today to tomorrow.
            new programesbytimeTask().execute(sendParams[clickIndex], sendParams[clickIndex + 1], channelId, (page - 1) * count, count);
            if (dialoginit != null && dialoginit.isShowing()) {
                dialoginit.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialoginit = DialogUtils.showProgressDialog(TVShowActivity.this, "请稍候...");
        }

    }

    private class tvshowAdatpter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the Program. The item click listener reads mLists
            // directly instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            LayoutInflater mInflater = getLayoutInflater();
            ViewHolder holder = null;
            if (convertView != null && convertView.getTag() != null) {// 不断载入缓存
                holder = (ViewHolder) convertView
                        .getTag();
                // A reused row may have had its status hidden by a non-airing program, so it is
                // made visible again before rebinding.
                holder.playstatus.setVisibility(View.VISIBLE);
            } else {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.tvshowprogramview,
                        null);
                holder.programname = (TextView) convertView
                        .findViewById(R.id.programname);
                holder.programtype = (TextView) convertView
                        .findViewById(R.id.programtype);
                holder.playtime = (TextView) convertView
                        .findViewById(R.id.playtime);
                holder.playstatus = (TextView) convertView
                        .findViewById(R.id.playstatus);
                convertView.setTag(holder);
            }
            Program program = mLists.get(position);
            holder.programname.setText(program.getProgramName());
            holder.playtime.setText(Util.getHourMinute(
                    program.getStartTime(), ""));

            holder.programname.setTextColor(Color.argb(255, 190, 190, 190));
            // A program airing now gets the "正在播出" (airing now) status and a red name. Others hide
            // the status and use gray.
            if (Util.isPlaying(program.getStartTime(), program.getEndTime())) {
                holder.playstatus.setText("正在播出");
                holder.programname.setTextColor(Color.RED);
            } else {
                holder.playstatus.setVisibility(View.GONE);
                holder.programname.setTextColor(Color.GRAY);
            }
            holder.programtype.setText(matchCategory(program.getCategory()));

            return convertView;
        }

    }

    /**
     * Kept as the row view's tag, so findViewById runs once per inflated row and not on every
     * bind.
     */
    private static class ViewHolder {
        private TextView programname;
        private TextView programtype;
        private TextView playtime;
        private TextView playstatus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the start-up dialog if it is showing; otherwise it dismisses the query dialog
        // if that one is showing.
        if (null != dialoginit && dialoginit.isShowing()) {
            dialoginit.dismiss();
        } else if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
