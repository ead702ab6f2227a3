/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package galrera.quesser;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "galrera.quesser.permission.C2D_MESSAGE";
    }
}
