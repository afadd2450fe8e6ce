/*
 * Carries the settings for one OSS upload session: endpoint, bucket, storage path, temporary
 * credentials with their expiry text, and further callback and identity fields. OSSWrapper.build
 * reads the endpoint and writes it back without its scheme. Its token provider reads the key id,
 * secret, security token and expiration on every token request, so changing those fields after
 * build changes the next token. Every field is a String or int, so the whole object can be
 * serialized.
 */
package com.seltavex.librarybase.upload.oss;

import java.io.Serializable;

public class OssEntity implements Serializable {
    /**
     * Written back by OSSWrapper.build with its scheme removed, so after build it holds only the
     * host part.
     */
    private String EndPoint;
    private String Bucket;
    private String SpacePath;
    private String AccessKeyId;
    private String AccessKeySecret;
    /**
     * Given with the key id and secret to each OSSFederationToken the provider creates.
     */
    private String SecurityToken;
    /**
     * Kept as text. OSSWrapper's token provider converts it with DateTimeFormatUtil.getDateToDate
     * on every token request.
     */
    private String Expiration;
    private String CallbackUrl,Space,Identity,OSSUploadUrl;
    /**
     * Plain ints, so they read 0 until set.
     */
    private int code,currentType;

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getEndPoint() {
        return EndPoint;
    }

    /**
     * OSSWrapper.build calls this to store the stripped endpoint on the same object.
     */
    public void setEndPoint(String endPoint) {
        EndPoint = endPoint;
    }

    public String getBucket() {
        return Bucket;
    }

    public void setBucket(String bucket) {
        Bucket = bucket;
    }

    public String getSpacePath() {
        return SpacePath;
    }

    public void setSpacePath(String spacePath) {
        SpacePath = spacePath;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public String getCallbackUrl() {
        return CallbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        CallbackUrl = callbackUrl;
    }

    public String getSpace() {
        return Space;
    }

    public void setSpace(String space) {
        Space = space;
    }

    public String getIdentity() {
        return Identity;
    }

    public void setIdentity(String identity) {
        Identity = identity;
    }

    public String getOSSUploadUrl() {
        return OSSUploadUrl;
    }

    public void setOSSUploadUrl(String OSSUploadUrl) {
        this.OSSUploadUrl = OSSUploadUrl;
    }


}
