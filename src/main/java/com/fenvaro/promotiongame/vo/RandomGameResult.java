/*
 * Models a server response read by Gson: the "data" key becomes the list of games and the "head"
 * key becomes a status holder with a numeric code and a message.
 */
package com.fenvaro.promotiongame.vo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 接收服务器端返回的结果参数类
 */
public class RandomGameResult {
    @SerializedName("data")
    private List<Game> mGameList;

    public List<Game> getGameList() {
        return mGameList;
    }

    public void setGameList(List<Game> gameList) {
        mGameList = gameList;
    }

    @SerializedName("head")
    private Head mHead;

    public Head getHead() {
        return mHead;
    }

    public void setHead(Head head) {
        mHead = head;
    }

    /**
     * Status part of the response; its code and msg come straight from the "head" JSON object and
     * are not checked here.
     */
    public static class Head {
        @SerializedName("code")
        private int mCode;
        @SerializedName("msg")
        private String mMsg;

        public Head(int code, String msg) {
            mCode = code;
            mMsg = msg;
        }

        public int getCode() {
            return mCode;
        }

        public String getMsg() {
            return mMsg;
        }

        public void setCode(int code) {
            mCode = code;
        }

        public void setMsg(String msg) {
            mMsg = msg;
        }
    }
}
