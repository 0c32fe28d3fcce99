/*
 * Lets the user pick a start date and saves it to preferences as year, month and day under
 * "key_year", "key_month" and "key_day". Saved values pre-fill the picker, and it falls back to
 * today if any of them is unset. The picker's listener keeps the three fields current. Tapping the
 * header's right view stores them and returns RESULT_OK, while leaving any other way returns
 * RESULT_CANCELED. The screen binds the messenger service like its siblings; its handler reacts
 * only to code 105.
 */
package com.lanlatra.galaxy.my.activity;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.DatePicker;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ChangeStartTimeActivity extends BaseWhiteActivity implements View.OnClickListener,
        DatePicker.OnDateChangedListener {
    
    private static final String className = ChangeStartTimeActivity.class.getCanonicalName();
    
    /**
     * Codes given to the connection and to doUnbindService; the handler here acts only on 105.
     */
    private static final int messageCodes[] = {105, 218};
    
    private StartTimeHandler handler;
    
    private DatePicker datePicker;
    
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageCodes);
    
    //判断服务是否成功绑定
    private boolean serviceReady = false;
    
    /**
     * A value of -1 marks an unset part of the date, matching the default passed to getInt2 in
     * onCreate.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_start_time);
        
        // RESULT_CANCELED is set first, so leaving by back returns canceled; only the finish tap
        // replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        
        handler = new StartTimeHandler(this);
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        
        selectedYear = PreferenceHelper.getInstance().getInt2("key_year", -1);
        selectedMonth = PreferenceHelper.getInstance().getInt2("key_month", -1);
        selectedDay = PreferenceHelper.getInstance().getInt2("key_day", -1);
        
        initHeaderLayout("", getString(R.string.start_date), getString(R.string.finish));
        rightView.setOnClickListener(this);
        
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        // If even one part is unset, all three are replaced by today's date. For example, a stored
        // year and month with day -1 still falls back to today entirely.
        if (selectedYear == -1 || selectedMonth == -1 || selectedDay == -1) {
        	Calendar cal = Calendar.getInstance();
        	selectedYear = cal.get(Calendar.YEAR);
        	// Calendar.MONTH is zero-based, the same scale DatePicker.init and onDateChanged use,
        	// so the stored month is zero-based too.
        	selectedMonth = cal.get(Calendar.MONTH);
        	selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        
        // Passing this as the listener routes each picker change to onDateChanged, which keeps the
        // selected fields current.
        datePicker.init(selectedYear, selectedMonth, selectedDay, this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        doUnbindService(serviceConnection, className, messageCodes);
    }
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch(vId) {
            case R.id.header_right_textview:
            	// The values are written exactly as the picker reports them, so March is stored as
            	// month 2.
            	PreferenceHelper.getInstance().putValue("key_year", selectedYear);
            	PreferenceHelper.getInstance().putValue("key_month", selectedMonth);
            	PreferenceHelper.getInstance().putValue("key_day", selectedDay);
            	
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Each change overwrites all three fields; they are persisted only when the finish view is
		// tapped.
		this.selectedYear = year;
		this.selectedMonth = monthOfYear;
		this.selectedDay = dayOfMonth;
	}
	
	/**
	 * Static with a weak reference so queued messages don't hold the activity; the only handled
	 * code, 105, sets serviceReady.
	 */
	private final static class StartTimeHandler extends Handler {
        
        private final WeakReference<ChangeStartTimeActivity> activityRef;
        
        public StartTimeHandler(ChangeStartTimeActivity activity) {
            super();

            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ChangeStartTimeActivity theActivity = activityRef.get();
            if (theActivity != null) {
                Bundle data = msg.getData();
                switch(msg.what) {
                    case 105:
                        theActivity.serviceReady = true;
                        break;
                        
                    default:
                        break;
                }
            }
        }
        
    }

}
