/*
 * Gift pack record of id, name and info, set only by the constructor. Inside this package its
 * simple name hides java.lang.Package.
 */
package com.raldator.sdk.app.model;

/**
 * 礼包
 */
public class Package {
    private String id;
    private String name;
    private String info;

    public Package(String id, String name, String info) {
        this.id = id;
        this.name = name;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
