package com.quarevo.shiyan.entity;

/**
 * One app event sent to the event log, e.g. module "BEAUTY" with event "report".
 */
public class EventLog {

    private String deviceModel;
    private String osVersion;
    private String oaid;
    private String module;
    private String event;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
