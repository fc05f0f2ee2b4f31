package com.lansano.otpublishers.headless.UI.DataModels;

/** One option row of the UCP sheet: its option id, label, purpose (parent) and custom preference (child), and status. */
public class PurposeItem {
    public String id;
    public String name;
    public String parentId;
    public String childId;
    public String status;
}
