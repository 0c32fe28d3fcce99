/*
 * First-run questionnaire that collects a renovation stage, a gender and a birthday and submits
 * them through PayServiceLocator. Two RadioGroups and three year labels fill the stageName and
 * gender fields, and group changes re-evaluate whether submitting is allowed. The birthday is
 * picked from three cyclic WheelViews backed by the years, months and days lists.
 * setDefaultBirthday, yearToIndex and monthToIndex must run before those lists are filled, because
 * they set dayCount, monthLimit and the starting positions. Cancelling raises a stored skip count
 * and a submission stores a flag; IntroduceActivity reads both to decide whether to show this
 * screen again.
 */
package com.lanlatra.galaxy.introduce;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.lib.api.base.BaseActivity;
import com.amo.wheelview.WheelView;
import com.amo.wheelview.ListWheelAdapter;
import com.amo.wheelview.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsIntroduceActivity extends BaseActivity {
    private View submitButton;

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        // The right-hand title view becomes green 取消 text with its icons cleared; initViews wires
        // the rest of the layout.
        View view = layoutInflater.inflate(R.layout.activity_statistics_introduce, null);
        getTitleRightView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        getTitleRightView().setText("取消");
        getTitleRightView().setTextColor(Color.parseColor("#00a051"));
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default 0 here, so the first cancel stores 1; IntroduceActivity stops offering
                // this screen once the count reaches 3.
                int num = PrefsHelper.getInstance(StatisticsIntroduceActivity.this).getInt("key_static_info_skip_num", 0);
                num++;
                PrefsHelper.getInstance(StatisticsIntroduceActivity.this).put("key_static_info_skip_num", num);
                Intent intent = new Intent();
                intent.setClass(StatisticsIntroduceActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        initViews(view);
        return view;
    }

    @Override
    protected void handleEvent(int i, Object o) {

    }

    /**
     * Enabled only when both a stage and a gender are chosen. The year labels set stageName
     * without calling this and rely on the stage group's listener.
     */
    private void updateSubmitEnabled() {
        if (!TextUtils.isEmpty(stageName) && !TextUtils.isEmpty(gender)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void submitInfo() {
        // The callback runs whether or not READ_PHONE_STATE is granted; the answer is only
        // recorded as haspermission yes or no.
        checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new BaseActivity.PermissionCallback() {
            @Override
            public void onResult(boolean has) {
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("haspermission", has ? "yes" : "no");
                hashMap.put("sex", gender);
                hashMap.put("stageName", stageName);
                // Positions index the current adapters, and the labels lose their 年/月/日 suffixes.
                // The untouched defaults therefore yield the text 1985-6-23.
                final int positionYear = yearWheel.getCurrentItem();
                final int positionMonth = monthWheel.getCurrentItem();
                final int positionDay = dayWheel.getCurrentItem();
                final String year = yearAdapter.getItemAt(positionYear).replace("年", "");
                final String month = monthAdapter.getItemAt(positionMonth).replace("月", "");
                final String day = dayAdapter.getItemAt(positionDay).replace("日", "");
                StringBuilder result = new StringBuilder();
                result.append(year).append("-").append(month).append("-").append(day);
                // TimeUtil turns the Y-M-D text into a long, which is sent as its decimal string
                // under birthday.
                final long time = TimeUtil.parseDate(result.toString());
                hashMap.put("birthday", String.valueOf(time));
                String date = TimeUtil.formatDate(time);
                LogUtil.error("yi", "TimeUtil.formatDate(time) : " + date + " ; time : " + time);

                showLoading();
                PayServiceLocator.getService(StatisticsIntroduceActivity.this).submitUserInfo(StatisticsIntroduceActivity.this, hashMap, new Callbacks.Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        dismissLoading();
                        // The submitted flag is stored for any reply reaching onSuccess, false
                        // included, so IntroduceActivity skips this screen afterwards. Only true
                        // moves on to MainActivity.
                        PrefsHelper.getInstance(StatisticsIntroduceActivity.this).put("key_static_info_submit", true);
                        if (success) {
                            Intent intent = new Intent();
                            intent.setClass(StatisticsIntroduceActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(int code, String info) {
                        // On error the user stays here and sees the server's message in a toast.
                        dismissLoading();
                        Toast.makeText(StatisticsIntroduceActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Both start null and are set only by the radio listeners; submission needs both.
     */
    private String gender;
    private String stageName;

    private void initViews(View root) {
        final RadioGroup stageGroup = (RadioGroup) root.findViewById(R.id.zhuangxiujieduan_rg);
        final TextView plan_this_year = (TextView) root.findViewById(R.id.this_year);
        final TextView plan_next_year = (TextView) root.findViewById(R.id.next_year);
        final TextView plan_the_year_after = (TextView) root.findViewById(R.id.the_year_after);
        // Each case sets the stage name and resets the year labels' colours; only the planning
        // option marks 今年 green.
        stageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.stage_no_plan:
                        stageName = "暂无计划";
                        plan_this_year.setTextColor(Color.parseColor("#646464"));
                        plan_next_year.setTextColor(Color.parseColor("#646464"));
                        plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                        break;
                    case R.id.stage_plan:
                        stageName = "计划装修_今年";
                        plan_this_year.setTextColor(Color.parseColor("#00a051"));
                        plan_next_year.setTextColor(Color.parseColor("#646464"));
                        plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                        break;
                    case R.id.stage_doing:
                        plan_this_year.setTextColor(Color.parseColor("#646464"));
                        plan_next_year.setTextColor(Color.parseColor("#646464"));
                        plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                        stageName = "正在装修";
                        break;
                    case R.id.stage_completed:
                        stageName = "已经入住";
                        plan_this_year.setTextColor(Color.parseColor("#646464"));
                        plan_next_year.setTextColor(Color.parseColor("#646464"));
                        plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                        break;
                    // Other ids, such as -1 from a cleared group, reset the colours but keep the
                    // previous stageName.
                    default:
                        plan_this_year.setTextColor(Color.parseColor("#646464"));
                        plan_next_year.setTextColor(Color.parseColor("#646464"));
                        plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                        break;
                }
                updateSubmitEnabled();
            }
        });
        RadioGroup genderGroup = (RadioGroup) root.findViewById(R.id.gender_group);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two buttons leave gender unchanged.
                switch (checkedId) {
                    case R.id.gender_man:
                        gender = "男";
                        break;
                    case R.id.gender_female:
                        gender = "女";
                        break;
                }
                updateSubmitEnabled();
            }
        });
        plan_this_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() calls the stage listener only when the selection changes, and that
                // listener sets 今年. The lines after it run later, so this label's own colour and
                // stage name win.
                stageGroup.check(R.id.stage_plan);
                plan_this_year.setTextColor(Color.parseColor("#00a051"));
                plan_next_year.setTextColor(Color.parseColor("#646464"));
                plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                stageName = "计划装修_今年";
            }
        });
        plan_next_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as for 今年: the lines after check() override what the listener set.
                stageGroup.check(R.id.stage_plan);
                plan_next_year.setTextColor(Color.parseColor("#00a051"));
                plan_this_year.setTextColor(Color.parseColor("#646464"));
                plan_the_year_after.setTextColor(Color.parseColor("#646464"));
                stageName = "计划装修_明年";
            }
        });
        plan_the_year_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stageGroup.check(R.id.stage_plan);
                plan_the_year_after.setTextColor(Color.parseColor("#00a051"));
                plan_this_year.setTextColor(Color.parseColor("#646464"));
                plan_next_year.setTextColor(Color.parseColor("#646464"));
                stageName = "计划装修_后年";
            }
        });

        submitButton = root.findViewById(R.id.open_main);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });
        // Starts disabled until updateSubmitEnabled sees both answers.
        submitButton.setEnabled(false);
        // setDefaultBirthday sets defaultsApplied, so the defaults are applied once per instance.
        // This must come before the wheels, which read yearDefault, monthDefault and dayIndex.
        if (!defaultsApplied) {
            setDefaultDate();
        }
        yearWheel = (WheelView) root.findViewById(R.id.year);
        monthWheel = (WheelView) root.findViewById(R.id.month);
        dayWheel = (WheelView) root.findViewById(R.id.day);
        int textSize = (int) getResources().getDimension(R.dimen.text_size_normal);
        int textSizeSelected = (int) getResources().getDimension(R.dimen.text_size_big);
        // Wheel fields set directly: unselected rows use the normal size, the centre row the big
        // size.
        yearWheel.normalTextSize = textSize;
        monthWheel.normalTextSize = textSize;
        dayWheel.normalTextSize = textSize;
        yearWheel.bigTextSize = textSizeSelected;
        monthWheel.bigTextSize = textSizeSelected;
        dayWheel.bigTextSize = textSizeSelected;
        // yearToIndex also sets monthLimit, which monthToIndex reads, so the year setup must
        // precede the month setup.
        fillYears();
        yearWheel.setCyclic(true);
        yearAdapter = new ListWheelAdapter<>(years);
        // Position of 1985 in the descending list, i.e. currentYear() - 1985.
        int yearIndex = yearToIndex(yearDefault);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);
        yearWheel.setVisibleItems(3);
        // Year changes are only logged; the day list is rebuilt from the month wheel's listener.
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                LogUtil.error("yi", "onScrollingFinished wheel.getCurrentItem " + wheel.getCurrentItem());
                LogUtil.error("yi", "onScrollingFinished mYearAdapter item " + yearAdapter.getItemAt(wheel.getCurrentItem()));
            }
        });
        fillMonths(monthLimit);
        monthWheel.setCyclic(true);
        monthAdapter = new ListWheelAdapter<>(months);
        monthWheel.setAdapter(monthAdapter);
        // monthToIndex also calls updateDayCount(1985, 6), so dayCount is 30 when the day list is
        // first filled below.
        int monthIndex = monthToIndex(monthDefault);
        monthWheel.setCurrentItem(monthIndex);
        monthWheel.setVisibleItems(3);
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                LogUtil.error("yi", "onScrollingFinished wheel.getCurrentItem " + wheel.getCurrentItem());
                LogUtil.error("yi", "onScrollingFinished mMonthAdapter item " + monthAdapter.getItemAt(wheel.getCurrentItem()));
                // Keeps the day list's length in step with the chosen month.
                refreshDays();
            }
        });
        // The day list is first filled here from dayCount.
        fillDays(dayCount);
        dayWheel.setCyclic(true);
        dayAdapter = new ListWheelAdapter<>(days);
        dayWheel.setAdapter(dayAdapter);
        // dayIndex 22 selects 23日, the 23rd entry.
        dayWheel.setCurrentItem(dayIndex);
        dayWheel.setVisibleItems(3);
    }

    /**
     * Parses the selected year and month from the wheel labels, recomputes dayCount, refills days
     * and installs a new adapter. The old day position is clamped to the new length. For example,
     * index 30 (31日) after moving to February of a non-leap year becomes min(30, 27) = 27, which
     * is 28日.
     */
    private void refreshDays() {
        int year = Integer.parseInt(yearAdapter.getItemAt(yearWheel.getCurrentItem()).replace("年", ""));
        int month = Integer.parseInt(monthAdapter.getItemAt(monthWheel.getCurrentItem()).replace("月", ""));
        updateDayCount(year, month);
        int current = dayWheel.getCurrentItem();
        fillDays(dayCount);
        dayAdapter = new ListWheelAdapter<>(days);
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setCurrentItem(Math.min(current, dayCount - 1));
    }

    /**
     * Default birthday parts written by setDefaultBirthday; yearDefault and monthDefault position
     * the wheels.
     */
    private int yearDefault;
    private int monthDefault;
    private String defaultYear;
    private String defaultMonth;
    private String defaultDay;
    private boolean defaultsApplied;

    /**
     * dayCount is the day-list length for the last year and month passed to updateDayCount.
     * dayIndex is the initial day position, and monthLimit is set by yearToIndex.
     */
    private int dayCount;
    private int dayIndex;
    private int monthLimit;
    private int extraIndex;

    /**
     * Taken from the layout in initViews and null before it runs.
     */
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;

    private ListWheelAdapter<String> yearAdapter;
    private ListWheelAdapter<String> monthAdapter;
    private ListWheelAdapter<String> dayAdapter;

    /**
     * Backing lists handed to the adapters; fillMonths and fillDays clear and refill theirs in
     * place.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();


    /**
     * 初始化月份的数据源
     */
    public void fillMonths(int limit) {
        // Produces the twelve labels 1月 to 12月.
        months.clear();
        for (int i = 1; i <= 12; i++) {
            LogUtil.error("yi", "initMonths i " + i);
            months.add(i + "月");
        }
    }

    /**
     * 初始化日期的数据源
     */
    public void fillDays(int count) {
        // Produces the labels 1日 to count日; a count of 0 gives an empty list.
        days.clear();
        for (int i = 1; i <= count; i++) {
            days.add(i + "日");
        }
    }

    /**
     * 初始化年份的数据源
     */
    public void fillYears() {
        // Lists years from the current one down to 1951, newest first. Index 0 is the current
        // year, and there are currentYear() - 1950 entries.
        int y = currentYear();
        for (int i = y; i > 1950; i--) {
            years.add(i + "年");
        }
    }

    public int currentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取当前时间的月份
     */
    public int currentMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January and 12 for December.
        int month = calendar.get(Calendar.MONTH);
        return month + 1;
    }

    /**
     * 获取当前时间的天
     */
    public int currentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 设置默认生日，并按当前年月计算天数
     */
    public void setDefaultDate() {
        // Only the year and month of today reach updateDayCount, which sets the initial dayCount.
        setDefaultBirthday(currentYear(), currentMonth(), currentDay());
    }

    /**
     * 默认生日固定，传入的年月只用于计算天数
     */
    public void setDefaultBirthday(int year, int month, int day) {
        defaultYear = "1985";
        defaultMonth = "6";
        defaultDay = "23";
        defaultsApplied = true;
        yearDefault = 1985;
        monthDefault = 6;
        // Zero-based position of 23日 in the day list.
        dayIndex = 22;
        updateDayCount(year, month);
    }

    /**
     * Returns 31 for months in the first list and 30 for the second; otherwise it returns 29 or
     * 28. A month above 12 is treated as January of the next year. In the leap test && binds
     * tighter than ||: 2000 gives 29 and 1900 gives 28.
     */
    private int getDaysInMonth(int year, int month) {
        String[] dayString31 = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] dayString30 = new String[]{"4", "6", "9", "11"};

        List<String> dayList31 = Arrays.asList(dayString31);
        List<String> dayList30 = Arrays.asList(dayString30);

        int day;
        if (month > 12) {
            year++;
            month = 1;
        }

        if (dayList31.contains(String.valueOf(month))) {
            day = 31;
        } else if (dayList30.contains(String.valueOf(month))) {
            day = 30;
        } else {
            //计算是否是闰年
            if (((year % 4) == 0) && ((year % 100) != 0) || (year % 400) == 0) {
                day = 29;
            } else {
                day = 28;
            }
        }

        return day;
    }

    /**
     * 计算指定年月的天数
     */
    public void updateDayCount(int year, int month) {
        // Follows the same rules as getDaysInMonth, but stores the result in dayCount, which
        // fillDays and refreshDays use as the list length. For example, (1985, 6) gives 30 and
        // (1985, 2) gives 28.
        String[] dayString31 = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] dayString30 = new String[]{"4", "6", "9", "11"};
        List<String> dayList31 = Arrays.asList(dayString31);
        List<String> dayList30 = Arrays.asList(dayString30);
        if (month > 12) {
            year++;
            month = 1;
        }
        if (dayList31.contains(String.valueOf(month))) {
            dayCount = 31;
        } else if (dayList30.contains(String.valueOf(month))) {
            dayCount = 30;
        } else {
            //计算是否是闰年
            if (((year % 4 == 0) && ((year % 100) != 0)) || (year % 400) == 0) {
                dayCount = 29;
            } else {
                dayCount = 28;
            }
        }
    }

    /**
     * 返回年份在列表中的位置，并设置可选月数
     */
    public int yearToIndex(int year) {
        // monthLimit becomes 12 for any other year and the current month number for the current
        // year.
        int i = currentYear();
        if (year != i) {
            monthLimit = 12;
        } else {
            monthLimit = currentMonth();
        }
        int yearIndex = 0;
        // Counts down from the current year. A year not found in the range returns currentYear() -
        // 1950, the number of entries.
        for (; i > 1950; i--) {
            if (i == year) {
                LogUtil.error("yi", "setYear i " + i + ", year " + year + ", yearIndex " +
                        yearIndex);
                return yearIndex;
            }
            yearIndex++;
        }
        return yearIndex;
    }

    /**
     * 返回月份在列表中的位置，并更新天数
     */
    public int monthToIndex(int month) {
        // Also refreshes dayCount for yearDefault and the requested month.
        int monthIndex = 0;
        updateDayCount(yearDefault, month);
        // Walks i from 1 while below monthLimit. For month 6 with monthLimit 12 the index reaches
        // 5 at i = 6, and 5 is returned. A month not below monthLimit returns monthLimit - 1.
        for (int i = 1; i < monthLimit; i++) {
            LogUtil.error("yi", "setMonth >> i : " + i + " ; month : " + month);
            if (month == i) {
                return monthIndex;
            }
            monthIndex++;
        }
        LogUtil.error("yi", "setMonth >> monthIndex : " + monthIndex + " ; month : " + month);
        return monthIndex;
    }
}
