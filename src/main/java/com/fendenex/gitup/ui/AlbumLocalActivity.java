/*
 * Lists the files in the download directory as a grid of thumbnails, newest first, and lets the
 * user open one or select several to delete. Three structures drive the grid: mFileThumbUrlList
 * holds each file's path in cache form, selectStates holds a VISIBLE or INVISIBLE check mark per
 * position, and videoTags maps each path to the visibility of its video badge. The inner
 * AlbumDataAdapter binds these to item views and forwards taps to a listener built in onCreate.
 * That listener either toggles selection or opens AlbumLargePictureActivity for a result.
 * Deletions made here and deletions reported back from that screen both go through
 * removeItemUpdateData, so the list and the adapter stay in step.
 */
package com.fendenex.gitup.ui;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.fendenex.gitup.util.ToolUtil;
import com.michael.mtool.MTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local album Activity with only select and delete options.
 *
 */
public class AlbumLocalActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "xxx";
    /**
     * Column count of the grid; it also divides the screen width when thumbnails are sized in
     * initView.
     */
    int COLUMN_NUM = 3;

    RecyclerView recyclerView;
    List<String> mFileThumbUrlList;

    /**
     * Thumbnail size in pixels, computed once in initView and used both for Picasso resizing and
     * for the fallback drawable.
     */
    private int itemWidth;      /* Item's width and height */
    private int itemHeight;
    /**
     * The logo scaled to thumbnail size, shown by Picasso when a thumbnail fails to load.
     */
    Drawable defaultDrawable;
    AlbumDataAdapter dataAdapter;   /* RecyclerView Adapter */

    private LinearLayout back, Line_setting, Line_setting1;
    private ImageView ijk_setting1;
    ImageView iv_select_all, iv_delete_select;
    /**
     * Toggled by the select-open button; while true, tapping a thumbnail toggles its mark instead
     * of opening it.
     */
    private boolean isSelectMode;
    /**
     * Remembers whether the last select-all press selected or cleared everything, so the next
     * press does the opposite.
     */
    boolean isSelectAll;
    /**
     * Once set, the button handlers do nothing; when the folder starts empty the RecyclerView is
     * never set up at all.
     */
    boolean isEmpty;

    /**
     * Keyed by position, with View visibility constants as values that are applied directly to
     * each item's check mark.
     */
    SparseArray<Integer> selectStates;      /* INVISIBLE--unchecked, VISIBLE--checked */
    /**
     * Keyed by path, so a badge's visibility stays with its file when positions shift after
     * removals.
     */
    Map<String, Integer> videoTags;         /* video flag show */

    /**
     * Intent extra read in onCreate; when true or absent, the top-right icon is shown and its
     * layout also acts as a back button.
     */
    public final static String TAG_SHOW_TOP_RIGHT_ICON = "show_icon";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUEST_CODE opens the large picture, and RESULT_CODE_DELETE is the result that screen
        // sets after a delete, with the position in "index".
        if (requestCode == AlbumActivity.REQUEST_CODE && resultCode == AlbumActivity.RESULT_CODE_DELETE) {
            int deleteItemIndex = data.getIntExtra("index", -1);

            Log.d(TAG, "onActivityResult: delete file(index:" + deleteItemIndex + ")");

            removeItemUpdateData(deleteItemIndex);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Just change the data
    private void removeItemUpdateData(int deleteItemIndex) {
        // The adapter holds this same list, so this removal changes what it shows; the
        // notifications that follow keep RecyclerView positions in line with the list.
        mFileThumbUrlList.remove(deleteItemIndex);

        // animation
        recyclerView.getAdapter().notifyItemRemoved(deleteItemIndex);

        //刷新删除位置后面的Item
        recyclerView.getAdapter().notifyItemRangeChanged(deleteItemIndex, mFileThumbUrlList.size());

        // Shows the empty tip once the last item is gone.
        checkItemSize();
    }

    private void checkItemSize() {
        // An empty list sets isEmpty, and nothing in this activity resets it.
        if (mFileThumbUrlList.size() == 0) {
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            isEmpty = true;
        }
    }

    /**
     * onCreate() get all thumb urls.
     */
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange));
        }
        setSupportActionBar(toolbar);

        if (this.getIntent().getBooleanExtra(TAG_SHOW_TOP_RIGHT_ICON, true)) {
            ijk_setting1.setImageDrawable(getResources().getDrawable(R.drawable.ic_album_local));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            Line_setting1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // initView must run before the list is built, because it sizes defaultDrawable and
        // disables the control buttons.
        initView();

        // initData(if not files exists, do some things)
        mFileThumbUrlList = new ArrayList<>();

        mFileThumbUrlList.clear();

        // Only regular files are taken from the download directory; subdirectories are skipped.
        List<File> fileList = new ArrayList<>();
        for (File f : ToolUtil.getDownloadDir().listFiles()) {
            if (f.isFile()) {
                fileList.add(f);
            }
        }

        // sort by time(latest modified file first)
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The arguments are compared in reverse, so larger lastModified values sort first
                // and the newest file comes first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        for (File f : fileList) {
            // Paths are stored in cache form; every delete or playback converts them back with
            // cacheFilePath2RealFilePath.
            mFileThumbUrlList.add(ToolUtil.realFilePath2CacheFilePath(f.getAbsolutePath()));   //存的路径是app带包名那种路径
        }

        selectStates = new SparseArray<>();
        videoTags = new HashMap<>();

        // Must run before the isEmpty test below, since it is what sets the flag.
        checkItemSize();  //检测图片的数量

        if (!isEmpty) {
            for (int i = 0; i < mFileThumbUrlList.size(); i++) {
                // Every position starts unchecked.
                selectStates.put(i, View.INVISIBLE);
                // Uses the same "mp4" substring test as the large picture screen.
                if (mFileThumbUrlList.get(i).toLowerCase().contains("mp4")) {
                    videoTags.put(mFileThumbUrlList.get(i), View.VISIBLE);
                } else {
                    videoTags.put(mFileThumbUrlList.get(i), View.INVISIBLE);
                }
            }

            // initRecyclerView
            recyclerView = findViewById(R.id.rcv_album);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            // Vertical grid with COLUMN_NUM columns.
            recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMN_NUM, GridLayoutManager.VERTICAL, false));

            // dataAdapter
            dataAdapter = new AlbumDataAdapter(this, mFileThumbUrlList, new OnItemClickListener() {
                @Override
                public void onItemClick(AlbumDataAdapter.MyViewHolder holder, ImageView image, ImageView videoTag, int position) {
                    if (isSelectMode) {
                        // Flips the mark between VISIBLE and INVISIBLE and rebinds only that item.
                        if (selectStates.get(position) == View.VISIBLE) {
                            selectStates.setValueAt(position, View.INVISIBLE);
                        } else if (selectStates.get(position) == View.INVISIBLE) {
                            selectStates.setValueAt(position, View.VISIBLE);
                        }
                        dataAdapter.notifyItemChanged(position);
                    } else {        //enter the large picture activity.

                        Intent intent = new Intent(AlbumLocalActivity.this, AlbumLargePictureActivity.class);
                        // The large picture screen reads FileIndex and LocalFile, and the presence
                        // of LocalFile makes it treat the item as local.
                        intent.putExtra("FileIndex", position);
                        intent.putExtra("LocalFile", mFileThumbUrlList.get(position));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // For videos, both the thumbnail and the badge take part in the
                            // shared-element transition, under the names "MImage" and "MVideoTag".
                            if (mFileThumbUrlList.get(position).toLowerCase().contains("mp4")) {
                                startActivityForResult(intent, AlbumActivity.REQUEST_CODE,
                                        ActivityOptions.makeSceneTransitionAnimation(AlbumLocalActivity.this,
                                                Pair.create(image, "MImage"), Pair.create(videoTag, "MVideoTag")).toBundle());
                            } else {
                                startActivityForResult(intent, AlbumActivity.REQUEST_CODE,
                                        ActivityOptions.makeSceneTransitionAnimation(AlbumLocalActivity.this,
                                                image, "MImage").toBundle());
                            }
                        } else {
                            // Before Lollipop no transition is used, but request code 23 is kept
                            // so that deletions still come back to onActivityResult.
                            startActivityForResult(intent, AlbumActivity.REQUEST_CODE);
                        }
                    }
                }
            });

            recyclerView.setAdapter(dataAdapter);
        }
    }

    private void initView() {
        // The integer division happens first; e.g. screen width 1080 gives 1080 / 3 = 360, minus
        // 20 is 340, and adding 0.5 then truncating leaves 340.
        itemWidth = (int) (MTool.getWindowScreenSize(this).x / COLUMN_NUM - 20 + 0.5f);
        // 340 * 3 / 4 is 255 in integer arithmetic, so thumbnails are 4:3 landscape.
        itemHeight = (int) (itemWidth * 3 / 4 + 0.5f);

        // Set default drawable
        defaultDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.mipmap.logo), itemWidth, itemHeight, false
        ));

        findViewById(R.id.iv_select_open).setOnClickListener(this);

        iv_select_all = findViewById(R.id.iv_select_all);
        iv_select_all.setOnClickListener(this);
        // Select-all and delete stay disabled until select mode is entered; download is never
        // enabled on this screen.
        iv_select_all.setEnabled(false);

        findViewById(R.id.iv_download_select).setEnabled(false);

        iv_delete_select = findViewById(R.id.iv_delete_select);
        iv_delete_select.setOnClickListener(this);
        iv_delete_select.setEnabled(false);
    }

    /**
     * Leaving select mode also clears every mark.
     */
    private void showControlView(boolean isShow) {
        iv_select_all.setEnabled(isShow);
        iv_delete_select.setEnabled(isShow);

        if (!isShow) {
            cancelAll();
            isSelectAll = false;
        }

    }

    /**
     * Marks every position and redraws all items; dataAdapter is null when the folder started
     * empty.
     */
    private void selectAll() {
        for (int i = 0; i < mFileThumbUrlList.size(); i++) {
            selectStates.setValueAt(i, View.VISIBLE);
        }
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    private void cancelAll() {
        for (int i = 0; i < mFileThumbUrlList.size(); i++) {
            selectStates.setValueAt(i, View.INVISIBLE);
        }
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    private List<Integer> getSelectItemList() {
        List<Integer> downLoadUrlList = new ArrayList<>();
        downLoadUrlList.clear();
        // Walks from the end, so indices come out in descending order; e.g. marks at 1 and 4 give
        // [4, 1].
        for (int i = mFileThumbUrlList.size() - 1; i >= 0; i--) {
            if (selectStates.get(i) == View.VISIBLE) {
                downLoadUrlList.add(i);
            }
        }

        return downLoadUrlList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_open:
                if (!isEmpty) {
                    isSelectMode = !isSelectMode;
                    showControlView(isSelectMode);
                }
                break;

            case R.id.iv_select_all:
                if (!isEmpty) {
                    if (isSelectAll) {
                        cancelAll();
                    } else {
                        selectAll();
                    }
                    isSelectAll = !isSelectAll;
                }
                break;

            case R.id.iv_delete_select:
                if (!isEmpty) {
                    new AlertDialog.Builder(this)
                            .setMessage("Sure Delete")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Descending order matters here, because each
                                    // removeItemUpdateData shifts the later items down; removing 4
                                    // before 1 keeps index 1 pointing at the same file.
                                    List<Integer> deleteUrlList = getSelectItemList();
                                    for (int deleteIndex : deleteUrlList) {
                                        try {
                                            String deleteUrl = mFileThumbUrlList.get(deleteIndex);
                                            // If the file delete throws, the row is still removed
                                            // from the grid below.
                                            ToolUtil.deleteFile(AlbumLocalActivity.this,
                                                    ToolUtil.cacheFilePath2RealFilePath(deleteUrl));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d(TAG, "delete file error");
                                        }

                                        removeItemUpdateData(deleteIndex);
                                    }
                                    // Clears the marks left after the removals so that no stale
                                    // selection remains.
                                    cancelAll();
                                    isSelectAll = false;
                                    Toast.makeText(AlbumLocalActivity.this, "Delete completed",
                                            Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }

                break;
        }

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
        // Clears all marks while the activity is torn down.
        cancelAll();
        defaultDrawable = null;
    }

    /**
     * Receives the holder, its thumbnail and badge views, which the shared-element transition
     * needs, and the bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(AlbumDataAdapter.MyViewHolder holder, ImageView image, ImageView videoTag, int position);
    }

    /**
     * AlbumDataAdapter show all images(use RecyclerApdater & RecyclerViewHolder)
     */
    public class AlbumDataAdapter extends RecyclerView.Adapter<AlbumDataAdapter.MyViewHolder> {

        private Context mContext;
        private List<String> mUrlList;

        private OnItemClickListener onItemClickListener;

        public AlbumDataAdapter(Context context, List<String> list) {
            this(context, list, null);
        }

        /**
         * The list is kept by reference, so the activity's removals are what the adapter displays.
         */
        public AlbumDataAdapter(Context context, List<String> urlList, OnItemClickListener onItemClickListener) {
            this.mContext = context;
            this.mUrlList = urlList;
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public AlbumDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlbumDataAdapter.MyViewHolder holder, final int position) {

            // Load thumbnail
            Picasso.with(mContext).load(Uri.fromFile(new File(mUrlList.get(position)))).error(defaultDrawable).resize(itemWidth, itemHeight)
                    .centerCrop().config(Bitmap.Config.RGB_565).into(holder.image);

            // Item button callback
            if (onItemClickListener != null) {
                // The click uses the position captured when the item was bound, which is why
                // removals also notify the changed range so that later items rebind with their new
                // positions.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(holder, holder.image, holder.videoTag, position);
                    }
                });
            }

            // The badge is looked up by path in videoTags, and the mark by index in selectStates.
            holder.videoTag.setVisibility(videoTags.get(mUrlList.get(position)));
            holder.itemSelected.setVisibility(selectStates.valueAt(position));

        }

        /**
         * @param holder view holder of the item
         * @desc setItemSelected
         */
        @Deprecated
        public void setItemSelected(AlbumDataAdapter.MyViewHolder holder) {
            // Loads the select icon into the item's mark view.
            Picasso.with(mContext).load(R.drawable.ic_select).into(holder.itemSelected);
        }

        @Override
        public int getItemCount() {
            return mUrlList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image, videoTag, itemSelected;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_item);
                videoTag = itemView.findViewById(R.id.iv_video_tag);
                itemSelected = itemView.findViewById(R.id.iv_item_selected);
            }
        }
    }
}
