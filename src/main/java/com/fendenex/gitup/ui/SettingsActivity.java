/*
 * Shows and edits camera settings. The launching intent supplies a mode, a map of setting keys to
 * option indexes and a firmware version; missing keys are filled with 0 before any row is built.
 * Each row is built by SetupItemBuilder, and the list rows open a SelectDialog picker. Every
 * change is sent as a command through sendCommand on CommandTask's worker. Results come back
 * through MHandler so dialog and text updates run on the main thread. In MODE_VIDEO a
 * ControlLiveviewCommand with 0 is sent on entry, and one with 1 is sent on back before the screen
 * closes.
 */
package com.fendenex.gitup.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.fendenex.gitup.R;
import com.fendenex.gitup.command.CommandTask;
import com.fendenex.gitup.command.ControlLiveviewCommand;
import com.fendenex.gitup.command.FendenexCommand;
import com.fendenex.gitup.command.QueryCommand;
import com.fendenex.gitup.command.SetupCommand;
import com.fendenex.gitup.data.FendenexData;
import com.fendenex.gitup.data.ModuleState;
import com.fendenex.gitup.ui.builder.SetupItemBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag used for every log line in this class.
     */
    private final String TAG = "xxx";

    /**
     * Message codes handled by MHandler. Command callbacks run off the main thread, so they post
     * one of these codes instead of touching views directly.
     */
    private final int SHOW_DIALOG = 0;
    private final int DISMISS_DIALOG = 1;
    private final int QUERY_PHOTO_AVAIL_NUM = 2;

    private LinearLayout Line_setting;
    private MHandler mHandler;
    private LinearLayout back;
    private int CommandDelay;
    private boolean showVideo;
    /**
     * Maps each setting key to the index of its chosen option. For list rows the index points into
     * the matching FendenexData list and is also the value sent in SetupCommand. For switch rows, 1
     * means on.
     */
    private Map<Integer, Integer> curStatus;
    /**
     * Launch mode from the intent. Only MODE_VIDEO selects the video group and triggers the
     * ControlLiveviewCommand calls.
     */
    private int curMode;
    private String fwVersion;
    SelectDialog dialogVideoResolution;
    SelectDialog dialogVideoCyclic;
    SelectDialog dialogPhotoSize;
    SelectDialog dialogFrequency;
    SelectDialog dialogAutoPowerOff;
    TextView tv_video_resolution,
            tv_video_cyclic,
            tv_photo_resolution,
            tv_photo_available_number,
            tv_frequency,
            tv_auto_power_off,
            tv_app_version,
            tv_fw_version;
    Switch switch_video_date_stamp,
            switch_video_recording_audio,
            switch_photo_date_stamp,
            switch_beep;

    ProgressDialog dialog;

    /**
     * Writes to a view, so it is reached only through MHandler's QUERY_PHOTO_AVAIL_NUM case on the
     * main thread.
     */
    private void setPhotoAvailNum(int num) {
        Log.d(TAG, "setPhotoAvailNum: " + num);
        tv_photo_available_number.setText(String.valueOf(num));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        back = findViewById(R.id.back);
        Line_setting = findViewById(R.id.Line_setting);
//        这是setSupportActionBar()一定要在setContentView()方法之后
        setSupportActionBar(toolbar);
        CommandDelay = getResources().getInteger(R.integer.command_delay);
        mHandler = new MHandler(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Wait");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Defaults to MODE_VIDEO when the extra is absent, so a launch without extras behaves as
        // video mode.
        curMode = getIntent().getIntExtra("mode", LiveviewActivity.MODE_VIDEO);
        if (curMode == LiveviewActivity.MODE_VIDEO) {
            showVideo = true;
        } else {
            showVideo = false;
        }
        // The extra must be a HashMap<Integer, Integer> or absent; a different Serializable would
        // make this cast throw. Absent yields null, which is replaced by an empty map below.
        curStatus = (HashMap<Integer, Integer>) getIntent().getSerializableExtra("status");
        if (curStatus == null) {
            curStatus = new HashMap<>();
        }
        // every setting missing from the passed status defaults to its first option
        if (curStatus.get(2002) == null) {
            curStatus.put(2002, 0);
        }
        if (curStatus.get(2008) == null) {
            curStatus.put(2008, 0);
        }
        if (curStatus.get(2003) == null) {
            curStatus.put(2003, 0);
        }
        if (curStatus.get(2007) == null) {
            curStatus.put(2007, 0);
        }
        if (curStatus.get(1002) == null) {
            curStatus.put(1002, 0);
        }
        if (curStatus.get(9002) == null) {
            curStatus.put(9002, 0);
        }
        if (curStatus.get(9403) == null) {
            curStatus.put(9403, 0);
        }
        if (curStatus.get(9406) == null) {
            curStatus.put(9406, 0);
        }
        if (curStatus.get(3007) == null) {
            curStatus.put(3007, 0);
        }
        // May be null when the intent has no "version" extra; it is passed unchanged to the
        // firmware row's right text.
        fwVersion = getIntent().getStringExtra("version");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Line_setting.setVisibility(View.INVISIBLE);
        // Must run after the defaults above are filled in. initView unboxes curStatus.get(...) to
        // index the option lists, and a null would throw there.
        initView();
        if (curMode == LiveviewActivity.MODE_VIDEO) {
            sendCommand(new ControlLiveviewCommand(0));
        }
        updatePhotoAvailNum();
    }

    // get remaining photo number
    private void updatePhotoAvailNum() {
        // Asks for key 1003 and parses the returned string on the worker thread, then posts the
        // number to mHandler. For example, "250" shows 250, while a non-numeric result such as ""
        // shows 0. A failed command posts nothing, so the row keeps its empty initial text.
        sendCommand(new QueryCommand(1003), new OnSendCommandListener() {
            @Override
            public void sendCommandSuccess(String result) {
                Message m = mHandler.obtainMessage();
                m.what = QUERY_PHOTO_AVAIL_NUM;
                try {
                    m.arg1 = Integer.valueOf(result);
                } catch (NumberFormatException e) {
                    m.arg1 = 0;
                }
                mHandler.sendMessage(m);
            }

            @Override
            public void sendCommandFail() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // In MODE_VIDEO the non-cancelable progress dialog is shown, and finish() is called on both
        // success and failure. A failed command therefore never keeps the user on this screen.
        // super.onBackPressed() is not called in this branch.
        if (curMode == LiveviewActivity.MODE_VIDEO) {
            mHandler.sendEmptyMessage(SHOW_DIALOG);
            sendCommand(new ControlLiveviewCommand(1), new OnSendCommandListener() {
                @Override
                public void sendCommandSuccess(String result) {
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    finish();
                }

                @Override
                public void sendCommandFail() {
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        // Each picker's listener first stores the position in curStatus, so the next show()
        // reopens at that position. It then updates the row text and sends the key with the
        // position. Example: choosing the third entry gives position 2, which sends
        // SetupCommand(2002, 2).
        dialogVideoResolution = new SelectDialog(this, R.layout.select_dialog_video_resolution, getString(R.string.Video_Resolution), FendenexData.mVideoReslutionList, new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                curStatus.put(2002, position);
                tv_video_resolution.setText(FendenexData.mVideoReslutionList.get(position));
                sendCommand(new SetupCommand(2002, position));
            }
        });
        dialogVideoCyclic = new SelectDialog(this, R.layout.select_dialog_video_cyclic, getString(R.string.Cyclic_Recording_Period), FendenexData.mVideoCyclicList, new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                curStatus.put(2003, position);
                tv_video_cyclic.setText(FendenexData.mVideoCyclicList.get(position));
                sendCommand(new SetupCommand(2003, position));
            }
        });
        // After a photo size change, the available-photo count is re-queried on both success and
        // failure, so the shown count is refreshed after every attempt.
        dialogPhotoSize = new SelectDialog(this, R.layout.select_dialog_photo_resolution, getString(R.string.Photo_Size), FendenexData.mPhotoResolutionList, new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                curStatus.put(1002, position);
                tv_photo_resolution.setText(FendenexData.mPhotoResolutionList.get(position));
                sendCommand(new SetupCommand(1002, position), new OnSendCommandListener() {
                    @Override
                    public void sendCommandSuccess(String result) {
                        updatePhotoAvailNum();
                    }

                    @Override
                    public void sendCommandFail() {
                        updatePhotoAvailNum();
                    }
                });
            }
        });
        dialogFrequency = new SelectDialog(this, R.layout.select_dialog_frequency, getString(R.string.Frequency), FendenexData.mFrequencyList, new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                curStatus.put(9406, position);
                tv_frequency.setText(FendenexData.mFrequencyList.get(position));
                sendCommand(new SetupCommand(9406, position));
            }
        });
        dialogAutoPowerOff = new SelectDialog(this, R.layout.select_dialog_auto_power_off, getString(R.string.Auto_Power_Off), FendenexData.mAutoPowerOffList, new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                curStatus.put(3007, position);
                tv_auto_power_off.setText(FendenexData.mAutoPowerOffList.get(position));
                sendCommand(new SetupCommand(3007, position));
            }
        });

        //Group
        LinearLayout item_group_video = findViewById(R.id.item_group_video);
        LinearLayout item_group_photo = findViewById(R.id.item_group_photo);
        // Only the group for the current mode keeps its layout background; the other is set to
        // white. Video rows below receive showVideo and photo rows its negation, so exactly one
        // group gets true.
        if (showVideo) {
            item_group_photo.setBackgroundResource(R.color.white);
        } else {
            item_group_video.setBackgroundResource(R.color.white);
        }

        //Video Setting item
        SetupItemBuilder builder = new SetupItemBuilder(this, R.id.item_video_resolution, showVideo);
        // The stored index is used directly as a list index. A value outside the list's range
        // throws IndexOutOfBoundsException here.
        builder.setLeftText(getString(R.string.Video_Resolution))
                .setRightTextAndRightImage(FendenexData.mVideoReslutionList.get(curStatus.get(2002)))
                .setItemOnClickListener(this)
                .build();
        tv_video_resolution = builder.getRightTextView();

        SetupItemBuilder builder1 = new SetupItemBuilder(this, R.id.item_video_date_stamp, showVideo);
        // The switch starts checked only when the stored value is exactly 1; any other value shows
        // it unchecked. Toggling sends 1 or 0 straight to the camera; curStatus is read for this
        // key only while building.
        builder1
                .openSwitch(
                        getString(R.string.Date_Stamp),
                        curStatus.get(2008) == 1)
                .setItemOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            sendCommand(new SetupCommand(2008, 1));
                        } else {
                            sendCommand(new SetupCommand(2008, 0));
                        }
                    }
                })
                .build();
        switch_video_date_stamp = builder1.getSwitch();

        SetupItemBuilder builder2 = new SetupItemBuilder(this, R.id.item_video_cyclic, showVideo);
        builder2.setLeftText(getString(R.string.Cyclic_Recording_Period))
                .setRightTextAndRightImage(FendenexData.mVideoCyclicList.get(curStatus.get(2003)))
                .setItemOnClickListener(this)
                .build();
        tv_video_cyclic = builder2.getRightTextView();

        SetupItemBuilder builder3 = new SetupItemBuilder(this, R.id.item_video_recording_audio, showVideo);
        builder3.openSwitch(getString(R.string.Recording_Audio), curStatus.get(2007) == 1)
                .setItemOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            sendCommand(new SetupCommand(2007, 1));
                        } else {
                            sendCommand(new SetupCommand(2007, 0));
                        }
                    }
                })
                .build();
        switch_video_recording_audio = builder3.getSwitch();

        //Photo Setting item
        SetupItemBuilder builder4 = new SetupItemBuilder(this, R.id.item_photo_resolution, !showVideo);
        builder4.setLeftText(getString(R.string.Photo_Size))
                .setRightTextAndRightImage(FendenexData.mPhotoResolutionList.get(curStatus.get(1002)))
                .setItemOnClickListener(this)
                .build();
        tv_photo_resolution = builder4.getRightTextView();

        SetupItemBuilder builder5 = new SetupItemBuilder(this, R.id.item_photo_date_stamp, !showVideo);
        builder5.openSwitch(getString(R.string.Date_Stamp), curStatus.get(9002) == 1)
                .setItemOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            sendCommand(new SetupCommand(9002, 1));
                        } else {
                            sendCommand(new SetupCommand(9002, 0));
                        }
                    }
                })
                .build();
        switch_photo_date_stamp = builder5.getSwitch();

        // Starts with empty text; the value is filled in later when updatePhotoAvailNum's result
        // reaches MHandler.
        SetupItemBuilder builder6 = new SetupItemBuilder(this, R.id.item_photo_available_number, !showVideo);
        builder6.setLeftText(getString(R.string.Available_Numbers_of_Photos))
                .setRightText("")
                .build();
        tv_photo_available_number = builder6.getRightTextView();
        //common
        SetupItemBuilder builder7 = new SetupItemBuilder(this, R.id.item_beep);
        builder7.openSwitch(getString(R.string.Beep), curStatus.get(9403) == 1)
                .setItemOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            sendCommand(new SetupCommand(9403, 1));
                        } else {
                            sendCommand(new SetupCommand(9403, 0));
                        }
                    }
                })
                .build();
        switch_beep = builder7.getSwitch();

        SetupItemBuilder builder8 = new SetupItemBuilder(this, R.id.item_frequency);
        builder8.setLeftText(getString(R.string.Frequency))
                .setRightTextAndRightImage(FendenexData.mFrequencyList.get(curStatus.get(9406)))
                .setItemOnClickListener(this)
                .build();
        tv_frequency = builder8.getRightTextView();

        SetupItemBuilder builder9 = new SetupItemBuilder(this, R.id.item_auto_power_off);
        builder9.setLeftText(getString(R.string.Auto_Power_Off))
                .setRightTextAndRightImage(FendenexData.mAutoPowerOffList.get(curStatus.get(3007)))
                .setItemOnClickListener(this)
                .build();
        tv_auto_power_off = builder9.getRightTextView();

        // About

        String version;
        // If the package lookup fails, the row shows "1.0.0" instead.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "get app version error, set the version value to 1.0.0");
            version = "1.0.0";
        }

        // This row and the firmware row register this activity as click listener, but onClick has
        // no case for their ids, so taps on them do nothing.
        SetupItemBuilder builder10 = new SetupItemBuilder(this, R.id.item_app_version);
        builder10.setLeftText(getString(R.string.App_Version))
                .setRightText(version)
                .setItemOnClickListener(this)
                .build();
        tv_app_version = builder10.getRightTextView();

        SetupItemBuilder builder11 = new SetupItemBuilder(this, R.id.item_fw_version);
        builder11.setLeftText(getString(R.string.Firmware_Version))
                .setRightText(fwVersion)
                .setItemOnClickListener(this)
                .build();
        tv_fw_version = builder11.getRightTextView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in onCreate without a Looper argument, so it is bound to the main thread's looper
     * and handleMessage runs there. It holds the activity only through a WeakReference.
     */
    class MHandler extends Handler {
        WeakReference<SettingsActivity> mActivity;

        MHandler(SettingsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    mActivity.get().dialog.show();
                    break;
                case DISMISS_DIALOG:
                    mActivity.get().dialog.dismiss();
                    break;
                case QUERY_PHOTO_AVAIL_NUM:
                    mActivity.get().setPhotoAvailNum(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Fire-and-forget form: a null listener means success and failure are both ignored.
     */
    private void sendCommand(FendenexCommand command) {
        sendCommand(command, null);
    }

    /**
     * Runs the command on CommandTask's network task. For a QueryCommand the loop keeps the mValue
     * of the last ModuleState in the response, and an empty list leaves "0". Every other command
     * reports "0". Any exception thrown by run() or by the cast is routed to sendCommandFail.
     */
    private void sendCommand(final FendenexCommand command, final OnSendCommandListener listener) {
        CommandTask.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String rt = "0";
                    if(command instanceof QueryCommand) {
                        Log.i(TAG, "run: this command is query photo avail number");
                        QueryCommand.Response response = (QueryCommand.Response) command.run();
                        for(ModuleState state:response.mList) {
                            rt = state.mValue;
                        }
                    }else {
                        command.run();
                    }
                    if (listener != null) {
                        listener.sendCommandSuccess(rt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.sendCommandFail();
                    }
                }
            }
        });
    }


    /**
     * Both callbacks are invoked on the worker thread that ran the command, not on the main
     * thread.
     */
    interface OnSendCommandListener {
        void sendCommandSuccess(String result);
        void sendCommandFail();
    }

    /**
     * Opens the picker for the tapped row, preselected at the option index stored in curStatus.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_video_resolution:
                dialogVideoResolution.show(curStatus.get(2002));
                break;
            case R.id.item_video_cyclic:
                dialogVideoCyclic.show(curStatus.get(2003));
                break;
            case R.id.item_photo_resolution:
                dialogPhotoSize.show(curStatus.get(1002));
                break;
            case R.id.item_frequency:
                dialogFrequency.show(curStatus.get(9406));
                break;
            case R.id.item_auto_power_off:
                dialogAutoPowerOff.show(curStatus.get(3007));
                break;
        }
    }


    /**
     * Bottom-anchored, full-width picker with a title, a WheelPicker over the given items and an
     * OK button. Only OK reports a position; dismissing the dialog any other way reports nothing.
     */
    private static class SelectDialog {
        Dialog dialog;
        private Context mContext;
        private View dialogView;
        private TextView textView;
        private WheelPicker wheelPicker;
        private Button button;
        SelectDialog.OnItemSelectedListener onItemSelectedListener;

        /**
         * The same list must back both the wheel and the listener's get(position), so that a
         * reported position indexes the entry the user saw.
         */
        public SelectDialog(Context context, @LayoutRes int layoutId, String title, List items, @NonNull final SelectDialog.OnItemSelectedListener onItemSelectedListener) {
            this.mContext = context;
            this.onItemSelectedListener = onItemSelectedListener;
            dialogView = LayoutInflater.from(mContext).inflate(layoutId, null);
            textView = dialogView.findViewById(R.id.tv_title);
            textView.setText(title);
            wheelPicker = dialogView.findViewById(R.id.wheelPicker);
            wheelPicker.setData(items);
            button = dialogView.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the wheel's current position when OK is pressed, rather than tracking
                    // scroll events.
                    int position = wheelPicker.getCurrentItemPosition();
                    onItemSelectedListener.onItemSelected(position);
                    dialog.dismiss();
                }
            });
            // Assigned after the OK listener is created. That order works because the listener can
            // only run once the dialog is shown, by which point this field is set.
            dialog = new Dialog(mContext, R.style.SelectDialog);
            dialog.setContentView(dialogView);
            //获得window窗口的属性
            Window window = dialog.getWindow();
            //设置窗口位于底部
            window.setGravity(Gravity.BOTTOM);
            //获得窗口属性
            WindowManager.LayoutParams lp = window.getAttributes();
            // Zero offsets together with BOTTOM gravity pin the window to the bottom edge.
            // MATCH_PARENT width stretches it across the screen, and WRAP_CONTENT height sizes it
            // to the layout.
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            //将属性设置给窗体
            window.setAttributes(lp);
        }

        /**
         * Shows the dialog, then moves the wheel to the given index so it opens on the currently
         * stored option.
         */
        private void show(int position) {
            dialog.show();
            wheelPicker.setSelectedItemPosition(position);
        }

        public interface OnItemSelectedListener {
            void onItemSelected(int position);
        }
    }
}
