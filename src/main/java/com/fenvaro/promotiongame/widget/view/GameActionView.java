/*
 * Toolbar-style entry point that shows a game icon and, when tapped, logs an analytics event and
 * opens GameListActivity. The layout, icon load and click handler are set up once in init from the
 * constructor. A bus listener on "fenvaro_game_visible" decides, on its first value, whether the
 * widget is shown and clickable. The "from" entry in the event map tags where the tap came from
 * and can be replaced with setEventFrom.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import unnamed.Drawables;
import unnamed.Ids;
import unnamed.ImageLoader;
import unnamed.ImageResource;
import unnamed.ImageTarget;
import unnamed.ImageTransformation;
import unnamed.Layouts;
import unnamed.LiveBus;
import unnamed.ResourceTransformation;
import unnamed.ValueObserver;

/**
 * 游戏组件，可以作为游戏菜单的形式在ToolBar上呈现。
 */
@Keep
public class GameActionView extends FrameLayout {

    /**
     * Analytics parameters sent when the widget is tapped; it starts with from=action_bar.
     */
    private Map<String, String> mEventMap;

    public GameActionView(@NonNull Context context) {
        this(context, null);
    }

    public GameActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Because a root is passed, inflate attaches the layout to this view and returns this view
        // itself, so the layout params and click listener below apply to the whole widget.
        View view = LayoutInflater.from(context).inflate(Layouts.game_action_view, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ConstraintLayout layout = view.findViewById(Ids.game_container);
        AppCompatImageView gameIcon = view.findViewById(Ids.game_icon);
        ImageLoader.with(getContext()).loadResource(Drawables.game_icon)
                .transform(ImageResource.class, new ResourceTransformation(new ImageTransformation()))
                .intoTarget(new ImageTarget<Drawable>(gameIcon) {
                    @Override
                    public void setResource(@Nullable Drawable drawable) {
                        gameIcon.setImageDrawable(drawable);
                    }
                });
        mEventMap = new HashMap<>();
        mEventMap.put("from", "action_bar");
        view.setOnClickListener(v -> openGameCenter(context, v));

        // 收到首次可见性通知后即移除观察者
        ValueObserver<Boolean> observer = new ValueObserver<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null value leaves the current state unchanged, but the observer still removes
                // itself, so only the first value ever affects this widget.
                if (aBoolean != null) {
                    view.setEnabled(aBoolean);
                    layout.setVisibility(aBoolean ? VISIBLE : GONE);
                }
                LiveBus.get().with("fenvaro_game_visible", Boolean.class).removeObserver(this);
            }
        };

        LiveBus.get().with("fenvaro_game_visible", Boolean.class)
                .observeStickyForever(observer);
    }

    private void openGameCenter(Context context, View view) {
        // The event is logged before the activity starts and uses whatever from value is current
        // at tap time.
        MobclickAgent.onEvent(context, "game_center", mEventMap);
        Intent intent = new Intent(context, GameListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置事件来源标识
     *
     * @param from 事件来源标识
     */
    public void setEventFrom(String from) {
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
        mEventMap.put("from", from);
    }
}
