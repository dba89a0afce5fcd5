/*
 * Plain holder of four public strings, Id, bundle_name, version and type, with no behavior.
 */
package com.quaveren.ata.module.bean;

public class BrushListConfig {
    public String Id;
    public String bundle_name;
    public String version;
    public String type;
}
