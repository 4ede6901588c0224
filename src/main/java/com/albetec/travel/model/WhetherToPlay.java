/*
 * Returns the outcome of a check on whether guide audio may play, together with the guide package
 * id, a time limit and an error message.
 */
package com.albetec.travel.model;

/**
 * 是否可以播放
 */
public class WhetherToPlay {

    /**
     * 是否可以播放
     */
    private boolean play;

    /**
     * 导游包id
     */
    private Long guidePackageId;


    /**
     * 限制时间
     */
    private long limitTime;

    private String errorMsg;

    /**
     * A fresh object reads play as false and limitTime as 0, while guidePackageId and errorMsg
     * stay null until set.
     */
    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(long limitTime) {
        this.limitTime = limitTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
