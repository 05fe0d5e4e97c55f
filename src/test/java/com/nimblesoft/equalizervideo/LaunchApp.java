package com.nimblesoft.equalizervideo;

import static com.nimblesoft.equalizervideo.LibraryTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.video.ui.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AdsSdk;

/**
 * Starts the app at its launcher activity on Robolectric, its host: storage permission granted,
 * the names, sizes and dates of the files named by -Dvideos=a.mp4,b.mp4 put into the host's
 * MediaStore, and the manifest's providers installed as the host does. Prints the texts
 * on screen and saves target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        LibraryTestSupport.grantStorage();
        // 1024 MB free keeps the app above its low-storage check, which 4 MB trips in the library
        // tests.
        LibraryTestSupport.setFreeMegabytes(1024);
        // Only the name, size and time are taken; file contents never reach the MediaStore. An
        // unset property splits to one empty name, which is skipped.
        for (String name : System.getProperty("videos", "").split(",")) {
            if (!name.isEmpty()) {
                File file = new File(name);
                // lastModified is in milliseconds and DATE_MODIFIED is in seconds, so 5000 ms
                // becomes 5.
                LibraryTestSupport.insertVideo("Movies", file.getName(), file.length(), file.lastModified() / 1000);
            }
        }
        // The host installs the manifest's providers before the app runs: androidx.startup's
        // initializers and lifecycle-process among them.
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // Each provider is created with its manifest info, so its onCreate runs before the
            // activity starts.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        System.out.println("Ads SDK initialized: " + AdsSdk.isInitialized());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, launcher).setup().get();
        // Waits for the first library load to end so the list is filled when the screenshot is
        // drawn.
        LibraryTestSupport.waitFor(() -> !activity.mSwipeRefreshLayout.isRefreshing());
        View root = activity.getWindow().getDecorView();
        // A fixed 1080x1920 measure and layout gives the views sizes to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs what the layout posted to the main looper before the texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth first. It prints only shown TextViews with text, which includes buttons and edit
     * fields.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
