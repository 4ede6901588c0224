/*
 * Keeps a guide package as raw JSON text, with its guide line JSON next to it. When a download's
 * file list is missing, startDownload parses guidePackageJson back into a GuidePackgeResponse to
 * rebuild that list.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 离线导游包；id 为导游包id
 */
public class LocalPackage extends SugarRecord implements Serializable {

    private String guidePackageJson;
    private String guideLineJson;

    public LocalPackage() {
    }

    public String getGuidePackageJson() {
        return guidePackageJson;
    }

    public void setGuidePackageJson(String guidePackageJson) {
        this.guidePackageJson = guidePackageJson;
    }

    public String getGuideLineJson() {
        return guideLineJson;
    }

    public void setGuideLineJson(String guideLineJson) {
        this.guideLineJson = guideLineJson;
    }
}
