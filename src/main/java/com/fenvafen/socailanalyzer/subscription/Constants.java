package com.fenvafen.socailanalyzer.subscription;

/**
 * Constants used for in-app billing.
 */
public class Constants {


    //It is a log tag for the in app purchase configurations
    public static final String LOG_IAB = "InstaBot Pro";
    /**
     * The constant holding the subscription id defined for one week.
     */
    public static final java.lang.String SKU_SUBSCRIPTION_WEEKLY = "com.fenvafen.visitors.oneweek";

    /**
     * The constant holding the subscription id defined for one month.
     */
    public static final java.lang.String SKU_SUBSCRIPTION_MONTHLY = "com.fenvafen.visitors.onemonth";

    /**
     * The constant holding the subscription id defined for three months.
     */
    public static final java.lang.String SKU_SUBSCRIPTION_QUARTERLY = "com.fenvafen.visitors.threemonths";

    /** Subscription ID string. */
    public static final java.lang.String SKU_SUBSCRIPTION = "fenvafen.test.subs";
    /**
     * Request code used for subscription purchase.
     */
    public static final int RC_PURCHASE_REQUEST = 10001;
    /**
     * The constant IAB_PURCHASE_FAILED which tells purchase of subscription is failed.
     */
    public static final int IAB_PURCHASE_FAILED = 101;
    /**
     * The constant IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM meaning if payload is invalid
     */
    public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
}
