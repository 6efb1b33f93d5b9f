/*
 * Holds the name of the package's C2D_MESSAGE permission as a constant.
 */
package ch.rentatro.alertebudget;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ch.rentatro.alertebudget.permission.C2D_MESSAGE";
    }
}
