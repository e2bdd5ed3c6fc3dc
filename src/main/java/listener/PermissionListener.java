package listener;

/**
 * Told when the storage or media permission that HomePageActivity asked for has been granted.
 */
public interface PermissionListener {
    /**
     * The only callback; nothing on this interface reports a denial.
     */
    void onPermissionGranted();
}
