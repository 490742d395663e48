// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK, not served here): the type of the
// parts (such as Answers) that a Fabric is built with.
package io.fabric.sdk.android;

public abstract class Kit {
}
