/*
 * Navigation-bar game entry that inflates its layout into itself. When intentToGame is called, it
 * logs a "game_center" analytics event with the source tag and opens GameListActivity. This class
 * sets no click listener, so the host must call intentToGame itself. setEventFrom replaces the
 * default from=navigation_bar tag.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import unnamed.Layouts;

/**
 * 游戏组件，以NavigationItem样式呈现。
 */
@Keep
public class GameNavigationItemView extends FrameLayout {

    private Map<String, String> mEventMap;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GameNavigationItemView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   查询属性
     */
    public GameNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attrs        查询属性
     * @param defStyleAttr 显示属性
     */
    public GameNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Inflating with this as root returns this view, so the WRAP_CONTENT params are set on the
        // widget itself and not on an inner child.
        LayoutInflater.from(context).inflate(Layouts.game_navigation_item, this).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEventMap = new HashMap<>();
        mEventMap.put("from", "navigation_bar");
    }

    /**
     * 使页面跳转至游戏主页
     *
     * @param context 上下文
     */
    public void intentToGame(Context context) {
        // Logging comes first, and the intent carries no extras; unlike
        // GameNativeView.intentToGameDetail, no game id is passed.
        MobclickAgent.onEvent(context, "game_center", mEventMap);
        Intent intent = new Intent(context, GameListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置跳转至游戏时的事件来源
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
