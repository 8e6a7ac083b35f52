/*
 * Shows a live video stream from a remote recorder, drawn by PlayerCore into an ImageView, with
 * eight channel buttons paged in groups and ten PTZ buttons. onCreate restores the last connection
 * from the first history record in StreamData, starts playback, and starts a thread that reads the
 * player state every 500 ms and posts it to a Handler on the UI thread. The handler updates the
 * status text, play and pause buttons and orientation, restarts playback after connection errors,
 * and resizes the channel groups when the device reports another channel count. ChannelNum,
 * GroupNum, mGroupNbr and the static CurrentChannel must stay consistent, since every relabelling
 * and onTouch derive button numbers from them. The device list returns through onActivityResult,
 * which reloads the channel and restarts playback.
 */
package com.QuanoLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuanoLia.History.ReadXML;
import com.QuanoLia.History.Record;
import com.Player.Core.PlayerCore;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Touch events from both the channel buttons and the PTZ buttons arrive in onTouch; the
 * OnClickListener method is empty, and the other buttons use their own anonymous listeners.
 */
public class LivePreview extends Activity implements OnClickListener, OnTouchListener
{
    
	private static final String LOG_TAG = "LivePreview";
	/**
	 * Read only in onCreate: when false, the ad view is hidden if the layout has one.
	 */
	public boolean BADviewEnable = true;
	/**
	 * Passed to PlayerCore.SetCompanyIdentity after InitParam and before the first Play.
	 */
	public String ConpanyID = "";
	static final String OWSP_JINGHUI_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_KANGTOP_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_NEWRAYSHARP_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_RAYSHARP_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_XIONGMAI_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_HBGK_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_SZSTREAMING_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_AEBELL_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_TONGLI_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	static final String OWSP_HHDIGITAL_P2P_COMPANY_IDENTITY = "YOUR_P2P_COMPANY_IDENTITY";
	private boolean mIsOriginImage = true;


	public static final int RESULT_SETTINGS = 4;
	public static final int RESULT_SNAP = 5;

	/** PTZ control */
	public static final byte ACTION_ZOOMReduce = 5;
	/**
	 * PTZ command codes sent through SetPtzEx; their position in PTZ_List decides which button
	 * sends which code.
	 */
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;

	/**
	 * Sent when a PTZ button is released, so movement lasts only while the button is held.
	 */
	public static final byte MD_STOP = 0;
	public static final byte MD_UP = 9;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	/**
	 * Request code for the device list; onActivityResult matches it to restore the channel and
	 * restart playback.
	 */
	public static final int RESULT_MangerDeviceList = 2;
	
	
	
	public TextView mStatusBar;
	public ImageView mImageView;
	private ImageButton mPause;
	private ImageButton mPlay;
	private ImageButton mSnap;
	private ImageButton mSettings;
	private ImageButton mGroup;
	private ImageButton mGroup_Back;
	private ImageButton mAbout;
	private ImageButton mFull;

	/**
	 * Set true when the polled state is 1 and false when it is 2; onCreate also resets it to
	 * false.
	 */
	public static boolean mIsPlaying = false;
	public static String DEF_ADDRESS = "dvr.host.example";
	private static LinearLayout.LayoutParams LP_S = null;
	private static LinearLayout.LayoutParams LP_B = null;
	private static LinearLayout.LayoutParams LP_FULL = null;
	/**
	 * Zero-based channel index; buttons show CurrentChannel + 1. Static, so its value outlives a
	 * recreated activity.
	 */
	public static int CurrentChannel = 0;
	/**
	 * Static and replaced by a new PlayerCore on every onCreate; all handlers and threads reach
	 * the player through this field.
	 */
	public static PlayerCore mPlayerCore = null;
	private TextView mTitle;
	private LinearLayout mTtileLinear;
	private LinearLayout mCLinear;
	private LinearLayout mPlayLinear;
	private LinearLayout mStatusLinear;
	private AdView adView; //AdView

