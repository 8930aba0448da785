// Stand-in for the Android architecture components' LifecycleOwner, which no registry here serves.
// The support library's activities and fragments name it as a supertype; nothing calls it, so
// it declares no members.
package android.arch.lifecycle;

/**
 * This stub declares no getLifecycle(), unlike the real interface.
 */
public interface LifecycleOwner {
}
