/*
 * Holds one analytics event record, combining the event kind and its data with device, OS, app and
 * locale attributes, so that Gson can read it from JSON and write it back under the names in each
 * @SerializedName. The class only stores values: callers fill it through the setters, and the
 * getters return the same references. @Keep stops code shrinking from renaming or removing the
 * class, which matters because Gson reads and writes the fields by reflection. toString lists
 * every field for logging.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AnalyticsEntity {

    /**
     * Each field below is serialized under the exact JSON key in its annotation, so renaming the
     * Java field leaves the wire format unchanged, while editing the string changes it.
     */
    @SerializedName("eventType")
    @Expose
    private String eventType;

    @SerializedName("eventTypeData")
    @Expose
    private String eventTypeData;

    @SerializedName("uniqueDeviceId")
    @Expose
    private String uniqueDeviceId;

    @SerializedName("deviceName")
    @Expose
    private String deviceName;

    @SerializedName("osVersion")
    @Expose
    private String osVersion;

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    /**
     * Boxed Long rather than long, so an event with no timestamp stays null and, under Gson's
     * default settings, is left out of the JSON instead of being sent as 0.
     */
    @SerializedName("deviceTimeStamp")
    @Expose
    private Long deviceTimeStamp;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("details")
    @Expose
    private String details;

    @SerializedName("osType")
    @Expose
    private String osType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventTypeData() {
        return eventTypeData;
    }

    public void setEventTypeData(String eventTypeData) {
        this.eventTypeData = eventTypeData;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Long getDeviceTimeStamp() {
        return deviceTimeStamp;
    }

    public void setDeviceTimeStamp(Long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes, so a null field prints as 'null'; the
        // timestamp is printed unquoted.
        return "AnalyticsEntity{" +
                "eventType='" + eventType + '\'' +
                ", eventTypeData='" + eventTypeData + '\'' +
                ", uniqueDeviceId='" + uniqueDeviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceTimeStamp=" + deviceTimeStamp +
                ", countryCode='" + countryCode + '\'' +
                ", details='" + details + '\'' +
                ", osType='" + osType + '\'' +
                '}';
    }
}
