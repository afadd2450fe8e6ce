package com.seltavex.librarybase.bean;

/**
 * The randomSaveCameraPage answer: code, msg and the face check result.
 */
public class PhotoBean extends BaseBean {
    private String checkResult;

    public String getCheckResult() {
        return checkResult;
    }
}
