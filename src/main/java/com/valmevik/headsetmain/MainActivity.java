/*
 * Runs the main screen of a Bluetooth step tracker. It shows today's step, distance and calorie
 * totals and draws a month calendar of stored step counts. It trades framed byte commands with a
 * paired device through the application's shared chat service. Incoming packets arrive as
 * broadcasts and pass through recvMessage to doReceiveOperation, which updates the screen, the
 * Steps table and a buffer of signed readings. levelView tracks which view is shown (0 main, 1
 * full calendar, 2 day details), U.page says how many months back the calendar is, and a chain of
 * one-minute timer threads sends the date to the device at midnight.
 */
package com.valmevik.headsetmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalia.temperature.adapter.DeviceAdapter;
import com.fentalia.temperature.blue.BluetoothChatService;
import com.fentalia.temperature.blue.MainApplication;
import com.fentalia.temperature.util.Utils;
import com.valmevik.headsetcamera.CameraActivity;
import com.valmevik.headsetcamera.CameraInterface;
import com.receivea.com.Filter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class MainActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "MainActivity";
	private BluetoothAdapter mBluetoothAdapter = null;
	
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// recvMessage uses this type to fold arrayTemps into one low/average/high row and then empty
	// it.
	public static final int MESSAGE_TIME = 6;
	
	protected static final int SELECT_DATE_REQUEST = 111;
	
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	 
	// g_camera is set before CameraActivity starts, both from the camera image tap and from a
	// 0xA8/0xF0 packet. The packet path checks it so a second launch is skipped, and a 0xF1 packet
	// is ignored while it is false.
	public static boolean g_camera = false,g_OpenFront = false;
	
	private BluetoothDevice remoteDevice;
	public boolean isOpenMachineFlag = false;
	public boolean isPlayingMusic = false;
	
	// Replays left for the disconnect warning; the completion listener restarts the sound while
	// this is above zero, so a start value of 3 gives four plays in all.
	private int alarmCount;
	
	// Gesture state for touchListener: 1 after a finger goes down, 2 once a swipe has changed
	// month (later moves in that gesture are ignored), 0 after the finger lifts.
	private int touchTag;
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	// X position at ACTION_DOWN; ACTION_MOVE measures swipe distance from it.
	private float touchX;
	
	File picture;
	
	// Each thread sleeps one minute, checks the clock, then calls this method again, which starts
	// a new thread and stores it in mThread. onDestroy therefore interrupts the newest link, and
	// an interrupt during the sleep ends the chain.
	private void dataMonitorThread() {
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					return; // the screen was destroyed
				}
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d-HH-mm-ss");
				String currentDate;
				
				currentDate = sdf.format(date);
				
				// With the format yyyy-M-d-HH-mm-ss, splitting on '-' puts the hour at index 3 and
				// the minute at index 4.
				int hour=Integer
						.parseInt(currentDate.split("-")[3]),
						minute=Integer
						.parseInt(currentDate.split("-")[4]);
				
				// at midnight, send the date to the device once
				if(hour==0&&minute==0&&dateSentAtMidnight==false)
				{
					// The flag is static and is set before the message is posted, so later checks
					// within minute 00:00 send nothing. Any check from 00:01 to 00:59 clears it
					// for the next night.
					dateSentAtMidnight = true;
					// The write is handed to the main thread through mHandler, whose
					// MESSAGE_STATE_CHANGE case builds the 0x70 date frame instead of handling a
					// state change.
					mHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
				}else if(hour==0&&minute>=1)
				{
					dateSentAtMidnight = false;
				}
				
				dataMonitorThread();
			}
		});
		mThread.start();
	}
	
	// Static player for the disconnect warning. While it is non-null, a second disconnect does not
	// create another player.
	static MediaPlayer g_mp = null;
    BluetoothChatService mBluetoothChatService;
	// Preferences file "step", holding step, weight and chk as saved by onActivityResult; chk
	// decides whether a disconnect sounds the alarm.
	SharedPreferences sp ;  
	SharedPreferences.Editor editor;  

	
	private static boolean dateSentAtMidnight=false;
	private Thread mThread;
	
	
	// Posts run on the main thread. The only handled message sends today's date to the device, and
	// the midnight thread uses it.
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
			{
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				String currentDate;
				
				currentDate = sdf.format(date);
				
				// The year is reduced mod 100 to fit in one byte; month and day are unpadded
				// numbers.
				int year_c=Integer
						.parseInt(currentDate.split("-")[0]) % 100,
						month_c=Integer
						.parseInt(currentDate.split("-")[1]),
						day_c=Integer
						.parseInt(currentDate.split("-")[2]);
						
				// The array starts zeroed, so each |= is a plain store. The layout is header 0xAA,
				// value 5, command 0x70, year, month, day, then the XOR of bytes 1 to 5 with the
				// header left out; for example 5 ^ 0x70 gives 0x75 before the date bytes are
				// folded in.
				byte [] b = new byte[7];     
				b[0]|=(byte)0xAA;     
				b[1]|=(byte)5;    
				b[2]|=(byte)0x70; 
				b[3]|=(byte)year_c;     
				b[4]|=(byte)month_c; 
				b[5]|=(byte)day_c;
				b[6] =(byte)(b[1]^b[2]^b[3]^b[4]^b[5]);
				
				MainApplication.sharedApplication().getChatService().write(b);
				
				break;
			}
			}
		}
	};
	// Day picked on the full calendar. clickListener sets it, and the 0xB1 reply uses it again to
	// label btn[0].
	private Calendar dateReport;
	// Height and width of the tapped day cell; ShowButtons uses them as its row height and
	// horizontal unit.
	private float wReport;
	private float hReport;
	
	// btn[0..3] are the date, steps, distance and calories rows laid over RL0 for a picked day.
	// They stay in the array after removal, so btn[0] != null tells touchListener that they were
	// built at least once.
	private Button[] btn = new Button[4];
	// RL0 is the full calendar's container in the calendar layout; RL1 holds the small calendar in
	// the main layout.
	private RelativeLayout RL0,RL1;
	TextView tvStep,tvStepLength,tvCal,tvWendu,tvShidu,tvHaiba;
	
	// 0 is the main screen with the small calendar, 1 the full calendar, 2 the full calendar with
	// day details; back and taps step it down one level at a time.
	private int levelView;
	
	// Transparent button stretched over the small calendar, so a tap anywhere on it opens the full
	// calendar.
	private Button btnCover;
	
	
	@Override
	public void onClick(View view)
	{
	}
	
	// Builds four new buttons in rows 2 to 5 of hReport, then fills rows 1 to 3 from arS (step
	// count, distance, calories). Distance and calories arrive in hundredths, so "1234" shows as
	// 12.34; the caller sets btn[0]'s date text afterwards.
	void ShowButtons(String[] arS)
	{
		levelView=2;
		for(int i=0;i<4;i++)
		{
			btn[i]=new Button(this);
			// Height is the difference of the rounded row edges minus 1, so the rows tile with a
			// one-pixel gap; left offset and width depend on U.isEnglish.
			U.SetFrame(btn[i],  wReport*(U.isEnglish ? 0.7f : 1.2f),  hReport*(2+i),  wReport*(U.isEnglish ? 6 : 5),  (int)(hReport*(3+i))-(int)(hReport*(2+i))-1,  Color.rgb(192, 192, 0),"","0");
			RL0.addView(btn[i]);
		}
		btn[1].setText((U.isEnglish?"Step Count:":"步数：")+arS[0]);
		float value=Integer.parseInt(arS[1])/100.0f;
		btn[2].setText(U.isEnglish ? String.format("Step Distance:%.2fkm", value) : String.format("步程：%.2f公里", value));
		value=Integer.parseInt(arS[2])/100.0f;
		btn[3].setText((U.isEnglish?"Calorie:":"卡路里：")+String.format("%.2f", value)+(U.isEnglish?"kCal":"大卡"));
	}
	
	@SuppressWarnings("deprecation")
	private void IniUi() {
		tvStep = (TextView)findViewById(R.id.tvStep);
		tvStepLength = (TextView)findViewById(R.id.tvStepLength);
		tvCal = (TextView)findViewById(R.id.tvCal);
		
		long nowMillis = Calendar.getInstance().getTimeInMillis();
		Date date = new Date(nowMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String currentDate = sdf.format(date);
		String[] currDateArray = currentDate.split("-");

		int myYear = Integer.parseInt(currDateArray[0]), 
		myMonth = Integer.parseInt(currDateArray[1]), 
		myDay = Integer.parseInt(currDateArray[2]);
		// DayID keys are yyyyMMdd integers, e.g. year Y, month 3, day 7 gives Y*10000+307.
		int today = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, myDay));
		
		String sTest=U.ReadDataBase("Select StepCount,Distance,Cal From Steps where DayID="+today);
		// The result is split on '￡'. An empty first field means there is no row for today, and
		// zeros are shown.
		String[] sStep=sTest.split("￡"); 
		if(sStep[0].equals(""))sStep=new String[]{"0","0","0"};
		tvStep.setText(sStep[0]);
		
		// Distance and calories are stored in hundredths, so 250 shows as 2.5.
		int distance = Integer.parseInt(sStep[1]);
		float tar = distance/100.0f;
		String s1 = String.valueOf(tar);
		tvStepLength.setText(s1);
		
		tar = Integer.parseInt(sStep[2])/100.0f;
		s1 = String.valueOf(tar);
		tvCal.setText(s1);
		
		
		RL1=(RelativeLayout)findViewById(R.id.RL1);

		btnCover=(Button)findViewById(R.id.btnCover);
		btnCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDetails();
			}
		});

		// Tags carry meaning: 32 is the '<' arrow, 33 the '>' arrow, and any other tag is the day
		// number of the tapped cell. Out-of-month cells carry tag 0 but get no click listener.
		clickListener   = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// While day details are open, any tap only closes them and returns to level 1.
				if(levelView==2){
					levelView--;
					for(int i=0;i<4;i++)
						RL0.removeView(btn[i]);
					return;
				}
				int tag=Integer.parseInt(v.getTag().toString());
				if(tag==33) //>
				{
					Swipe(-1);
					return;
				}
				if(tag==32) //<
				{
					Swipe(1);
					return;
				}

				// The tapped cell's size becomes the scale ShowButtons draws with.
				hReport=v.getHeight();
				wReport=v.getWidth();
				// dateReport becomes the 1st of the shown month plus tag-1 days, e.g. tag 15 gives
				// the 15th.
				dateReport=Calendar.getInstance();
				dateReport.set(Calendar.DAY_OF_MONTH, 1);
				dateReport.add(Calendar.MONTH, U.page*-1);
				dateReport.add(Calendar.DAY_OF_MONTH, tag-1);
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mCalendar.add(Calendar.MONTH, U.page*-1);

				int day2 = mCalendar.get(Calendar.DAY_OF_YEAR);
				int myYear=mCalendar.get(Calendar.YEAR), myMonth=mCalendar.get(Calendar.MONTH)+1;
				mCalendar.add(Calendar.MONTH, 1);
				// Month length is the day-of-year difference between this month's 1st and the next
				// month's 1st, e.g. 60 - 32 = 28. December takes 31 directly because the next 1st
				// wraps to day 1.
				int myMaxDay = (myMonth==12) ? 31 : (mCalendar.get(Calendar.DAY_OF_YEAR)- day2);


				int today = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, tag));

				int range1 = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, 1));

				int range2 = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, myMaxDay));

				String sStep= U.ReadDataBase(
						"SELECT Stepcount,Distance,cal FROM Steps where DayID="+today
						);
				String[] arS = sStep.split("￡"); 
				// With no stored row and a connected service, a 0x60 request for that date is sent
				// if the date falls inside the shown month. Its 0xB1 reply later redraws the
				// details that show zeros now.
				if(arS[0].equals("")) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothChatService service = MainApplication.sharedApplication().getChatService();
					if (service != null && service.getState() == BluetoothChatService.STATE_CONNECTED) {
						if(today>=range1&&today<=range2){
							int[] byte0 = {0xAA, 5, 0x60, myYear%100, myMonth, tag};
							byte[] byte1 = U.getBytes(byte0);
							if (byte1 != null) {
								MainApplication.sharedApplication().getChatService().write(byte1);
							}
						}
					}
					arS = new String[] {"0","0","0"};
				}
				ShowButtons(arS);
				btn[0].setText(new SimpleDateFormat("yyyy/MM/dd").format(dateReport.getTime()));
			}
		};

		// Attached to the full-screen background button and to every day cell. It always returns
		// false, so taps still reach the click handlers. A move of more than 10*U.scale pixels
		// changes month once per gesture: moving right shows the previous month, moving left the
		// next.
		touchListener   = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x=event.getX();

				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_DOWN:
					touchX=x;
					touchTag=1;
					// A new touch closes day details; btn[0] is only null before the first details
					// were built.
					if(btn[0]!=null){
						for(int i=0;i<4;i++)
							RL0.removeView(btn[i]);
						levelView = 1;
						return false;
					}
					break;
					
				case MotionEvent.ACTION_UP:
					touchTag=0; 
					break;

				case MotionEvent.ACTION_MOVE:
					if(touchTag==2) return false;
					
					if(Math.abs(x-touchX)>U.scale*10){
						touchTag=2;
						if(x-touchX>0) Swipe(1);
						else           Swipe(-1);
					}
					break;
				}
				return false;
			}
		};
		findViewById(R.id.imgSetting).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(MainActivity.this, MainSettingActivity.class);
            	// Request code 1; the result is saved by onActivityResult.
            	startActivityForResult(i, 1);
            }
        });
		findViewById(R.id.languageSetting).setOnClickListener(new View.OnClickListener() {
	           
           @Override
           public void onClick(View v) {
           	ChangeLanguage();
           }
       });
		findViewById(R.id.selectDevice).setOnClickListener(new View.OnClickListener() {
	           
           @Override
           public void onClick(View v) {
        	   showDevicelistDialog();
           }
      });
		findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MainActivity.g_camera = true;
				Intent i = new Intent(MainActivity.this, CameraActivity.class);
				startActivity(i);
			}});
		// The saved language drives U.isEnglish; SetLanguage then redraws the main screen images
		// and the small calendar with it.
		U.isEnglish = Utils.getLanguage(getApplication())==Utils.ENGLISH;
		SetLanguage(U.isEnglish ? Utils.ENGLISH : Utils.CHINESE);
	}
	
	// Flips the language, redraws and persists the choice so IniUi picks it up next time.
	private void ChangeLanguage(){
		U.isEnglish=U.isEnglish==false;
		SetLanguage(U.isEnglish ? Utils.ENGLISH : Utils.CHINESE);
		Utils.saveLanguage(this, U.isEnglish ? Utils.ENGLISH : Utils.CHINESE);
	}

	private void ShowDetails()
	{
		// Replaces the main layout, so its views are gone until IniUi runs again; the calendar
		// restarts at the current month at level 1.
		setContentView(R.layout.calendar);
		RL0=(RelativeLayout)findViewById(R.id.RL0);
		U.page=0;
		ShowDate(1);
	}
	
	// Draws a grid of up to six weeks for the month U.page months before the current one. Level 0
	// draws into RL1 with small fixed cells and the cover button; level 1 draws into RL0 with
	// full-width square cells, a header and a weekday row. Each day cell shows its number and,
	// where stored, its step count from one range query over the month.
	private void ShowDate(int level){
		if(level==0)
		{
			RL1.setBackgroundResource(U.isEnglish ? R.drawable.calendar_eng : R.drawable.calendar_1);
		}

		levelView = level;
		RelativeLayout RLx=level==0 ? RL1 : RL0;
		RLx.removeAllViews();
		
		
		Calendar mCalendar = Calendar.getInstance();
		int myDay = mCalendar.get(Calendar.DAY_OF_MONTH); //当前日
		// The calendar moves to the 1st before months are subtracted, so the weekday and
		// day-of-year read below belong to the month's first day.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.add(Calendar.MONTH, U.page*-1);
		
		// Column of the 1st: 0 for Sunday through 6 for Saturday, matching the weekday labels.
		int day1 = mCalendar.get(Calendar.DAY_OF_WEEK)-1; //当月1号星期
		int day2 = mCalendar.get(Calendar.DAY_OF_YEAR);
		int myYear=mCalendar.get(Calendar.YEAR), myMonth=mCalendar.get(Calendar.MONTH)+1;
		mCalendar.add(Calendar.MONTH, 1);
		int myMaxDay = (myMonth==12) ? 31 : (mCalendar.get(Calendar.DAY_OF_YEAR)- day2);


		int range1 = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, 1));
		
		int range2 = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, myMaxDay));
		
		// A month's DayIDs are a contiguous numeric range from yyyyMM01 to its last day, so one
		// range query covers it.
		String sql="SELECT dayid,stepcount from steps where dayid>="+range1+" and dayid <="+range2;
		float hStart=15*U.scale, wCell=30*U.scale, hCell=18*U.scale, wStart=0;
		
		if(level==1) // show calendar
		{
			// Seven columns span 95% of U.WIDTH with a 2.5% margin each side.
			wStart=U.WIDTH*0.025f;
			wCell=U.WIDTH*0.95f/7;
			hCell=wCell;
			// Full-screen background button that catches swipes between cells; it is added first,
			// so cells added later sit above it.
			Button btn = new Button(this);
			btn.setOnTouchListener(touchListener);				
			U.SetFrame(btn,  0,  0,  U.WIDTH,  U.HEIGHT,  0,"","0");
			RLx.addView(btn);

			btn = new Button(this);
			U.SetFrame(btn,  wStart+wCell*2,  hStart, wCell*3, hCell, 0, myYear+"/"+myMonth, "0");
			RLx.addView(btn);
			
			btn = new Button(this);
			U.SetFrame(btn,  wStart+wCell*1,  hStart,  wCell,  hCell,  0,"<" ,"32");
			btn.setOnClickListener(clickListener); 
			RLx.addView(btn);
			
			btn = new Button(this);
			U.SetFrame(btn,  wStart+wCell*5,  hStart,  wCell,  hCell,  0, ">" ,"33");
			btn.setOnClickListener(clickListener);
			RLx.addView(btn);

			// The weekday labels sit below the header and take half a cell's height; the day rows
			// then start half a cell further down.
			hStart+=wCell; hCell/=2;

			String sWeekday = U.isEnglish ? "S,M,T,W,T,F,S" : "日,一,二,三,四,五,六";
			String[] arWeekday=sWeekday.split(",");
			for(int i=0; i<7; i++)
			{
				btn = new Button(this);
				U.SetFrame(btn,  wStart+wCell*i,  hStart,  wCell,  hCell,  0,arWeekday[i] ,"0");
				RLx.addView(btn);

			}
			hCell=wCell;
			hStart+=hCell/2;
		}
		int nRow=6, dayCount=myMaxDay;
		
		
		
		// The code splits rows on '￠' and fields on '￡'; an empty first row means the month has no
		// data.
		String[] arS=U.ReadDataBase(sql).split("￠");
		if(arS[0].equals("")) arS=new String[0];
		
		int[] arI = new int[myMaxDay];
		for(int i=0; i<arS.length;i++)
		{
			String[] sx=arS[i].split("￡");
			int dayid=Integer.parseInt(sx[0]), stepcount=Integer.parseInt(sx[1]);
			// dayid - range1 is the zero-based day index, e.g. the 15th minus the 1st gives 14.
			arI[dayid-range1]=stepcount;
		}
		// Cell i shows day i - day1 + 1. The loop stops at cell 28 or 35 when that cell lies
		// outside the month, which leaves nRow at 4 or 5; a 30-day month starting on Sunday stops
		// at 35 with 5 rows.
		for(int i=0; i<42; i++)
		{
			int ix=i-day1;
			boolean bOutRange = (i<day1 || i-day1>=myMaxDay); //非区间内
			if(bOutRange&&(i==35||i==28)){nRow=i/7; break; }
			
			// Today is only marked on the current month, page 0.
			boolean bToday=(U.page==0&&i-day1+1==myDay); //今天
			
			int row=i/7, col=i%7;
			Button btn = new Button(this);
			if(level==1){
				if(!bOutRange) btn.setOnClickListener(clickListener);
				btn.setOnTouchListener(touchListener);
			}

			String s = "";
			int color;
		
			if(ix<dayCount&&ix>=0)
			{
				
				// A day with steps shows the count on a second line with a translucent green
				// background; other cells are grey, and today is always cyan.
				if (arI[ix] == 0)
					s = "" + (ix + 1);
				else
					s = (ix + 1) + "\n" + arI[ix];
			}
			
			if(ix<dayCount&&ix>=0)
			{
				
				if ( arI[ix] == 0)
					color = Color.rgb(0xC0, 0xC0, 0xC0);
				else
					color = Color.argb(0x3F, 0, 0x80, 0);
			}else
				color = Color.rgb(0xC0, 0xC0, 0xC0);
			
			if(bToday) color=Color.argb(0xFF,0,0xFF,0xFF) ;
			
			U.SetFrame(btn, wStart+col*wCell,  hStart+row*hCell,  (int)(wStart+(col+1)*wCell)-(int)(wStart+col*wCell)-1,  (int)(hStart+(row+1)*hCell)-(int)(hStart+row*hCell)-1,  color, s, (bOutRange?0:ix+1)+"");
			RLx.addView(btn);
		}
		if(level==0) // show cover
		{
			// The cover spans all drawn rows, so any tap on the small calendar reaches btnCover.
			U.SetFrame(btnCover, wStart,  hStart,  wCell*7, hCell*nRow);
			btnCover.setBackgroundColor(Color.argb(0, 0,0,0));
			RLx.addView(btnCover);
		}
	}

	// U.page counts months back from now, so a positive adv shows an older month.
	void Swipe(int adv){
		U.page+=adv;
		ShowDate(1);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("step", MODE_PRIVATE);
		editor = sp.edit();
		IniUi();
		dataMonitorThread();
        // Filter.startFilter receives this activity before the broadcast receiver is registered.
        Filter.startFilter(this);
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);   
        filter.addAction(BluetoothChatService.ACTION); 
        this.registerReceiver(mReceiver, filter); 
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        BluetoothChatService service = MainApplication.sharedApplication().getChatService();
        
        // If a link is already up, current values are requested at once; otherwise a later
        // connected-state broadcast triggers the same requests.
        if (service != null && service.getState() == BluetoothChatService.STATE_CONNECTED) {	
        	 sendSettingsValue();
        }
	}
	// Swaps the button and label images for the chosen language, then resets to the current month
	// and redraws the small calendar at level 0.
	private void SetLanguage(int lang) {
		ImageView image2=(ImageView)findViewById(R.id.imageView2);
		Button btn =((Button)findViewById(R.id.languageSetting));
		Button	btnSet=((Button)findViewById(R.id.imgSetting));
		Button btn1 =((Button)findViewById(R.id.selectDevice));
		ImageView imageDis1 = (ImageView)findViewById(R.id.step_1_btn);
		ImageView imageDis2 = (ImageView)findViewById(R.id.distance_1_btn);
		ImageView imageDis3 = (ImageView)findViewById(R.id.kali_1_btn);

		
		if(lang==Utils.CHINESE)
		{
			image2.setImageResource(R.drawable.text_2);
			btnSet.setBackgroundResource(R.drawable.setting_selector);
			btn.setBackgroundResource(R.drawable.language_set_selector);
			btn1.setBackgroundResource(R.drawable.select_device_selector);
			imageDis1.setImageResource(R.drawable.step_1);
			imageDis2.setImageResource(R.drawable.distance_1);
			imageDis3.setImageResource(R.drawable.kali_1);
		}
		else
		{
			image2.setImageResource(R.drawable.text_2_e);
			btnSet.setBackgroundResource(R.drawable.setting_e_selector);
			btn.setBackgroundResource(R.drawable.language_set_e_selector);
			btn1.setBackgroundResource(R.drawable.select_device_e_selector);
			imageDis1.setImageResource(R.drawable.step_1_e);
			imageDis2.setImageResource(R.drawable.distance_1_e);
			imageDis3.setImageResource(R.drawable.kali_1_e);
		}
		U.nowCal=Calendar.getInstance();
		U.page=0;
		ShowDate(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the newest timer thread ends the midnight chain; the receiver is
		// unregistered to match registerReceiver in onCreate.
		mThread.interrupt();
		this.unregisterReceiver(mReceiver);
	}
	
	// Handles two broadcasts: an ACL disconnect, which raises an alarm when chk is set, and
	// service packets, whose type, p1, p2 and data extras go to recvMessage.
	protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {				 
			String action = intent.getAction(); 
			
			if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) 
			{//连接断开
				boolean chked = sp.getBoolean("chk", false);
				if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && chked) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					String sConnect= getResources().getString(U.isEnglish ? R.string.econnect : R.string.connect);
					// The dialog cannot be cancelled; pressing OK stops and releases the shared
					// player and clears it, so the next disconnect can sound again.
					builder.setMessage(sConnect).setCancelable(false).setTitle("").setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (g_mp != null) {
								g_mp.stop();
								g_mp.release();
								g_mp = null;
							}
						}
					});
					AlertDialog alert = builder.create();
					// show() can throw if the window is no longer usable; the exception is logged
					// and the sound still starts.
					try {
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (g_mp == null) {
						alarmCount = 3;
						g_mp = MediaPlayer.create(getApplication(), R.raw.warning);
						g_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (alarmCount > 0) {
									alarmCount--;
									g_mp.start();
								}
							}
						});
						g_mp.start();
					}
				}
			}
			else if(BluetoothChatService.ACTION.equals(action))
			{//完整数据包，解析吧
				// A type of -1 means the extra was missing, and such packets are dropped.
				int type = intent.getIntExtra("type", -1);
				int p1 = intent.getIntExtra("p1", 0);
				int p2 = intent.getIntExtra("p2", 0);
				byte[] data = intent.getByteArrayExtra("data");
				
				Log.d(TAG, "recvMessage type = "+type);
				if(type != -1)
					recvMessage(type, p1, p2, data);
			}
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Saves the settings screen's values whatever the request and result codes are; missing
		// extras fall back to 40, 60 and false.
		int setStep = data.getIntExtra("step", 40);
		int setWeight = data.getIntExtra("weight", 60);
		boolean chked = data.getBooleanExtra("chk", false);
		
		editor.putInt("step", setStep);
		editor.putInt("weight", setWeight);
		editor.putBoolean("chk", chked);
		editor.commit();
	}
	
	protected void showDevicelistDialog()
	{
		int lang = Utils.getLanguage(getApplication());
		String cancel = getResources().getString(R.string.cancel);
        String prompt = getResources().getString(R.string.prompt);
        String not_devices = getResources().getString(R.string.not_devices);
		if(lang!=Utils.CHINESE){
			cancel = getResources().getString(R.string.ecancel);
	        prompt = getResources().getString(R.string.eprompt);
	        not_devices = getResources().getString(R.string.enot_devices);
		}
		
		// Uses the adapter fetched in onCreate. Only bonded devices are listed, and an empty set
		// shows a toast instead of a dialog.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();    
        if(pairedDevices.size()>0){    
            //存在已经配对过的蓝牙设备    
            final BluetoothDevice[] devices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);
            
            final DeviceAdapter mDeviceAdapter = new DeviceAdapter(this);
            mDeviceAdapter.setList(devices);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(prompt);
            alertDialog.setAdapter(mDeviceAdapter,new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	BluetoothDevice device = (BluetoothDevice)mDeviceAdapter.getItem(which);
                	remoteDevice = device;
                    //连接操作
            		if (MainApplication.sharedApplication().getChatService() != null) {
            			// Connection runs in the chat service; the device-name and state
            			// broadcasts that follow drive doReceiveConnectSuccess and
            			// sendSettingsValue.
            			MainApplication.sharedApplication().getChatService().connect(remoteDevice, Utils.ANDROID_UUID);
            		}
            		
                }
            });
            alertDialog.setNegativeButton(cancel, null);
            alertDialog.show();
        }else{
            Toast.makeText(getApplication(), not_devices, Toast.LENGTH_LONG).show();
        }
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
	}
	
	// Writes seven request frames in a fixed order: step count, step total, calories, temperature,
	// humidity, air pressure, altitude. Any getter that returns null is skipped.
	private void sendSettingsValue() {
		byte[] request = getStepCount();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getStepAll();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getCalorie();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getTempe();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getHumidity();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getAirPressure();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
		request = getAltitude();
		if (request != null) {
			MainApplication.sharedApplication().getChatService().write(request);
		}
	}
	// MESSAGE_STATE_CHANGE only reacts to the connected state, MESSAGE_READ parses a device frame,
	// MESSAGE_DEVICE_NAME confirms a connection, and MESSAGE_TIME flushes the reading buffer.
	private void recvMessage(int type, int p1, int p2, byte[] data) {
		Log.d(TAG, "rec msg = "+ type);
		switch (type) {
		case MESSAGE_STATE_CHANGE:
			switch (p1) {
			case BluetoothChatService.STATE_CONNECTED:
				sendSettingsValue();			
				break;
			}
			break;
		case MESSAGE_READ:
			doReceiveOperation(data);
			break;
		case MESSAGE_DEVICE_NAME:
			doReceiveConnectSuccess(new String(data));
			break;
		case MESSAGE_TIME:{
			// Low, average and high of the buffered readings are stored with a time string, then
			// the buffer is emptied so the next period starts fresh.
			if(arrayTemps!=null &&arrayTemps.size()>0){
				String aver = Utils.getAveraWithArray(arrayTemps)+"";

				String low = Utils.getMinWithArray(arrayTemps)+"";
				String hight = Utils.getMaxWithArray(arrayTemps)+"";
				String time = Utils.getStringDate();
				
				MainApplication.sharedApplication().getSqliteHelper()
				.insertdata(time, low, aver, hight);
				//清空
				arrayTemps.clear();
			}
			
		}
			
			break;
		default:
			break;
		}
	}
	// Filled by 0xA4 packets and emptied on MESSAGE_TIME.
	public ArrayList<Float> arrayTemps=new ArrayList<Float>();


	// Frames carry a length at index 1 and a command at index 2, and the payload starts at index
	// 3; each case checks the array length before reading.
	protected void doReceiveOperation(byte[] rece) {
		if(rece!=null && rece.length >= 3){
			byte len = rece[1];
			byte comd = rece[2]; 
			
			// The command byte arrives signed, so 0xA1 is read as -95; adding 256 gives 161 again,
			// matching the hex case labels.
			short comd1 = (short) (comd+256);
			switch (comd1) 
			{
				
			case 0xA1: // 获取计步器总步数返回值
				boolean isToday = false;
				if (rece.length < 13) break;
				
				if(comd1==0xA1) isToday =true;
				Log.d("1",String.format("%02x,%02x,%02x,%02x,%02x,%02x", rece[0],rece[1],rece[2],rece[3],rece[4],rece[5]));
				Log.d("1",String.format("%02x,%02x,%02x,%02x,%02x,%02x,%02x", rece[6],rece[7],rece[8],rece[9],rece[10],rece[11],rece[12]));
				
				// Step count, distance and calories are read from offsets 3, 6 and 9; distance and
				// calories are in hundredths.
				int theStep = U.Byte3Int(rece, 3);
				String s1 = Integer.toString(theStep);
				tvStep = (TextView)findViewById(R.id.tvStep);
				// The TextViews only exist on the main screen, so they are updated only at level
				// 0.
				if(levelView==0&&isToday)
				tvStep.setText(s1);
				
				int theDis = U.Byte3Int(rece, 6);
				float tar = theDis/100.0f;
				String zhengf;
				s1 = String.valueOf(tar);
				tvStepLength = (TextView)findViewById(R.id.tvStepLength);
				if(levelView==0&&isToday)
				tvStepLength.setText(s1);
				
				int theCal = U.Byte3Int(rece, 9);
				tar = theCal/100.0f;
				
				 s1 = String.valueOf(tar);
				tvCal = (TextView)findViewById(R.id.tvCal);
				if(levelView==0&&isToday)
				tvCal.setText(s1);
				
				Calendar mCalendar = Calendar.getInstance();
				int myDay = mCalendar.get(Calendar.DAY_OF_MONTH); //当前日
				int myYear=mCalendar.get(Calendar.YEAR), myMonth=mCalendar.get(Calendar.MONTH)+1;
				int today = Integer.parseInt(String.format("%04d%02d%02d", myYear, myMonth, myDay));
				// Upsert on today's DayID: a count of "0" inserts a new row, otherwise the
				// existing row is updated.
				String S = U.ReadDataBase("Select count(*) from steps where DayID="+today);
		        String S1 = String.format("Insert Into Steps Values(%d,%d,%d,%d)", today, theStep,theDis,theCal);

		        boolean countFlag = S.equals("0");
		        if(countFlag==false)
		          S1 = String.format("Update Steps Set StepCount=%d,Distance=%d,Cal=%d Where DayID=%d", theStep,theDis,theCal, today);
		        U.WriteDataBase(S1);

				break;
			case 0xA4: // sign byte, then hex value divided by 100
				// The payload is a sign byte at index 3 and len-3 value bytes from index 4; the
				// last byte read is at index len, hence len < rece.length.
				if (len < 4 || len >= rece.length) break;
				String sL = "";
				// Value bytes are joined as two-digit hex and parsed base 16, so 0x01,0x2C gives
				// "012c" = 300, shown as 3.0.
				for (short i = 0; i < (len-3); i++) {
					byte by = rece[3+i+1];
					short unsigned = by;
					if(by < 0) {
						 unsigned += 256;
					}
					String string = Integer.toHexString(unsigned);
					int length = string.length();
					if(length == 1) {
						string = "0" + string;
					}
					sL+=string;

				}
				int target = Integer.parseInt(sL, 16);
				tar = (float) (target/100.0);
				
				zhengf = "";
				// A signed sign byte of 0xF0 (-16) plus 256 gives 240, which makes the value
				// negative, e.g. "-3.0".
				short tagB = rece[3];
				tagB += 256;
				if (tagB == 240) {
					zhengf = "-";
				}
				 s1 = zhengf + String.valueOf(tar);
				arrayTemps.add(Float.valueOf(s1));
				break;  
				
			case 0xA6:
				// Here the value bytes start at index 3, with len-2 of them, and are parsed the
				// same way into a whole number.
				if (len < 3 || len >= rece.length) break;
				sL = "";
				for (short i = 0; i < (len-2); i++) {
					byte by = rece[3+i];
					short unsigned = by;
					if(by < 0) {
						 unsigned += 256;
					}
					String string = Integer.toHexString(unsigned);
					int length = string.length();
					if(length == 1) {
						string = "0" + string;
					}
					sL+=string;

				}
				
				target = Integer.parseInt(sL, 16);
				s1 = Integer.toString(target, 10);
				 
				break;	
				
			case 0xA7:
				// Same sign-byte layout and hex parsing as 0xA4, but the reading is not added to
				// arrayTemps.
				if (len < 4 || len >= rece.length) break;
				sL = "";
				for (short i = 0; i < (len-3); i++) {
					byte by = rece[3+i+1];
					short unsigned = by;
					if(by < 0) {
						 unsigned += 256;
					}
					String string = Integer.toHexString(unsigned);
					int length = string.length();
					if(length == 1) {
						string = "0" + string;
					}
					sL+=string;

				}
				
				target = Integer.parseInt(sL, 16);
				tar = (float) (target/100.0);
				
				zhengf = "";
				tagB = rece[3];
				tagB += 256;
				if (tagB == 240) {
					zhengf = "-";
				}
				
				 s1 = zhengf + String.valueOf(tar);
				 Log.e(TAG, "fdsa");
				break;
				
			case 0xA8:
				{
					// The action byte at index 3 is unsigned first: 0xF0 opens the camera screen
					// once, 0xF1 calls doOpenFrontCamera(0) only while g_camera is set, and 0x0F
					// calls doTakePicture.
					if (rece.length < 4) break;
					tagB = rece[3];
					if(tagB < 0) {
						tagB += 256;
					}
					if (tagB == 0xF0) { // 240 打开相机界面
						if(g_camera == true)break;
						g_camera = true;
						Intent     i = new Intent(MainActivity.this,CameraActivity.class);
						startActivity(i);
					}
					if (tagB == 0xF1) {
						if(g_camera == false)break;
						CameraInterface.getInstance().doOpenFrontCamera(0);
					}
					if(tagB == 0x0F){
						// 拍照
						CameraInterface.getInstance().doTakePicture();
					}
					break;
				}
			case 0xB1: // step data of the selected day
				// This is the reply to clickListener's 0x60 request, so it depends on RL0 and
				// dateReport set there. Raw values go to ShowButtons, which divides distance and
				// calories by 100.
				if (rece.length < 12) break;
				int ste = U.Byte3Int(rece, 3);
				int dis = U.Byte3Int(rece, 6);
				int cal = U.Byte3Int(rece, 9);
				 
				s1 = String.valueOf(ste);
				String s2 = String.valueOf(dis);
				String s3 = String.valueOf(cal);
				String[] arS = {s1, s2, s3};
				for(int i=0; i<4; i++)
					RL0.removeView(btn[i]);
						
				ShowButtons(arS);
				btn[0].setText(new SimpleDateFormat("yyyy/MM/dd").format(dateReport.getTime()));

				
				break;
			}
		}
	}

	// Shows a toast in the saved language, marks the application connected, and sends a 0x71 date
	// frame laid out like the midnight 0x70 frame.
	protected void doReceiveConnectSuccess(String deviceName) {
		int lang = Utils.getLanguage(getApplication());
		String conSuccess = getResources().getString(R.string.conSuccess);
		if(lang!=Utils.CHINESE){
			conSuccess = getResources().getString(R.string.econSuccess);
		}

		Toast.makeText(getApplication(), deviceName+":"+conSuccess,Toast.LENGTH_LONG).show();
		MainApplication.sharedApplication().setConnected(true);
		
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String currentDate;
		
		currentDate = sdf.format(date);
		
		int year_c=Integer
				.parseInt(currentDate.split("-")[0]) % 100,
				month_c=Integer
				.parseInt(currentDate.split("-")[1]),
				day_c=Integer
				.parseInt(currentDate.split("-")[2]);
				
		byte [] b = new byte[7];     
		b[0]|=(byte)0xAA;     
		b[1]|=(byte)5;    
		b[2]|=(byte)0x71; 
		b[3]|=(byte)year_c;     
		b[4]|=(byte)month_c; 
		b[5]|=(byte)day_c;
		b[6] =(byte)(b[1]^b[2]^b[3]^b[4]^b[5]);
		
		MainApplication.sharedApplication().getChatService().write(b);
		
		
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
		
        if(keyCode == KeyEvent.KEYCODE_BACK) {
    			
    			
    			if(levelView==2){
    				levelView--;
    				for(int i=0;i<4;i++)
    					RL0.removeView(btn[i]);
    				return returnValue;
    			}
    			if(levelView==1)
    			{
    				levelView--;
    				setContentView(R.layout.activity_main);
    				IniUi();
    			}
    			else
    				onBackPressed();
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
        	
        	returnValue = super.onKeyDown(keyCode, event);
        } else{
        	
            returnValue = super.onKeyDown(keyCode, event);
        }
		return returnValue;

	}

	// Asks for confirmation, then closes the chat service socket and ends the whole process.
	protected void pressBackDown() {
		

		String prompt = getResources().getString(U.isEnglish ? R.string.eprompt : R.string.prompt);
		String quit_desc = getResources().getString(U.isEnglish ? R.string.equit_desc : R.string.quit_desc);
		String cancel = getResources().getString(U.isEnglish ? R.string.ecancel : R.string.cancel);
		String confirom = getResources().getString(U.isEnglish ? R.string.econfirom : R.string.confirom);
        
		new AlertDialog.Builder(this)
        .setTitle(prompt)
        .setMessage(quit_desc)
        .setNegativeButton(cancel, null)
        .setPositiveButton(confirom, new DialogInterface.OnClickListener()
        {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	MainApplication.sharedApplication().getChatService().CloseSocket();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
        }).show();
	}
	
	/**
	 * 获取计步器整数值
	 * 
	 * @return
	 */
	public byte[] getStepCount() {
		return U.getByte(0x15);
	}
	
	// Same pattern as the other getters, with request code 0x25; sendSettingsValue writes the
	// result when it is non-null.
	public byte[] getStepAll() {
		return U.getByte(0x25);
	}
	
	/**
	 * 获取卡路里
	 * 
	 * @return
	 */
	public byte[] getCalorie() {
		return U.getByte(0x35);
	}
	
	/**
	 * 获取温度
	 * 
	 * @return
	 */
	public byte[] getTempe() {
		return U.getByte(0x45);
	}
	
	/**
	 * 获取湿度
	 * 
	 * @return
	 */
	public byte[] getHumidity() {
		return U.getByte(0x55);
	}
	
	/**
	 * 获取大气压
	 * 
	 * @return
	 */
	public byte[] getAirPressure() {
		return U.getByte(0x65);
	}
	
	/**
	 * 获取海拔
	 * 
	 * @return
	 */
	public byte[] getAltitude() {
		return U.getByte(0x75);
	}
	
}
