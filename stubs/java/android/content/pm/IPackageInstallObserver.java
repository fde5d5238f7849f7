package android.content.pm;

/**
 * Stand-in for the platform's hidden IPackageInstallObserver (not in the public SDK nor in
 * Robolectric's android-all): the observer type of the hidden PackageManager.installPackage.
 */
public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
