/*
 * Drives the library screens against a Robolectric MediaStore filled through LibraryTestSupport.
 * It covers the video list and its refresh, permission denial, low storage, sorting and folder
 * switching. It also covers folder details opened with a folder name, a query or neither, and
 * moving a video to the PIN-protected private page. Each test starts from an emptied media
 * database. List contents are read as the title texts of the RecyclerView rows laid out on a 1080
 * by 1920 area, and waitFor is used because loading finishes off the main thread.
 */
package com.nimblesoft.equalizervideo;

import static com.nimblesoft.equalizervideo.LibraryTestSupport.app;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.grantStorage;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.insertVideo;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.setFreeMegabytes;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.ui.activity.FolderDetailsActivity;
import com.fenvaro.video.ui.activity.PrivateVideosActivity;
import com.fenvaro.video.ui.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.FolderListFragment;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Before
    public void setUp() {
        LibraryTestSupport.freshDatabase();
        // 100 MB free is the normal case; only the low-storage test lowers it, to 4.
        setFreeMegabytes(100);
    }

    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // A zero spec is UNSPECIFIED on both axes; the explicit layout then gives the list a
        // screen-sized area so it creates and binds its rows.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private static List<String> titles(android.app.Activity activity) {
        RecyclerView recyclerView = list(activity);
        List<String> titles = new ArrayList<>();
        // Only child views are read, so rows that have not been laid out are not counted.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Titles appear without the file extension: alpha.mp4 is listed as alpha.
            titles.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static VideoActivity startLibrary() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Returns once the refresh spinner is off, meaning the first load has ended.
        waitFor(() -> !activity.mSwipeRefreshLayout.isRefreshing());
        return activity;
    }

    @Test
    public void videoListShowsMediaStoreVideosAndRefreshReloads() {
        grantStorage();
        insertVideo("Movies", "alpha.mp4", 3000, 100);
        insertVideo("Movies", "beta.mp4", 2000, 200);
        VideoActivity activity = startLibrary();
        waitFor(() -> titles(activity).size() == 2);
        // beta.mp4 was inserted with a smaller size and a later date than alpha.mp4, and is
        // expected first.
        assertEquals(List.of("beta", "alpha"), titles(activity));

        insertVideo("DCIM", "gamma.mp4", 1000, 300);
        // The spinner is switched on by hand, as a swipe would do, so the wait below sees the
        // reload end when it turns off again.
        activity.mSwipeRefreshLayout.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !activity.mSwipeRefreshLayout.isRefreshing() && titles(activity).size() == 3);
        // gamma, in another folder, is both the newest and the smallest entry and is expected at
        // the top.
        assertEquals("gamma", titles(activity).get(0));
    }

    @Test
    public void deniedPermissionShowsSnackbarAndLowStorageToasts() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Both requested permissions are answered as denied; the spinner must then be off and a
        // snackbar shown or queued.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.mSwipeRefreshLayout.isRefreshing());
        assertTrue(activity.mSnackbar.isShownOrQueued());

        grantStorage();
        // With 4 MB free and storage granted, a refresh shows the full-storage toast.
        setFreeMegabytes(4);
        activity.onRefresh();
        assertEquals("Internal storage is full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSwitchesToFoldersAndSortReorders() {
        grantStorage();
        insertVideo("Movies", "b-small.mp4", 10, 300);
        insertVideo("Movies", "a-large.mp4", 5000, 100);
        VideoActivity activity = startLibrary();
        waitFor(() -> titles(activity).size() == 2);

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> titles(activity).get(0).equals("a-large"));

        shadowOf(activity).clickMenuItem(R.id.action_switch);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof FolderListFragment);
        assertEquals("Folders", activity.getSupportActionBar().getTitle());
        // Both videos are in Movies, so the folder view has exactly one row.
        waitFor(() -> titles(activity).equals(List.of("Movies")));
    }

    @Test
    public void folderOpensItsVideosAndQueryAndDefaultListsWork() {
        grantStorage();
        insertVideo("Movies", "film.mp4", 10, 100);
        insertVideo("DCIM", "clip.mp4", 20, 200);
        // Saving is_video as false in the default preferences file before start makes the library
        // open in folder mode, so its two rows are the folders Movies and DCIM.
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("is_video", false).commit();
        VideoActivity library = startLibrary();
        waitFor(() -> titles(library).size() == 2);
        int movies = titles(library).indexOf("Movies");
        // Clicking a folder row starts FolderDetailsActivity with that folder's name as the
        // folder_name extra.
        list(library).getChildAt(movies).performClick();
        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(FolderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Movies", opened.getStringExtra("folder_name"));

        FolderDetailsActivity details = Robolectric.buildActivity(FolderDetailsActivity.class, opened).setup().get();
        waitFor(() -> titles(details).equals(List.of("film")));
        assertEquals("Movies", details.getSupportActionBar().getTitle());
        // The saved mode is folders: the first switch shows videos, the second the library's folders.
        shadowOf(details).clickMenuItem(R.id.action_switch);
        shadowOf(details).clickMenuItem(R.id.action_switch);
        waitFor(() -> titles(details).size() == 2 && titles(details).contains("DCIM"));
        // A third switch returns to the opened folder's own videos.
        shadowOf(details).clickMenuItem(R.id.action_switch);
        waitFor(() -> titles(details).equals(List.of("film")));

        // The query extra is an SQL condition on the video table: only clip (size 20) passes
        // video_size > 15, while film (size 10) does not.
        Intent query = new Intent(app(), FolderDetailsActivity.class).putExtra("query", "video_size > 15");
        FolderDetailsActivity queried = Robolectric.buildActivity(FolderDetailsActivity.class, query).setup().get();
        waitFor(() -> titles(queried).equals(List.of("clip")));

        // With no extras, the details page lists every video under the default title.
        FolderDetailsActivity all = Robolectric.buildActivity(FolderDetailsActivity.class).setup().get();
        waitFor(() -> titles(all).size() == 2);
        assertEquals(app().getString(R.string.default_folder_title), all.getSupportActionBar().getTitle());
    }

    @Test
    public void longPressSelectsAndMovesVideoBehindPin() {
        grantStorage();
        insertVideo("Movies", "secret.mp4", 10, 100);
        insertVideo("Movies", "open.mp4", 10, 50);
        VideoActivity library = startLibrary();
        waitFor(() -> titles(library).size() == 2);
        // Row 0 is secret; a long press enters selection, during which swipe-to-refresh is
        // disabled.
        list(library).getChildAt(0).performLongClick();
        assertFalse(library.mSwipeRefreshLayout.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Choosing the private action ends selection and starts the move, passing the selected
        // video as the video extra.
        library.findViewById(R.id.action_private).performClick();
        assertTrue(library.mSwipeRefreshLayout.isEnabled());
        Intent moveIntent = shadowOf(library).getNextStartedActivity();
        VideoItem passed = moveIntent.getParcelableExtra("video");
        assertEquals("secret", passed.getTitle());

        ActivityController<PrivateVideosActivity> controller =
                Robolectric.buildActivity(PrivateVideosActivity.class, moveIntent).setup();
        PrivateVideosActivity privatePage = controller.get();
        // On this first use, the same PIN is entered twice before the moved video is shown.
        enterPin(privatePage, "1234");
        enterPin(privatePage, "1234");
        waitFor(() -> titles(privatePage).equals(List.of("secret")));
        // The private page is dark, so its rows' text is light.
        TextView row = list(privatePage).getChildAt(0).findViewById(R.id.title);
        assertTrue(Color.luminance(row.getCurrentTextColor()) > 0.5f);
        // The private page is destroyed before the library refresh, which must then list only
        // open.
        controller.pause().stop().destroy();

        library.onRefresh();
        waitFor(() -> titles(library).equals(List.of("open")));

        PrivateVideosActivity again = Robolectric.buildActivity(PrivateVideosActivity.class).setup().get();
        // A second private page asks for the PIN again; 9999 differs from the 1234 entered above,
        // so it is rejected with a toast and the PIN fragment stays. Back then finishes the page.
        enterPin(again, "9999");
        assertEquals(app().getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("PinCodeFragment"));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    private static void enterPin(PrivateVideosActivity activity, String pin) {
        // Idles first so the PIN fragment's views exist, and again after the click so its result
        // is handled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.pinInput)).setText(pin);
        activity.findViewById(R.id.pinOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
