/*
 * Hosts either a video list or a folder list, chosen by the "is_video" preference, with
 * pull-to-refresh driving media loads through VideoViewModel. Every load goes through the same
 * gate: both storage permissions plus at least 5 MB free lets the view model load; otherwise it
 * requests permissions or reports full storage. The view model's load result stops the spinner.
 * Denial shows an indefinite snackbar that either retries the request or opens app settings, and
 * returning from settings rechecks permissions. observeViewModel must run before any load because
 * it assigns viewModel.
 */
package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenvaro.video.ui.widget.view.VerticalSwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;

import unnamed.BaseActivity;
import unnamed.Colors;
import unnamed.FolderListFragment;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.LiveDataBus;
import unnamed.Menus;
import unnamed.NightModeUtils;
import unnamed.PermissionUtils;
import unnamed.PreferenceHelper;
import unnamed.StorageUtils;
import unnamed.Strings;
import unnamed.UiHelper;
import unnamed.VideoListFragment;
import unnamed.VideoViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

public class VideoActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    public FrameLayout mContentFrame;
    /**
     * Pull-to-refresh is disabled while selection mode is shown.
     */
    public VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the current permission snackbar so a later grant can dismiss it; each denial replaces
     * it.
     */
    public Snackbar mSnackbar;
    /**
     * Null until observeViewModel assigns it; every load path dereferences it.
     */
    public VideoViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityVideo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Light navigation icons need API 26 or later, the helper's flag, and day mode. Night
            // mode uses the navigationBar resource, and day mode applies the helper's color unless
            // it is NO_COLOR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && UiHelper.isLightNavigationBar() && !NightModeUtils.isNightMode(this)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (NightModeUtils.isNightMode(this)) {
                window.setNavigationBarColor(ContextCompat.getColor(this, Colors.navigationBar));
            } else {
                if (UiHelper.getNavigationBarColor() != UiHelper.NO_COLOR) {
                    window.setNavigationBarColor(UiHelper.getNavigationBarColor());
                }
            }
        }
        Toolbar toolbar = findViewById(Ids.toolbar);
        mContentFrame = findViewById(Ids.contentFrame);
        mSwipeRefreshLayout = findViewById(Ids.swipeRefreshLayout);
        // Defaults to true, so the video list shows when the preference was never saved.
        boolean isVideoPage = PreferenceHelper.getInstance(this).getBoolean("is_video", true);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(isVideoPage ? getString(Strings.videoTitle) : getString(Strings.folderTitle));
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        mSwipeRefreshLayout.setColorSchemeResources(Colors.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // This must precede checkStoragePermissionAndLoad at the end of onCreate, which calls
        // viewModel.loadMedia().
        observeViewModel();
        UiHelper.setupContainer(mContentFrame);
        // The tag is the video fragment string on the video page and the folder title otherwise.
        String title = isVideoPage ? getString(Strings.videoFragmentTag) : getString(Strings.folderTitle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(Ids.fragmentContainer,
                isVideoPage ? VideoListFragment.newInstance() : FolderListFragment.newInstance(true), title);
        fragmentTransaction.commit();
        // The spinner starts before the first load. onLoadFinished or a failure path clears it.
        mSwipeRefreshLayout.setRefreshing(true);
        checkStoragePermissionAndLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the container's child views when the activity goes away.
        if (mContentFrame != null) {
            mContentFrame.removeAllViews();
        }
    }

    @Override
    public void onSelectionModeChanged(boolean isShow) {
        super.onSelectionModeChanged(isShow);
        mSwipeRefreshLayout.setEnabled(!isShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 0xff01, only RESULT_OK reloads; other result codes are ignored. It reloads
        // directly, skipping the permission check, but still needs 5 * 1024 * 1024 = 5,242,880
        // free bytes.
        if (requestCode == 0xff01) {
            if (resultCode == Activity.RESULT_OK) {
                mSwipeRefreshLayout.setRefreshing(true);
                if (StorageUtils.getAvailableBytes() >= 5 * 1024 * 1024) {
                    viewModel.loadMedia();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2) {
            if (PermissionUtils.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (mSnackbar != null) {
                    mSnackbar.dismiss();
                }
                mSwipeRefreshLayout.setRefreshing(true);
                // Both orders default to "date_modified desc". The folder sort also receives the
                // video order.
                String videoOrderBy = PreferenceHelper.getInstance(this).getString("video_sort",
                        "date_modified desc");
                String folderOrderBy = PreferenceHelper.getInstance(this).getString("folder_sort",
                        "date_modified desc");
                viewModel.setVideoSort(videoOrderBy);
                viewModel.setFolderSort(folderOrderBy, videoOrderBy);
                // onRefresh runs the permission and storage gate again before loading.
                onRefresh();
            } else {
                // Still denied: the snackbar's action reopens settings, which leads back into this
                // branch.
                mSnackbar = Snackbar.make(mSwipeRefreshLayout,
                        Strings.permissionRequired, Snackbar.LENGTH_INDEFINITE);
                mSnackbar.setAction(Strings.permissionAction,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings(v);
                            }
                        });
                mSnackbar.show();
            }
        }
    }

    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result arrives in onActivityResult with request code 2.
        startActivityForResult(intent, 2);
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

    @Override
    public void onRefresh() {
        // A pull gesture reuses the same gate as the first load.
        checkStoragePermissionAndLoad();
    }

    @Override
    public void onVideoModeChanged(boolean isVideo) {
        super.onVideoModeChanged(isVideo);
        // Keeps the toolbar title in step with switches between video and folder mode.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(isVideo ? getString(Strings.videoTitle) : getString(Strings.folderTitle));
        }
    }

    public final void checkStoragePermissionAndLoad() {
        // Both permissions must be held. Otherwise request code 1 is raised, and
        // onRequestPermissionsResult handles the answer.
        if (PermissionUtils.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // loading needs at least 5 MB of free storage
            if (StorageUtils.getAvailableBytes() >= 5 * 1024 * 1024) {
                // Any result, true or false, comes back through getLoadResult to onLoadFinished.
                viewModel.loadMedia();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The spinner keeps running here; the grant or denial handling decides when it stops.
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private void openSettingsOnDenied(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 2);
    }

    /**
     * Going through onRefresh re-checks the permissions and issues a new request if they are still
     * missing.
     */
    private void retryPermissionRequest(View view) {
        onRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // an empty result counts as denied
            boolean granted = grantResults.length > 0;
            for (int value : grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                if (mSnackbar != null) {
                    mSnackbar.dismiss();
                }
                if (StorageUtils.getAvailableBytes() >= 5 * 1024 * 1024) {
                    viewModel.loadMedia();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                mSnackbar = Snackbar.make(mSwipeRefreshLayout,
                        Strings.permissionRequired, Snackbar.LENGTH_INDEFINITE);
                // If the platform wants a rationale for both permissions, the action asks again
                // in-app. Otherwise, for example after "don't ask again", it opens app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mSnackbar.setAction(Strings.permissionAction,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    retryPermissionRequest(v);
                                }
                            });
                } else {
                    mSnackbar.setAction(Strings.permissionAction,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSettingsOnDenied(v);
                                }
                            });
                }
                mSnackbar.show();
            }
        }
    }

    public final void observeViewModel() {
        VideoViewModel.Factory factory = new VideoViewModel.Factory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(VideoViewModel.class);
        // Every non-null load result stops the spinner, whether it is true or false.
        viewModel.getLoadResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onLoadFinished(aBoolean);
            }
        });
        // Sort changes posted on "video_sort_changed" update the video order; null values are
        // ignored.
        LiveDataBus.get()
                .with("video_sort_changed", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String sortOrder) {
                        applySortOrder(sortOrder);
                    }
                });
    }

    private void onLoadFinished(Boolean data) {
        // A null result leaves the spinner running.
        if (data != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void applySortOrder(String field) {
        if (field != null) {
            viewModel.setVideoSort(field);
        }
    }
}
