package com.seltavex.exam.select;

/**
 * A school of getSchoolList; check is the row's tick.
 */
public class SchoolBean {
    private String id;
    private String text;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
