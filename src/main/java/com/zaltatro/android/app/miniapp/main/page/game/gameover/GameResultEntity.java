/*
 * Carries one finished game's result as an Android Parcel: the game's id, name and icon, a
 * try-again state, progress, score change, both sides' win totals, a follow flag, two nested
 * UserInfo records and a list of ResultBean rows. Each of the three classes writes its fields in
 * writeToParcel and rebuilds them in a protected Parcel constructor, reached through its static
 * CREATOR. The outer class writes UserInfo with writeParcelable, which includes the class name,
 * but writes ResultBean rows with writeTypedList, which writes contents only and reads them back
 * through ResultBean.CREATOR. Setters check nothing, so any value set is carried through the
 * parcel unchanged.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable payload for one game result. Fields are written in a fixed order, and the Parcel
 * constructor must read them back in exactly that order and with the same types.
 */
public class GameResultEntity implements Parcelable, INoProguard {
    /**
     * May be null; writeString and readString carry null back as null, and the same holds for
     * gameIconUrl.
     */
    private String gameName;
    /**
     * 再来一局 状态 游戏结束不消失 ， 游戏结束消失
     */
    private int tryAgainState = 1;
    /**
     * Equals the initial value 1 of tryAgainState, so a new or default-built entity starts in this
     * state. Nothing restricts tryAgainState to these five constants.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_GONE = 2;
    /**
     * 准备再来中
     */
    public static final int STATE_READY = 3;
    /**
     * 确认再来中
     */
    public static final int STATE_CONFIRM = 4;
    /**
     * 准备再来中失败
     */
    public static final int STATE_FAIL = 5;
    /**
     * 关注按钮
     */
    private boolean isFollow = false;
    /**
     * 游戏进行状态
     */
    private int progress;

    /**
     * Returns the stored object itself, so changes made through it change this entity. It is null
     * until set.
     */
    public UserInfo getMineUserInfo() {
        return mineUserInfo;
    }

    public void setMineUserInfo(UserInfo mineUserInfo) {
        this.mineUserInfo = mineUserInfo;
    }

    public UserInfo getOtherUserInfo() {
        return otherUserInfo;
    }

    public void setOtherUserInfo(UserInfo otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
    }

    /**
     * 我的信息
     */
    private UserInfo mineUserInfo;
    /**
     * 对方用户信息
     */
    private UserInfo otherUserInfo;

    /**
     * 我方总共比赛胜利次数
     */
    private int mineTotalWinCount;
    /**
     * 对方总共比赛胜利次数
     */
    private int otherTotalWinCount;
    /**
     * 结果详情列表
     */
    private List<ResultBean> resultBeanList;
    /**
     * 积分变化
     */
    private int scoreChanged;
    /**
     * 游戏id 和 图标
     */
    private int gameId;
    private String gameIconUrl;

