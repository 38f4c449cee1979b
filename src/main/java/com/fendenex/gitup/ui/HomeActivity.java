/*
 * Runs the home screen: a toolbar with a popup menu, a banner rotating four bundled images, nav
 * items that open the local album or external links, and a connect button. Connecting shows a
 * blocking progress dialog while a background thread queries the device version, then opens the
 * live view if the reply lists any entry and the setup guide otherwise. The toolbar icon, the menu
 * key and menu items toggle the popup through showMenu, and back closes it first. Banner autoplay
 * follows resume and pause.
 */
package com.fendenex.gitup.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fendenex.gitup.R;
import com.fendenex.gitup.command.QueryDeviceVersionCommand;
import com.fendenex.gitup.ui.builder.TitleBuilder;
import com.fendenex.gitup.util.PermissionUtils;
import com.michael.mtool.MTool;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "xxx";


    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press fall outside the 2000 ms window.
     */
    long exitTime = 0;

    /**
     * Built once in initMenu, which onCreate runs, so showMenu and onBackPressed use it without a
     * null check.
     */
    private PopupWindow pw_menu;


    // banner
    private Banner banner;

    private final String BANNER_PIC_1 = "file:///android_asset/pic1.png";
    private final String BANNER_PIC_2 = "file:///android_asset/pic2.png";
    private final String BANNER_PIC_3 = "file:///android_asset/pic3.png";
    private final String BANNER_PIC_4 = "file:///android_asset/pic4.png";

    private final String URL_GITUP_VIDEO = "https://www.vendor.example/";
    private final String URL_GITUP_PHOTO = "https://www.vendor.example/";
    private final String URL_GITUP_COMMUNITY = "https://www.vendor.example/";
    private final String URL_GITUP_FACEBOOK = "https://www.facebook.com/examplevendor/";
    private final String URL_PLAY2_PRODUCTS = "https://www.instagram.com/example_vendor/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        initView();


        PermissionUtils.checkPermissionWriteExternalStorage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the rotation stopped in onPause; the null check skips a banner already cleared
        // in onDestroy.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            banner.stopAutoPlay();
            banner = null;
        }
    }

    /**
     * The title bar's left image toggles the popup menu, the four home views route their clicks to
     * onClick, and the menu and banner are built last.
     */
    private void initView() {
        new TitleBuilder(this).setLogo(R.mipmap.logo_play2)
                .setTitleLeftImage(R.drawable.menu_black)
                .setTitleLeftOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMenu();
                    }
                }).build();


        findViewById(R.id.nav_item_2).setOnClickListener(this);
        findViewById(R.id.nav_item_3).setOnClickListener(this);
        findViewById(R.id.nav_item_4).setOnClickListener(this);
        findViewById(R.id.home_connect_device).setOnClickListener(this);


        initMenu();
        initBanner();


    }

    /**
     * Sizes the banner to the screen width, then gives it the four image URIs, a 3000 ms autoplay
     * delay and a centred indicator; start() comes last so it runs with every setting in place.
     */
    private void initBanner() {
        List<String> images = new ArrayList<>();
        images.add(BANNER_PIC_1);
        images.add(BANNER_PIC_2);
        images.add(BANNER_PIC_3);
        images.add(BANNER_PIC_4);

        banner = findViewById(R.id.banner);
        Point point = MTool.getWindowScreenSize(this);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // Width is multiplied before dividing so integer division truncates once: a 1080 px wide
        // screen gives 1080 * 10 / 16 = 675, where 1080 / 16 * 10 would give 670.
        lay.height = point.x * 10 / 16;
        banner.setLayoutParams(lay);

        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.Accordion);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.start();
    }

    /**
     * Adapter the banner calls for each image; Glide loads the path object as given into the
     * supplied view.
     */
    public class GlideImageLoader implements ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the popup and reports the event as handled; every other key keeps
        // its default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The support action bar takes the menu key before onKeyDown sees it, so the key press is
     * handed to onKeyDown here; its release is dropped.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first, and the press does not start the exit window.
        if (pw_menu.isShowing()) {
            pw_menu.dismiss();
            pw_menu.setFocusable(false);
            return;
        }

        // With exitTime at 0 the first press shows the hint; a second press 1500 ms later
        // finishes, while one 2500 ms later only shows the hint again and resets the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(HomeActivity.this, "Press again to exit", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }




    /**
     * Toggles the menu, so a menu item that calls this while the menu is open closes it; the popup
     * drops from the toolbar with no offset.
     */
    private void showMenu() {
        if (pw_menu.isShowing()) {
            pw_menu.dismiss();
        } else {
            pw_menu.showAsDropDown(findViewById(R.id.toolbar), 0, 0);
        }
    }

    private void initMenu() {
        View v = LayoutInflater.from(this).inflate(R.layout.menu_home, null);
        pw_menu = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pw_menu.setBackgroundDrawable(new BitmapDrawable());
        pw_menu.setAnimationStyle(R.style.style_menu_window);
        pw_menu.setOutsideTouchable(false);

        v.findViewById(R.id.menu_home).setOnClickListener(this);
        v.findViewById(R.id.menu_media).setOnClickListener(this);
        v.findViewById(R.id.menu_facebook).setOnClickListener(this);
        v.findViewById(R.id.menu_support).setOnClickListener(this);
        v.findViewById(R.id.menu_close).setOnClickListener(this);
    }


    private void goToUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(u);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_media:
                // Unlike the nav item, the menu item also closes the menu.
                showMenu();
            // menu_media has no break above, so it falls through here and opens the same local
            // album screen with show_icon set to false.
            case R.id.nav_item_2:
                Intent intent = new Intent(this, AlbumLocalActivity.class);
                intent.putExtra("show_icon", false);
                startActivity(intent);
                break;
            case R.id.nav_item_3:
                goToUrl(URL_PLAY2_PRODUCTS);
                break;
            case R.id.nav_item_4:
                goToUrl(URL_GITUP_FACEBOOK);
                break;
            case R.id.home_connect_device:
                connect();
                break;

            case R.id.menu_home:
                showMenu();
                break;
            // This item and menu_support both close the menu and then open URL_GITUP_COMMUNITY.
            case R.id.menu_facebook:
                showMenu();
                goToUrl(URL_GITUP_COMMUNITY);
                break;
            case R.id.menu_support:
                showMenu();
                goToUrl(URL_GITUP_COMMUNITY);
                break;
            case R.id.menu_close:
                showMenu();
                break;
        }
    }

    private void connect() {
        // The dialog cannot be cancelled by back or outside touches, so it stays up until one of
        // the thread's dismiss calls.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("wait...");
        pd.show();


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryDeviceVersionCommand command = new QueryDeviceVersionCommand();
                    QueryDeviceVersionCommand.Response re = (QueryDeviceVersionCommand.Response) command.run();
                    // A reply with at least one entry counts as a connected device; returning here
                    // skips the guide fallback below.
                    if (re.mList.size() > 0) {
                        pd.dismiss();
                        startActivity(new Intent(HomeActivity.this, LiveviewActivity.class));
                        return;
                    }
                } catch (Exception e) {
                    Log.d("IOException", String.valueOf(e.getMessage()));
                }
                // Reached on an empty list or on any exception, including a null reply, so the
                // user is sent to the setup guide instead.
                pd.dismiss();
                startActivity(new Intent(HomeActivity.this, GuideActivity.class));
            }
        }).start();

    }


}
