/*
 * Carries one message that the exam page posts through the messageHandlers bridge, after JSONUtils
 * parses it. DoExamActivity's JavaScriptInterface.postMessage switches on type and hands the
 * nested JsonBean to the face camera or EventBus, depending on the type. methods and msg are not
 * read there.
 */
package com.seltavex.exam.doexam;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class JsBean implements Serializable {

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMethods() {
        return methods;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public JsonBean getJson() {
        return json;
    }

    public void setJson(JsonBean json) {
        this.json = json;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * Values 1 to 7, 10 and 11 are handled by postMessage; any other value is ignored.
     */
    private int type;
    private String methods;
    private String msg;

    /**
     * Stays null unless the message sets it; types 1 and 5 read it, so their messages need it.
     */
    private JsonBean json;

    public static class JsonBean implements Serializable {

        private String workExamId;


        private int checkFaceTime;



        private int cameraChangeCount;

        /**
         * isUseCamera decides whether types 1 and 5 open the camera; isRandomPhoto makes showFace
         * fetch an upload token first.
         */
        private boolean isUseCamera;
        private boolean isRandomPhoto;

        public Boolean getFirst() {
            return isFirst;
        }

        public void setFirst(Boolean first) {
            isFirst = first;
        }

        /**
         * Boxed, so an unset value stays null, while the primitive fields default to false or 0.
         */
        private Boolean isFirst;

        public int getCheckFaceTime() {
            return checkFaceTime;
        }

        public void setCheckFaceTime(int checkFaceTime) {
            this.checkFaceTime = checkFaceTime;
        }

        public int getCameraChangeCount() {
            return cameraChangeCount;
        }

        public void setCameraChangeCount(int cameraChangeCount) {
            this.cameraChangeCount = cameraChangeCount;
        }

        public boolean isIsUseCamera() {
            return isUseCamera;
        }

        public void setIsUseCamera(boolean useCamera) {
            isUseCamera = useCamera;
        }

        public boolean isIsRandomPhoto() {
            return isRandomPhoto;
        }

        public void setIsRandomPhoto(boolean randomPhoto) {
            isRandomPhoto = randomPhoto;
        }


        /**
         * Reads and writes the workExamId field under the name examId.
         */
        public String getExamId() {
            return workExamId;
        }

        public void setExamId(String examId) {
            this.workExamId = examId;
        }

        public String getWorkExamStuId() {
            return workExamStuId;
        }

        public void setWorkExamStuId(String workExamStuId) {
            this.workExamStuId = workExamStuId;
        }

        private String workExamStuId;
        static public String TAG = "JsonBean";

    }
}
