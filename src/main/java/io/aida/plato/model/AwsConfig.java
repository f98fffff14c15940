package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Reads the bucket name and identity pool id from JSON and keeps the raw text in the base model.
 * Both values are fixed once constructed.
 */
public class AwsConfig extends JsonModel {

    private final String bucketName;
    private final String identityPoolId;

    public AwsConfig(JSONObject json) {
        super(json.toString());
        bucketName = JsonParser.getString(json, "bucket_name");
        identityPoolId = JsonParser.getString(json, "identity_pool_id");
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }
}
