/*
 * Shows the videos of one folder, or of one query, under a toolbar with up navigation and the main
 * menu. Intent extras pick the fragment. A non-empty "folder_name" with no "query" loads by
 * "folder_id". A "query" with no name loads by that query. Any other mix falls back to the default
 * list. The system bars get the same styling as in VideoActivity.
 */
package com.fenvaro.video.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseActivity;
import unnamed.Colors;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.Menus;
import unnamed.NightModeUtils;
import unnamed.Strings;
import unnamed.UiHelper;
import unnamed.VideoListFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

public class FolderDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityFolderDetails);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Light navigation bar icons need API 26 or later, the helper's flag, and day mode;
            // every other case keeps the plain layout flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UiHelper.isLightNavigationBar() && !NightModeUtils.isNightMode(this)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Night mode always uses the navigationBar color resource; the helper's color applies
            // only in day mode.
            if (NightModeUtils.isNightMode(this)) {
                window.setNavigationBarColor(ContextCompat.getColor(this, Colors.navigationBar));
            } else {
                // A navigation bar color of NO_COLOR from the helper leaves the system color in place.
                if (UiHelper.getNavigationBarColor() != UiHelper.NO_COLOR) {
                    window.setNavigationBarColor(UiHelper.getNavigationBarColor());
                }
            }
        }
        Toolbar toolbar = findViewById(Ids.toolbar);
        FrameLayout container = findViewById(Ids.contentFrame);
        UiHelper.setupContainer(container);
        // A missing "folder_id" reads as 0; it is used only on the folder path.
        long folderId = getIntent().getLongExtra("folder_id", 0);
        String folderName = getIntent().getStringExtra("folder_name");
        String folderDataWhere = getIntent().getStringExtra("query");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // A null or empty name gives the defaultFolderTitle string.
            getSupportActionBar().setTitle(TextUtils.isEmpty(folderName)?
                    getString(Strings.defaultFolderTitle): folderName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        VideoListFragment fragment;
        // Example: name "Camera" with no query gives a folder instance for folder_id. If both name
        // and query are set, or neither is, the result is newInstance().
        if (!TextUtils.isEmpty(folderName) && TextUtils.isEmpty(folderDataWhere)) {
            fragment = VideoListFragment.newFolderInstance(folderId);
        } else if (TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folderDataWhere)) {
            fragment = VideoListFragment.newQueryInstance(folderDataWhere);
        } else {
            fragment = VideoListFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so only one list is shown there.
        fragmentTransaction.replace(Ids.fragmentContainer, fragment, VideoListFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(Menus.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
