/*
 * Shows a two-column grid of photos or videos stored on a connected device, and lets the user
 * open, select, download and delete them. In onCreate a background task switches the device mode,
 * fetches the remote file list and keeps only entries whose path fits the album mode. MHandler
 * then runs the rest on the main thread in order: UPDATE_CACHE fetches missing thumbnails, and
 * QUERY_FINISHED builds the adapter. Selection state lives in selectStates, keyed by list
 * position, and is shared by the adapter, the click handlers and the delete loop. Going back sends
 * the device another mode command before the activity finishes.
 */
package com.fendenex.gitup.ui;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendenex.gitup.R;
import com.fendenex.gitup.command.ChangeDeviceModeCommand;
import com.fendenex.gitup.command.CommandTask;
import com.fendenex.gitup.command.DeleteOneFileCommand;
import com.fendenex.gitup.command.QueryRemoteFileListCommand;
import com.fendenex.gitup.data.FendenexFile;
import com.fendenex.gitup.data.ModuleState;
import com.fendenex.gitup.util.DownloadFileTask;
import com.fendenex.gitup.util.DownloadThumbTask;
import com.michael.mtool.MTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "xxx";
    private LinearLayout back,Line_setting,Line_setting1;
    private ImageView ijk_setting1;
    /**
     * Request code for opening AlbumLargePictureActivity; onActivityResult only acts on results
     * that carry this code.
     */
    public static final int REQUEST_CODE = 23;
    /**
     * Result code the detail screen returns after deleting a file; the Intent must then carry the
     * "index" of that file.
     */
    public static final int RESULT_CODE_DELETE = -8;
    public static final int RESULT_CODE_NOTHING = -6;
    private boolean isSelectMode;
    boolean isSelectAll, isEmpty;
    RecyclerView recyclerView;
    ProgressDialog mProgressDialog;
    /**
     * Message codes for MHandler. Background threads post them so that dialogs and adapter work
     * run on the main thread.
     */
    private final int PRE_QUERY = 0x1;
    private final int UPDATE_CACHE = 0x2;
    private final int QUERY_FINISHED = 0x3;
    private final int PRE_DELETE = 0x4;
    private final int DISMISS_DIALOG = 0x5;
    private final int BEFORE_EXIT = 0x6;
    private int itemWidth, itemHeight;
    Drawable defaultDrawable;
    ImageView iv_select_all;
    ImageView iv_download_select;
    ImageView iv_delete_select;
    MHandler mHandler;
    /**
     * Pause in milliseconds between device commands, read from resources in onCreate.
     */
    private int CommandDelay;
    private int mAlbumMode;
    /**
     * Set only in video mode. It is passed to the adapter as alwaysShowVideoTag, so every cell
     * shows the video badge.
     */
    private boolean showVideoTag;

    public static final int ALBUM_MODE_PHOTO = 0;
    public static final int ALBUM_MODE_VIDEO = 1;
    public static final int ALBUM_MODE_PHONE = 4;

    public static final String ALBUM_MODE = "album_mode";

    List<FendenexFile> mFendenexFileList;
    AlbumDataAdapter dataAdapter;

    /**
     * Column count of the vertical GridLayoutManager.
     */
    int COLUMN_NUM = 2;

    /**
     * Maps each list position to View.VISIBLE (selected) or View.INVISIBLE, so the value can go
     * straight into setVisibility. queryFileListFinished puts keys 0..n-1 in order, so key i sits
     * at index i; setValueAt and valueAt rely on this.
     */
    SparseArray<Integer> selectStates;


    /**
     * Collects the files whose local thumbnail cache file does not exist yet. If every thumbnail
     * is already cached, it posts QUERY_FINISHED at once; otherwise it posts it from the
     * download-finished callback, so the grid is built only after the thumbnails exist.
     */
    private void updateCacheFile() {
        List<FendenexFile> temp = new ArrayList<>();
        for (FendenexFile file : mFendenexFileList) {
            if (!new File(file.getLocalCacheFilePath()).exists()) {
                temp.add(file);
            }
        }

        if (temp.size() == 0) {
            mHandler.sendEmptyMessage(QUERY_FINISHED);
        } else {
            DownloadThumbTask mDownloadThumbTask = new DownloadThumbTask(AlbumActivity.this, new DownloadThumbTask.OnDownloadThumbListener() {
                @Override
                public void onDownloadFinish() {
                    mHandler.sendEmptyMessage(QUERY_FINISHED);
                }
            });
            mDownloadThumbTask.download(temp);
        }
    }


    /**
     * Does nothing if a dialog is already showing, so a second request does not replace the
     * message on screen.
     */
    private void showProgressDialog(String text) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(text);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread after the thumbnail step. It closes the query dialog, marks every
     * position as unselected and shows the empty tip if nothing was found. The adapter is only
     * created when the list is not empty.
     */
    private void queryFileListFinished() {
        dismissProgressDialog();

        for (int i = 0; i < mFendenexFileList.size(); i++) {
            selectStates.put(i, View.INVISIBLE);
        }

        checkItemSize();

        if (!isEmpty) {
            dataAdapter = new AlbumDataAdapter(AlbumActivity.this, mFendenexFileList, new OnItemClickListener() {
                @Override
                public void onItemClick(AlbumDataAdapter.MyViewHolder holder, final ImageView iv, ImageView videoTag, final int position) {
                    // In select mode a tap toggles the check overlay at that position. Outside
                    // select mode it opens the detail screen.
                    if (isSelectMode) {

                        if (selectStates.get(position) == View.VISIBLE) {
                            selectStates.setValueAt(position, View.INVISIBLE);
                        } else if (selectStates.get(position) == View.INVISIBLE) {
                            selectStates.setValueAt(position, View.VISIBLE);
                        }
                        dataAdapter.notifyItemChanged(position);
                    } else {
                        try {
                            Intent intent = new Intent(AlbumActivity.this, AlbumLargePictureActivity.class);
                            intent.putExtra("FileIndex", position);
                            intent.putExtra("FendenexFile", mFendenexFileList.get(position));

                            // On API 21 and up the thumbnail is a shared element named "MImage"
                            // for the scene transition. When getFileType() returns 2, the video
                            // badge also takes part as "MVideoTag".
                            if (Build.VERSION.SDK_INT >= 21) {
                                if (mFendenexFileList.get(position).getFileType() == FendenexFile.TYPE_VIDEO) {
                                    startActivityForResult(intent, REQUEST_CODE, ActivityOptions
                                            .makeSceneTransitionAnimation(AlbumActivity.this, Pair.create(iv, "MImage"), Pair.create(videoTag, "MVideoTag")).toBundle());
                                } else {
                                    startActivityForResult(intent, REQUEST_CODE, ActivityOptions
                                            .makeSceneTransitionAnimation(AlbumActivity.this, iv, "MImage").toBundle());
                                }
                            } else {
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, showVideoTag);
            recyclerView.setAdapter(dataAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, including RESULT_CODE_NOTHING, leaves the list
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE_DELETE) {
            int index = data.getIntExtra("index", -1);
            Log.d(TAG, "onActivityResult: delete file(index:" + index + ")");
            removeItemUpdateData(index);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An index of -1 means the result carried no index, so nothing is removed.
     * notifyItemRangeChanged rebinds every row after the removed one, because onBindViewHolder
     * captures position in its click listener. Without the rebind, those rows would report their
     * old positions.
     */
    private void removeItemUpdateData(int index) {
        if ((index != -1)) {
            mFendenexFileList.remove(index);
            recyclerView.getAdapter().notifyItemRemoved(index);
            recyclerView.getAdapter().notifyItemRangeChanged(index, mFendenexFileList.size());
            checkItemSize();
        }
    }

    /**
     * Only ever sets isEmpty to true. Once the list becomes empty, the select, download and delete
     * buttons stop doing anything for the rest of this activity.
     */
    private void checkItemSize() {
        if (mFendenexFileList.size() == 0) {
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            isEmpty = true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = findViewById(R.id.toolbar);


        back = findViewById(R.id.back);
        Line_setting = findViewById(R.id.Line_setting);
        Line_setting1 = findViewById(R.id.Line_setting1);
        Line_setting.setVisibility(View.GONE);
        Line_setting1.setVisibility(View.VISIBLE);
        ijk_setting1 = findViewById(R.id.ijk_setting1);
        ijk_setting1.setImageDrawable(getResources().getDrawable(R.drawable.ic_album_device));
        // The two-argument getColor with a theme exists from API 23. API 21–22 uses the older
        // one-argument form, and older versions keep the default status bar color.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange, null));
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange));
        }
        setSupportActionBar(toolbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Clears selections before opening AlbumLocalActivity, so the grid shows no checks when
        // the user comes back.
        Line_setting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAll();
                startActivity(new Intent(AlbumActivity.this, AlbumLocalActivity.class));
            }
        });
        CommandDelay = getResources().getInteger(R.integer.command_delay);

        // Defaults to ALBUM_MODE_PHOTO when the Intent has no mode.
        mAlbumMode = getIntent().getIntExtra(ALBUM_MODE, ALBUM_MODE_PHOTO);
        if (mAlbumMode == ALBUM_MODE_VIDEO) {
            showVideoTag = true;
        }
        initView();


        // Created on the main thread without an explicit Looper, so its messages are handled on
        // the main thread. It must exist before the network task below starts posting to it.
        mHandler = new MHandler(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The list must be assigned before the background task starts, because that task appends
        // to it.
        mFendenexFileList = new ArrayList<>();
        mFendenexFileList.clear();


        CommandTask.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // PRE_QUERY shows the "Wait" dialog. It is handled after onCreate returns,
                    // when mProgressDialog already exists.
                    mHandler.sendEmptyMessage(PRE_QUERY);

                    ChangeDeviceModeCommand mChangeDeviceModeCommand = new ChangeDeviceModeCommand(2);
                    mChangeDeviceModeCommand.run();
                    Thread.sleep(CommandDelay);

                    QueryRemoteFileListCommand.Response mQueryRemoteFileListCommandResponse = (QueryRemoteFileListCommand.Response)
                            new QueryRemoteFileListCommand().run();//query remote file list
                    // Walks the response from last to first, so the grid shows files in reverse
                    // response order. Paths are matched without regard to case: "photo" in photo
                    // mode, "movie" in video mode. Any other mode adds nothing and ends with an
                    // empty list.
                    for (int index = mQueryRemoteFileListCommandResponse.mList.size() - 1; index >= 0; index--) {
                        ModuleState moduleState = mQueryRemoteFileListCommandResponse.mList.get(index);
                        Log.e("来没来二", moduleState.mPath + "");
                        if (mAlbumMode == ALBUM_MODE_PHOTO && moduleState.mPath.toLowerCase().contains("photo")) {//photo
                            Log.d(TAG, "remote photo path: " + moduleState.mPath);
                            FendenexFile temp = new FendenexFile(moduleState.mFileName, moduleState.mPath, Long.valueOf(moduleState.mSize));
                            mFendenexFileList.add(temp);
                        } else if (mAlbumMode == ALBUM_MODE_VIDEO && moduleState.mPath.toLowerCase().contains("movie")) {//video
                            Log.d(TAG, "remote video path: " + moduleState.mPath);
                            FendenexFile temp = new FendenexFile(moduleState.mFileName, moduleState.mPath, Long.valueOf(moduleState.mSize));
                            mFendenexFileList.add(temp);
                        }
                    }

                    mHandler.sendEmptyMessage(UPDATE_CACHE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(UPDATE_CACHE);
                }
            }
        });
    }

    /**
     * Looks up the MediaStore thumbnail table, for images or videos, for rows whose media id
     * equals id. It returns the DATA column of the last matching row, or the empty string when
     * nothing matches or the query returns a null cursor.
     */
    private String queryLocalThumbPath(String id, boolean isVideo) {
        String temp = "";

        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String columnName = MediaStore.Images.Thumbnails.IMAGE_ID;
        if (isVideo) {
            uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            columnName = MediaStore.Video.Thumbnails.VIDEO_ID;
        }
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Thumbnails.DATA}, columnName + " = ?", new String[]{id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                temp = cursor.getString(0);
            }

            cursor.close();
        }
        return temp;
    }

    private void initView() {
        selectStates = new SparseArray<>();
        recyclerView = findViewById(R.id.rcv_album);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(AlbumActivity.this, COLUMN_NUM, GridLayoutManager.VERTICAL, false));

        // Cell size comes from half the screen width minus 20 px, at a 3:2 ratio. For a screen
        // 1080 px wide: width = 520, itemWidth = 520, and itemHeight = (int)(1040/3 + 0.5) = 346.
        // The logo is scaled once to this size as the placeholder for failed loads.
        int width = MTool.getWindowScreenSize(AlbumActivity.this).x / 2 - 20;
        itemWidth = (int) (width + 0.5f);
        itemHeight = (int) ((2 * width / 3) + 0.5f);
        defaultDrawable = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.logo), itemWidth, itemHeight, false));

        findViewById(R.id.iv_select_open).setOnClickListener(this);
        iv_select_all = findViewById(R.id.iv_select_all);
        iv_select_all.setOnClickListener(this);
        iv_download_select = findViewById(R.id.iv_download_select);
        iv_download_select.setOnClickListener(this);
        iv_delete_select = findViewById(R.id.iv_delete_select);
        iv_delete_select.setOnClickListener(this);

        // The three action buttons stay disabled until select mode is turned on through
        // iv_select_open.
        iv_select_all.setEnabled(false);
        iv_download_select.setEnabled(false);
        iv_delete_select.setEnabled(false);
    }

    /**
     * Turning select mode off also clears every selection, so no stale checks stay when the mode
     * is entered again.
     */
    private void showControlView(boolean show) {
        iv_select_all.setEnabled(show);
        iv_download_select.setEnabled(show);
        iv_delete_select.setEnabled(show);

        if (!show) {
            cancelAll();
            isSelectAll = false;
        }
    }

    /**
     * Marks positions 0..size-1 as selected in selectStates, then refreshes every cell.
     * dataAdapter is null when the list was empty from the start.
     */
    private void selectAll() {
        for (int i = 0; i < mFendenexFileList.size(); i++) {
            selectStates.setValueAt(i, View.VISIBLE);
        }


        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    private void cancelAll() {
        for (int i = 0; i < mFendenexFileList.size(); i++) {
            selectStates.setValueAt(i, View.INVISIBLE);
        }


        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the selected positions from highest to lowest. For selected positions 1 and 3 it
     * returns [3, 1]. The delete loop removes 3 first, so position 1 still points at the same file
     * when its turn comes.
     */
    private List<Integer> getSelectItemList() {

        List<Integer> temp = new ArrayList<>();
        temp.clear();

        for (int i = mFendenexFileList.size() - 1; i >= 0; i--) {
            if (selectStates.get(i) == View.VISIBLE) {
                temp.add(i);
            }
        }

        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_all:
                if (!isEmpty) {
                    // isSelectAll flips after every press and is reset when the marks are
                    // cleared, so the button alternates between selecting and clearing all.
                    if (isSelectAll) {//cancel select
                        cancelAll();
                    } else {//select all
                        selectAll();
                    }
                    isSelectAll = !isSelectAll;
                }
                break;
            case R.id.iv_download_select:
                if (!isEmpty) {
                    // Collects the remote raw URL of each selected file, highest position first,
                    // and hands the list to DownloadFileTask.
                    List<Integer> list = getSelectItemList();
                    List<String> downloadList = new ArrayList<>();
                    downloadList.clear();

                    for (Integer index : list) {
                        downloadList.add(mFendenexFileList.get(index).getRemoteRawUrl());
                    }

                    DownloadFileTask mDownloadFileTask = new DownloadFileTask(this);
                    mDownloadFileTask.download(downloadList);
                }
                break;
            case R.id.iv_delete_select:
                if (!isEmpty) {
                    new AlertDialog.Builder(AlbumActivity.this).setMessage("Sure Delete")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selection is captured here, before cancelAll below
                                    // clears the states. The background loop therefore still sees
                                    // which files were chosen.
                                    final List<Integer> selectList = getSelectItemList();

                                    CommandTask.getInstance().executeNetworkTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHandler.sendEmptyMessage(PRE_DELETE);

                                            try {
                                                // Each file is deleted on the device first, then
                                                // removed from the list on the UI thread, with
                                                // CommandDelay between commands. If any command
                                                // throws, the rest of the selection is skipped, but
                                                // DISMISS_DIALOG is still posted.
                                                for (final Integer index : selectList) {
                                                    DeleteOneFileCommand mDeleteOneFileCommand = new DeleteOneFileCommand(mFendenexFileList.get(index).getRemotePath());
                                                    mDeleteOneFileCommand.run();//delete one file

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            removeItemUpdateData(index);
                                                        }
                                                    });
                                                    Thread.sleep(CommandDelay);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            mHandler.sendEmptyMessage(DISMISS_DIALOG);
                                        }
                                    });

                                    // These run right after the task is scheduled, on the UI
                                    // thread. The toast appears without waiting for the background
                                    // deletions to finish.
                                    cancelAll();
                                    isSelectAll = false;
                                    Toast.makeText(AlbumActivity.this, "Delete completed", Toast.LENGTH_LONG).show();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.iv_select_open:
                if (!isEmpty) {
                    // Toggles select mode only when there are files. showControlView enables or
                    // disables the buttons to match.
                    isSelectMode = !isSelectMode;
                    showControlView(isSelectMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Click callback from the adapter. It passes the thumbnail and badge views so the caller can
     * use them as shared elements.
     */
    public interface OnItemClickListener {
        void onItemClick(AlbumDataAdapter.MyViewHolder holder, ImageView iv, ImageView videoTag, int position);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears selection state and releases the placeholder drawable when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAll();
        defaultDrawable = null;
    }

    /**
     * Shows the dialog and sends ChangeDeviceModeCommand with the current album mode on the
     * network thread, then waits one second. The finally block dismisses the dialog and finishes
     * the activity even when the command fails.
     */
    private void beforeFinish() {
        showProgressDialog("Wait");

        CommandTask.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    ChangeDeviceModeCommand mChangeDeviceModeCommand = new ChangeDeviceModeCommand(mAlbumMode);
                    mChangeDeviceModeCommand.run();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    finish();
                }

            }
        });
    }

    /**
     * super.onBackPressed is never called. Back goes through BEFORE_EXIT to beforeFinish, so the
     * activity closes only after the device mode command.
     */
    @Override
    public void onBackPressed() {
        mHandler.sendEmptyMessage(BEFORE_EXIT);
    }


    /**
     * Binds mFileList to grid cells. It reads the outer activity's selectStates, item size and
     * placeholder drawable, so it must be created after initView and queryFileListFinished have
     * set them.
     */
    public class AlbumDataAdapter extends RecyclerView.Adapter<AlbumDataAdapter.MyViewHolder> {

        private Context mContext;
        private List<FendenexFile> mFileList;
        private boolean alwaysShowVideoTag;

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * The shorter constructors fill in a null listener and no video badge. With a null
         * listener, cells ignore taps.
         */
        public AlbumDataAdapter(Context context, List<FendenexFile> fileList) {
            this(context, fileList, null);
        }

        public AlbumDataAdapter(Context context, List<FendenexFile> fileList, OnItemClickListener onItemClickListener) {
            this(context, fileList, onItemClickListener, false);
        }

        public AlbumDataAdapter(Context context, List<FendenexFile> fileList, OnItemClickListener onItemClickListener, boolean alwaysShowVideoTag) {
            mContext = context;
            mFileList = fileList;
            this.onItemClickListener = onItemClickListener;
            this.alwaysShowVideoTag = alwaysShowVideoTag;
        }

        @Override
        public AlbumDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false));
        }

        /**
         * Loads the cached thumbnail file through Picasso, cropped to the cell size. RGB_565 uses
         * two bytes per pixel, half of ARGB_8888. A missing or unreadable file shows
         * defaultDrawable. The click listener captures this bind's position, which is why removals
         * trigger a rebind of later rows.
         */
        @Override
        public void onBindViewHolder(final AlbumDataAdapter.MyViewHolder holder, final int position) {
            Picasso.with(mContext).load(Uri.fromFile(new File(mFileList.get(position).getLocalCacheFilePath())))
                    .error(defaultDrawable).resize(itemWidth, itemHeight).centerCrop().config(Bitmap.Config.RGB_565).into(holder.image);

            if (onItemClickListener != null) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(holder, holder.image, holder.videoTag, position);
                    }
                });
            }

            if (alwaysShowVideoTag) {
                holder.videoTag.setVisibility(View.VISIBLE);
            } else {
                holder.videoTag.setVisibility(View.INVISIBLE);
            }

            // valueAt reads the stored visibility by index, which equals the position as long as
            // the keys run 0..n-1 in order.
            holder.itemSelected.setVisibility(selectStates.valueAt(position));
        }

        @Override
        public int getItemCount() {
            return mFileList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image, videoTag, itemSelected;

            public MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.iv_item);
                videoTag = view.findViewById(R.id.iv_video_tag);
                itemSelected = view.findViewById(R.id.iv_item_selected);
            }
        }
    }

    /**
     * Holds the activity only weakly and sends each message code to the matching activity method
     * on the main thread. PRE_QUERY and PRE_DELETE show dialogs, DISMISS_DIALOG hides them, and
     * UPDATE_CACHE then QUERY_FINISHED drive loading.
     */
    class MHandler extends Handler {
        WeakReference<AlbumActivity> mActivity;

        MHandler(AlbumActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRE_QUERY:
                    mActivity.get().showProgressDialog("Wait");
                    break;
                case PRE_DELETE:
                    mActivity.get().showProgressDialog("Deleting");
                    break;
                case DISMISS_DIALOG:
                    mActivity.get().dismissProgressDialog();
                    break;
                case BEFORE_EXIT:
                    mActivity.get().beforeFinish();
                    break;
                case UPDATE_CACHE:
                    mActivity.get().updateCacheFile();
                    break;
                case QUERY_FINISHED:
                    mActivity.get().queryFileListFinished();
                    break;
                default:
                    break;
            }
        }
    }
}
