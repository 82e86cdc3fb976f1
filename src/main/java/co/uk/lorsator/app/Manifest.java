/*
 * Holds the permission name string used for cloud-to-device messages.
 */
package co.uk.lorsator.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="co.uk.lorsator.app.permission.C2D_MESSAGE";
    }
}
