/*
 * Holds one process-wide OSS client built from an OssEntity of temporary credentials. getInstance
 * creates the single wrapper lazily with double-checked locking. build stores the entity, strips
 * the scheme from its endpoint and creates a client whose credential provider turns the entity's
 * fields into a federation token on each request. The entity and client are static, so all callers
 * share them, and each build or setClient call replaces them; getClient returns null until one of
 * those has run.
 */
package com.seltavex.librarybase.upload.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.seltavex.librarybase.base.BaseApplication;
import com.seltavex.librarybase.utils.DateTimeFormatUtil;

 public  class OSSWrapper {
     /**
      * Volatile so that a thread passing the unlocked null check sees a fully constructed wrapper.
      */
     private static volatile OSSWrapper sOSSWrapper;
     private static OssEntity mEntity;
    public static OSSWrapper getInstance() {
    if (sOSSWrapper == null) {
            synchronized (OSSWrapper.class) {
                if (sOSSWrapper == null) {
                    sOSSWrapper = new OSSWrapper();
                }
            }
        }
        return sOSSWrapper;
}
   private static OSSClient mClient ;

    public  void build(final OssEntity ossEntity){
        mEntity=ossEntity;
        // The anonymous provider captures the ossEntity argument, so it keeps reading that object
        // even after a later build replaces mEntity.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    // 实现并返回一个FederationToken对象
                    // The entity keeps its date text, so a later token request converts it again.
                    long expiration = DateTimeFormatUtil.getDateToDate(ossEntity.getExpiration(),"yyyy-MM-dd HH:mm:ss");

                    return new OSSFederationToken(ossEntity.getAccessKeyId(), ossEntity.getAccessKeySecret(), ossEntity.getSecurityToken(), expiration);

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("getFederationToken: ",e.toString());
                }

                // Any failure in conversion yields null instead of a token.
                return null;

            }
        };
        ossEntity.setEndPoint(ossEntity.getEndPoint().replaceFirst("^[^/]*//", ""));
        mClient = new OSSClient(BaseApplication.getInstance(), ossEntity.getEndPoint(), credentialProvider);

    }

     public OSSClient getClient() {
        return mClient;
     }

    public void setClient(OSSClient client) {
        mClient = client;
    }

    public  OssEntity getEntity() {
        return mEntity;
    }

}
