/*
 * Holds the custom permission name required of push broadcast senders.
 */
package kr.co.renrovan.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "kr.co.renrovan.app.permission.C2D_MESSAGE";
    }
}
