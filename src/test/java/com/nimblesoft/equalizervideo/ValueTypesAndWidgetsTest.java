/*
 * Covers the game value types, the video FileProvider and two custom widgets. A Game must survive
 * a Parcel round trip with its fields intact, and Gson must read a RandomGameResult's head and
 * game list. The FileProvider registered under the package name plus ".provider" must hand out
 * content URIs. A pager locked with setCanScroll(false) must take no touches, while the marquee
 * button and text view report themselves focused.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.fenvaro.promotiongame.vo.Game;
import com.fenvaro.promotiongame.vo.RandomGameResult;
import com.google.gson.Gson;

import equalizer.video.player.views.ScrollableViewPager;

import net.fenvaro.android.xmlparser.widget.view.MarqueeButton;
import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ValueTypesAndWidgetsTest {

    @Test
    public void gameSurvivesParcelAndEqualsNeedsIdAndUrl() {
        // The constructor takes only the id and orientation; the other fields are filled in by
        // setters.
        Game game = new Game(7, Game.ORIENTATION_LANDSCAPE);
        game.setUrl("https://example.invalid/g7");
        game.setTitle("Seven");
        game.setIconUrl("icon7");
        game.setAdUrl("ad7");
        Parcel parcel = Parcel.obtain();
        game.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end and createFromParcel
        // would otherwise read nothing.
        parcel.setDataPosition(0);
        Game copy = Game.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, copy.getId());
        assertEquals("Seven", copy.getTitle());
        assertEquals("icon7", copy.getIconUrl());
        assertEquals("ad7", copy.getAdUrl());
        assertEquals(Game.ORIENTATION_LANDSCAPE, copy.getOrientation());
        assertEquals(game, copy);
        // Changing only the url breaks equality, so the url is part of equals along with the id.
        copy.setUrl("other");
        assertNotEquals(game, copy);
    }

    @Test
    public void randomGameResultReadsThroughGson() {
        // The body has a head object with code and msg, and a data array whose first element comes
        // back through getGameList. Its orientation of 1 is expected to read as
        // ORIENTATION_LANDSCAPE.
        String json = "{\"head\":{\"code\":200,\"msg\":\"ok\"},\"data\":[{\"id\":3,\"url\":\"u3\","
                + "\"title\":\"T3\",\"iconUrl\":\"i3\",\"adUrl\":\"a3\",\"orientation\":1}]}";
        RandomGameResult result = new Gson().fromJson(json, RandomGameResult.class);
        assertEquals(200, result.getHead().getCode());
        assertEquals("ok", result.getHead().getMsg());
        Game game = result.getGameList().get(0);
        assertEquals(3, game.getId());
        assertEquals("u3", game.getUrl());
        assertEquals("a3", game.getAdUrl());
        assertEquals(Game.ORIENTATION_LANDSCAPE, game.getOrientation());
    }

    @Test
    public void videoProviderGivesContentUriOfItsAuthority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(file.createNewFile());
        // The authority must match a provider in the manifest whose paths cover the files
        // directory. Otherwise FileProvider throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.nimblesoft.equalizervideo.provider", uri.getAuthority());
        // Only the end of the path is checked, because its prefix is the path name from the
        // provider's configuration.
        assertTrue(uri.getPath().endsWith("/clip.mp4"));
    }

    @Test
    public void lockedPagerIgnoresTouchesAndMarqueeViewsReportFocus() {
        Application app = RuntimeEnvironment.getApplication();
        // Views built on the application context resolve their attributes from its theme, so the
        // theme is set before any view is created.
        app.setTheme(R.style.AppTheme);
        ScrollableViewPager pager = new ScrollableViewPager(app, null);
        pager.setCanScroll(false);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A locked pager neither intercepts nor consumes the touch, so it cannot start a page
        // drag.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        // Neither view ever requested focus: they report focus on their own, which lets a marquee
        // scroll without the view being focused.
        assertTrue(new MarqueeButton(app, null).isFocused());
        assertTrue(new MarqueeTextView(app, null).isFocused());
    }
}
