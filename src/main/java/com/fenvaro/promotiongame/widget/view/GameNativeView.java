/*
 * Card view that shows the ad image of one randomly chosen game and opens GameListActivity either
 * at that game or at the list. The size attribute picks one of three layouts, and setSize swaps
 * the layout at runtime by clearing the children and running init again. Games arrive through
 * setRandomGames. randomDrawable must run afterwards to pick an index and load the image, because
 * init runs while the list is still empty. The chosen index is state shared by randomDrawable and
 * intentToGameDetail, and three analytics maps carry the source tag and the game title.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.Drawables;
import unnamed.Ids;
import unnamed.ImageLoader;
import unnamed.ImageResource;
import unnamed.ImageTransformation;
import unnamed.Layouts;
import unnamed.LiveBus;
import unnamed.ResourceTransformation;
import unnamed.Styleables;
import unnamed.ValueObserver;

/**
 * 原生游戏参数组件界面
 */
@Keep
public class GameNativeView extends FrameLayout {

    private AppCompatImageView mGameBgImageView;

    private List<Game> mGameList = new ArrayList<>();

    private Map<String, String> mGameCenterEventMap;
    private Map<String, String> mNativeGameEventMap;
    private Map<String, String> mTopGameEventMap;
    /**
     * Seeded from the clock; mRandomIndex keeps the last pick and stays 0 until randomDrawable
     * first chooses one.
     */
    private Random mRandom = new Random(System.currentTimeMillis());
    private int mRandomIndex;
    private int mSize;

    public static final int SIZE_LARGE = 100;
    public static final int SIZE_NORMAL = 101;
    public static final int SIZE_MINI = 102;

    public GameNativeView(@NonNull Context context) {
        this(context, null);
    }

    public GameNativeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameNativeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mGameCenterEventMap = new HashMap<>();
        mGameCenterEventMap.put("from", "native_view");
        mNativeGameEventMap = new HashMap<>();
        mTopGameEventMap = new HashMap<>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.GameNativeView, defStyleAttr, 0);
        // Any value other than SIZE_MINI or SIZE_NORMAL, including a missing attribute, falls
        // through to the large layout in init.
        mSize = typedArray.getInt(Styleables.GameNativeView_size, SIZE_LARGE);
        typedArray.recycle();

        init(context);
    }

    private void init(@NonNull Context context) {
        int layoutId;
        if (mSize == SIZE_MINI) {
            layoutId = Layouts.game_native_mini;
        } else if (mSize == SIZE_NORMAL) {
            layoutId = Layouts.game_native_normal;
        } else {
            layoutId = Layouts.game_native_large;
        }
        // Inflated without a parent and then added with MATCH_PARENT width, so the card spans this
        // view's width.
        View root = LayoutInflater.from(context).inflate(layoutId, null, false);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        /*
         * 获取卡片背景图片界面
         */
        mGameBgImageView = root.findViewById(Ids.game_bg_image);
        /*
         * 随机显示游戏背景图
         */
        randomDrawable();

        // 收到首次可见性通知后即移除观察者
        ValueObserver<Boolean> observer = new ValueObserver<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    root.setVisibility(aBoolean ? VISIBLE : GONE);
                }
                LiveBus.get().with("fenvaro_game_visible", Boolean.class).removeObserver(this);
            }
        };

        LiveBus.get().with("fenvaro_game_visible", Boolean.class)
                .observeStickyForever(observer);
    }

    private int makeRandomNumber(int max) {
        return mRandom.nextInt(max);
    }

    public void intentToGameDetail(Context context) {
        if (mGameList.isEmpty()) {
            return;
        }
        // setRandomGames does not reset the index, so after a shorter list replaces a longer one
        // it can point past the end and the call does nothing. If randomDrawable never ran, index
        // 0 opens the first game.
        if (mRandomIndex < 0 || mRandomIndex >= mGameList.size()) {
            return;
        }

        MobclickAgent.onEvent(context, "game_center", mGameCenterEventMap);

        Intent intent = new Intent(context, GameListActivity.class);
        Game game = mGameList.get(mRandomIndex);
        intent.putExtra("com.fenvaro.promotiongame.ui.GameListActivity.GAME_ID", game.getId());
        context.startActivity(intent);

        // Each title overwrites the earlier one, so both maps hold only the latest game's title
        // when the two events below are logged.
        mNativeGameEventMap.put("game_title", game.getTitle());
        mTopGameEventMap.put("game_title", game.getTitle());

        MobclickAgent.onEvent(context, "native_game", mNativeGameEventMap);
        MobclickAgent.onEvent(context, "top_games", mTopGameEventMap);
    }

    public void intentToGameList(Context context) {
        MobclickAgent.onEvent(context, "game_center", mGameCenterEventMap);

        Intent intent = new Intent(context, GameListActivity.class);
        context.startActivity(intent);
    }

    public void randomDrawable() {
        if (mGameList.size() == 0) {
            return;
        }

        // nextInt needs a positive bound, which the empty check above guarantees; with 3 games the
        // index is 0, 1 or 2.
        mRandomIndex = makeRandomNumber(mGameList.size());

        Game game = mGameList.get(mRandomIndex);
        String adUrl = game.getAdUrl();

        ImageLoader.with(getContext()).loadUrl(adUrl)
                .transform(ImageResource.class, new ResourceTransformation(new ImageTransformation()))
                .defaultImage(Drawables.game_placeholder)
                .into(mGameBgImageView);
    }

    public void setEventFrom(String from) {
        if (mGameCenterEventMap == null) {
            mGameCenterEventMap = new HashMap<>();
        }
        mGameCenterEventMap.put("from", from);
    }

    public void setRandomGames(List<Game> games) {
        if (games == null) {
            return;
        }
        // The games are copied into this view's own list, so later changes to the caller's list do
        // not reach it; the shown image stays until randomDrawable runs again.
        mGameList.clear();
        mGameList.addAll(games);
    }

    public void setSize(int size) {
        mSize = size;
        // Each call re-inflates the layout and registers a new visibility observer; init also
        // calls randomDrawable, so a loaded list gets a fresh random pick.
        removeAllViews();
        init(getContext());
    }
}
