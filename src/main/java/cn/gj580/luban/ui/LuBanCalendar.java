/*
 * Shows one month as a grid: a title bar with the month label and two arrow views, then a table
 * with a weekday header row and a 6x7 grid of DateBox cells. Selected days are kept per month in
 * checkDay, keyed by the "yyyy-MM" title text, as a string of bracketed two-digit days such as
 * "[05][12]". Busy days are kept in manluDate as "yyyy-MM-dd," entries. The arrows and a
 * horizontal fling move mCalendar by a month and call notifiDateChange, which refills every cell
 * from these stores. Toggling a cell writes back into checkDay and reports the total count to the
 * listener.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.gj580.luban.R;

public class LuBanCalendar extends LinearLayout {
    /**
     * The displayed month. notifiDateChange leaves its day at 1, while init puts it back to today
     * after reading the first weekday.
     */
    Calendar mCalendar;
    /**
     * Indexed [row][column]. Column 0 is Sunday, matching the header row that init builds.
     */
    DateBox[][] mDateBox;
    SimpleDateFormat mDateFormat;
    /**
     * Today as "yyyy-MM-dd", built once in init; DateBox.onDraw compares it with title plus cell
     * text to ring today's cell.
     */
    String nowDay;
    /**
     * Today's day of month, zero-based month and year, captured in init before mCalendar moves;
     * notifiDateChange uses them to decide which dates are in the past.
     */
    int nowDate;
    int nowMonth;
    private int nowYear;
    /**
     * Text colour of a checked cell, read directly in DateBox.onDraw, so a change shows on the
     * next redraw.
     */
    int checkTextColor = Color.parseColor("#fffa8a");
    GestureDetector mDetector;
    /**
     * When true, dates before today stay clickable and get newDateTextColor.
     */
    boolean oldCanCheck;
    /**
     * Unlike checkTextColor, this and newDateTextColor are copied into each box's normalTextColor
     * only by init and notifiDateChange, so setting them changes nothing until the next refill.
     */
    int defaultTextColor = Color.parseColor("#4F575E");
    int newDateTextColor = Color.parseColor("#4682b4");
    TextView titleText;
    //忙碌的时间，格式为yyyy-MM-dd,
    StringBuilder manluDate = new StringBuilder();
    //为true时日期块不响应触摸
    boolean isIndicator;
    /**
     * Text that replaces the day number in a busy cell; DateBox.onDraw recognises busy cells by
     * comparing against it, and setManluText keeps it non-null.
     */
    private String manluText = "忙";
    //用于存放选中的时间
    HashMap<String, StringBuilder> checkDay = new HashMap<String, StringBuilder>();
    /**
     * Handles the two title arrows, whose ids 100 and 101 are assigned in initTitle; any other id
     * only refreshes the grid.
     */
    private View.OnClickListener mChangeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 100://月减
                    mCalendar.add(Calendar.MONTH, -1);
                    break;
                case 101://月加
                    mCalendar.add(Calendar.MONTH, 1);
                    break;
            }
            notifiDateChange();

        }
    };
    private TableLayout dateTable;
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set once a drag passes 2dp and cleared on ACTION_UP; dispatchTouchEvent uses it to keep a
     * drag from reaching the cells.
     */
    private boolean isDoingMove;

    GestureDetector.OnGestureListener detectorListener = new GestureDetector.OnGestureListener() {
        // Evaluated after the LinearLayout constructor has run, so getResources inside dp is
        // available; it is both the drag distance at which the table fully fades and the minimum
        // fling distance that changes month.
        int maxFlingLimit = dp(100);
        Animation fromLeft;
        Animation fromRight;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The total horizontal distance since the down event, not the per-event delta, so the
            // table follows the finger; drags within 2dp either way are ignored.
            float off = e2.getX() - e1.getX();
            if (off < dp(2) && off > -dp(2)) {
                return false;
            }
            isDoingMove = true;
            dateTable.setTranslationX(off);
            off = Math.abs(off);
            if (off > maxFlingLimit) {
                dateTable.setAlpha(0F);
            } else {
                // Fades linearly with distance, e.g. with maxFlingLimit 300px, an offset of 150px
                // gives alpha 0.5.
                dateTable.setAlpha(1 - off / maxFlingLimit);

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The sign is reversed from onScroll: a finger moving left gives a positive off, which
            // advances a month and slides the new table in from the right.
            float off = e1.getX() - e2.getX();
            if (Math.abs(off) > maxFlingLimit) {
                if (off > 0) {
                    mCalendar.add(Calendar.MONTH, 1);
                    notifiDateChange();
                    if (fromRight == null) {
                        fromRight = AnimationUtils.loadAnimation(getContext(), R.anim.anim_calendar_from_right);
                    }
                    dateTable.startAnimation(fromRight);

                } else {
                    mCalendar.add(Calendar.MONTH, -1);
                    notifiDateChange();
                    if (fromLeft == null) {
                        fromLeft = AnimationUtils.loadAnimation(getContext(), R.anim.anim_calendar_from_left);
                    }
                    dateTable.startAnimation(fromLeft);

                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the down event so the detector goes on to report scrolls and flings for the
            // gesture.
            return true;
        }
    };

    /**
     * The three calls must stay in this order: initTitle formats mCalendar with mDateFormat from
     * initDate, and init reads titleText and needs the title added above the table.
     */
    public LuBanCalendar(Context context) {
        super(context);
        initDate();
        initTitle(context);
        init(context);
    }

    public LuBanCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDate();
        initTitle(context);
        init(context);
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public void setNewDateTextColor(int newDateTextColor) {
        this.newDateTextColor = newDateTextColor;
    }

    public void setCheckTextColor(int checkTextColor) {
        this.checkTextColor = checkTextColor;
    }

    public OnDateCheckedChangeListener getmOnDateCheckedChangeListener() {
        return mOnDateCheckedChangeListener;
    }

    /**
     * 选中被改变事件
     */
    public void setmOnDateCheckedChangeListener(
            OnDateCheckedChangeListener mOnDateCheckedChangeListener) {
        this.mOnDateCheckedChangeListener = mOnDateCheckedChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 初始化日期
     */
    @SuppressLint("SimpleDateFormat")
    private void initDate() {
        // Vertical orientation stacks the title above the date table; "yyyy-MM" is both the title
        // text and the key format for checkDay.
        setOrientation(VERTICAL);
        mCalendar = Calendar.getInstance();
        mDateFormat = new SimpleDateFormat("yyyy-MM");
        mDateBox = new DateBox[6][7];
    }

    /**
     * Rebuilds all 42 cells for the month in mCalendar; setChecked, busy marking and clickability
     * all follow from checkDay, manluDate and today's values.
     */
    public void notifiDateChange() {
        // The title is updated first because it is the checkDay key and the prefix of busy-day
        // keys used below.
        titleText.setText(mDateFormat.format(mCalendar.getTime()));
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so the first day lands in column fristDayWeek - 1;
        // e.g. a month starting on Wednesday gives 4, so cell i=3 becomes "01" and each later cell
        // counts up.
        int fristDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        int date = 0;
        StringBuilder dayList = checkDay.get(titleText.getText().toString());
        // Month and year are compared separately; the branches below combine them, e.g. a later
        // year with a smaller month index still counts as future through isNextYear, and an
        // earlier year with a larger month index is blocked by isOldYear.
        boolean isOldMonth = mCalendar.get(Calendar.MONTH) < nowMonth;
        boolean isNextMonth = mCalendar.get(Calendar.MONTH) > nowMonth;
        boolean isNextYear = mCalendar.get(Calendar.YEAR) > nowYear;
        boolean isOldYear = mCalendar.get(Calendar.YEAR) < nowYear;
        for (int i = 0; i < 42; i++) {
            // Clears only the checked flag; text, tag and clickability are all reassigned below,
            // and blank cells are ignored by DateBox.onClick because their text is empty.
            mDateBox[i / 7][i % 7].init();
            if (date != 0 || i % 7 == (fristDayWeek - 1) % 7) {
                date++;
                // Cells past the month's last day are blanked and their tag cleared, so only real
                // days carry a day number in the tag.
                if (date > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    mDateBox[i / 7][i % 7].setText("");
                    mDateBox[i / 7][i % 7].setTag(null);
                } else {
                    mDateBox[i / 7][i % 7].setText(formatNumber(date));
                    // The tag keeps the two-digit day even after the text is replaced by
                    // manluText, so toggle can still find its checkDay entry.
                    mDateBox[i / 7][i % 7].setTag(mDateBox[i / 7][i % 7].getText());
                    if (dayList != null) {
                        // Every entry is bracketed, so a two-character search such as "05" can
                        // only match a whole entry like "[05]".
                        if (dayList.toString().contains(mDateBox[i / 7][i % 7].getText().toString())) {
                            // Goes through toggle, which finds the entry already present and so
                            // does not add it again, but still calls the listener.
                            mDateBox[i / 7][i % 7].setChecked(true);
                        }
                    }
                    // Future months, future years, or any date when oldCanCheck is set are
                    // selectable unless listed as busy.
                    if (oldCanCheck || (isNextMonth && !isOldYear) || isNextYear) {
                        // Busy keys are "yyyy-MM-dd", built from the title plus the two-digit cell
                        // text, matching what addManLuDay stores.
                        if (manluDate.toString().contains(titleText.getText().toString() + "-" + mDateBox[i / 7][i % 7].getText())) {
                            mDateBox[i / 7][i % 7].setClickable(false);
                            mDateBox[i / 7][i % 7].setText(manluText);
                        } else {
                            mDateBox[i / 7][i % 7].setClickable(true);
                            mDateBox[i / 7][i % 7].normalTextColor = newDateTextColor;
                        }
                    } else {
                        // Reaching here means the same or an earlier month; anything in an earlier
                        // year or month, or before today in this month, is shown as past and not
                        // clickable.
                        if (isOldYear || isOldMonth || date < nowDate) {
                            mDateBox[i / 7][i % 7].setClickable(false);
                            mDateBox[i / 7][i % 7].normalTextColor = defaultTextColor;
                        } else {
                            mDateBox[i / 7][i % 7].setClickable(true);
                            mDateBox[i / 7][i % 7].normalTextColor = newDateTextColor;
                            // Today and later days of the current month are selectable unless
                            // busy, in which case they are locked and relabelled.
                            if (manluDate.toString().contains(titleText.getText().toString() + "-" + mDateBox[i / 7][i % 7].getText())) {
                                mDateBox[i / 7][i % 7].setClickable(false);
                                mDateBox[i / 7][i % 7].setText(manluText);
                            }
                        }
                    }
                }
            } else {
                // Leading cells before the month's first day.
                mDateBox[i / 7][i % 7].setText("");
            }
        }
    }

    /**
     * 初始化日历的表题
     */
    private void initTitle(Context context) {
        // The two arrow views and the month label share one RelativeLayout on a translucent dark
        // background.
        RelativeLayout title = new RelativeLayout(context);

        //因为要在title先添加两个小箭头，所以需要创建两个view,但是这些两个view又不代表什么，因此创建内部类
        LeftView left = new LeftView(context);
        RightView right = new RightView(context);

        // These ids are the case labels that mChangeClick switches on.
        left.setId(100);
        right.setId(101);

        left.setOnClickListener(mChangeClick);
        right.setOnClickListener(mChangeClick);

        // Left arrow keeps the default left alignment; each addView keeps its params object, so a
        // new one is created for each child.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(43), dp(48));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        title.addView(left, lp);

        lp = new RelativeLayout.LayoutParams(dp(43), dp(48));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        title.addView(right, lp);

        title.setPadding(dp(30), dp(15), dp(30), dp(15));
        title.setBackgroundColor(Color.parseColor("#881f1f1f"));

        // Created here because init and notifiDateChange read its text as the current "yyyy-MM"
        // key.
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(20);
        titleText.setText(mDateFormat.format(mCalendar.getTime()));

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.addView(titleText, lp);

        addView(title);
    }

    /**
     * Builds the table once: one header row and six date rows, 49 cells, filling the current
     * month. It records today's values first, then fills cells, but does not consult checkDay or
     * manluDate; those apply from the first notifiDateChange.
     */
    private void init(Context context) {
        dateTable = new TableLayout(context);
        addView(dateTable, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDetector = new GestureDetector(detectorListener);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        nowDate = day;
        nowMonth = mCalendar.get(Calendar.MONTH);
        nowYear = mCalendar.get(Calendar.YEAR);
        if (day < 10) {
            // Pads the day to two digits so nowDay has the same form as title plus cell text, e.g.
            // day 7 gives "-07".
            nowDay = titleText.getText().toString() + "-0" + day;
        } else {
            nowDay = titleText.getText().toString() + "-" + day;
        }
        //控件初始化
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int fristDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        TableRow row = null;
        // Width 0 with weight 1 splits each row into seven equal columns, 45dp high.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, dp(45), 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                dp(45));
        params.setMargins(dp(10), 0, dp(10), 0);
        int date = 0;
        // Cells 0 to 6 form the header; from 7 on, row i/7 - 1 and column i%7 fill mDateBox.
        for (int i = 0; i < 49; i++) {
            if (i % 7 == 0) {
                row = new TableRow(context);
                dateTable.addView(row, params);
            }
            if (i < 7) {//上面一行
                TextView week = new TextView(context);
                week.setGravity(Gravity.CENTER);
                week.setTextColor(Color.parseColor("#9BADBA"));
                week.setTextSize(13.5f);
                switch (i) {
                    case 0:
                        week.setText("日");
                        break;
                    case 1:
                        week.setText("一");
                        break;
                    case 2:
                        week.setText("二");
                        break;
                    case 3:
                        week.setText("三");
                        break;
                    case 4:
                        week.setText("四");
                        break;
                    case 5:
                        week.setText("五");
                        break;
                    case 6:
                        week.setText("六");
                        break;
                }
                row.addView(week, rowParams);
            } else {//日期
                DateBox dateBox = new DateBox(context);
                mDateBox[i / 7 - 1][i % 7] = dateBox;
                if (date != 0 || i % 7 == (fristDayWeek - 1) % 7) {
                    date++;
                    if (date > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        dateBox.setText("");
                    } else {
                        dateBox.setText(formatNumber(date));
                        dateBox.setTag(dateBox.getText());
                        // Only the current month is shown here, so comparing the day with today is
                        // enough to mark past dates.
                        if (oldCanCheck || date >= nowDate) {
                            dateBox.normalTextColor = newDateTextColor;
                            dateBox.setClickable(true);
                        } else {
                            dateBox.normalTextColor = defaultTextColor;
                            dateBox.setClickable(false);
                        }
                    }

                } else {
                    dateBox.setText("");
                }
                row.addView(dateBox, rowParams);
            }
        }
    }

    /**
     * Optional bitmap drawn behind a checked cell instead of the default filled circle.
     */
    public Bitmap getSelectBackgroud() {
        return selectBackgroud;
    }

    public void setSelectBackgroud(Bitmap selectBackgroud) {
        this.selectBackgroud = selectBackgroud;
    }

    private Bitmap selectBackgroud;

    public String getCheckText() {
        return checkText;
    }

    public void setCheckText(String checkText) {
        this.checkText = checkText;
    }

    /**
     * 多选时，在选择的天上显示的文字
     */
    private String checkText;

    public String getManluText() {
        return manluText;
    }

    /**
     * Null is ignored so DateBox.onDraw can call equals on manluText.
     */
    public void setManluText(String manluText) {
        if (manluText != null) {
            this.manluText = manluText;
        }
    }

    /**
     * 添加一个选中的日期，给出的日期一定得是从月历中选出的日期
     *
     * @param day
     */
    public void addCheckDay(Calendar day) {
        if (day == null) {
            throw new NullPointerException("this day is null");
        }
        String mouth = mDateFormat.format(day.getTime());
        StringBuilder dayList = checkDay.get(mouth);
        int date = day.get(Calendar.DAY_OF_MONTH);
        String dateStr;
        if (date < 10) {
            dateStr = "0" + date;
        } else {
            dateStr = date + "";
        }
        if (dayList == null) {
            dayList = new StringBuilder();
            checkDay.put(mouth, dayList);
            dayList.append("[" + dateStr + "]");
        } else {
            if (dayList != null && !dayList.toString().contains("[" + dateStr + "]")) {
                dayList.append("[" + dateStr + "]");
            }
        }
    }

    /**
     * Every event reaches onTouchEvent first so the detector sees the whole gesture, even over
     * cells. The flag is read before that call because ACTION_UP clears it, so the up event ending
     * a drag is not passed on and cannot click a cell.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasMoving = isDoingMove;
        onTouchEvent(ev);
        return wasMoving ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * 添加一个选中的日期，给出的日期一定得是从月历中选出的日期
     *
     * @param day
     */
    public void addCheckDay(Date day) {
        if (day == null) {
            throw new NullPointerException("this day is null");
        }
        String mouth = mDateFormat.format(day);
        StringBuilder dayList = checkDay.get(mouth);
        int date = day.getDate();
        String dateStr;
        if (date < 10) {
            dateStr = "0" + date;
        } else {
            dateStr = date + "";
        }
        if (dayList == null) {
            dayList = new StringBuilder();
            checkDay.put(mouth, dayList);
            dayList.append("[" + dateStr + "]");
        } else {
            if (dayList != null && !dayList.toString().contains("[" + dateStr + "]")) {
                dayList.append("[" + dateStr + "]");
            }
        }
    }

    /**
     * 添加一个忙碌时间的日期
     *
     * @param day
     */
    public void addManLuDay(Date day) {
        if (day == null) {
            throw new NullPointerException("this day is null");
        }
        String d = format.format(day);
        manluDate.append(d + ",");
    }

    /**
     * 删除一个选中的日期，给出的日期一定得是从月历中选出的有效日期
     *
     * @param day
     */
    public void deleteCheckDay(Calendar day) {
        if (day == null) {
            throw new NullPointerException("this day is null");
        }
        String mouth = mDateFormat.format(day.getTime());
        StringBuilder dayList = checkDay.get(mouth);
        int date = day.get(Calendar.DAY_OF_MONTH);
        String dateStr;
        if (date < 10) {
            dateStr = "0" + date;
        } else {
            dateStr = "" + date;
        }
        if (dayList != null) {
            int idex = dayList.indexOf("[" + dateStr + "]");
            if (idex != -1) {
                dayList.replace(idex, idex + 4, "");
            }
        }
    }

    /**
     * 删除一个选中的日期，给出的日期一定得是从月历中选出的无时分秒日期
     *
     * @param day
     */
    public void deleteCheckDay(Date day) {
        if (day == null) {
            throw new NullPointerException("this day is null");
        }
        String mouth = mDateFormat.format(day.getTime());
        StringBuilder dayList = checkDay.get(mouth);
        int date = day.getDate();
        String dateStr;
        if (date < 10) {
            dateStr = "0" + date;
        } else {
            dateStr = "" + date;
        }
        if (dayList != null) {
            int idex = dayList.indexOf("[" + dateStr + "]");
            if (idex != -1) {
                dayList.replace(idex, idex + 4, "");
            }
        }
    }

    /**
     * 清空所有选中的日期
     */
    public void clearCheckDaies() {
        checkDay.clear();
    }

    /**
     * 返回一个选择的日期序列
     * 每一项的格式为yyyy-MM-ddT00:00:00.000Z，
     * 最早的日期放在数组的第一个，最晚的日期放在数组的最后一个，
     * 其他的就是选中的每一天
     *
     * @return
     */
    public String[] getCheckDaies() {
        Set<Map.Entry<String, StringBuilder>> entrySet = checkDay.entrySet();
        ArrayList<String> data = new ArrayList<String>();
        int fristMon = -1;
        int fristYear = -1;
        int fristDay = -1;
        int lastMon = -1;
        int lastYear = -1;
        int lastDay = -1;
        for (Map.Entry<String, StringBuilder> set : entrySet) {
            String[] ym = set.getKey().split("-");
            int y = Integer.parseInt(ym[0]);
            int m = Integer.parseInt(ym[1]);
            // -2 means this month is neither earliest nor latest so far; -1 means it is and the
            // day is still to be found.
            int dmin = -2;
            int dmax = -2;
            // A month whose days were all unselected holds no day and does not count.
            if (set.getValue().length() == 0) {
                continue;
            }
            // The earliest month (by year, then month) marks dmin = -1 so that its smallest day is
            // recorded; other months leave it at -2 and are skipped. Likewise for the latest.
            if (fristYear == -1 || y < fristYear || (y == fristYear && m <= fristMon)) {
                fristYear = y;
                fristMon = m;
                dmin = -1;
            }
            if (lastYear == -1 || y > lastYear || (y == lastYear && m >= lastMon)) {
                lastYear = y;
                lastMon = m;
                dmax = -1;
            }
            // Splitting "[05][12]" on "]" gives "[05" and "[12"; replacing "[" with "-" yields key
            // + "-05" and key + "-12".
            String[] days = set.getValue().toString().split("]");
            for (String d : days) {
                if (!"".equals(d)) {
                    data.add(set.getKey() + d.replace("[", "-") + "T00:00:00.000Z");
                    int di = Integer.parseInt(d.replace("[", ""));
                    // Only runs in the month that is currently earliest; dmin == -1 takes the
                    // first day, after that the smaller one wins.
                    if (dmin > -2 && (dmin == -1 || dmin > di)) {
                        dmin = di;
                    }
                    if (dmax > -2 && dmax < di) {
                        dmax = di;
                    }
                }
            }
            if (dmin >= 0) {
                fristDay = dmin;
            }
            if (dmax >= 0) {
                lastDay = dmax;
            }
        }
        // Days are padded the same way as the entries, so this string equals the list entry and
        // remove finds it.
        String minDay = fristYear + "-" + formatNumber(fristMon) + "-" + formatNumber(fristDay) + "T00:00:00.000Z";
        if (data.remove(minDay)) {
            data.add(0, minDay);
        }
        String maxDay = lastYear + "-" + formatNumber(lastMon) + "-" + formatNumber(lastDay) + "T00:00:00.000Z";
        if (data.remove(maxDay)) {
            data.add(maxDay);
        }
        return data.toArray(new String[data.size()]);
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 gives "07".
     */
    private String formatNumber(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }

    /**
     * Converts dp to pixels with rounding, e.g. density 2.75 turns dp(14) into 14 * 2.75 + 0.5 =
     * 39.
     */
    public int dp(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Each entry "[dd]" is four characters, so "[05][12]" counts as 8 / 4 = 2; emptied months add
     * nothing.
     */
    public int getCheckCount() {
        Collection<StringBuilder> values = checkDay.values();
        int num = 0;
        for (StringBuilder b : values) {
            if (b != null) {
                num += b.length() / 4;
            }
        }
        return num;
    }

    /**
     * 设置日历老的日期是否可以选择
     *
     * @param can
     */
    public void setOldDateCanCheck(boolean can) {
        // Refreshes at once, so the new rule is applied to the displayed month.
        oldCanCheck = can;
        notifiDateChange();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dateTable.setTranslationX(0);
                dateTable.setAlpha(1);
                isDoingMove = false;
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    public boolean isIndicator() {
        return isIndicator;
    }

    /**
     * Boxes read this on every touch, so it applies immediately without a refresh.
     */
    public void setIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    /*
     * 代表日历中的一个日期块
     */
    public class DateBox extends View implements Checkable, View.OnClickListener {
        /**
         * Size in pixels from onSizeChanged, used to centre text and circles.
         */
        int w, h;
        Paint p;
        String mText = "";
        Paint textP;
        /**
         * Pixel text size, also used to place the baseline in onDraw.
         */
        int textSize = dp(14);
        boolean isChecked;
        int normalTextColor;
        /**
         * Measured on the first draw and kept for later draws.
         */
        float textNeedWight;

        public DateBox(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            p = new Paint();
            textP = new Paint();
            p.setColor(Color.parseColor("#881f1f1f"));
            textP.setTextSize(textSize);
            // The override below always registers the box itself.
            setOnClickListener(this);
        }

        @Override
        public void setChecked(boolean checked) {
            if (checked != isChecked) {
                toggle();
            }
        }

        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            // The circle is centred at (r, r - 1dp) with r half the width, so it is sized by width
            // alone.
            float r = w / 2;
            String t = null;
            if (isChecked) {
                // Checked cells get the bitmap inset by 3dp and 5.5dp, or otherwise a filled
                // translucent circle; checkText, when set, replaces the day number.
                if (selectBackgroud != null) {
                    RectF dst = new RectF(dp(3), dp(3), (w - dp(5.5f)),
                            (h - dp(5.5f)));
                    canvas.drawBitmap(selectBackgroud, null, dst, p);
                } else {
                    canvas.drawCircle(r, r - dp(1), r - dp(5.5f), p);
                }
                if (checkText != null) {
                    t = checkText;
                } else {
                    t = mText;
                }
                textP.setColor(checkTextColor);
            } else {
                t = mText;
                textP.setColor(normalTextColor);
            }
            // Busy cells draw yellow text; a checked busy cell draws red text and a red ring and
            // is made clickable so it can be unchecked.
            if (manluText.equals(t)) {
                if (isChecked && manluText.equals(mText)) {
                    textP.setColor(Color.RED);
                    setClickable(true);
                    Paint pa = new Paint();
                    pa.setStyle(Paint.Style.STROKE);
                    pa.setColor(Color.RED);
                    pa.setStrokeWidth(dp(2));
                    canvas.drawCircle(r, r - dp(1), r - dp(7), pa);
                } else {
                    textP.setColor(Color.YELLOW);
                }
            }
            if (textNeedWight == 0) {
                textNeedWight = textP.measureText(t);
            }
            // Centred horizontally by measured width, with the baseline at (h + textSize) / 2.
            canvas.drawText(t, (w - textNeedWight) / 2, (h + textSize) / 2, textP);
            // Rings today's cell in yellow by comparing title month plus cell text with nowDay.
            if (nowDay.equals(titleText.getText().toString() + "-" + mText)) {
                Paint pa = new Paint();
                pa.setStyle(Paint.Style.STROKE);
                pa.setColor(Color.YELLOW);
                pa.setStrokeWidth(dp(2));
                canvas.drawCircle(r, r - dp(1), r - dp(7), pa);
            }
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public void toggle() {
            isChecked = !isChecked;
            invalidate();
            StringBuilder dayList = checkDay.get(titleText.getText().toString());
            if (isChecked) {
                if (dayList == null) {
                    dayList = new StringBuilder();
                    checkDay.put(titleText.getText().toString(), dayList);
                    // The tag holds the two-digit day, set by init and by notifiDateChange.
                    dayList.append("[" + getTag().toString() + "]");
                } else {
                    if (dayList != null && !dayList.toString().contains("[" + getText().toString() + "]")) {
                        dayList.append("[" + getTag().toString() + "]");
                    }
                }
            } else {
                if (dayList != null) {
                    int idex = dayList.indexOf("[" + getTag().toString() + "]");
                    if (idex != -1) {
                        // Four characters is the length of one "[dd]" entry.
                        dayList.replace(idex, idex + 4, "");
                    }
                }
                if (manluText.equals(mText)) {
                    setClickable(false);
                }
            }
            //设置时间被修改的状态
            if (mOnDateCheckedChangeListener != null) {
                mOnDateCheckedChangeListener.OnCheckedChangeListener(getCheckCount());
            }
        }

        public void init() {
            // Resets the flag without touching checkDay or redrawing; notifiDateChange then
            // re-checks stored days.
            isChecked = false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // In indicator mode touches are still consumed but never reach View.onTouchEvent, so
            // no click fires.
            if (!isIndicator) {
                super.onTouchEvent(event);
            }
            return true;
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Blank padding cells have empty text and do nothing when tapped.
            if ((!getText().toString().equals(""))) {
                toggle();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.w = w;
            this.h = h;
        }

        public String getText() {
            // Treats null text as empty so callers can compare safely.
            return mText == null ? "" : mText;
        }

        public void setText(String txt) {
            mText = txt;
            invalidate();
        }
    }

    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked state of a Checkable has changed.</p>
         *
         * @param date       the Checkable view whose state has changed.
         * @param isChecked The new checked state of date.
         */
        void onCheckedChanged(DateBox date, boolean isChecked);
    }

    /**
     * 选中日期的数量被改变时的监听
     */
    public interface OnDateCheckedChangeListener {
        /**
         * Receives the total number of selected days across all months, as computed by
         * getCheckCount.
         */
        void OnCheckedChangeListener(int count);
    }

    OnDateCheckedChangeListener mOnDateCheckedChangeListener;

    //用于做日历标题中的指示箭头
    public class LeftView extends View {
        /**
         * White, 2dp wide, anti-aliased stroke shared by both arrow lines and the tip dot.
         */
        Paint p = new Paint();

        public LeftView(Context context) {
            super(context);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(dp(2));
            p.setAntiAlias(true);
        }

        /**
         * Draws a "<": two lines from a tip at the left inset and mid-height to the top and bottom
         * corners, inset 15dp, plus a small dot on the tip.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int h = this.getHeight();
            int w = this.getWidth();
            int dp = dp(15);
            canvas.drawLine(dp, h / 2.0f, w - dp, dp, p);
            canvas.drawLine(dp, h / 2.0f, w - dp, h - dp, p);
            canvas.drawCircle(dp, h / 2.0f, dp(1), p);
        }
    }

    //用于做日历标题中的指示箭头
    public class RightView extends View {
        Paint p = new Paint();

        public RightView(Context context) {
            super(context);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(dp(2));
            p.setAntiAlias(true);
        }

        /**
         * The mirror of LeftView: a ">" with its tip 15dp from the right edge.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int h = this.getHeight();
            int w = this.getWidth();
            int dp = dp(15);
            canvas.drawLine(w - dp, h / 2.0f, dp, dp, p);
            canvas.drawLine(w - dp, h / 2.0f, dp, h - dp, p);
            canvas.drawCircle(w - dp, h / 2.0f, dp(1), p);
        }
    }
}
