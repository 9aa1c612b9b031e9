/*
 * Holds one custom permission name as a compile-time String constant.
 */
package net.talvoria.wengu;

public final class Manifest {
    public static final class permission {
        public static final String wengu="getui.permission.GetuiService.net.kpwh.wengu";
    }
}