	private FrameLayout FramePtz;
	/**
	 * Index i here pairs with IButtonPtz_List[i]: the first PTZ button sends MD_UP, the fifth
	 * ACTION_ZOOMADD, and so on.
	 */
	private int[] PTZ_List = { MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT, ACTION_ZOOMADD, ACTION_ZOOMReduce, ACTION_FOCUSADD, ACTION_FOCUSReduce, ACTION_Circle_Add, ACTION_Circle_Reduce };
	private int[] IButtonPtz_List = {R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6, R.id.ch7, R.id.ch8, R.id.ch9,R.id.ch10};
	/**
	 * The first ChannelNumEveryGroup ids are channel buttons; the two after them become the
	 * PTZ-panel toggle and the group-switch button.
	 */
	private int[] IButton_List = {R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14, R.id.ch15, R.id.ch16, R.id.ch17, R.id.ch18, R.id.ch19,R.id.ch20};
	private boolean[] mIsSel = new boolean[76];
	/**
	 * mGroupNbr is the zero-based group shown, GroupNum is ChannelNum divided by
	 * ChannelNumEveryGroup rounded up, and ChannelNum is the device's channel total. With 32
	 * channels there are 4 groups, and group 2 shows labels 17 to 24.
	 */
	int mGroupNbr = 0;
	int GroupNum = 2;
	int ChannelNumEveryGroup = 8;
	int ChannelNum = 32;
	private Button[] mCHPtz = new Button[10];
	/**
	 * Its length depends on declaration order: ChannelNumEveryGroup is already 8 when this
	 * initializer runs, so the array holds 10 buttons, 8 channels plus the two control buttons.
	 */
	private Button[] mCHChanel = new Button[ChannelNumEveryGroup+2];
	/**
	 * Created in onCreate before the polling thread starts, because that thread posts every state
	 * through it.
	 */
	private Handler myhandler = null;
	/**
	 * Loop condition of the polling thread; cleared by onDestroy, by the exit dialog and by a
	 * failed license check.
	 */
	private boolean ThreadisTrue = false;
	/**
	 * Read once in onCreate; onTouch compares them with 240 by 320 to pick smaller text sizes.
	 */
	int screenWidth=0;
	int screenHeight=0;
	/**
	 * While false, the polling thread still sleeps but posts no states; the settings button clears
	 * it and onActivityResult sets it again.
	 */
	public boolean IsinPlayerView = true;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Portrait is kept until the handler sees state 1 and allows sensor rotation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		// Both file names become paths under the app's private data directory, from their file
		// names alone, so a recreated activity gets the same paths. This must run before the
		// record file is opened below, because that code uses RecordXmlname.
		StreamData.ConfigXmlname="//data//data//"+getPackageName()+"//"+new File(StreamData.ConfigXmlname).getName();
		StreamData.RecordXmlname="//data//data//"+getPackageName()+"//"+new File(StreamData.RecordXmlname).getName();

		 try {
			 // If the package lookup fails, versionName keeps its earlier value and the status bar
			 // shows that.
			 PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			 StreamData.versionName =pinfo.versionName;
		 } catch (NameNotFoundException e1) {
		}
		 
        Log.e(StreamData.ConfigXmlname,StreamData.ConfigXmlname);
        Log.e(StreamData.RecordXmlname,StreamData.RecordXmlname);
        mPlay = (ImageButton) findViewById(R.id.play);
		mPause = (ImageButton) findViewById(R.id.pause);
		mSnap = (ImageButton) findViewById(R.id.snap);
		mSettings = (ImageButton) findViewById(R.id.settings);
		mGroup = (ImageButton) findViewById(R.id.group);
		mGroup_Back = (ImageButton) findViewById(R.id.group1);
		mAbout = (ImageButton) findViewById(R.id.about);
		mTitle= (TextView) findViewById(R.id.maintitlebar);
		mTtileLinear =(LinearLayout)findViewById(R.id.titilelinear);
		mCLinear =(LinearLayout)findViewById(R.id.controllinear);
		mPlayLinear =(LinearLayout)findViewById(R.id.playerlinear);
		mStatusLinear =(LinearLayout)findViewById(R.id.StatusLinear);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mImageView.setScaleType(ScaleType.FIT_XY);

		mStatusBar = (TextView) findViewById(R.id.statusbar);
		mStatusBar.setText("v"+StreamData.versionName);
		
		adView = (AdView)findViewById(R.id.ad_mainhu);
		
		if(adView!=null){
			if(!BADviewEnable)
				adView.setVisibility(View.GONE);
		}

		FramePtz = (FrameLayout)findViewById(R.id.framePtz);
		
		WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
           
		// Width and height are swapped: the size is read in portrait, so this gives a full-screen
		// size for landscape.
		LP_FULL = new LinearLayout.LayoutParams(screenHeight,screenWidth);//全屏显示perfect大小，充满整个屏幕

		// Each of the ten PTZ ids must exist in the layout, as setOnTouchListener is called on
		// every result.
		for (int i = 0; i < 10; i++)
		{
			mCHPtz[i] = (Button) findViewById(IButtonPtz_List[i]);
			mCHPtz[i].setOnTouchListener(this);
		}