    /**
     * Leaves tryAgainState at STATE_NORMAL, isFollow false, every other int 0 and every object
     * field null.
     */
    public GameResultEntity() {
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getScoreChanged() {
        return scoreChanged;
    }

    public void setScoreChanged(int scoreChanged) {
        this.scoreChanged = scoreChanged;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public int getTryAgainState() {
        return tryAgainState;
    }

    public void setTryAgainState(int tryAgainState) {
        this.tryAgainState = tryAgainState;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is checked, so any int, negative included, is stored and parceled as is.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMineTotalWinCount() {
        return mineTotalWinCount;
    }

    public void setMineTotalWinCount(int mineTotalWinCount) {
        this.mineTotalWinCount = mineTotalWinCount;
    }

    public int getOtherTotalWinCount() {
        return otherTotalWinCount;
    }

    public void setOtherTotalWinCount(int otherTotalWinCount) {
        this.otherTotalWinCount = otherTotalWinCount;
    }

    public List<ResultBean> getResultBeanList() {
        return resultBeanList;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show up here. Null is
     * allowed and is still null after parceling.
     */
    public void setResultBeanList(List<ResultBean> resultBeanList) {
        this.resultBeanList = resultBeanList;
    }

    /**
     * Returns 0 because no field holds a file descriptor. Both nested classes return 0 for the
     * same reason.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match GameResultEntity(Parcel). Inserting or moving a write without the
        // matching read shifts every later field.
        dest.writeInt(this.tryAgainState);
        dest.writeInt(this.progress);
        dest.writeInt(this.scoreChanged);
        dest.writeInt(this.mineTotalWinCount);
        dest.writeInt(this.otherTotalWinCount);
        // The boolean is written as one byte, 1 or 0. Any nonzero byte reads back as true.
        dest.writeByte(this.isFollow ? (byte) 1 : (byte) 0);
        dest.writeString(this.gameName);
        // The two users are written as separate entries, mine first and then other. The
        // constructor must read them in that order, or the two players trade places.
        dest.writeParcelable(this.mineUserInfo, flags);
        dest.writeParcelable(this.otherUserInfo, flags);
        // A null list is written as a null marker, and createTypedArrayList then returns null, so
        // null survives the round trip.
        dest.writeTypedList(this.resultBeanList);
        // These come after the list, so the reader must first use the list's count prefix to step
        // past every row before it reaches gameId.
        dest.writeInt(this.gameId);
        dest.writeString(this.gameIconUrl);
    }

    /**
     * Reads in the same order as writeToParcel. Nested UserInfo objects need their class loader to
     * be found.
     */
    protected GameResultEntity(Parcel in) {
        this.tryAgainState = in.readInt();
        this.progress = in.readInt();
        this.scoreChanged = in.readInt();
        this.mineTotalWinCount = in.readInt();
        this.otherTotalWinCount = in.readInt();
        // Reverses the 1/0 byte written for isFollow.
        this.isFollow = in.readByte() != 0;
        this.gameName = in.readString();
        this.mineUserInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.otherUserInfo = in.readParcelable(UserInfo.class.getClassLoader());
        // Example: a two-row list is written as the count 2, then for each row a non-null marker
        // followed by long, int, int. This call reads the count and builds each row with
        // ResultBean.CREATOR. A null row is written as a zero marker and comes back as null.
        this.resultBeanList = in.createTypedArrayList(ResultBean.CREATOR);
        this.gameId = in.readInt();
        this.gameIconUrl = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * a parcel, for example from an Intent extra. Renaming it or making it non-public stops
     * unparceling.
     */
    public static final Parcelable.Creator<GameResultEntity> CREATOR = new Parcelable.Creator<GameResultEntity>() {
        @Override
        public GameResultEntity createFromParcel(Parcel source) {
            return new GameResultEntity(source);
        }

        @Override
        public GameResultEntity[] newArray(int size) {
            return new GameResultEntity[size];
        }
    };

    /**
     * Holds one player's id, level, total score, avatar, nickname, sex and per-column score list.
     * It is written with its class name, so the outer reader looks it up through UserInfo's class
     * loader.
     */
    public static class UserInfo implements Parcelable, INoProguard {

        /**
         * userId
         */
        private long userId;
        /**
         * 等级
         */
        private int level;

        /**
         * 总分
         */
        private int score;
        /**
         * 头像
         */
        private String avatarUrl;
        /**
         * 昵称
         */
        private String nickName;
        /** The player's sex, as the chat with the player is opened with it. */
        private int sex;

        /**
         * 每分栏积分
         */
        private List<Integer> scorePointList;

        /**
         * Any int is accepted, because no constants for sex are defined here.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * After unparceling this is never null, since an unset list comes back empty. A UserInfo
         * built with the no-arg constructor returns null until the list is set.
         */
        public List<Integer> getScorePointList() {
            return scorePointList;
        }

        public void setScorePointList(List<Integer> scorePointList) {
            this.scorePointList = scorePointList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match UserInfo(Parcel).
            dest.writeLong(this.userId);
            dest.writeInt(this.level);
            dest.writeInt(this.score);
            dest.writeString(this.avatarUrl);
            dest.writeString(this.nickName);
            dest.writeInt(this.sex);
            // writeList writes the size and then each Integer with a type tag. readList in the
            // constructor appends the elements to the list it was given.
            dest.writeList(this.scorePointList);
        }

        /**
         * Leaves scorePointList null, unlike the Parcel constructor, which always creates it.
         */
        public UserInfo() {
        }

        /**
         * userId is read with readLong to match writeLong. Reading it with a different-width call
         * would shift level, score and every field after them.
         */
        protected UserInfo(Parcel in) {
            this.userId = in.readLong();
            this.level = in.readInt();
            this.score = in.readInt();
            this.avatarUrl = in.readString();
            this.nickName = in.readString();
            this.sex = in.readInt();
            // The list is always created before reading. A null scorePointList therefore comes
            // back as an empty list, not null.
            this.scorePointList = new ArrayList<Integer>();
            in.readList(this.scorePointList, Integer.class.getClassLoader());
        }

        /**
         * Also used by Android through the CREATOR field name. The outer class reaches it only
         * through readParcelable.
         */
        public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    /**
     * One row per user with an id, the score that user got and an integer result. No constants
     * limit the values result can take.
     */
    public static class ResultBean implements Parcelable, INoProguard {
        /**
         * 用户id
         */
        private long userId;
        /**
         * 得到的分数
         */
        private int userScore;
        /**
         * Any int is carried through the parcel unchanged.
         */
        private int result;

        public ResultBean() {
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getUserScore() {
            return userScore;
        }

        public void setUserScore(int userScore) {
            this.userScore = userScore;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as long, int, int. ResultBean(Parcel) reads the same types in the same
            // order.
            dest.writeLong(this.userId);
            dest.writeInt(this.userScore);
            dest.writeInt(this.result);
        }

        /**
         * Reads long, int, int in the same order they were written. The outer list reader calls
         * this once per non-null row.
         */
        protected ResultBean(Parcel in) {
            this.userId = in.readLong();
            this.userScore = in.readInt();
            this.result = in.readInt();
        }

        /**
         * Used directly by the outer constructor's createTypedArrayList, so this field must stay
         * reachable under this name.
         */
        public static final Parcelable.Creator<ResultBean> CREATOR = new Parcelable.Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel source) {
                return new ResultBean(source);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        /**
         * Puts all three fields into one string. Example: userId 7, userScore 12 and result 1 give
         * ResultBean{userId=7, userScore=12, result=1}.
         */
        @Override
        public String toString() {
            return "ResultBean{" +
                    "userId=" + userId +
                    ", userScore=" + userScore +
                    ", result=" + result +
                    '}';
        }
    }
}
