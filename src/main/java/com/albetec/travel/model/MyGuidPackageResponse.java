/*
 * Carries one guide package's summary for display: its id, name, scenic-area name, author, cover
 * image reference and price, plus counts of attractions, commentary audio and attraction
 * properties. Unlike several sibling models it neither extends SugarRecord nor implements
 * Serializable. Sugar ORM does not store it, and Java serialization of it throws
 * NotSerializableException.
 */
package com.albetec.travel.model;

public class MyGuidPackageResponse {

    private Long packageId;
    private String packageName;//导游包名称
    private String scenicName;//景区名称
    private String writer;//编写导游
    private String packageImg;//导游包封面
    /**
     * Kept as a String rather than a number, so callers that compare, sort or sum prices must
     * parse it first and handle text that does not parse.
     */
    private String salePrice;//售价
    /**
     * The three counts are boxed, so a count the source never filled is null rather than 0.
     */
    private Integer attractionNum;//景点数量
    private Integer musicNum;//解说语音数量
    private Integer attractionPropertyNum;//破解属性数量

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public Integer getAttractionNum() {
        return attractionNum;
    }

    public void setAttractionNum(Integer attractionNum) {
        this.attractionNum = attractionNum;
    }

    public Integer getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(Integer musicNum) {
        this.musicNum = musicNum;
    }

    public Integer getAttractionPropertyNum() {
        return attractionPropertyNum;
    }

    public void setAttractionPropertyNum(Integer attractionPropertyNum) {
        this.attractionPropertyNum = attractionPropertyNum;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getPackageImg() {
        return packageImg;
    }

    public void setPackageImg(String packageImg) {
        this.packageImg = packageImg;
    }
}
