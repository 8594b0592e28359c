/*
 * Shows one day of band activity in three tabs (calories, steps and sleep), each as a goal ring,
 * three small value circles and a 24-hour line chart. onResume resets the date to today and calls
 * queryDataAndUpdateUI. That loads the hourly rows, the day record and, for today only, the screen
 * totals, then lets the checked tab pick one set…Information_wb013 method plus showChart_wb013.
 * The loaded data stays in fields, so tab switches and chart drags reuse it without a new query.
 * onCreateView must run first: it reads profile, goals, units and device, finds the views, and
 * registers the history receiver that onDestroy removes.
 */
package com.selmemex.everlast.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryDayL;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.HistoryHourL;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.CalculateHelper;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.ChartHelper;
import com.selmemex.everlast.helper.DistanceHelper;
import com.selmemex.everlast.helper.ProgressHelper;
import com.selmemex.everlast.helper.ShowValueHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.helper.UnitHelper;
import com.selmemex.everlast.view.GoalProgressbar;
import com.selmemex.everlast.view.LineValue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ActivityFragment extends Fragment {

    /**
     * Chart data and styling. showChart_wb013 replaces both with fresh ChartHelper results on
     * every redraw, so these initial instances are overwritten before anything is drawn.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

    /**
     * Font loaded from assets in initUI. It is applied to the date, tab and circle texts and
     * handed to the chart renderer.
     */
    private Typeface face;

    private TextView text_date;
    private RadioButton radio_burn;
    private RadioButton radio_step;
    private RadioButton radio_sleep;

    private TextView text_big_circle_label;
    private TextView text_big_circle_value;

    private TextView text_small_circle_1_lable;
    private TextView text_small_circle_1_value;
    private TextView text_small_circle_1_measure;

    private TextView text_small_circle_2_lable;
    private TextView text_small_circle_2_value;
    private TextView text_small_circle_2_measure;

    private TextView text_small_circle_3_lable;
    private TextView text_small_circle_3_value;
    private TextView text_small_circle_3_measure;

    private GoalProgressbar progress_goal;
    private LineValue line_value;
    private GraphicalView mChartView;
    private RelativeLayout layout_chart;

    /**
     * Column positions for the 24 hourly chart points, recomputed with each chart. The touch
     * listener maps a finger x onto these to find the hour index.
     */
    private float[] xArray;
    /**
     * The day being shown. The arrow buttons move it, and every resume resets it to today.
     * date_today is the upper bound for the right arrow and decides whether screen totals are
     * used.
     */
    private Calendar date_query;
    private Calendar date_today;

    /**
     * -1 means no profile. initGoalValue then keeps the default goals.
     */
    private int profileID = -1;
    /**
     * Stays -1 while no synced band has been found. It is passed as-is to the hourly and screen
     * queries.
     */
    private int deviceID = -1;
    private Band band;
    /**
     * Live totals for today. It is set to null whenever another date is loaded, so only the today
     * branches read a non-null value.
     */
    private ScreenData screen;
    private HistoryDay history_date;
    /**
     * Hourly rows of the shown day after they are combined with the hour-slot map. The chart, the
     * tab listener and the touch read-out all index into this list.
     */
    private List<HistoryHour> historyList_24hour;
    private String TAG = "ActivityFragment";

    /**
     * Name of the last synced band, or null when none was found. The tab listener skips redrawing
     * when it equals Global.DEVICE_NAME_WRISTBAND.
     */
    private String deviceName;

    /**
     * 0 selects kcals and km labels; any other value selects cals and miles. It also decides the
     * distance conversion in setCaloriesValues.
     */
    private int unit = 0;
    /**
     * 2 makes the touch read-out use the helper's formatted hour. Any other value switches to the
     * 12-hour am/pm text built in myOnTouchListener.
     */
    private int unitTime = 2;
    /**
     * Step goal and sleep goal in hours. initGoalValue resets them to 10000 and 8.0, then
     * overwrites them from the stored goal when one exists.
     */
    private int goalStep;
    private double goalSleep;

    private String currentLocale = "en";

    /**
     * Tab to check when the view is built: 1 calories, 2 steps, 3 sleep, read from the KEY_TAB
     * argument. Any other value leaves every tab as the layout set it.
     */
    private int progressCheckType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);

        // The profile must be known before initGoalValue, which looks up the goal by profile ID.
        profileID = SyncHelper.initProfileID(getActivity());
        currentLocale = getResources().getConfiguration().locale.getLanguage();
        // Sets band, deviceID and deviceName, which the queries and the tab listener use later.
        initBand();

        unit = UnitHelper.getUnit(getActivity());
        unitTime = UnitHelper.getTimeDisplay(getActivity());

        // Without arguments, progressCheckType keeps its default of 1, the calories tab.
        if (getArguments() != null) {
            progressCheckType = getArguments().getInt("KEY_TAB", 1);
        }

        initGoalValue();

        // initUI reads progressCheckType to check the first tab, so the argument has to be read
        // before this call.
        initUI(view);

        // Registered after the views exist, so a history broadcast finds them in place to redraw.
        initReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both dates are reset on every resume, so a day the user browsed to before leaving the
        // screen is replaced by today.
        date_today = CalendarHelper.getToday();
        date_query = CalendarHelper.getToday();
        CalendarHelper.setDateInformation(date_query, text_date, currentLocale);
        // Full reload for today, using the profile, goals and units read in onCreateView.
        queryDataAndUpdateUI(this.date_query, this.date_today, this.band);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver that initReceiver registered on the same activity in onCreateView.
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Steps back one day and reloads. There is no lower bound, so any earlier date can be reached.
     */
    private void actionClickDateLeft() {
        date_query = CalendarHelper.minADay(date_query);
        CalendarHelper.setDateInformation(date_query, text_date, currentLocale);
        queryDataAndUpdateUI(date_query, date_today, band);
    }

    /**
     * Moves forward one day and reloads. myOnClickListener only calls this while date_query is
     * before date_today.
     */
    private void actionClickDateRight() {
        date_query = CalendarHelper.addADay(date_query);
        CalendarHelper.setDateInformation(date_query, text_date, currentLocale);
        queryDataAndUpdateUI(date_query, date_today, band);
    }

    /**
     * Static, so the same ACTION_SHOW_PROGRESS broadcast can be sent with just an activity. This
     * fragment only sends it and does not listen for it.
     */
    public static void actionClickLogo(Activity activity) {
        Intent intent = new Intent("ACTION_SHOW_PROGRESS");
        activity.sendBroadcast(intent);
    }

    /******************************************** action *******************************************/

    /**
     * select the steps tab
     */
    public void clickProgressStep() {
        // setChecked runs myOnCheckedChangeListener only when the check state actually changes,
        // and that listener redraws the steps view from the cached rows. Checking an already
        // checked tab does nothing.
        radio_step.setChecked(true);
    }

    /**
     * select the calories tab
     */
    public void clickProgressCalories() {
        // Same mechanism as clickProgressStep, redrawing the calories view.
        radio_burn.setChecked(true);
    }

    /**
     * select the sleep tab
     */
    public void clickProgressSleep() {
        // Same mechanism as clickProgressStep, redrawing the sleep view.
        radio_sleep.setChecked(true);
    }

    /**
     * goal changed,reload the goal value
     */
    public void actionGoalUpdate() {
        // Goals feed the percent text and the progress ring, so the current date is reloaded and
        // redrawn with the new goal.
        initGoalValue();
        queryDataAndUpdateUI(date_query, date_today, band);
    }

    /**
     * profile update,need reset the field
     */
    public void actionProfileUpdate() {
        //if profile update,need reset local, goal and unit field
        currentLocale = getResources().getConfiguration().locale.getLanguage();
        // Profile ID is refreshed before initGoalValue, because the goal lookup is keyed by it.
        profileID = SyncHelper.initProfileID(getActivity());
        initGoalValue();
        unit = UnitHelper.getUnit(getActivity());
        unitTime = UnitHelper.getTimeDisplay(getActivity());

        // Redraws the date already shown. The date label keeps its old text, since only onResume
        // and the date arrows rewrite it with currentLocale.
        queryDataAndUpdateUI(date_query, date_today, band);
    }

    /**
     * The band argument is not passed on: every load goes through the WB013 query path.
     */
    private void queryDataAndUpdateUI(Calendar date_query, Calendar date_today, Band band) {
        queryDataAndUpdateUI_WB013(date_query, date_today);
    }

    private void queryDataAndUpdateUI_Wristband() {
    }

    /**
     * Loads hourly rows, the day record and, for today only, screen totals into fields. It then
     * draws only the checked tab, so later tab switches can reuse the fields.
     */
    private void queryDataAndUpdateUI_WB013(Calendar date_query, Calendar date_today) {
        //query
        Calendar[] calArray = CalendarHelper.getTodayToTomorrow(date_query);
        // Hourly rows for this profile and device between the two calendars that
        // getTodayToTomorrow derives from date_query.
        List<HistoryHour> historyList_ble = DatabaseProvider_wb013.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
        history_date = DatabaseProvider_wb013.queryHistoryDate(getActivity(), profileID, date_query);

        // Screen totals are fetched only when the shown date is today. For other days screen is
        // cleared, so values from an earlier load are not reused.
        if (CalendarHelper.isSameDate(date_query, date_today)) {
            screen = DatabaseProvider_wb013.queryScreen(getActivity(), date_query, profileID, deviceID);
        } else {
            screen = null;
        }

        // An hour-slot map for the date is combined with the queried rows. The resulting list is
        // what the chart and the touch read-out index by hour.
        Map<Calendar, HistoryHour> map = CalendarHelper.get24HourMap_wb013(date_query);
        historyList_24hour = CalculateHelper.handleToComplete24Hour(map, historyList_ble);

        //update ui
        if (radio_burn.isChecked()) {
            setCaloriesInformation_wb013(historyList_24hour, history_date, screen);
            // Chart types 1, 2 and 3 stand for the calories, steps and sleep tabs, here and in
            // myOnCheckedChangeListener.
            showChart_wb013(historyList_24hour, 1);
        } else if (radio_step.isChecked()) {
            setStepInformation_wb013(historyList_24hour, history_date, screen);
            showChart_wb013(historyList_24hour, 2);
        } else if (radio_sleep.isChecked()) {
            setSleepInformation_wb013(historyList_24hour, history_date);
            showChart_wb013(historyList_24hour, 3);
        }
    }

    /**
     * Calorie view for HistoryHourL and HistoryDayL rows. It sums hourly steps and keeps the day
     * record's step only if that is strictly larger. Distance and burn are then derived from that
     * step count, not read from stored burn.
     */
    private void setCaloriesInformation_wristband(List<HistoryHourL> history_hour_list, HistoryDayL history_date) {
        //init
        int step = 0;
        int screenUnit = 0;
        //handle
        if (history_hour_list != null && history_hour_list.size() > 0) {
            for (HistoryHourL history : history_hour_list) {
                if (history != null) {
                    step += history.getStep();
                }
            }
        }

        // The day record replaces only the step count here; burn is recomputed from it below.
        if (history_date != null) {
            int date_step = history_date.getStep();
            if (date_step > step) {
                step = date_step;
            }
        }

        double distance = CalculateHelper.calculateDistance_km(getActivity(), step);
        double burn = CalculateHelper.calculateBurn(getActivity(), step);
        double goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
        //set information
        showCaloriesMeasureText();
        // screenUnit stays 0, so setCaloriesValues treats this distance as km.
        setCaloriesValues(goal_percent, burn, distance, step, screenUnit);
        ProgressHelper.setProgress(step, goalStep, progress_goal);
    }

    /**
     * Today: every value comes from screen, including its unit, and if screen is null every value
     * stays 0. Other days: hourly burn and steps are summed, and the day record replaces both when
     * its step is equal or larger. Example: hours sum to 4200 steps and the day record has 5000,
     * so 5000 steps and the day's burn are shown.
     */
    private void setCaloriesInformation_wb013(List<HistoryHour> history_hour_list, HistoryDay history_date, ScreenData screen) {
        //init
        double burn = 0;
        int step = 0;
        double distance = 0;
        double goal_percent = 0;
        int screenUnit = 0;
        //handle
        if (CalendarHelper.isSameDate(date_query, date_today)) {
            if (screen != null) {
                burn = screen.getBurn();
                step = screen.getStep();
                distance = screen.getDistance();
                goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
                screenUnit = screen.getUnit();
            }
        } else {
            //compare history hour sum value with date step,choose the big for show
            if (history_hour_list != null && history_hour_list.size() > 0) {
                for (HistoryHour history : history_hour_list) {
                    if(history != null){
                        burn += history.getBurn();
                        step += history.getStep();
                    }
                }
            }

            if (history_date != null) {
                int date_step = history_date.getStep();
                // With >=, a day record equal to the hourly sum wins, so its stored burn is shown
                // instead of the summed burn.
                if (date_step >= step) {
                    step = date_step;
                    burn = history_date.getBurn();
                }
            }

            goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
            // Past days carry no stored distance in this path, so it is computed from steps.
            // screenUnit stays 0, so setCaloriesValues treats it as km.
            distance = DistanceHelper.calculateDistance(getActivity(), step);
        }

        //set information
        showCaloriesMeasureText();
        setCaloriesValues(goal_percent, burn, distance, step, screenUnit);
        // On the calories tab the ring still tracks steps against goalStep.
        ProgressHelper.setProgress(step, goalStep, progress_goal);
    }

    /**
     * Counts one active hour for each hourly row with steps above zero and sums those steps. A day
     * record with strictly more steps replaces both the step count and the active hours.
     */
    private void setStepInformation_wristband(List<HistoryHourL> history_hour_list, HistoryDayL history_date) {
        //init
        int active = 0;
        int step = 0;
        //handle
        if (history_hour_list != null && history_hour_list.size() > 0) {
            for (HistoryHourL history : history_hour_list) {
                if (history != null) {
                    int date_step = history.getStep();
                    if (date_step > 0) {
                        active++;
                        step += history.getStep();
                    }
                }
            }
        }

        if (history_date != null) {
            int date_step = history_date.getStep();
            if (date_step > step) {
                step = date_step;
                active = history_date.getActiveHour();
            }
        }

        double goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
        //set information
        showStepsMeasureText();
        setStepsValues(step, active, goal_percent);
        ProgressHelper.setProgress(step, goalStep, progress_goal);
    }

    /**
     * Today with screen: steps come from screen, active hours are the count of hourly rows with
     * steps above zero, and the day record's active hours win when its step is at least the
     * screen's. Today without screen leaves everything at 0. Other days: rows of 1000, 0 and 2500
     * steps give 3500 steps and 2 active hours, and a day record of 3600 steps would then replace
     * both.
     */
    private void setStepInformation_wb013(List<HistoryHour> history_hour_list, HistoryDay history_date, ScreenData screen) {
        //init
        int active = 0;
        int step = 0;
        double goal_percent = 0;
        //handle
        if (CalendarHelper.isSameDate(date_query, date_today)) {
            if (screen != null) {
                step = screen.getStep();
                goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
                // In the today branch the hourly rows only count active hours. Their steps are not
                // added, because screen already holds the day total.
                if (history_hour_list != null && history_hour_list.size() > 0) {
                    for (HistoryHour history : history_hour_list) {
                        if(history != null){
                            int date_step = history.getStep();
                            if (date_step > 0) {
                                active++;
                            }
                        }
                    }
                }
                //use the day record's active hours if its step is not smaller
                if (history_date != null) {
                    int date_step = history_date.getStep();
                    if (date_step >= step) {
                        active = history_date.getActiveHour();
                    }
                }
            }
        } else {
            //compare history hour sum step with date step,choose the big step for show
            if (history_hour_list != null && history_hour_list.size() > 0) {
                for (HistoryHour history : history_hour_list) {
                    if(history != null){
                        int date_step = history.getStep();
                        if (date_step > 0) {
                            active++;
                            step += history.getStep();
                        }
                    }
                }
            }

            if (history_date != null) {
                int date_step = history_date.getStep();
                if (date_step >= step) {
                    step = date_step;
                    active = history_date.getActiveHour();
                }
            }
            // The percent is computed after the day-record swap, so it reflects whichever step
            // count was kept.
            goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
        }

        //set information
        showStepsMeasureText();
        setStepsValues(step, active, goal_percent);
        ProgressHelper.setProgress(step, goalStep, progress_goal);
    }

    /**
     * Classifies each hourly row by sleep grade through ChartHelper.getSleepPattern, counting
     * light (1) and deep (2) hours. Hourly steps are summed only to decide whether the day
     * record's sleep hours replace the counts, which happens when its step is strictly larger.
     */
    private void setSleepInformation_wristband(List<HistoryHourL> history_hour_list, HistoryDayL history_date) {
        //init
        int deep = 0;
        int light = 0;
        int step = 0;
        //handle
        if (history_hour_list != null && history_hour_list.size() > 0) {
            for (HistoryHourL history : history_hour_list) {
                if (history != null) {
                    step += history.getStep();
                    int sleepGrade = history.getSleepGrade();
                    int sleepPattern = ChartHelper.getSleepPattern(sleepGrade);
                    // 1 = light sleep, 2 = deep sleep
                    if (sleepPattern == 1) {
                        light++;
                    } else if (sleepPattern == 2) {
                        deep++;
                    }
                }
            }
        }

        if (history_date != null) {
            int date_step = history_date.getStep();
            if (date_step > step) {
                deep = history_date.getDeepSleepHour();
                light = history_date.getLightSleepHour();
            }
        }
        //set information
        showSleepMeasureText();
        setSleepValues(deep, light);
        ProgressHelper.setProgress(deep + light, goalSleep, progress_goal);
    }

    /**
     * Counts deep (2) and light (1) hourly rows, classified by sleep move, with the same
     * day-record swap on steps. Screen data is not consulted, so today also reads the hourly rows.
     * Example: 2 deep and 5 light rows give 7 hours against goalSleep.
     */
    private void setSleepInformation_wb013(List<HistoryHour> history_hour_list, HistoryDay history_date) {
        //init
        int deep = 0;
        int light = 0;
        int step = 0;
        //handle
        if (history_hour_list != null && history_hour_list.size() > 0) {
            for (HistoryHour history : history_hour_list) {
                if(history != null){
                    step += history.getStep();
                    int sleepMove = history.getSleepMove();
                    int sleepPattern = ChartHelper.getSleepPattern_accordingSleepMove(sleepMove);
                    // 2 = deep sleep, 1 = light sleep
                    if (sleepPattern == 2) {
                        deep++;
                    } else if (sleepPattern == 1) {
                        light++;
                    }
                }
            }
        }

        // With >=, the day record's sleep hours also win when there are no hourly rows and the day
        // record has 0 steps.
        if (history_date != null) {
            int date_step = history_date.getStep();
            if (date_step >= step) {
                deep = history_date.getDeepSleepHour();
                light = history_date.getLightSleepHour();
            }
        }

        //set information
        showSleepMeasureText();
        setSleepValues(deep, light);
        // Each counted row stands for one hour, as the circle units say, so deep + light is the
        // sleep total compared with goalSleep.
        ProgressHelper.setProgress(deep + light, goalSleep, progress_goal);
    }

    /********************************************* measure *****************************************/

    private void showCaloriesMeasureText() {
        // The same TextViews serve all three tabs, so each tab method rewrites every label, unit
        // text and pixel size it shows.
        text_big_circle_label.setText(getString(R.string.GOAL));
        text_big_circle_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_goal));

        text_small_circle_1_lable.setText(getString(R.string.Burned));
        text_small_circle_1_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_burned));
        // Unit 0 shows kcals, and any other unit shows cals.
        if (unit == 0) {
            text_small_circle_1_measure.setText(getString(R.string.kcals));
        } else {
            text_small_circle_1_measure.setText(getString(R.string.cals));
        }
        text_small_circle_1_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_kcals));

        text_small_circle_2_lable.setText(getString(R.string.Distance));
        text_small_circle_2_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_distance));
        // Distance unit follows the same rule: km for unit 0, miles otherwise.
        if (unit == 0) {
            text_small_circle_2_measure.setText(getString(R.string.km));
        } else {
            text_small_circle_2_measure.setText(getString(R.string.mile));
        }
        text_small_circle_2_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_km));

        text_small_circle_3_lable.setText(getString(R.string.Steps));
        text_small_circle_3_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_Steps));

        text_small_circle_3_measure.setText(getString(R.string.steps));
        text_small_circle_3_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_calories_steps));

    }

    private void showStepsMeasureText() {
        // Every label and unit on this tab is reset, so no text from the previous tab stays
        // visible.
        text_big_circle_label.setText(getString(R.string.STEPS));
        text_big_circle_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_steps));

        text_small_circle_1_lable.setText(getString(R.string.Active));
        text_small_circle_1_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_active));
        text_small_circle_1_measure.setText(getString(R.string.hours));
        text_small_circle_1_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_hours));

        text_small_circle_2_lable.setText(getString(R.string.In_active));
        text_small_circle_2_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_inactive));
        text_small_circle_2_measure.setText(getString(R.string.hours));
        text_small_circle_2_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_hours));

        text_small_circle_3_lable.setText(getString(R.string.percent_of_Average));
        text_small_circle_3_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_steps_average));
        // The third circle has no unit on this tab, so its unit text is cleared to remove the
        // previous tab's unit.
        text_small_circle_3_measure.setText("");
    }

    private void showSleepMeasureText() {
        // All three small circles show hours on this tab, so every unit text is set to hours.
        text_big_circle_label.setText(getString(R.string.SLEEP));
        text_big_circle_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_sleep));

        text_small_circle_1_lable.setText(getString(R.string.Deep));
        text_small_circle_1_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_deep));
        text_small_circle_1_measure.setText(getString(R.string.hours));
        text_small_circle_1_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_hours));

        text_small_circle_2_lable.setText(getString(R.string.Light));
        text_small_circle_2_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_light));
        text_small_circle_2_measure.setText(getString(R.string.hours));
        text_small_circle_2_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_hours));

        text_small_circle_3_lable.setText(getString(R.string.Awake));
        text_small_circle_3_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_awake));
        text_small_circle_3_measure.setText(getString(R.string.hours));
        text_small_circle_3_measure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_activity_sleep_hours));
    }

    /*********************************************** values ****************************************/

    private void setCaloriesValues(double goal_percent, double burn, double distance, int step, int screenUnit) {
        //format to string
        String goal_percent_str = DistanceHelper.goalFormat(goal_percent);
        String distance_str;
        //choose for show
        if (unit == 0) {
            if (screenUnit == 0) {
                distance_str = DistanceHelper.distanceFormat(distance);
            } else {
                distance = CalculateHelper.mileToKm(distance);
                distance_str = DistanceHelper.distanceFormat(distance);
            }
        } else {
            if (screenUnit == 0) {
                distance = CalculateHelper.kmToMile(distance);
                distance_str = DistanceHelper.distanceFormat(distance);
            } else {
                distance_str = DistanceHelper.distanceFormat(distance);
            }
        }
        //set value
        text_big_circle_value.setText(goal_percent_str + "%");
        text_big_circle_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_calories_goal));

        // Burn is formatted with the shared Global.df_double_1 formatter.
        text_small_circle_1_value.setText(Global.df_double_1.format(burn));
        text_small_circle_1_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_calories_burned));

        text_small_circle_2_value.setText(distance_str);
        text_small_circle_2_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_calories_distance));

        text_small_circle_3_value.setText(String.valueOf(step));
        text_small_circle_3_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_calories_steps));
    }

    /**
     * Inactive hours are 24 minus active; for example, 9 active hours show 15 inactive. The third
     * circle shows the goal percent string without a % sign.
     */
    private void setStepsValues(int step, int active, double goal_percent) {
        String goal_percent_str = DistanceHelper.goalFormat(goal_percent);

        // On this tab the big circle shows the raw step count rather than a percent.
        text_big_circle_value.setText(String.valueOf(step));
        text_big_circle_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_steps_steps));

        text_small_circle_1_value.setText(Global.df_double_1.format(active));
        text_small_circle_1_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_steps_active));

        text_small_circle_2_value.setText(Global.df_double_1.format(24 - active));
        text_small_circle_2_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_steps_inactive));

        text_small_circle_3_value.setText(goal_percent_str);
        text_small_circle_3_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_steps_average));
    }

    /**
     * Example: deep 2 and light 5 show 7h in the big circle and 17 awake hours, computed as 24
     * minus the sleep total.
     */
    private void setSleepValues(int deep, int light) {
        text_big_circle_value.setText(String.valueOf(deep + light) + "h");
        text_big_circle_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_sleep_sleep));

        text_small_circle_1_value.setText(Global.df_double_1.format(deep));
        text_small_circle_1_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_sleep_deep));

        text_small_circle_2_value.setText(Global.df_double_1.format(light));
        text_small_circle_2_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_sleep_light));

        text_small_circle_3_value.setText(Global.df_double_1.format(24 - (deep + light)));
        text_small_circle_3_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_size_activity_sleep_awake));
    }

    /********************************************** chart ******************************************/

    private void showChart_wb013(List<HistoryHour> historyList, int chartType) {
        // Builds a fresh chart on every call. Old chart views are removed, ChartHelper builds
        // dataset and renderer for the chart type over 24 points, and the new view fills
        // layout_chart.
        layout_chart.removeAllViews();
        mDataset = ChartHelper.setDataset_chart_activity(getActivity(), historyList, chartType);
        mRenderer = ChartHelper.setRenderer_chart_activity(getActivity(), historyList, face, 24, chartType);

        // Cubic line chart with a smoothness of 0f.
        mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);

        // Each new chart view needs the touch listener, because the previous view is removed along
        // with its listener.
        mChartView.setOnTouchListener(myOnTouchListener);
        // xArray is recomputed with each chart, so touch mapping always matches the chart just
        // drawn.
        xArray = ShowValueHelper.calculateXArray(getActivity(), 24);
        layout_chart.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /************************************************** base *************************************/

    private void initBand() {
        // When no device was synced, band is null and deviceID and deviceName keep their earlier
        // values, which are -1 and null on the first call.
        band = SyncHelper.getLastSyncDevice(getActivity());
        if (band != null) {
            deviceID = band.getDeviceID();
            Log.i(TAG, "init band : " + deviceID);
            deviceName = band.getName();
        }
    }

    private void initGoalValue() {
        //default goal value
        goalStep = 10000;
        goalSleep = 8.0;
        //take goal value from database
        if (profileID != -1) {
            Goal goal = DatabaseProvider_public.queryGoal(getActivity(), profileID);
            if (goal != null) {
                goalStep = goal.getStep();
                goalSleep = goal.getSleep();
            }
        }
    }

    /**
     * Registered without a handler, so it runs on the main thread. It re-reads the last synced
     * band so the queries use its device ID, then redraws the date currently shown without
     * resetting it to today.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_RECEIVE_HISTORY_DATA")) {
                //reload the last synced device
                initBand();
                queryDataAndUpdateUI(date_query, date_today, band);
            }
        }
    };

    private void initReceiver() {
        // Listens only for ACTION_RECEIVE_HISTORY_DATA, the one action onReceive handles.
        IntentFilter f = new IntentFilter();
        f.addAction("ACTION_RECEIVE_HISTORY_DATA");
        // Registered on the hosting activity, so it stays active while the fragment is paused,
        // until onDestroy unregisters it.
        getActivity().registerReceiver(myBroadcastReceiver, f);
    }

    /******************************************* events handle *********************************/

    private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    // xLine is the snapped line position and xValueIndex the hour index into
                    // historyList_24hour, both taken from xArray.
                    float xLine = ShowValueHelper.getLineXValue(x, xArray);
                    int xValueIndex = ShowValueHelper.getXValueIndex(x, xArray);
                    if (radio_burn.isChecked()) {
                        String yValue = String.valueOf(ShowValueHelper.getBurnValue_hour(historyList_24hour, xValueIndex));
                        // 2 uses the helper's formatted hour. Any other setting turns the hour
                        // number into 12-hour text below.
                        if (unitTime == 2) {
                            String xValue = ShowValueHelper.getTime_hour(historyList_24hour, xValueIndex);
                            line_value.setDrawData(xLine, yValue, xValue);
                        } else {
                            // 12-hour mapping: 0 becomes 12 am and 12 becomes 12 pm. 1 to 11 keep
                            // am, 13 to 23 drop 12 and take pm (15 gives 3 pm), and 24 becomes 12
                            // am.
                            int show_time = ShowValueHelper.getTime_hour_value(historyList_24hour, xValueIndex);
                            if (show_time < 13) {
                                if (show_time == 0) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.pm));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.am));
                                }
                            } else {
                                show_time = show_time - 12;
                                if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.pm));
                                }
                            }
                        }
                    } else if (radio_step.isChecked()) {
                        // The step value is the hourly step count. Hour text follows the same
                        // rules as the calories branch.
                        String yValue = String.valueOf(ShowValueHelper.getStepValue_hour(historyList_24hour, xValueIndex));
                        if (unitTime == 2) {
                            String xValue = ShowValueHelper.getTime_hour(historyList_24hour, xValueIndex);
                            line_value.setDrawData(xLine, yValue, xValue);
                        } else {
                            int show_time = ShowValueHelper.getTime_hour_value(historyList_24hour, xValueIndex);
                            if (show_time < 13) {
                                if (show_time == 0) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.pm));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.am));
                                }
                            } else {
                                show_time = show_time - 12;
                                if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.pm));
                                }
                            }
                        }
                    } else if (radio_sleep.isChecked()) {
                        // The sleep value lookup also receives the activity. Hour text follows the
                        // same rules as the calories branch.
                        String yValue = String.valueOf(ShowValueHelper.getSleepValue_hour(getActivity(), historyList_24hour, xValueIndex));
                        if (unitTime == 2) {
                            String xValue = ShowValueHelper.getTime_hour(historyList_24hour, xValueIndex);
                            line_value.setDrawData(xLine, yValue, xValue);
                        } else {
                            int show_time = ShowValueHelper.getTime_hour_value(historyList_24hour, xValueIndex);
                            if (show_time < 13) {
                                if (show_time == 0) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.pm));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.am));
                                }
                            } else {
                                show_time = show_time - 12;
                                if (show_time == 12) {
                                    line_value.setDrawData(xLine, yValue, 12 + getString(R.string.am));
                                } else {
                                    line_value.setDrawData(xLine, yValue, show_time + getString(R.string.pm));
                                }
                            }
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // A position of 0 with empty strings clears the read-out when the finger
                    // lifts.
                    line_value.setDrawData(0, "", "");
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_title_logo:
                    actionClickLogo(getActivity());
                    break;

                case R.id.button_date_left:
                    actionClickDateLeft();
                    break;

                case R.id.button_date_right:
                    // Stops navigation past today: the right arrow works only while date_query is
                    // strictly before date_today.
                    if (date_query.before(date_today)) {
                        actionClickDateRight();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Acts only when a tab becomes checked, so the uncheck event of the previous tab is ignored.
     * It redraws from the cached fields without querying. When deviceName equals
     * Global.DEVICE_NAME_WRISTBAND, nothing is redrawn.
     */
    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {

                case R.id.radio_burn:
                    if (isChecked) {
                        if (deviceName == null || !deviceName.equals(Global.DEVICE_NAME_WRISTBAND)) {
                            setCaloriesInformation_wb013(historyList_24hour, history_date, screen);
                            showChart_wb013(historyList_24hour, 1);
                        }
                    }
                    break;

                case R.id.radio_step:
                    if (isChecked) {
                        if (deviceName == null || !deviceName.equals(Global.DEVICE_NAME_WRISTBAND)) {
                            setStepInformation_wb013(historyList_24hour, history_date, screen);
                            showChart_wb013(historyList_24hour, 2);
                        }
                    }
                    break;

                case R.id.radio_sleep:
                    if (isChecked) {
                        if (deviceName == null || !deviceName.equals(Global.DEVICE_NAME_WRISTBAND)) {
                            setSleepInformation_wb013(historyList_24hour, history_date);
                            showChart_wb013(historyList_24hour, 3);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /************************************** initUI **************************************/

    private void initUI(View view) {

        // Loaded on each view creation and kept in face, which the chart renderer also receives on
        // every redraw.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");

        TextView button_date_left = (TextView) view.findViewById(R.id.button_date_left);
        button_date_left.setOnClickListener(myOnClickListener);
        TextView button_date_right = (TextView) view.findViewById(R.id.button_date_right);
        button_date_right.setOnClickListener(myOnClickListener);
        ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
        image_logo.setOnClickListener(myOnClickListener);

        text_date = (TextView) view.findViewById(R.id.text_date);
        text_date.setTypeface(face);

        radio_burn = (RadioButton) view.findViewById(R.id.radio_burn);
        radio_burn.setTypeface(face);
        radio_burn.setOnCheckedChangeListener(myOnCheckedChangeListener);

        radio_step = (RadioButton) view.findViewById(R.id.radio_step);
        radio_step.setTypeface(face);
        radio_step.setOnCheckedChangeListener(myOnCheckedChangeListener);

        radio_sleep = (RadioButton) view.findViewById(R.id.radio_sleep);
        radio_sleep.setTypeface(face);
        radio_sleep.setOnCheckedChangeListener(myOnCheckedChangeListener);

        TextView text_label_today = (TextView) view.findViewById(R.id.text_label_today);
        text_label_today.setTypeface(face);

        text_big_circle_label = (TextView) view.findViewById(R.id.text_big_circle_label);
        text_big_circle_label.setTypeface(face);
        text_big_circle_value = (TextView) view.findViewById(R.id.text_big_circle_value);
        text_big_circle_value.setTypeface(face);

        text_small_circle_1_lable = (TextView) view.findViewById(R.id.text_small_circle_1_lable);
        text_small_circle_1_lable.setTypeface(face);
        text_small_circle_1_value = (TextView) view.findViewById(R.id.text_small_circle_1_value);
        text_small_circle_1_value.setTypeface(face);
        text_small_circle_1_measure = (TextView) view.findViewById(R.id.text_small_circle_1_measure);
        text_small_circle_1_measure.setTypeface(face);

        text_small_circle_2_lable = (TextView) view.findViewById(R.id.text_small_circle_2_lable);
        text_small_circle_2_lable.setTypeface(face);
        text_small_circle_2_value = (TextView) view.findViewById(R.id.text_small_circle_2_value);
        text_small_circle_2_value.setTypeface(face);
        text_small_circle_2_measure = (TextView) view.findViewById(R.id.text_small_circle_2_measure);
        text_small_circle_2_measure.setTypeface(face);

        text_small_circle_3_lable = (TextView) view.findViewById(R.id.text_small_circle_3_lable);
        text_small_circle_3_lable.setTypeface(face);
        text_small_circle_3_value = (TextView) view.findViewById(R.id.text_small_circle_3_value);
        text_small_circle_3_value.setTypeface(face);
        text_small_circle_3_measure = (TextView) view.findViewById(R.id.text_small_circle_3_measure);
        text_small_circle_3_measure.setTypeface(face);

        // Screen density sets ChartHelper's text size and the read-out line size here, before
        // onResume draws the first chart.
        int densityType = ChartHelper.getDensityDpi(getActivity());
        ChartHelper.setTextSize(densityType);

        progress_goal = (GoalProgressbar) view.findViewById(R.id.progress_goal);
        line_value = (LineValue) view.findViewById(R.id.linevalue);
        line_value.setSize(densityType);
        layout_chart = (RelativeLayout) view.findViewById(R.id.layout_chart);

        // 1, 2 and 3 check calories, steps and sleep. A change of check state here runs
        // myOnCheckedChangeListener, which was attached above.
        if (progressCheckType == 1) {
            radio_burn.setChecked(true);
        } else if (progressCheckType == 2) {
            radio_step.setChecked(true);
        } else if (progressCheckType == 3) {
            radio_sleep.setChecked(true);
        }
    }
}
