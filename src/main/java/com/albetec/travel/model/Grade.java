/*
 * Serializable record of one rating: an integer score, text content, the Date it was given, and
 * the name and photo string of whoever gave it, all exposed through plain accessors.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;

public class Grade implements Serializable {

    private Integer score;
    private String content;
    /**
     * The Date reference is stored and returned as is, so a caller changing it through either
     * reference also changes this field.
     */
    private Date scoreDate;
    private String gradeUserName;
    private String gradePhoto;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getScoreDate() {
        return scoreDate;
    }

    public void setScoreDate(Date scoreDate) {
        this.scoreDate = scoreDate;
    }

    public String getGradeUserName() {
        return gradeUserName;
    }

    public void setGradeUserName(String gradeUserName) {
        this.gradeUserName = gradeUserName;
    }

    public String getGradePhoto() {
        return gradePhoto;
    }

    public void setGradePhoto(String gradePhoto) {
        this.gradePhoto = gradePhoto;
    }
}
