/*
 * Drives a camera's live-view screen: it queries the device through network commands, plays the
 * matching stream, shows mode, battery and recording state, and lets the user change settings
 * through two bottom popups. Device queries and setup commands run as Runnables on CommandTask's
 * executor and reach the main thread only through MHandler messages, which show or hide the wait
 * dialog, redraw the UI or start another refresh. A refresh (fetchEverything) reads version, mode,
 * status map, record counters and battery, in that order, into shared fields, then posts
 * GET_STATUS_FINISHED so handleDeviceParam picks the detail mode and updateCurrentModeUI fills the
 * status bar and binds the popup lists. Commands from clicks go through sendCommand, which may
 * tear the menus down, stops the stream, runs the command and on success posts UPDATE_STATUS, so
 * the screen is redrawn from a fresh device read rather than from the local pick.
 */
package com.fendenex.gitup.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendenex.gitup.R;
import com.fendenex.gitup.command.ChangeDeviceModeCommand;
import com.fendenex.gitup.command.CommandTask;
import com.fendenex.gitup.command.ControlLiveviewCommand;
import com.fendenex.gitup.command.FendenexCommand;
import com.fendenex.gitup.command.QueryCommand;
import com.fendenex.gitup.command.QueryDeviceModeCommand;
import com.fendenex.gitup.command.QueryDeviceStateCommand;
import com.fendenex.gitup.command.QueryDeviceVersionCommand;
import com.fendenex.gitup.command.SetupCommand;
import com.fendenex.gitup.data.DataAdapter;
import com.fendenex.gitup.data.FendenexData;
import com.fendenex.gitup.data.ModuleState;
import com.fendenex.gitup.ui.ijkmedia.IjkVideoView;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Listens for clicks on its own buttons and on the radio buttons inside the mode popup, and for
 * list picks from each DataAdapter in the parameter popup.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class LiveviewActivity extends AppCompatActivity implements View.OnClickListener, DataAdapter.OnItemClickListener {
	// The streams are on the device's host, whatever port its commands use.
	public static final String LIVE_VIEW_DOMAIN_MJPEG = "http://" + FendenexCommand.getDeviceAddress().split(":")[0] + ":8192";
	/**
	 * Both URLs are built once, when the class is initialised, so a device address that changes
	 * later is not reflected here. split(":")[0] keeps only the host, so "cam:80" becomes "cam".
	 */
	public static final String LIVE_VIEW_DOMAIN_VIDEO = "rtsp://" + FendenexCommand.getDeviceAddress().split(":")[0] + "/xxx.mov";

	private final String TAG = "xxx";
	/**
	 * Compared with the value read by fetchDeviceMode; curMode keeps -1 until a mode has been
	 * read, and handleDeviceParam skips the UI update while it is -1.
	 */
	public static final int MODE_PHOTO = 2;
	public static final int MODE_VIDEO = 3;
	private int curMode = -1;

	/**
	 * Detail modes chosen in handleDeviceParam; the tens digit matches the main mode (2x photo, 3x
	 * video). The same values are given to each DataAdapter as menuType and come back in
	 * onItemClick.
	 */
	private final int MODE_VIDEO_NORMAL = 31;
	private final int MODE_VIDEO_TIMELAPSE = 32;
	private final int MODE_PHOTO_NORMAL = 21;
	private final int MODE_PHOTO_SELFTIMER = 22;
	private final int MODE_PHOTO_TIMELAPSE = 23;
	private int curModeDetail;

	/**
	 * Message code for the self-timer countdown; it differs from the other handler codes, which
	 * run from 1 to 8.
	 */
	private final int RECORD_COUNT = 23;


	// 记录下列popup size变量的status_bar未对应的index，没有的话index为-1
	private final int IndexDefault = -1;

	/**
	 * Created lazily by initBaseMenu and never set back to null, so checks against null only guard
	 * calls made before the first refresh.
	 */
	PopupWindow pw_menu_param;
	PopupWindow pw_menu_mode;
	/**
	 * Null means the list is not bound to the current menu view; updateParamMenu binds a list only
	 * while it is null, and destroyMenuViewAndStatusbar nulls all three so the next refresh binds
	 * fresh lists. rcv3 stays null for two-list menus.
	 */
	RecyclerView rcv1;
	RecyclerView rcv2;
	RecyclerView rcv3;
	/**
	 * Given to each DataAdapter and returned as rcvType in onItemClick to tell which list was
	 * picked.
	 */
	private final int TAG_RCV1 = 1;
	private final int TAG_RCV2 = 2;
	private final int TAG_RCV3 = 3;

	/**
	 * Keyed by the Index_* strings declared further down; values are positions in the FendenexData
	 * lists, or -1 when unknown.
	 */
	Map<String, Integer> mCurIndex;
	int interval_index = -1;

	// 传递给设置界面的变量
	private Map<Integer, Integer> curStatus;
	/**
	 * Stays empty until the first version query, and fetchEverything queries the version only
	 * while it is empty.
	 */
	private String curVersion = "";

	// 没有视频分辨率宽高比对应的知识点，所以用一个变量存16:9还是4:3的比例，在部分选择元素回调的时候判断
	private boolean Is169;
	/**
	 * Height of the bottom button group, used as the popups' y offset; re-measured in initBaseMenu
	 * while it is 0 or less, because a view reports height 0 before layout.
	 */
	private int menu_offset = -1;


	private View group_status_bar;
	/**
	 * Recording state of the current detail mode, copied in handleDeviceParam from one of the
	 * three per-mode flags below; while true, most buttons in onClick are ignored.
	 */
	private boolean isRecording;
	private boolean isRecording4VideoNormal;
	private boolean isRecording4PhotoSelftimer;
	private boolean isRecording4PhotoTimelapse;
	/**
	 * Value of query 9007; the self-timer countdown posts it and decrements it once a second.
	 */
	private int recordCount;
	/**
	 * Expected 0 to 5; updateCurrentModeUI maps each to an icon, 5 to an animation, and leaves the
	 * icon unchanged for other values.
	 */
	private int mBatteryLevel;

	private TextView tv_time_lapse_tip;
	private TextView tv_record_count;
	private TextView tv_status_1,tv_status_2,tv_status_3,tv_status_4;
	private View point1,point2,point3;
	private ImageView iv_record;
	private ImageView iv_mode_detail;
	private ImageView iv_mode_change;
	private ImageView iv_battery;
	/**
	 * Only one countdown runs at a time; it is cancelled before a new one starts, on the record
	 * button, in onPause and in onDestroy.
	 */
	private Timer countTimer;

	private LinearLayout back,Line_setting;

	// 界面主View，应对Activity创建情况，获取popup出现时相对其的弹出的y
	private View parentView;

	private Bundle liveViewArguments;
	private IjkVideoView videoPlayer;

	/**
	 * Non-cancelable, so the screen cannot be used while a command sequence is in flight; only
	 * afterSendcommand dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Chosen in fetchDeviceVersion from the new or old shutter speed list, and indexed by the
	 * shutter speed status value.
	 */
	List<String> mPhotoShutterSpeedList;

	// cpu唤醒锁，播放时维持
	private PowerManager.WakeLock mWakeLock;
	 /**
	  * Milliseconds slept between consecutive device commands, read from resources in onCreate.
	  */
	 private int CommandDelay;

	// 几个handler状态
	private final int ROW_NUM = 1;
	/**
	 * Message codes posted by the background Runnables and handled in MHandler on the main thread.
	 */
	private final int GET_STATUS_FINISHED = 1;
	private final int UPDATE_STATUS = 2;
	private final int BEFORE_SEND_COMMAND = 3;
	private final int AFTER_SEND_COMMAND = 4;
	private final int RESET_MENU = 5;
	private final int SETTING_FAILED = 8;

	/**
	 * Created in onCreate on the main thread, so its messages are handled on the main looper.
	 */
	private MHandler mHandler;
	/**
	 * Extra keys for the intent that opens SettingsActivity.
	 */
	public static final String DEVICE_MODE = "mode";
	public static final String DEVICE_STATUS = "status";
	public static final String FW_VERSION = "version";

	private Fragment mPendingFragment = null;


	/**
	 * 当执行命令的时候
	 */
   private void beforeSendCommand(){
   	// Showing only when hidden lets a refresh that follows a command reuse the dialog the command
   	// already opened.
   	if(!mProgressDialog.isShowing()){
   		mProgressDialog.setMessage("Wait");
   		mProgressDialog.show();
   	}
   }
   private void afterSendcommand(){
   	  if(mProgressDialog.isShowing()){
   	  	mProgressDialog.dismiss();
   	  }
   }
   
	/**
	 * Builds the screen and wires the toolbar buttons; curStatus and mHandler are created here
	 * before onResume starts the first refresh that uses them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as parentView because both popups are shown relative to it.
		parentView = LayoutInflater.from(this).inflate(R.layout.activity_liveview, null);
		setContentView(parentView);
		Toolbar toolbar = findViewById(R.id.toolbar);
		back = findViewById(R.id.back);
		Line_setting = findViewById(R.id.Line_setting);
		// 设置状态栏颜色
		if (Build.VERSION.SDK_INT >= 23) {
			// The theme-aware getColor needs API 23; API 21 and 22 use the older form, and below
			// 21 the status bar colour is left alone.
			getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange, null));
		} else if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange));
		}


		setSupportActionBar(toolbar);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Line_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the settings screen the latest mode, status map and firmware version from
				// the last refresh; the map is passed as Serializable.
				Intent intent = new Intent(LiveviewActivity.this, SettingsActivity.class);
				intent.putExtra(DEVICE_MODE, curMode);
				intent.putExtra(DEVICE_STATUS, (Serializable)curStatus);
				intent.putExtra(FW_VERSION, curVersion);
				startActivityForResult(intent, 0);
			}
		});

		CommandDelay = getResources().getInteger(R.integer.command_delay);
		dataInit();
		initView();
		mHandler = new MHandler(this);
		curStatus = new HashMap<>();
		liveViewArguments = new Bundle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used for both settings and album; on return the menus are torn down so
		// the refresh in onResume rebinds them from device state.
		if (requestCode == 0) {
			destroyMenuViewAndStatusbar();
		}
	}

	private void dataInit() {
		mCurIndex = new HashMap<>();
		// Every key starts at -1 until a refresh maps device status into positions.
		mCurIndex.put(Index_AspectRadio, IndexDefault);
		mCurIndex.put(Index_Resolution, IndexDefault);
		mCurIndex.put(Index_Interval, IndexDefault);
		mCurIndex.put(Index_ShutterSpeed, IndexDefault);
		mCurIndex.put(Index_SelfTimer, IndexDefault);
	}
	
	private void initView() {
		group_status_bar =  findViewById(R.id.group_status_bar); 
		findViewById(R.id.iv_album).setOnClickListener(this);
		findViewById(R.id.iv_show_menu_param).setOnClickListener(this);
		iv_record = findViewById(R.id.iv_record);
		iv_record.setOnClickListener(this);
		iv_mode_detail = findViewById(R.id.iv_show_menu_mode);
		iv_mode_detail.setOnClickListener(this);
		iv_mode_change = findViewById(R.id.iv_mode_change);
		iv_mode_change.setOnClickListener(this);
		tv_status_1 = findViewById(R.id.tv_status_1);
		tv_status_2 = findViewById(R.id.tv_status_2);
		tv_status_3 = findViewById(R.id.tv_status_3);
		tv_status_4 = findViewById(R.id.tv_status_4);
		point1 = findViewById(R.id.point1);
		point2 = findViewById(R.id.point2);
		point3 = findViewById(R.id.point3);
		iv_battery = findViewById(R.id.iv_battery);
		tv_record_count = findViewById(R.id.tv_record_count);
		tv_time_lapse_tip = findViewById(R.id.tv_time_lapse_tip);

		// Built once here and reused by beforeSendCommand and afterSendcommand.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		videoPlayer = findViewById(R.id.liveview_layout);
	}

	/**
	 * Called from the executor thread, so the player is touched only inside runOnUiThread; video
	 * mode plays the RTSP URL, photo mode the MJPEG URL, and any other mode leaves the player as
	 * it is.
	 */
	private synchronized void openLiveview() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (curMode == MODE_VIDEO) {
					videoPlayer.setVideoPath(LIVE_VIEW_DOMAIN_VIDEO);
				} else if (curMode == MODE_PHOTO) {
					videoPlayer.setVideoPath(LIVE_VIEW_DOMAIN_MJPEG);
				}
			}
		});
	}
	/**
	 * Releases the player on the UI thread; playback resumes only when openLiveview sets a path
	 * again after the next refresh.
	 */
	private synchronized void stopLiveview() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoPlayer.release(true);
			}
		});
	}

	/**
	 * 进入之前获取所需的相关参数变量
	 */
	private synchronized Future<?> fetchEverything() {

		// The whole refresh runs on the executor; queries are spaced by CommandDelay, and each one
		// writes shared fields that later steps and the UI read.
		return CommandTask.getInstance().executeNetworkTask(new Runnable() {
			
			@Override
			public void run() {
				try {                                                		
                     mHandler.sendEmptyMessage(BEFORE_SEND_COMMAND);
                     // The version is read once per activity instance, unless the query leaves it
                     // empty.
                     if(curVersion.isEmpty()){
                         fetchDeviceVersion();
                         Thread.sleep(CommandDelay);
                     }

                    fetchDeviceMode();                                                                      
                    Thread.sleep(CommandDelay);
                    
                    fetchDeviceStatus();                                                   
                    Thread.sleep(CommandDelay);  
                    
                    // Must run after fetchDeviceStatus, because it reads key 2016 from curStatus.
                    fetchDeviceRecordState();
                    Thread.sleep(CommandDelay);

                    fetchDeviceBattery();
					// The UI update is queued before the stream is reopened and before the dialog
					// is dismissed, all in order on the main thread.
					mHandler.sendEmptyMessage(GET_STATUS_FINISHED);
					openLiveview();
                    mHandler.sendEmptyMessage(AFTER_SEND_COMMAND);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SETTING_FAILED);
				}
				
			}
		});
	}
	
	private void fetchDeviceBattery() throws Exception {
		// If the response has several entries, the last one wins; a non-numeric value throws and
		// ends the refresh through the outer catch.
		QueryCommand query = new QueryCommand(3019);
		QueryCommand.Response response = (QueryCommand.Response) query.run();
		for (ModuleState moduleState : response.mList) {
			mBatteryLevel = Integer.parseInt(moduleState.mValue);
		}
	}

	private void fetchDeviceVersion() throws Exception {
		// Reset to the new list before each version query, so only a matching old version switches
		// to the old list.
		mPhotoShutterSpeedList = FendenexData.mPhotoShutterSpeedGit2NewList;

		QueryDeviceVersionCommand query = new QueryDeviceVersionCommand();
		QueryDeviceVersionCommand.Response response = (QueryDeviceVersionCommand.Response) query.run(); 
		for (ModuleState moduleState : response.mList) {
			curVersion = moduleState.mString;
			// The version splits on underscores; the part after the first underscore, minus its
			// first character, is parsed as a float, so a token "V1.5" gives 1.5, below 1.6, and
			// with a matching prefix the old list is chosen. A string without an underscore or
			// with a non-numeric token lands in the catch and keeps the new list.
			try {
				String[] strings = curVersion.split("_");
				String version = strings[1];
				if (strings[0].equals("GIT2")) {
					if (Float.valueOf(version.substring(1)) < 1.6) {
						Log.d("xxx", "Device version is less than 1.6, change shutter speed to old values");
						mPhotoShutterSpeedList = FendenexData.mPhotoShutterSpeedGit2OldList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("xxx", "judge version error");
			}
			Log.i("xxx","Device version:" + curVersion);
		}
	}

	private void fetchDeviceMode() throws Exception {
		// The last entry wins; an empty response leaves curMode at its previous value.
		QueryDeviceModeCommand query = new QueryDeviceModeCommand();
		QueryDeviceModeCommand.Response response = (QueryDeviceModeCommand.Response) query.run();
		for (ModuleState moduleState : response.mList) {
			curMode = Integer.valueOf(moduleState.mValue);
		}
	}

	private void fetchDeviceStatus() throws Exception {
		QueryDeviceStateCommand query = new QueryDeviceStateCommand();
		QueryDeviceStateCommand.Response response = (QueryDeviceStateCommand.Response) query.run();
		for (ModuleState moduleState : response.mList) {
			// Module names and states are parsed as integers; entries are overwritten but never
			// removed, so keys read in earlier refreshes stay in the map.
			curStatus.put(Integer.valueOf(moduleState.mModuleName), Integer.valueOf(moduleState.mState));
			Log.e("xxx", "Cmd: " + moduleState.mModuleName);
			Log.e("xxx", "state: " + moduleState.mState);
		}
	}

	/**
	 * Sets the self-timer flag and recordCount from query 9007, the time-lapse flag from query
	 * 9008, and the video flag from status key 2016; a value above zero counts as recording.
	 */
	private void fetchDeviceRecordState() throws Exception {
		QueryCommand query = new QueryCommand(9007);
		QueryCommand.Response response = (QueryCommand.Response) query.run();
		for (ModuleState moduleState : response.mList) {
			recordCount = Integer.valueOf(moduleState.mValue);
			if(recordCount > 0){
				isRecording4PhotoSelftimer = true;
			}else{
				isRecording4PhotoSelftimer = false;
			}
		}
		// Spaces the second query like the others in the refresh.
		Thread.sleep(CommandDelay);
		query = new QueryCommand(9008);
		response = (QueryCommand.Response) query.run();
		for (ModuleState moduleState : response.mList) {
			if(Integer.valueOf(moduleState.mValue) > 0){
				isRecording4PhotoTimelapse = true;
			}else{
				isRecording4PhotoTimelapse = false;
			}
		}
		if(curStatus.get(2016) == 0){
			isRecording4VideoNormal = false;
		}else{
			isRecording4VideoNormal = true;
		}
	}

	//查询过接口数据之后，分析实时模式和状态列表。模式改变时也需要做此过程。
	private void handleDeviceParam() {
		// Runs on the main thread after a refresh. In photo mode a nonzero 9004 selects self-timer
		// before 9003 is checked; 9003 nonzero selects time-lapse, and both zero selects normal.
		// In video mode 9201 nonzero selects time-lapse.
		if (curMode == MODE_PHOTO) {
			// The selected state of the mode button marks photo mode; video mode clears it.
			if (!iv_mode_change.isSelected()) {
				iv_mode_change.setSelected(true);
			}
			if(curStatus.get(9004) == 0){
				if (curStatus.get(9003) == 0) {
					this.curModeDetail = MODE_PHOTO_NORMAL;
					iv_mode_detail.setImageResource(R.drawable.ic_photo_normal_bottom);
					tv_status_1.setText("Normal");
				} else {
					isRecording = isRecording4PhotoTimelapse;
					this.curModeDetail = MODE_PHOTO_TIMELAPSE;
					iv_mode_detail.setImageResource(R.drawable.ic_photo_timelapse_bottom);
					tv_status_1.setText("Time-lapse");
				}
			}else{
				isRecording = isRecording4PhotoSelftimer;
				this.curModeDetail = MODE_PHOTO_SELFTIMER;
				iv_mode_detail.setImageResource(R.drawable.ic_photo_self_timer_bottom);
				tv_status_1.setText("Self-timer");
			}
		} else if (curMode == MODE_VIDEO) {
			if (iv_mode_change.isSelected()) {
				iv_mode_change.setSelected(false);
			}
			isRecording = isRecording4VideoNormal;
			if (curStatus.get(9201) == 0) {
				this.curModeDetail = MODE_VIDEO_NORMAL;
				iv_mode_detail.setImageResource(R.drawable.ic_movie_normal_bottom);
				tv_status_1.setText("Normal");
			} else {
				this.curModeDetail = MODE_VIDEO_TIMELAPSE;
				iv_mode_detail.setImageResource(R.drawable.ic_movie_timelapse_bottom);
				tv_status_1.setText("Time-lapse");
			}
		}

		if (curMode == -1) {
			Log.e(TAG, "Get device mode error...");
		}else{
			Log.d(TAG, "current mode value: " + curMode + ", detail: " + curModeDetail);
			updateCurrentModeUI();
		}
		}
	
	// 更新与getDeviceStatus相关的selected、text、visiblity三个属性，然后更新属性（必须在查询更新全部model之后）
	private void updateCurrentModeUI() {
        // The time-lapse tip is hidden first and shown again only for video time-lapse while
        // recording.
        tv_time_lapse_tip.setVisibility(View.INVISIBLE);
		View menu_mode = null;
		// Creates the popups on first use; the code below sets content on pw_menu_mode, so this
		// must come first.
		initBaseMenu();
		//设置电量
		switch (mBatteryLevel){
			case 0:
				iv_battery.setImageResource(R.drawable.ic_battery_0);
				break;
			case 1:
				iv_battery.setImageResource(R.drawable.ic_battery_1);
				break;
			case 2:
				iv_battery.setImageResource(R.drawable.ic_battery_2);
				break;
			case 3:
				iv_battery.setImageResource(R.drawable.ic_battery_3);
				break;
			case 4:
				iv_battery.setImageResource(R.drawable.ic_battery_4);
				break;
			case 5:
				iv_battery.setImageResource(R.drawable.live_view_battery);
				// The battery animation resource is cast to AnimationDrawable; posting start()
				// delays it until the queued view work on the main thread has run.
				final AnimationDrawable anim = (AnimationDrawable) iv_battery.getDrawable();
				iv_battery.post(new Runnable() {
					@Override
					public void run() {
						anim.start();
					}
				});
				break;
			default:
				break;
		}

		if (isRecording) {
			iv_record.setSelected(true);
		} else {
			iv_record.setSelected(false);
		}

		if (curMode == MODE_PHOTO) { //初始化引入之外的界面元素
			menu_mode = LayoutInflater.from(this).inflate(R.layout.menu_change_photo_mode, null);
			// A newly inflated view is a different object from the current content view, so this
			// check passes on each call, and the mode popup gets fresh content with its listeners
			// bound again.
			if (pw_menu_mode.getContentView() == null || !pw_menu_mode.getContentView().equals(menu_mode)) {
				pw_menu_mode.setContentView(menu_mode);
				menu_mode.findViewById(R.id.rb_photo_normal).setOnClickListener(this);
				menu_mode.findViewById(R.id.rb_photo_selftimer).setOnClickListener(this);
				menu_mode.findViewById(R.id.rb_photo_timelapse).setOnClickListener(this);
			}

		} else if (curMode == MODE_VIDEO) {
			menu_mode = LayoutInflater.from(this).inflate(R.layout.menu_change_video_mode, null);
			if (pw_menu_mode.getContentView() == null || !pw_menu_mode.getContentView().equals(menu_mode)) {
				pw_menu_mode.setContentView(menu_mode);
				menu_mode.findViewById(R.id.rb_video_normal).setOnClickListener(this);
				menu_mode.findViewById(R.id.rb_video_timelapse).setOnClickListener(this);
			}
		}

		// Each case checks its radio button, maps status values into mCurIndex, fills the status
		// bar, and binds the parameter lists from the same indexes.
		switch (curModeDetail) {
			case MODE_PHOTO_NORMAL:
				((RadioButton) menu_mode.findViewById(R.id.rb_photo_normal)).setChecked(true);
				getResourceIndex4PhotoNormal();
				//更新屏显状态
				Log.e("xxx","updateCurrentModeUI: " + String.valueOf(mCurIndex.get(Index_ShutterSpeed)));
				// Photo resolution and shutter speed status values are used directly as list
				// positions.
				updateStatusBar(FendenexData.mPhotoResolutionList.get(mCurIndex.get(Index_Resolution)),
						mPhotoShutterSpeedList.get(mCurIndex.get(Index_ShutterSpeed)));
                Log.e("nq", mPhotoShutterSpeedList.get(mCurIndex.get(Index_ShutterSpeed)));
				//更新可选参数menu
				View menu_param = LayoutInflater.from(this).inflate(R.layout.menu_photo_normal, null);
				// While lists are already bound, the newly inflated menu is discarded and
				// updateParamMenu leaves the bound lists unchanged.
				if (rcv1 == null) {
					pw_menu_param.setContentView(menu_param);
				}

				updateParamMenu(menu_param, curModeDetail, FendenexData.mPhotoResolutionList, mCurIndex.get(Index_Resolution),
						mPhotoShutterSpeedList, mCurIndex.get(Index_ShutterSpeed));
				break;
			case MODE_PHOTO_SELFTIMER:
				((RadioButton) menu_mode.findViewById(R.id.rb_photo_selftimer)).setChecked(true);
				getResourceIndex4PhotoSelftimer();
				//更新屏显状态
				updateStatusBar(FendenexData.mPhotoResolutionList.get(mCurIndex.get(Index_Resolution)),
						FendenexData.mPhotoSelftimerList.get(mCurIndex.get(Index_SelfTimer)),
						mPhotoShutterSpeedList.get(mCurIndex.get(Index_ShutterSpeed)));

				//更新可选参数menu
				menu_param = LayoutInflater.from(this).inflate(R.layout.menu_photo_selftimer, null);
				if (rcv1 == null) {
					pw_menu_param.setContentView(menu_param);
				}
				updateParamMenu(menu_param, curModeDetail, FendenexData.mPhotoResolutionList, mCurIndex.get(Index_Resolution),
						FendenexData.mPhotoSelftimerList, mCurIndex.get(Index_SelfTimer),
						mPhotoShutterSpeedList, mCurIndex.get(Index_ShutterSpeed));

				// Self-timer countdown: the task runs at once and then every 1000 ms, posting
				// recordCount and then decrementing it; with recordCount 3 it posts 3, 2, 1, 0 and
				// cancels itself after posting 0, and MHandler clears the display and the
				// recording state on 0.
				if (isRecording){
					if (countTimer != null) {
						countTimer.cancel();
					}
					countTimer = new Timer();
					countTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "self-timer record count:" + recordCount);
                            Message msg = Message.obtain();
                            msg.what = RECORD_COUNT;
                            msg.arg1 = recordCount;
                            mHandler.sendMessage(msg);
							if(recordCount == 0){
								countTimer.cancel();
								countTimer = null;
								return;
							}
							recordCount--;
						}
					}, 0, 1000);
				}
				break;
			case MODE_PHOTO_TIMELAPSE:
				((RadioButton) menu_mode.findViewById(R.id.rb_photo_timelapse)).setChecked(true);
				getResourceIndex4PhotoTimelapse();
				//更新屏显状态
				updateStatusBar(FendenexData.mPhotoResolutionList.get(mCurIndex.get(Index_Resolution)),
						FendenexData.mPhotoIntervalList.get(mCurIndex.get(Index_Interval)),
						mPhotoShutterSpeedList.get(mCurIndex.get(Index_ShutterSpeed)));

				//更新可选参数menu
				menu_param = LayoutInflater.from(this).inflate(R.layout.menu_photo_timelapse, null);
				if (rcv1 == null) {
					pw_menu_param.setContentView(menu_param);
				}
				updateParamMenu(menu_param, curModeDetail, FendenexData.mPhotoResolutionList, mCurIndex.get(Index_Resolution),
						FendenexData.mPhotoIntervalList, mCurIndex.get(Index_Interval),
						mPhotoShutterSpeedList, mCurIndex.get(Index_ShutterSpeed));

				break;

			case MODE_VIDEO_NORMAL:
				((RadioButton) menu_mode.findViewById(R.id.rb_video_normal)).setChecked(true);
				getResourceIndex4VideoNormal();

				//更新屏显状态
				updateStatusBar(FendenexData.mVideoAspectRadioList.get(mCurIndex.get(Index_AspectRadio)),
						Is169 ? FendenexData.mVideoReslution169List.get(mCurIndex.get(Index_Resolution))
								: FendenexData.mVideoReslution43List.get(mCurIndex.get(Index_Resolution)));
				// Logs the aspect and resolution positions and their texts used for the status
				// bar.
				Log.e("nq-1", String.valueOf(mCurIndex.get(Index_AspectRadio)));
				Log.e("nq-1", FendenexData.mVideoAspectRadioList.get(mCurIndex.get(Index_AspectRadio)));
				Log.e("nq-1", String.valueOf(mCurIndex.get(Index_Resolution)));
				Log.e("nq-1", Is169 ? FendenexData.mVideoReslution169List.get(mCurIndex.get(Index_Resolution))
						: FendenexData.mVideoReslution43List.get(mCurIndex.get(Index_Resolution)));
				//更新可选参数menu
				menu_param = LayoutInflater.from(this).inflate(R.layout.menu_video_normal, null);
				if (rcv1 == null) {
					pw_menu_param.setContentView(menu_param);
				}
				if (Is169) {
					updateParamMenu(menu_param, curModeDetail, FendenexData.mVideoAspectRadioList, mCurIndex.get(Index_AspectRadio),
							FendenexData.mVideoReslution169List, mCurIndex.get(Index_Resolution));
				} else {
					updateParamMenu(menu_param, curModeDetail, FendenexData.mVideoAspectRadioList, mCurIndex.get(Index_AspectRadio),
							FendenexData.mVideoReslution43List, mCurIndex.get(Index_Resolution));
				}

				break;
			case MODE_VIDEO_TIMELAPSE:
				((RadioButton) menu_mode.findViewById(R.id.rb_video_timelapse)).setChecked(true);
				getResourceIndex4VideoTimelapse();

				//更新屏显状态
				updateStatusBar(FendenexData.mVideoAspectRadioList.get(mCurIndex.get(Index_AspectRadio)),
						Is169 ? FendenexData.mVideoReslution169List.get(mCurIndex.get(Index_Resolution))
								: FendenexData.mVideoReslution43List.get(mCurIndex.get(Index_Resolution)),
						FendenexData.mVideoIntervalList.get(mCurIndex.get(Index_Interval)));

				//更新可选参数menu
				menu_param = LayoutInflater.from(this).inflate(R.layout.menu_video_time_lapse, null);
				if (rcv1 == null) {
					pw_menu_param.setContentView(menu_param);
				}
				if (Is169) {
					updateParamMenu(menu_param, curModeDetail, FendenexData.mVideoAspectRadioList, mCurIndex.get(Index_AspectRadio),
							FendenexData.mVideoReslution169List, mCurIndex.get(Index_Resolution),
							FendenexData.mVideoIntervalList, mCurIndex.get(Index_Interval));
				} else {
					updateParamMenu(menu_param, curModeDetail, FendenexData.mVideoAspectRadioList, mCurIndex.get(Index_AspectRadio),
							FendenexData.mVideoReslution43List, mCurIndex.get(Index_Resolution),
							FendenexData.mVideoIntervalList, mCurIndex.get(Index_Interval));
				}
				// The tip is shown only while a video time-lapse is recording.
				if (isRecording) {
					tv_time_lapse_tip.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * update all popupwindow view from device's status
	 * 
	 * @param menuView
	 *            view of this menu
	 * @param menuType
	 *            type of this menu
	 */
	private void updateParamMenu(View menuView, int menuType, List<String> modeRcv1data, int rcv1_targetIndex, List<String> modeRcv2data, int rcv2_targetIndex, List<String> modeRcv3data, int rcv3_targetIndex) {
		// initialize all rcvs.
		// here will also add click listener
		updateParamMenu(menuView, menuType, modeRcv1data, rcv1_targetIndex, modeRcv2data, rcv2_targetIndex);// 统一完成rcv1和rcv2更新

		// 初始化rcv3
		if (rcv3 == null) {
			// The third list exists only in three-list menus and is bound once, like rcv1 and rcv2
			// in the two-list overload.
			rcv3 = menuView.findViewById(R.id.rcv3);
			rcv3.setLayoutManager(new GridLayoutManager(this, ROW_NUM, GridLayoutManager.HORIZONTAL, false));
			// The view cache is sized to the whole list, so scrolled-away items are kept as built
			// views.
			rcv3.setItemViewCacheSize(modeRcv3data.size());
			rcv3.setAdapter(new DataAdapter(this, menuType, TAG_RCV3, modeRcv3data, rcv3_targetIndex, this));
		}
	}

	/**
	 * update all popupwindow view from device's status,这是上面方法的重载，传入参数更少
	 * 
	 * @param menuView
	 *            view of this menu
	 * @param menuType
	 *            type of this menu
	 */
	private void updateParamMenu(View menuView, int menuType, List<String> modeRcv1data, int rcv1_targetIndex, List<String> modeRcv2data, int rcv2_targetIndex) {
		// Each list binds only while null, so calling this again with a new menu view does nothing
		// until destroyMenuViewAndStatusbar clears the fields. The adapter gets menuType and the
		// list tag so onItemClick can route the pick.
		if (rcv1 == null) {
			rcv1 = menuView.findViewById(R.id.rcv1);
			rcv1.setLayoutManager(new GridLayoutManager(this, ROW_NUM, GridLayoutManager.HORIZONTAL, false));
			rcv1.setItemViewCacheSize(modeRcv1data.size());
			rcv1.setAdapter(new DataAdapter(this, menuType, TAG_RCV1, modeRcv1data, rcv1_targetIndex, this));
		}

		// 初始化rcv2
		if (rcv2 == null) {
			rcv2 = menuView.findViewById(R.id.rcv2);
			rcv2.setLayoutManager(new GridLayoutManager(this, ROW_NUM, GridLayoutManager.HORIZONTAL, false));
			rcv2.setItemViewCacheSize(modeRcv2data.size());
			rcv2.setAdapter(new DataAdapter(this, menuType, TAG_RCV2, modeRcv2data, rcv2_targetIndex, this));
		}
	}

	/**
	 * Runs on the main thread and turns message codes from the executor and the countdown timer
	 * into UI work; the activity is held through a WeakReference.
	 */
	class MHandler extends Handler {
		WeakReference<LiveviewActivity> mActivity;

		MHandler(LiveviewActivity activity) {
			mActivity = new WeakReference<LiveviewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STATUS_FINISHED:
				mActivity.get().handleDeviceParam();
				break;
			case UPDATE_STATUS:
				// Starts a follow-up refresh after a command; the dialog opened for the command
				// stays up until that refresh posts AFTER_SEND_COMMAND or SETTING_FAILED.
				mActivity.get().fetchEverything();
				break;
			case BEFORE_SEND_COMMAND:
				mActivity.get().beforeSendCommand();
				break;
			case AFTER_SEND_COMMAND:
				mActivity.get().afterSendcommand();
				break;
			case RESET_MENU:
				mActivity.get().destroyMenuViewAndStatusbar();
				break;
            case SETTING_FAILED:
                Toast.makeText(LiveviewActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                mActivity.get().afterSendcommand();
                break;
			// A positive count is shown as text; 0 clears the text, ends the recording state and
			// deselects the record button.
			case RECORD_COUNT:
				if(msg.arg1 > 0){
					mActivity.get().tv_record_count.setText(String.valueOf(msg.arg1));
				}else{
					mActivity.get().tv_record_count.setText("");
					mActivity.get().isRecording = false;
					mActivity.get().iv_record.setSelected(false);
				}

			}
		}
	}

	/**
	 * Needs both popups, so it runs only after initBaseMenu; it closes them, unbinds all three
	 * lists so the next updateCurrentModeUI binds fresh ones, and blanks the status bar.
	 */
	private void destroyMenuViewAndStatusbar() {

		findViewById(R.id.iv_show_menu_param).setSelected(false);
		pw_menu_param.dismiss();
		pw_menu_mode.dismiss();
		rcv1 = null;
		rcv2 = null;
		rcv3 = null;
		point1.setVisibility(View.INVISIBLE);
		point2.setVisibility(View.INVISIBLE);
		point3.setVisibility(View.INVISIBLE);
		tv_status_1.setText("");
		tv_status_2.setText("");
		tv_status_4.setText("");
		tv_status_3.setText("");
	}

	/**
	 * 这是初始化大约束栏上方的popup
	 */
	private void initBaseMenu() {
		// Before layout the bottom group reports height 0, so the offset is measured again on
		// later calls until it is positive.
		if (menu_offset <= 0) {
			menu_offset = findViewById(R.id.group_button_bottom).getHeight();
		}
		// 设置popupwindow的相对xy，必须设置相对宽高
		if (pw_menu_param == null) {
			// The popup is shown as soon as it is created.
			pw_menu_param = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The popup is shown before it has content; updateCurrentModeUI sets its content
			// later.
			pw_menu_param.setBackgroundDrawable(null);
			pw_menu_param.setAnimationStyle(R.style.style_menu_window);
			pw_menu_param.showAtLocation(parentView, Gravity.BOTTOM, 0, menu_offset);
		}

		if (pw_menu_mode == null) {
			// Built and shown the same way as the parameter popup, at the same offset above the
			// bottom buttons.
			pw_menu_mode= new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw_menu_mode.setBackgroundDrawable(null);
			pw_menu_mode.setAnimationStyle(R.style.style_menu_window);
			pw_menu_mode.showAtLocation(parentView, Gravity.BOTTOM, 0, menu_offset);
		}
	}

	/**
	 * update status bar information, used in MODE_PHOTO_NORMAL and MODE_VIDEO_NORMAL
	 */
	private void updateStatusBar(@NonNull String text1, @NonNull String text2) {
		// tv_status_1 holds the mode name set in handleDeviceParam; this fills the next two slots
		// and shows their separator points.
		point1.setVisibility(View.VISIBLE);
		tv_status_2.setText(text1);

		point2.setVisibility(View.VISIBLE);
		tv_status_3.setText(text2);

	}

	/**
	 * update status bar information, used in MODE_PHOTO_SELFTIMER, MODE_PHOTO_TIMELAPSE and MODE_VIDEO_TIMELAPSE
	 */
	private void updateStatusBar(@NonNull String text1, @NonNull String text2, @NonNull String text3) {

		// Reuses the two-text form, then adds the third slot and its point.
		updateStatusBar(text1, text2);
		point3.setVisibility(View.VISIBLE);
		tv_status_4.setText(text3);

	}

	/**
	 * mCurIndex中使用的键，记录当前各参数在列表中的位置
	 */
	private final String Index_AspectRadio = "aspect_radio";
	/**
	 * Keys into mCurIndex; each names one parameter list position.
	 */
	private final String Index_Resolution = "resolution";
	private final String Index_Interval = "interval";
	private final String Index_ShutterSpeed = "shutter_speed";
	private final String Index_SelfTimer = "self_timer";

	/**
	 * Maps status 2002 to an aspect position (0 means 16:9) and a resolution position within that
	 * aspect's list. Status 7 gives aspect 1 and resolution 2 on the 4:3 list, which onItemClick
	 * maps back to 7. Statuses 6, 9 and 10 share positions with 5 and 8, so picking them again
	 * sends 5 or 8. An unknown status leaves both at -1 and Is169 false.
	 */
	private void getResourceIndex4VideoNormal() {
		// 由设备的分辨率状态值换算宽高比和分辨率列表中的位置
		int currentStatus = curStatus.get(2002);
		int aspectRadio = IndexDefault;
		int reslution = IndexDefault;
		switch (currentStatus) {
		case 0:
			aspectRadio = 0;
			reslution = 0;
			break;
		case 1:
			aspectRadio = 1;
			reslution = 0;
			break;
		case 2:
			aspectRadio = 0;
			reslution = 1;
			break;
		case 3:
			aspectRadio = 1;
			reslution = 1;
			break;
		case 4:
			aspectRadio = 0;
			reslution = 2;
			break;
		case 5:
			aspectRadio = 0;
			reslution = 3;
			break;
		case 6:
			aspectRadio = 0;
			reslution = 3;
			break;
		case 7:
			aspectRadio = 1;
			reslution = 2;
			break;
		case 8:
			aspectRadio = 0;
			reslution = 4;
			break;
		case 9:
			aspectRadio = 0;
			reslution = 4;
			break;
		case 10:
			aspectRadio = 0;
			reslution = 4;
			break;
		case 11:
			aspectRadio = 0;
			reslution = 5;
			break;
		case 12:
			aspectRadio = 0;
			reslution = 6;
			break;

		default:
			break;
		}
		mCurIndex.put(Index_AspectRadio, aspectRadio);
		mCurIndex.put(Index_Resolution, reslution);
		if (aspectRadio == 0) {
			Is169 = true;
		} else {
			Is169 = false;
		}
	}
	
	/**
	 * 9201 is the same key that selected time-lapse in handleDeviceParam, so here it is nonzero
	 * and is used directly as the interval position.
	 */
	private void getResourceIndex4VideoTimelapse() {
		getResourceIndex4VideoNormal();

		mCurIndex.put(Index_Interval, curStatus.get(9201));
	}

	/**
	 * Resolution and shutter speed status values are stored unchanged as list positions.
	 */
	private void getResourceIndex4PhotoNormal() {
		// 分辨率，快门速度
		mCurIndex.put(Index_Resolution, curStatus.get(1002));
		mCurIndex.put(Index_ShutterSpeed, curStatus.get(9001));
	}

	/**
	 * 9004 is nonzero here because it selected self-timer; its value is the delay position.
	 */
	private void getResourceIndex4PhotoSelftimer() {
		getResourceIndex4PhotoNormal();
		mCurIndex.put(Index_SelfTimer, curStatus.get(9004));

	}
	
	/**
	 * 9003 is nonzero here because it selected time-lapse; its value is the interval position.
	 */
	private void getResourceIndex4PhotoTimelapse() {
		getResourceIndex4PhotoNormal();
		mCurIndex.put(Index_Interval, curStatus.get(9003));
	}

	/**
	 * 进入场景之后播放视频
	 */
	@Override
	protected void onResume() {

		// A partial wake lock is taken once while the screen is visible and released in onPause;
		// each resume, the first one included, starts a full refresh that fills the UI and opens
		// the stream.
		super.onResume();

		// 加唤醒锁，播放时一直唤醒cpu
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
			Log.w(TAG, "WakeLock enabled, keep CPU always on.");
		}

		// 更新状态
		fetchEverything();
	}
	
	/**
	 * Undoes what onResume set up: releases the wake lock, stops the stream, tears the menus down
	 * if they exist and stops the countdown.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if(mWakeLock != null){
			if(mWakeLock.isHeld()){
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		stopLiveview();
		// The menus are rebuilt on resume, so their lists must be bound anew.
		if (pw_menu_param != null) {
			destroyMenuViewAndStatusbar();
		}
		// A running self-timer count stops too; the refresh on resume restarts it from 9007.
		if(countTimer != null){
			countTimer.cancel();
			countTimer = null;
		}
	}

	/**
	 * Cancels a countdown that is still running so its task cannot post to the handler after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countTimer != null){
			countTimer.cancel();
			countTimer = null;
		}
	}

	/**
	 * Most buttons do nothing while isRecording is true; only the record button and the popup
	 * radio buttons act then.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_mode_change:
				//这里只绝对拍照录像的切换，变动模式由下方状态栏
				if (!isRecording) {
					if (curMode == MODE_PHOTO) {
						// Photo mode sends mode 1 and video mode sends mode 0; the follow-up
						// refresh reads the new mode and reopens the matching stream.
						sendCommand(new ChangeDeviceModeCommand(1), true, false);
					} else if (curMode == MODE_VIDEO) {
						sendCommand(new ChangeDeviceModeCommand(0), true, false);
					}
				}
				break;

			case R.id.iv_show_menu_mode:
				if (!isRecording) {
					//更多详细模式，拍照模式为普通、自拍、延时拍摄；视频模式为普通、延时录像
					if(pw_menu_mode == null){
						Log.e(TAG,"Menu initialize error, could not show menu");
					}else {
						// Closing the parameter popup first keeps only one popup on screen.
						if (pw_menu_param != null && pw_menu_param.isShowing()) {
							pw_menu_param.dismiss();
							findViewById(R.id.iv_show_menu_param).setSelected(false);
						}
						if (pw_menu_mode.isShowing()) {
							pw_menu_mode.dismiss();
						} else {
							pw_menu_mode.showAtLocation(parentView, Gravity.BOTTOM, 0, menu_offset);
						}
					}
				}
				break;

			case R.id.iv_show_menu_param:
				if (!isRecording) {
					//各个模式参数调整
					// A failed resetting command leaves the lists unbound until the next refresh.
					if(pw_menu_param == null || rcv1 == null){
						Log.e(TAG,"Menu initialize error, could not show menu");
					}else {
						if (pw_menu_mode != null && pw_menu_mode.isShowing()) {
							pw_menu_mode.dismiss();
						}

						if (pw_menu_param.isShowing()) {
							pw_menu_param.dismiss();
							v.setSelected(false);
						} else {
							v.setSelected(true);
							pw_menu_param.showAtLocation(parentView, Gravity.BOTTOM, 0, menu_offset);

							// 判断选中目标是否在屏幕之外
							int position = ((DataAdapter) rcv1.getAdapter()).getItemCheckedPosition();
							if (position != DataAdapter.NOT_CHECKED) {
								rcv1.scrollToPosition(position);
							}

							position = ((DataAdapter) rcv2.getAdapter()).getItemCheckedPosition();
							if (position != DataAdapter.NOT_CHECKED) {
								rcv2.scrollToPosition(position);
							}

							if (rcv3 != null) {
								position = ((DataAdapter) rcv3.getAdapter()).getItemCheckedPosition();
								if (position != DataAdapter.NOT_CHECKED) {
									rcv3.scrollToPosition(position);
								}
							}
						}
					}
				}
				break;

			case R.id.iv_album:
				if (!isRecording) {
					//进入相册
					Intent intent2Album = new Intent(this, AlbumActivity.class);
					// The album gets the current mode; with no known mode the extra is left out.
					if (curMode == MODE_PHOTO) {
						intent2Album.putExtra("album_mode", AlbumActivity.ALBUM_MODE_PHOTO);
					}
					else if (curMode == MODE_VIDEO) {
						intent2Album.putExtra("album_mode", AlbumActivity.ALBUM_MODE_VIDEO);
					}
					startActivityForResult(intent2Album, 0);
				}

				break;

			case R.id.iv_record:
				//开始结束录像，拍照不录像（自拍和延时摄影除外）
				if (isRecording) {
					if (curMode == MODE_VIDEO) {
						// Video recording is started with 2001 set to 1 and stopped with 2001 set
						// to 0.
						sendCommand(new SetupCommand(2001, 0), true, false);
					}
					else if (curMode == MODE_PHOTO) {
						// In photo mode both start and stop send command 1001.
						sendCommand(new QueryCommand(1001), true, false);
						// Stopping a running self-timer also stops the local countdown and posts 0
						// so the display clears at once.
						if(curModeDetail == MODE_PHOTO_SELFTIMER && recordCount > 0){
							countTimer.cancel();
							countTimer = null;
							Message msg = Message.obtain();
							msg.what = RECORD_COUNT;
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
						}
					}
				} else {
					if (curMode == MODE_VIDEO) {
						sendCommand(new SetupCommand(2001, 1), true, false);
					}
					else if (curMode == MODE_PHOTO) {
						sendCommand(new QueryCommand(1001), true, false);
					}
				}
				break;

			// Returning to normal photo turns off whichever of 9004 or 9003 is active; the refresh
			// after the command then selects normal.
			case R.id.rb_photo_normal:
				if (curModeDetail == MODE_PHOTO_SELFTIMER) {
					sendCommand(new SetupCommand(9004, 0), true, false);
				}else if(curModeDetail == MODE_PHOTO_TIMELAPSE){
					sendCommand(new SetupCommand(9003, 0), true, false);
				}
				break;

			case R.id.rb_photo_selftimer:
				if (curModeDetail != MODE_PHOTO_SELFTIMER) {
					sendCommand(new SetupCommand(9004, 1), true, false);
				}
				break;

			case R.id.rb_photo_timelapse:
				if (curModeDetail != MODE_PHOTO_TIMELAPSE) {
					sendCommand(new SetupCommand(9003, 1), true, false);
				}
				break;

			case R.id.rb_video_normal:
				if (curModeDetail == MODE_VIDEO_TIMELAPSE) {
					// Video detail changes also turn the stream off and on around the command.
					sendCommand(new SetupCommand(9201, 0), true, true);
				}
				break;

			case R.id.rb_video_timelapse:
				if (curModeDetail == MODE_VIDEO_NORMAL) {
					sendCommand(new SetupCommand(9201, 1), true, true);
				}
				break;

		default:
			break;
		}

	}

	//发送命令并进行异常处理，主要供添加后期逻辑复用
	private void sendCommand(final FendenexCommand cmd, final boolean needResetMenu, final boolean needRestartLiveview) {
		// The order matters: menus are reset first when asked, the dialog is shown, the stream is
		// stopped, an optional stream-off command runs, then the command, then an optional
		// stream-on, each followed by CommandDelay.
		CommandTask.getInstance().executeNetworkTask(new Runnable() {
			@Override
			public void run() {
				try {
					if(needResetMenu){
                        // Queued before BEFORE_SEND_COMMAND, so the menus close before the dialog
                        // appears.
                        mHandler.sendEmptyMessage(RESET_MENU);
                    }
					mHandler.sendEmptyMessage(BEFORE_SEND_COMMAND);
					// The stream is stopped before any command; only the refresh that follows
					// reopens it.
					stopLiveview();
					if (needRestartLiveview) {
						ControlLiveviewCommand controlLiveviewCommand = new ControlLiveviewCommand(0);
						controlLiveviewCommand.run();
						Thread.sleep(CommandDelay);
					}
					cmd.run();
					Thread.sleep(CommandDelay);
					if (needRestartLiveview) {
						ControlLiveviewCommand controlLiveviewCommand = new ControlLiveviewCommand(1);
						controlLiveviewCommand.run();
						Thread.sleep(CommandDelay);
					}
					// UPDATE_STATUS handler will finally send AFTER_SEND_COMMAND
					mHandler.sendEmptyMessage(UPDATE_STATUS);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SETTING_FAILED);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}	


	/**
	 * 选择可供调节的参数属性后，更新相关界面元素
	 */
	@Override
	public void onItemClick(int menuType, int rcvType, int target_index) {
		
		// menuType is the detail mode the adapter was built with, and rcvType is the list tag, so
		// each combination maps to one setting.
		switch (menuType) {

		case MODE_VIDEO_NORMAL:
		case MODE_VIDEO_TIMELAPSE:// 播放效果：暂停，切换分辨率，恢复播放，再次(或者第一次)成功切换分辨率
			switch (rcvType) {

			case TAG_RCV1:// 宽高比

				// Picking an aspect only swaps rcv2's list locally and sends nothing; the device
				// changes only when a resolution is picked from the swapped list.
				if (target_index == 1) {
					((DataAdapter) rcv2.getAdapter()).changeDataList(FendenexData.mVideoReslution43List);
					Is169 = false;
				} else if (target_index == 0) {
					((DataAdapter) rcv2.getAdapter()).changeDataList(FendenexData.mVideoReslution169List);
					Is169 = true;
				}
				break;

			case TAG_RCV2:// 具体分辨率

				// Maps the picked resolution position back to a 2002 status, the reverse of
				// getResourceIndex4VideoNormal: on 16:9, position 3 sends 5; on 4:3, position 2
				// sends 7. An unmatched position sends 0.
				int status1 = 0;
				if (Is169) {
					switch (target_index) {
					case 0:
						status1 = 0;
						break;
					case 1:
						status1 = 2;
						break;
					case 2:
						status1 = 4;
						break;
					case 3:
						status1 = 5;
						break;
					case 4:
						status1 = 8;
						break;
					case 5:
						status1 = 11;
						break;
					case 6:
						status1 = 12;
						break;

					default:
						break;
					}
				} else {
					switch (target_index) {
					case 0:
						status1 = 1;
						break;
					case 1:
						status1 = 3;
						break;
					case 2:
						status1 = 7;
						break;

					default:
						break;
					}
				}

				// The resolution change keeps the menus, but turns the stream off and on around
				// the command.
				sendCommand(new SetupCommand(2002, status1), false, true);
				break;

			case TAG_RCV3:// 间隔时间

				// Interval 0 sets 9201 to 0, which handleDeviceParam reads as normal video, so the
				// menus are reset to be rebuilt for the new detail mode.
				if (target_index == 0) {
					sendCommand(new SetupCommand(9201, target_index), true, true);
				} else {
					sendCommand(new SetupCommand(9201, target_index), false, true);
				}
				break;

			default:
				break;
			}
			break;// END OF video

		case MODE_PHOTO_NORMAL:// 播放效果：切换分辨率
			switch (rcvType) {

			case TAG_RCV1:
				// Photo values are sent as the picked position itself, the reverse of
				// getResourceIndex4PhotoNormal.
				sendCommand(new SetupCommand(1002, target_index), false, false);
				break;

			case TAG_RCV2:

				sendCommand(new SetupCommand(9001, target_index), false, false);
				break;// 9001

			default:
				break;
			}
			break;

		case MODE_PHOTO_SELFTIMER:

			switch (rcvType) {

			case TAG_RCV1:// 分辨率
				sendCommand(new SetupCommand(1002, target_index), false, false);

				break;

			case TAG_RCV2:// 自拍时间
				// Delay 0 sets 9004 to 0 and leaves self-timer, so the menus are reset; other
				// delays keep them.
				if (target_index == 0) {
					sendCommand(new SetupCommand(9004, target_index), true, false);
				} else {
					sendCommand(new SetupCommand(9004, target_index), false, false);
				}

				break;

			case TAG_RCV3:// 快门速度
				sendCommand(new SetupCommand(9001, target_index), false, false);
				break;

			default:
				break;
			}
			break;

		case MODE_PHOTO_TIMELAPSE:

			switch (rcvType) {

			case TAG_RCV1:// 分辨率
				sendCommand(new SetupCommand(1002, target_index), false, false);
				break;

			case TAG_RCV2:// 间隔时间
				// Interval 0 sets 9003 to 0 and leaves time-lapse, so the menus are reset; other
				// intervals keep them.
				if (target_index == 0) {
					sendCommand(new SetupCommand(9003, target_index), true, false);
				} else {
					sendCommand(new SetupCommand(9003, target_index), false, false);
				}
				break;

			case TAG_RCV3:// 快门速度
				// Shutter speed is the third list in both the self-timer and time-lapse menus.
				sendCommand(new SetupCommand(9001, target_index), false, false);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}
}
