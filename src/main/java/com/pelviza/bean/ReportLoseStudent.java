/*
 * Reads its three strings from a JSON object once, in the constructor; a missing key yields an
 * empty string through optString.
 */
package com.pelviza.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** 挂失学生 (pinganTea/cardReportLoss/getStuList stuList[]): name, className, code; checked is the row's selection. */
public class ReportLoseStudent implements Serializable {
    private final String name;
    private final String className;
    private final String code;
    /**
     * Not read from JSON; it starts false until setChecked changes it.
     */
    private boolean checked;

    /**
     * The JSONObject itself is not kept, so only these fields travel when the object is
     * serialized.
     */
    public ReportLoseStudent(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        className = jsonObject.optString("className");
        code = jsonObject.optString("code");
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