		// Starts on group 0, so the buttons read 1 to 8.
		for (int i = 0; i < ChannelNumEveryGroup; i++) 
		{
			mCHChanel[i] = (Button) findViewById(IButton_List[i]);
			mCHChanel[i].setText(String.valueOf(i + 1));
			mCHChanel[i].setOnTouchListener(this);
			mIsSel[i] = false;
		}
		// These two slots get click listeners below rather than touch listeners, so onTouch only
		// loops over the first ChannelNumEveryGroup entries.
		mCHChanel[ChannelNumEveryGroup] = (Button) findViewById(IButton_List[ChannelNumEveryGroup]); //控制
		mCHChanel[ChannelNumEveryGroup+1] = (Button) findViewById(IButton_List[ChannelNumEveryGroup+1]); //切换 
		
		
        // A missing record file is created empty; otherwise it is parsed and the first record is
        // taken as the connection to restore, loading its address, port, user, password, name and
        // channel count into StreamData.
        try {
            File file = new File (StreamData.RecordXmlname);
            if(!file.exists()) {
            	file.createNewFile();
            }else
            {
            	 try (FileInputStream   input = new FileInputStream(file)) {
                 StreamData.myHistoryRecList=ReadXML.ReadoutXML(input);
                 if(StreamData.myHistoryRecList.size()>0)
                 {
                	 StreamData.ADDRESS=StreamData.myHistoryRecList.get(0).getAd();
                	 StreamData.PORT=StreamData.myHistoryRecList.get(0).getPt();
                	 StreamData.USERID=StreamData.myHistoryRecList.get(0).getUn();
                	 StreamData.PASSWORD=StreamData.myHistoryRecList.get(0).getPw();
                	 StreamData.SHOWNAME=StreamData.myHistoryRecList.get(0).getSn();
                	 StreamData.MaxChannel=StreamData.myHistoryRecList.get(0).getMC();
                	 ChannelNum = Integer.parseInt(StreamData.MaxChannel);
                 }               
                 }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        StreamData.mContext=this;

		if (mTitle != null)
			mTitle.setText(StreamData.SHOWNAME);
		// Rounds up, as the status handler does: 12 channels give 2 groups.
		GroupNum = ChannelNum / ChannelNumEveryGroup;
		if((ChannelNum%ChannelNumEveryGroup)!=0)
			GroupNum++;
		mGroupNbr = CurrentChannel / ChannelNumEveryGroup;
		ThreadisTrue = true;
		mIsOriginImage = true;
		
		/** 进入软件界面的选中视频通道的绘制*/
			{
			mIsPlaying = false;
			mGroupNbr = 0;
			mCHChanel[0].setBackgroundResource(R.drawable.ch11_1);    
			}
		
		
        mPlayerCore = new PlayerCore(this,StreamData.StreamParserType);
        // If PORT is not a number, parseInt throws and the catch falls back to port 80 and repeats
        // InitParam with it.
        try
        {	
        	mPlayerCore.InitParam(StreamData.ADDRESS, Integer.parseInt(StreamData.PORT), StreamData.USERID, StreamData.PASSWORD,StreamData.MediaStreamType);
	         }
	         catch(Exception e){
	         	
	    	 	StreamData.PORT = "80";
	    	 	mPlayerCore.InitParam(StreamData.ADDRESS, Integer.parseInt(StreamData.PORT), StreamData.USERID, StreamData.PASSWORD,StreamData.MediaStreamType);
				e.printStackTrace();
	         }
        mPlayerCore.SetCompanyIdentity(ConpanyID);
		// Playback starts only when an address is known; otherwise the user must pick a device
		// through settings.
		if(StreamData.ADDRESS.length()>0)
        mPlayerCore.Play(CurrentChannel, mImageView);
		
		// Playback is stopped and IsinPlayerView cleared before opening the device list, so the
		// polling thread posts no states, and so triggers no reconnects, while the list is shown.
		mSettings.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent DeviceListview = new Intent(LivePreview.this, Devicelist.class);
				// 1: playing
				if (mPlayerCore.GetPlayerState() == 1)
				{
					mPlayerCore.Stop();
				}
				IsinPlayerView = false;
				mPlayerCore.SetIsinPlayerView(IsinPlayerView);
				startActivityForResult(DeviceListview, RESULT_MangerDeviceList);
			}
		});

		// InitParam runs again because the device list may have changed the connection values in
		// StreamData.
		mPlay.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				mPlayerCore.InitParam(StreamData.ADDRESS, Integer.parseInt(StreamData.PORT), StreamData.USERID, StreamData.PASSWORD,StreamData.MediaStreamType);
		        mPlayerCore.Play(CurrentChannel, mImageView);
			}
		});

		mPause.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				mPlayerCore.Stop();
			}
		});

		// A snapshot is requested only while the player state is 1 and external storage is
		// mounted; each other case shows its own toast.
		mSnap.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// 1: playing
				if (GetPlayerState() == 1)
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						mPlayerCore.SetSnapPicture(true);
						Toast.makeText(LivePreview.this, R.string.savetips, Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(LivePreview.this, R.string.NoSdcard, Toast.LENGTH_SHORT).show();
					}

				}else
					Toast.makeText(LivePreview.this, R.string.nopictips, Toast.LENGTH_SHORT).show();
			}
		});
		
		// Advances to the next group, wrapping to 0 after the last: with 4 groups, group 3 goes to
		// 0. The loop only matches while mGroupNbr is below GroupNum, and with GroupNum 0 it does
		// not run, so the modulo never divides by zero.
		mCHChanel[ChannelNumEveryGroup+1].setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{	   
				for (int i = 0; i < GroupNum ; i++)
				{
					if(GroupNum==1)
						{
							mGroupNbr=0;
						}
					if( i == (mGroupNbr) ) 
					{
						mGroupNbr=(mGroupNbr+1)%GroupNum;   
						
						if(mGroupNbr>GroupNum-1)
							mGroupNbr=0;
						for(int j=0;j<ChannelNumEveryGroup;j++)
						{
							// Label is the channel's one-based number: group 1, j 0 gives 9.
							mCHChanel[j].setText(String.valueOf(j + 1+mGroupNbr*ChannelNumEveryGroup));
							mCHChanel[j].setBackgroundResource(R.drawable.ch11_0);
							
							 // Only the group holding CurrentChannel gets a highlighted button;
							 // other groups show all buttons unselected.
							 if(mGroupNbr==CurrentChannel/ChannelNumEveryGroup) //如果当前选中的视频在当前的分组内
							 {
								 if(j==CurrentChannel%ChannelNumEveryGroup){
									 mCHChanel[j].setBackgroundResource(R.drawable.ch11_1); 
								 }
							 }
						}
						
						break;
					}
				
				}
				
			}


		});
		// Toggles the PTZ panel between visible and gone.
		mCHChanel[ChannelNumEveryGroup].setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{	   
				if ( FramePtz.getVisibility() != View.VISIBLE )
				{
					FramePtz.setVisibility(View.VISIBLE);
				}
				else
				{
					FramePtz.setVisibility(View.GONE);
				}
			}
			
			
		});
		// Same forward step as the group-switch button, with relabelling done by showGroup.
		mGroup.setOnClickListener(new OnClickListener()
		{ 
			
			public void onClick(View v)
			{	   
				for (int i = 0; i < GroupNum ; i++)
				{
					if( i == (mGroupNbr) ) 
					{ 
					mGroupNbr=(mGroupNbr+1)%GroupNum;
					showGroup();
					break;
					}
				
				}
			}
		});

		// The back-group button may be absent from the layout, hence the null check.
		if(mGroup_Back!=null)
		{
			mGroup_Back.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{	  
					
					for (int i = 0; i < GroupNum ; i++)
					{
						if(GroupNum==1)
						{
							mGroupNbr=0;
						}
						if( i == (mGroupNbr) )
						{
							// Java's % keeps the sign, so from group 0 with 4 groups this gives
							// -1, and the next line wraps it to 3.
							mGroupNbr=(mGroupNbr-1)%GroupNum;
							if(mGroupNbr<0)
								mGroupNbr=GroupNum-1;
							showGroup();
							break;
						}

					}	

				}
			});
		}


		mAbout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					Intent about = new Intent(LivePreview.this, About.class);
					startActivity(about);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});                                       


		// Created on the UI thread in onCreate, so it runs there and may touch views. msg.what is
		// the raw player state. States 3, -9, -10 and -11 restart Play on every poll, so a
		// persisting error retries about every 500 ms. States -1, -2, -3, -12 and -14 show a
		// dialog and stop.
		myhandler = new Handler()
		{

			public void handleMessage(Message msg)
			{    				
				// connect failed
				if ( msg.what == 3 )
				{
					Log.e("Reconect", "SDKError.Statue_ConnectFail");
					mStatusBar.setText(R.string.connectserverfail);
					mPlay.setVisibility(View.VISIBLE);
					mPause.setVisibility(View.GONE);
					mPlayerCore.Stop();
					mPlayerCore.Play(CurrentChannel, mImageView);
				}else if (msg.what == -9 )
				{  
					Log.e("Reconect", "SDKError.Exception_ERRO");
					mStatusBar.setText(R.string.networkerro);
					mPlayerCore.Stop();
						mPlayerCore.Play(CurrentChannel, mImageView);
				}else if (msg.what == -10)
				{  
					// no response
					mStatusBar.setText(R.string.noresponse);
					mPlayerCore.Stop();
						mPlayerCore.Play(CurrentChannel, mImageView);
				}else if (msg.what == -11)
				{  
					Log.e("Reconect", "SDKError.Exception_ERRO");
					mStatusBar.setText(R.string.networkerro);
					mPlayerCore.Stop();
						mPlayerCore.Play(CurrentChannel, mImageView);
				} else if ( msg.what == 1 )
				{
					// playing
					mStatusBar.setText(R.string.play);
					mIsPlaying = true;
					// When the device reports a channel count other than ChannelNum, the groups
					// are recomputed, the selection is reset to channel 0, and the new count is
					// written into every history record with the same address and port and saved.
					// Example: a device reporting 4 channels gives GroupNum 1; buttons 5 to 8 keep
					// their labels, but onTouch rejects them with the Maxchannel dialog.
					int MaxChannel= mPlayerCore.GetMaxChannel();
					
					if(MaxChannel>0)
					{
						if(ChannelNum!=MaxChannel)
						{
							ChannelNum=MaxChannel;
							GroupNum = ChannelNum / ChannelNumEveryGroup;
							if((ChannelNum%ChannelNumEveryGroup)!=0)
								GroupNum++;
							CurrentChannel=0;	
							mGroupNbr = CurrentChannel / ChannelNumEveryGroup;
							for (int i = 0; i < ChannelNumEveryGroup; i++) 
							{
								mCHChanel[i].setText(String.valueOf(i + 1+mGroupNbr*ChannelNumEveryGroup));
								mCHChanel[i].setBackgroundResource(R.drawable.ch11_0);
								 if(mGroupNbr==CurrentChannel/ChannelNumEveryGroup) //如果当前选中的视频在当前的分组内
								 {
									 if(i==CurrentChannel%ChannelNumEveryGroup){
										 mCHChanel[i].setBackgroundResource(R.drawable.ch11_1); 
									 }
								 }
							}
							
							StreamData.MaxChannel =String.valueOf(ChannelNum);
							for(int i=0;i<StreamData.myHistoryRecList.size();i++)
							{
								Record tmprecord=StreamData.myHistoryRecList.get(i);
								if(tmprecord!=null)
								{
									if(tmprecord.Address.equals(StreamData.ADDRESS)&&tmprecord.Port.equals(StreamData.PORT))
									{
										tmprecord.MaxChannel=String.valueOf(ChannelNum);
										StreamData.saveRecord();
									}
								}
							}
						}
					}
					
					mPlay.setVisibility(View.GONE);
					mPause.setVisibility(View.VISIBLE);
					// Rotation is allowed only while playing; state 2 locks the screen back to
					// portrait.
					LivePreview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					
				} else if ( msg.what == -1 )
				{
					// wrong password
					mStatusBar.setText(R.string.passworderro);
					openOptionsDialog(getResources().getString(R.string.passworderro));
					mPlayerCore.Stop();
				} else if ( msg.what == -2 )
				{
					// invalid user name
					mStatusBar.setText(R.string.usererro);
					openOptionsDialog(getResources().getString(R.string.usererro));
					mPlayerCore.Stop();
				} else if ( msg.what == -3 )
				{  
					// login failed
					{                 
						openOptionsDialog(getResources().getString(R.string.loginfail));
						mPlayerCore.Stop();
					}
					
					
				} else if ( msg.what == -5 )
				{
					// Literal text, not a string resource, so it is not translated.
					mStatusBar.setText("Locked user!");
					mPlayerCore.Stop();
				} else if ( msg.what == -14 )
				{
					// too many users connected
					openOptionsDialog(getResources().getString(R.string.maxusererro));
					mPlayerCore.Stop();
				} else if ( msg.what == 4 )
				{
					mStatusBar.setText(R.string.connectserver);
				} else if ( msg.what == 5 )
				{
					mStatusBar.setText(R.string.connectserversucess);
				} else if(msg.what == -12){
					openOptionsDialog(getResources().getString(R.string.invaliddevice));
					mPlayerCore.Stop();
				}else if(msg.what == -13){//超过最大通道数
					openOptionsDialog(getResources().getString(R.string.Maxchannel));
					int MaxChannel= mPlayerCore.GetMaxChannel();
					
					if(MaxChannel>0)
					{
						if(ChannelNum!=MaxChannel)
						{
							ChannelNum=MaxChannel;
							GroupNum = ChannelNum / ChannelNumEveryGroup;
							if((ChannelNum%ChannelNumEveryGroup)!=0)
								GroupNum++;
							CurrentChannel=0;	
							mGroupNbr = CurrentChannel / ChannelNumEveryGroup;
							for (int i = 0; i < ChannelNumEveryGroup; i++) 
							{
								mCHChanel[i].setText(String.valueOf(i + 1+mGroupNbr*ChannelNumEveryGroup));
								mCHChanel[i].setBackgroundResource(R.drawable.ch11_0);
								 if(mGroupNbr==CurrentChannel/ChannelNumEveryGroup) //如果当前选中的视频在当前的分组内
								 {
									 if(i==CurrentChannel%ChannelNumEveryGroup){
										 mCHChanel[i].setBackgroundResource(R.drawable.ch11_1); 
									 }
								 }
							}
							
							StreamData.MaxChannel =String.valueOf(ChannelNum);
							for(int i=0;i<StreamData.myHistoryRecList.size();i++)
							{
								Record tmprecord=StreamData.myHistoryRecList.get(i);
								if(tmprecord!=null)
								{
									if(tmprecord.Address.equals(StreamData.ADDRESS)&&tmprecord.Port.equals(StreamData.PORT))
									{
										tmprecord.MaxChannel=String.valueOf(ChannelNum);
										StreamData.saveRecord();
									}
								}
							}
						}
					}
					
					mPlayerCore.Stop();
				}else if ( msg.what == 2 )
				{
					// stopped
					mStatusBar.setText(R.string.stop);
					mPlay.setVisibility(View.VISIBLE);
					mPause.setVisibility(View.GONE);
					LivePreview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mIsPlaying = false;
					
				}

				super.handleMessage(msg);
			}
		};
		/******************* CreateThread GetPlayerStateThread ************************/
		final Thread ThreadGetStatu = new Thread(new Runnable()
		{
			public synchronized void run()
			{
				GetPlayerStateThread();
			}
		});
		ThreadGetStatu.setPriority(Thread.NORM_PRIORITY - 1);
		ThreadGetStatu.start();
		
		
		// P2P license check
		final Thread ThreadGetP2plicense = new Thread(new Runnable()
		{
			public synchronized void run()
			{
				int ret = P2plicense.Getp2pLicense();
				if (ret<0)
				{
					ThreadisTrue=false; 
					mPlayerCore.Stop();
					android.os.Process.killProcess(android.os.Process.myPid());	
				}
				return;
			}
		});
		ThreadGetP2plicense.start();

	}

	/**
	 * The result code is not checked, so returning from the device list in any way reloads the
	 * connection and restarts playback.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( RESULT_MangerDeviceList == requestCode )
		{
			// set title to show device name when using bar's dev selection button

			if (mTitle != null)
				mTitle.setText(StreamData.SHOWNAME);
			IsinPlayerView = true;
			mPlayerCore.SetIsinPlayerView(IsinPlayerView);
			
					// Restores the channel chosen in the device list. The group count rounds up,
					// as in onCreate.
					CurrentChannel = StreamData.CurrentChannel;
					ChannelNum = Integer.parseInt(StreamData.MaxChannel);
					GroupNum = ChannelNum / ChannelNumEveryGroup;
					if((ChannelNum%ChannelNumEveryGroup)!=0)
						GroupNum++;
					mGroupNbr = CurrentChannel / ChannelNumEveryGroup;

					/** 跳转回主界面后选中视频通道的绘制*/
					for (int j = 0; j < ChannelNumEveryGroup; j++)
					{
						int ActiveChannel=ChannelNumEveryGroup*mGroupNbr+j;
								mCHChanel[j].setText(String.valueOf(ActiveChannel+ 1));
								mCHChanel[j].setBackgroundResource(R.drawable.ch11_0);
								if(j==CurrentChannel%ChannelNumEveryGroup) //如果当前选中的视频在当前的分组内
								{
									mCHChanel[j].setBackgroundResource(R.drawable.ch11_1); 
								}
					}
			/** 跳转回主界面后选中视频通道的绘制END!*/
			mPlayerCore.InitParam(StreamData.ADDRESS, Integer.parseInt(StreamData.PORT), StreamData.USERID, StreamData.PASSWORD,StreamData.MediaStreamType);

			mPlayerCore.Play(CurrentChannel, mImageView);

			return;
		}
		else if ( RESULT_SNAP == requestCode )
		{
			Log.i(LOG_TAG, "RESULT_SNAP");
		}
	}

	/**
	 * Empty; every button that reacts to clicks uses its own anonymous listener.
	 */
	public void onClick(View v)
	{
	}

	/** Relabels the channel buttons for group mGroupNbr and highlights the current channel in it. */
	private void showGroup()
	{
		for(int j=0;j<ChannelNumEveryGroup;j++)
		{
			mCHChanel[j].setText(String.valueOf(j + 1+mGroupNbr*ChannelNumEveryGroup));
			mCHChanel[j].setBackgroundResource(mGroupNbr==CurrentChannel/ChannelNumEveryGroup && j==CurrentChannel%ChannelNumEveryGroup ? R.drawable.ch11_1 : R.drawable.ch11_0);
		}
	}
	/**
	 * Becomes what onTouch returns for channel buttons; false lets the button's own touch handling
	 * continue.
	 */
	public boolean mChannelReleased = false;
	/**
	 * Channel buttons of the current group are checked first, then PTZ buttons. The player state
	 * is read once per event, so the choices below all see the same value.
	 */
	public boolean onTouch(View view, MotionEvent event)
	{	
		/**当选中某个通道的时候*/
		int SelectChanel;
		int ret = GetPlayerState();
		for(int i = 0 ; i<ChannelNumEveryGroup ; i++)
		{
			if (view == mCHChanel[i])
			 {
				// Maps the button to an absolute channel: group 2, button 3 gives channel 19,
				// labelled 20.
				SelectChanel=i+mGroupNbr*ChannelNumEveryGroup;
				// Buttons past the device's channel count show the limit dialog on press and
				// consume every event.
				if(SelectChanel<=ChannelNum-1)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						//当前正在选中的视频文字变大
						mCHChanel[i].setBackgroundResource(R.drawable.ch11_1h);
						if ( screenHeight ==320&&screenWidth==240){
						mCHChanel[i].setTextSize(22);
						}
						else
						mCHChanel[i].setTextSize(30);
						
						// Switching channels plays the new one and writes it to StreamData and to
						// the first history record's CurrentC; saveRecord is not called here, so
						// the change stays in memory until another save.
						if(CurrentChannel !=SelectChanel)
						{							
							CurrentChannel = SelectChanel;
							StreamData.CurrentChannel=CurrentChannel;
							mPlayerCore.Play(CurrentChannel, mImageView);	
							if(StreamData.myHistoryRecList.size()>0)
							{
								Record oldrecord=StreamData.myHistoryRecList.get(0);
								if(oldrecord!=null)
								{
									oldrecord.CurrentC=String.valueOf(StreamData.CurrentChannel);
								}
							}
						}else
							{
								// Pressing the already selected channel only restarts playback
								// when the player is not in state 1.
								CurrentChannel = SelectChanel;
									// 1: playing
									if(ret != 1 )
									{
										
										mPlayerCore.Play(CurrentChannel, mImageView);
									}
							}
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						{
							mCHChanel[i].setBackgroundResource(R.drawable.ch11_1);
							if ( screenHeight ==320&&screenWidth==240){
								mCHChanel[i].setTextSize(16);
							}
							else
								mCHChanel[i].setTextSize(22);
						}    
						
						// mChannelReleased becomes true on the first release and is never reset. Every
						// later event on a valid channel button is therefore reported as consumed.
						mChannelReleased = true;
					}

					// On every event for a valid channel, all other buttons in the group are reset
					// to the unselected background.
					for(int j=0;j<ChannelNumEveryGroup;j++)
					{
						if (j != i)
						{
							//其他通道的通道按键的颜色应该全部都是灰色
							mCHChanel[j].setBackgroundResource(R.drawable.ch11_0);          
						}
					}
					
				} else{
					if (event.getAction() == MotionEvent.ACTION_DOWN){
					openOptionsDialog(getResources().getString(R.string.Maxchannel));
					}
					return true;

				}
				return mChannelReleased;

			}
		}

		
		{
			// PTZ buttons only work while playing
			if(ret == 1)
			{
				
				// PTZ buttons act only in state 1. Press sends the mapped code and sleeps 200 ms
				// on the UI thread; release sends MD_STOP. Returning false leaves the button's own
				// pressed-state handling in place.
				for (int i = 0; i < 10; i++)
				{
					if ( view == mCHPtz[i] )
					{
						if ( event.getAction() == MotionEvent.ACTION_DOWN )
						{   
							
							mPlayerCore.SetPtzEx(PTZ_List[i], 0);
							try
							{
								Thread.sleep(200);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							
							Log.w("test", "ptzcode is " + PTZ_List[i]);
						}
						else if ( event.getAction() == MotionEvent.ACTION_UP )
						{
							mPlayerCore.SetPtzEx(MD_STOP, 0);
							Log.w("test", "STOP");
						}
						return false;
					}
				}
			}
		}

		return false;
		
		}
	

	
	
	/**
	 * Returns 0 while no player exists, which every caller treats as not playing.
	 */
	public int GetPlayerState()
	{
		int ret=0;
		if(mPlayerCore != null){
		ret = mPlayerCore.GetPlayerState();
		}
		return ret;
	}

	/******************* GetPlayerStateThread ************************/
	public void GetPlayerStateThread()
	{	
		Message message = null;
		try
		{
			int ret = 0;
			Log.i("GetPlayerStateThread first", "player statu is:");

			while (true == ThreadisTrue)
			{
				if(IsinPlayerView)
				{
				ret = GetPlayerState();
				Log.i("GetPlayerStateThread", "player statu is:" + ret);

				message = new Message();
				message.what = ret;
				myhandler.sendMessage(message);
				}
				Thread.sleep(500);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

 

	
	/**
	 * Hides the status, title, control and player rows in landscape and shows them in portrait, so
	 * the video fills the screen when rotated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    /** 给横竖屏切换用的某些东西的显示，隐藏与否的控制*/
	     if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {   	       
	         // 切换为横屏  
	    	 mStatusLinear.setVisibility(View.GONE);
	    	 if(mTtileLinear!=null)
	    	 mTtileLinear.setVisibility(View.GONE);
	    	 mCLinear.setVisibility(View.GONE);
	    	 mPlayLinear.setVisibility(View.GONE);
	    	 mImageView.setScaleType(ScaleType.FIT_XY);
	     } 
	     else { 
	    	 // 切换为竖屏 
	    	 mStatusLinear.setVisibility(View.VISIBLE);
	    	 if(mTtileLinear!=null)
	    	 mTtileLinear.setVisibility(View.VISIBLE);
	    	 mCLinear.setVisibility(View.VISIBLE);
	    	 mPlayLinear.setVisibility(View.VISIBLE);
			 mImageView.setScaleType(ScaleType.FIT_XY);
	     } 
	    super.onConfigurationChanged(newConfig); 
	   } 
	/**
	 * Back opens the exit confirmation instead of finishing the activity; other keys keep default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			ExitDialog();
			ret=true;

		}else
		{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;}

	/**
	 * Clearing the flag ends the polling thread within one sleep of 500 ms; the static player is
	 * then stopped.
	 */
	@Override
	protected void onDestroy()
	{
		ThreadisTrue = false;
		super.onDestroy();
		mPlayerCore.Stop();
	
	}
	/**
	 * Shows a message with an OK button that only closes the dialog; the handler's error states
	 * call it.
	 */
	private void openOptionsDialog(String MessageTip)
	{
		new AlertDialog.Builder(LivePreview.this)
				.setTitle(getResources().getString(R.string.Message))
				.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}
	 /**
	  * Confirming stops a playing stream and kills the process rather than finishing the activity;
	  * Cancel only closes the dialog.
	  */
	 protected void ExitDialog()
		{  
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setMessage(getResources().getString(R.string.ExitMessage));  
	        builder.setTitle(getResources().getString(R.string.Message));  
	        builder.setPositiveButton(getResources().getString(R.string.Okao), new android.content.DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss(); 
	                ThreadisTrue = false; 
                // 1: playing
                if (GetPlayerState() == 1)
				{
					mPlayerCore.Stop();
				}
										
                android.os.Process.killProcess(android.os.Process.myPid());	
	            }  
	        });  
	  
	        builder.setNegativeButton(getResources().getString(R.string.Cancel), new android.content.DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss();  
	            }  
	        });  
	        builder.create().show();  
	        
		}
	 
}
