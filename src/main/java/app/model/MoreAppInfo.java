package app.model;

/** One promoted app, as the server sends it and MoreAppDatabase caches it. */
public class MoreAppInfo {
    public int id;
    public String assignPackage;
    public String appName;
    public String appPackage;
    public String appLink;
    /** The icon's file name; its address is AppConstant.GetMoreAppIcon() + appIcon. */
    public String appIcon;
    public String priorityId;
    public String description;
    public String entryDate;
}
