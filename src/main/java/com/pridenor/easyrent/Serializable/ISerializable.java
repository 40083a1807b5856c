/*
 * Serializable carrier passed between activities as the "iSerializable" intent extra. Request
 * details are private behind getters and setters (what, HTTP, GET and POST type codes, method
 * name, parameter map), while fields for display and navigation are public. When the intent is
 * marshalled, every field is written by Java serialization.
 */
package com.pridenor.easyrent.Serializable;

import java.io.Serializable;
import java.util.Map;

public class ISerializable implements Serializable {
    private int what;
    private int httpType;
    private int getType;
    private int postType;
    private String method;
    /**
     * The map and every value in it must be serializable, or writing the extra fails with
     * NotSerializableException.
     */
    private Map<String, Object> parameters;
    public String cellNumber;
    public String name;
    public String time;
    public Integer orderStatus;
    /**
     * Defaults to false unless a sender sets it.
     */
    public boolean showGuide = false;
    public String orderNumber;
    public String orderId;
    public String content;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getHttpType() {
        return httpType;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Stores the given map itself, so later changes by the caller are seen until the object is
     * serialized.
     */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
