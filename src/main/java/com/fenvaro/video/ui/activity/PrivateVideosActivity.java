/*
 * Shows the private videos fragment under a toolbar. While a PinCodeFragment is present, back
 * presses are posted to the "onBackPressed" bus channel instead of leaving. If the activity was
 * launched with a "video" extra, it listens on "pin_setup" and, once true is posted, marks that
 * video private through VideoViewModel.
 */
package com.fenvaro.video.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import unnamed.Ids;
import unnamed.Layouts;
import unnamed.LiveDataBus;
import unnamed.PinCodeFragment;
import unnamed.PrivateVideosFragment;
import unnamed.Strings;
import unnamed.VideoItem;
import unnamed.VideoViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

public class PrivateVideosActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // The PIN screen is found by its tag. Posting true lets listeners on the bus handle back,
        // and the activity does not finish.
        if (getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG) != null) {
            LiveDataBus.get().with("onBackPressed",
                    Boolean.class).setValue(true);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityPrivateVideos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar is transparent and the navigation bar gets a fixed color, whatever
            // the night mode.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0xff1e1f21);
        }
        Toolbar toolbar = findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Strings.privateVideosTitle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(Ids.fragmentContainer,
                new PrivateVideosFragment(), PrivateVideosFragment.TAG);
        fragmentTransaction.commit();
        VideoItem video = getIntent().getParcelableExtra("video");
        // Without a "video" extra there is nothing to mark private, so no view model or listener
        // is created.
        if (video != null) {
            VideoViewModel.Factory factory = new VideoViewModel.Factory(getApplication());
            final VideoViewModel viewModel = new ViewModelProvider(this, factory).get(VideoViewModel.class);
            // The observer is bound to this activity's lifecycle, so it stops with the activity.
            LiveDataBus.get().with("pin_setup",
                    Boolean.class).observe(this, value -> {
                // Null or false posts are ignored; only true marks the video private.
                if (value != null && value) {
                    viewModel.setPrivate(video, true);
                }
            });
        }
    }
}
